/*
 * Holds a trial or subscription status read by Gson from snake_case JSON keys. It answers whether
 * the trial counts as active by combining the parsed state with the count of days left.
 */
package com.evdabex.data.models

import com.google.gson.annotations.SerializedName

class FreeTrialStatus(@field:SerializedName("state") val state: String?,
                      @field:SerializedName("trial_days_left")val trialDaysLeft: Int?,
                      @field:SerializedName("subscribed_to")val subscribedTo: String?,
                      @field:SerializedName("subscription_type")val subscriptionType: String?,
                      @field:SerializedName("subscription_cycle_in_days")val subscriptionCycleInDays: Int?){
    val trialState: TrialState
        get() = TrialState.fromString(state)
    /**
     * A null or zero day count makes this false even when the state is active. The same holds for
     * the subscribed case below.
     */
    fun isTrialActive(): Boolean = trialState.isActive() && (trialDaysLeft ?: 0)>0
    fun isTrialActiveOrSubscribed(): Boolean = trialState.isActiveOrSubscribed() && (trialDaysLeft ?: 0)>0
}
