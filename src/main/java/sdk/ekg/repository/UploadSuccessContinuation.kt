package sdk.ekg.repository

import app.model.PendingEkgEntity

/**
 * Hands the pending EKG list of an upload run to its success callback.
 */
internal fun runUploadSuccess(
    onSuccess: (List<PendingEkgEntity>) -> Unit,
    pending: List<PendingEkgEntity>
) {
    // The callback receives this same list reference.
    onSuccess(pending)
}
