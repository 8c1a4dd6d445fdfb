/*
 * Connects the StethIO recording screens to two stores: the local database, reached through the
 * Hilt-provided AppDao, and the remote WebAppService, whose Retrofit Calls are returned for the
 * caller to execute. Most methods pass straight through, and each DAO access looks up the entry
 * point again through getDao. syncUpDownRecordings runs three upload steps in a fixed order on an
 * IO coroutine, passing control on through success callbacks: server deletes, then uploads of
 * audio with no server ID, then submits or updates of unsynced recordings. Only after all three
 * report true does it pull the server's recording list back into the database. downloadFilesSync
 * separately fetches any audio file that is missing from disk.
 */
package com.evdabex.aliveecg.stethio.repository

import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.stethio.model.AudioFileEntity
import com.evdabex.aliveecg.stethio.model.StethIORecordingEntity
import com.evdabex.aliveecg.stethio.model.api.request.RecordingRequest
import com.evdabex.aliveecg.stethio.model.api.request.StethIOAudio
import com.evdabex.aliveecg.stethio.model.api.response.DownloadFileResponse
import com.evdabex.aliveecg.stethio.model.api.response.GuestUser
import com.evdabex.aliveecg.stethio.model.api.response.StethIORecordingResponse
import com.evdabex.aliveecg.stethio.util.StethIoUtil
import com.google.gson.Gson

import app.data.dao.AppDao

import logging.Logger2

import java.io.File
import java.io.IOException

import dagger.hilt.android.EntryPointAccessors

import app.webapp.WebAppService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response

class SpotSoundDetailsRepositoryImpl: SpotSoundDetailsRepository {

    /**
     * Returns whatever the DAO finds for the ID, so null means no local row matches.
     */
    override suspend fun getRecordingInfo(recordingId: String): StethIORecordingEntity? {

        val existingRecordingData = getDao().getRecordingById(recordingId)

        return existingRecordingData

    }


    override suspend fun insertSoundRecord(audioFiles: List<AudioFileEntity>) {
        getDao().insertAudioFiles(audioFiles)
    }

    override suspend fun getAudioFilesForPublicId(publicId: String): List<AudioFileEntity> {
        return getDao().getAudioFilesByPublicId(publicId)
    }

    override suspend fun updateNotes(recordingId: String, notes: String, isDirty: Boolean) {
        getDao().updateRecordingNote(recordingId, notes, isDirty)
    }

    override suspend fun updateTags(recordingId: String, tags: List<String>, isDirty: Boolean) {
        getDao().updateRecordingTags(recordingId, tags, isDirty)
    }

    override suspend fun updateGuestInfo(recordingId: String, guestUser: GuestUser) {
        // The sync pull stores guestUser with Gson in the same way, so both paths write the same
        // JSON format into the column.
        val guestUserJson = Gson().toJson(guestUser)  // Convert GuestUser to JSON string
        getDao().updateGuestInfo(recordingId, guestUserJson)
    }


    override suspend fun updateRecording(
        recordingId: String,
        recording: RecordingRequest
    ): Call<StethIORecordingResponse> {
        // The Call is returned without being executed; syncUpAllRecordings executes it
        // synchronously on its IO coroutine.
        return WebAppService.getInstance().updateRecording(recordingId, recording)

    }

    /**
     * syncUpDeletedRecordings calls this once for each ID from getAllRecordingIds and stops at the
     * first response that is not successful.
     */
    override suspend fun deleteStethIORecordings(recordingId:String): Call<ResponseBody> {
        return WebAppService.getInstance().deleteRecording(recordingId)
    }

    /**
     * Only writes the dirty flag on the local row through updateRecordingDirty; this method makes
     * no network call and removes no row.
     */
    override suspend fun deleteStethIORecording(id: String, isDirty: Boolean)
    {
        getDao().updateRecordingDirty(id, isDirty)
    }

    /**
     * Not suspend, unlike the methods above; downloadFilesSync executes this Call synchronously
     * for each file that has a stethAudioFileID.
     */
    override fun downloadAudioFile(audioFileId: String): Call<DownloadFileResponse> {
        return WebAppService.getInstance().downloadAudioFile(audioFileId)
    }

    /**
     * Used by syncUpAllRecordings for recordings that have no publicRecordingId yet.
     */
    override fun submitRecording(request: RecordingRequest): Call<StethIORecordingResponse> {
        return WebAppService.getInstance().submitRecording(request)
    }

