package sdk.ekg.repository

import app.model.ActivityLevelEntity

/**
 * Model for activity item
 */
data class ActivityModel
    (
    val textString : String,
    var isExpanded: Boolean = false,
    var isItemSelected: Boolean = false,
    var expandedTxt: String? = null,
    val dbEntity: ActivityLevelEntity,
)
