/*
 * Gson-serializable family history timestamps plus the device's UTC offset in seconds.
 */
package com.evdabex.data.local.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date
import java.util.TimeZone

/**
 * timeOffset is computed on each construction from the current default-zone offset, e.g. 7200000
 * ms at UTC+2 becomes 7200.
 */
data class FamilyHistory(
    @SerializedName("lastViewed")
    var lastViewed: String? =  null,
    @SerializedName("lastUpdated")
    var lastUpdated: String? =  null,
    @SerializedName("timeOffset")
    var timeOffset: Int =
        TimeZone.getDefault().getOffset(Date().time) / 1000
) : Serializable
