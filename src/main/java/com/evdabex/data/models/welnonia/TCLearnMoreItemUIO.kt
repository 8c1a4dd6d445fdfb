/*
 * Defines the row kinds of a learn-more list: a title, a description with items, and a divider.
 */
package com.evdabex.data.models.welnonia

sealed class TCLearnMoreItemUIO {

  data class TitleItemUIO(
    val drawableId: Int,
    val title: String
  ) : TCLearnMoreItemUIO()

  data class DescriptionItemUIO(
    val desc: String,
    val items: List<String>,
    val showBookAConsultation: Boolean = false
  ) : TCLearnMoreItemUIO() {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it; it does nothing
     * until a caller assigns it.
     */
    var onBookAConsultation: () -> Unit = {}
  }

  data class Divider(val showDivider: Boolean = true) : TCLearnMoreItemUIO()
}
