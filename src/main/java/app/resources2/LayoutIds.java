/*
 * Holds seventeen non-final public static int layout ids, ascending in declaration order with
 * uneven gaps.
 */
package app.resources2;

/** Layout resource ids. */
public final class LayoutIds {
    public static int layoutRefA = 2131558400;
    public static int layoutRefB = 2131558402;
    public static int layoutRefC = 2131558403;
    public static int layoutRefD = 2131558405;
    public static int layoutRefE = 2131558411;
    public static int layoutRefF = 2131558412;
    public static int layoutRefG = 2131558413;
    public static int layoutRefH = 2131558414;
    public static int layoutRefI = 2131558415;
    public static int layoutRefJ = 2131558416;
    public static int layoutRefK = 2131558417;
    public static int layoutRefL = 2131558418;
    public static int layoutRefM = 2131558419;
    public static int layoutRefN = 2131558421;
    public static int layoutRefO = 2131558422;
    public static int layoutRefP = 2131558423;
    /**
     * layoutRefQ sits far above the others, which all fall within a span of 23 starting at
     * layoutRefA.
     */
    public static int layoutRefQ = 2131559370;
}
