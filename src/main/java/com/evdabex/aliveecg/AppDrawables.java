package com.evdabex.aliveecg;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class AppDrawables {
    public static int autoCrIcon = R.drawable.auto_cr_icon;
    public static int baselineIcon = R.drawable.baseline_icon;
    public static int deleteIcon = R.drawable.delete_icon;
    public static int emailIcon = R.drawable.email_icon;
    public static int ic_dialog_warning = R.drawable.ic_dialog_warning;
    public static int ic_warning = R.drawable.ic_warning;
    public static int offlineIcon = R.drawable.offline_icon;
}
