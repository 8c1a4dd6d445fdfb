package com.evdabex.data.local.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date
import java.util.TimeZone

/**
 * The definition of a MedicationAllergies record
 */
data class MedicationAllergies(
        @SerializedName("lastViewed")
        var lastViewed: String? = null,
        @SerializedName("lastUpdated")
        var lastUpdated: String? = null,
        @SerializedName("timeOffset") var timeOffset: Int = TimeZone.getDefault().getOffset(Date().time)/1000
) : Serializable
