/*
 * Pairs a JSON status code with a plain string payload under key data.
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.scema.data

import com.google.gson.annotations.SerializedName

data class SchedulerResponse(
    @SerializedName("code")
    val code: Int,
    @SerializedName("data")
    val `data`: String
)
