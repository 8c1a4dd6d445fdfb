/*
 * Gates teleconsultation features on an access level and forwards most calls to the
 * AppointmentManager singleton, together with TkAuthManager and EcgRecordManager. Most public
 * methods check getAccessLevel first and return early, or return an empty result, when it is NONE.
 * Recordings are reloaded from the local database and uploaded when they lack a server id, then
 * postRecordingToTK syncs them and posts them. A failed post keeps the recording id under the
 * preference key send_recording_to_tk, and syncAndResume retries it the next time a session
 * starts.
 */
package app.ecg.manager

import android.content.Context
import android.text.TextUtils
import androidx.fragment.app.Fragment
import app.attrs.AvailabilityListener
import app.attrs.FlagListener
import app.data.EcgCursorFactory
import app.data.RecordingRepository
import app.webapp.WebAppService
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.BooleanConstants
import com.evdabex.aliveecg.EcgRecord
import com.evdabex.aliveecg.ErrorReporter
import com.evdabex.aliveecg.UserProfile
import com.evdabex.sync.SyncManager
import com.evdabex.telekardia.AppointmentManager
import com.evdabex.telekardia.models.network.ScheduledAppointmentInfo
import timber.log.Timber
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import dagger.hilt.android.EntryPointAccessors

class TelekardiaManager {

    /**
     * Starts the appointment session first and only then retries any recording id left pending by
     * an earlier failed post; at access level NONE neither step runs.
     */
    fun syncAndResume() {
        if (getAccessLevel() == TelekardiaManager.NONE) {
            return
        }

        AppointmentManager.getInstance().initSession(TkAuthManager)
        resumePendingPost()
    }

    fun subscribeAppointments() {
        if (getAccessLevel() == TelekardiaManager.NONE) return
        AppointmentManager.getInstance().initSessionWithProfile(TkAuthManager, EcgRecordManager)
    }

    fun registerCallback(callback: AvailabilityListener) {
        AppointmentManager.getInstance().logout(callback)
    }

    fun disconnect() {
        if (getAccessLevel() != NONE) {
            AppointmentManager.getInstance().refreshProfile()
        }
    }

    /**
     * Each request for the primary tab runs syncAndResume as a side effect, so a pending post may
     * be retried from here.
     */
    fun getPrimaryTab(): TkAuthManager {
        syncAndResume()
        return TkAuthManager
    }

    fun getSecondaryTab(): EcgRecordManager {
        return EcgRecordManager
    }

    fun getTelekardiaFragment(): Fragment {
        return AppointmentManager.getInstance()
            .createFragment(TkAuthManager, EcgRecordManager)
    }


    /**
     * Debug settings override everything and give TELEKARDIA. Otherwise a profile with no upsells
     * gets NONE, and teleconsultations plus a non-empty stored IP state give TELEKARDIA unless
     * isKardiaPro is true and isAutoOverreadAllowed is false. Example: teleconsultations true but
     * an empty IP state gives NONE.
     */
    fun getAccessLevel(): Int {
        if (BooleanConstants.ENABLE_DEBUG_SETTINGS && AppPreferencesActivity.isDebugTkFeatureEnabled()) {
            return TELEKARDIA
        }

        val profile = UserProfile.load()
        if (profile.hasNoUpsells()) return NONE

        return if (profile.isTeleconsultations() &&
            !TextUtils.isEmpty(
                AppPreferencesActivity.getUserIpState()
            )
        ) {
            if (profile.isKardiaPro() && !profile.isAutoOverreadAllowed()) NONE else TELEKARDIA
        } else {
            NONE
        }
    }

    fun addListener(context: Context, listener: FlagListener) {
        AppointmentManager.getInstance()
            .startInstantAnalysisValidation(context, TkAuthManager, EcgRecordManager, listener)
    }


