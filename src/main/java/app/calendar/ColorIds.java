/*
 * Holds three color resource IDs as mutable static int fields.
 */
package app.calendar;

final public class ColorIds {
    public static int colorSelected = 0x7f060147;
    public static int colorText = 0x7f060197;
    public static int colorToday = 0x7f06051f;
}
