/*
 * Holds device, Firebase instance and user type strings mapped from same-named JSON keys.
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.scema.data

import com.google.gson.annotations.SerializedName

data class InAppMessageData(
    @SerializedName("deviceId")
    val deviceId: String,
    @SerializedName("firebaseInstanceId")
    val firebaseInstanceId: String,
    @SerializedName("userType")
    val userType: String
) {
    /**
     * Wraps each value in single quotes, unlike the generated data-class form.
     */
    override fun toString(): String =
        "InAppMessageData(deviceId='$deviceId', firebaseInstanceId='$firebaseInstanceId', userType='$userType')"
}
