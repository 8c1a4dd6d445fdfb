/*
 * Gson-mapped image card whose button list is private and reached only through the three methods
 * below.
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask

import com.google.gson.annotations.SerializedName

class ImageCard {
  @SerializedName("imageUrl") var imageUrl: String = ""
  @SerializedName("title") var title: String = ""
  @SerializedName("subTitle") var subTitle: String = ""
  /**
   * Starts empty, so addButton works without an earlier setButtons.
   */
  @SerializedName("buttons") private var buttons: ArrayList<ImageButton> = arrayListOf()

  fun getButtons(): List<ImageButton> {
    // Returns the stored list itself, so later addButton calls show through it.
    return buttons
  }

  // A null list leaves the current buttons in place
  fun setButtons(buttons: ArrayList<ImageButton>?) {
    if (buttons != null) {
      this.buttons = buttons
    }
  }

  fun addButton(button: ImageButton) {
    buttons.add(button)
  }
}
