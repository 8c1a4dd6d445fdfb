/*
 * Keeps the file layout, gain and level settings and UI plumbing for StethIO stethoscope
 * recordings. The companion gives static helpers: recordings live under a "stethio" folder in app
 * storage, one subfolder per recording UUID, holding WAV files named "<uuid>_<name>.wav". It also
 * resolves exam options from a screen model, from preferences or from built-in defaults. An
 * instance sets up the SDK manager and its callbacks, runs a countdown with percent progress, and
 * keeps one reference per dialog kind. Re-showing a dialog first dismisses the copy already on
 * screen.
 */
package com.evdabex.aliveecg.stethio.util

import android.view.Gravity
import android.view.View
import androidx.activity.ComponentActivity
import androidx.fragment.app.FragmentActivity
import app.dialog.AlertDialogFragment
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.BooleanConstants
import app.attrs.StringIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.stethio.model.domain.AudioSampleTypes
import com.evdabex.aliveecg.stethio.model.domain.ScreenWithOrderUiModel
import com.evdabex.aliveecg.stethio.model.domain.StethIOExamOptionData
import com.tallania.stethio.StethIOBase
import com.tallania.stethio.StethIOManager
import com.tallania.stethio.enums.ExamType
import styles.AlertIconStyle
import logging.Logger2
import storage.FileStorage
import java.io.File
import kotlin.math.roundToInt

class StethIoUtil {

    companion object {
        /**
         * Joins the UUID and the recording name in getFileName; changing it changes every file
         * name this class builds.
         */
        private val RECORDING_FILE_NAME_SEPARATOR = "_"

        const val RecodingTimePulmonary = 16
        const val TotalScreens = 4

        const val DialogDelayTime = 1000L

        /**
         * Built-in default returned by getHeartMinimumGain when isDebugFeatureOff() is false.
         */
        const val heartMinimumGain = 2.0f

        // target levels for heart and lung
        const val heartTargetLevel = 2.0f
        const val lungTargetLevel = 0.1f

        /**
         * Deletes the whole stethio folder and every recording in it. Kotlin's deleteRecursively
         * returns true when everything is gone, including when the folder never existed, and false
         * if any entry could not be removed.
         */
        fun deleteStethIORecordingDir(): Boolean {
            return getRecordSoundFileDir().deleteRecursively()
        }

        /**
         * Removes only one recording's UUID subfolder and the WAV files inside it.
         */
        fun deleteAllFilesForRecording(recordingUUID: String): Boolean {
            return getRecordSoundFilePath(recordingUUID).deleteRecursively()
        }

        fun getRecordSoundFilePath(uuid: String) = File(getRecordSoundFileDir(), uuid)

        fun getRecordSoundFileDir() = File(FileStorage.getFilesDir(), "stethio")

        /**
         * Options come from one of three sources, checked in this order. First, when
         * ENABLE_DEBUG_SETTINGS is set and isDebugFeatureOff() is true, values come from
         * preferences through the getters, whatever the model says. Next, a non-null model
         * supplies its own gain and levels. Last, a null model falls back to the getters, which
         * return either preferences or the constants. The audio sample type is always resolved
         * from the model, with a null model passing null to getAudioSampleType.
         */
        fun getStethIOExamOptionData(currentScreenUiModel: ScreenWithOrderUiModel?): StethIOExamOptionData {
            val audioSampleType = AudioSampleTypes.getAudioSampleType(currentScreenUiModel?.supportedScreenWithOrder?.audioSampleType)

            val stethIOExamOptionData = if (BooleanConstants.ENABLE_DEBUG_SETTINGS && AppPreferencesActivity.isDebugFeatureOff()) {
                StethIOExamOptionData(
                    audioSampleType = audioSampleType,
                    heartMinimumGain = this.getHeartMinimumGain(),
                    lungTargetLevel = this.getLungTargetLevel(),
                    heartTargetLevel = this.getHeartTargetLevel(),
                )
            } else if (null != currentScreenUiModel) {
                StethIOExamOptionData(
                    audioSampleType = audioSampleType,
                    heartMinimumGain = currentScreenUiModel.supportedScreenWithOrder.heartMinimumGain,
                    lungTargetLevel = currentScreenUiModel.supportedScreenWithOrder.lungTargetLevel,
                    heartTargetLevel = currentScreenUiModel.supportedScreenWithOrder.heartTargetLevel,
                )
            } else {
                StethIOExamOptionData(
                    audioSampleType = audioSampleType,
                    heartMinimumGain = this.getHeartMinimumGain(),
                    lungTargetLevel = this.getLungTargetLevel(),
                    heartTargetLevel = this.getHeartTargetLevel(),
                )
            }
            return stethIOExamOptionData
        }

        /**
         * Returns the stored preference when isDebugFeatureOff() is true, otherwise the built-in
         * constant. The two getters below follow the same rule.
         */
        fun getHeartTargetLevel(): Float = if (AppPreferencesActivity.isDebugFeatureOff()) {
            AppPreferencesActivity.getHeartTargetLevel()
        } else {
            heartTargetLevel
        }

        fun getHeartMinimumGain(): Float = if (AppPreferencesActivity.isDebugFeatureOff()) {
            AppPreferencesActivity.getHeartMinimumGain()
        } else {
            heartMinimumGain
        }

        fun getLungTargetLevel(): Float = if (AppPreferencesActivity.isDebugFeatureOff()) {
            AppPreferencesActivity.getLungTargetLevel()
        } else {
            lungTargetLevel
        }

        /**
         * Example: uuid "abc" and recordingName "heart1" give "abc_heart1.wav".
         */
        fun getFileName(uuid: String, recordingName: String): String {
            return "$uuid${RECORDING_FILE_NAME_SEPARATOR}$recordingName" + ".wav"
        }

        /**
         * Builds <files>/stethio/<uuid>/<fileName> as a plain string; it does not check or create
         * the folder.
         */
        fun getRecordedSoundFilePath(uuid: String, fileName: String): String {
            return getRecordSoundFilePath(uuid).path + File.separator + fileName
        }
    }


