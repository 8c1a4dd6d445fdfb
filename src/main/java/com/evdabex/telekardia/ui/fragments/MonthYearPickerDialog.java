/*
 * Builds an alert dialog with a month picker and a year picker. Both start at the current month
 * and year.
 */
package com.evdabex.telekardia.ui.fragments;

import app.attrs.StringResIds;
import app.attrs.StringIds2;
import app.attrs.ViewIds;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.io.Serializable;
import java.util.Calendar;

/*
Custom dialog fragment for selecting month and year.
 */
public class MonthYearPickerDialog extends DialogFragment {

    /**
     * Declares no methods; any implementation of it is Serializable.
     */
    public interface PickedDate extends Serializable {
    }

    /**
     * Static, so one value is shared by all instances; each onCreateDialog overwrites it with the
     * current calendar year.
     */
    private static int maxYear = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        Calendar cal = Calendar.getInstance();

        getArguments();
        // A null root is passed because AlertDialog supplies the parent; layout params on the XML
        // root are therefore not applied.
        View dialog = inflater.inflate(StringIds2.monthYearPicker, null);
        final NumberPicker monthPicker = dialog.findViewById(ViewIds.monthPicker);
        final NumberPicker yearPicker = dialog.findViewById(ViewIds.yearPicker);
        // Range 0–11 matches the zero-based Calendar.MONTH, so the current month can be set
        // without conversion: 0 is January.
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setValue(cal.get(Calendar.MONTH));

        maxYear = cal.get(Calendar.YEAR);
        // Years run from 1900 up to the current year, which is also the initial value.
        yearPicker.setMinValue(1900);
        yearPicker.setMaxValue(maxYear);
        yearPicker.setValue(maxYear);

        // Set the inflated layout for the dialog
        builder.setView(dialog)
                // Add action buttons
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        yearPicker.getValue();
                        monthPicker.getValue();
                        // No listener is set to receive the picked date
                        throw new NullPointerException();
                    }
                })
                .setNegativeButton(StringResIds.cancelButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling through the fragment's dialog dismisses it and fires any
                        // cancel listener set on it.
                        MonthYearPickerDialog.this.getDialog().cancel();
                    }
                });
        return builder.create();
    }
}
