/*
 * Lets the user edit one local reminder's time and weekdays, then save it, delete it or cancel.
 * The reminder type and title come from the host activity's intent extras. The type selects the
 * reminder in an activity-scoped BasicReminderViewModel, which then fills the checkboxes and time
 * label. Checkbox and time-picker changes go straight into the view model. Save calls saveReminder
 * only when at least one day is selected, Delete calls deleteReminder after confirmation, and Save
 * (when it proceeds), the confirmed Delete and Cancel each finish the activity.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile;

import app.util2.ClickListener;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.dialog.AlertDialogFragment;

import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.ThemeStyleIds;
import com.evdabex.aliveecg.kardiav2.viewmodel.BasicReminderViewModel;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds2;

import app.dialog2.AppDialogs;

import logging.Logger2;

import app.reminder.ReminderType;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

public class BasicReminderEditFragment extends Fragment {

    /**
     * Twelve-hour clock with an AM/PM marker, fixed to the US locale so the marker does not follow
     * the device language; 14:05 prints as "02:05 PM".
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);

    /**
     * Taken from the activity's ViewModelProvider, so any fragment of the same activity that asks
     * for BasicReminderViewModel gets this instance.
     */
    private BasicReminderViewModel viewModel;

    Button deleteButton;

    View noDaysErrorView;

    /**
     * Each box gets its ISO day number as its tag further down, and onDayChecked reads that tag
     * back.
     */
    CheckBox mondayBox, tuesdayBox, wednesdayBox, thursdayBox, fridayBox, saturdayBox, sundayBox;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(LayoutIds2.basicReminderEditFragment, container, false);

        sundayBox = view.findViewById(ResourceIds.sundayCheckBox);
        mondayBox = view.findViewById(ResourceIds.mondayCheckBox);
        tuesdayBox = view.findViewById(ResourceIds.tuesdayCheckBox);
        wednesdayBox = view.findViewById(ResourceIds.wednesdayCheckBox);
        thursdayBox = view.findViewById(ResourceIds.thursdayCheckBox);
        fridayBox = view.findViewById(ResourceIds.fridayCheckBox);
        saturdayBox = view.findViewById(ResourceIds.saturdayCheckBox);
        deleteButton = view.findViewById(ResourceIds.deleteButton);
        noDaysErrorView = view.findViewById(ResourceIds.noDaysError);

        view.findViewById(ResourceIds.deleteButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                onDeleteClicked();
            }
        });

        view.findViewById(ResourceIds.saveButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                onSaveClicked();
            }
        });

        view.findViewById(ResourceIds.cancelButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                onCancelClicked();
            }
        });

        // The type name under "local_reminder" must match a ReminderType constant, or valueOf
        // throws IllegalArgumentException.
        Bundle extras = requireActivity().getIntent().getExtras();

        viewModel = new ViewModelProvider(requireActivity()).get(BasicReminderViewModel.class);
        ReminderType type = ReminderType.valueOf(extras.getString("local_reminder"));
        Logger2.d("Local Reminder for %s", type);
        // The reminder is selected here, before any of its values are read below.
        viewModel.setReminder(type);

        TextView header = view.findViewById(ResourceIds.toolbarTitle);
        header.setText(getString(StringResources.editReminderTitle));

        TextView summary = view.findViewById(ResourceIds.reminderSummary);
        summary.setText(getResources().getString(StringResources.editReminderSummary, extras.getString("key_title")));

        TextView timeView = view.findViewById(ResourceIds.reminderTimePicker);
        timeView.setOnClickListener(new ClickListener() {

            private void updateTime(TextView view, TimePicker timePicker, int hour, int minute) {
                // The picked hour and minute replace the current ones, while seconds and
                // milliseconds stay those of the current moment. Picking 14 and 5 shows "02:05 PM"
                // and hands that DateTime to the view model.
                DateTime time = DateTime.now().withHourOfDay(hour).withMinuteOfHour(minute);
                view.setText(timeFormat.format(time.toDate()));
                viewModel.setReminderTime(time);
            }

            @Override
            public void doClick(View v) {
                TimePickerDialog.OnTimeSetListener onTimeSetListener = (TimePicker view, int hourOfDay, int minute) -> updateTime(timeView, view, hourOfDay, minute);
                // The dialog opens at hour 0, minute 0 in 12-hour mode, and the listener runs only
                // when the user confirms a time.
                TimePickerDialog dialog = new TimePickerDialog(getActivity(), ThemeStyleIds.timePickerDialog, onTimeSetListener, 0, 0, false);
                dialog.show();

            }
        });

        // Days are numbered as in Joda's ISO numbering, 1 = Monday through 7 = Sunday, which the
        // scheduler and the settings screen read. The tags set below must use the same numbers.
        Set<Integer> days = viewModel.getDays();

        // The boxes are checked before the change listeners are attached further down, so this
        // initial fill never calls addDay or removeDay.
        setDayChecked(sundayBox, days, 7);
        setDayChecked(mondayBox, days, 1);
        setDayChecked(tuesdayBox, days, 2);
        setDayChecked(wednesdayBox, days, 3);
        setDayChecked(thursdayBox, days, 4);
        setDayChecked(fridayBox, days, 5);
        setDayChecked(saturdayBox, days, 6);

        // Places the stored millisecond-of-day on today's date; 30,600,000 ms is 8.5 hours and
        // prints "08:30 AM". DateFormat.format accepts the Long as epoch milliseconds.
        long timeInMillis = LocalTime.fromMillisOfDay(viewModel.getMillisOfDay()).toDateTimeToday().getMillis();
        timeView.setText(timeFormat.format(timeInMillis));

        // Every listener and tag is in place before the view is returned, so any user click finds
        // a tag.
        sundayBox.setOnCheckedChangeListener(createDayListener(sundayBox));
        sundayBox.setTag(7);

        mondayBox.setOnCheckedChangeListener(createDayListener(mondayBox));
        mondayBox.setTag(1);

        tuesdayBox.setOnCheckedChangeListener(createDayListener(tuesdayBox));
        tuesdayBox.setTag(2);

        wednesdayBox.setOnCheckedChangeListener(createDayListener(wednesdayBox));
        wednesdayBox.setTag(3);

        thursdayBox.setOnCheckedChangeListener(createDayListener(thursdayBox));
        thursdayBox.setTag(4);

        fridayBox.setOnCheckedChangeListener(createDayListener(fridayBox));
        fridayBox.setTag(5);

        saturdayBox.setOnCheckedChangeListener(createDayListener(saturdayBox));
        saturdayBox.setTag(6);

        return view;
    }

    private CompoundButton.OnCheckedChangeListener createDayListener(CheckBox box) {
        return (buttonView, isChecked) -> onDayChecked(box, buttonView, isChecked);
    }

    /**
     * Checking a box adds its tag's day number and unchecking removes it; unchecking the Friday
     * box removes 5. buttonView is the same box.
     */
    private void onDayChecked(CheckBox box, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            viewModel.addDay((Integer) box.getTag());
        } else {
            viewModel.removeDay((Integer) box.getTag());
        }
    }

    /**
     * The box ends up checked exactly when days contains value, for example 7 for Sunday.
     */
    private void setDayChecked(@NonNull CheckBox box,
                               @NonNull Set<Integer> days,
                               int value) {
        box.setChecked(days.contains(value));
    }

    /**
     * Closes the activity without calling saveReminder.
     */
    public void onCancelClicked() {
        requireActivity().finish();
    }

    public void onSaveClicked() {

        // With no days selected, the error view is shown and the screen stays open. Otherwise
        // saveReminder gets true, the value the summary screen's switch passes when switched on.
        if (viewModel.getDays().isEmpty()) {
            // no days selected
            noDaysErrorView.setVisibility(View.VISIBLE);
        } else {
            viewModel.saveReminder(true);
            requireActivity().finish();
        }
    }

    public void onDeleteClicked() {

        // Only the positive button deletes the reminder and closes the activity; the negative,
        // neutral and back callbacks do nothing here.
        AppDialogs.showAlert(
                getActivity(),
                AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG,
                getString(StringResources.deleteReminderTitle),
                getString(StringResources.deleteReminderMessage),
                getString(StringResources.deleteReminderPositive),
                getString(StringResources.deleteReminderNegative),
                "",
                new AlertDialogFragment.AlertDialogListener() {
                    @Override
                    public void onNeutral(View v) {
                    }

                    @Override
                    public void onPositive(View v) {
                        viewModel.deleteReminder();
                        requireActivity().finish();
                    }

                    @Override
                    public void onNegative(View v) {
                    }

                    @Override
                    public void onBackPressed() {

                    }
                });
    }

}
