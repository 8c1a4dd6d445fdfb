/*
 * Identifies the kinds of data shown on the history tab.
 */
package com.evdabex.aliveecg.kardiav2.model.diary

enum class HistoryTabDataType {
    HISTORY_TAB_EKG,
    HISTORY_TAB_EKG_PREMIUM,
    HISTORY_EKG_ASK_KARDIA_CHIPS,
    HISTORY_TAB_BP,
    HISTORY_TAB_BP_PREMIUM,
    HISTORY_TAB_WEIGHT
}
