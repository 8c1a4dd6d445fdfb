/*
 * Holds two layout IDs; CalendarAdapter inflates monthItemLayout per cell.
 */
package app.calendar;

final public class LayoutIds {
    public static int dayItemLayout = 0x7f0d008f;
    public static int monthItemLayout = 0x7f0d00c3;
}