    fun getAppointmentsByDate(dayInMillis: Long): List<ScheduledAppointmentInfo> {
        // An empty list comes back only when the level is NONE and onboarding is also incomplete;
        // either condition alone lets the lookup through.
        if (getAccessLevel() == NONE && !AppointmentManager.getInstance().isOnboardingComplete()) {
            return ArrayList()
        }
        return AppointmentManager.getInstance().getAppointmentsForDate(dayInMillis)
    }

    fun getAllAppointments(): List<ScheduledAppointmentInfo> {
        // Same gate as getAppointmentsByDate: both conditions must hold before the empty list is
        // returned.
        if (getAccessLevel() == NONE && !AppointmentManager.getInstance().isOnboardingComplete()) {
            return ArrayList()
        }

        return AppointmentManager.getInstance().appointments
    }

    fun getUpcomingAppointments(): List<ScheduledAppointmentInfo> {
        // Same gate again; this returns AppointmentManager's active appointments rather than all
        // of them.
        if (getAccessLevel() == NONE && !AppointmentManager.getInstance().isOnboardingComplete()) {
            return ArrayList()
        }

        return AppointmentManager.getInstance().activeAppointments
    }


    fun getConsultationPrice(): String {
        // Unlike the appointment lists, this gate ignores onboarding, so a NONE level always
        // yields an empty price.
        if (getAccessLevel() == NONE) {
            return ""
        }

        return AppointmentManager.getInstance().teleConsultationPrice
    }

    private fun getDatabaseProvider(): AppDatabaseProvider {
        // Looks up the Hilt entry point from the application context on every call; the !! throws
        // if that context is null.
        return EntryPointAccessors.fromApplication(
            AliveECGApp.getAppContext().applicationContext!!,
            AppDatabaseProvider::class.java
        )
    }

    private fun getDao(): EcgCursorFactory {
        return getDatabaseProvider().getRepository()
    }

    fun getSyncAppointments(): Observable<List<ScheduledAppointmentInfo>> {
        return AppointmentManager.getInstance()
            .loadAppointmentsObservable(TkAuthManager, EcgRecordManager)
    }

