/*
 * Stores the from-tour tooltip flag through AppPreferencesActivity; the function does not itself
 * suspend.
 */
package com.evdabex.ecg.record

import com.evdabex.aliveecg.AppPreferencesActivity

internal suspend fun setFromTourFlagTask(flag: Boolean) {
    AppPreferencesActivity.setFromTourTooltip(flag)
}
