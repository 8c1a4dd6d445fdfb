package com.evdabex.data.models

import com.google.gson.annotations.SerializedName

/**
 * Data class representing a notification that has been shown to a user
 *
 * @property id Unique identifier for the notification
 * @property type Category or type of the notification
 * @property userSeenFirstTime Timestamp when user first saw the notification
 * @property isCloseClicked Whether the notification was dismissed by the user
 */
data class UserNotifiedItem(
    @SerializedName("id")
    var id: String,
    @SerializedName("type")
    var type: String,
    @SerializedName("userSeenFirstTime")
    var userSeenFirstTime: Long,
    @SerializedName("isCloseClicked")
    var isCloseClicked: Boolean = false
)
