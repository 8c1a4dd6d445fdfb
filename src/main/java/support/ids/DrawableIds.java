/*
 * Eight named int drawable ids; being static and non-final, they are read at run time rather than
 * inlined into callers.
 */
package support.ids;

public final class DrawableIds {

    public static int iconLogo = 0x7f08024e;
    public static int iconHeart = 0x7f080332;
    public static int iconShield = 0x7f080338;
    public static int iconWarning = 0x7f08041c;
    public static int iconCheck = 0x7f080472;
    public static int iconClose = 0x7f08058d;
    public static int iconInfo = 0x7f0805fe;
    public static int iconArrow = 0x7f0806ee;
}
