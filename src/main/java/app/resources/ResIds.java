/*
 * Holds a single resource ID as a mutable static int field.
 */
package app.resources;

final public class ResIds {
    public static int resourceId = 0x7f0a05df;
}
