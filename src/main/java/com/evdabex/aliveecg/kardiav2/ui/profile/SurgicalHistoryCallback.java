/*
 * Callback interface that hands a SurgicalHistoryActivity to onSurgicalHistory.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile;

public interface SurgicalHistoryCallback {
    void onSurgicalHistory(SurgicalHistoryActivity activity);
}
