/*
 * A medical condition sub item holding a checked flag, false by default, and an optional title.
 */
package com.evdabex.aliveecg.kardiav2.model.profile

data class SubMedicalConditionItemCheckBox(
    var isChecked: Boolean = false,
    val subItemTitle: String? = null
) : SubMedicalConditionItem()
