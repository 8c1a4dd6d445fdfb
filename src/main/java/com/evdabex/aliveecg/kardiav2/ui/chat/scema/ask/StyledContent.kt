/*
 * Gson-mapped text fragment with a style name, icon prefix and extra string, all non-nullable.
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask

import com.google.gson.annotations.SerializedName

data class StyledContent(
    @SerializedName("extra")
    val extra: String,
    @SerializedName("style")
    val style: String,
    @SerializedName("text")
    val text: String,
    @SerializedName("iconPrefix")
    val iconPrefix: String
){
}
