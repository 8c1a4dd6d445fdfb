package com.evdabex.aliveecg;

/**
 * Two color ids held as public, non-final ints.
 */
public final class ColorIds {
    public static int colorIdB = 2131034121;
    public static int colorIdA = 2131034114;
}
