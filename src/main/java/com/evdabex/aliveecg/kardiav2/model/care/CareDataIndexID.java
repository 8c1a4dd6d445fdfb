/*
 * Holds fixed integer IDs for care-tab cards, in two blocks built from base values.
 */
package com.evdabex.aliveecg.kardiav2.model.care;

public class CareDataIndexID {
    /**
     * Task card IDs derive from this base: weight 251, ECG 252, BP 253, medicine 254. Changing it
     * shifts all four.
     */
    public static final int CARE_PLAN_MY_TASK_CARD_TYPE_ECG_ID = 252;
    public static final int CARE_PLAN_MY_TASK_CARD_TYPE_BP_ID = CARE_PLAN_MY_TASK_CARD_TYPE_ECG_ID+1;
    public static final int CARE_PLAN_MY_TASK_CARD_TYPE_WEIGHT_ID = CARE_PLAN_MY_TASK_CARD_TYPE_ECG_ID-1;
    public static final int CARE_PLAN_MY_TASK_CARD_TYPE_MEDICINE_ID = CARE_PLAN_MY_TASK_CARD_TYPE_ECG_ID+2;

    /**
     * Inner-circle IDs run 101 to 103, and inner-care IDs continue at 104 and 105, so no two IDs
     * collide.
     */
    public static final int INNER_CIRCLE_LEARN_MORE_ID = 101;
    public static final int INNER_CIRCLE_ADD_CAREGIVER_ID = INNER_CIRCLE_LEARN_MORE_ID+1;
    public static final int INNER_CIRCLE_SEND_REPORT_ID = INNER_CIRCLE_LEARN_MORE_ID+2;

    public static final int INNER_CARE_TRY_KARDIA_CARE_ID = 104;
    public static final int INNER_CARE_HEADER_ID = INNER_CARE_TRY_KARDIA_CARE_ID+1;
}
