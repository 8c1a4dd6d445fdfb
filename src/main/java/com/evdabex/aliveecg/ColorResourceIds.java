/*
 * Holds sixty-three literal int ids as public static fields, none of them taken from the generated
 * R class. None of the fields are final, so other code reads each value at run time.
 */
package com.evdabex.aliveecg;

/**
 * Placed on the class, this silences unused-member warnings for every field at once.
 */
@SuppressWarnings("unused")
public final class ColorResourceIds {
    /**
     * The upper-letter fields rise in value from A to Z, though not by equal steps.
     */
    public static int colorIdUpperA = 2131100025;
    public static int colorIdUpperB = 2131100034;
    public static int colorIdUpperC = 2131100038;
    public static int colorIdUpperD = 2131100041;
    public static int colorIdUpperE = 2131100043;
    public static int colorIdUpperF = 2131100044;
    public static int colorIdUpperG = 2131100046;
    public static int colorIdUpperH = 2131100049;
    public static int colorIdUpperI = 2131100069;
    public static int colorIdUpperJ = 2131100074;
    public static int colorIdUpperK = 2131100076;
    public static int colorIdUpperL = 2131100078;
    public static int colorIdUpperM = 2131100100;
    public static int colorIdUpperN = 2131100101;
    public static int colorIdUpperO = 2131100102;
    public static int colorIdUpperP = 2131100103;
    public static int colorIdUpperQ = 2131100104;
    public static int colorIdUpperR = 2131100105;
    public static int colorIdUpperS = 2131100107;
    public static int colorIdUpperT = 2131100108;
    public static int colorIdUpperU = 2131100109;
    public static int colorIdUpperV = 2131100826;
    public static int colorIdUpperW = 2131100856;
    public static int colorIdUpperX = 2131100869;
    public static int colorIdUpperY = 2131100891;
    public static int colorIdUpperZ = 2131100893;
    /**
     * The plain lower-letter fields also rise from a to z, and each of them is lower than every
     * upper-letter value.
     */
    public static int colorIdLowerA = 2131099686;
    /**
     * The fields ending in 0 alternate with the plain ones in source order, yet every one of them
     * is higher than all upper-letter values; colorIdUpperZ is 2131100893 and colorIdLowerA0 is
     * 2131100894.
     */
    public static int colorIdLowerA0 = 2131100894;
    public static int colorIdLowerB = 2131099687;
    public static int colorIdLowerB0 = 2131100895;
    public static int colorIdLowerC = 2131099688;
    public static int colorIdLowerC0 = 2131100896;
    public static int colorIdLowerD = 2131099692;
    public static int colorIdLowerD0 = 2131100897;
    public static int colorIdLowerE = 2131099693;
    public static int colorIdLowerE0 = 2131100904;
    public static int colorIdLowerF = 2131099694;
    public static int colorIdLowerF0 = 2131100907;
    public static int colorIdLowerG = 2131099695;
    public static int colorIdLowerG0 = 2131100931;
    public static int colorIdLowerH = 2131099696;
    public static int colorIdLowerH0 = 2131100939;
    public static int colorIdLowerI = 2131099709;
    public static int colorIdLowerI0 = 2131100941;
    public static int colorIdLowerJ = 2131099715;
    public static int colorIdLowerJ0 = 2131100959;
    public static int colorIdLowerK = 2131099758;
    public static int colorIdLowerK0 = 2131100962;
    public static int colorIdLowerL = 2131099779;
    public static int colorIdLowerM = 2131099878;
    public static int colorIdLowerN = 2131099935;
    public static int colorIdLowerO = 2131099936;
    public static int colorIdLowerP = 2131099937;
    public static int colorIdLowerQ = 2131099938;
    public static int colorIdLowerR = 2131099942;
    public static int colorIdLowerS = 2131099959;
    public static int colorIdLowerT = 2131099968;
    public static int colorIdLowerU = 2131099985;
    public static int colorIdLowerV = 2131099998;
    public static int colorIdLowerW = 2131099999;
    public static int colorIdLowerX = 2131100011;
    public static int colorIdLowerY = 2131100019;
    public static int colorIdLowerZ = 2131100023;
}