    @Throws(IOException::class)
    override fun uploadSoundFile(
        audioFile: StethIOAudio,
        filePath: String
    ): Call<StethIOAudio> {
        // The path comes first in the delegated call; syncUpAllSoundFiles builds it with
        // StethIoUtil.getRecordedSoundFilePath from the file's UUID and file name.
        return WebAppService.getInstance().uploadStethIoAudio(filePath, audioFile)
    }

    override fun updateStethIORecording(recordingData: StethIORecordingEntity) {
        getDao().updateStethIORecording(recordingData)
    }

    /**
     * Keyed by file name; the sync upload writes the server-assigned stethAudioFileID into the row
     * the same way, calling the DAO directly.
     */
    override fun updateAudioFileId(fileName: String, id: String) {
        getDao().updateAudioFileId(fileName, id)
    }

    /**
     * The parameter is passed to getIdsForUuid, so callers supply the recording's device UUID under
     * this name.
     */
    fun getAudioFileIdsForLocalRecordingId(publicId: String): List<String> {
        return getDao().getIdsForUuid(publicId)
    }

    override fun updateSpotSoundConfirmOrder(publicRecordingId: String) {
        getDao().updateSpotSoundConfirmOrder(publicRecordingId)
    }

    override fun updateRecordingPublicId(recordingId: String, publicRecordingId: String) {
        getDao().updateRecordingPublicId(recordingId, publicRecordingId)
    }

    /**
     * Only inserts the row locally; submitRecording is the method that sends a recording to the
     * server.
     */
    override fun submitStethIORecording(recordingData: StethIORecordingEntity) {
        getDao().insertRecording(recordingData)
    }

    override fun markAllNonBasic(): Int {
        return getDao().markAllNonBasic()
    }

    /**
     * This class takes no constructor arguments, so it asks the application component for AppDao
     * through this entry point.
     */
    interface SpotSoundDetailsEntryPoint {
        fun getDao() : AppDao
    }

    fun getHiltEntryPoint(): SpotSoundDetailsEntryPoint {
        val appCtx = AliveECGApp.getAppContext().applicationContext
        // fromApplication resolves against the application-level component, which is why the
        // application context is passed.
        return EntryPointAccessors.fromApplication(appCtx, SpotSoundDetailsEntryPoint::class.java)
    }

    /**
     * Every DAO use in this class goes through here, so each call repeats the entry-point lookup
     * instead of holding an AppDao.
     */
    fun getDao(): AppDao {
        return getHiltEntryPoint().getDao()
    }

