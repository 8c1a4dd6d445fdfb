/*
 * Mains frequency setting with an int code; fromHz and fromInt convert in and out.
 */
package com.evdabex.ecgcore;

public enum MainsFrequency {
    MAINS_60_HZ(0),
    MAINS_50_HZ(1);

    public int code;

    MainsFrequency(int code) {
        this.code = code;
    }

    /**
     * 60 gives MAINS_60_HZ; any other frequency is treated as 50 Hz.
     */
    public static MainsFrequency fromHz(int hz) {
        // For example, 50, 0 and 61 all give MAINS_50_HZ.
        return hz == 60 ? MAINS_60_HZ : MAINS_50_HZ;
    }

    public static MainsFrequency fromInt(int value) {
        switch (value) {
            case 0:
                return MAINS_60_HZ;
            case 1:
                return MAINS_50_HZ;
            default:
                // Any code other than 0 or 1 gives null, so callers must check.
                return null;
        }
    }
}
