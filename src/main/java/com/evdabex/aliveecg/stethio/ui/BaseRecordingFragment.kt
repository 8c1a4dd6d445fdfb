package com.evdabex.aliveecg.stethio.ui

import android.Manifest
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import app.util2.ClickListener
import com.evdabex.aliveecg.R
import com.evdabex.aliveecg.stethio.model.api.request.StethIOAudio
import com.evdabex.aliveecg.stethio.model.domain.SdkPreRequisiteState
import com.evdabex.aliveecg.stethio.util.CountDownTimerExt
import com.evdabex.aliveecg.stethio.util.StethIoUtil
import com.evdabex.aliveecg.stethio.viewmodel.RecordSoundViewModel
import com.tallania.stethio.StethIOExamOption
import com.tallania.stethio.StethIOManager
import com.tallania.stethio.spectrum.SpectrumGLSurfaceView
import logging.Logger2
import java.io.File

/**
 * One recording step of the stethoscope flow. Once the audio permission is granted and an audio
 * device is connected, Start records for the screen's recording time while the spectrum and heart
 * rate are shown; the file is then kept under the recording's uuid and the flow moves on to the
 * next screen.
 */
abstract class BaseRecordingFragment : Fragment(R.layout.fragment_steth_recording) {

    private val recordSoundViewModel: RecordSoundViewModel by activityViewModels()
    private val stethIoUtil = StethIoUtil()
    private var stethIOManager: StethIOManager? = null
    private var timer: CountDownTimerExt? = null
    private lateinit var spectrumView: SpectrumGLSurfaceView
    private lateinit var timerText: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var bpmText: TextView
    private lateinit var startButton: Button

    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) startRecording()
        }

    abstract fun getStethIOExamOption(): StethIOExamOption

    abstract fun getTvRecordingDisplayHeading(): String

    abstract fun getTvRecordingDisplayDescription(): String

    private val recordingTimeInSec: Int
        get() = recordSoundViewModel.currentScreenUiModel?.supportedScreenWithOrder?.recordingTimeInSec
            ?: StethIoUtil.RecodingTimePulmonary

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvRecordingDisplayHeading)!!.text = getTvRecordingDisplayHeading()
        view.findViewById<TextView>(R.id.tvRecordingDisplayDescription)!!.text = getTvRecordingDisplayDescription()
        spectrumView = view.findViewById<SpectrumGLSurfaceView>(R.id.spectrumView)!!
        timerText = view.findViewById<TextView>(R.id.tvRecordingTimer)!!
        progressBar = view.findViewById<ProgressBar>(R.id.recordingProgress)!!
        bpmText = view.findViewById<TextView>(R.id.tvRecordingBpm)!!
        startButton = view.findViewById<Button>(R.id.btnStartRecording)!!
        timerText.text = recordingTimeInSec.toString()
        startButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) = startRecording()
        })
        stethIOManager = stethIoUtil.setStethIOProperties(
            requireActivity(),
            onReadyToStart = {},
            onRecordingStarted = { startTimer() },
            onRecordingComplete = { file -> activity?.runOnUiThread { onRecordingComplete(file) } },
            onBpmChanged = { bpm -> activity?.runOnUiThread { bpmText.text = bpm } },
            onRenderSpectrumGLSurfaceView = { handle, examType ->
                activity?.runOnUiThread { spectrumView.setMap(handle, examType) }
            }
        )
    }

    private fun startRecording() {
        when (recordSoundViewModel.sdkPreRequisiteState) {
            SdkPreRequisiteState.AudioPermissionIssue ->
                stethIoUtil.showSystemPermissionLauncherDialog(requireActivity()) {
                    permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                }
            SdkPreRequisiteState.AudioDeviceConnectIssue ->
                stethIoUtil.showErrorForAudioDeviceNotConnected(requireActivity())
            SdkPreRequisiteState.Ready -> try {
                stethIOManager?.start(getStethIOExamOption())
                startButton.isEnabled = false
            } catch (e: Exception) {
                Logger2.d("Exception in starting the recording $e")
            }
        }
    }

    private fun startTimer() {
        timer = stethIoUtil.startCountDownTimer(recordingTimeInSec, { millisUntilFinished, progress ->
            timerText.text = (millisUntilFinished / 1000).toString()
            progressBar.progress = progress.toInt()
        }, {
            stethIOManager?.finish()
        })
    }

    private fun onRecordingComplete(file: File) {
        val uuid = recordSoundViewModel.recordingUUID
        val screen = recordSoundViewModel.currentScreenUiModel
        val area = screen?.currentScreen?.screenName ?: getStethIOExamOption().examType.name.lowercase()
        val fileName = StethIoUtil.getFileName(uuid, area)
        val target = File(StethIoUtil.getRecordedSoundFilePath(uuid, fileName))
        target.parentFile?.mkdirs()
        file.copyTo(target, overwrite = true)
        file.delete()
        recordSoundViewModel.recordingFileNameList.add(fileName)
        recordSoundViewModel.recordedFilesList.add(
            StethIOAudio(
                UUID = uuid,
                fileName = fileName,
                recordingArea = area,
                fileSize = target.length().toString(),
                duration = recordingTimeInSec.toString(),
                recordedAt = System.currentTimeMillis()
            )
        )
        recordSoundViewModel.getDestinationIdOfNextScreen(recordSoundViewModel.supportedScreenUiModelList, screen)
            ?.let { findNavController().navigate(it) }
    }

    override fun onResume() {
        super.onResume()
        spectrumView.onResume()
    }

    override fun onPause() {
        super.onPause()
        timer?.cancel()
        stethIOManager?.cancel()
        startButton.isEnabled = true
        spectrumView.onPause()
    }
}
