/*
 * Holds public static int drawable ids with no methods. None is final, so any class may reassign
 * one at runtime, and none can be a switch case label. No two fields share a value, and within
 * each letter group the values rise in declaration order.
 */
package app.resources2;

/** Drawable resource ids. */
public final class DrawableIds {
    /**
     * A through J are consecutive integers, one apart each.
     */
    public static int drawableRefA = 2131230919;
    public static int drawableRefB = 2131230920;
    public static int drawableRefC = 2131230921;
    public static int drawableRefD = 2131230922;
    public static int drawableRefE = 2131230923;
    public static int drawableRefF = 2131230924;
    public static int drawableRefG = 2131230925;
    public static int drawableRefH = 2131230926;
    public static int drawableRefI = 2131230927;
    public static int drawableRefJ = 2131230928;
    /**
     * drawableRefK skips one value past drawableRefJ, and from K to S the run is consecutive
     * again.
     */
    public static int drawableRefK = 2131230930;
    public static int drawableRefL = 2131230931;
    public static int drawableRefM = 2131230932;
    public static int drawableRefN = 2131230933;
    public static int drawableRefO = 2131230934;
    public static int drawableRefP = 2131230935;
    public static int drawableRefQ = 2131230936;
    public static int drawableRefR = 2131230937;
    public static int drawableRefS = 2131230938;
    /**
     * Every lowercase-letter value is below drawableRefA, so this group comes first numerically
     * even though it is declared second. The gaps within it are uneven.
     */
    public static int drawableRefLowerA = 2131230861;
    public static int drawableRefLowerB = 2131230863;
    public static int drawableRefLowerC = 2131230864;
    public static int drawableRefLowerD = 2131230865;
    public static int drawableRefLowerE = 2131230868;
    public static int drawableRefLowerF = 2131230869;
    public static int drawableRefLowerG = 2131230870;
    public static int drawableRefLowerH = 2131230871;
    public static int drawableRefLowerI = 2131230876;
    public static int drawableRefLowerJ = 2131230877;
    public static int drawableRefLowerK = 2131230878;
    public static int drawableRefLowerL = 2131230880;
    public static int drawableRefLowerM = 2131230881;
    public static int drawableRefLowerN = 2131230882;
    public static int drawableRefLowerO = 2131230885;
    public static int drawableRefLowerP = 2131230887;
    public static int drawableRefLowerQ = 2131230888;
    public static int drawableRefLowerR = 2131230890;
    public static int drawableRefLowerS = 2131230891;
    public static int drawableRefLowerT = 2131230892;
    public static int drawableRefLowerU = 2131230898;
    public static int drawableRefLowerV = 2131230909;
    public static int drawableRefLowerW = 2131230910;
    public static int drawableRefLowerX = 2131230911;
    public static int drawableRefLowerY = 2131230912;
    public static int drawableRefLowerZ = 2131230913;

}
