/*
 * Pairs a JSON status code with its AgreementData payload under key data.
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.scema.data

import com.google.gson.annotations.SerializedName

data class AgreementStatusResponse(
    @SerializedName("code")
    val code: Int,
    @SerializedName("data")
    val `data`: AgreementData
)
