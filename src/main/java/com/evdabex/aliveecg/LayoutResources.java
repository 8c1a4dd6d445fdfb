package com.evdabex.aliveecg;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class LayoutResources {
    public static int activityKardiaConnectCode = R.layout.activity_kardia_connect_code;
    public static int ecg_badge = R.layout.ecg_badge;
    public static int fragment_add_weight = R.layout.fragment_add_weight;
    public static int fragment_manage_account = R.layout.fragment_manage_account;
    public static int helpBalloon = R.layout.help_balloon;
    public static int journal_list_ecg = R.layout.journal_list_ecg;
    public static int layout_connectfitdialog = R.layout.layout_connectfitdialog;
    public static int premiumOfferLayout = R.layout.premium_offer_layout;
}
