/*
 * Holds the agreement status payload mapped from JSON keys agreementCompleted and askKardiaHint.
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.scema.data

import com.google.gson.annotations.SerializedName

data class AgreementData(
    @SerializedName("agreementCompleted")
    val agreementCompleted: Boolean,
    @SerializedName("askKardiaHint")
    val askKardiaHint: String
)
