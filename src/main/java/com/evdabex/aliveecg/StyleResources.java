package com.evdabex.aliveecg;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class StyleResources {
    public static int connect_dialog_theme = R.style.connect_dialog_theme;
    public static int dialogTheme = R.style.dialogTheme;
    public static int progressDialogTheme = R.style.progressDialogTheme;
    public static int themeStyleF = R.style.themeStyleF;
    public static int time_picker_dialog_theme = R.style.time_picker_dialog_theme;
}