    /**
     * Holds the dialog most recently shown by the matching show method, so the next call can
     * dismiss it before replacing it.
     */
    private var closeFlowWarningDialog: AlertDialogFragment? = null
    private var audioConnectDialog: AlertDialogFragment? = null
    private var restartDialog: AlertDialogFragment? = null
    private var systemPermissionDialog: AlertDialogFragment? = null
    private var timer: CountDownTimerExt? = null

    /**
     * Elapsed time is rounded down to whole seconds before the percentage is taken, so progress
     * moves in whole-second steps. Example: totalTimeInSec 16 and 11500 ms left give (16000 -
     * 11500) / 1000 = 4 s, then 400 / 16 = 25.0. totalTimeInSec must not be zero, or the Long
     * division throws.
     */
    fun getProgress(totalTimeInSec: Int, millisUntilFinished: Long): Float {
        val passedSec = ((totalTimeInSec * 1000) - millisUntilFinished) / 1000
        return (passedSec * 100 / totalTimeInSec).toFloat()
    }


    /**
     * Dismisses only when the fragment is attached and visible; null or hidden dialogs are left
     * alone.
     */
    private fun hideDialog(dialog: AlertDialogFragment?) {
        dialog?.let {
            if (it.isAdded && it.isVisible) {
                it.dismiss()
            }
        }
    }

    @Synchronized
    fun initStethIO(activity: ComponentActivity, addApiKey :Boolean = false): StethIOManager? {
        try {
            StethIOBase.prepare(activity)
            val stethIOManager = StethIOManager.createInstance(activity)
            StethIOBase.getInstance().setDebug(false);
            // Besides setting the key, records in preferences that it was added.
            if (addApiKey){
                StethIOBase.getInstance().setAPiKey("YOUR_STETHIO_API_KEY")
                AppPreferencesActivity.setStethSdkKeyAdded(true)
            }
            return stethIOManager
        } catch (e: Exception) {
            Logger2.d("Exception in stethIO init $e")
        }
        return null
    }


