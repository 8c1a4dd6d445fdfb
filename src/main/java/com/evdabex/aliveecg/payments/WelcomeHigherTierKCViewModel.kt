/*
 * Marks the user setting with id 10 as shown by stamping lastShownAt with the current time,
 * setting its value to "true" and saving it back. The lookup and the save run as one reactive
 * chain on the IO scheduler. Errors are reported to ErrorReporter and then logged as warnings, and
 * each saved result is logged.
 */
package com.evdabex.aliveecg.payments

import androidx.lifecycle.ViewModel
import app.repository.UserSettingsRepository
import com.evdabex.aliveecg.ErrorReporter
import io.reactivex.schedulers.Schedulers
import logging.Logger2
import org.joda.time.DateTime

class WelcomeHigherTierKCViewModel : ViewModel() {

    fun loadUserSettings() {
        UserSettingsRepository.getInstance().getSettingById(10)
            .flatMapPublisher { userSettings ->
            userSettings.lastShownAt = DateTime.now().toString()
            userSettings.value = "true"
            // The save is chained, so the outer subscriber receives its result and its errors.
            UserSettingsRepository.getInstance().updateSettings(mutableListOf(userSettings))
        }
            .subscribeOn(Schedulers.io())
            .doOnError { ErrorReporter.recordException(it) }
            .subscribe({
                Logger2.info("WelcomeHigherTierKCViewModel: userSettings posted ${it}")
            },{
                Logger2.warn("WelcomeHigherTierKCViewModel: Error in userSettings posting ${it}")
            })
    }
}
