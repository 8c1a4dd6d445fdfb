/*
 * Gson-mapped server reply to an EKG upload. Several Kotlin names differ from the JSON keys; for
 * example, the JSON id becomes publicId.
 */
package com.evdabex.api

import com.google.gson.annotations.SerializedName

data class EkgPostResponse(
    @SerializedName("algorithmDetermination") val algorithmDetermination: String?,
    @SerializedName("atcFileEnhancedURL") val atcEnhancedUrl: String,
    @SerializedName("atcFileOriginalURL") val atcOriginalUrl: String,
    @SerializedName("bpm") val bpm: Int?,
    @SerializedName("id") val publicId: String,
    @SerializedName("inverted") val inverted: Boolean?,
    @SerializedName("recordedAt") val recordedAt: String?
)
