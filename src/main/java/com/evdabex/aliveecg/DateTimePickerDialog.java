/*
 * Provides a dialog fragment that lets the user pick a date, no later than today, and a 12-hour
 * time, then returns the five values to a listener. The initial values travel in the arguments
 * bundle, while the picker listeners overwrite the fields with the live selection. A timed
 * analytics event runs from onResume and is ended as "Set" or "Cancel", and on Set it records
 * which fields differ from the arguments.
 */
package com.evdabex.aliveecg;

import app.util2.ClickListener;

import analytics.AnalyticsTracker;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Date;

public class DateTimePickerDialog extends BaseDialogFragment {
    public interface OnDateTimeSetListener {
        void onDateTimeSet(int year, int month, int day, int hour, int minute);
    }

    private DatePicker datePicker;
    private TimePicker timePicker;
    private OnDateTimeSetListener listener;

    private int initialDay;
    private int initialHour;
    private int initialMinute;
    private int initialMonth;
    private int initialYear;

    /**
     * Month follows DatePicker's zero-based numbering (0 is January) and hour is 0 to 23, since
     * both are passed straight to the pickers. The listener is kept only in the field, and the
     * arguments carry just the five numbers.
     */
    public static DateTimePickerDialog newInstance(int year, int month, int day,
                                                   int hour, int minute,
                                                   OnDateTimeSetListener listener) {
        DateTimePickerDialog f = new DateTimePickerDialog();
        Bundle args = new Bundle();

        args.putInt("year", year);
        args.putInt("month", month);
        args.putInt("day", day);
        args.putInt("hour", hour);
        args.putInt("minute", minute);
        f.listener = listener;
        f.setArguments(args);

        return f;
    }

    /**
     * The local "new" values are read from the arguments, so they hold the original values, while
     * the fields hold the current selection. Each field is compared and flagged, and the number of
     * differences is recorded.
     */
    private void logChangedFields() {
        int newYear = getArguments().getInt("year");
        int newMonth = getArguments().getInt("month");
        int newDay = getArguments().getInt("day");
        int newHour = getArguments().getInt("hour");
        int newMinute = getArguments().getInt("minute");

        AnalyticsTracker.TrackedEvent eventSetDateTime = AnalyticsTracker.getTimedEvent("Set Date and Time");
        if (eventSetDateTime != null) {
            int fields = 0;
            if (newYear != initialYear) {
                fields++;
                eventSetDateTime.setBooleanProperty("Year", true);
            } else {
                eventSetDateTime.setBooleanProperty("Year", false);
            }

            if (newMonth != initialMonth) {
                fields++;
                eventSetDateTime.setBooleanProperty("Month", true);
            } else {
                eventSetDateTime.setBooleanProperty("Month", false);
            }

            if (newDay != initialDay) {
                fields++;
                eventSetDateTime.setBooleanProperty("Date", true);
            } else {
                eventSetDateTime.setBooleanProperty("Date", false);
            }

            if (newHour != initialHour) {
                fields++;
                // Hour is true only for a jump of exactly 12. Example: arguments hour 3 and
                // selection 15 give 3 == 15 - 12, so Hour and AM PM are both true. Arguments 9 and
                // selection 10 give both false, but the change still counts in "Fields changed".
                // AM PM is not set when the hour is unchanged.
                eventSetDateTime.setBooleanProperty("Hour", (newHour == initialHour + 12) || (newHour == initialHour - 12));
                eventSetDateTime.setBooleanProperty("AM PM", ((newHour < 12) && (initialHour >= 12)) || ((newHour >= 12) && (initialHour < 12)));
            } else {
                eventSetDateTime.setBooleanProperty("Hour", false);
            }

            if (newMinute != initialMinute) {
                fields++;
                eventSetDateTime.setBooleanProperty("Minute", true);
            } else {
                eventSetDateTime.setBooleanProperty("Minute", false);
            }

            eventSetDateTime.setIntProperty("Fields changed", fields);
        }
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        AnalyticsTracker.TrackedEvent eventSetDateTime = AnalyticsTracker.getTimedEvent("Set Date and Time");
        if (eventSetDateTime != null) {
            eventSetDateTime.setStringProperty("Result", "Cancel");
            AnalyticsTracker.endTimedEvent(eventSetDateTime.getEventName());
        }
        super.onCancel(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = STYLE_NORMAL;
        int theme = android.R.style.Theme_Holo_Light_Dialog;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getString(StringResources.dateTimeTitle));

        View v = inflater.inflate(LayoutIds2.dateTimePickerDialog, container, false);
        datePicker = v.findViewById(ResourceIds.datePicker);
        timePicker = v.findViewById(ResourceIds.timePicker);

        Bundle args = getArguments();
        // With no arguments the dialog is dismissed, but execution continues and the pickers are
        // set up from the fields' default zeros.
        if (args == null) {
            dismissAllowingStateLoss();
        } else {
            initialYear = args.getInt("year");
            initialMonth = args.getInt("month");
            initialDay = args.getInt("day");
            initialHour = args.getInt("hour");
            initialMinute = args.getInt("minute");
        }

        // From here on the fields act as the live selection: both change listeners overwrite them,
        // and the Set button sends their values.
        datePicker.init(initialYear, initialMonth, initialDay, new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                initialYear = year;
                initialMonth = monthOfYear;
                initialDay = dayOfMonth;
            }
        });
        long currentTime = new Date().getTime();
        // Caps the date at the current moment; the time picker has no matching limit, so a later
        // time on today's date can still be chosen.
        datePicker.setMaxDate(currentTime);

        // The display uses 12 hours, but setCurrentHour and the change listener still use 0 to 23.
        timePicker.setIs24HourView(false);
        timePicker.setCurrentHour(initialHour);
        timePicker.setCurrentMinute(initialMinute);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(final TimePicker view, final int hourOfDay, final int minute) {
                initialHour = hourOfDay;
                initialMinute = minute;
            }
        });

        v.findViewById(ResourceIds.setButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                // Logs the fields before the dialog is dismissed, then hands the values to the
                // listener and closes the timed event as "Set".
                logChangedFields();
                if (listener != null) {
                    listener.onDateTimeSet(initialYear, initialMonth, initialDay, initialHour, initialMinute);
                }
                dismissAllowingStateLoss();
                AnalyticsTracker.TrackedEvent eventSetDateTime = AnalyticsTracker.getTimedEvent("Set Date and Time");
                if (eventSetDateTime != null) {
                    eventSetDateTime.setStringProperty("Result", "Set");
                    AnalyticsTracker.endTimedEvent(eventSetDateTime.getEventName());
                }
            }
        });

        v.findViewById(ResourceIds.cancelButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                onCancel(getDialog());
                dismissAllowingStateLoss();
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the timed event that the Set and Cancel paths look up by the same name and end;
        // it is started again each time the dialog resumes.
        AnalyticsTracker.startTimedEvent("Set Date and Time");
    }
}
