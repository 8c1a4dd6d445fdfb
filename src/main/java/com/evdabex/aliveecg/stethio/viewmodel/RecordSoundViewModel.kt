/*
 * Holds the state of a multi-screen sound recording flow. It maps ordered screen models to
 * navigation destination ids and checks recording prerequisites: audio permission first, then a
 * wired or USB headset. It also broadcasts close-dialog visibility through a shared flow. The
 * screen list and current screen are stored only through the update methods.
 * getDestinationIdOfNextScreen reads its parameters, not these fields.
 */
package com.evdabex.aliveecg.stethio.viewmodel

import android.app.Application
import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import analytics.Permissions
import com.evdabex.aliveecg.R
import com.evdabex.aliveecg.stethio.model.api.request.StethIOAudio
import com.evdabex.aliveecg.stethio.model.domain.ScreenWithOrderUiModel
import com.evdabex.aliveecg.stethio.model.domain.SdkPreRequisiteState
import com.evdabex.aliveecg.stethio.model.domain.SupportedScreens
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import java.util.UUID

class RecordSoundViewModel(
    private val application: Application
):AndroidViewModel(application) {

    /**
     * Generated once, on first access, then reused for as long as this ViewModel lives.
     */
    val recordingUUID: String by lazy { UUID.randomUUID().toString() }

    /**
     * There is no replay or buffer, so a status emitted while nobody collects is dropped, and late
     * collectors never see earlier statuses.
     */
    private val _closeButtonDialogStatus = MutableSharedFlow<DialogStatus>()
    val closeButtonDialogStatus: SharedFlow<DialogStatus>
        get() = _closeButtonDialogStatus.asSharedFlow()

    var supportedScreenUiModelList: List<ScreenWithOrderUiModel>? = null
        private set
    var currentScreenUiModel: ScreenWithOrderUiModel? = null
        private set
    var startFromFirstScreen: Boolean = false

    val recordingFileNameList: MutableList<String> = mutableListOf()
    val recordedFilesList: MutableList<StethIOAudio> = mutableListOf()

    /**
     * Returns null when the list is null or empty or the current screen is null. Otherwise it
     * returns the next screen's destination, or the final record destination once the last screen
     * is reached.
     */
    fun getDestinationIdOfNextScreen(supportedScreenUiModelList: List<ScreenWithOrderUiModel>?, currentScreens: ScreenWithOrderUiModel?): Int? {
        return if (supportedScreenUiModelList.isNullOrEmpty() || currentScreens == null) {
            null
        } else {
            // currentScreenNo is used directly as the list index of the next entry. For example,
            // currentScreenNo 2 with totalScreens 4 reads list[2], the third entry, and
            // currentScreenNo 4 goes to fr_v_record. The list needs more than currentScreenNo
            // entries.
            if (currentScreens.currentScreenNo < currentScreens.totalScreens) {
                val screenType = supportedScreenUiModelList[currentScreens.currentScreenNo].currentScreen
                getDestinationIdOfScreen(screenType)
            } else {
                R.id.fr_v_record
            }
        }
    }

    /**
     * This when has no else branch, so every SupportedScreens value must be mapped here.
     */
    fun getDestinationIdOfScreen(supportedScreens: SupportedScreens) =
        when (supportedScreens) {
            SupportedScreens.PULMONARY -> R.id.fr_pulmonary
            SupportedScreens.MITRAL -> R.id.fr_mitral
            SupportedScreens.RIGHT_CAROTID -> R.id.fr_right_carotid
            SupportedScreens.LEFT_CAROTID -> R.id.fr_left_carotid
        }

    /**
     * Fixed ids of the four recording-step destinations, in this order.
     */
    fun recordingScreensId(): List<Int> {
        return listOf(
            R.id.fr_recording_instructions,
            R.id.fr_recording_start,
            R.id.fr_recording_playback,
            R.id.fr_record_in_progress
        )
    }

    /**
     * Recomputed on every read. Permission is checked first, so a missing permission is reported
     * even when no device is connected.
     */
    val sdkPreRequisiteState: SdkPreRequisiteState
        get() = when {
            // first check if the audio permissions is granted
            !isAudioPermissionGranted() -> SdkPreRequisiteState.AudioPermissionIssue
            // after that check if audio device is connected
            !isAudioDeviceConnected() -> SdkPreRequisiteState.AudioDeviceConnectIssue
            else -> SdkPreRequisiteState.Ready
        }

    /**
     * Returns false when the AudioManager or the device list is null. Only wired headsets, wired
     * headphones and USB headsets count, so Bluetooth or built-in devices do not.
     */
    fun isAudioDeviceConnected(): Boolean {
        val audioManager = application.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        return audioManager?.getDevices(AudioManager.GET_DEVICES_ALL)?.any {
            it.type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                    it.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                    it.type == AudioDeviceInfo.TYPE_USB_HEADSET
        } ?: false
    }

    fun isAudioPermissionGranted() = Permissions.hasRecordAudioPermission(application)

    fun updateCurrentScreenWithOrderUiModel(currentScreen: ScreenWithOrderUiModel?) {
        this.currentScreenUiModel = currentScreen
    }

    fun updateSupportedScreenUiModelList(modelList: List<ScreenWithOrderUiModel>) {
        supportedScreenUiModelList = modelList
    }

    fun updateCloseButtonDialogStatus(dialogStatus: DialogStatus) {
        // Launching here lets non-suspending callers emit. The emission is cancelled with the
        // ViewModel.
        viewModelScope.launch {
            _closeButtonDialogStatus.emit(dialogStatus)
        }
    }

    /**
     * Marker type with two singleton states, so statuses can be compared by identity.
     */
    interface DialogStatus {
        object VISIBLE: DialogStatus
        object DISMISSED: DialogStatus
    }
}
