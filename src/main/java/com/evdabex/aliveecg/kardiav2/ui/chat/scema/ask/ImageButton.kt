/*
 * One image-card button with display text, a value and a custom flag, all required.
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask

import com.google.gson.annotations.SerializedName

data class ImageButton(
  @SerializedName("text") var text: String,
  @SerializedName("value") var value: String,
  @SerializedName("custom") var custom: Boolean
)
