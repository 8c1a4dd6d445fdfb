/*
 * Holds one blood pressure reading that Gson fills from same-named JSON keys, with its recording
 * time and source kept as strings.
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask

import com.google.gson.annotations.SerializedName

data class LatestBp(
    @SerializedName("diastolic")
    var diastolic: Int,
    @SerializedName("systolic")
    var systolic: Int,
    @SerializedName("pulse")
    var pulse: Int,
    @SerializedName("recordedAt")
    var recordedAt: String,
    @SerializedName("source")
    var source: String
)
