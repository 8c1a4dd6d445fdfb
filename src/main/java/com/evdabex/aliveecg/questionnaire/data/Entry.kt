package com.evdabex.aliveecg.questionnaire.data

import com.google.gson.annotations.SerializedName

/**
 * Data class represents an [Entry] instance
 *
 * @property id Id of entry to track selected option
 * @property text Entry text option show to user
 * @property selected A flag indicate entry is selected
 */
data class Entry(
  @SerializedName("id")
  val id: String,
  @SerializedName("isResetEntry")
  val isResetEntry: Boolean,
  @SerializedName("selected")
  var selected: Boolean,
  @SerializedName("text")
  val text: String
)
