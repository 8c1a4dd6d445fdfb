/*
 * Shows intake reasons for a visit as tappable rows; a tap clears every reason's selection,
 * toggles the tapped one and reports it to the listener, so after a tap at most one reason is
 * selected. The reason objects in the list are the shared state: rows write their selection and
 * typed detail text straight into them, and getVisits returns that same list. Two flags set from
 * outside can show two specific reasons as disabled and untappable with a warning, and changing
 * either flag rebinds every row.
 */
package com.evdabex.telekardia.ui.reasonforvisit;

import app.R;

import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.telekardia.models.network.intake.IntakeReasonForVisit;

import java.util.List;

public class ReasonForVisitAdapter extends RecyclerView.Adapter<ReasonForVisitAdapter.ReasonViewHolder> {

    /**
     * The caller's own list is stored, so selection and detail-text changes land in the caller's
     * objects.
     */
    private final List<IntakeReasonForVisit> visits;
    private final ReasonSelectionListener listener;
    /**
     * Both start true, so no row is disabled until a setter turns one off.
     */
    private boolean firstOptionEnabled = true;
    private boolean secondOptionEnabled = true;

    public ReasonForVisitAdapter(List<IntakeReasonForVisit>visits, ReasonSelectionListener listener){
        this.visits = visits;
        this.listener = listener;
    }

    /**
     * Changes only the model objects; rows must be rebound afterwards to show the cleared state.
     */
    private void clearSelections() {
        for (IntakeReasonForVisit visit : visits) {
            visit.setSelected(false);
        }
    }

    public List<IntakeReasonForVisit> getVisits() {
        return visits;
    }

    @Override
    public void onBindViewHolder(ReasonViewHolder holder, int position) {
        final IntakeReasonForVisit visit = visits.get(position);
        holder.bind(visit);
    }

