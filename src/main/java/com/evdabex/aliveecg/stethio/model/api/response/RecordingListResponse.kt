package com.evdabex.aliveecg.stethio.model.api.response

import com.evdabex.aliveecg.stethio.model.api.request.StethIOAudio

/**
 * One spot-sound recording as the server lists it, with its audio files.
 */
data class RecordingListResponse(
    val recordingPublicId: String?,
    val deviceRecordingID: String,
    val recordedByUser: Boolean,
    val tagsID: List<String>,
    val recordedAt: Long,
    val recordedAtOffset: Int,
    val deletedAt: String?,
    val updatedAt: String?,
    val note: String,
    val guestUser: GuestUser?,
    val recordedOnBasic: Boolean,
    val audioFiles: List<StethIOAudio>
)
