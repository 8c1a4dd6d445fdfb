package com.evdabex.aliveecg.questionnaire.data

import com.google.gson.annotations.SerializedName

/**
 * Data class represents a [HeartHealthRootData] instance
 */
data class HeartHealthRootData(
  @SerializedName("data")
  val heartHealthData: ArrayList<HeartHealthData>,
)
