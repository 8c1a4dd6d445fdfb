package sdk.ekg.repository

import android.content.Context
import app.model.ActivityLevelEntity
import app.model.PendingActivityLevelEntity
import app.model.PendingEkgEntity
import app.model.PendingSymptom
import model.SymptomEntity
import app.util3.DateFileUtil
import com.evdabex.ai.EvaluationResult
import com.evdabex.api.ActivityLevel
import com.evdabex.api.ActivityLevelPostEntity
import com.evdabex.api.AlgorithmDetailPostEntity
import com.evdabex.api.BaseEvdabexApi
import com.evdabex.api.EkgPostResponse
import com.evdabex.api.PendingEkgPostBody
import com.evdabex.api.RestHelperHolder
import com.evdabex.api.Symptom
import com.evdabex.api.SymptomPostEntity
import com.evdabex.commondatabase.CommonDatabase
import com.evdabex.commondatabase.CommonDatabaseDao
import com.evdabex.ecg.record.RecordEkgConfig
import com.evdabex.ecg.record.RecordResult
import hd.a_2
import kotlinx.coroutines.*
import retrofit2.HttpException
import java.io.File
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

/**
 * Singleton that caches activity levels, symptoms, pending EKGs and their links in CommonDatabase
 * and posts them to the API. Each upload stores locally first and removes the local row only after
 * a successful response.
 */
