/*
 * Wraps a list of locked-device entries with a version number that defaults to -1.
 */
package com.evdabex.data.models

import com.google.gson.annotations.SerializedName

data class LockedDevicesResponse(
        @SerializedName("list") val list: List<LockedDevices> = emptyList(),
        @SerializedName("subscription_locked_devices_version") var subscriptionLockedDevicesVersion: Int = -1
)
