/*
 * Holds the state of one stethoscope recording: local and public ids and a user profile, all set
 * by the caller before the methods that read them. Results reach observers through LiveData
 * holders for the upload request, the stored recording, the over-read order, the audio files and
 * the ids of finished downloads. Each operation starts its own IO coroutine. Edits write the local
 * store first with a flag set to true, then call the remote service, and clear the flag only when
 * the server accepts the change. New recordings are queued for upload through WorkManager.
 */
package com.evdabex.aliveecg.stethio.viewmodel

import app.util2.DateTimeUtil

import dagger.hilt.android.EntryPointAccessors

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager

import app.webapp.WebAppService

import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.stethio.model.StethIORecordingEntity
import com.evdabex.aliveecg.stethio.model.StethIoOverReadOrderEntity
import com.evdabex.aliveecg.stethio.model.api.UploadFilesWorker
import com.evdabex.aliveecg.stethio.model.api.request.RecordingRequest
import com.evdabex.aliveecg.stethio.model.api.request.StethIOAudio
import com.evdabex.aliveecg.stethio.model.api.response.GuestUser
import com.evdabex.aliveecg.stethio.repository.SpotSoundDetailsRepository
import com.evdabex.aliveecg.stethio.repository.StethIOOverReadRepositoryImpl
import com.evdabex.data.models.Tag
import com.evdabex.ecg.tagsandnotes.TagsViewModel
import com.google.gson.Gson

