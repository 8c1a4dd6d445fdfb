/*
 * Gson model of a subscription's pause record that maps snake_case JSON keys onto fields and keeps
 * the dates as raw strings.
 */
package com.evdabex.data.models

import com.google.gson.annotations.SerializedName

/**
 * The pause_status key maps onto isUserSubscriptionPaused, so the JSON name and the Kotlin name
 * differ.
 */
data class PauseInfo( @field:SerializedName("pause_status") val isUserSubscriptionPaused: Boolean,
                      @field:SerializedName("pause_date") val pauseDate: String,
                      @field:SerializedName("resumed_date") val resumedDate: String,
                      @field:SerializedName("pause_cycles") val pauseCycles: Int,
                      @field:SerializedName("paused_subscription_sku") val pausedSubscriptionSku: String,
                      @field:SerializedName("subscription_duration_days") val subscriptionDurationDays: Int
)
