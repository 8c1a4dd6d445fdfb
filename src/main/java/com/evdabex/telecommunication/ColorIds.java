package com.evdabex.telecommunication;

/**
 * Color resource ids; styleToggleButton picks between the active and inactive tint pair.
 */
public final class ColorIds {

    public static int colorPrimary = 2131099852;
    public static int colorSecondary = 2131099853;
    public static int colorBorder = 2131099858;
    public static int colorText = 2131099860;

    public static int colorTintActive = 2131099861;
    public static int colorTintInactive = 2131099862;
}
