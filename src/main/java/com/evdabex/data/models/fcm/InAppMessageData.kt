/*
 * Holds a device ID, Firebase instance ID and user type, each mapped by Gson to the JSON key
 * shown.
 */
package com.evdabex.data.models.fcm

import com.google.gson.annotations.SerializedName

data class InAppMessageData(@SerializedName("deviceId") val deviceId: String,
                            @SerializedName("firebaseInstanceId") val firebaseInstanceId: String,
                            @SerializedName("userType") val userType: String) {

    /**
     * Replaces the generated toString so each value shows in single quotes.
     */
    override fun toString(): String {
        return "InAppMessageData(deviceId='$deviceId', firebaseInstanceId='$firebaseInstanceId', userType='$userType')"
    }
}
