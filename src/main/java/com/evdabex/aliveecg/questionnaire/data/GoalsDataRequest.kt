package com.evdabex.aliveecg.questionnaire.data

import com.google.gson.annotations.SerializedName

/**
 * Data class represents a [GoalsDataRequest] instance
 */
data class GoalsDataRequest(
  @SerializedName("goals_metadata")
  val goalsMetadata: ProgressData,
  @SerializedName("personal_goals")
  val personalGoals: ArrayList<String>,
)
