/*
 * Holds the fields of one recording submission; UploadFilesWorker receives it as Gson JSON and
 * hands it to the upload helper.
 */
package com.evdabex.aliveecg.stethio.model.api.request

import com.evdabex.aliveecg.stethio.model.api.response.GuestUser

data class RecordingRequest(
    var deviceRecordingID: String?,
    var guestUser: GuestUser?,
    var note: String,
    var recordedByUser: Boolean,
    var recordingAudioFileIDs: List<String>?,
    var tagsID: List<String>,
    var recordedAt: Long,
    var recordedAtOffset: Int,
    var recordedOnBasic: Boolean
)
