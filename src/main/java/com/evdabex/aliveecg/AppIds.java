package com.evdabex.aliveecg;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class AppIds {
    public static int chip_text = R.id.chip_text;
    public static int doneButton = R.id.doneButton;
    public static int nav_host_fragment = R.id.nav_host_fragment;
    public static int order_result_container = R.id.order_result_container;
    public static int result_fragment_container = R.id.result_fragment_container;
    public static int servicesTourAnchor = R.id.servicesTourAnchor;
    public static int step_indicator = R.id.step_indicator;
}
