/*
 * Passes the activity-level entity list unchanged to the onSuccess callback.
 */
package sdk.ekg.repository

import app.model.ActivityLevelEntity

internal fun GetAllActivityLevelsSuccess(
    onSuccess: (List<ActivityLevelEntity>) -> Unit,
    result: List<ActivityLevelEntity>
) {
    onSuccess(result)
}
