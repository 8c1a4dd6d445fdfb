/*
 * Holds one drawable resource ID as a mutable static field.
 */
package app.calendar;

final public class DrawableIds {
    public static int dayDrawable = 0x7f0802c9;
}