    /**
     * Starts its own IO-scope coroutine and returns at once, giving the caller no handle to wait
     * on or cancel. The steps run in order because each nested callback moves on only on true. A
     * false from any step ends the chain with no further work apart from that step's own log line.
     */
    fun syncUpDownRecordings(){


        CoroutineScope(Dispatchers.IO).launch {
            syncUpDeletedRecordings { isSuccess ->
                if (isSuccess) {
                    syncUpAllSoundFiles { isSuccess ->
                        if (isSuccess) {
                            syncUpAllRecordings { isSuccess->
                                if (isSuccess) {
                                    try {
                                        // Captured before the pull so that the basicLocalStorage
                                        // flag of rows already held locally carries over to the
                                        // server copy being inserted, matched by
                                        // publicRecordingId.
                                        val existingBasicRecordingsIds = getDao().getAllRecordings()
                                            .filter { it.basicLocalStorage }

                                        // A blocking execute runs here on Dispatchers.IO; a
                                        // non-2xx response or an empty body goes to the else
                                        // branch, which only logs.
                                        val response =
                                            WebAppService.getInstance().getStethIoRecordings()
                                                .execute()
                                        val responseBody = response.body()

                                        if (response.isSuccessful && responseBody != null) {
                                            val recordingsFromResponse = responseBody

                                            // Process each recording response
                                            recordingsFromResponse.forEach { recordingResponse ->
                                                // Check and update/insert audio files
                                                recordingResponse.audioFiles.forEach { audioFile ->
                                                    audioFile.stethAudioFileID?.let { audioFileId ->
                                                        val existingAudioFile =
                                                            getDao().getAudioFileById(
                                                                audioFileId
                                                            )

                                                        // A server audio file already stored locally,
                                                        // matched by stethAudioFileID, is rebuilt from the
                                                        // response and given the existing local _id, so the
                                                        // update targets that same row. Server files with no
                                                        // stethAudioFileID are skipped entirely.
                                                        if (existingAudioFile != null) {

                                                            val newAudioEntity: AudioFileEntity? =
                                                                audioFile.getAudioEntity()
                                                            newAudioEntity?._id = existingAudioFile._id
                                                            newAudioEntity?.let {
                                                                getDao().updateAudioFile(
                                                                    it
                                                                )
                                                            }

                                                        } else {

                                                            // New files are inserted through the overload that
                                                            // takes deviceRecordingID, which ties them to the
                                                            // recording's device UUID, the key that
                                                            // getIdsForUuid later reads.
                                                            getDao().insertAudioFile(
                                                                audioFile.getAudioEntity(
                                                                    recordingResponse.deviceRecordingID
                                                                )
                                                            )

                                                        }
                                                    }
                                                }

                                                // Example: if the local list held a basic-storage
                                                // recording with publicRecordingId P and the server
                                                // returns P, the inserted row keeps
                                                // basicLocalStorage true; any other server recording
                                                // gets false.
                                                val fileBasicRec: Boolean =
                                                    existingBasicRecordingsIds.any { it.publicRecordingId == recordingResponse.recordingPublicId }

                                                // Store the recording received from the server
                                                getDao().insertRecording(
                                                    StethIORecordingEntity(
                                                        deviceRecordingID = recordingResponse.deviceRecordingID,
                                                        recordedByUser = recordingResponse.recordedByUser,
                                                        tagsID = recordingResponse.tagsID,
                                                        publicRecordingId = recordingResponse.recordingPublicId,
                                                        recordedAt = recordingResponse.recordedAt,
                                                        deletedAt = recordingResponse.deletedAt,
                                                        updatedAt = recordingResponse.updatedAt,
                                                        notes = recordingResponse.note,
                                                        guestUser = Gson().toJson(recordingResponse.guestUser),
                                                        false,
                                                        recordedAtOffset = recordingResponse.recordedAtOffset,
                                                        false,
                                                        recordedOnBasic = recordingResponse.recordedOnBasic,
                                                        basicLocalStorage = fileBasicRec,
                                                    )
                                                )

                                            }
                                        } else
                                        {
                                            Logger2.d("Error in syncing all stethio recordings  from server")
                                        }
                                    } catch (e: Exception) {
                                        // Any exception from the DAO, the network call or parsing
                                        // ends the whole pull; rows inserted before the failure
                                        // stay in place.
                                        Logger2.d("Exception in syncing all stethio recordings  from server $e")
                                    }
                                }
                            }
                        }
                    }
                }

            }


        }
    }

    /**
     * Also runs on its own IO coroutine. Only files whose local path does not exist are fetched,
     * so running it again skips anything already on disk.
     */
    fun downloadFilesSync(){

        CoroutineScope(Dispatchers.IO).launch {

            try {
                val allAudioFiles = getDao().getAllAudioFiles()

                for (i in allAudioFiles)
                {
                    // Built from the file's UUID and file name, the same layout that the upload
                    // step reads from.
                    val file = File(StethIoUtil.getRecordedSoundFilePath(i.UUID, i.fileName))

                    if (!file.exists()){
                        // This inner try lets one failed file be logged without stopping the loop;
                        // the outer catch covers getAllAudioFiles and the loop itself.
                        try {
                        // Files with no stethAudioFileID produce null here and are skipped. The
                        // download has two stages: the API returns a URL, and downloadUrl then
                        // writes that URL's content to the target file.
                        val downloadResponse : Response<DownloadFileResponse>? = i.stethAudioFileID?.let {
                            downloadAudioFile(it).execute()
                        }

                        if (downloadResponse != null && downloadResponse.isSuccessful){
                            val downloadData = downloadResponse.body()
                            if (downloadData != null) {
                                WebAppService.getInstance().downloadUrl(downloadData.url, file)
                            } }
                        } catch (e: Exception) {
                            Logger2.d("Exception in downloading stethio audio file $e")
                        }

                    }
                }


            }catch (e : Exception){
                // Download failures are ignored
            }

        }

    }

