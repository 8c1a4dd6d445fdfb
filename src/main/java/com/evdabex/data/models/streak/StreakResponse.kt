/*
 * Holds a streak payload that Gson builds from JSON, with each property bound to the key named in
 * its SerializedName annotation.
 */
package com.evdabex.data.models.streak

import com.google.gson.annotations.SerializedName

data class StreakResponse(
  @SerializedName("streak")
  val streak: Int,
  @SerializedName("streakCountDisplay")
  val streakCountDisplay: List<Int>,
  @SerializedName("streakDisplay")
  val streakDisplay: List<Int>,
  @SerializedName("streakEnd")
  val streakEnd: Any,
  @SerializedName("streakStart")
  val streakStart: String
)
