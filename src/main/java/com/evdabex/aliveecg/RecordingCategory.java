/*
 * Lists the recording categories, each with a flag saying whether it can be checked and a string
 * resource for its label. RESTING_HR is the only one that cannot be checked.
 */
package com.evdabex.aliveecg;

/**
 * Recording categories, each with whether it is checkable and its label string.
 */
public enum RecordingCategory {

    /**
     * The empty bodies make each constant an anonymous subclass, so getDeclaringClass(), not
     * getClass(), returns RecordingCategory.
     */
    STARRED(true, StringResources.starredLabel) {},
    AF(true, StringResources.afLabel) {},
    ANALYSIS_REP(true, StringResources.analysisReportLabel) {},
    MY_ECGS(true, StringResources.myEcgsLabel) {},
    GUEST_ECGS(true, StringResources.guestEcgsLabel) {},
    RESTING_HR(false, StringResources.restingHrLabel) {};

    private final boolean mCheckable;
    private final int mStringRes;

    RecordingCategory(boolean isCheckable, int stringRes) {
        mCheckable = isCheckable;
        mStringRes = stringRes;
    }

    public boolean isCheckable() {
        return mCheckable;
    }

    public int getStringRes() {
        return mStringRes;
    }
}
