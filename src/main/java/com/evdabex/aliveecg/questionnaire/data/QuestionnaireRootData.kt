/*
 * Top-level Gson shape pairing the questionnaire data object with a userId string.
 */
package com.evdabex.aliveecg.questionnaire.data

import com.google.gson.annotations.SerializedName

data class QuestionnaireRootData(
    @SerializedName("data") val data: QuestionnaireData,
    @SerializedName("userId") val userId: String
)
