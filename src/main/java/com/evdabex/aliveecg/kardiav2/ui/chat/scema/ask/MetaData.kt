/*
 * Gson-mapped record pairing a question and answer with an intent name and integer confidence; all
 * non-nullable.
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask

import com.google.gson.annotations.SerializedName

data class MetaData(
    @SerializedName("answer")
    val answer: String,
    @SerializedName("confidence")
    val confidence: Int,
    @SerializedName("intentName")
    val intentName: String,
    @SerializedName("question")
    val question: String
){
}