    @Override
    public ReasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_reason_for_visit, parent, false);
        return new ReasonViewHolder(view, listener);
    }

    /**
     * A null argument counts as false and disables the matching reason; every row is rebound so
     * the disabled look appears or clears.
     */
    public void setSecondOptionEnabled(Boolean secondOptionEnabled) {
        this.secondOptionEnabled = Boolean.TRUE.equals(secondOptionEnabled);
        notifyItemRangeChanged(0,visits.size());
    }

    public void setFirstOptionEnabled(Boolean firstOptionEnabled) {
        this.firstOptionEnabled = Boolean.TRUE.equals(firstOptionEnabled);
        notifyItemRangeChanged(0,visits.size());
    }

    @Override
    public int getItemCount() {
        return visits.size();
    }

    /**
     * Keeps the watcher it attaches, so the watcher can be removed before the row is rebound to
     * another reason.
     */
    public class ReasonViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final ImageView iconView;
        private final TextView subValueView;
        private final EditText otherValueInput;
        private final TextView characterCountView;
        private final TextView warningView;
        private final View itemRoot;
        private final ReasonSelectionListener listener;
        private final View otherContainer;
        /**
         * Set by bind and read by the click handler, so a click always acts on the reason last
         * bound to this row.
         */
        private IntakeReasonForVisit visit;
        private TextWatcher watcher;

        public ReasonViewHolder(View itemView, ReasonSelectionListener listener) {
            super(itemView);
            nameView = itemView.findViewById(R.id.title);
            iconView = itemView.findViewById(R.id.icon);
            otherValueInput = itemView.findViewById(R.id.other_value_input);
            subValueView = itemView.findViewById(R.id.sub_value);
            characterCountView = itemView.findViewById(R.id.character_count);
            warningView = itemView.findViewById(R.id.warningMessage);
            otherContainer = itemView.findViewById(R.id.other_details);
            itemRoot = itemView.findViewById(R.id.item_root);
            this.listener = listener;

            itemRoot.setOnClickListener(v -> {
                onItemClicked(listener, v);

            });
        }

        /**
         * The prior state is read before clearing all selections, so tapping an already selected
         * reason leaves nothing selected. The range notification rebinds the other rows later,
         * while this row is rebound at once below.
         */
        private void onItemClicked(ReasonSelectionListener listener, View v) {
            boolean visitWasSelected = visit.isSelected();
            clearSelections();
            notifyItemRangeChanged(0, visits.size());

            // toggle state
            visit.setSelected(!visitWasSelected);
            // A non-empty stored detail is dropped, for example a stored "abc" becomes ""; an
            // empty one is filled from whatever the input currently holds.
            if (!visit.getOtherValue().isEmpty()){
                visit.setOtherValue("");
            } else {
                visit.setOtherValue(otherValueInput.getText().toString());
            }
            boolean showOther = visit.isSelected() && visit.isShowOther();
            updateOtherInput(showOther, visit);
            // Rebinding also calls the listener when the reason ends up selected, before the
            // explicit call below.
            bind(visit);

            // Trigger callback
            listener.onReasonSelected(visit);
        }

        /**
         * When shown, fills the box from the reason and puts focus and cursor at the end of its
         * text; when hidden, the input text is left as it is.
         */
        private void updateOtherInput(boolean showOther, IntakeReasonForVisit visit) {
            if (showOther) {
                otherContainer.setVisibility(View.VISIBLE);
                subValueView.setText(visit.getSubValue());
                otherValueInput.setHint(visit.getHint());
                otherValueInput.setText(visit.getOtherValue());

                // Set focus and move cursor to end
                otherValueInput.requestFocus();
                otherValueInput.setCursorVisible(true);
                otherValueInput.setSelection(otherValueInput.getText().length());
            } else {
                otherContainer.setVisibility(View.GONE);
            }
        }

        /**
         * Styles the row for its selected state, then for the disabled state, which wins because
         * it is applied last, then fills the detail input and attaches a fresh watcher. Each bind
         * of a selected reason calls the listener.
         */
        public void bind(IntakeReasonForVisit visit) {
            this.visit = visit;
            // The watcher of the item bound before goes first, so no text set below reaches it.
            otherValueInput.removeTextChangedListener(watcher);
            nameView.setText(visit.getName());

            if(visit.isSelected()){
                itemRoot.setBackgroundResource(R.drawable.rfv_little_dude_selected);
                iconView.setImageResource(R.drawable.ic_baseline_remove_circle_24);
                iconView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(itemView.getContext(), R.color.main_blue)));
                nameView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.main_blue));
                otherValueInput.setText(visit.getOtherValue());
                listener.onReasonSelected(visit);
            } else {
                itemRoot.setBackgroundResource(R.drawable.rfv_little_dude_background);
                iconView.setImageResource(R.drawable.ic_baseline_add_circle_outline_24);
                iconView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(itemView.getContext(), R.color.black)));
                nameView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.black));
        }

        // These two options are shown disabled while their flag is off
        if(("6d0ec0bb-c524-4d64-b793-8b7cad93f52b".equals(visit.getId())
                && !firstOptionEnabled)
                || ("fd9e2474-0145-41eb-b685-79f18509c7ab".equals(visit.getId())
                    && !secondOptionEnabled)){
            // Overrides the look set above; a selected reason that is disabled keeps its selected
            // flag but is drawn as disabled.
            itemRoot.setBackgroundResource(R.drawable.rfv_little_dude_disabled);
            iconView.setImageResource(R.drawable.ic_cancel);
            iconView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(itemView.getContext(), R.color.disabled_color)));
            nameView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.disabled_color));
            warningView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.disabled_color));
            // The first of the two ids gets its own warning text and the other gets the shared
            // one.
            warningView.setText("6d0ec0bb-c524-4d64-b793-8b7cad93f52b".equals(visit.getId())
                    ? R.string.disabled_waithigher
                    : R.string.disabled_wait);
            warningView.setVisibility(View.VISIBLE);
            // Taps on the row are no longer delivered, so a disabled reason cannot be toggled.
            itemRoot.setClickable(false);
        }else {
            warningView.setVisibility(View.GONE);
            itemRoot.setClickable(true);
        }


            // The detail box appears only for a selected reason that asks for extra detail.
            updateOtherInput(visit.isSelected() && visit.isShowOther(), visit);




            if (visit.isSelected()) {
                otherValueInput.setText(visit.getOtherValue());
                otherValueInput.setSelection(otherValueInput.getText().length());
            } else {
                // An unselected row's input is emptied, so a reused view shows no text from
                // another reason.
                otherValueInput.setText("");
            }

            // Listen for text changes to this item alone
            otherValueInput.addTextChangedListener(watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Shows the current length against 160, for example 12 typed characters give
                    // the message with 12 and 160; nothing here limits the length.
                    characterCountView.setText(itemView.getContext().getString(R.string.max_symbols_message, otherValueInput.getText().length(), 160));
                    // Only a selected reason stores typed text; text typed into an unselected row
                    // is replaced at its next bind.
                    if (visit.isSelected()) {
                        if (!s.toString().isEmpty()) {
                            visit.setOtherValue(s.toString());
                        } else {
                            visit.setOtherValue("");
                        }
                    }
                }
            });

        }
    }

    /**
     * Called when a reason is tapped and whenever a selected reason is bound.
     */
    interface ReasonSelectionListener{
        void onReasonSelected(IntakeReasonForVisit visit);
    }
}
