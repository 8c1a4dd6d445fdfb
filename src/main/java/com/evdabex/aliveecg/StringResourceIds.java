package com.evdabex.aliveecg;

/**
 * Non-final public static ints, so any code can reassign these ids at runtime.
 */
public final class StringResourceIds {
    public static int commonKeyString = 2131951617;
    public static int systemMessage = 2131951627;
    public static int metricHrTitle = 2131952114;
    public static int metricMaxHrTitle = 2131952115;
    public static int metricMinHrTitle = 2131952116;
    public static int metricPrTitle = 2131952117;
    public static int metricQtTitle = 2131952118;
    public static int manualVideo001 = R.string.manualVideo001;
    public static int manualVideo002 = R.string.manualVideo002;
    public static int manualVideo003 = R.string.manualVideo003;
    public static int manualVideo004 = R.string.manualVideo004;
    public static int singleLead002Media = R.string.singleLead002Media;
    public static int singleLead003Media = R.string.singleLead003Media;
    public static int singleLeadEkgVideo = R.string.singleLeadEkgVideo;
}