    private fun setStethApiKey(stethIO: StethIOBase) {
        try {
            stethIO.setAPiKey("YOUR_STETHIO_API_KEY")
        } catch (e: Exception) {
            Logger2.d("Exception in setting api key $e")
        }
    }

    /**
     * Returns null when initialisation fails, and no listeners are attached in that case.
     * Otherwise it turns on active noise cancelling and routes SDK events to the given lambdas.
     * The key is set after the listeners are attached; a failure there is only logged.
     */
    fun setStethIOProperties(
        activity: ComponentActivity,
        onReadyToStart: () -> Unit,
        onRecordingStarted: () -> Unit,
        onRecordingComplete: (File) -> Unit,
        onBpmChanged: (String) -> Unit,
        onRenderSpectrumGLSurfaceView: (duration: Long, examType: ExamType) -> Unit
    ): StethIOManager? {
        val stethIOManager = initStethIO(activity) ?: return null
        stethIOManager?.setActiveNoiseCancel(true)
        val stethIO = StethIOBase.getInstance()
        // The base instance's listener signals that the SDK is ready to start recording.
        stethIO.setListener {
            onReadyToStart()
        }
        stethIOManager?.setListener(object : StethIOManager.Listener {
            override fun onRenderSpectrumGLSurfaceView(duration: Long, examType: ExamType) {
                onRenderSpectrumGLSurfaceView(duration, examType)
            }

            // Cancellation is ignored; no caller lambda is invoked.
            override fun onCancelled() {
            }

            override fun onStarted() {
                onRecordingStarted()
            }

            // A null file is dropped, so onRecordingComplete only ever gets a real file.
            override fun onFinished(file: File?) {
                file?.let {
                    onRecordingComplete(it)
                }
            }

            override fun onReceivedDuration(duration: Long) {
                Logger2.log("Duration from sdk: $duration")
            }
        })

        // Average BPM is rounded to the nearest integer before it is turned into text, for example
        // 72.4 becomes "72".
        stethIOManager?.setBpmListener { avgBpm -> onBpmChanged(avgBpm.roundToInt().toString()) }

        setStethApiKey(stethIO)
        return stethIOManager

    }


    /**
     * The positive (primary) button is labelled "No" and calls onNoClicked. The negative
     * (secondary) button is labelled "Yes" and calls onYesClicked.
     */
    fun showCloseFlowWarningDialog(
        activity: FragmentActivity,
        onYesClicked: (() -> Unit),
        onNoClicked: (() -> Unit)
    ) {
        hideDialog(closeFlowWarningDialog)
        closeFlowWarningDialog = AlertDialogFragment(activity,
            icon = AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_BLACK,
            title = activity.getString(StringResources.closeFlowWarningTitle),
            message = activity.getString(StringResources.closeFlowWarningMessage),
            positiveButtonStyle = AlertIconStyle.primaryButton,
            positiveButtonTextStyle = StringIds.primaryButtonText,
            positiveButtonText = activity.getString(StringResources.noLabel),
            negativeButtonStyle = AlertIconStyle.secondaryButton, negativeButtonTextStyle = StringIds.secondaryButtonText,
            negativeButtonText = activity.getString(StringResources.yesLabel),
            listener = object : AlertDialogFragment.AlertDialogListener() {
                override fun onPositive(view: View) = onNoClicked()

                override fun onNegative(view: View) = onYesClicked()
            })
        closeFlowWarningDialog?.show(activity.supportFragmentManager, "FlowCloseWarningDialog")
    }


