/*
 * Holds one date as separate day, zero-based month and year fields, plus an event count.
 * Everything else is derived by rebuilding a java.util.Calendar at local midnight. Moving the date
 * goes through Calendar.add, so month and year rollovers are handled there. Weekday and today
 * checks are recomputed on each call against the default time zone.
 */
package app.calendar;

import java.util.Calendar;

public class CalendarDay {
    private int day;
    private int month;
    private int year;
    private int eventCount;

    /**
     * The count starts at zero until setEventCount is called.
     */
    CalendarDay(int day, int month, int year) {
        this.day = day;
        this.month = month;
        this.year = year;
        this.eventCount = 0;
    }

    /**
     * Example: day 31, month 0, 2024 shifted by 1 becomes day 1, month 1, 2024. Negative counts
     * cross month boundaries backwards the same way.
     */
    public void shiftDays(int numberOfDays) {
        Calendar newDate = toCalendar();
        newDate.add(Calendar.DAY_OF_MONTH, numberOfDays);
        this.day = newDate.get(Calendar.DAY_OF_MONTH);
        this.month = newDate.get(Calendar.MONTH);
        this.year = newDate.get(Calendar.YEAR);
    }

    /**
     * The time fields are zeroed first, and set(year, month, day) leaves them untouched, giving
     * local midnight. The month must be zero-based, as Calendar.MONTH expects.
     */
    public Calendar toCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(year, month, day);
        return calendar;
    }

    public int getDay() {
        return day;
    }

    /**
     * Returns Calendar's 1 for Sunday through 7 for Saturday.
     */
    public int getDayOfWeek() {
        Calendar calendar = toCalendar();
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public boolean hasEvents() {
        return eventCount > 0;
    }

    public boolean isToday() {
        Calendar todayCalendarInstance = Calendar.getInstance();
        return year == todayCalendarInstance.get(Calendar.YEAR) &&
                month == todayCalendarInstance.get(Calendar.MONTH) &&
                day == todayCalendarInstance.get(Calendar.DAY_OF_MONTH);

    }

    public void setEventCount(int eventCount) {
        this.eventCount = eventCount;
    }
}
