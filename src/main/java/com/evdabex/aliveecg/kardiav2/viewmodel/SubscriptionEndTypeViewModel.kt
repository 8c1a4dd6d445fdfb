package com.evdabex.aliveecg.kardiav2.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.data.SubscriptionEndType
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.UserProfile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SubscriptionEndTypeViewModel : ViewModel() {
    private val dialogState = MutableLiveData<SubscriptionEndType?>(null)

    /**
     * Observes the dialog type that should be shown.
     * When the value is null, no dialog should be displayed.
     */
    fun getDialogState(): LiveData<SubscriptionEndType?> = dialogState

    /**
     * Checks the user profile and triggers the appropriate dialog type
     * only when conditions are met.
     */
    fun checkServiceEndingDialog() {
        // The profile load and preference reads run off the main thread. That is why the checks
        // use postValue.
        viewModelScope.launch(Dispatchers.IO) {
            val userProfile = UserProfile.load()
            // The ended check runs first. If both checks post before the main thread dispatches,
            // LiveData keeps only the last value, Upgrade.
            userProfile.runServiceEndedCheck()
            userProfile.runServiceEndingCheck()
        }
    }

    /**
     * Resetting to null stops an observer that re-attaches from getting the same dialog again.
     */
    fun clearDialogState() {
        dialogState.postValue(null)
    }

    private fun UserProfile.runServiceEndingCheck() {
        if (isHigherTierLastProduct && !AppPreferencesActivity.isKcPlusHighTierTooltipShown()) {
            // The flag is set before posting, so this dialog is offered at most once, even if it
            // is never observed.
            AppPreferencesActivity.setKcPlusHighTierTooltipShown(true)
            dialogState.postValue(SubscriptionEndType.Upgrade)
        }
    }

    private fun UserProfile.runServiceEndedCheck() {
        if (isKardiaCarePlusLastProduct && !AppPreferencesActivity.isKcPlusStatusNotificationShown()) {
            AppPreferencesActivity.setKcPlusStatusNotificationShown(true)
            if (isKardiaCare) {
                dialogState.postValue(SubscriptionEndType.ServiceEndKc)
            } else {
                dialogState.postValue(SubscriptionEndType.ServiceEnd)
            }
        }
    }
}
