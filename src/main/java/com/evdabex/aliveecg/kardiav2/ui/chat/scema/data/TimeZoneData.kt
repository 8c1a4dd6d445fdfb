/*
 * Holds country, time zone and minute offset as nullable strings; a key missing from the JSON
 * leaves its field null.
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.scema.data

import com.google.gson.annotations.SerializedName

class TimeZoneData {
    @SerializedName("country")
    var country: String? = null

    @SerializedName("offsetInMinutes")
    var offsetInMinutes: String? = null

    @SerializedName("timeZone")
    var timeZone: String? = null
}
