/*
 * Passes every argument to the platform TimePickerDialog, then calls configure with the same time
 * and 24-hour flag; configure has no statements, so the dialog behaves exactly as the platform
 * one.
 */
package analytics;

import android.app.TimePickerDialog;
import android.content.Context;

public class ConfigurableTimePickerDialog extends TimePickerDialog {

    public ConfigurableTimePickerDialog(Context context, int themeResId, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, themeResId, listener, hourOfDay, minute, is24HourView);
        configure(context, hourOfDay, minute, is24HourView);
    }

    private void configure (Context context, int hourOfDay, int minute, boolean is24HourView) {
    }
}
