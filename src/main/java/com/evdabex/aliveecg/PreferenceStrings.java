package com.evdabex.aliveecg;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class PreferenceStrings {
    public static int advancedDetectionLockedTitle = R.string.advancedDetectionLockedTitle;
}
