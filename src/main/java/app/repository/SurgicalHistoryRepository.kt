/*
 * Keeps surgical history entries in a local surgical_history table in step with a web service,
 * returning each operation as an RxJava Flowable. Write operations store the entities locally,
 * send them to the server, then store the returned items with dirty cleared. If any step fails,
 * the caller gets back the entities it passed in. The history stream uploads the stored rows, then
 * downloads the remote list and stores it.
 */
package app.repository

import app.data.EcgCursorFactory
import app.database.wrapper.AliveDaoFacade
import app.webapp.WebAppService
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.ErrorReporter
import com.evdabex.aliveecg.UserProfile
import com.evdabex.data.local.model.SurgicalEntity
import timber.log.Timber
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import dagger.hilt.android.EntryPointAccessors
import retrofit2.adapter.rxjava2.Result

class SurgicalHistoryRepository {

    /**
     * share() lets concurrent subscribers use one sync run. A subscriber arriving after that run
     * has ended starts a new one.
     */
    val history: Flowable<List<SurgicalEntity>> = syncUpHistory().share()

    companion object {
        @Volatile
        private var currentInstance: SurgicalHistoryRepository? = null

        // The second null check inside synchronized stops two threads that both saw null from each
        // creating an instance.
        fun getInstance(): SurgicalHistoryRepository =
            currentInstance ?: synchronized(this) {
                currentInstance ?: SurgicalHistoryRepository().also {
                    currentInstance = it
                }
            }
    }

    private fun addSurgicalHistory2(entities: List<SurgicalEntity>): Flowable<MutableList<SurgicalEntity>> =
        WebAppService
            .getInstance()
            .postSurgicalHistory(entities)

    private fun addSurgicalHistoryRaw(entities: List<SurgicalEntity>): Flowable<MutableList<SurgicalEntity>> {
        return WebAppService
            .getInstance()
            .postSurgicalHistory(entities)
    }

    /**
     * The profile load must succeed before the list is requested. Request failures come back
     * inside Retrofit's Result rather than as stream errors.
     */
    private fun fetchRemoteHistory(): Flowable<Result<List<SurgicalEntity>>> {
        return UserProfile
            .loadProfileAsync()
            .map { profile ->
                profile.publicId
            }.flatMapPublisher {
                WebAppService
                    .getInstance()
                    .surgicalHistory
            }
    }

    private fun getDbRepository(): AliveDaoFacade = getDatabase().dbRepository()
    private fun getSqlHelper(): EcgCursorFactory = getDatabase().getRepository()

    private fun getDatabase(): DatabaseComponent {
        return EntryPointAccessors.fromApplication(
            AliveECGApp.getAppContext().applicationContext!!,
            DatabaseComponent::class.java
        )
    }

    // Uploads the locally stored entries; nothing is sent when there are none.
    private fun readLocalHistory() = EcgCursorFactory()
        .observeEcgRows { getDbRepository().querySurgicalHistoryCursor() }
        .map(SurgicalEntity.Companion::fromCursor)
        .toList()
        .flatMapPublisher { items ->
            if (items.isEmpty()) {
                // Completes with no items, so syncUpHistory goes straight on to the download.
                Flowable.empty()
            } else {
                addSurgicalHistoryRaw(items)
            }
        }
        .subscribeOn(Schedulers.io())
        .doOnError { ErrorReporter.recordException(it) }
        .doOnError { Timber.w(it, "Surgical History syncUp error") }

    // Pushes local entries first, then pulls the remote list even if the push failed.
    private fun syncUpHistory() = readLocalHistory()
        .ignoreElements()
        .onErrorComplete()
        .andThen(fetchRemoteEntities())
        .share()

    private fun updateRemoteHistory(entities: List<SurgicalEntity>): Flowable<MutableList<SurgicalEntity>> =
        WebAppService
            .getInstance()
            .putSurgicalHistory(entities)

    /**
     * fromAction defers the write until subscription; the entity itself is then emitted so the
     * chain can carry it onward.
     */
    private fun insertSurgicalEntity(it: SurgicalEntity): Flowable<SurgicalEntity> {
        return Completable.fromAction {
            EcgCursorFactory().insertOrUpdateByClientId(
                "surgical_history",
                it.toContentValues()
            )
        }.andThen(Flowable.just(it))
    }

