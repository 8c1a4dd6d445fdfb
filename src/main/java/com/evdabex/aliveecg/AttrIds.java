package com.evdabex.aliveecg;

/**
 * Attribute resource ids held as public, non-final ints. Code elsewhere can reassign them at
 * runtime.
 */
public final class AttrIds {
    public static int attrIdR = 2130772064;
    public static int attrIdQ = 2130772063;
    public static int attrIdP = 2130772060;
    public static int attrIdO = 2130772059;
    public static int attrIdN = 2130772058;
    public static int attrIdM = 2130772057;
    public static int attrIdL = 2130772056;
    public static int attrIdK = 2130772055;
    public static int attrIdJ = 2130772054;
    public static int attrIdI = 2130772053;
    public static int attrIdH = 2130772052;
    public static int attrIdG = 2130772051;
    public static int attrIdF = 2130772050;
    public static int attrIdE = 2130772049;
    public static int attrIdD = 2130772048;
    public static int attrIdA = 2130772025;
    public static int attrIdB = 2130772026;
    public static int attrIdC = 2130772028;
}