    /**
     * Sends a server delete for each ID that getAllRecordingIds returns, in order. It reports
     * false and stops at the first response that is not successful, so later IDs are not
     * attempted, and an exception anywhere also reports false. An empty list reports true at once.
     */
    private suspend fun syncUpDeletedRecordings(isSuccess : (Boolean) -> Unit){

        try {

            val recordingIds = getDao().getAllRecordingIds()

            for (recordingId in recordingIds) {
                val call = deleteStethIORecordings(recordingId)
                val res: Response<ResponseBody> = call.execute()
                if (!res.isSuccessful) {
                    Logger2.d("Error in deleting the selected records from server $recordingId")
                    isSuccess(false)
                    return
                }
            }

            isSuccess(true)

        } catch (e : Exception){
            Logger2.d("Exception in deleting the selected records from server $e")
            isSuccess(false)
        }




    }

    /**
     * Uploads each local audio file that has no stethAudioFileID yet and stores the ID the server
     * returns, keyed by file name. Files that already hold an ID, or whose toStethAudio gives
     * null, are skipped. An upload that is not successful reports false, and the return inside the
     * inline forEach leaves the whole function. A successful response with a null body or ID is
     * passed over. Runs on the caller's coroutine, so each execute blocks that IO thread.
     */
    private fun syncUpAllSoundFiles(isSuccess : (Boolean) -> Unit) {

        try {


            val existingSoundFiles = getDao().getAllAudioFiles()

            existingSoundFiles.forEach { audioFile ->


                if (audioFile.stethAudioFileID == null) {
                    val stethIOAudio = audioFile.toStethAudio()

                    if (stethIOAudio != null) {
                        val resp: Response<StethIOAudio> =
                            uploadSoundFile(
                                stethIOAudio,
                                StethIoUtil.getRecordedSoundFilePath(audioFile.UUID, audioFile.fileName)
                            ).execute()
                        if (resp.isSuccessful) {

                            val response = resp.body()

                            response?.let { audio ->

                                audio.stethAudioFileID?.let {
                                    // Update audio file with assigned ID from backend
                                    getDao().updateAudioFileId(audioFile.fileName, it)
                                }

                            }
                        } else {
                            Logger2
                                .d("Error in syncing all sound recordings  from server")
                            isSuccess(false)
                            return

                        }
                    }
                }
            }

            isSuccess(true)
        }catch (e : Exception){
            Logger2.d("Exception in syncing all sound recordings  from server $e")
            isSuccess(false)
        }

    }

   /**
    * Unlike the other two steps, this one launches a fresh IO coroutine, so it returns at once and
    * calls its callback later from inside that coroutine; the final pull in syncUpDownRecordings
    * therefore runs there. Recordings without a publicRecordingId are submitted as new, and the
    * rest are updated by their public ID.
    */
   private fun syncUpAllRecordings(isSuccess : (Boolean) -> Unit){
       CoroutineScope(Dispatchers.IO).launch {
        try{

            val unSyncRecordings = getDao().getUnsyncedRecordings()

        unSyncRecordings.forEach{ recording ->

           val publickId = recording.publicRecordingId

            if (publickId == null){

                // Collects the local audio-file IDs stored under this recording's device UUID so
                // the new server recording references them.
                val audioFileIds = getDao().getIdsForUuid(recording.deviceRecordingID)
                // UserProfile.load().isBasic is read again for each recording and passed into the
                // request.
                val request = recording.recordingRequest(audioFileIds, UserProfile.load().isBasic)
                val response = submitRecording(request)
                response.execute()

            } else {

                val recordingData: RecordingRequest = recording.recordingRequest(
                    UserProfile.load().isBasic)
                val call = updateRecording(publickId, recordingData)
                val res : Response<StethIORecordingResponse> = call.execute()
                // A failed update reports false, and return@launch ends the whole coroutine, not
                // just this iteration, because forEach is inline.
                if (!res.isSuccessful)
                {
                    Logger2.d("Error in updating the selected records from server" )
                    isSuccess(false)
                    return@launch
                }


            }

        }

            // Reached only when no update failed and no exception was thrown.
            isSuccess(true)

    }catch (e: Exception){
        // Any exception, including one from a submit or from UserProfile.load, reports false here
        // and stops the remaining recordings.
        Logger2.d("Exception in updating the selected records from server $e" )
            isSuccess(false)
        }
       }

    }




}
