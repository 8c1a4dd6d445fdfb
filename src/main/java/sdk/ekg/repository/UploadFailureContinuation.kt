package sdk.ekg.repository

/**
 * Hands the exception of an upload run to its failure callback.
 */
internal fun runUploadFailure(
    onFailure: (Exception) -> Unit,
    exception: Exception
) {
    // The exception is passed on as is, and anything onFailure throws reaches the caller.
    onFailure(exception)
}
