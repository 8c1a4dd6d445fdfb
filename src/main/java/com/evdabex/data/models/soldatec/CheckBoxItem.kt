/*
 * Holds one checkbox's mutable selection, text and count; the enabled flag is fixed at
 * construction.
 */
package com.evdabex.data.models.soldatec

data class CheckBoxItem(
    var isSelected: Boolean = false,
    var textString: String = "",
    var count: Int = 0,
    val isEnabled: Boolean = true
)
