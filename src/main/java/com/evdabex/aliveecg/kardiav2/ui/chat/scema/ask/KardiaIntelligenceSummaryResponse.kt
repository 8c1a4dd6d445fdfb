/*
 * Gson-mapped reply carrying a numeric code and a summary; both default to null.
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask

import com.google.gson.annotations.SerializedName

data class KardiaIntelligenceSummaryResponse(
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("data")
    val data: KardiaIntelligenceSummary? = null
){
}
