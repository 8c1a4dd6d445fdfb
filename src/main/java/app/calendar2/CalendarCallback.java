/*
 * Declares one callback that receives a selected date as a Calendar.
 */
package app.calendar2;

import java.util.Calendar;

public interface CalendarCallback {

    public void onDateSelected(Calendar date);

}