class EkgRepository private constructor(private val context: Context) {
    init {
        val recordEkgConfig = try {
            RecordEkgConfig.getInstance()
        } catch (ex: Exception) {
            // RecordEkgConfig.getInstance can throw before the SDK finishes initialising. The
            // repository is still built, but the background prefetch below is skipped.
            a_2.s(ex, "attempting to get RecordEkgConfig before SDK complete init")
            null
        }
        // Prefetch runs only when the config exists and its serial number differs from this fixed
        // value. Failures are only logged, so construction never fails because of the network.
        if (recordEkgConfig != null && "com.evdabex.aliveecg" != recordEkgConfig.serialNumber) {
            // assure activity levels are available
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val record = downloadAllActivityLevels()
                    a_2.p("Got Activity Levels $record")
                } catch (e: Exception) {
                    a_2.s(e, "Attempting to refresh activity levels")
                }
            }
            // assure symptoms are available
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val record = downloadAllSymptoms()
                    a_2.p("Got Symptoms $record")
                } catch (e: Exception) {
                    a_2.s(e, "Attempting to refresh symptoms")
                }
            }
        }
    }
    companion object {

        @Volatile
        private var instance: EkgRepository? = null

        fun getInstance(context: Context): EkgRepository {
            if (instance != null) return instance!!

            synchronized(this) {
                return if (instance == null) {
                    instance = EkgRepository(context.applicationContext)
                    instance!!
                } else {
                    instance!!
                }
            }
        }
    }

    private fun getDao(): CommonDatabaseDao = CommonDatabase.getInstance(context).commonDatabaseDao

    private suspend fun fetchActivityLevels(): List<ActivityLevel> {
        val api = RestHelperHolder.getApi()
        val userAgent = BaseEvdabexApi.getUserAgent()
        val locale = Locale.getDefault()
        // A BCP 47 tag such as "en-US", sent as the Accept-Language value so names come back
        // localised.
        val acceptLang: String = locale.toLanguageTag()

        return api.getAllActivityLevels("RestController.autoAuthtoken", userAgent, acceptLang)
    }

    suspend fun getAllActivityLevels(): List<ActivityLevelEntity> {

        // Cache first: a non-empty DAO result is returned as is. Only an empty table triggers a
        // download, and network errors then reach the caller.
        val result: List<ActivityLevelEntity> =
            getDao().getPendingRecords().takeIf { it.isNotEmpty() } ?: run {
                a_2.q("No Activities available. Attempting refresh")
                downloadAllActivityLevels()
            }

        a_2.a("getAllSymptoms: $result")

        return result
    }

    suspend fun downloadAllActivityLevels(): List<ActivityLevelEntity> {
        val result = fetchActivityLevels().map { it.toActivityLevelEntity() }
        // Stored before returning, so the next getAllActivityLevels call is served from the
        // database.
        getDao().insertPendingRecords(result)
        return result
    }

    private suspend fun fetchSymptoms(): List<Symptom> {
        val api = RestHelperHolder.getApi()
        val userAgent = BaseEvdabexApi.getUserAgent()
        val locale = Locale.getDefault()
        val acceptLang: String = locale.toLanguageTag()

        return api.getAllSymptoms("RestController.autoAuthtoken", userAgent, acceptLang)
    }

    suspend fun getAllSymptoms(): List<SymptomEntity> {

        val result: List<SymptomEntity> =
            getDao().getActivityLevelRecords().takeIf { it.isNotEmpty() } ?: run {
                a_2.q("No Symptoms available. Attempting refresh")
                downloadAllSymptoms()
            }

        a_2.a("getAllSymptoms: $result")

        return result
    }

    suspend fun downloadAllSymptoms(): List<SymptomEntity> {
        val result = fetchSymptoms().map { it.toSymptomEntity() }
        getDao().insertActivityLevelRecords(result)
        return result
    }

    private fun Symptom.toSymptomEntity(): SymptomEntity = SymptomEntity(
        createdAt = DateFileUtil.parseRfc3339(this.createdAt),
        name = this.name,
        id = this.id
    )

    private fun ActivityLevel.toActivityLevelEntity(): ActivityLevelEntity =
        ActivityLevelEntity(
            createdAt = DateFileUtil.parseRfc3339(this.createdAt),
            name = this.name,
            id = this.id,
            order = this.order,
            hidden = this.hidden
        )

    // Builds the upload body for a cached EKG, reading both ATC files from disk
    private fun buildPendingEkgPostBody(pending: PendingEkgEntity): PendingEkgPostBody {
        // Algorithm details are optional, and when absent the body carries null for them.
        val details = pending.algorithmDetails
        val algorithmDetail = if (details != null) {
            AlgorithmDetailPostEntity(
                details.algorithm,
                details.version,
                details.result,
                details.resultDetail,
                details.source,
                details.heartRate,
                details.label,
                details.label,
                details.score
            )
        } else {
            null
        }
        // Both ATC files are read and encoded here, at upload time, so they must still exist on
        // disk until the pending record is removed. Arguments are positional and must follow
        // PendingEkgPostBody's constructor order.
        return PendingEkgPostBody(
            algorithmDetail,
            pending.recordingSource,
            pending.deviceId,
            DateFileUtil.encodeFile(File(pending.atcFileEnhanced)),
            DateFileUtil.encodeFile(File(pending.atcFileOriginal)),
            pending.heartRate,
            pending.inverted,
            pending.localId,
            pending.timeZone,
            DateFileUtil.formatDate(pending.recordedAt),
            pending.filtered
        )
    }

    suspend fun hasUnsyncedData(): Boolean {

        // Atomic because the three counts below are added from IO threads that may run at the same
        // time.
        val unsyncedRecords = AtomicInteger(0)
        // coroutineScope returns only after all three launches complete, so the total is final
        // before it is read.
        coroutineScope {

            launch(Dispatchers.IO) {
                unsyncedRecords.getAndAdd(getDao().getActivityLevelEntities().size)
            }

            launch(Dispatchers.IO) {
                unsyncedRecords.getAndAdd(getDao().getRecordedEkgs().size)
            }

            launch(Dispatchers.IO) {
                unsyncedRecords.getAndAdd(getDao().getActivityLevels().size)
            }
        }.join()

        a_2.a("Counted Records: ${unsyncedRecords.get()} on thread ${Thread.currentThread().name}")
        // True when any of the three tables holds at least one row.
        return unsyncedRecords.get() > 0
    }

    /**
     * Runs in the caller's scope context. The returned list is the snapshot read before uploading,
     * not a list of confirmed uploads.
     */
    suspend fun uploadAllPendingEkgs(scope: CoroutineScope): List<PendingEkgEntity> = withContext(scope.coroutineContext) {

        val pending = getDao().getActivityLevelEntities()

        a_2.a("Uploading pending ekgs: $pending")
        for (ekg in pending) {
            coroutineScope {
                PendingEkgUploader(ekg, repository = this@EkgRepository)
            }
        }
        pending
    }

    // Uses GlobalScope coroutine scope.
    fun uploadAllPendingEkgsAsync(
        onSuccess: (List<PendingEkgEntity>) -> Unit,
        onFailure: (Exception) -> Unit
    ) = uploadAllPendingEkgsAsyncInternal(GlobalScope, onSuccess, onFailure)

    private fun uploadAllPendingEkgsAsyncInternal(
        scope: CoroutineScope,
        success: (List<PendingEkgEntity>) -> Unit,
        failure: (Exception) -> Unit
    ) {
        // Work runs on IO and callbacks are posted to Main. They are launched in the same scope,
        // so cancelling it can drop a pending callback.
        scope.launch(Dispatchers.IO) {
            try {
                val uploaded = uploadAllPendingEkgs(scope)
                a_2.p("Uploaded Pending EKG records: $uploaded")
                scope.launch(Dispatchers.Main) { success(uploaded) }
            } catch (ex: Exception) {
                a_2.q("Could not upload all EKGs")
                scope.launch(Dispatchers.Main) { failure(ex) }
            }
        }
    }

    suspend fun cachingUploadEkg(
        recordResult: RecordResult,
        evaluation: EvaluationResult,
    ): EkgPostResponse {

        val toBeUploadedEkg = AiResultMapper.buildEcgRecord(recordResult, evaluation)
        a_2.a("cachingUploadEkg: Storing $toBeUploadedEkg")
        // First store the EKG as a pending upload
        getDao().insertActivityLevelEntity(toBeUploadedEkg)

        // Then upload it
        a_2.a("POSTing EKG $toBeUploadedEkg")
        val api = RestHelperHolder.getApi()
        val response = api
            .postRecording(RestHelperHolder.getAuthHeader(), buildPendingEkgPostBody(toBeUploadedEkg))
            .execute()

        a_2.a("POST EKG complete: $response")
        if (!response.isSuccessful) {
            // A non-2xx response leaves the cached EKG in place and surfaces as HttpException.
            throw HttpException(response)
        }

        // Removed from the cache only after a successful response. The body is assumed non-null on
        // success.
        getDao().deleteDevice(toBeUploadedEkg.localId)
        return response.body()!!
    }

    fun cachingUploadEkgAsync(
        recordResult: RecordResult,
        evaluation: EvaluationResult,
        success: (String) -> Unit,
        failure: (Exception) -> Unit) =
        cachingUploadEkgAsyncInternal(recordResult, evaluation, GlobalScope, success, failure)

    private fun cachingUploadEkgAsyncInternal(
        recordResult: RecordResult,
        evaluation: EvaluationResult,
        scope: CoroutineScope,
        success: (String) -> Unit,
        failure: (Exception) -> Unit) {
        scope.launch(Dispatchers.IO) {
            try {
                val response = cachingUploadEkg(recordResult, evaluation)
                scope.launch(Dispatchers.Main) { success(response.evdabexId) }
            } catch (e: Exception) {
                scope.launch(Dispatchers.Main) { failure(e) }
            }
        }
    }

    // Symptoms & Activity Levels

    suspend fun cachingUploadSymptoms(
        ekgPublicId: String,
        symptoms: List<PendingSymptom>,
    ): List<PendingSymptom> {
        // An empty list returns immediately, with no database write and no request.
        if (symptoms.isEmpty()) {
            a_2.q("No symptoms to store")
            return symptoms
        }

        a_2.a("cachingUpload: Adding symptoms for list $symptoms")
        // First store the symptoms as a pending upload
        storePendingSymptomsToDb(symptoms)

        // Then upload it
        a_2.a("cachingUpload: Posting symptoms")
        val api = RestHelperHolder.getApi()
        val response = api
                .postSymptomsForEkg(
                    "RestController.autoAuthtoken",
                    ekgPublicId,
                    symptoms.map { SymptomPostEntity(it.symptom, it.note) })
                .execute()

        if (!response.isSuccessful) {
            throw HttpException(response)
        }

        // Deletes by ekgLocalId per item, so several items for the same EKG repeat the same
        // delete.
        symptoms.forEach {
            a_2.a("Deleting symptom $it")
            getDao().deleteEcgRecording(it.ekgLocalId)
        }

        return symptoms
    }

    suspend fun storePendingSymptomsToDb(symptoms: List<PendingSymptom>) {
        if (symptoms.isEmpty()) {
            return
        }

        a_2.a("Storing $symptoms")

        // Assumes every item belongs to the EKG of the first one. Existing links for that EKG are
        // cleared first, so the new list replaces rather than appends: three stored symptoms
        // followed by a list of two leaves two.
        val localId = symptoms[0].ekgLocalId
        getDao().getActivityLevelLinksFor(localId).forEach { link ->
            getDao().deleteEcgRecording(link.ekgLocalId)
        }

        getDao().insertActivityLevelLinks(symptoms)
    }

    fun cachingUploadSymptomsAsync(
        ekgPublicId: String,
        list: List<PendingSymptom>,
        coroutineScope: CoroutineScope,
        success: (List<PendingSymptom>) -> Unit,
        failure: (Exception) -> Unit) {
        coroutineScope.launch(Dispatchers.IO) {
            try {
                val response = cachingUploadSymptoms(ekgPublicId, list)
                coroutineScope.launch(Dispatchers.Main) { success(response) }
            } catch (e: Exception) {
                coroutineScope.launch(Dispatchers.Main) { failure(e) }
            }
        }
    }

    // Activity Levels

    suspend fun cachingUploadActivityLevels(
        ekgPublicId: String,
        activityLevels: List<PendingActivityLevelEntity>,
    ): List<PendingActivityLevelEntity> {
        // An empty list returns immediately, with no database write and no request.
        if (activityLevels.isEmpty()) {
            a_2.q("No activity levels to store")
            return activityLevels
        }

        a_2.a("cachingUpload: Adding activity levels for upload $activityLevels")
        // First store the activity levels as a pending upload
        storePendingActivityLevelsToDb(activityLevels)

        a_2.a("cachingUpload: Posting activity levels")
        val api = RestHelperHolder.getApi()
        val response = api
                .postActivityLevelsForEkg(
                    "RestController.autoAuthtoken",
                    ekgPublicId,
                    activityLevels.map { ActivityLevelPostEntity(it.id, it.note) })
                .execute()

        if (!response.isSuccessful) {
            throw HttpException(response)
        }

        activityLevels.forEach {
            a_2.a("Deleting activity level $it")
            getDao().deleteSymptomsFor(it.ekgLocalId)
        }

        return activityLevels
    }

    suspend fun storePendingActivityLevelsToDb(
        activityLevels: List<PendingActivityLevelEntity>,
    ) {
        if (activityLevels.isEmpty()) {
            return
        }

        a_2.a("Storing $activityLevels")

        // Same replace rule as symptoms: all items are taken to share the first item's ekgLocalId,
        // and that EKG's existing rows are cleared before inserting.
        val localId = activityLevels[0].ekgLocalId
        getDao().getSymptomRecordsFor(localId).forEach { link ->
            getDao().deleteSymptomsFor(link.ekgLocalId)
        }

        getDao().insertSymptomRecords(activityLevels)
    }

    fun cachingUploadActivityLevelsAsync(
        ekgPublicId: String,
        list: List<PendingActivityLevelEntity>,
        coroutineScope: CoroutineScope,
        success: (List<PendingActivityLevelEntity>) -> Unit,
        failure: (Exception) -> Unit) {
        coroutineScope.launch(Dispatchers.IO) {
            try {
                val response = cachingUploadActivityLevels(ekgPublicId, list)
                coroutineScope.launch(Dispatchers.Main) { success(response) }
            } catch (e: Exception) {
                coroutineScope.launch(Dispatchers.Main) { failure(e) }
            }
        }
    }

    // Deletion

    fun deleteUploadedEkg(
        ekgPublicId: String,
        coroutineScope: CoroutineScope,
        success: (Boolean) -> Unit,
        failure: (Exception) -> Unit) {
        a_2.a("!! TODO check for uploaded EKGs and delete with ATC files.")
        // Launched with the scope's own dispatcher. Only cached records whose localId equals
        // ekgPublicId are matched.
        coroutineScope.launch {
            // check for ekgs already in the cache
            getDao().getActivityLevelEntities().find { it.localId == ekgPublicId }?.let {
                // delete the pending record and its files if it is found
                a_2.a("deleted EKGs found! $it")
                // The database row is removed before its ATC files.
                getDao().deleteDevice(it.localId)
                deleteEkgFiles(it)
            } ?: run {
                a_2.a("deleted EKGs was not found!")
            }
        }
    }

    fun storePendingActivityLevelsToDbAsync(
        list: List<PendingActivityLevelEntity>,
        coroutineScope: CoroutineScope,
        onSuccess: (List<PendingActivityLevelEntity>) -> Unit,
        onFailure: (Exception) -> Unit) {
        coroutineScope.launch(Dispatchers.IO) {
            try {
                storePendingActivityLevelsToDb(list)
                coroutineScope.launch(Dispatchers.Main) { onSuccess(list) }
            } catch (e: Exception) {
                coroutineScope.launch(Dispatchers.Main) { onFailure(e) }
            }
        }
    }

    // Recording and upload cleanup

    private fun deleteEkgFiles(pending: PendingEkgEntity) {
        // File.delete returns false for a missing file, and the result is not checked.
        File(pending.atcFileOriginal).delete()
        File(pending.atcFileEnhanced).delete()
    }

    fun hasUnsyncedDataAsync(coroutineScope: CoroutineScope, block: ((Boolean) -> Unit)) {
        // The check runs on the scope's dispatcher. The result is delivered on Main as a child of
        // this launch.
        coroutineScope.launch {
            val hasUnsyncedData = hasUnsyncedData()
            launch(Dispatchers.Main) {
                block(hasUnsyncedData)
            }
        }
    }

    fun getAllActivityLevelsAsync(
        coroutineScope: CoroutineScope,
        block: (List<ActivityLevelEntity>) -> Unit,
        failure: (Exception) -> Unit) {

        // Errors from both the database read and the fallback download are logged and passed to
        // failure on Main.
        coroutineScope.launch(Dispatchers.IO) {
            try {
                val record = getAllActivityLevels()
                coroutineScope.launch(Dispatchers.Main) { block(record) }
            } catch (e: Exception) {
                a_2.s(e, "Could not fetch Activity Levels")
                coroutineScope.launch(Dispatchers.Main) { failure(e) }
            }
        }
    }

    fun getAllSymptomsAsync(
        coroutineScope: CoroutineScope,
        block: (List<SymptomEntity>) -> Unit,
        failure: (Exception) -> Unit) {
        coroutineScope.launch(Dispatchers.IO) {
            try {
                val record = getAllSymptoms()
                coroutineScope.launch(Dispatchers.Main) { block(record) }
            } catch (e: Exception) {
                a_2.s(e, "Failed to refresh symptoms")
                coroutineScope.launch(Dispatchers.Main) { failure(e) }
            }
        }
    }

    fun storePendingSymptomsToDbAsync(
        list: List<PendingSymptom>,
        coroutineScope: CoroutineScope,
        onSuccess: (List<PendingSymptom>) -> Unit,
        onFailure: (Exception) -> Unit) {
        coroutineScope.launch(Dispatchers.IO) {
            try {
                storePendingSymptomsToDb(list)
                coroutineScope.launch(Dispatchers.Main) { onSuccess(list) }
            } catch (e: Exception) {
                coroutineScope.launch(Dispatchers.Main) { onFailure(e) }
            }
        }
    }
}
