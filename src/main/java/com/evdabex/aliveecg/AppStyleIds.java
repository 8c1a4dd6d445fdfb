/*
 * Holds two style resource ids in mutable static fields that are set once when the class loads.
 */
package com.evdabex.aliveecg;

public final class AppStyleIds {

    public static int styleIdPrimary;
    public static int styleIdSecondary;

    static {
        styleIdPrimary = 2131886080;
        styleIdSecondary = 2131886104;
    }

}
