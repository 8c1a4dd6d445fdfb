package com.evdabex.aliveecg;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class Styles {
    public static int date_picker_theme = R.style.date_picker_theme;
    public static int progressDialogTheme = R.style.progressDialogTheme;
    public static int progress_dialog = R.style.progress_dialog;
}
