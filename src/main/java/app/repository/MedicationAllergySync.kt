/*
 * Keeps medication allergies in step between a local database and a web service using RxJava
 * streams. Rows flagged dirty are read through a cursor and posted, then the server's list is
 * fetched, each item is inserted locally, and the list is emitted through a shared stream so that
 * overlapping subscribers reuse one run. saveAllergies inserts items locally, uploads them, clears
 * dirty on the returned items and inserts them again. Both dependencies are looked up through a
 * Hilt entry point each time they are read.
 */
package app.repository

import dagger.hilt.android.EntryPointAccessors
import android.database.Cursor
import app.data.EcgCursorFactory
import app.database.wrapper.AliveDaoFacade
import logging.Logger2
import app.webapp.WebAppService
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.ErrorReporter
import com.evdabex.aliveecg.UserProfile
import com.evdabex.data.local.model.MedicationAllergiesEntity
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import retrofit2.adapter.rxjava2.Result

object MedicationAllergySync {

    /**
     * Hilt entry point that supplies the two dependencies, since this object is not built by the
     * dependency graph.
     */
    interface AllergyDataProvider {
        fun getRepository(): EcgCursorFactory
        fun dbRepository(): AliveDaoFacade
    }

    // Uploads local allergies first, then fetches and stores the server copy; shared by all subscribers.
    private val cachedAllergies: Flowable<List<MedicationAllergiesEntity>> =
            createSharedSync().share()

    private val dbRepository: AliveDaoFacade
        get() = dataProvider.dbRepository()

    private val apiService: EcgCursorFactory
        get() = dataProvider.getRepository()

    /**
     * Resolved again on every read, so each access to dbRepository or apiService goes back to the
     * application component and needs the application context to exist.
     */
    private val dataProvider: AllergyDataProvider
        get() = EntryPointAccessors.fromApplication(AliveECGApp.getAppContext().applicationContext, AllergyDataProvider::class.java)

    fun getCachedAllergies() = cachedAllergies

    /**
     * Every item is inserted before the upload starts, because ignoreElements waits for all
     * inserts to finish. If an insert or the upload fails, the error is reported and the input
     * list is emitted after whatever was already emitted, with dirty left as it was. For example,
     * if the upload of two items fails, the same two items are emitted.
     */
    fun saveAllergies(list: List<MedicationAllergiesEntity>): Flowable<MedicationAllergiesEntity> =
            Flowable.fromIterable(list).flatMap { writeAllergyItem(it) }
                    .ignoreElements().andThen(uploadAllergies(list))
                    .flatMap { Flowable.fromIterable(it) }
                    .doOnNext { allergy -> allergy.dirty = false }
                    .flatMap { writeAllergyItem(it) }
                    .doOnError(ErrorReporter::recordException)
                    .onErrorResumeNext(Flowable.fromIterable(list))
                    .subscribeOn(Schedulers.io())

    /**
     * onErrorComplete drops upload failures so that the fetch still runs. The uploaded list itself
     * is discarded.
     */
    private fun createSharedSync(): Flowable<List<MedicationAllergiesEntity>> =
            syncLocalToServer()
                    .ignoreElements().onErrorComplete()
                    .andThen(fetchRemoteAllergies())
                    .share()

    /**
     * Maps each row from the cursor to an entity and collects them into a single list emission.
     */
    fun loadCachedAllergies(): Flowable<List<MedicationAllergiesEntity>> =
            apiService.observeEcgRows { queryCacheCursor() }
                    .map {
                        MedicationAllergiesEntity.fromCursor(it)
                    }.toList().toFlowable().subscribeOn(Schedulers.io())

    /**
     * Only fetch errors reach doOnError. Failures while writing inside writeResponseItems are
     * logged and do not propagate.
     */
    private fun fetchRemoteAllergies(): Flowable<List<MedicationAllergiesEntity>> =
            fetchRemoteResults()
                    .subscribeOn(Schedulers.io())
                    .doOnError(ErrorReporter::recordException)
                    .map { response -> writeResponseItems(response) }

    private fun syncLocalToServer(): Flowable<List<MedicationAllergiesEntity>> =
            apiService.observeEcgRows { queryLocalCursor() }
                    .map(MedicationAllergiesEntity.Companion::fromCursor)
                    .toList()
                    .flatMapPublisher { items ->
                        when {
                            // With no dirty rows, nothing is posted and the stream completes
                            // empty, which lets the fetch go ahead.
                            items.isEmpty() -> Flowable.empty()
                            else -> uploadAllergies(items)
                        }
                    }
                    .subscribeOn(Schedulers.io())
                    .doOnError(ErrorReporter::recordException)
                    .doOnError { Logger2.logFailure(it, "MedicationAllergies syncUp error") }

    /**
     * The insert runs only on subscription, and then the item is re-emitted so it can be chained
     * downstream.
     */
    private fun writeAllergyItem(item: MedicationAllergiesEntity) =
            Completable.fromAction { writeItemToDb(item) }
                    .andThen(Flowable.just(item))

    private fun writeItemToDb(item: MedicationAllergiesEntity) {
        apiService.insertOrThrowMedicationAllergy(item.toContentValues())
    }

    /**
     * Returns the items inserted before any exception. For example, if the third of five items
     * fails, the first two are returned. A null response or a null body gives an empty list.
     */
    private fun writeResponseItems(result: Result<List<MedicationAllergiesEntity>>): List<MedicationAllergiesEntity> {
        val items = arrayListOf<MedicationAllergiesEntity>()

        try {
            if (result.response() != null && result.response()!!.body() != null) {
                for (item in result.response()!!.body()!!) {
                    apiService.insertOrThrowMedicationAllergy(item.toContentValues())
                    items.add(item)
                }
            } else Logger2.logMessage("Error writeItems into medicationAllergies DB. Response body is null.")
        } catch (ex: Exception) {
            Logger2.logError(ex, "Error writeItems into medicationAllergies DB")
        }

        return items
    }

    private fun uploadAllergies(medicationAllergyList: List<MedicationAllergiesEntity>): Flowable<List<MedicationAllergiesEntity>> =
            WebAppService.getInstance().postMedicationAllergies(medicationAllergyList)

    /**
     * The fetch starts only after the user profile has loaded.
     */
    private fun fetchRemoteResults(): Flowable<Result<List<MedicationAllergiesEntity>>> =
            UserProfile.loadProfileAsync()
                    .map { userProfile -> userProfile.publicId }
                    .flatMapPublisher { WebAppService.getInstance().medicationAllergies }

    /**
     * Only dirty rows are returned. These are the upload candidates for syncLocalToServer.
     */
    private fun queryLocalCursor(): Cursor? =
            dbRepository.queryDirtyMedicationAllergiesCursor()

    private fun queryCacheCursor(): Cursor? =
            dbRepository.queryMedicationAllergiesCursor()
}
