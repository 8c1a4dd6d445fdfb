/*
 * Declares the data contract for spot sound recordings and their audio files, mixing local storage
 * operations with server calls. The server-facing methods return Retrofit Call objects, not
 * results, so callers decide when to execute or enqueue them. Local rows are keyed by local ids,
 * and updateAudioFileId and updateRecordingPublicId store a second id against a local key.
 */
package com.evdabex.aliveecg.stethio.repository

import com.evdabex.aliveecg.stethio.model.AudioFileEntity
import com.evdabex.aliveecg.stethio.model.StethIORecordingEntity
import com.evdabex.aliveecg.stethio.model.api.request.RecordingRequest
import com.evdabex.aliveecg.stethio.model.api.request.StethIOAudio
import com.evdabex.aliveecg.stethio.model.api.response.DownloadFileResponse
import com.evdabex.aliveecg.stethio.model.api.response.GuestUser
import com.evdabex.aliveecg.stethio.model.api.response.StethIORecordingResponse
import okhttp3.ResponseBody
import retrofit2.Call
import java.io.IOException

interface SpotSoundDetailsRepository {
    fun markAllNonBasic(): Int
    suspend fun insertSoundRecord(audioFiles: List<AudioFileEntity>)
    suspend fun getAudioFilesForPublicId(localRecordingId: String): List<AudioFileEntity>
    suspend fun getRecordingInfo(recordingId: String): StethIORecordingEntity?
    fun updateAudioFileId(uuid: String, id: String)
    fun updateRecordingPublicId(recordingId: String, publicRecordingId: String)
    fun submitStethIORecording(recordingData: StethIORecordingEntity)
    fun updateStethIORecording(recordingData: StethIORecordingEntity)
    suspend fun updateNotes(recordingId: String, notes: String, isDirty: Boolean)
    suspend fun updateTags(recordingId: String, tags: List<String>, isDirty: Boolean)
    suspend fun deleteStethIORecording(id: String, isDirty: Boolean)
    fun updateSpotSoundConfirmOrder(publicRecordingId: String)
    /**
     * Although suspending, it returns an unexecuted Retrofit Call, so nothing reaches the network
     * until the caller executes or enqueues it.
     */
    suspend fun updateRecording(recordingId: String, recording: RecordingRequest): Call<StethIORecordingResponse>

    fun submitRecording(request: RecordingRequest): Call<StethIORecordingResponse>

    suspend fun updateGuestInfo(recordingId: String, guestUser: GuestUser)

    suspend fun deleteStethIORecordings(recordingId: String): Call<ResponseBody>

    fun downloadAudioFile(audioFileId: String): Call<DownloadFileResponse>

    /**
     * The annotation exposes the checked IOException to Java callers, because an implementation
     * may throw it while building the Call, before any request is sent.
     */
    @Throws(IOException::class)
    fun uploadSoundFile(
        audioFile: StethIOAudio,
        filePath: String
    ): Call<StethIOAudio>

}
