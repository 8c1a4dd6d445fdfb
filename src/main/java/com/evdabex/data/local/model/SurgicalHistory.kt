/*
 * Holds last-viewed and last-updated timestamps for surgical history under Gson names, plus the
 * default zone's current offset in seconds.
 */
package com.evdabex.data.local.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date
import java.util.TimeZone

data class SurgicalHistory(

        @SerializedName("lastViewed") var lastViewed: String? = null,

        @SerializedName("lastUpdated") var lastUpdated: String? = null,

        @SerializedName("timeOffset") var timeOffset: Int = TimeZone.getDefault().getOffset(Date().time)/1000

) : Serializable {

}
