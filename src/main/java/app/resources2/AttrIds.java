/*
 * Holds public static int attribute ids with no methods. None is final, so any class can reassign
 * one, and because they are not constant expressions they cannot serve as switch case labels.
 * Every value here also appears in StyleableIds.styleableArrayLowerY0, so changing one here
 * without changing that array leaves the two out of step.
 */
package app.resources2;

/** Attribute resource ids. */
public final class AttrIds {
    /**
     * The uppercase-letter fields run in ascending order, with A lowest and O highest.
     */
    public static int attrRefA = 2130969040;
    public static int attrRefB = 2130969075;
    public static int attrRefC = 2130969085;
    public static int attrRefD = 2130969278;
    public static int attrRefE = 2130969446;
    public static int attrRefF = 2130969447;
    public static int attrRefG = 2130969672;
    public static int attrRefH = 2130969768;
    public static int attrRefI = 2130969770;
    public static int attrRefJ = 2130969832;
    public static int attrRefK = 2130969896;
    public static int attrRefL = 2130969957;
    public static int attrRefM = 2130970039;
    public static int attrRefN = 2130970107;
    public static int attrRefO = 2130970108;
    /**
     * The lowercase-letter group is also ascending, and each of its values is below every
     * uppercase-letter value, so declaration order does not follow numeric order.
     */
    public static int attrRefLowerA = 2130968581;
    public static int attrRefLowerB = 2130968582;
    public static int attrRefLowerC = 2130968584;
    public static int attrRefLowerD = 2130968586;
    public static int attrRefLowerE = 2130968587;
    public static int attrRefLowerF = 2130968588;
    public static int attrRefLowerG = 2130968589;
    public static int attrRefLowerH = 2130968591;
    public static int attrRefLowerI = 2130968603;
    public static int attrRefLowerJ = 2130968607;
    public static int attrRefLowerK = 2130968610;
    public static int attrRefLowerL = 2130968611;
    public static int attrRefLowerM = 2130968627;
    public static int attrRefLowerN = 2130968628;
    public static int attrRefLowerO = 2130968629;
    public static int attrRefLowerP = 2130968660;
    public static int attrRefLowerQ = 2130968778;
    public static int attrRefLowerR = 2130968819;
    public static int attrRefLowerS = 2130968830;
    public static int attrRefLowerT = 2130968887;
    public static int attrRefLowerU = 2130968889;
    public static int attrRefLowerV = 2130968891;
    public static int attrRefLowerW = 2130968892;
    public static int attrRefLowerX = 2130968893;
    public static int attrRefLowerY = 2130968919;
    public static int attrRefLowerZ = 2130968943;
}
