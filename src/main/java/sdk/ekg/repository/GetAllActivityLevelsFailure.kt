/*
 * Passes the given exception unchanged to the caller's onFailure callback.
 */
package sdk.ekg.repository

internal fun GetAllActivityLevelsFailure(onFailure: (Exception) -> Unit, e: Exception) {
    onFailure(e)
}
