/*
 * Holds a text-entry sub-item for a medical condition: its input text, hint and fixed sub-item
 * title.
 */
package com.evdabex.aliveecg.kardiav2.model.profile

data class SubMedicalConditionItemInputField(var inputText: String? = null, var hint: String? = null,
                                             val subItemTitle :String? = null
)
    : SubMedicalConditionItem()
