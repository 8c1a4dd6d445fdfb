/*
 * Shows a TimePicker dialog for a TimeOfDayPreference, starting from the saved millis-of-day or
 * from noon when nothing is saved. As the user scrolls, onTimeChanged clamps the time to bounds
 * held by the preference and keeps it in selectedTime. onDialogClosed writes that value back only
 * on a positive close. The fragment must be built with newInstance so ARG_KEY lets getPreference
 * find its preference.
 */
package ixvitro;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TimePicker;

import androidx.preference.PreferenceDialogFragmentCompat;

import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.prefs.TimeOfDayPreference;

import logging.Logger2;

import org.joda.time.LocalTime;

/**
 * Fragment for use with the time of day preference
 */
public class TimeOfDayPreferenceFragment extends PreferenceDialogFragmentCompat implements AdapterView.OnItemSelectedListener {
    /**
     * Bound in onBindDialogView and kept for the dialog's lifetime.
     */
    TimePicker timePicker;

    /**
     * Factory method to ensure that key is passed
     */
    public static TimeOfDayPreferenceFragment newInstance(String key) {
        final TimeOfDayPreferenceFragment fragment = new TimeOfDayPreferenceFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_KEY, key);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Get the instance of the associated {@link TimeOfDayPreference}.
     */
    private TimeOfDayPreference getTimeOfDayPreference() {
        return (TimeOfDayPreference) getPreference();
    }

    /**
     * Null until onBindDialogView runs, which is why onDialogClosed checks it before saving.
     */
    private LocalTime selectedTime;

    /**
     * Handle time change
     */
    private void onTimeChanged(TimePicker picker, int hour, int minute) {
        TimeOfDayPreference preference = getTimeOfDayPreference();

        // The picked time is turned into millis-of-day and compared against getHour() as a lower
        // bound and getMinute() as an upper bound, where -1 turns a bound off.
        LocalTime newTime = LocalTime.MIDNIGHT.withHourOfDay(hour).withMinuteOfHour(minute);

        int newValue = newTime.getMillisOfDay();

        // Example: a lower bound of 8:00 is 28,800,000; picking 7:30 (27,000,000) resets the
        // picker to 8:00, but if the previous selection was in hour 23 it becomes 23:59, so
        // scrolling past midnight stays at the end of the day.
        if (preference.getHour() != -1 && newValue < preference.getHour()) {
            if (selectedTime != null && selectedTime.getHourOfDay() == 23) {
                newTime = LocalTime.MIDNIGHT.withHourOfDay(23).withMinuteOfHour(59);
            } else {
                newTime = LocalTime.MIDNIGHT.withMillisOfDay(preference.getHour());
            }
            picker.setCurrentMinute(newTime.minuteOfHour().get());
            picker.setCurrentHour(newTime.hourOfDay().get());
        }

        // Compared with the unclamped newValue, so the lower-bound adjustment above does not
        // affect this check.
        if (preference.getMinute() != -1 && newValue > preference.getMinute()) {
            newTime = LocalTime.MIDNIGHT.withMillisOfDay(preference.getMinute());
            picker.setCurrentMinute(newTime.minuteOfHour().get());
            picker.setCurrentHour(newTime.hourOfDay().get());
        }

        selectedTime = newTime;
    }

    @Override
    protected void onBindDialogView(View v) {
        // bind dialog to picker
        timePicker = (TimePicker) v.findViewById(R.id.pref_time_picker);

        int savedValue = getTimeOfDayPreference().getMillisOfDay();
        Logger2.d("onBindDialogView: saved millis: %d", savedValue);

        // -1 means nothing is saved yet, so the picker opens at 12:00.
        if (savedValue != -1) {
            selectedTime = LocalTime.fromMillisOfDay(savedValue);
        } else {
            selectedTime = LocalTime.MIDNIGHT.withHourOfDay(12);
        }

        timePicker.setCurrentHour(selectedTime.getHourOfDay());
        timePicker.setCurrentMinute(selectedTime.getMinuteOfHour());
        // 12- or 24-hour display follows the device setting.
        timePicker.setIs24HourView(android.text.format.DateFormat.is24HourFormat(v.getContext()));
        timePicker.setOnTimeChangedListener(this::onTimeChanged);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // Falls back to the first item when the selection is cleared.
        adapterView.setSelection(0);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        Logger2.d("onDialogClosed: positiveResult: %b selectedTime: %s", positiveResult, selectedTime);
        // "positiveResult" will be true when closing the dialog by way of a positive button
        // being pressed, like OK or YES.
        if (positiveResult && selectedTime != null) {
            // A negative close discards selectedTime, so scrolling alone never changes the stored
            // preference.
            getTimeOfDayPreference().setTime(selectedTime);
        }
    }
}
