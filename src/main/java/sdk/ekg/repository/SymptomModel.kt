package sdk.ekg.repository

import app.model.Symptom2

/**
 * Data class representing a symptom checkbox in the symptom recording list.
 *
 * @property textString  Display label for this symptom.
 * @property isExpanded  Whether the expanded "other" input field is currently visible.
 *                       Only toggled for the "Other" symptom item.
 * @property isItemSelected  Whether this symptom checkbox is currently checked.
 * @property dbEntity  Entity binding this symptom to its database row.
 * @property expandedTxt  Free-text input for the expanded field; null until set.
 */
data class SymptomModel(
    val textString: String,
    var isExpanded: Boolean = false,
    var isItemSelected: Boolean = false,
    val dbEntity: Symptom2,
    var expandedTxt: String? = null,
)
