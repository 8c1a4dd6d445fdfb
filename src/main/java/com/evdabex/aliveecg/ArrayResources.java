package com.evdabex.aliveecg;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class ArrayResources {
    public static int days_of_week = R.array.days_of_week;
    public static int usStatesText = R.array.usStatesText;
}
