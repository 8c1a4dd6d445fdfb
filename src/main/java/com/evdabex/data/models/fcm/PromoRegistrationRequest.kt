/*
 * Gson request body that pairs an action string with a campaign string.
 */
package com.evdabex.data.models.fcm

import com.google.gson.annotations.SerializedName

data class PromoRegistrationRequest(
    @SerializedName("action") var action: String,
    @SerializedName("campaign") var campaign: String
)