    fun prepareRecordForUpload(
        ecgRecord: EcgRecord,
        context: Context
    ): Observable<EcgRecord> {
        // fromCallable defers the database read until subscription, so the subscriber's scheduler
        // decides which thread performs it.
        return Observable.fromCallable {
            // reload the record from the local database when it is found there
            var ekgWithContent = ecgRecord

            // use closes the cursor even if fromCursor throws; a null cursor or zero rows keep the
            // record that was passed in.
            getDao().getEcgRecord(ecgRecord.eventRowId)?.use { cursor ->
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    ekgWithContent = EcgRecord.fromCursor(cursor)
                }
            }

            ekgWithContent
        }.flatMap { recording: EcgRecord ->
            // records without a server id are uploaded first
            if (recording.serverId.isNullOrBlank()) {
                // The upload observable replaces the record in the stream, so downstream receives
                // whatever uploadEventAsync emits.
                return@flatMap WebAppService.getInstance()
                    .uploadEventAsync(recording, RecordingRepository.getInstance(context))
            }
            Observable.just(recording)
        }
    }

    /**
     * Hilt entry point used by getDatabaseProvider to reach the ECG repository outside injected
     * classes.
     */
    interface AppDatabaseProvider {
        fun getRepository(): EcgCursorFactory
    }

    /**
     * Posts with a body of "{}" on the IO scheduler. A 200 response clears the pending id by
     * storing an empty string; any other code or an error stores the id so resumePendingPost can
     * retry it. A null serverId skips the post entirely.
     */
    private fun postEcgRecord(ekg: EcgRecord) {
        val recordingId = ekg.serverId
        if (ekg.serverId != null) {
            WebAppService.getInstance().postRecordingToTk(recordingId, "{}")
                .subscribeOn(Schedulers.io())
                .doOnError { ErrorReporter.recordException(it) }
                .doOnError {
                    Timber.e(it, "Post recording to TK failed, id-%s", recordingId)
                    savePendingRecordingId(recordingId)
                }
                .subscribe({ stringResult ->
                    if (stringResult?.response()?.code() == 200) {
                        savePendingRecordingId("")
                    } else {
                        savePendingRecordingId(recordingId)
                    }
                }, {
                    Timber.e(it, "postRecordingToTK failed, id-%s", recordingId)
                    savePendingRecordingId(recordingId)
                })
        }
    }

    private fun resumePendingPost() {
        // A missing or empty value means nothing is pending, so no post is attempted.
        val recordingId =
            AppPreferencesActivity.getDefaultPrefs().getString("send_recording_to_tk", "")
        if (recordingId?.isNotEmpty() == true) {
            postRecordingToTK(recordingId)
        }
    }

    private fun savePendingRecordingId(id: String?) {
        // apply writes asynchronously; resumePendingPost reads this same key, and an empty string
        // marks nothing pending.
        AppPreferencesActivity.getDefaultPrefs().edit().putString("send_recording_to_tk", id)
            .apply()
    }

    // Marks the record for a new sync, syncs and then posts it; on failure the id is kept for a retry.
    fun postRecordingToTK(recordingId: String) {
        // The coroutine runs in GlobalScope, so the query and posting are not tied to any caller's
        // lifecycle.
        GlobalScope.launch {
            val cursor = getDao().getCursorForId(recordingId)
            try {
                // Zero rows only close the cursor. A null or deleted record, or one without a
                // server id, is dropped without storing a pending id.
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    val ecgRecord = EcgRecord.fromCursor(cursor)
                    cursor.close()
                    if (ecgRecord != null && !ecgRecord.deleted && ecgRecord.serverId != null) {
                        // Marking the record dirty and saving it before the sync makes the sync
                        // send this record again before it is posted.
                        ecgRecord.dirty = true
                        getDao().saveEcgRecord(ecgRecord)
                        // andThen emits the record only after the sync completes, so postEcgRecord
                        // runs on the main thread after the dirty record has synced; a sync error
                        // stores the id for a retry.
                        SyncManager.getInstance().startCompletableSync()
                            .andThen(Observable.just(ecgRecord))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : Observer<EcgRecord> {
                                override fun onSubscribe(d: Disposable) {
                                }

                                override fun onNext(record: EcgRecord) {
                                    postEcgRecord(ecgRecord)
                                }

                                override fun onError(e: Throwable) {
                                    Timber.e(e, "Error trying to post EKG recording to TK")
                                    savePendingRecordingId(recordingId)
                                }

                                override fun onComplete() {
                                }
                            })
                    }
                } else {
                    cursor.close()
                }
            } catch (e: Exception) {
                // Any exception while reading or saving keeps the id pending and closes the cursor
                // if it is still open.
                Timber.e(e, "Error trying to post EKG recording to TK")
                savePendingRecordingId(recordingId)
                if (!cursor.isClosed) {
                    cursor.close()
                }
            }
        }
    }

    fun isFullAccess(): Boolean {
        // True only when the access level equals TELEKARDIA.
        return getAccessLevel() === TELEKARDIA
    }

    fun isWelnoniaAppointment(data: Map<String, String>): Boolean {
        // Returns false when the category key is missing or holds any other value.
        return if (data.containsKey("category")) {
            "WelnoniaAppointmentNotification" == data["category"]
        } else false
    }

    fun hasServerRecord(ecgServerId: String): Boolean {
        // True when AppointmentManager has an appointment linked to this ECG server id.
        return AppointmentManager.getInstance().findAppointmentByEkgId(ecgServerId) != null
    }

    companion object {
        /**
         * Access levels returned by getAccessLevel; the rest of this class compares against these
         * two values.
         */
        const val NONE = 3
        const val TELEKARDIA = 1
    }
}
