/*
 * A time picker that, once a reference time is set, snaps the selection back to the current time
 * whenever the chosen hour and minute, placed on the reference date, fall later than the moment
 * the dialog was built.
 */
package app.dialog2;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import java.util.Calendar;

public class MaxTimePickerDialog extends TimePickerDialog {

    private Calendar maxTime;
    /**
     * Captured once in the constructor; it does not advance while the dialog stays open.
     */
    private final Calendar now;

    public MaxTimePickerDialog(Context context, int themeResId, OnTimeSetListener listener,
                               int hourOfDay, int minute, boolean is24HourView) {
        super(context, themeResId, listener, hourOfDay, minute, is24HourView);

        now = Calendar.getInstance();
    }

    public MaxTimePickerDialog setMaxTimeMillis(long maxTime) {
        this.maxTime = Calendar.getInstance();
        this.maxTime.setTimeInMillis(maxTime);
        return this;
    }

    public MaxTimePickerDialog setMaxTime(Calendar maxTime) {
        // Cloned because onTimeChanged overwrites the hour and minute, which would otherwise
        // change the caller's Calendar.
        this.maxTime = (Calendar) maxTime.clone();
        return this;
    }

    @Override
    public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
        super.onTimeChanged(timePicker, hourOfDay, minute);
        if (null == maxTime) {
            return;
        }

        // Example: the reference date is today and now is 14:30. Picking 15:00 gives a later
        // instant, so the picker resets to 14:30.
        maxTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        maxTime.set(Calendar.MINUTE, minute);
        if (maxTime.getTimeInMillis() > now.getTimeInMillis()) {
            updateTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        }
    }
}
