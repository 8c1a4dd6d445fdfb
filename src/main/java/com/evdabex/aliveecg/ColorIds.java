/*
 * Holds int resource ids: two literal numbers, three colour ids from R.color and two boolean ids
 * from R.bool.
 */
package com.evdabex.aliveecg;

public final class ColorIds {
    public static int colorIdB = 2131034121;
    public static int colorIdA = 2131034114;
    public static int alertAccent = R.color.alertAccent;
    public static int bpAutoSyncDefault = R.bool.bpAutoSyncDefault;
    public static int bpNotificationDefault = R.bool.bpNotificationDefault;
    public static int iconDisabled = R.color.iconDisabled;
    public static int iconEnabled = R.color.iconEnabled;
}
