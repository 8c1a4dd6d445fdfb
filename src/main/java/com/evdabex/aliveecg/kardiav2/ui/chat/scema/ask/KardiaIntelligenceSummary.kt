/*
 * Summary text with an optional action and its button label, all nullable and defaulting to null.
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask

import com.google.gson.annotations.SerializedName

data class KardiaIntelligenceSummary (
    @SerializedName("summary") var summary: String? = null,
    @SerializedName("action") var action: String? = null,
    @SerializedName("actionButtonText") var actionButtonText: String? = null
)
