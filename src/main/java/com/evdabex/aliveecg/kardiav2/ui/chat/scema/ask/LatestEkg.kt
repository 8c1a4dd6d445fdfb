/*
 * Holds one EKG recording that Gson fills from same-named JSON keys; note is the only field
 * declared nullable, and tags carries a list of strings.
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask

import com.google.gson.annotations.SerializedName

data class LatestEkg(
    @SerializedName("avgHeartRate")
    var avgHeartRate: Int,
    @SerializedName("determination")
    var determination: String,
    @SerializedName("isRestingHeartRate")
    var isRestingHeartRate: Boolean,
    @SerializedName("note")
    var note: String? = null,
    @SerializedName("recordedAt")
    var recordedAt: String,
    @SerializedName("tags")
    var tags: List<String>
)
