/*
 * Feedback on one question-and-answer pair with a status string. All four fields are required and
 * stay mutable.
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask

import com.google.gson.annotations.SerializedName

data class CreateFeedback(
    @SerializedName("question")
    var question: String,
    @SerializedName("answer")
    var answer: String,
    @SerializedName("feedback")
    var feedback: String,
    @SerializedName("feedbackStatus")
    var feedbackStatus: String
) {
    /**
     * Wraps each value in single quotes and prints the full question and answer text.
     */
    override fun toString(): String {
        return "CreateFeedback(question='$question', answer='$answer', feedback='$feedback', feedbackStatus='$feedbackStatus')"
    }
}
