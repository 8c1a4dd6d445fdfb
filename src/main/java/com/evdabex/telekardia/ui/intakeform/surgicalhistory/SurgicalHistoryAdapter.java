/*
 * Shows a list of surgical history entries as tappable cards in a RecyclerView and edits those
 * entries in place. Each bind paints an entry as selected or unselected. When selected, it shows
 * nothing extra for the "none" entry, a free-text field for the "other" entry, or a month/year
 * field for any other entry. Tapping a card flips its selected flag and rebinds it. Selecting the
 * "none" entry deselects every other entry, while selecting any other entry deselects a selected
 * "none" entry. Typed text and picked dates are written straight back into the items list shared
 * with the caller.
 */
package com.evdabex.telekardia.ui.intakeform.surgicalhistory;

import com.evdabex.aliveecg.Colors;
import core.Drawables;
import app.res.Ids;
import res.Layouts;
import com.evdabex.aliveecg.Styles;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.models.network.intake.WelnoNiaBaseIntakeFormSelectionInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaSurgicalHistoryInfo;
import com.evdabex.telekardia.utils.AppUtils;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SurgicalHistoryAdapter extends RecyclerView.Adapter<SurgicalHistoryAdapter.SurgicalHistoryViewHolder> {

    private final SurgicalHistoryListener listener;
    private final Context context;
    /**
     * The constructor replaces this empty list with the caller's list, so adapter and caller share
     * the same entry objects and see each other's changes to selection, other text and dates.
     */
    private List<WelnoNiaSurgicalHistoryInfo> items = new ArrayList<>();

    public SurgicalHistoryAdapter(List<WelnoNiaSurgicalHistoryInfo> items, Context context, SurgicalHistoryListener listener) {
        super();
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public SurgicalHistoryViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(Layouts.surgical_history_item, parent, false);
        return new SurgicalHistoryViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(SurgicalHistoryViewHolder holder, int i) {
        // Each bind also notifies the listener, so onBound fires once per row bound.
        holder.bind(items.get(i));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds one row's views and the entry currently bound to it; holders are recycled, so item is
     * reassigned on each bind and the text watcher and date callback write through item.
     */
    class SurgicalHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView icon;
        View background;
        WelnoNiaSurgicalHistoryInfo item;
        View dateContainer;
        View otherContainer;
        EditText otherField;
        TextInputLayout otherInputLayout;
        TextInputLayout dateInputLayout;
        AutoCompleteTextView dateField;

        public SurgicalHistoryViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(Ids.name_text);
            icon = itemView.findViewById(Ids.icon);
            background = itemView.findViewById(Ids.selected_background_layout);
            dateContainer = itemView.findViewById(Ids.date_container);
            otherInputLayout = itemView.findViewById(Ids.other_input_box);
            dateInputLayout = itemView.findViewById(Ids.surgery_date_input);
            dateField = itemView.findViewById(Ids.selected_surgery_date_value);
            otherField = itemView.findViewById(Ids.selected_other_value);
            otherContainer = itemView.findViewById(Ids.other_container);

            // Passing null removes the layout's end icon click behaviour, so the date is chosen
            // only by tapping the field itself.
            this.dateInputLayout.setEndIconOnClickListener(null);
        }

        /**
         * Repaints the row from the entry's flags; it is also called after a tap or a picked date
         * so the row shows the new state right away.
         */
        protected void bind(WelnoNiaSurgicalHistoryInfo entry) {
            this.item = entry;
            if (SurgicalHistoryAdapter.this.listener != null) {
                SurgicalHistoryAdapter.this.listener.onBound();
            }

            nameText.setText(entry.getName());
            // Example: a selected entry with none and other both false ends with the date
            // container visible, showing getSurgeryDateString, and the other container hidden.
            if (entry.getSelected()) {
                //set the selected background
                background.setBackgroundResource(Drawables.surgical_history_selected_background);
                icon.setImageResource(Drawables.ic_check_circle);
                icon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, Colors.colorPrimary)));
                nameText.setTextColor(ContextCompat.getColor(context, Colors.colorPrimary));
                //check if none
                if(entry.getNone()) {
                    dateContainer.setVisibility(View.GONE);
                    otherContainer.setVisibility(View.GONE);
                } else {
                    if(entry.getOther()) {
                        dateContainer.setVisibility(View.GONE);
                        otherContainer.setVisibility(View.VISIBLE);
                        otherField.setText(entry.getOtherValue());
                    } else {
                        otherContainer.setVisibility(View.GONE);
                        dateContainer.setVisibility(View.VISIBLE);
                        dateField.setText(entry.getSurgeryDateString());
                    }
                }
            } else {
                //set the default background
                background.setBackgroundResource(Drawables.first_time_access_info_background);
                icon.setImageResource(Drawables.ic_uncheck_circle);
                icon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, Colors.teal_2)));
                nameText.setTextColor(ContextCompat.getColor(context, Colors.teal_2));

                // Unselected rows hide both detail containers whatever their none or other flags
                // are.
                otherContainer.setVisibility(View.GONE);
                dateContainer.setVisibility(View.GONE);
            }

            background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean selected = entry.getSelected();
                    entry.setSelected(!selected);
                    // The flag is flipped and the row rebound before the exclusivity rules run, so
                    // this row is repainted even when no list-wide refresh follows.
                    bind(entry);
                    // Only a newly selected entry applies the exclusivity rules; deselecting
                    // leaves the other rows untouched.
                    if(entry.getSelected()) {
                        if(entry.getNone()) {
                            selectNoneOnly();
                        } else {
                            clearNoneSelection();
                        }
                    }
                }
            });

            otherField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Writes through item rather than entry, so the text lands on whichever entry
                    // this recycled row now shows.
                    item.setOtherValue(s.toString());
                }
            });

            dateField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry's stored month and year set where the dialog opens.
                    DatePickerDialog dialog = showDatePicker(entry.getSurgeryMonth(), entry.getSurgeryYear());
                    dialog.show();
                    // getButton returns the dialog's buttons only after show() has built them, so
                    // the colors are set after showing.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, Colors.teal_2));
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, Colors.teal_2));
                }
            });
        }


        /**
         * Builds but does not show a month/year picker limited to dates between the user's date of
         * birth and now; the caller shows it.
         */
        private DatePickerDialog showDatePicker(Integer month, Integer year) {
            // Locale.setDefault changes the default locale for the whole process, not only for
            // this dialog.
            Locale.setDefault(AppUtils.getSystemLocale());
            DatePickerDialog dateDialog = new DatePickerDialog(context,
                    Styles.date_picker_theme, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // DatePicker months are zero-based, so one is added; picking March 2020 stores
                    // "3/2020".
                    int month = monthOfYear + 1;
                    String fieldValue = month+"/"+year;
                    item.setSurgeryDate(fieldValue);
                    bind(item);
                }
            }, year, month, 1) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    // only month and year are picked, so the day spinner is hidden
                    int dayId = context.getResources().getIdentifier("day", "id", "android");
                    this.getDatePicker().findViewById(dayId).setVisibility(View.GONE);
                }
            };

            DatePicker datePicker = dateDialog.getDatePicker();
            // Dates after the current moment cannot be picked.
            datePicker.setMaxDate((new Date()).getTime());
            // The earliest selectable date is the date of birth from the current session's user
            // profile.
            long dob = AppointmentManager.getInstance().getSession().getUserProfile().getDateOfBirth();
            Date dobDate = new Date(dob);
            if (!dobDate.equals(null)) {
                datePicker.setMinDate(dobDate.getTime());
            }
            return dateDialog;
        }


        /**
         * Deselects the first selected "none" entry it finds and refreshes the whole list, then
         * stops, so at most one entry changes.
         */
        private void clearNoneSelection() {
            for(WelnoNiaBaseIntakeFormSelectionInfo info: items) {
                if(((WelnoNiaSurgicalHistoryInfo)info).getNone()) {
                    if(((WelnoNiaSurgicalHistoryInfo) info).getSelected()) {
                        ((WelnoNiaSurgicalHistoryInfo) info).setSelected(false);
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        }


        /**
         * Sets each entry's selected flag equal to its none flag; for example, [Appendectomy
         * selected, None selected] becomes [Appendectomy unselected, None selected].
         */
        private void selectNoneOnly() {
            for(WelnoNiaBaseIntakeFormSelectionInfo info: items) {
                info.setSelected(info.getNone());
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Callback for the hosting screen; onBound has an empty default, so implementers override it
     * only if they need it.
     */
    public interface SurgicalHistoryListener {
        default void onBound() {
        }
    }
}
