package com.evdabex.aliveecg;

/**
 * Blood pressure category of one reading, with the label, colour and icon that show it.
 */
public enum BloodPressureDetermination {
    LOW(R.string.bpLow, R.color.bpLow, R.drawable.ic_bp_alert),
    NORMAL(R.string.bpNormal, R.color.bpNormal, R.drawable.ic_bp_normal),
    ELEVATED(R.string.bpElevated, R.color.bpElevated, R.drawable.ic_bp_elevated),
    HYPERTENSION_1(R.string.bpStage1, R.color.bpStage1, R.drawable.ic_bp_stage1),
    HYPERTENSION_2(R.string.bpStage2, R.color.bpStage2, R.drawable.ic_bp_alert),
    CRISIS(R.string.bpCrisis, R.color.bpCrisis, R.drawable.ic_bp_crisis);

    private final int labelResId;
    private final int backgroundResId;
    private final int iconResId;

    BloodPressureDetermination(int labelResId, int backgroundResId, int iconResId) {
        this.labelResId = labelResId;
        this.backgroundResId = backgroundResId;
        this.iconResId = iconResId;
    }

    /**
     * Most severe first, with the same thresholds as BpDatabaseItem.getSeverityColorRes.
     */
    public static BloodPressureDetermination fromValues(float systolic, float diastolic) {
        if (systolic >= 180 || diastolic >= 120) return CRISIS;
        if (systolic >= 140 || diastolic >= 90) return HYPERTENSION_2;
        if (systolic >= 130 || diastolic >= 80) return HYPERTENSION_1;
        if (systolic >= 120) return ELEVATED;
        if (systolic < 90 || diastolic < 60) return LOW;
        return NORMAL;
    }

    public int getLabelResId() {
        return labelResId;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getDisplayName() {
        return AliveECGApp.getAppContext().getString(labelResId);
    }
}