import logging.Logger2

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class SoundDetailsViewModel(
    private val repository: SpotSoundDetailsRepository
) : ViewModel() {
    /**
     * Set through setLocalRecordingId; as a lateinit property, reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var localRecordingId: String
    var recordingRequest = MutableLiveData<RecordingRequest?>()
    private var publicRecordingId = ""
    var recordingInfo = MutableLiveData<StethIORecordingEntity?>()
    var overRead = MutableLiveData<StethIoOverReadOrderEntity?>()
    val audioFiles = MutableLiveData<List<StethIOAudio>?>()
    /**
     * Ids of files whose download has finished; the list is replaced rather than mutated, so
     * observers are notified.
     */
    val progressId = MutableLiveData<ArrayList<String>?>()
    /**
     * Read by createRecordingRequest and insertRecordingToDB, so setUserProfiel must run before
     * startUploadWorker.
     */
    private lateinit var userProfile: UserProfile

    fun setLocalRecordingId(localRecordingId: String) {
        this.localRecordingId = localRecordingId
    }

    fun setPublicRecordingId(publicRecordingId: String) {
        this.publicRecordingId = publicRecordingId
    }

    fun setUserProfiel(userProfile: UserProfile) {
        this.userProfile = userProfile
    }

    fun getRecordingInfo() {

        // Runs off the main thread, so the result is delivered with postValue rather than
        // setValue.
        CoroutineScope(Dispatchers.IO).launch {
            val result =
                repository.getRecordingInfo(localRecordingId)
            recordingInfo.postValue(result)
        }

    }

    /**
     * A null request builds a new one from the current ids and profile. The database insert runs
     * in its own coroutine, and the work is queued without waiting for it. Returns the work
     * request id as text with the WorkManager instance, so the caller can observe the upload.
     */
    fun startUploadWorker(request: RecordingRequest?): Pair<String, WorkManager> {
        val recording = request ?: createRecordingRequest()
        recordingRequest.postValue(
            recording
        )

        CoroutineScope(Dispatchers.IO).launch {
            insertRecordingToDB(
                recording
            )
        }

        // The queued work runs only while a network connection is available.
        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        val worker = OneTimeWorkRequestBuilder<UploadFilesWorker>()
        val data = Data.Builder()
        // The whole request is stored as JSON under this key, not just an id.
        data.putString("spot_recording_id", Gson().toJson(recording))
        worker.setConstraints(constraints)
        worker.setInputData(data.build())
        val workRequest = worker.build()
        val workInstance = WorkManager.getInstance(AliveECGApp.getInstance())
        workInstance.enqueue(workRequest)
        return workRequest.id.toString() to workInstance
    }

    fun insertSoundFile(recordedFilesList: List<StethIOAudio>) {
        CoroutineScope(Dispatchers.IO).launch {
            // Entries whose getAudioEntity returns null are dropped before the insert.
            val audioList = recordedFilesList.mapNotNull {
                it.getAudioEntity()
            }
            val cAudioList = audioList.toList()
            repository.insertSoundRecord(cAudioList)
        }
    }

    /**
     * Tags and notes are saved locally with the flag true and cleared to false only after a
     * successful server response. A rejected or thrown call leaves the flag true. With no cached
     * request, only the local write happens.
     */
    fun updateTagNotes(note: String, tags: List<String>) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                repository.updateTags(localRecordingId, tags, true)
                repository.updateNotes(localRecordingId, note, true)

                val request = recordingRequest.value
                // Mutates the cached request in place, then reposts it so observers see the new
                // note and tags.
                request?.note = note
                request?.tagsID = tags
                recordingRequest.postValue(request)

                if (request != null) {
                    val call = repository.updateRecording(
                        publicRecordingId,
                        request
                    )
                    val response = call.execute()
                    if (response.isSuccessful) {
                        repository.updateTags(localRecordingId, tags, false)
                        repository.updateNotes(localRecordingId, note, false)
                    } else {
                        Logger2.e("Error while updating tags and notes - $response")
                    }
                }
            } catch (ex: Exception) {
                Logger2.e(ex, "Exception while updating tags and notes")
            }
        }

    }

    /**
     * Local deletion is flagged first. A null call gives a null response, which is logged as an
     * error like a failed one.
     */
    fun deleteRecording() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                repository.deleteStethIORecording(localRecordingId, true)
                val call = repository.deleteStethIORecordings(publicRecordingId)
                val response = call?.execute()
                if (response?.isSuccessful != true) {
                    Logger2.e("Error while deleting stethio record - ${response.toString()}")
                }
            } catch (ex: Exception) {
                Logger2.e(ex, "Exception while deleting stethio record")
            }

        }
    }

    /**
     * Uses an empty guest user, an empty note, no tags or devices, and the flag true. For example,
     * a time of 12345678 ms becomes 12345 s, and a zone at UTC+5:30 gives an offset of 19800000
     * ms, which becomes 19800 s.
     */
    private fun createRecordingRequest(): RecordingRequest {
        val dateTimeUTC = DateTimeUtil.toUtc(DateTime.now())
        val user = GuestUser()
        val tags = arrayListOf<String>()
        val deviceIds = arrayListOf<String>()

        // Recording time in epoch seconds and the local zone offset in seconds
        return RecordingRequest(
            localRecordingId,
            user,
            "",
            true,
            tags,
            deviceIds,
            dateTimeUTC.millis.floorDiv(1000L),
            (DateTimeZone.getDefault().getOffset(dateTimeUTC.millis)) / 1000,
            userProfile.isBasic()
        )
    }

    /**
     * Called from inside an IO coroutine and runs on that thread. A null deviceRecordingID stores
     * nothing and posts null to recordingInfo.
     */
    private fun insertRecordingToDB(data: RecordingRequest) {
        val stethEntity = data.deviceRecordingID?.let {
            StethIORecordingEntity(
                it,
                data.recordedByUser,
                data.tagsID,
                null,
                data.recordedAt,
                null,
                null,
                data.note,
                Gson().toJson(data.guestUser),
                true,
                data.recordedAtOffset,
                false,
                userProfile.isBasic(),
                true
            )
        }
        if (stethEntity != null) {
            repository.submitStethIORecording(stethEntity)
        }
        recordingInfo.postValue(stethEntity)
    }

    /**
     * After the database update, the cached request and recording entity are changed in place
     * without reposting. The cached request is then sent to the server directly through
     * WebAppService.
     */
    fun setGuestInfo(guestUser: GuestUser) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                repository.updateGuestInfo(localRecordingId, guestUser)
                recordingRequest.value?.recordedByUser = false
                recordingRequest.value?.guestUser = guestUser
                recordingInfo.value?.recordedByUser = false
                val call = WebAppService.getInstance().updateRecording(
                    publicRecordingId,
                    recordingRequest.value
                )
                val response = call.execute()
                if (!response.isSuccessful) {
                    Logger2.e("Error while updating guest info - $response")
                }
            } catch (ex: Exception) {
                Logger2.e(ex, "Exception while updating guest info")
            }
        }
    }

    fun getTagsFromJson(json: String): List<Tag> {
        // Parses a JSON array of tags into a list.
        val tagsList = Gson().fromJson(json, Array<Tag>::class.java)
        return tagsList.toList()
    }

    fun getAudioListFromJson(json: String): List<StethIOAudio> {
        val audioList = Gson().fromJson(json, Array<StethIOAudio>::class.java)
        return audioList.toList()
    }

    /**
     * Keeps the non-deleted tags whose publicId appears in ids. The result follows database order,
     * ids with no match are ignored, and repeated ids do not repeat tags.
     */
    fun getTags(ids: List<String>): List<Tag> {
        val tags = arrayListOf<Tag>()
        val tagsDb = getHiltEntryPoint().ecgCursorFactory().readNonDeletedTags()
        tagsDb?.forEach {
            if (ids.contains(it.publicId)) {
                tags.add(it!!)
            }
        }
        return tags
    }

    /**
     * Reaches the Hilt-provided cursor factory from the application context, since this class is
     * not injected.
     */
    private fun getHiltEntryPoint(): TagsViewModel.HiltEntryPoint {
        return EntryPointAccessors.fromApplication(
            AliveECGApp.getInstance().applicationContext!!,
            TagsViewModel.HiltEntryPoint::class.java
        )
    }

    fun getTagListJson(tags: List<Tag>): String {
        return Gson().toJson(tags)
    }

    fun getAudioFileJson(files: List<StethIOAudio>): String {
        return Gson().toJson(files)
    }

    /**
     * Both stored values are in seconds and are turned into milliseconds here. For example, an
     * offset of 19800 becomes 19800000 ms, so the time is shown in a +05:30 zone.
     */
    fun getDate(recordedAt: Long, recordedAtOffset: Int): String {
        return DateTimeUtil.getDateTimeFormat(
            DateTime(
                recordedAt *
                        1000
            ).withZone(DateTimeZone.forOffsetMillis(recordedAtOffset * 1000))
        )
    }

    /**
     * Creates a fresh repository for each call and posts whatever it returns, null included.
     */
    fun getOverReadOrders(recordingPublicId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            overRead.postValue(
                StethIOOverReadRepositoryImpl().getStethOverRead(recordingPublicId)
            )
        }
    }

    /**
     * Files whose toStethAudio returns null are skipped, so an empty list is posted when none
     * convert.
     */
    fun getAudioFilesFromRecordingId(string: String) {
        CoroutineScope(Dispatchers.IO).launch {
            val fileInfo =
                repository.getAudioFilesForPublicId(string)
            val files = mutableListOf<StethIOAudio>()
            fileInfo.forEach {
                val file = it.toStethAudio()
                if (file != null) {
                    files.add(file)
                }
            }

            audioFiles.postValue(files)
        }
    }

    /**
     * Works in two steps: the repository call returns a download URL, then the file at that URL is
     * saved to filePath. Only when both succeed is fileId appended to progressId. Failures are not
     * reported.
     */
    fun downloadFile(filePath: String, fileId: String) {
        CoroutineScope(Dispatchers.IO).launch {

            val servicesCall = repository.downloadAudioFile(fileId)
            val response = servicesCall?.execute()
            if (response?.isSuccessful == true && response.body() != null) {
                if (WebAppService.getInstance()
                        .downloadUrl(response.body()!!.url, File(filePath))
                ) {
                    // Switches to the main thread so setValue can be used, keeping the
                    // read-copy-write of the list on one thread.
                    withContext(Dispatchers.Main) {
                        // Copies the current list, or starts an empty one, so the new value is a
                        // different object from the old.
                        val progressList = ArrayList(progressId.value ?: arrayListOf())
                        progressList.add(fileId)
                        progressId.value = progressList
                    }
                }
            }
        }
    }
}
