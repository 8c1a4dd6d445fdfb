/*
 * Gson-mapped record holding lastUpdated and lastViewed as unparsed strings, plus an integer
 * timeOffset.
 */
package com.evdabex.aliveecg.questionnaire.data

import com.google.gson.annotations.SerializedName

data class ProgressData(
    @SerializedName("lastUpdated") val lastUpdated: String,
    @SerializedName("lastViewed") val lastViewed: String,
    @SerializedName("timeOffset") val timeOffset: Int
)
