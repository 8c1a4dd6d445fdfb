package com.evdabex.aliveecg;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class ColorResources {
    public static int accentColor = R.color.accentColor;
    public static int bmi_empty = R.drawable.bmi_empty;
    public static int checkedToggleText = R.color.checkedToggleText;
    public static int deleteTitle = R.color.deleteTitle;
    public static int dialogAccent = R.color.dialogAccent;
    public static int dialogPrimaryColor = R.color.dialogPrimaryColor;
    public static int dialogSecondaryColor = R.color.dialogSecondaryColor;
    public static int divider = R.color.divider;
    public static int iconColor = R.color.iconColor;
    public static int icon_tint = R.color.icon_tint;
    public static int primaryColor = R.color.primaryColor;
    public static int secondaryColor = R.color.secondaryColor;
    public static int starButtonTextStarred = R.color.starButtonTextStarred;
    public static int starButtonTextUnstarred = R.color.starButtonTextUnstarred;
    public static int tooltipColor = R.color.tooltipColor;
}
