/*
 * Passes only the response's publicId, not the whole response, to onSuccess.
 */
package sdk.ekg.repository

import com.evdabex.api.EkgPostResponse

internal fun EkgUploadSuccess(onSuccess: (String) -> Unit, result: EkgPostResponse) {
    onSuccess(result.publicId)
}
