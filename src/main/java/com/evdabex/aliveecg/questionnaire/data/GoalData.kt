package com.evdabex.aliveecg.questionnaire.data

import com.google.gson.annotations.SerializedName

/**
 * Data class represents a [GoalData] instance
 */
data class GoalData(
  @SerializedName("name")
  val name: String,
  @SerializedName("id")
  val id: String,
  @SerializedName("value")
  val value: Boolean,
  @SerializedName("update_at")
  val updateAt : String,
  @SerializedName("update_at_offset")
  val updateAtOffset : Int
)
