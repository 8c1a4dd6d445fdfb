/*
 * Holds eight non-final public static ints in ascending order; A and B are adjacent integers, as
 * are C through H.
 */
package app.resources2;

/** Boolean resource ids. */
public final class BoolIds {
    public static int boolRefA = 2131099657;
    public static int boolRefB = 2131099658;
    public static int boolRefC = 2131099671;
    public static int boolRefD = 2131099672;
    public static int boolRefE = 2131099673;
    public static int boolRefF = 2131099674;
    public static int boolRefG = 2131099675;
    public static int boolRefH = 2131099676;
}
