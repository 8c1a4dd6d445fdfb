/*
 * Holds three view resource IDs as mutable static int fields.
 */
package app.calendar;

final public class ViewIds {
    public static int monthTitleId = 0x7f0a0399;
    public static int weekdayRowId = 0x7f0a05ee;
    public static int calendarListId = 0x7f0a09ef;
}
