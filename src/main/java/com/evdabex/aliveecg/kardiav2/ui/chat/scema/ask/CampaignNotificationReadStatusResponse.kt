/*
 * Response whose JSON "code" field fills the property named readStatus.
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask

import com.google.gson.annotations.SerializedName

data class CampaignNotificationReadStatusResponse(
    @SerializedName("data") val data: Boolean, @SerializedName("code") val readStatus: Int
)
