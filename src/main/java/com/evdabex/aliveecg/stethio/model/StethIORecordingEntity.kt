package com.evdabex.aliveecg.stethio.model

import com.evdabex.aliveecg.stethio.model.api.request.RecordingRequest
import com.evdabex.aliveecg.stethio.model.api.response.GuestUser
import com.google.gson.Gson
import java.io.Serializable

/**
 * One row of steth_io_recordings. guestUser holds the guest's details as JSON.
 */
data class StethIORecordingEntity(
    val deviceRecordingID: String,
    var recordedByUser: Boolean,
    val tagsID: List<String>,
    val publicRecordingId: String?,
    val recordedAt: Long,
    val deletedAt: String?,
    val updatedAt: String?,
    val notes: String,
    val guestUser: String,
    val isDirty: Boolean,
    val recordedAtOffset: Int,
    val isDeleted: Boolean,
    val recordedOnBasic: Boolean,
    val basicLocalStorage: Boolean
) : Serializable {
    /**
     * The request that sends this recording to the server, with the server ids of its audio
     * files when it is submitted for the first time.
     */
    fun recordingRequest(audioFileIds: List<String>?, isBasic: Boolean) = RecordingRequest(
        deviceRecordingID,
        parseGuestInfo(),
        notes,
        recordedByUser,
        audioFileIds,
        tagsID,
        recordedAt,
        recordedAtOffset,
        isBasic
    )

    fun recordingRequest(isBasic: Boolean) = recordingRequest(null, isBasic)

    /** The guest's details, or null when the recording was made by the user. */
    fun parseGuestInfo(): GuestUser? =
        if (guestUser.isEmpty()) null else Gson().fromJson(guestUser, GuestUser::class.java)
}
