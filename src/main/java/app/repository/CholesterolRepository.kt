package app.repository

import android.content.Context
import app.data.EcgCursorFactory
import logging.Logger2
import app.util2.DateTimeUtil
import app.webapp.StartTokenStore
import app.webapp.WebAppService
import com.evdabex.aliveecg.ErrorReporter
import com.evdabex.aliveecg.UserProfile
import com.evdabex.data.local.model.CholesterolEntity
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime
import retrofit2.adapter.rxjava2.Result

class CholesterolRepository(context: Context) {

    companion object {
        @Volatile
        private var INSTANCE: CholesterolRepository? = null
        fun getInstance(context: Context): CholesterolRepository = INSTANCE ?: synchronized(this) {
            // The application context is stored so the singleton never keeps an Activity alive.
            INSTANCE ?: CholesterolRepository(context.applicationContext).also { INSTANCE = it }
        }
    }

    private var tokenPreferences = StartTokenStore(
        "key_cholesterol_token",
        context
    )

    // Reads the cholesterol table from the local db and posts its entries to the server if there are any
    private fun loadCholesterolEntries() =
        EcgCursorFactory()
            .observeEcgRows { EcgCursorFactory.queryCholesterolCursor() }
            .map { CholesterolEntity.fromCursor(it) }
            .toList()
            .flatMapPublisher { cholesterolEntries ->
                if (cholesterolEntries.isEmpty()) Flowable.empty() else addCholesterolEntries(cholesterolEntries)
            }
            .subscribeOn(Schedulers.io())
            .doOnError { ErrorReporter.recordException(it) }
            .doOnError { Logger2.logger.warn(it, "Cholesterol syncUp error") }

    // Sends the local entries to the cloud, ignoring errors, then fetches the remote entries
    private fun syncUp() =
            loadCholesterolEntries()
                    .ignoreElements()
                    .onErrorComplete()  // Completable
                    .andThen(
                        fetchRemoteEntries()
                    )
                    .share()

    // Shared Flowable of the entries written to the local db after a sync
    val cholesterolFlowable : Flowable<List<CholesterolEntity>> = syncUp().share()

    // Save the entity in the local database. This will do an insert or an update.
    private fun saveEntity(entity: CholesterolEntity): Flowable<CholesterolEntity> =
            Completable
                    .fromAction {
                        // fromAction is lazy, so the row is written only when the returned
                        // Flowable is subscribed, on that subscriber's thread.
                        EcgCursorFactory().insertOrUpdateByClientId(
                                "cholesterol",
                                entity.toContentValues()
                        )
                    }
                    .andThen(Flowable.just(entity))

    /**
     * Writes the items of the response body into the local database and returns them.
     * Returns an empty list if the response body is null or writing fails.
     */
    private fun writeResponseItems(listResult: Result<List<CholesterolEntity>>): List<CholesterolEntity> {
        val responseData = mutableListOf<CholesterolEntity>()
        try {
            // A missing response (transport failure) and a null body are both logged and yield an
            // empty list, not an error, so the stream keeps going.
            if (null == listResult.response() || listResult.response()?.body() == null) {
                Logger2.logger.warn("Error writeItems into Cholesterol DB. Response body is null.")
            } else {
                listResult.response()?.body()?.let {
                    for (item in it) {
                        EcgCursorFactory().insertOrUpdateByClientId(
                                "cholesterol",
                                item.toContentValues()
                        )
                        // An item is added only after its write succeeds, so if a write throws,
                        // the list holds just the items written before it.
                        responseData.add(item)
                    }
                }
            }
        } catch (exception: Exception) {
            Logger2.logger.error(exception, "Error writeItems into Cholesterol DB")
        }
        return responseData
    }

    /**
     * Sends the list of cholesterol entries to the WebService
     */
    private fun addCholesterolEntries(list : List<CholesterolEntity>) : Flowable<List<CholesterolEntity>> {
        return WebAppService.getInstance().postCholesterol(list)
    }

    /**
     * Fetches the cholesterol results for the public id of the user's profile from the WebService.
     */
    private fun fetchCholesterolResults(): Flowable<Result<List<CholesterolEntity>>> {
        // The profile's publicId is the id sent to the server, so nothing is fetched until the
        // profile has loaded.
        return UserProfile
                .loadProfileAsync()
                .map { it.publicId }
                .flatMapPublisher { userId ->
                    WebAppService.getInstance().getCholesterol( userId )
                }
    }

    /**
     * The cholesterol entities stored in the local db that were recorded on the same day as the given date.
     */
    fun getEntitiesByDate(date: DateTime): Flowable<CholesterolEntity> {
        val ecgCursorFactory = EcgCursorFactory()
        return ecgCursorFactory
                .observeEcgRows { ecgCursorFactory.queryEcgsBetween(date) }
                .map { CholesterolEntity.fromCursor(it) }
                .filter {
                    // Only entities whose updatedAt falls on the same calendar day as date are
                    // emitted, whatever range the query covers.
                    DateTimeUtil.isSameDay(it.getRecordedDateTime(it.updatedAt), date)
                }
    }

    /**
     * Saves the list of cholesterolEntities into the local db, sends them to the server and saves the
     * returned entities as not dirty. Falls back to the given entities on error.
     */
    fun saveEntities(list: List<CholesterolEntity>): Flowable<CholesterolEntity> {
        // Every entity is written locally before the upload starts, because ignoreElements waits
        // for all saves to complete. Only the server-returned entities are marked not dirty and
        // saved again. On any error the original entities are emitted instead, still in their
        // local state.
        return Flowable.fromIterable(list)
            .flatMap(this::saveEntity)
            .ignoreElements()
            .andThen (addCholesterolEntries(list))
            .flatMap { Flowable.fromIterable(it) }
            .doOnNext{ it.dirty = false }
            .flatMap(this::saveEntity)
            .doOnError { ErrorReporter.recordException(it) }
            .onErrorResumeNext (
                    Flowable.fromIterable(list)
            )
            .subscribeOn(Schedulers.io())
    }

    // Reads the list of cholesterol entries off the server and writes them into the local db.
    fun fetchRemoteEntries() : Flowable<List<CholesterolEntity>> =
        fetchCholesterolResults()
            .subscribeOn(Schedulers.io())
            .doOnError { ErrorReporter.recordException(it) }
            .map { result->
                writeResponseItems( result )
            }

}
