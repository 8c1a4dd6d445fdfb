/*
 * Converts a bitmask of medical conditions into rows for a condition list and back again.
 * buildConditionList walks the conditions_list string array, reads the bit at each entry's array
 * index, and builds one row per entry. The sleep-apnea checkbox entry is folded into the
 * sleep-apnea row instead of getting its own row. saveConditions takes rows in that same order,
 * rebuilds the mask by shifting positions past the removed checkbox entry, and writes the mask and
 * the free-text description into a Bundle. Both methods read the same string array, so its order
 * defines the bit layout.
 */
package com.evdabex.aliveecg.kardiav2.viewmodel

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.ViewModel
import com.evdabex.aliveecg.R
import com.evdabex.aliveecg.kardiav2.model.profile.MedicalConditionModel
import com.evdabex.aliveecg.kardiav2.model.profile.MedicalConditionUiModel
import com.evdabex.aliveecg.kardiav2.model.profile.SubMedicalConditionItemCheckBox
import com.evdabex.aliveecg.kardiav2.model.profile.SubMedicalConditionItemInputField

class MedicalConditionViewModel(private val context: Context): ViewModel() {

    /**
     * Rows are recognized by comparing their display text to string resources, so array entries
     * must equal those strings exactly. An entry that matches none of them becomes a plain row
     * with no id and no sub item.
     */
    fun buildConditionList(medicalCondition: Int, otherDescription: String?): List<MedicalConditionUiModel> {
        val conditions = context.resources.getStringArray(R.array.conditions_list)
        val conditionsList = mutableListOf<MedicalConditionUiModel>()
        conditions.forEachIndexed { i, it ->

            val bitSet = ((1 shl i) and medicalCondition) != 0

            when (it) {
                context.getString(R.string.condition_sleep_apnea) -> {
                    // The sub-checkbox state comes from the bit at the checkbox entry's array
                    // index, not from bit i. The row is expanded when its own bit is set.
                    val isSubConditionChecked = isConditionSet(
                        medicalCondition = medicalCondition,
                        nameOfItems = conditions)

                    conditionsList.add(MedicalConditionUiModel(
                        medicalConditionModel = MedicalConditionModel(
                            id = "sleep_apnea",
                            displayText = it,
                            isItemSelected = bitSet,
                            subItemSelected = isSubConditionChecked // checked - sub condition or not
                        ),
                        subItem = SubMedicalConditionItemCheckBox(
                            isChecked = isConditionSet(
                                medicalCondition = medicalCondition,
                                nameOfItems = conditions
                            ),
                            subItemTitle = context.getString(R.string.condition_sleep_apnea_checkbox)
                        ),
                        isExpandable = true,
                        isExpanded = bitSet // checked - sub condition or not
                    ))
                }

                context.getString(R.string.condition_others) -> {
                    // The free text is kept both on the model, where saveConditions reads it back,
                    // and on the input field.
                    conditionsList.add(MedicalConditionUiModel(
                        medicalConditionModel = MedicalConditionModel(
                            id = "others",
                            displayText = it,
                            isItemSelected = bitSet,
                            subItemData = otherDescription
                        ),
                        subItem = SubMedicalConditionItemInputField(
                            inputText = otherDescription,
                            hint = context.getString(R.string.condition_others_hint),
                            subItemTitle = context.getString(R.string.condition_caption)
                        ),
                        isExpandable = true,
                        isExpanded = bitSet
                    ))
                }

                context.getString(R.string.condition_none) -> {
                    conditionsList.add(MedicalConditionUiModel(
                        medicalConditionModel = MedicalConditionModel(
                            id = "none",
                            displayText = it,
                            isItemSelected = bitSet
                        ),
                        subItem = null
                    ))
                }

                context.getString(R.string.condition_sleep_apnea_checkbox) -> {
                    // Do nothing as the sub-condition is already
                    // contained in sleep apnea condition model
                }

                else -> {
                    conditionsList.add(MedicalConditionUiModel(
                        medicalConditionModel = MedicalConditionModel(
                            displayText = it,
                            isItemSelected = bitSet
                        ),
                        subItem = null
                    ))
                }
            }
        }
        return conditionsList
    }

    /**
     * Example: with the checkbox entry at index 2, a mask of 6 sets bits 1 and 2, so this returns
     * true.
     */
    private fun isConditionSet(medicalCondition: Int, nameOfItems: Array<String>): Boolean {
        val index = nameOfItems.indexOf(context.getString(R.string.condition_sleep_apnea_checkbox))
        return ((1 shl index) and medicalCondition) != 0
    }

    /**
     * Bits follow array indices: rows at or after the checkbox entry's index move up one, e.g.
     * selected rows 0 and 3 give 9 when that entry comes later. The checkbox bit is added
     * afterwards from its array index.
     */
    fun saveConditions(
        returnBundle: Bundle,
        medicalConditionUiList: List<MedicalConditionUiModel>
    ) {
        var conditions = 0
        var otherCondition = ""
        var sleepApneaCondition: MedicalConditionUiModel? = null
        val skippedIndex = getOtherConditionIndex()
        medicalConditionUiList.forEachIndexed { index, condition ->
            if (condition.medicalConditionModel.isItemSelected) {
                // The rows are expected in array order with the checkbox entry removed, as
                // buildConditionList produces them. For example, with that entry at index 2, the
                // row at list index 2 maps to bit 3, while rows 0 and 1 keep their own bits.
                val bit = if (skippedIndex != -1 && index >= skippedIndex) index + 1 else index
                conditions = conditions or (1 shl bit)
            }
            if (condition.medicalConditionModel.id == "sleep_apnea") {
                // If several rows carried this id, only the last one would be kept.
                sleepApneaCondition = condition
            }
            if (condition.medicalConditionModel.id == "others") {
                // A null description is saved as an empty string, and so is the case where there
                // is no others row.
                otherCondition = condition.medicalConditionModel.subItemData ?: ""
            }
        }

        // Handle sub-condition for sleep apnea condition
        sleepApneaCondition?.let {
            if (it.medicalConditionModel.id == "sleep_apnea") {
                // The checkbox bit is set only while the sleep-apnea row itself is selected. A
                // null subItemSelected counts as unchecked, and when the array has no checkbox
                // entry no bit is added.
                if (it.medicalConditionModel.isItemSelected && it.medicalConditionModel.subItemSelected == true) {
                    if (skippedIndex != -1) {
                        conditions = conditions or (1 shl skippedIndex)
                    }
                }
            }
        }

        // Both keys are always written, so a reader gets 0 and an empty string when nothing was
        // chosen.
        returnBundle.putString("other_cardiac_desc", otherCondition)
        returnBundle.putInt("medical_conditions", conditions)
    }

    /**
     * Returns the array index of the sleep-apnea checkbox entry, or -1 when the array lacks it;
     * with -1, saveConditions shifts no bits.
     */
    private fun getOtherConditionIndex(): Int{
        val conditions = context.resources.getStringArray(R.array.conditions_list)
        return conditions.indexOf(context.getString(R.string.condition_sleep_apnea_checkbox))
    }
}
