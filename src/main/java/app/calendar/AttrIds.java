/*
 * Holds a styleable attribute array and index as mutable static fields.
 */
package app.calendar;

final public class AttrIds {
    public static int[] styleableAttrs = {0x7f040285};
    public static int styleableIndex = 0x0;
}
