package com.evdabex.aliveecg;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class AppColors {
    public static int autoCrBackground = R.color.autoCrBackground;
    public static int baselineBackground = R.color.baselineBackground;
    public static int cancel_dialog_accent = R.color.cancel_dialog_accent;
    public static int cancel_dialog_color = R.color.cancel_dialog_color;
    public static int deleteBackground = R.color.deleteBackground;
    public static int iconTint = R.color.iconTint;
    public static int warning_tint = R.color.warning_tint;
}
