package sdk.ekg.repository

import app.model.PendingActivityLevelEntity
import app.model.PendingEkgEntity
import app.model.PendingSymptom
import com.evdabex.api.ActivityLevelPostEntity
import com.evdabex.api.EkgPostResponse
import com.evdabex.api.RestHelperHolder
import com.evdabex.api.SdkWebapp
import com.evdabex.api.SymptomPostEntity
import hd.a_2
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * Repository over the pending EKGs, their activity levels and symptoms, and their upload.
 */
class EkgRepository {

    /**
     * Hands the unsynced-data state to the caller's callback.
     */
    fun hasUnsyncedDataCallback(callback: (Boolean) -> Unit, hasUnsyncedData: Boolean) = callback(hasUnsyncedData)

    /**
     * Hands the stored activity levels to the caller's callback.
     */
    fun activityLevelsStoredCallback(callback:  (List<PendingActivityLevelEntity>) -> Unit, activityLevels: List<PendingActivityLevelEntity>) = callback(activityLevels)

    /**
     * Hands an error from storing activity levels to the caller's callback.
     */
    fun activityLevelsStoreErrorCallback(callback:  (Exception) -> Unit, e: Exception) = callback(e)

    /**
     * Hands the stored symptoms to the caller's callback.
     */
    fun symptomsStoredCallback(callback: (List<PendingSymptom>) -> Unit, symptoms: List<PendingSymptom>) = callback(symptoms)

    /**
     * Hands an error from storing symptoms to the caller's callback.
     */
    fun symptomsStoreErrorCallback(callback: (Exception) -> Unit, e: Exception) = callback(e)

    /**
     * Helper to upload all pending activity levels.
     */
    private suspend fun activityLevelsUploader(pendingEkg: PendingEkgEntity, webapp: SdkWebapp, rec: EkgPostResponse) {
        a_2.a.p("Launching upload activities")
        val activityLevelsForPendingEkg = accessDao().getSymptomRecordsFor(pendingEkg.localId)
        val activityLevelsPostEntities = activityLevelsForPendingEkg.map { ActivityLevelPostEntity(it.id, it.note) }

        // An empty list sends no request and deletes nothing.
        if (!activityLevelsPostEntities.isEmpty()) {

            a_2.a.a("POSTing Activity List $activityLevelsPostEntities")

            // execute() blocks the coroutine's thread until the response arrives.
            val postActivityResponse = webapp
                    .postActivityLevelsForEkg("RestController.autoAuthtoken", rec.publicId, activityLevelsPostEntities)
                    .execute()
            a_2.a.a("POSTed Activity Levels: $postActivityResponse")
            // On failure nothing is deleted, and the exception cancels the sibling upload.
            if (!postActivityResponse.isSuccessful) {
                throw HttpException(postActivityResponse)
            }
            a_2.a.a("Uploaded Activity Levels $activityLevelsPostEntities")

            // Local rows are removed only after the server accepted the whole list.
            activityLevelsForPendingEkg.forEach {
                accessDao().deleteSymptomsFor(it.ekgLocalId)
            }
        }
    }

    /**
     * Helper to upload all pending symptoms.
     */
    private suspend fun symptomsUploader(pendingEkg: PendingEkgEntity, webapp: SdkWebapp, rec: EkgPostResponse) {
        a_2.a.p("Launching upload symptoms")
        val symptomsForPendingEkg = accessDao().getActivityLevelLinksFor(pendingEkg.localId)
        val symptomsPostBody = symptomsForPendingEkg.map { SymptomPostEntity(it.id, it.note) }
        if (!symptomsPostBody.isEmpty()) {

            a_2.a.a("POSTing symptoms $symptomsPostBody")
            val postSymptomsResponse = webapp
                    .postSymptomsForEkg("RestController.autoAuthtoken", rec.publicId, symptomsPostBody)
                    .execute()
            a_2.a.a("POSTed symptoms $postSymptomsResponse")
            // Throwing here keeps the local rows below from being deleted.
            if (!postSymptomsResponse.isSuccessful) {
                throw HttpException(postSymptomsResponse)
            }

            a_2.a.a("Uploaded symptoms $symptomsPostBody")

            symptomsForPendingEkg.forEach {
                accessDao().deleteEcgRecording(it.ekgLocalId)
            }
        }
    }

    /**
     * Helper to launch parallel uploads of symptoms and activity levels.
     */
    private suspend fun parallelUploadLauncher(pendingEkg: PendingEkgEntity, webapp: SdkWebapp, response : EkgPostResponse): Job {
        // coroutineScope returns only after both launched uploads finish. A failure in either
        // cancels the other and is rethrown here. The returned Job is the second launch, already
        // complete by then.
        return coroutineScope {
            a_2.a.p("starting parallel symptoms/activities")
            a_2.a.a("Uploading for EKG with localId ${pendingEkg.localId} and public ID ${response.publicId}")

            launch { activityLevelsUploader(pendingEkg, webapp, response) }

            launch { symptomsUploader(pendingEkg, webapp, response) }
        }
    }

    /**
     * Uploads a pending EKG, then its activity levels and symptoms, and removes it locally.
     */
    private suspend fun pendingEkgUploader(pendingEkg: PendingEkgEntity) {
        a_2.a.p("Starting upload of $pendingEkg")
        val webapp = RestHelperHolder.api

        val postResponse = webapp
                .postRecording(RestHelperHolder.authHeader,
                               pendingEkg.toPendingEkgPostBody()
                ).execute()
        a_2.a.a("uploadAllPendingEkgs(): Response is $postResponse")
        // A non-2xx response throws before anything is uploaded or deleted for this EKG.
        if (!postResponse.isSuccessful) {
            throw HttpException(postResponse)
        }
        // The response's publicId keys both child uploads. A successful response with no body
        // throws NullPointerException here.
        val pendingEkgItem = postResponse.body()!!
        a_2.a.a("COMPLETED POST OF $pendingEkgItem")

        // Now it's time for the parallel launches of symptoms and activities
        val join = parallelUploadLauncher(pendingEkg, webapp, pendingEkgItem)

        // Both child uploads have already finished by this point, so the local deletions below
        // never run before them.
        join.join()

        // This is reached only if the EKG POST and both child uploads succeeded. Any exception
        // above leaves the local record and its files in place.
        accessDao().deleteDevice(pendingEkg.localId)
        deleteLocalEkgFiles(pendingEkg)

        a_2.a.p("Done uploading ekg $pendingEkg!")
    }

}
