/*
 * Caches EKG recordings, symptom links and activity-level links in the local database, uploads
 * them to the REST API, and keeps the downloaded symptom and activity-level catalogs in the
 * database. One shared instance comes from getInstance, and its init may start background
 * downloads of both catalogs. Each caching upload first writes the data through the DAO, then
 * POSTs it with Retrofit's blocking execute, and removes the local rows only after a successful
 * response, so a failed upload leaves its data stored. uploadAllPendingEkgs replays stored EKGs
 * one by one: it posts the EKG, then posts its activity levels and symptoms in parallel under the
 * server's public ID, then removes the row and its ATC files. Most Async methods run their suspend
 * counterpart on Dispatchers.IO and report the result or exception by launching the callback on
 * Dispatchers.Main.
 */
package sdk.ekg.repository

import android.content.Context
import app.model.ActivityLevelEntity
import app.model.PendingActivityLevelEntity
import app.model.PendingEkgEntity
import app.model.PendingSymptom
import app.model.Symptom2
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
import timber.log.Timber
import kotlinx.coroutines.*
import retrofit2.HttpException
import java.io.File
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import com.evdabex.api.SdkWebapp
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * The constructor is private, so instances come only from getInstance, which passes the
 * application context rather than the caller's context.
 */
class EkgRepository private constructor(private val context: Context) {
    init {
        // RecordEkgConfig.getInstance can throw when the SDK has not finished initializing. The
        // exception is logged and treated as null, which skips both prefetches below.
        val recordEkgConfig = try {
            RecordEkgConfig.getInstance()
        } catch (ex: Exception) {
            Timber.w(ex, "attempting to get RecordEkgConfig before SDK complete init")
            null
        }
        // Prefetch runs only when a config exists and its serialNumber differs from this literal.
        // Otherwise the catalogs are downloaded lazily by getAllActivityLevels and getAllSymptoms
        // when their cached lists are empty.
        if (recordEkgConfig != null && "com.evdabex.aliveecg" != recordEkgConfig.serialNumber) {
            // assure activity levels are available
            GlobalScope.launch(Dispatchers.IO) {
                // The two downloads run in separate GlobalScope coroutines, so one failing does
                // not stop the other. Errors are only logged and never reach a caller.
                try {
                    val record = downloadAllActivityLevels()
                    Timber.v("Got Activity Levels $record")
                } catch (e: Exception) {
                    Timber.w(e, "Attempting to refresh activity levels")
                }
            }
            // assure symptoms are available
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val record = downloadAllSymptoms()
                    Timber.v("Got Symptoms $record")
                } catch (e: Exception) {
                    Timber.w(e, "Attempting to refresh symptoms")
                }
            }
        }
    }
    companion object {

        @Volatile
        private var instance: EkgRepository? = null

        fun getInstance(context: Context): EkgRepository {
            // Fast path: once an instance exists, it is returned without taking the lock.
            if (instance != null) return instance!!

            synchronized(this) {
                // The null check is repeated under the lock, so two threads that both saw null
                // still create only one instance.
                return if (instance == null) {
                    instance = EkgRepository(context.applicationContext)
                    instance!!
                } else {
                    instance!!
                }
            }
        }
    }

    /**
     * The database is looked up on every call; the DAO is never cached in a field.
     */
    private fun getDao(): CommonDatabaseDao = CommonDatabase.getInstance(context).commonDatabaseDao

    /**
     * Exposes the same DAO to other code in this module.
     */
    internal val commonDatabaseDao: CommonDatabaseDao get() = getDao()

    private suspend fun fetchActivityLevels(): List<ActivityLevel> {
        val api = RestHelperHolder.api
        val userAgent = BaseEvdabexApi.getUserAgent()
        val locale = Locale.getDefault()
        // Accept-Language comes from the device's default locale; for example, Locale.US yields
        // "en-US".
        val acceptLang: String = locale.toLanguageTag()

        // The first argument is this string literal, not RestHelperHolder.authHeader, which the
        // EKG POSTs use.
        return api.getAllActivityLevels("RestController.autoAuthtoken", userAgent, acceptLang)
    }

    suspend fun getAllActivityLevels(): List<ActivityLevelEntity> {

        // Reads the cache first. takeIf turns an empty list into null, so the elvis branch
        // downloads and stores the catalog. A non-empty cache is returned with no network call.
        // Download errors propagate to the caller.
        val result: List<ActivityLevelEntity> =
            getDao().getPendingRecords().takeIf { it.isNotEmpty() } ?: run {
                Timber.w("No Activities available. Attempting refresh")
                downloadAllActivityLevels()
            }

        Timber.d("getAllSymptoms: $result")

        return result
    }

    suspend fun downloadAllActivityLevels(): List<ActivityLevelEntity> {
        // Returns the freshly mapped list rather than re-reading the table, so the caller gets
        // exactly what the server sent.
        val result = fetchActivityLevels().map { it.toActivityLevelEntity() }
        getDao().insertPendingRecords(result)
        return result
    }

    private suspend fun fetchSymptoms(): List<Symptom> {
        val api = RestHelperHolder.api
        val userAgent = BaseEvdabexApi.getUserAgent()
        val locale = Locale.getDefault()
        val acceptLang: String = locale.toLanguageTag()

        // Uses the same headers as fetchActivityLevels, against the symptoms endpoint.
        return api.getAllSymptoms("RestController.autoAuthtoken", userAgent, acceptLang)
    }

    suspend fun getAllSymptoms(): List<Symptom2> {

        // Follows the same cache-first pattern as getAllActivityLevels, reading through
        // getActivityLevelRecords. An empty result triggers downloadAllSymptoms.
        val result: List<Symptom2> =
            getDao().getActivityLevelRecords().takeIf { it.isNotEmpty() } ?: run {
                Timber.w("No Symptoms available. Attempting refresh")
                downloadAllSymptoms()
            }

        Timber.d("getAllSymptoms: $result")

        return result
    }

    suspend fun downloadAllSymptoms(): List<Symptom2> {
        val result = fetchSymptoms().map { it.toSymptomEntity() }
        getDao().insertSymptomRecords(result)
        return result
    }

    /**
     * createdAt arrives as an RFC 3339 string and is parsed by DateFileUtil before storage.
     */
    private fun Symptom.toSymptomEntity(): Symptom2 = Symptom2(
        createdAt = DateFileUtil.parseRfc3339(this.createdAt),
        name = this.name,
        id = this.id
    )

    /**
     * The API's order field is stored as orderID; hidden is copied unchanged.
     */
    private fun ActivityLevel.toActivityLevelEntity(): ActivityLevelEntity =
        ActivityLevelEntity(
            createdAt = DateFileUtil.parseRfc3339(this.createdAt),
            name = this.name,
            id = this.id,
            orderID = this.order,
            hidden = this.hidden
        )

    // Builds the upload body for a cached EKG, reading both ATC files from disk
    private fun buildPendingEkgPostBody(pending: PendingEkgEntity): PendingEkgPostBody {
        // Algorithm details are optional. A row without algDetail is sent with a null
        // algorithm-detail object instead of failing.
        val details = pending.algDetail
        val algorithmDetail = if (details != null) {
            // The arguments are positional, so their order must match the
            // AlgorithmDetailPostEntity constructor exactly.
            AlgorithmDetailPostEntity(
                details.afibResult,
                details.algSuiteVersion,
                details.errors,
                details.kaiResult,
                details.kaiVersion,
                details.noiseProbability,
                details.noiseResult,
                details.nsrResult,
                details.nsrProbability
            )
        } else {
            null
        }
        // These arguments are positional too. Both ATC files are read and Base64-encoded
        // synchronously here, so the calling thread blocks on file I/O. recordedAt is formatted
        // together with its UTC offset.
        return PendingEkgPostBody(
            algorithmDetail,
            pending.algPackage,
            pending.algDetermination,
            DateFileUtil.readBase64(File(pending.atcFileEnhanced)),
            DateFileUtil.readBase64(File(pending.atcFileOriginal)),
            pending.bpm,
            pending.inverted,
            pending.localId,
            pending.recDeviceSerialNumber,
            DateFileUtil.formatWithOffset(pending.recordedAt),
            pending.requestedQt
        )
    }

    suspend fun hasUnsyncedData(): Boolean {

        // The three counting coroutines run concurrently on IO threads, so an AtomicInteger keeps
        // their increments from being lost.
        val unsyncedRecords = AtomicInteger(0)
        // coroutineScope suspends until all three launches finish, so the count read below is
        // complete. If any counter throws, the others are cancelled and the exception is rethrown.
        // The join applies to the last launch's Job, which has already completed.
        coroutineScope {

            launch(Dispatchers.IO) {
                countUnsyncedEkgs(unsyncedRecords)
            }

            launch(Dispatchers.IO) {
                countUnsyncedSymptoms(unsyncedRecords)
            }

            launch(Dispatchers.IO) {
                countUnsyncedActivityLevels(unsyncedRecords)
            }
        }.join()

        Timber.d("Counted Records: ${unsyncedRecords.get()} on thread ${Thread.currentThread().name}")
        // Any non-zero total, from any of the three counters, means something is still unsynced.
        return unsyncedRecords.get() > 0
    }

    /**
     * Runs in the caller scope's context and uploads EKGs one at a time in list order. The first
     * failure ends the loop and propagates, leaving that EKG and every later one stored for the
     * next call.
     */
    suspend fun uploadAllPendingEkgs(scope: CoroutineScope): List<PendingEkgEntity> = withContext(scope.coroutineContext) {

        // Stored EKG rows are read through getActivityLevelEntities, the same query that
        // deleteUploadedEkg searches.
        val pending = getDao().getActivityLevelEntities()

        Timber.d("Uploading pending ekgs: $pending")
        for (ekg in pending) {
            coroutineScope {
                pendingEkgUploader(ekg)
            }
        }
        // Returns the list read at the start; this line is reached only when every upload
        // succeeded.
        pending
    }

    // Uses GlobalScope coroutine scope.
    fun uploadAllPendingEkgsAsync(
        onSuccess: (List<PendingEkgEntity>) -> Unit,
        onFailure: (Exception) -> Unit
    ) = uploadAllPendingEkgsAsyncInternal(GlobalScope, onSuccess, onFailure)

    /**
     * The public entry point always passes GlobalScope, so the upload is not tied to any caller's
     * lifecycle.
     */
    private fun uploadAllPendingEkgsAsyncInternal(
        scope: CoroutineScope,
        success: (List<PendingEkgEntity>) -> Unit,
        failure: (Exception) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            try {
                val uploaded = uploadAllPendingEkgs(scope)
                Timber.v("Uploaded Pending EKG records: $uploaded")
                // The result is delivered on the main thread by a new launch in the same scope;
                // failures take the same route.
                scope.launch(Dispatchers.Main) { success(uploaded) }
            } catch (ex: Exception) {
                Timber.w("Could not upload all EKGs")
                scope.launch(Dispatchers.Main) { failure(ex) }
            }
        }
    }

    suspend fun cachingUploadEkg(
        recordResult: RecordResult,
        evaluation: EvaluationResult,
    ): EkgPostResponse {

        val toBeUploadedEkg = AiResultMapper.buildEcgRecord(recordResult, evaluation)
        // The row is inserted before the POST, so if the request fails or throws, it stays stored
        // for uploadAllPendingEkgs to send later.
        Timber.d("cachingUploadEkg: Storing $toBeUploadedEkg")
        // First store the EKG as a pending upload
        getDao().insertActivityLevelEntity(toBeUploadedEkg)

        // Then upload it
        Timber.d("POSTing EKG $toBeUploadedEkg")
        // execute() blocks the current thread for the whole request; cachingUploadEkgAsync runs
        // this on Dispatchers.IO.
        val api = RestHelperHolder.api
        val response = api
            .postRecording(RestHelperHolder.authHeader, buildPendingEkgPostBody(toBeUploadedEkg))
            .execute()

        Timber.d("POST EKG complete: $response")
        // A non-2xx response becomes an HttpException, and the stored row is left in place.
        if (!response.isSuccessful) {
            throw HttpException(response)
        }

        // Only after a successful response is the stored row removed, through deleteDevice keyed
        // by localId. body()!! throws NullPointerException if the response has no body.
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
        // Only the server's publicId reaches success. cachingUploadSymptoms and
        // cachingUploadActivityLevels take that value as ekgPublicId.
        scope.launch(Dispatchers.IO) {
            try {
                val response = cachingUploadEkg(recordResult, evaluation)
                scope.launch(Dispatchers.Main) { success(response.publicId) }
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
        // An empty list is returned at once, without touching the database or the network.
        if (symptoms.isEmpty()) {
            Timber.w("No symptoms to store")
            return symptoms
        }

        // The symptoms are stored before posting, so a failed POST leaves them in the database.
        Timber.d("cachingUpload: Adding symptoms for list $symptoms")
        // First store the symptoms as a pending upload
        storePendingSymptomsToDb(symptoms)

        // Then upload it
        Timber.d("cachingUpload: Posting symptoms")
        val api = RestHelperHolder.api
        // Each symptom is sent as its id and note, addressed by the EKG's server public ID rather
        // than its local ID.
        val response = api
                .postSymptomsForEkg(
                    "RestController.autoAuthtoken",
                    ekgPublicId,
                    symptoms.map { SymptomPostEntity(it.id, it.note) })
                .execute()

        // On failure the stored rows remain and the exception reaches the caller.
        if (!response.isSuccessful) {
            throw HttpException(response)
        }

        // Cleanup calls deleteEcgRecording with each item's ekgLocalId, the same call
        // storePendingSymptomsToDb uses on existing links.
        symptoms.forEach {
            Timber.d("Deleting symptom $it")
            getDao().deleteEcgRecording(it.ekgLocalId)
        }

        return symptoms
    }

    suspend fun storePendingSymptomsToDb(symptoms: List<PendingSymptom>) {
        if (symptoms.isEmpty()) {
            return
        }

        Timber.d("Storing $symptoms")

        // Only the first item's ekgLocalId is used to look up existing links, so the list is
        // expected to belong to a single EKG. Each existing link goes to deleteEcgRecording before
        // insertActivityLevelLinks writes the new list.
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
        // The work runs in the caller's scope, so cancelling that scope also cancels the upload
        // and its callbacks.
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
        // An empty list is returned at once, without storing or posting anything.
        if (activityLevels.isEmpty()) {
            Timber.w("No activity levels to store")
            return activityLevels
        }

        Timber.d("cachingUpload: Adding activity levels for upload $activityLevels")
        // First store the activity levels as a pending upload
        storePendingActivityLevelsToDb(activityLevels)

        Timber.d("cachingUpload: Posting activity levels")
        val api = RestHelperHolder.api
        // Each entry is sent as its id and note under the EKG's public ID, using the same literal
        // first argument as the catalog fetches.
        val response = api
                .postActivityLevelsForEkg(
                    "RestController.autoAuthtoken",
                    ekgPublicId,
                    activityLevels.map { ActivityLevelPostEntity(it.id, it.note) })
                .execute()

        // On failure the stored rows stay and the exception propagates.
        if (!response.isSuccessful) {
            throw HttpException(response)
        }

        // Cleanup calls deleteSymptomsFor with each item's ekgLocalId, the same call
        // storePendingActivityLevelsToDb uses on existing records.
        activityLevels.forEach {
            Timber.d("Deleting activity level $it")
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

        Timber.d("Storing $activityLevels")

        // Existing records are looked up only by the first item's ekgLocalId, so all items should
        // share one EKG. Each existing record is passed to deleteSymptomsFor before
        // insertActivityLevelRecords writes the new list.
        val localId = activityLevels[0].ekgLocalId
        getDao().getSymptomRecordsFor(localId).forEach { link ->
            getDao().deleteSymptomsFor(link.ekgLocalId)
        }

        getDao().insertActivityLevelRecords(activityLevels)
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
        Timber.d("!! TODO check for uploaded EKGs and delete with ATC files.")
        // The coroutine is launched without a dispatcher, so the DAO calls run on the caller
        // scope's own dispatcher.
        coroutineScope.launch {
            // The code looks for a stored EKG whose localId equals the given ekgPublicId. A match
            // has its row and both ATC files removed and reports true; no match reports false.
            try {
                // check for ekgs already in the cache
                val deleted = getDao().getActivityLevelEntities().find { it.localId == ekgPublicId }?.let {
                    // delete the pending record and its files if it is found
                    Timber.d("deleted EKGs found! $it")
                    getDao().deleteDevice(it.localId)
                    deleteEkgFiles(it)
                    true
                } ?: run {
                    Timber.d("deleted EKGs was not found!")
                    false
                }
                coroutineScope.launch(Dispatchers.Main) { success(deleted) }
            } catch (e: Exception) {
                coroutineScope.launch(Dispatchers.Main) { failure(e) }
            }
        }
    }

    fun storePendingActivityLevelsToDbAsync(
        list: List<PendingActivityLevelEntity>,
        coroutineScope: CoroutineScope,
        onSuccess: (List<PendingActivityLevelEntity>) -> Unit,
        onFailure: (Exception) -> Unit) {
        // This only stores the list without posting it; success receives the same list that was
        // passed in.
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
        // File.delete returns false instead of throwing when a file is missing, and both results
        // are ignored.
        File(pending.atcFileOriginal).delete()
        File(pending.atcFileEnhanced).delete()
    }

    fun hasUnsyncedDataAsync(coroutineScope: CoroutineScope, block: ((Boolean) -> Unit)) {
        // There is no try/catch here. An exception from hasUnsyncedData goes to the scope's
        // handler, and block is never called. The inner launch is a child of this coroutine and
        // switches to the main thread.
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

        // The exception is logged here before it is handed to failure on the main thread.
        coroutineScope.launch(Dispatchers.IO) {
            try {
                val record = getAllActivityLevels()
                coroutineScope.launch(Dispatchers.Main) { block(record) }
            } catch (e: Exception) {
                Timber.w(e, "Could not fetch Activity Levels")
                coroutineScope.launch(Dispatchers.Main) { failure(e) }
            }
        }
    }

    fun getAllSymptomsAsync(
        coroutineScope: CoroutineScope,
        block: (List<Symptom2>) -> Unit,
        failure: (Exception) -> Unit) {
        // Works the same way as getAllActivityLevelsAsync, but for the symptom catalog.
        coroutineScope.launch(Dispatchers.IO) {
            try {
                val record = getAllSymptoms()
                coroutineScope.launch(Dispatchers.Main) { block(record) }
            } catch (e: Exception) {
                Timber.w(e, "Failed to refresh symptoms")
                coroutineScope.launch(Dispatchers.Main) { failure(e) }
            }
        }
    }

    fun storePendingSymptomsToDbAsync(
        list: List<PendingSymptom>,
        coroutineScope: CoroutineScope,
        onSuccess: (List<PendingSymptom>) -> Unit,
        onFailure: (Exception) -> Unit) {
        // This only stores the list, with no network call; onSuccess receives the list that was
        // passed in.
        coroutineScope.launch(Dispatchers.IO) {
            try {
                storePendingSymptomsToDb(list)
                coroutineScope.launch(Dispatchers.Main) { onSuccess(list) }
            } catch (e: Exception) {
                coroutineScope.launch(Dispatchers.Main) { onFailure(e) }
            }
        }
    }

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
        Timber.v("Launching upload activities")
        // Reads through getSymptomRecordsFor and clears through deleteSymptomsFor, the same DAO
        // pair that storePendingActivityLevelsToDb and cachingUploadActivityLevels use, so it
        // sends what those methods stored for this EKG.
        val activityLevelsForPendingEkg = getDao().getSymptomRecordsFor(pendingEkg.localId)
        val activityLevelsPostEntities = activityLevelsForPendingEkg.map { ActivityLevelPostEntity(it.id, it.note) }

        // If nothing is stored for this EKG, no request is made.
        if (!activityLevelsPostEntities.isEmpty()) {

            Timber.d("POSTing Activity List $activityLevelsPostEntities")

            // The entries are posted under rec.publicId, the server ID returned by the EKG POST,
            // so this can only run after that POST succeeded.
            val postActivityResponse = webapp
                    .postActivityLevelsForEkg("RestController.autoAuthtoken", rec.publicId, activityLevelsPostEntities)
                    .execute()
            Timber.d("POSTed Activity Levels: $postActivityResponse")
            // A failure throws before the local rows are cleared. Inside parallelUploadLauncher,
            // it also cancels the sibling symptom upload.
            if (!postActivityResponse.isSuccessful) {
                throw HttpException(postActivityResponse)
            }
            Timber.d("Uploaded Activity Levels $activityLevelsPostEntities")

            activityLevelsForPendingEkg.forEach {
                getDao().deleteSymptomsFor(it.ekgLocalId)
            }
        }
    }

    /**
     * Helper to upload all pending symptoms.
     */
    private suspend fun symptomsUploader(pendingEkg: PendingEkgEntity, webapp: SdkWebapp, rec: EkgPostResponse) {
        Timber.v("Launching upload symptoms")
        // Reads through getActivityLevelLinksFor and clears through deleteEcgRecording, matching
        // storePendingSymptomsToDb and cachingUploadSymptoms.
        val symptomsForPendingEkg = getDao().getActivityLevelLinksFor(pendingEkg.localId)
        val symptomsPostBody = symptomsForPendingEkg.map { SymptomPostEntity(it.id, it.note) }
        // If there are no stored symptoms, no request is sent.
        if (!symptomsPostBody.isEmpty()) {

            Timber.d("POSTing symptoms $symptomsPostBody")
            val postSymptomsResponse = webapp
                    .postSymptomsForEkg("RestController.autoAuthtoken", rec.publicId, symptomsPostBody)
                    .execute()
            Timber.d("POSTed symptoms $postSymptomsResponse")
            // A failure throws before any local row is cleared.
            if (!postSymptomsResponse.isSuccessful) {
                throw HttpException(postSymptomsResponse)
            }

            Timber.d("Uploaded symptoms $symptomsPostBody")

            symptomsForPendingEkg.forEach {
                getDao().deleteEcgRecording(it.ekgLocalId)
            }
        }
    }

    /**
     * Helper to launch parallel uploads of symptoms and activity levels.
     */
    private suspend fun parallelUploadLauncher(pendingEkg: PendingEkgEntity, webapp: SdkWebapp, response : EkgPostResponse): Job {
        // coroutineScope returns only after both children finish, so both uploads are done before
        // the Job is returned. If either throws, the other is cancelled and the exception
        // propagates to pendingEkgUploader. The returned Job is the symptom launch.
        return coroutineScope {
            Timber.v("starting parallel symptoms/activities")
            Timber.d("Uploading for EKG with localId ${pendingEkg.localId} and public ID ${response.publicId}")

            launch { activityLevelsUploader(pendingEkg, webapp, response) }

            launch { symptomsUploader(pendingEkg, webapp, response) }
        }
    }

    /**
     * Uploads a pending EKG, then its activity levels and symptoms, and removes it locally.
     */
    private suspend fun pendingEkgUploader(pendingEkg: PendingEkgEntity) {
        Timber.v("Starting upload of $pendingEkg")
        val webapp = RestHelperHolder.api

        // This is the same blocking POST as cachingUploadEkg with authHeader. The body is rebuilt
        // from the stored row and its files on disk.
        val postResponse = webapp
                .postRecording(RestHelperHolder.authHeader,
                               buildPendingEkgPostBody(pendingEkg)
                ).execute()
        Timber.d("uploadAllPendingEkgs(): Response is $postResponse")
        // On failure nothing is removed, so this EKG stays stored for the next
        // uploadAllPendingEkgs call.
        if (!postResponse.isSuccessful) {
            throw HttpException(postResponse)
        }
        val pendingEkgItem = postResponse.body()!!
        Timber.d("COMPLETED POST OF $pendingEkgItem")

        // Now it's time for the parallel launches of symptoms and activities
        val join = parallelUploadLauncher(pendingEkg, webapp, pendingEkgItem)

        // The Job has already completed, because parallelUploadLauncher suspends until both
        // uploads end.
        join.join()

        // This is reached only when the EKG, its activity levels and its symptoms were all
        // accepted. The row is removed first, then both ATC files.
        getDao().deleteDevice(pendingEkg.localId)
        deleteEkgFiles(pendingEkg)

        Timber.v("Done uploading ekg $pendingEkg!")
    }
}
