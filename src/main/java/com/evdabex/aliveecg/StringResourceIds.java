/*
 * Holds resource ids as public static, non-final int fields that any caller can read or reassign.
 * The five metric and message fields hold literal integers. The video and media fields take their
 * values from R.raw entries when the class is initialized.
 */
package com.evdabex.aliveecg;

public final class StringResourceIds {
    public static int commonKeyString = 2131951617;
    public static int systemMessage = 2131951627;
    public static int metricHrTitle = 2131952114;
    public static int metricMaxHrTitle = 2131952115;
    public static int metricMinHrTitle = 2131952116;
    public static int metricPrTitle = 2131952117;
    public static int metricQtTitle = 2131952118;
    public static int manualVideo001 = R.raw.manual_video001;
    public static int manualVideo002 = R.raw.manual_video002;
    public static int manualVideo003 = R.raw.manual_video003;
    public static int manualVideo004 = R.raw.manual_video004;
    public static int singleLead002Media = R.raw.single_lead002_media;
    public static int singleLead003Media = R.raw.single_lead003_media;
    public static int singleLeadEkgVideo = R.raw.single_lead_ekg_video;
}
