/*
 * Metadata for an answer: the matched intent, its confidence and the question and answer pair. All
 * four fields are non-null Kotlin types.
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask

import com.google.gson.annotations.SerializedName

data class AskResponseMetadata(
    @SerializedName("intentName") var intentName:String,
    @SerializedName("confidence") var confidence:Double,
    @SerializedName("question") var question:String,
    @SerializedName("answer") var answer:String
) {
    /**
     * The listed fields are the same as the constructor's, so the output matches the default
     * data-class format.
     */
    override fun toString(): String {
        return "AskResponseMetadata(intentName='$intentName', confidence=$confidence, question='$question', answer='$answer')"
    }
}
