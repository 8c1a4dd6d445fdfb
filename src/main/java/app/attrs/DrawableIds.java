package app.attrs;

/**
 * These are not final, so they cannot be case labels or annotation values. An assignment anywhere
 * changes the value every later reader sees.
 */
public final class DrawableIds {
    /**
     * Values rise with the index only up to drawableRes26. Do not rely on index order for
     * ordering.
     */
    public static int drawableRes1 = 2131231865;
    public static int drawableRes2 = 2131231867;
    public static int drawableRes3 = 2131231875;
    public static int drawableRes4 = 2131231876;
    public static int drawableRes5 = 2131231878;
    public static int drawableRes6 = 2131231988;
    public static int drawableRes7 = 2131232208;
    public static int drawableRes8 = 2131232288;
    public static int drawableRes9 = 2131232320;
    public static int drawableRes10 = 2131232322;
    public static int drawableRes11 = 2131232327;
    public static int drawableRes12 = 2131232329;
    public static int drawableRes13 = 2131232336;
    public static int drawableRes14 = 2131232337;
    public static int drawableRes15 = 2131232341;
    public static int drawableRes16 = 2131232342;
    public static int drawableRes17 = 2131232344;
    public static int drawableRes18 = 2131232347;
    public static int drawableRes19 = 2131232353;
    public static int drawableRes20 = 2131232354;
    public static int drawableRes21 = 2131232355;
    public static int drawableRes22 = 2131232356;
    public static int drawableRes23 = 2131232357;
    public static int drawableRes24 = 2131232360;
    public static int drawableRes25 = 2131232452;
    public static int drawableRes26 = 2131232453;
    /**
     * From here to drawableRes33 the values alternate between two ranges. From drawableRes34 on,
     * they ascend again.
     */
    public static int drawableRes27 = 2131230951;
    public static int drawableRes28 = 2131232455;
    public static int drawableRes29 = 2131231174;
    public static int drawableRes30 = 2131232456;
    public static int drawableRes31 = 2131231280;
    public static int drawableRes32 = 2131232457;
    public static int drawableRes33 = 2131231414;
    public static int drawableRes34 = 2131231427;
    public static int drawableRes35 = 2131231462;
    public static int drawableRes36 = 2131231476;
    public static int drawableRes37 = 2131231477;
    public static int drawableRes38 = 2131231484;
    public static int drawableRes39 = 2131231485;
    public static int drawableRes40 = 2131231488;
    public static int drawableRes41 = 2131231495;
    public static int drawableRes42 = 2131231535;
    public static int drawableRes43 = 2131231548;
    public static int drawableRes44 = 2131231554;
    public static int drawableRes45 = 2131231583;
    public static int drawableRes46 = 2131231655;
    public static int drawableRes47 = 2131231666;
    public static int drawableRes48 = 2131231746;
    public static int drawableRes49 = 2131231752;
    public static int drawableRes50 = 2131231753;
    public static int drawableRes51 = 2131231785;
    public static int drawableRes52 = 2131231838;
    public static int drawableRes53 = 2131231842;
    public static int drawableRes54 = 2131231843;
    public static int drawableRes55 = 2131231863;
}
