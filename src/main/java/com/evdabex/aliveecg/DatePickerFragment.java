/*
 * Shows a date-picker dialog and reports the chosen date to a listener. newInstance stores the
 * starting date in the fragment arguments. onCreateDialog reads it back, using a date fifty years
 * before today when all three values are zero. It builds the dialog with three buttons that all
 * call onClick. OK sends the picked date, Clear sends 0/0/0, and Cancel dismisses. notifyDateSet
 * passes the result to the target fragment if it implements OnDateSetListener, otherwise to the
 * host activity, and otherwise to no one.
 */
package com.evdabex.aliveecg;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;

import androidx.fragment.app.Fragment;

import java.util.Calendar;

import com.evdabex.telekardia.utils.AppUtils;

/**
 * An Alert dialog that displays a calendar
 */
public class DatePickerFragment extends BaseDialogFragment implements OnClickListener
{
    /**
     * Built in onCreateDialog; the date-change listener uses it to update the title.
     */
    private DatePickerDialog datePickerDialog;
    private DatePicker datePicker;
    /**
     * The next three fields hold the starting date, with month zero-based as in DatePicker.
     */
    private int year;
    private int month;
    private int dayOfMonth;

    /**
     * The target fragment takes priority over the activity even when both implement the listener.
     */
    private void notifyDateSet(DatePicker view, int year, int month, int day)
    {
        Fragment targetFragment = getTargetFragment();

        // If there's no target, notify the Host Activity

        if (targetFragment instanceof OnDateSetListener)
        {
            OnDateSetListener listener = (OnDateSetListener) targetFragment;
            listener.onDateSet(view, year, month, day);
        }
        else
        {
            Activity host = getActivity();
            if (host instanceof OnDateSetListener)
            {
                OnDateSetListener listener = (OnDateSetListener) host;
                listener.onDateSet(view, year, month, day);
            }
        }
    }

    public DatePickerFragment()
    {

    }

    /**
     * A triple of three zeros means no date, and onCreateDialog then picks its default.
     */
    public static DatePickerFragment newInstance(int initialYear, int initialMonth, int initialDay)
    {
        DatePickerFragment fragment = new DatePickerFragment();

        Bundle args = new Bundle();
        args.putInt("year", initialYear);
        args.putInt("month", initialMonth);
        args.putInt("day", initialDay);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called for each button press.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // datePicker is only set in onCreateDialog, so a click before that does nothing.
        if (null == datePicker)
        {
            return;
        }
        if (which == DatePickerDialog.BUTTON_POSITIVE)
        {
            // The date is read from the picker itself rather than from the fields, which keep the
            // starting value.
            final int year = datePicker.getYear();
            final int month = datePicker.getMonth();
            final int day = datePicker.getDayOfMonth();
            notifyDateSet(datePicker, year, month, day);
            datePicker.clearFocus();
        }
        else if (which == DatePickerDialog.BUTTON_NEUTRAL)
        {
            // Sends 0/0/0, the same triple newInstance treats as no date, so receivers can read it
            // as a cleared date.
            notifyDateSet(datePicker, 0, 0, 0);
            datePicker.clearFocus();
        }
        else
        {
            // Only the negative button reaches this branch, since just three buttons are
            // registered.
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle)
    {
        final Bundle args = getArguments();

        // A missing key reads as 0, so a fragment created without arguments gets the default date.
        year = args.getInt("year", 0);
        month = args.getInt("month", 0);
        dayOfMonth = args.getInt("day", 0);

        // If no date is passed in, default to the current day 50 years ago
        if (0 == year && 0 == month && 0 == dayOfMonth)
        {
            // The default keeps today's month and day and subtracts 50 from the year.
            final Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR) - 50;
            month = calendar.get(Calendar.MONTH);
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        }

        // No OnDateSetListener is passed; results are reported only through the button handler
        // below.
        datePickerDialog = new DatePickerDialog(getActivity(), ThemeStyleIds.datePickerDialogTheme, null, year, month, dayOfMonth);

        datePickerDialog.setCancelable(true);
        datePickerDialog.setCanceledOnTouchOutside(true);
        // All three buttons use this fragment as their handler, so onClick tells them apart by the
        // which value.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(android.R.string.cancel), this);
        datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(StringResources.clearDate), this);
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getText(android.R.string.ok), this);

        datePicker = datePickerDialog.getDatePicker();
        // Caps the picker at the current moment, so future dates cannot be chosen.
        datePicker.setMaxDate(System.currentTimeMillis());

        // init sets the starting date and a listener that rewrites the title on every change.
        datePicker.init(year, month, dayOfMonth, new OnDateChangedListener()
        {
            @Override
            public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth)
            {
                getDatePickerDialog().setTitle(AppUtils.formatDate(getContext(), year, month, dayOfMonth));
            }
        });

        // The listener only fires on changes, so the title for the starting date is set here.
        datePickerDialog.setTitle(AppUtils.formatDate(getContext(), year, month, dayOfMonth));

        AppUtils.styleDialog(datePickerDialog);
        return datePickerDialog;
    }

    /**
     * Lets the anonymous date-change listener reach the dialog field.
     */
    private DatePickerDialog getDatePickerDialog() {
        return datePickerDialog;
    }
}
