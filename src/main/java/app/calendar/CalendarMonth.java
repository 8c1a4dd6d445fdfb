/*
 * Builds the 42-cell day grid for one month and attaches a per-day event count looked up by date
 * string. The constructor keeps the month and year of the given Calendar and builds the grid only
 * when a map is supplied. Otherwise getDays returns null until createMonthDays is called.
 */
package app.calendar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class CalendarMonth {
    private int month;
    private int year;
    private List<CalendarDay> days;

    public CalendarMonth(Calendar monthDate, HashMap<String, Integer> events) {
        this.month = monthDate.get(Calendar.MONTH);
        this.year = monthDate.get(Calendar.YEAR);
        if (events != null) {
            this.createMonthDays(events);
        }
    }

    /**
     * Each call replaces days with a fresh list. The map is only read.
     */
    public void createMonthDays(HashMap<String, Integer> eventMap) {
        System.out.println("Inside createMonthDays : " + month + " year :" +year);
        CalendarDay firstDay = new CalendarDay(1, month, year);
        // Move back to the Sunday on or before the 1st, then fill a six-week grid
        firstDay.shiftDays(1 - firstDay.getDayOfWeek());
        days = new ArrayList<CalendarDay>();
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // 42 cells cover the widest case, a 31-day month starting on Saturday: 6 leading days plus
        // 31 spans six rows.
        for (int i = 0; i < 42; i++) {
            // Each cell is a separate copy because firstDay keeps moving as the cursor.
            CalendarDay day = new CalendarDay(firstDay.getDay(),
                    firstDay.getMonth(),
                    firstDay.getYear());

                // Keys use yyyy-MM-dd with a one-based month, so month 0, day 5, 2024 gives
                // 2024-01-05. Dates missing from the map count as zero.
                String key = format.format(day.toCalendar().getTime());
                Integer eventCount = eventMap.get(key);
                eventCount = eventCount != null ? eventCount : 0;
                day.setEventCount(eventCount);
                days.add(day);
                firstDay.shiftDays(1);

        }
    }

    public List<CalendarDay> getDays() {
        return days;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    @Override
    public String toString() {
        return "CalendarMonth [month : " + getMonth()
                + ", year : " + getYear() + "]";
    }
}
