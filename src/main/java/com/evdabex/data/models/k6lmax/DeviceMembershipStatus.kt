/*
 * Holds a recording device's model, serial and subscription flags and writes them into an Intent
 * as extras that pick one of two flows. addPayloadData acts only when isSubscriptionRequiredDevice
 * is true; otherwise the intent is left untouched. A true subscriptionRedeemStatus gives the
 * 6l_flow message ID, a JSON payload string and a query_params bundle; false or null gives
 * welcome_sub_device_flow with serial number and model flags. The nullable Booleans are compared
 * directly with true or false, so null never matches either.
 */
package com.evdabex.data.models.k6lmax

import device.DeviceModel
import formatting.DeviceNameFormatter
import android.content.Intent
import android.os.Bundle
import com.evdabex.aliveecg.UserProfile
import com.google.gson.JsonObject

data class DeviceMembershipStatus(
    var recordingDevice: DeviceModel = DeviceModel.UNSPECIFIED,
    var serialNo: String? = null,
    var subscriptionRedeemStatus: Boolean? = null,
    var isSubscriptionRequired: Boolean? = null,
    var isRedeemedBySameAccount: Boolean? = null,
)
{
    fun addPayloadData(isFromOnboarding:Boolean, intent: Intent)
    {
        if (isSubscriptionRequiredDevice()) {
            val deviceName = DeviceNameFormatter.displayName(recordingDevice, serialNo)
            if (subscriptionRedeemStatus == true) {
                intent.putExtra("payloadMessageID", "6l_flow")
                val payload = JsonObject().apply {
                    addProperty("isOnboarding", isFromOnboarding)
                    // Null counts as false here, so the payload always holds a Boolean.
                    addProperty("isRedeemedBySameAccount", isRedeemedBySameAccount == true)
                    addProperty("deviceName", deviceName)
                }
                intent.putExtra("payload", payload.toString())
                // Only this branch adds query_params; the welcome branch sets no flowId.
                val queryParams = Bundle()
                queryParams.putString("flowId", "6l_flow")
                intent.putExtra("query_params", queryParams)
            } else {
                intent.putExtra("payloadMessageID", "welcome_sub_device_flow")
                val payload = JsonObject().apply {
                    addProperty("isOnboarding", isFromOnboarding)
                    addProperty("deviceName", deviceName)
                    addProperty("deviceSerialNumber", serialNo)
                    // Only a K6LMAX whose isSubscriptionRequired is exactly false is flagged
                    // is6lmax; true or null, and every other model, give is6lPlus.
                    if (recordingDevice == DeviceModel.K6LMAX) {
                        if (isSubscriptionRequired == false) {
                            addProperty("is6lmax", true)
                            addProperty("is6lPlus", false)
                        } else {
                            addProperty("is6lPlus", true)
                            addProperty("is6lmax", false)
                        }
                    } else {
                        addProperty("is6lPlus", true)
                        addProperty("is6lmax", false)
                    }
                    addProperty("isKardiaCareActive", UserProfile.load().isKardiaCare)
                }
                intent.putExtra("payload", payload.toString())
            }
        }
    }
    fun isSubscriptionRequiredDevice(): Boolean {
        return isSubscriptionRequired == true || recordingDevice == DeviceModel.K6LMAX
    }
}
