/*
 * Passes the pending symptom list unchanged to the onSuccess callback.
 */
package sdk.ekg.repository

import app.model.PendingSymptom

internal fun SymptomsUploadSuccess(
    onSuccess: (List<PendingSymptom>) -> Unit,
    success: List<PendingSymptom>
) {
    onSuccess(success)
}
