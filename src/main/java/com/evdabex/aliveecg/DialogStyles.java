package com.evdabex.aliveecg;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class DialogStyles {
    public static int accent = R.color.accent;
    public static int accentColor = R.color.accentColor;
    public static int accentHeaderColor = R.color.accentHeaderColor;
    public static int afibColor = R.color.afibColor;
    public static int alertAccent = R.style.alertAccent;
    public static int alertIconTint = R.style.alertIconTint;
    public static int background_primary = R.color.background_primary;
    public static int colorActive = R.color.colorActive;
    public static int dateArrowTint = R.color.dateArrowTint;
    public static int defaultColor = R.color.defaultColor;
    public static int deleteDialogStyle = R.style.deleteDialogStyle;
    public static int deleteTitle = R.color.deleteTitle;
    public static int dialogBackgroundColor = R.style.dialogBackgroundColor;
    public static int dialogStyle = R.style.dialogStyle;
    public static int dialog_button_color = R.style.dialog_button_color;
    public static int disabledTextColor = R.color.disabledTextColor;
    public static int divider = R.color.divider;
    public static int enabledNextTextColor = R.color.enabledNextTextColor;
    public static int enabledTextColor = R.color.enabledTextColor;
    public static int error_accent = R.style.error_accent;
    public static int finding_af = R.color.finding_af;
    public static int finding_na = R.color.finding_na;
    public static int finding_nsr = R.color.finding_nsr;
    public static int finding_undetermined = R.color.finding_undetermined;
    public static int gradientEndColor = R.color.gradientEndColor;
    public static int gridColor = R.color.gridColor;
    public static int logout_warning = R.style.logout_warning;
    public static int normalColor = R.color.normalColor;
    public static int otherRhythmColor = R.color.otherRhythmColor;
    public static int overlayColor = R.color.overlayColor;
    public static int overlay_color = R.color.overlayColor;
    public static int premium_icon_tint = R.color.premium_icon_tint;
    public static int sheetBackground = R.drawable.sheet_background;
    public static int standardStyle = R.style.standardStyle;
    public static int strip_background = R.color.strip_background;
    public static int todayColor = R.color.todayColor;
    public static int triangleStyle = R.style.triangleStyle;
    public static int unreadableColor = R.color.unreadableColor;
    public static int welcome_balloon_background = R.color.welcome_balloon_background;
}
