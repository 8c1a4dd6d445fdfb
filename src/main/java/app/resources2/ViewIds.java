/*
 * Holds non-final public static int view ids with no methods; any class can reassign them, and
 * they cannot be switch case labels. Within each letter group the values rise in declaration
 * order, and no two fields share a value.
 */
package app.resources2;

/** View id resource ids. */
public final class ViewIds {
    /**
     * viewRefA and viewRefB are adjacent integers, while the rest of this group is spaced
     * unevenly.
     */
    public static int viewRefA = 2131366443;
    public static int viewRefB = 2131366444;
    public static int viewRefC = 2131366507;
    public static int viewRefD = 2131366509;
    public static int viewRefE = 2131366525;
    public static int viewRefF = 2131366561;
 
    /**
     * Every lowercase-letter value is below viewRefA, so this second-declared group comes first
     * numerically. viewRefLowerT through viewRefLowerV are consecutive integers.
     */
    public static int viewRefLowerA = 2131361964;
    public static int viewRefLowerB = 2131361965;
    public static int viewRefLowerC = 2131361966;
    public static int viewRefLowerD = 2131361969;
    public static int viewRefLowerE = 2131361970;
    public static int viewRefLowerF = 2131361977;
    public static int viewRefLowerG = 2131362023;
    public static int viewRefLowerH = 2131362026;
    public static int viewRefLowerI = 2131362027;
    public static int viewRefLowerJ = 2131362191;
    public static int viewRefLowerK = 2131362697;
    public static int viewRefLowerL = 2131363117;
    public static int viewRefLowerM = 2131363120;
    public static int viewRefLowerN = 2131363282;
    public static int viewRefLowerO = 2131363283;
    public static int viewRefLowerP = 2131363337;
    public static int viewRefLowerQ = 2131363705;
    public static int viewRefLowerR = 2131364310;
    public static int viewRefLowerS = 2131365602;
    public static int viewRefLowerT = 2131366019;
    public static int viewRefLowerU = 2131366020;
    public static int viewRefLowerV = 2131366021;
    public static int viewRefLowerW = 2131366159;
    public static int viewRefLowerX = 2131366203;
    public static int viewRefLowerY = 2131366210;
    public static int viewRefLowerZ = 2131366278;
}
