/*
 * Pairs a JSON status code with a nested AskMessageSendAndReceiveResponse object, rather than a
 * string, read from key data.
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.scema.data

import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.AskMessageSendAndReceiveResponse
import com.google.gson.annotations.SerializedName

data class AskSchedulerResponse(
    @SerializedName("code")
    val code: Int,
    @SerializedName("data")
    val `data`: AskMessageSendAndReceiveResponse
)
