/*
 * Passes the given exception unchanged to the caller's onFailure callback.
 */
package sdk.ekg.repository

internal fun GetAllSymptomsFailure(onFailure: (Exception) -> Unit, exception: Exception) {
    onFailure(exception)
}
