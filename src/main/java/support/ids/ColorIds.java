/*
 * Five named int color ids, kept as non-final statics so they can be reassigned at run time.
 */
package support.ids;

public final class ColorIds {

    public static int colorPrimary = 0x7f06003f;
    public static int colorSurface = 0x7f060088;
    public static int colorOnSurface = 0x7f06008b;
    public static int colorAccent = 0x7f060128;
    public static int colorDivider = 0x7f060129;
}
