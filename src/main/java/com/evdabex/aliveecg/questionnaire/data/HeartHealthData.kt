package com.evdabex.aliveecg.questionnaire.data

import com.google.gson.annotations.SerializedName

/**
 * Data class represents a [HeartHealthData] instance
 */
data class HeartHealthData(
  @SerializedName("categoryLabel")
  val categoryLabel: String,
  @SerializedName("categoryId")
  val categoryId: String,
  @SerializedName("entries")
  val entries: List<Entry>,
)
