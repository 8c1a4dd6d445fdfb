package com.evdabex.data.local.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date
import java.util.TimeZone

/**
 * The definition of a MedicalConditions record
 */
data class MedicalConditions(
        @SerializedName("lastViewed")
        var lastViewed: String? = null,
        @SerializedName("lastUpdated")
        var lastUpdated: String? = null,
        @SerializedName("timeOffset") var timeOffset: Int = TimeZone.getDefault().getOffset(Date().time)/1000
) : Serializable
