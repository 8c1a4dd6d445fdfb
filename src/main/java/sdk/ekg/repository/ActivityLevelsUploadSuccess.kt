/*
 * Passes the pending activity-level entity list unchanged to the onSuccess callback.
 */
package sdk.ekg.repository

import app.model.PendingActivityLevelEntity

internal fun ActivityLevelsUploadSuccess(
    onSuccess: (List<PendingActivityLevelEntity>) -> Unit,
    success: List<PendingActivityLevelEntity>
) {
    onSuccess(success)
}