    /**
     * Single-button dialog; the default onOkayClicked does nothing, so tapping OK just closes it.
     */
    fun showErrorForAudioDeviceNotConnected(
        activity: FragmentActivity,
        onOkayClicked: () -> Unit = {}
    ) {
        hideDialog(audioConnectDialog)
        audioConnectDialog = AlertDialogFragment(activity,
            icon = AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_BLACK,
            title = activity.getString(StringResources.audioDeviceNotConnectedTitle),
            message = activity.getString(StringResources.audioDeviceNotConnectedMessage),
            messageGravity = Gravity.START,
            positiveButtonStyle = AlertIconStyle.primaryButton,
            positiveButtonTextStyle = StringIds.primaryButtonText,
            positiveButtonText = activity.getString(StringResources.okayLabel),
            listener = object : AlertDialogFragment.AlertDialogListener() {
                override fun onPositive(view: View) = onOkayClicked()
            })

        audioConnectDialog?.show(activity.supportFragmentManager, "AudioConnectDialog")
    }


    /**
     * The button wiring matches the close-flow dialog: primary button "No" calls onNoClicked,
     * secondary button "Yes" calls onYesClicked.
     */
    fun showRestartRecordingDialog(
        activity: FragmentActivity,
        onYesClicked: () -> Unit = {},
        onNoClicked: () -> Unit = {}
    ) {
        hideDialog(restartDialog)
        restartDialog = AlertDialogFragment(activity,
            icon = AlertDialogFragment.ErrorDialogIcon.RESTART,
            title = activity.getString(StringResources.restartRecordingTitle),
            message = activity.getString(StringResources.restartRecordingMessage),
            messageGravity = Gravity.CENTER,
            positiveButtonStyle = AlertIconStyle.primaryButton,
            positiveButtonTextStyle = StringIds.primaryButtonText,
            positiveButtonText = activity.getString(StringResources.noLabel),
            negativeButtonStyle = AlertIconStyle.secondaryButton, negativeButtonTextStyle = StringIds.secondaryButtonText,
            negativeButtonText = activity.getString(StringResources.yesLabel),
            listener = object : AlertDialogFragment.AlertDialogListener() {
                override fun onPositive(view: View) = onNoClicked()

                override fun onNegative(view: View) = onYesClicked()
            })
        restartDialog?.show(activity.supportFragmentManager, "RestartDialog")
    }

    /**
     * Only the allow button has a callback. The negative button has no handler set in this
     * listener.
     */
    fun showSystemPermissionLauncherDialog(
            activity: FragmentActivity,
            onAllowClicked: () -> Unit
    ) {
        hideDialog(systemPermissionDialog)
        systemPermissionDialog = AlertDialogFragment(activity,
                icon = AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_YELLOW,
                title = activity.getString(StringResources.systemPermissionTitle),
                message = activity.getString(StringResources.systemPermissionMessage),
                positiveButtonStyle = AlertIconStyle.primaryButton,
                positiveButtonTextStyle = StringIds.primaryButtonText,
                positiveButtonText = activity.getString(StringResources.allowLabel),
                negativeButtonStyle = AlertIconStyle.secondaryButton, negativeButtonTextStyle = StringIds.secondaryButtonText,
                negativeButtonText = activity.getString(StringResources.permissionNegativeLabel),
                listener = object : AlertDialogFragment.AlertDialogListener() {
                    override fun onPositive(view: View) = onAllowClicked()

                })
        systemPermissionDialog?.show(activity.supportFragmentManager, "SystemPermissionLauncherDialog")
    }


    /**
     * Ticks once per second for totalTimeInSec seconds. Each tick passes the remaining
     * milliseconds and the getProgress percentage, so a 16-second run reports 25.0 after 4
     * seconds.
     */
    fun startCountDownTimer(
        totalTimeInSec: Int,
        onTick: (Long, progress: Float) -> Unit,
        onFinish: () -> Unit
    ): CountDownTimerExt {
        timer = object : CountDownTimerExt((totalTimeInSec * 1000).toLong(), 1000L) {
            override fun onTimerTick(millisUntilFinished: Long) {
                onTick(millisUntilFinished, getProgress(totalTimeInSec, millisUntilFinished))
            }

            override fun onTimerFinish() {
                onFinish()
            }
        }
        timer?.start()

        // The timer was assigned just above, so the non-null assertion holds unless another thread
        // changes the field in between.
        return timer!!
    }
}
