/*
 * Shows symptoms as selectable rows in a RecyclerView. A selected row with sub-options reveals
 * severity and duration dropdowns, and an 'other' item also shows a free-text field. Data items
 * are edited in place: a row click flips the selected flag, a dropdown pick stores the chosen
 * option id, and typing stores the text. updateSelections stages earlier choices by id, and
 * mergeSelection copies them onto the matching item the next time it is bound. Selecting a None
 * item clears every other item, and selecting any other item clears a selected None item.
 */
package app.intake;

import app.attrs.DrawableIds;
import app.attrs.StringIds;
import app.attrs.StringIds2;
import app.attrs.ViewIds;

import intake.DropDownAdapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.telekardia.models.network.intake.WelnoNiaDropDownListItem;
import com.evdabex.telekardia.models.network.intake.WelnoNiaSymptomInfo;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter that is used to manage user selected Symptoms used in the WelnoNia intake form
 * Also configures the dropdown menu for Symptom Severity and Symptom Duration
 */
public class SymptomAdapter extends RecyclerView.Adapter<SymptomAdapter.SymptomViewHolder> {
    /**
     * Shared with the caller and changed in place by the view holders. The order of the list sets
     * the adapter positions.
     */
    private final List<WelnoNiaSymptomInfo> symptoms;
    private final Context context;
    /**
     * Keyed by symptom id. It holds only entries whose selected flag was true in the last
     * updateSelections call and that have not yet been applied to their item.
     */
    private final HashMap<String, WelnoNiaSymptomInfo> selectedSymptoms = new HashMap<>();

    public SymptomAdapter(List<WelnoNiaSymptomInfo> symptoms, Context context) {
        super();
        this.symptoms = symptoms;
        this.context = context;
    }

