/*
 * Holds thirteen non-final public static ints; stringRefA stands apart, and B through M are
 * consecutive integers ascending by one.
 */
package app.resources2;

/** String resource ids. */
public final class StringIds {
    /**
     * This value is five below stringRefB.
     */
    public static int stringRefA = 2132017157;
    public static int stringRefB = 2132017162;
    public static int stringRefC = 2132017163;
    public static int stringRefD = 2132017164;
    public static int stringRefE = 2132017165;
    public static int stringRefF = 2132017166;
    public static int stringRefG = 2132017167;
    public static int stringRefH = 2132017168;
    public static int stringRefI = 2132017169;
    public static int stringRefJ = 2132017170;
    public static int stringRefK = 2132017171;
    public static int stringRefL = 2132017172;
    public static int stringRefM = 2132017173;
}
