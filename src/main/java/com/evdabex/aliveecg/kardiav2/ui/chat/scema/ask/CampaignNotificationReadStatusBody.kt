/*
 * Request body that marks one campaign notification as read or unread.
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask

import com.google.gson.annotations.SerializedName

data class CampaignNotificationReadStatusBody(
   @SerializedName("notificationId") val notificationId: String, @SerializedName("readStatus") val readStatus: Boolean
)
