/*
 * Gson model for a response that holds optional error entries and an optional list of devices.
 */
package com.evdabex.data.models

import app.model.Device
import com.google.gson.annotations.SerializedName

data class DeviceApiResponse(
        @SerializedName("errors")
        var errors: List<ErrorResponse>?,
        @SerializedName("devices")
        var devices: List<Device>?
)
