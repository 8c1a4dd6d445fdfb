/*
 * Reads one boolean user setting and writes it back, both through UserSettingsRepository on the io
 * scheduler. loadSettings fetches the setting and exposes it as LiveData, which is true only when
 * the stored value is "true" in any letter case. updateCompliance fetches the same setting record
 * and then rewrites it with the new flag, marked dirty. Each operation keeps its own disposable. A
 * new call disposes any subscription of its kind that is still running, so only the latest request
 * of each kind delivers a result. onCleared releases both.
 */
package com.evdabex.aliveecg.kardiav2.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.repository.UserSettingsRepository
import com.evdabex.aliveecg.ErrorReporter
import com.evdabex.data.models.UserSettings
import logging.Logger2
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime

class AppPreferenceViewModel : ViewModel() {

    /**
     * Filled with postValue, because the callbacks run off the main thread on the io scheduler.
     */
    private val preferenceData = MutableLiveData<Boolean>()
    val preference: LiveData<Boolean> = preferenceData

    private var settingsDisposable: Disposable? = null
    private var complianceDisposable: Disposable? = null

    fun loadSettings() {
        // Disposing the earlier subscription stops a slower, older load from posting after a newer
        // one.
        if (settingsDisposable != null && settingsDisposable?.isDisposed != true) {
            settingsDisposable!!.dispose()
        }
        // A failure here runs onLoadError through doOnError and then onSettingsError as the
        // subscriber's error handler. Both log and record it, so it is reported twice.
        settingsDisposable = UserSettingsRepository.getInstance().getSettingById(2)
            .subscribeOn(Schedulers.io()).doOnError(this::onLoadError).subscribe(
                this::onSettingsLoaded,
                this::onSettingsError
            )
    }

    fun updateCompliance(isComply: Boolean) {
        if (complianceDisposable != null && complianceDisposable?.isDisposed() != true) {
            complianceDisposable!!.dispose()
        }
        // Reads before writing, so the update modifies the stored record rather than building a
        // new one.
        complianceDisposable =
            UserSettingsRepository.getInstance().getSettingById(2)
                .subscribeOn(Schedulers.io()).doOnError(this::onComplianceLoadError).subscribe(
                    { settings: UserSettings? ->
                        this.onComplianceSaved(
                            isComply,
                            settings
                        )
                    }, this::onComplianceSaveError
                )
    }

    override fun onCleared() {
        super.onCleared()
        if (complianceDisposable != null && !complianceDisposable?.isDisposed()!!) {
            complianceDisposable!!.dispose()
        }
        if (settingsDisposable != null && !settingsDisposable?.isDisposed()!!) {
            settingsDisposable!!.dispose()
        }
    }

    // Settings
    private fun onSettingsLoaded(userSettings: UserSettings?) {
        // Any missing record, null value or text other than "true" gives false. For example,
        // "TRUE" gives true and "yes" gives false.
        if (userSettings != null && userSettings.value != null) {
            if (userSettings.value.equals("true", true)) {
                preferenceData.postValue(true)
            } else preferenceData.postValue(false)
        } else preferenceData.postValue(false)
    }

    private fun onSettingsError(throwable: Throwable) {
        Logger2.logError(throwable)
        ErrorReporter.recordException(throwable)
    }

    // Compliance
    private fun onComplianceSaved(isComply: Boolean, userSettings: UserSettings?) {
        // If no record was returned, nothing is saved and the flag is dropped without a report.
        if (userSettings != null) {
            val value = if (isComply) "true" else "false"
            userSettings.settingId = (2)
            userSettings.setting = ("clinician_review_compliance")
            userSettings.value = (value)
            // updatedAt and lastShownAt each call DateTime.now() separately, so the two strings
            // can differ slightly.
            userSettings.updatedAt = (DateTime.now().toString())
            userSettings.lastShownAt = (DateTime.now().toString())
            // Marking the record dirty flags this local change for the repository's update
            // handling.
            userSettings.isDirty = (true)
            val list = ArrayList<UserSettings>()
            list.add(userSettings)
            // The write's result is not observed here. Completion or failure of updateSettings
            // does not reach preference.
            UserSettingsRepository.getInstance().updateSettings(list)
                .subscribe()
        }
    }

    private fun onComplianceSaveError(throwable: Throwable) {
        Logger2.logError(throwable)
        ErrorReporter.recordException(throwable)
    }

    // Failed to load
    private fun onComplianceLoadError(throwable: Throwable) {
        Logger2.logError(throwable)
        ErrorReporter.recordException(throwable)
    }

    private fun onLoadError(throwable: Throwable) {
        Logger2.logError(throwable)
        ErrorReporter.recordException(throwable)
    }


}
