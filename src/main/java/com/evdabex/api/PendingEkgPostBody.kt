/*
 * Gson request body for uploading a locally recorded EKG. It nests the algorithm detail and maps
 * local names to differing JSON keys.
 */
package com.evdabex.api

import com.google.gson.annotations.SerializedName

data class PendingEkgPostBody(
    @SerializedName("algorithmDetail")
    val algorithmDetail: AlgorithmDetailPostEntity?,
    @SerializedName("algorithm_package")
    val algPackage: String?,
    @SerializedName("algorithmDetermination")
    val algDetermination: String?,
    @SerializedName("atcFileEnhanced")
    val atcFileEnhanced: String,
    @SerializedName("atcFileOriginal")
    val atcFileOriginal: String,
    @SerializedName("bpm")
    val bpm: Float?,
    @SerializedName("inverted")
    val inverted: Boolean?,
    @SerializedName("deviceRecordingId")
    val localId: String,
    @SerializedName("deviceSerialNumber")
    val recDeviceSerialNumber: String?,
    @SerializedName("recordedAt")
    val recordedAt: String,
    @SerializedName("requestQt")
    val requestedQt: Boolean
)
