/*
 * Gson-mapped mutable record of feedback on a question and answer, with an id and a status.
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask

import com.google.gson.annotations.SerializedName

data class UpdateFeedback(@SerializedName("feedbackId") var feedbackId: String, @SerializedName("question") var question: String, @SerializedName("answer") var answer: String, @SerializedName("feedback") var feedback: String, @SerializedName("feedbackStatus") var feedbackStatus: String) {
    /**
     * Replaces the data-class toString so each value is wrapped in single quotes.
     */
    override fun toString(): String {
        return "UpdateFeedback(feedbackId='$feedbackId', question='$question', answer='$answer', feedback='$feedback', feedbackStatus='$feedbackStatus')"
    }
}
