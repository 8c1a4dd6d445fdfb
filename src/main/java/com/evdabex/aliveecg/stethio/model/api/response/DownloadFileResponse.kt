/*
 * Holds the single URL string returned as a download-file response.
 */
package com.evdabex.aliveecg.stethio.model.api.response

data class DownloadFileResponse(
    val url: String
)