    @Override
    public SymptomViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView adds the row itself.
        final View view = inflater.inflate(StringIds2.symptomItem, parent, false);
        return new SymptomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SymptomViewHolder holder, int position) {
        WelnoNiaSymptomInfo symptom = symptoms.get(position);
        // mergeSelection changes the list item itself and returns it, so staged choices stay in
        // place for later binds.
        WelnoNiaSymptomInfo clonedSymptom = mergeSelection(symptom);
        holder.bind(clonedSymptom);
    }

    @Override
    public int getItemCount() {
        return symptoms.size();
    }

    /**
     * Replaces all staged entries. An item whose selected flag is null or false is dropped, and
     * when two entries share an id the later one wins.
     */
    public void updateSelections(List<WelnoNiaSymptomInfo> selections) {
        selectedSymptoms.clear();
        for (final WelnoNiaSymptomInfo data : selections) {
            if (data.getSelected() != null
                    && (data.getSelected() != null )
                    && (data.getSelected()) ) {
                selectedSymptoms.put(data.getId(), data);
            }
        }
    }

    /**
     * Holders are reused across items. boundInfo always points at the item from the latest bind,
     * and that is where text edits are written.
     */
    class SymptomViewHolder extends RecyclerView.ViewHolder {
        // the current bound data item
        WelnoNiaSymptomInfo boundInfo;
        // name of the symptom
        TextView nameView;
        // whether the symptom is selected
        ImageView iconView;
        // the row view
        View rowView;
        // input data
        EditText otherInput;
        AutoCompleteTextView severityInput;
        AutoCompleteTextView durationInput;
        // bottom row components
        View dropdownRow;
        View dropdownDivider;
        // 'other' row components
        View otherRow;

        public SymptomViewHolder(View view) {
            super(view);
            this.nameView = view.findViewById(ViewIds.symptomName);
            this.iconView = view.findViewById(ViewIds.symptomIcon);
            this.rowView = view.findViewById(ViewIds.symptomRow);
            this.otherRow = view.findViewById(ViewIds.otherRow);
            this.dropdownRow = view.findViewById(ViewIds.dropdownRow);
            this.dropdownDivider = view.findViewById(ViewIds.dropdownDivider);
            this.otherInput = view.findViewById(ViewIds.otherInput);
            this.severityInput = view.findViewById(ViewIds.severityInput);
            this.durationInput = view.findViewById(ViewIds.durationInput);

            // Added only once per holder, so each edit goes into whichever item is bound at the
            // moment of typing.
            otherInput.addTextChangedListener(
                    new TextWatcher() {
                        @Override
                        public void afterTextChanged(final Editable s) {
                            boundInfo.setOtherValue(s.toString());
                        }

                        @Override
                        public void beforeTextChanged(
                                final CharSequence s, final int start, final int count, final int after) {
                            // No Implementation needed
                        }

                        @Override
                        public void onTextChanged(
                                final CharSequence s, final int start, final int before, final int count) {
                            // No Implementation needed
                        }
                    });
        }

        /**
         * The adapter and listener are rebuilt on every bind, so picks go to the current item. The
         * highlighted list row moves only when the stored id is found among the options.
         */
        private void bindDuration(WelnoNiaSymptomInfo data) {
            durationInput.setText(data.getSelectedDurationName());
            DropDownAdapter durationAdapter =
                    new DropDownAdapter(
                            context, data.getDuration());
            durationInput.setAdapter(durationAdapter);
            durationInput.setOnItemClickListener(
                    (parent, view, position, id) ->
                            onDurationSelected(data, parent, view, position, id));
            if (data.getSelectedDuration() != null) {
                int durationPosition = positionOfId(data.getDuration(), data.getSelectedDuration());
                if (durationPosition >= 0)
                    durationInput.setListSelection(durationPosition);
            }
        }

        /**
         * Compares id against each item's getId() in order. For ids [a, b, c] and id b it returns
         * 1, and it returns -1 when there is no match. id must be non-null, which both callers
         * check first, and each element is cast to WelnoNiaDropDownListItem.
         */
        private int positionOfId(List<?> items, Object id) {
            for (int i = 0; i < items.size(); i++) {
                if (id.equals(((WelnoNiaDropDownListItem) items.get(i)).getId()))
                    return i;
            }
            return -1;
        }

        private void bindSeverity(WelnoNiaSymptomInfo data) {
            severityInput.setText(data.getSelectedSeverityName());
            DropDownAdapter severityAdapter =
                    new DropDownAdapter(
                            context, data.getSeverity());
            severityInput.setAdapter(severityAdapter);
            severityInput.setOnItemClickListener(
                    (parent, view, position, id) ->
                            onSeveritySelected(data, parent, view, position, id));
            if (data.getSelectedSeverity() != null) {
                int severityPosition = positionOfId(data.getSeverity(), data.getSelectedSeverity());
                if (severityPosition >= 0)
                    severityInput.setListSelection(severityPosition);
            }
        }

        /**
         * Clears only the first selected None item it finds, then redraws the whole list.
         */
        private void deselectNone() {
            for (WelnoNiaSymptomInfo data : symptoms) {
                if (data.getNone() && data.getSelected()) {
                    data.setSelected(false);
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        /**
         * Leaves exactly the None items selected. For example, picking None in [Cough, Fever,
         * None] unselects Cough and Fever. The full refresh then redraws every row.
         */
        private void applyNoneSelection() {
            for (WelnoNiaSymptomInfo data : symptoms) {
                // if not None set to selected=false;
                data.setSelected(data.getNone());
            }
            notifyDataSetChanged();
        }

        private static void onDurationSelected(WelnoNiaSymptomInfo data,
                                               AdapterView parent, View view, int position, long id) {
            // position indexes the same list the DropDownAdapter was built from, so it maps to
            // that option's id.
            data.setSelectedDuration(((WelnoNiaDropDownListItem) data.getDuration().get(position)).getId());
        }

        private static void onSeveritySelected(WelnoNiaSymptomInfo data, AdapterView parent,
                                               View view, int position, long id) {
            data.setSelectedSeverity(((WelnoNiaDropDownListItem) data.getSeverity().get(position)).getId());
        }

        /**
         * The row is rebound first so it updates at once. The None rules run only when the item
         * becomes selected; deselecting changes nothing else.
         */
        private void toggleSelection(WelnoNiaSymptomInfo data, View view) {
            data.setSelected(!data.getSelected());
            bind(data);
            if (data.getSelected()) {
                if (data.getNone())
                    applyNoneSelection();
                else
                    deselectNone();
            }
        }

        protected void bind(WelnoNiaSymptomInfo data) {
            // Assigned before otherInput.setText, so the watcher fired by that call writes to this
            // item and not to the one bound before.
            boundInfo = data;
            nameView.setText(data.getName());
            if (data.getSelected() != null && data.getSelected() != null && data.getSelected()) {
                rowView.setBackgroundResource(DrawableIds.selectedRowBackground);
                iconView.setImageResource(DrawableIds.selectedIcon);
                iconView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, StringIds.stringRes17)));
                nameView.setTextColor(ContextCompat.getColor(context, StringIds.stringRes17));

                // The dropdowns appear only when sub-options is true; a null value hides them just
                // as false does.
                if (data.getSubOptions() != null && (data.getSubOptions() != null && data.getSubOptions())) {
                    dropdownRow.setVisibility(View.VISIBLE);
                    dropdownDivider.setVisibility(View.VISIBLE);
                    bindSeverity(data);
                    bindDuration(data);
                    if (data.getOther()) {
                        otherInput.setText(data.getOtherValue());
                        otherRow.setVisibility(View.VISIBLE);
                    } else {
                        otherRow.setVisibility(View.GONE);
                    }
                } else {
                    dropdownRow.setVisibility(View.GONE);
                    dropdownDivider.setVisibility(View.GONE);
                    otherRow.setVisibility(View.GONE);
                }
            } else {
                rowView.setBackgroundResource(DrawableIds.unselectedRowBackground);
                iconView.setImageResource(DrawableIds.unselectedIcon);
                iconView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, StringIds.stringRes9)));
                nameView.setTextColor(ContextCompat.getColor(context, StringIds.stringRes9));
                dropdownRow.setVisibility(View.GONE);
                dropdownDivider.setVisibility(View.GONE);
                otherRow.setVisibility(View.GONE);
            }
            // Reattached on every bind so that a click toggles the item this row now shows.
            rowView.setOnClickListener(view -> toggleSelection(data, view));
        }
    }

    // ensures the severity, duration, and other data stays when scrolling content
    private WelnoNiaSymptomInfo mergeSelection(WelnoNiaSymptomInfo symptomInfo) {
        if (symptomInfo.getId() != null && selectedSymptoms.containsKey(symptomInfo.getId())) {
            WelnoNiaSymptomInfo selected = selectedSymptoms.remove(symptomInfo.getId());
            symptomInfo.setSelected(true);
            if (selected != null) {
                symptomInfo.setOther(selected.getOther()!=null ? selected.getOther() : false);
                symptomInfo.setOtherValue(selected.getOtherValue());
                symptomInfo.setSelectedSeverity(selected.getSelectedSeverity() );
                symptomInfo.setSelectedDuration(selected.getSelectedDuration());
                symptomInfo.setNone(selected.getNone() !=null ? selected.getNone() : false);
            }
        }
        return symptomInfo;
    }
}
