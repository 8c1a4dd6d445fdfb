/*
 * Passes the given exception unchanged to the caller's onFailure callback.
 */
package sdk.ekg.repository

internal fun EkgUploadFailure(onFailure: (Exception) -> Unit, error: Exception) {
    onFailure(error)
}
