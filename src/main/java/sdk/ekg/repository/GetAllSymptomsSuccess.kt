/*
 * Passes the Symptom2 list unchanged to the caller's onSuccess callback.
 */
package sdk.ekg.repository

import app.model.Symptom2

internal fun GetAllSymptomsSuccess(onSuccess: (List<Symptom2>) -> Unit, success: List<Symptom2>) {
    onSuccess(success)
}
