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
}
