/*
 * Holds one mutable static int that any code may reassign.
 */
package app.theme2;

public final class ThemeIds {

    public static int resourceId = 2132084258;

}
