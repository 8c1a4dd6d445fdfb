/*
 * Holds nine non-final public static ints ascending in declaration order, grouped as adjacent
 * pairs A-B, C-D and E-F and the run G through I.
 */
package app.resources2;

/** Color resource ids. */
public final class ColorIds {
    public static int colorRefA  =  2131165194;
    public static int colorRefB  =  2131165195;
    public static int colorRefC  =  2131165207;
    public static int colorRefD  =  2131165208;
    public static int colorRefE  =  2131165239;
    public static int colorRefF  =  2131165240;
    public static int colorRefG  =  2131165244;
    public static int colorRefH  =  2131165245;
    public static int colorRefI  =  2131165246;

}
