/*
 * Runs the intake location screen. loadItems builds the state list from two string-array
 * resources, and selectLocation and onConsentChanged record the user's pick and consent.
 * confirmLocation or selectAllLocations then save a location to EncryptedPreferences and to the
 * current WelnoNiaAppointment request. selectedState and termsAccepted are the only mutable state,
 * and every result goes out through a SingleLiveEvent exposed as read-only LiveData. selectedState
 * stays null until selectLocation runs.
 */
package com.evdabex.telekardia.ui.location

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import app.attrs.LayoutIds
import app.attrs.StringResIds
import com.evdabex.telekardia.AppointmentManager
import com.evdabex.telekardia.models.WelnoNiaAppointment
import com.evdabex.telekardia.models.network.UserProfileInfo
import com.evdabex.telekardia.models.network.intake.WelnoNiaDropDownListItem
import com.evdabex.telekardia.models.network.intake.WelnoNiaStateInfo
import com.evdabex.telekardia.utils.EncryptedPreferences
import app.util2.SingleLiveEvent
import intake.ErrorState
import intake.IntakeState
import kotlinx.coroutines.launch
import logging.Logger2

class IntakeLocationViewModel(application: Application) : AndroidViewModel(application) {
    private val logTag: String = "IntakeLocationViewModel"
    private val application: Application = application
    private val _locations: SingleLiveEvent<List<WelnoNiaStateInfo>> =
        SingleLiveEvent<List<WelnoNiaStateInfo>>()
    private val _selectionValid: SingleLiveEvent<Boolean> = SingleLiveEvent()
    private val _messageEvent: SingleLiveEvent<ErrorState> = SingleLiveEvent()
    private val _proceedEvent: SingleLiveEvent<Unit> = SingleLiveEvent()
    private val _restrictedLocation: SingleLiveEvent<Boolean> = SingleLiveEvent()
    private val _submitState: SingleLiveEvent<IntakeState> = SingleLiveEvent<IntakeState>()
    private var selectedState: WelnoNiaStateInfo? = null
    private var termsAccepted = false
    /**
     * Here validity means only that a state is picked; for subscribed sessions, onConsentChanged
     * replaces it with the terms checkbox.
     */
    private fun updateSelectionValid() {
        _selectionValid.value = selectedState != null
    }

    // Treated as restricted when nothing usable is selected or the restricted list is empty
    private val isRestrictedLocation: Boolean
        get() {
            selectedState?.let {
                val locationCode = it.locationCode
                val recordingRestrictedLocation = EncryptedPreferences.getRestrictedStates()
                if (locationCode != null && recordingRestrictedLocation.isNotEmpty()) {
                    // When there is both a code and a non-empty list, the result is plain
                    // membership: a list holding A and B gives true for a selection coded A and
                    // false for one coded C.
                    return recordingRestrictedLocation.find { state -> state == locationCode } != null
                }
            }
            return true
        }

    val selectionValid: LiveData<Boolean>
        get() = _selectionValid
    val messageEvent: LiveData<ErrorState>
        get() = _messageEvent
    val restrictedLocation: LiveData<Boolean>
        get() = _restrictedLocation
    val locations: LiveData<List<WelnoNiaStateInfo>>
        get() = _locations
    val submitState: LiveData<IntakeState>
        get() = _submitState
    val proceedEvent: LiveData<Unit>
        get() = _proceedEvent

    /**
     * The terms check runs first, so without accepted terms nothing is saved even when a state is
     * picked.
     */
    fun confirmLocation() {
        val userProfile: UserProfileInfo? =
            AppointmentManager.getInstance().session.userProfile
        userProfile?.location
        if (!termsAccepted) {
            _messageEvent.value = ErrorState.StringRes(StringResIds.accept_terms_message)
            return
        }
        // With no selection, the NoMatch error carries the null selectedState.
        selectedState?.let {
            Logger2.root.info("Location %s", it.value)
            EncryptedPreferences.setUserLocation(it.value)
            WelnoNiaAppointment.getCurrentRequest().location = it.value
            _proceedEvent.clear()
        } ?: run { _messageEvent.value = ErrorState.NoMatch(selectedState) }
    }

    /**
     * Unlike confirmLocation, this writes the literal ALL to preferences and to the appointment
     * request before checking the terms, so those writes stay even when the terms message is
     * shown.
     */
    fun selectAllLocations() {
        val value = "ALL"
        EncryptedPreferences.setUserLocation(value)
        WelnoNiaAppointment.getCurrentRequest().location = value
        if (!termsAccepted) {
            _messageEvent.value = ErrorState.StringRes(StringResIds.accept_terms_message)
            return
        }
        _proceedEvent.clear()
    }

    /**
     * Compares by getId rather than by reference, so an item with the same id from a rebuilt list
     * still counts as selected.
     */
    fun isSelected(state: WelnoNiaStateInfo): Boolean {
        val selected = selectedState ?: return false
        return selected.getId() == state.getId()
    }

    /**
     * Pairs the two arrays by index, with the index as the first constructor argument, so three
     * entries give 0, 1 and 2. If the sizes differ, nothing is published and only a debug line is
     * logged, so locations keeps its earlier value.
     */
    fun loadItems() {
        viewModelScope.launch {
            val locations: Array<String> =
                application.resources.getStringArray(LayoutIds.location_name_us_array)
            val names: Array<String> =
                application.resources.getStringArray(LayoutIds.location_code_us_array)
            if (names.size == locations.size) {
                val locationList: MutableList<WelnoNiaStateInfo> = ArrayList()
                for (i in locations.indices) {
                    locationList.add(WelnoNiaStateInfo(i, locations[i], names[i]))
                }
                this@IntakeLocationViewModel._locations.value = locationList
            } else {
                Logger2.root.tag(logTag).d("Location array name-code mismatch")
            }
        }
    }

    /**
     * After the snapshot, selectionValid is reset from the selection alone, which overrides any
     * terms-based value that onConsentChanged set for subscribed sessions.
     */
    fun publishState() {
        _submitState.value = IntakeState(selectedState, termsAccepted, isRestrictedLocation)
        updateSelectionValid()
    }

    fun onConsentChanged(
        isTermsAndConditionChecked: Boolean,
        isCbRecordingConsentChecked: Boolean
    ) {
        termsAccepted = isTermsAndConditionChecked
        if (AppointmentManager.getInstance().session.isSubscribed) {
            _selectionValid.value = isTermsAndConditionChecked
        } else {
            updateSelectionValid()
        }
    }

    /**
     * selectedState is assigned before isRestrictedLocation is read on the last line, so the
     * restriction flag reflects the new pick. The consent argument overwrites termsAccepted, and
     * the state info goes to WelnoNiaAppointment, where fetchCommunicationModes reads its
     * locationCode.
     */
    fun selectLocation(item: WelnoNiaDropDownListItem, isPatientConsentChecked: Boolean) {
        // Throws ClassCastException if the item is not a WelnoNiaStateInfo.
        selectedState = item as WelnoNiaStateInfo
        WelnoNiaAppointment.setWelnoNiaStateInfo(selectedState)
        this.termsAccepted = isPatientConsentChecked
        updateSelectionValid()
        _restrictedLocation.value = isRestrictedLocation
    }

}
