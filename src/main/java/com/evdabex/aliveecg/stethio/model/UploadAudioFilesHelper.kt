/*
 * Uploads a recording's dirty audio files, saves each returned server file id locally, then
 * submits the recording with those ids and stores the public id that comes back. submitRecord
 * clears the shared status list, runs uploadAudioFiles, and calls submitRecordings only when the
 * upload callback reports true. Because status is instance state, overlapping submits on one
 * helper would mix their counts.
 */
package com.evdabex.aliveecg.stethio.model

import android.text.TextUtils
import com.evdabex.aliveecg.stethio.model.api.request.RecordingRequest
import com.evdabex.aliveecg.stethio.model.api.request.StethIOAudio
import com.evdabex.aliveecg.stethio.repository.SpotSoundDetailsRepositoryImpl
import com.evdabex.aliveecg.stethio.util.StethIoUtil
import logging.Logger2
import retrofit2.Response

class UploadAudioFilesHelper {

    val repository: SpotSoundDetailsRepositoryImpl = SpotSoundDetailsRepositoryImpl()

    /**
     * Server file ids collected during one submit; the final upload check compares its size with
     * the number of files that needed uploading.
     */
    val status: MutableList<String> = ArrayList()

    private suspend fun uploadAudioFiles(localRecordingId: String, callback: (Boolean) -> Unit) {
        val localAudioFiles = repository.getAudioFilesForPublicId(localRecordingId)
        val validUploadedAudio = ArrayList<StethIOAudio>()
        // When toStethAudio returns null, that dirty file is left out of the upload set.
        localAudioFiles.filter{ localAudio -> localAudio.isDirty() }.forEach { dirtyAudio ->
            dirtyAudio.toStethAudio()?.let { validUploadedAudio.add(it) }
        }

        for (audio in validUploadedAudio) {
            // Files that already have a server id are neither uploaded nor counted in the final
            // check.
            if (TextUtils.isEmpty(audio.stethAudioFileID)) {
                val recordingUUID = audio.UUID
                var response: Response<StethIOAudio>? = null
                // Without a UUID there is no path, so response stays null and the else branch
                // reports failure.
                val filePath = (if (recordingUUID != null) StethIoUtil.getRecordedSoundFilePath(recordingUUID, audio.fileName) else null)
                try {
                    filePath?.let {
                        // execute() blocks the current thread, and nothing in this function
                        // switches dispatchers.
                        response = repository.uploadSoundFile(audio, it).execute()
                    }
                    if (response?.isSuccessful ==  true) {
                        val uploadedAudio: StethIOAudio? = response?.body()
                        uploadedAudio?.stethAudioFileID?.let {
                            status.add(it)
                            // Stores the server id in the repository against the local file name.
                            repository.updateAudioFileId(audio.fileName, it)
                        }
                    } else {
                        Logger2.logger.error("Error while uploading files - $response")
                        callback(false)
                    }
                } catch (e: Exception) {
                    Logger2.logger.error(e, "Exception while uploading files ")
                    callback(false)
                }
            }
        }

        // Succeeds only when every dirty audio file has received a server id
        callback(status.size == validUploadedAudio.count { TextUtils.isEmpty(it.stethAudioFileID) })
    }

    /**
     * If deviceRecordingID is null, nothing runs and result is never called. Example: two dirty
     * files without ids both upload, status holds two ids, the count matches, and the recording is
     * submitted.
     */
    suspend fun submitRecord(recording: RecordingRequest, result: (Boolean, String?)->Unit) {
        status.clear()
        recording.deviceRecordingID?.let {
            uploadAudioFiles(it) { audioUploadStatus ->
                if (audioUploadStatus) {
                    submitRecordings(recording) {sync, publicId ->
                        if (sync) {
                            publicId?.let { result(true, it) }
                        } else {
                            result(false, null)
                        }
                    }
                } else {
                    result(false, null)
                }
            }
        }
    }

    /**
     * Attaches the stored file ids to the request, submits it synchronously and saves the returned
     * id as the recording's public id; exceptions and non-success responses give result(false,
     * null).
     */
    fun submitRecordings(request: RecordingRequest, result: (Boolean, String?)->Unit) {
        try {
            request.deviceRecordingID?.let { localId ->
                val fileIds = repository.getAudioFileIdsForLocalRecordingId(localId)
                request.recordingAudioFileIDs = fileIds
                val response = repository.submitRecording(request).execute()
                if (response.isSuccessful) {
                    // A successful response with an empty body invokes no callback.
                    response.body()?.let {
                        repository.updateRecordingPublicId(localId, it.id)
                        result(true, it.id)
                    }
                } else {
                    Logger2.logger.error("Error while submitting stethio record - $response" )
                    result(false, null)
                }
            }
        } catch (e: Exception) {
            Logger2.logger.error(e, "Exception while submitting stethio record ")
            result(false, null)
        }
    }
}
