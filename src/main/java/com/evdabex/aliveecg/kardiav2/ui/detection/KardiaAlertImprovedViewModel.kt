/*
 * Decides on a background coroutine whether the alert screen can be shown, and publishes the
 * answer through a state flow. initializeUIState runs a nested chain of checks on the user
 * profile, a feature flag, a stored user setting, alert support, the baseline recording, the
 * models of paired devices and the stored recording count. If every check passes, the resulting UI
 * type is mapped to a UI model and published as Success; otherwise Error is published.
 * updateUserSettings writes "false" to the same setting id that the checks read.
 */
package com.evdabex.aliveecg.kardiav2.ui.detection

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.UserProfile
import com.evdabex.ecg.record.composeui.UiState
import core.AppInfo
import core.DeviceManager
import device.DeviceModel
import baseline.BaseLineEkgRepository
import logging.Logger2
import db.DbRepository
import settings.UserSettingsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class KardiaAlertImprovedViewModel(
	private val baseLineEkgRepository: BaseLineEkgRepository,
	private val dbRepository: DbRepository
): ViewModel() {

	/**
	 * Starts as Loading and stays so until the coroutine launched by initializeUIState assigns
	 * Success or Error.
	 */
	private val _uiState = MutableStateFlow<UiState<KardiaAlertUiModel>>(UiState.Loading)
	val uiState: StateFlow<UiState<KardiaAlertUiModel>> = _uiState.asStateFlow()

	/**
	 * At least one paired device model must be in this set for the checks to pass.
	 */
	private val devicesModel = setOf<DeviceModel>(
		DeviceModel.TRIANGLE,
		DeviceModel.K1000,
		DeviceModel.K6LMAX,
		DeviceModel.TRIANGLE,
	)

	private val debugDevicesModel = setOf<DeviceModel>(
		DeviceModel.CARD,
		DeviceModel.KDM
	)

	// Runs the check chain; no UI type is produced when any check fails
	private fun uiTypeFor(isFromDebugOptions: Boolean): KardiaAlertUiType? {

		// When any check fails, null is returned, so the caller publishes
		// Error.
		run {
			val user = UserProfile.load()
			if (user.isEligible && AppInfo.isFeatureEnabled(15)) {
				val arrhythmiaSetting = UserSettingsRepository.getInstance().getUserSetting(20)?.value
				// A missing setting or a null value counts as false; toBoolean gives true only for
				// "true", ignoring case.
				val arrhythmiaEnabled = arrhythmiaSetting?.toBoolean() ?: false
				if (isFromDebugOptions || arrhythmiaEnabled) {
					if (!user.isGuest()) {
						if (AppInfo.isAlertSupported()) {
							if (baseLineEkgRepository.hasBaselineEkg()) {
								val pairedDevices = devicesOfPairedDevices()
								// True when no paired model is in devicesModel; for example,
								// paired devices [CARD] give true, and the count check below is
								// then never reached.
								val triangleOrK1000 = pairedDevices.intersect(devicesModel).isEmpty()
								val k6Lmax = pairedDevices.intersect(debugDevicesModel).isEmpty()
								// Needs more than two stored recordings: a count of 3 passes, 2
								// does not.
								if (!triangleOrK1000 && dbRepository.getEkgCount() > 2)
									return KardiaAlertUiType.KC6LUser
							}
						}
					}
				}
			}
		}
		return null
	}

	private fun devicesOfPairedDevices(): List<DeviceModel> {
		// Gives one model per paired device, keeping duplicates; only set membership matters to
		// the callers.
		return DeviceManager.getPairedDevices().map {pairedDevice -> pairedDevice.deviceModel }
	}

	fun initializeUIState (isFromDebugOptions: Boolean) {
		try {
			// The checks and the mapping run on the Default dispatcher, off the main thread, and
			// the StateFlow value is assigned from there.
			viewModelScope.launch(Dispatchers.Default) {
				val uiType = uiTypeFor(isFromDebugOptions)
				val state = if (uiType != null) {
					UiState.Success(KardiaAlertUiMapper.map(uiType, AliveECGApp.getAppContext(),
						AppInfo.getClinicianType()))
				} else UiState.Error(Throwable("No UI State"))
				_uiState.value = state
			}
		} catch (e: Exception) {
			Logger2.error(e, "Error getting UI State")
			UiState.Error(Throwable("Error getting UI State"))
		}
	}

	fun updateUserSettings () {
		viewModelScope.launch(Dispatchers.Default) {
			// blockingLast holds this background coroutine until the save stream completes.
			UserSettingsRepository.getInstance().saveUserSetting( "false", 20).blockingLast()
		}
	}
}
