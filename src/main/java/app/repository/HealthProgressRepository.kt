/*
 * Keeps one health-details progress record in step between the local database and the web service,
 * with each operation returned as a Flowable that runs on the io scheduler. The DAO comes from a
 * Hilt entry point on every use. Writes store the record locally before posting it. A successful
 * server reply is stored again with dirty cleared. Reading progress first tries to post a dirty
 * local record, ignoring any failure, and then loads the server copy.
 */
package app.repository

import app.database.wrapper.AliveDaoFacade
import app.webapp.WebAppService
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.ErrorReporter
import com.evdabex.data.local.model.HealthDetailsProgressEntity
import logging.Logger2
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import dagger.hilt.android.EntryPointAccessors

class HealthProgressRepository  private constructor()  {

    interface ProgressDatabase {

        fun getDaoFacade(): AliveDaoFacade
    }


    /**
     * Emits the newest local record once; a null result from the DAO fails the stream through the
     * !! instead of completing empty, and that error is reported and then logged.
     */
    val localProgress: Flowable<HealthDetailsProgressEntity>
        get() = Flowable.fromCallable { dao.queryLatestHealthDetails()!! }
            .subscribeOn(Schedulers.io())
            .doOnError { throwable: Throwable? ->
                ErrorReporter.recordException(
                    (throwable)!!
                )
            }
            .doOnError { throwable: Throwable? ->
                Logger2.getInstance().debug(
                    "Error in getting HealthDetailsProgress from local db $throwable"
                )
            }

    fun getDatabase(): ProgressDatabase {
        // Looks up the ProgressDatabase entry point from the application's Hilt component; dao
        // calls this on every access.
        return EntryPointAccessors.fromApplication(AliveECGApp.getAppContext().getApplicationContext(), ProgressDatabase::class.java)
    }

    val progress: Flowable<HealthDetailsProgressEntity>
        get() = syncThenLoad()


    fun saveProgress(data: HealthDetailsProgressEntity): Flowable<HealthDetailsProgressEntity> {
        // The local write comes first, so a failed post still leaves the record stored with
        // whatever dirty value the caller set; only the server's reply is marked clean, written
        // and emitted.
        return Completable.fromAction { upsertLocal(data) }
            .andThen(submitToServer(data))
            .map { healthDetailsProgressEntity ->
                healthDetailsProgressEntity.dirty = false
                upsertLocal(healthDetailsProgressEntity)
            }
            .subscribeOn(Schedulers.io())
            .doOnError { throwable: Throwable? ->
                ErrorReporter.recordException(
                    (throwable)!!
                )
            }
            .doOnError { throwable: Throwable? ->
                Logger2.getInstance().debug(
                    "Error in submitting HealthDetailsProgress $throwable"
                )
            }
    }

    fun fetchProgress(): Flowable<HealthDetailsProgressEntity> {
        // Server records are stored with dirty cleared because they match the server; this
        // reporter sits before map, so it sees only server failures.
        return fetchFromServer().subscribeOn(Schedulers.io())
            .doOnError { throwable: Throwable? ->
                ErrorReporter.recordException(
                    (throwable)!!
                )
            }
            .map { healthDetailsProgress ->
                healthDetailsProgress.dirty = false
                upsertLocal(healthDetailsProgress)
            }
    }

    /**
     * Resolved through EntryPointAccessors on every access rather than cached.
     */
    val dao: AliveDaoFacade
        get() = getDatabase().getDaoFacade()


    fun refreshProgress(): Flowable<HealthDetailsProgressEntity> {
        // Unlike fetchProgress, the server record is stored with its dirty flag exactly as
        // received.
        return fetchFromServer()
            .doOnError { throwable: Throwable ->
                ErrorReporter.recordException(
                    (throwable)
                )
            }
            .doOnError { throwable: Throwable? ->
                Logger2.getInstance().debug(
                    "Error in getting HealthDetailsProgress from server $throwable"
                )
            }
            .map { healthDetailsProgressEntity ->
                upsertLocal(healthDetailsProgressEntity)
            }
            .subscribeOn(Schedulers.io())
    }

    private fun readLocalWithDirtySync(): Flowable<HealthDetailsProgressEntity> {
        // Emits the stored record unchanged or, when it is dirty, the server's reply to posting
        // it; that reply is not written back to the database here.
        return Flowable.fromCallable { dao.queryLatestHealthDetails() }
            .flatMap { healthDetailsProgressEntity ->
                // A dirty entity is posted to the server before the sequence continues
                if (healthDetailsProgressEntity.dirty) {
                    submitToServer(healthDetailsProgressEntity)
                } else {
                    Flowable.just(healthDetailsProgressEntity)
                }
            }
            .subscribeOn(Schedulers.io())
            .doOnError { throwable: Throwable? ->
                ErrorReporter.recordException(
                    (throwable)!!
                )
            }
            .doOnError { throwable: Throwable? ->
                Logger2.getInstance().error(
                    throwable, "Health Progress Entity syncUp error")
            }
    }

    // Errors of the local sync step are ignored so the server fetch always runs
    private fun syncThenLoad(): Flowable<HealthDetailsProgressEntity> {
        // ignoreElements drops whatever the sync emits, so subscribers receive only the records
        // from fetchProgress.
        return readLocalWithDirtySync().ignoreElements()
            .onErrorComplete()
            .andThen(fetchProgress())
    }

    private fun upsertLocal(healthDetailsProgressEntity: HealthDetailsProgressEntity): HealthDetailsProgressEntity {
        // Returns the same entity so callers can use this directly inside map.
        dao.saveHealthDetailsProgress(healthDetailsProgressEntity)
        return healthDetailsProgressEntity
    }

    private fun submitToServer(healthDetailsProgressEntity: HealthDetailsProgressEntity): Flowable<HealthDetailsProgressEntity> {
        return WebAppService.getInstance().postHealthDetailProgress(healthDetailsProgressEntity)
    }

    private fun fetchFromServer(): Flowable<HealthDetailsProgressEntity> {
        return WebAppService.getInstance().getHealthDetailProgress()
    }

    companion object {
        @Volatile
        private var sHealthProgressRepository: HealthProgressRepository? = null

        val instance: HealthProgressRepository
            get() {
                val current = sHealthProgressRepository
                if (current == null) {
                    // Double-checked locking: the volatile field makes a published instance
                    // visible to the unlocked read, and the second check under the lock stops two
                    // threads from each creating one.
                    val created = synchronized(this) {
                        sHealthProgressRepository ?: HealthProgressRepository().also { sHealthProgressRepository = it }
                    }
                    return created
                }
                return current
            }
    }
}
