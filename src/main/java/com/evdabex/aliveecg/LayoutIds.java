package com.evdabex.aliveecg;

/**
 * Layout resource ids held as public, non-final ints. Name letters do not follow value order, e.g.
 * layoutIdLowerW holds a higher id than layoutIdLowerK.
 */
public final class LayoutIds {
    public static int layoutIdLowerW = 2130903076;
    public static int layoutIdLowerK = 2130903050;
    public static int layoutIdLowerQ = 2130903065;
    public static int layoutIdLowerO = 2130903057;
    public static int layoutIdExtraA = 2130903080;
    public static int layoutIdLowerR = 2130903066;
    public static int layoutIdLowerN = 2130903056;
    public static int layoutIdLowerM = 2130903052;
    public static int layoutIdLowerS = 2130903069;
    public static int layoutIdLowerJ = 2130903049;
    public static int layoutIdExtraB = 2130903081;
    public static int layoutIdLowerH = 2130903047;
    public static int layoutIdLowerY = 2130903078;
    public static int layoutIdLowerZ = 2130903079;
    public static int layoutIdExtraC = 2130903084;
    public static int layoutIdExtraD = 2130903085;
    public static int layoutIdLowerA = 2130903040;
    public static int layoutIdLowerL = 2130903051;
    public static int layoutIdLowerP = 2130903064;
    public static int layoutIdLowerI = 2130903048;
    public static int layoutIdLowerU = 2130903073;
    public static int layoutIdLowerG = 2130903046;
    public static int layoutIdExtraE = 2130903087;
    public static int layoutIdLowerB = 2130903041;
    public static int layoutIdLowerC = 2130903042;
    public static int layoutIdLowerF = 2130903045;
    public static int layoutIdLowerD = 2130903043;
    public static int layoutIdLowerV = 2130903074;
    public static int layoutIdLowerX = 2130903077;
    public static int layoutIdLowerT = 2130903070;
    public static int layoutIdLowerE = 2130903044;
}