    /**
     * Example: a body of three items where the second write throws returns a list holding only the
     * first, because the catch ends the loop.
     */
    private fun writeResponseItems(result: Result<List<SurgicalEntity>>): List<SurgicalEntity> {
        val items = arrayListOf<SurgicalEntity>()
        try {
            if (result.response() != null && result.response()!!.body() != null) {
                result.response()!!.body()!!.forEach { item ->
                    EcgCursorFactory().insertOrUpdateByClientId(
                        "surgical_history",
                        item.toContentValues()
                    )
                    items.add(item)
                }
            } else {
                // Reached for a Result holding a network failure or a response without a body. An
                // empty list is then returned.
                Timber.d("Error writeItems into Surgical DB. Response body is null.")
            }
        } catch (e: Exception) {
            Timber.e(e, "Error writeItems into Surgical DB")
        }
        return items
    }

    /**
     * Any error is recorded and replaced by the input entities. A run that fails midway can
     * therefore emit some server items followed by all the originals. Local writes run on the io
     * scheduler because subscribeOn is applied last.
     */
    fun insertEntities(entities: List<SurgicalEntity>): Flowable<SurgicalEntity> {
        return Flowable.fromIterable(entities)
            .flatMap {
                insertSurgicalEntity(it)
            }
            .ignoreElements().andThen(
                addSurgicalHistoryRaw(entities)
            ).flatMap {
                Flowable.fromIterable(it)
            }.doOnNext {
                // The second write stores the server's copy with dirty cleared. It lands over the
                // row written before the upload when the client ids match.
                it.dirty = false
            }.flatMap {
                insertSurgicalEntity(it)
            }
            .doOnError { ErrorReporter.recordException(it) }
            .onErrorResumeNext(Flowable.fromIterable(entities))
            .subscribeOn(Schedulers.io())
    }

    /**
     * Reads the entries not deleted and emits them as one list, which is empty when there are none.
     */
    fun loadLocalEntities(): Flowable<List<SurgicalEntity>> {
        // readLocalHistory instead uploads querySurgicalHistoryCursor rows through a new
        // EcgCursorFactory rather than this Hilt-provided one.
        return getSqlHelper()
            .observeEcgRows { getDbRepository().queryActiveSurgicalHistoryCursor() }
            .map(SurgicalEntity.Companion::fromCursor)
            .toList()
            .toFlowable()
            .subscribeOn(Schedulers.io())
    }

    /**
     * Same steps and error fallback as insertEntities.
     */
    fun saveEntities(entities: List<SurgicalEntity>): Flowable<SurgicalEntity> {
        return Flowable.fromIterable(entities)
            .flatMap {
                insertSurgicalEntity(it)
            }
            .ignoreElements().andThen(
                addSurgicalHistoryRaw(entities)
            ).flatMap {
                Flowable.fromIterable(it)
            }.doOnNext {
                it.dirty = false
            }.flatMap {
                insertSurgicalEntity(it)
            }
            .doOnError { ErrorReporter.recordException(it) }
            .onErrorResumeNext(Flowable.fromIterable(entities))
            .subscribeOn(Schedulers.io())
    }

    /**
     * Errors from profile loading or the service are recorded and still reach the subscriber. The
     * database writes happen inside map.
     */
    fun fetchRemoteEntities(): Flowable<List<SurgicalEntity>> {
        return fetchRemoteHistory()
            .subscribeOn(Schedulers.io())
            .doOnError { ErrorReporter.recordException(it) }
            .map(::writeResponseItems)
    }

    /**
     * Same as saveEntities, except that the upload uses putSurgicalHistory.
     */
    fun updateEntities(entities: List<SurgicalEntity>): Flowable<SurgicalEntity> {
        return Flowable.fromIterable(entities)
            .flatMap {
                insertSurgicalEntity(it)
            }
            .ignoreElements().andThen(
                updateRemoteHistory(entities)
            ).flatMap {
                Flowable.fromIterable(it)
            }.doOnNext {
                it.dirty = false
            }.flatMap {
                insertSurgicalEntity(it)
            }
            .doOnError { ErrorReporter.recordException(it) }
            .onErrorResumeNext(Flowable.fromIterable(entities))
            .subscribeOn(Schedulers.io())
    }

    /**
     * Resolved through EntryPointAccessors.fromApplication on every database access, since
     * getDatabase does not cache it.
     */
    interface DatabaseComponent {
        fun dbRepository(): AliveDaoFacade
        fun getRepository(): EcgCursorFactory
    }

}
