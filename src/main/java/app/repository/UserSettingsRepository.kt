package app.repository

import app.database.wrapper.AliveDaoFacade
import logging.Logger2
import app.webapp.WebAppService
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.ErrorReporter
import com.evdabex.data.models.UserSettings
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class UserSettingsRepository {

    /**
     * Built once per instance and shared, so the first subscriber starts the cache post and then
     * the web stream, and later subscribers join that run. When every subscriber leaves, the next
     * subscriber starts over.
     */
    private val settings: Flowable<List<UserSettings>> = buildSharedSettings().share()

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface DatabaseComponent {
        fun dbRepository(): AliveDaoFacade
    }

    private val repository: AliveDaoFacade
        get() {
            // The facade is looked up again on every access and is never cached.
            val db = database
            return db.dbRepository()
        }

    private val database: DatabaseComponent
        get() {
            val context = AliveECGApp.getAppContext().applicationContext
            return dagger.hilt.android.EntryPointAccessors.fromApplication(context, DatabaseComponent::class.java)
        }

    private val userSettingsList: Flowable<List<UserSettings>>
        get() = Flowable.defer { WebAppService.getInstance().userSettingsList } // the signed-in user at each sync

    fun getSettingById(id: Int): Single<UserSettings> {
        val repo = repository
        return repo.fetchUserSettingsSingle(id)
    }

    /**
     * Get all user settings as a shared stream. Locally cached settings are posted first,
     * then the settings are fetched from the web service and saved to the database.
     * @return Flowable of List<UserSettings>
     */
    fun getSettings(): Flowable<List<UserSettings>> {
        return settings
    }

    fun updateSettings(list: List<UserSettings>): Flowable<UserSettings> {
        // The input is saved locally before it is posted, so it is already in the database if the
        // post fails.
        return Flowable.fromCallable { saveSettings(list) }
                        .ignoreElements()
                        .andThen(postUserSettings(list))
                        .flatMap { Flowable.fromIterable(it) }
                        .doOnNext { consumer ->
                            consumer.isDirty = false
                            // Only items the post returns have dirty cleared, and each one is
                            // saved on its own.
                            saveSettings(listOf(consumer))
                        }
                        .doOnError { throwable ->
                            Logger2.error(throwable)
                            // The error is then swallowed and the caller's own list is emitted
                            // item by item, so the stream never ends in error.
                            ErrorReporter.report(throwable)
                        }
                        .onErrorResumeNext(Flowable.fromIterable(list))
                        .subscribeOn(Schedulers.io())
    }

    fun clearInstance() {
        synchronized(this) {
            instance = null
            Logger2.info("UserSettingsRepository INSTANCE is: $instance")
        }
    }

    fun loadSettingsStream(): Flowable<List<UserSettings>> {
        return userSettingsList
                        .subscribeOn(Schedulers.io())
                        .doOnError { throwable ->
                            Logger2.error(throwable)
                            ErrorReporter.report(throwable)
                        }
                        .map { userList ->
                            val list = userList.map { it.apply { isDirty = false } }
                            // Each server item has dirty cleared in place before the whole list is
                            // saved.
                            saveSettings(list)
                            list
                        }
    }

    fun loadSettingsWithCache(): Flowable<List<UserSettings>> {
        return Flowable.fromCallable {
                            val list = queryCachedSettings()
                            // A null or empty cache becomes an empty list. The flatMap then
                            // completes without posting or emitting anything.
                            if (!list.isNullOrEmpty()) list else emptyList()
                        }
                        .flatMap { cached -> if (cached.isEmpty()) Flowable.empty<List<UserSettings>>() else postUserSettings(cached) }
                        .map { userList ->
                            val list = userList.map { it.apply { isDirty = false } }
                            // The returned items are changed in place, so the emitted list holds
                            // the same objects that were saved.
                            saveSettings(list)
                            list
                        }
                        .subscribeOn(Schedulers.io())
                        .doOnError { throwable ->
                            Logger2.error(throwable)
                            ErrorReporter.report(throwable)
                        }
    }

    fun isEnabledSetting(userSetting: UserSettings?): Boolean {
        // Only the exact string "true" counts, so "TRUE", any other value or a null setting gives
        // false.
        return userSetting != null && userSetting.value == "true"
    }

    /**
     * Get all user settings from the database; if there are none, fetch them from the
     * web service when the app allows it. Non-empty results are saved to the database.
     */
    fun getSettingsWithFallback(): Flowable<List<UserSettings>> {
        return Flowable.fromCallable {
                val list = repository.queryUserSettingsList()
                if (!list.isNullOrEmpty()) list else emptyList()
            }
            .flatMap { cached ->
                when {
                    cached.isNotEmpty() -> Flowable.just(cached)
                    // The web service is asked only when the cache is empty and the network is
                    // validated. Otherwise one empty list is emitted instead of completing without
                    // a value.
                    AliveECGApp.isNetworkValidated() -> userSettingsList
                    else -> Flowable.just(emptyList<UserSettings>())
                }
            }
            .map { settings ->
                if (settings.isNotEmpty()) {
                    // An empty result is not saved.
                    saveSettings(settings)
                }
                settings
            }
            .doOnError { throwable ->
                Logger2.error(throwable)
                ErrorReporter.report(throwable)
            }
            .subscribeOn(Schedulers.io())
    }

    private fun buildSharedSettings(): Flowable<List<UserSettings>> {
        // Run loadSettingsWithCache() first; its errors don't terminate the shared stream
        val warm = loadSettingsWithCache().ignoreElements().onErrorComplete()
        // Errors from loadSettingsStream() still end the shared stream.
        return warm.andThen(loadSettingsStream()).share()
    }

    /**
     * Post user settings to the backend.
     *
     * @param settings user settings to save
     * @return Flowable of user settings, or an error if there is a problem.
     */
    private fun postUserSettings(settings: List<UserSettings>): Flowable<List<UserSettings>> {
        return WebAppService.getInstance().postUserSettings(settings)
    }

    private fun saveSettings(settings: List<UserSettings>) {
        val repo = repository
        repo.saveUserSettings(settings)
    }

    /**
     * Get user settings from the database synchronously.
     *
     * @return List of user settings.
     */
    private fun queryCachedSettings(): List<UserSettings> {
        val repo = repository
        return repo.queryUserSettingsList()
    }

    companion object {
        @Volatile
        // Set lazily; reset to null by `clearInstance()`.
        private var instance: UserSettingsRepository? = null
            @JvmName("getCachedInstance") get() {
                return field
            }
            set(value) {
                field = value
            }

        /**
         * Get the singleton instance of the User Settings Repository class, creating it on first access.
         * @return the user settings repository
         */
        fun getInstance(): UserSettingsRepository {
            // The volatile read lets an existing instance be returned without taking the lock.
            var result = instance
            if (result == null) {
                result = synchronized(this) {
                    val inst = instance ?: UserSettingsRepository()
                    instance = inst
                    inst
                }
            }
            return result
        }
    }
}
