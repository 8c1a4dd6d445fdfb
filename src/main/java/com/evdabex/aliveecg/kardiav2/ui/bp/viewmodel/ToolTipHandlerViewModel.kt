/*
 * Reads two user settings into a tool-tip status that observers can watch, and marks a single
 * setting as shown. loadToolTipStatus waits one second, then reads settings 6 and 7 on the IO
 * dispatcher and posts whether each is enabled to toolTipStatus. setToolTipShown rewrites one
 * setting's value to "true" with fresh timestamps and saves it.
 */
package com.evdabex.aliveecg.kardiav2.ui.bp.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.repository.UserSettingsRepository
import logging.Logger2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.joda.time.DateTime

class ToolTipHandlerViewModel : ViewModel() {

    /**
     * Holds the two enabled flags that loadToolTipStatus posts.
     */
    data class NewBpToolTipStatus(val isCrisisToolTipShown: Boolean, val isLowBpToolTipShown: Boolean)

    val toolTipStatus = MutableLiveData<NewBpToolTipStatus>()

    fun loadToolTipStatus() {
        /**
         * Runs in viewModelScope, so clearing the ViewModel cancels the work, including during the
         * delay.
         */
        viewModelScope.launch(Dispatchers.IO) {
            delay(1000) // Introduce a delay of 1 second
            try {
                val userSettingsRepository = UserSettingsRepository.getInstance()
                val lowBpToolTipSetting = userSettingsRepository.getSettingById(6).blockingGet()
                val crisisToolTipSetting = userSettingsRepository.getSettingById(7).blockingGet()

                // postValue is needed because this runs off the main thread; setting 7 fills the
                // crisis flag and setting 6 fills the low-BP flag, matching the constructor's
                // parameter order.
                toolTipStatus.postValue(ToolTipHandlerViewModel.NewBpToolTipStatus(
                    userSettingsRepository.isEnabledSetting(crisisToolTipSetting),
                    userSettingsRepository.isEnabledSetting(lowBpToolTipSetting)))
            } catch (exc: Exception) {
                // A failure in either read is only logged, so toolTipStatus keeps its previous
                // value or stays unset.
                Logger2.e(exc)
            }
        }
    }

    fun setToolTipShown(id: Int) {
        // Launched outside viewModelScope, so clearing the ViewModel does not cancel this update.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val userSettingsRepository = UserSettingsRepository.getInstance()
                // If the lookup yields null, the safe calls skip both the edit and the save.
                userSettingsRepository.getSettingById(id).blockingGet()?.apply{
                    value = "true"
                    updatedAt = DateTime.now().toString()
                    lastShownAt = DateTime.now().toString()
                }?.let {
                    // The save is subscribed with no callbacks, so its outcome is not observed
                    // here.
                    userSettingsRepository.updateSettings(listOf(it)).subscribe()
                }
            } catch (exc: Exception) {
                Logger2.e(exc)
            }

        }
    }

}
