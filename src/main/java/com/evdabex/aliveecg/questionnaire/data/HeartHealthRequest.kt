package com.evdabex.aliveecg.questionnaire.data

import com.google.gson.annotations.SerializedName

/**
 * Data class represents a [HeartHealthRequest] instance
 */
data class HeartHealthRequest(
  @SerializedName("conditions_metadata")
  val conditionsMetadata: ProgressData,
  @SerializedName("heart_health")
  val heartHealthRequestData : HashMap<String, ArrayList<String>>
)
