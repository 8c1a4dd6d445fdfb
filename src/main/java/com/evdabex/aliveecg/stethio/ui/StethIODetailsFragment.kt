package com.evdabex.aliveecg.stethio.ui

import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.evdabex.aliveecg.R
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.kardiav2.model.clinicianreview.ClinicianReviewPurchaseItem
import com.evdabex.aliveecg.kardiav2.ui.clinicianreview.ClinicianReviewActivity
import com.evdabex.aliveecg.stethio.model.StethIORecordingEntity
import com.evdabex.aliveecg.stethio.model.api.request.StethIOAudio
import com.evdabex.aliveecg.stethio.util.StethIoUtil
import com.evdabex.aliveecg.stethio.viewmodel.SoundDetailsViewModel
import java.io.File

/**
 * Shows one stethoscope recording: date, tags, notes, its clinician review order and its sound
 * files. A recording that has just been saved ("is_from_diary" false) is stored and uploaded here
 * first; one opened from the diary is read back from the database.
 */
class StethIODetailsFragment : Fragment(R.layout.fragment_steth_io_details) {

    private val viewModel: SoundDetailsViewModel by activityViewModels()
    private lateinit var recordingId: String
    private val pendingDownloads = mutableMapOf<String, String>()
    private var player: MediaPlayer? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        recordingId = args.getString("spot_recording_id")!!
        viewModel.setLocalRecordingId(recordingId)
        viewModel.setUserProfiel(UserProfile.load())
        args.getString("spot_sound_audio_files_list")?.let {
            viewModel.audioFiles.value = viewModel.getAudioListFromJson(it)
        }
        if (savedInstanceState == null) {
            if (args.getBoolean("is_from_diary")) viewModel.getRecordingInfo() else viewModel.startUploadWorker(null)
        }

        viewModel.recordingInfo.observe(viewLifecycleOwner) { it?.let { showRecording(view, it) } }
        viewModel.overRead.observe(viewLifecycleOwner) {
            view.requireViewById<TextView>(R.id.stethOverRead).text = it?.state.orEmpty()
        }
        viewModel.audioFiles.observe(viewLifecycleOwner) { showAudioFiles(view, it.orEmpty()) }
        viewModel.progressId.observe(viewLifecycleOwner) { ids ->
            ids?.forEach { id -> pendingDownloads.remove(id)?.let { play(it) } }
        }

        view.requireViewById<View>(R.id.stethReviewButton).setOnClickListener {
            viewModel.recordingInfo.value?.let {
                ClinicianReviewActivity.startFromStethDetails(this, ClinicianReviewPurchaseItem.STETH_IO_CR_PURCHASE, it)
            }
        }
        view.requireViewById<View>(R.id.stethDeleteButton).setOnClickListener {
            viewModel.deleteRecording()
            requireActivity().finish()
        }
    }

    private fun showRecording(view: View, recording: StethIORecordingEntity) {
        view.requireViewById<TextView>(R.id.stethDate).text =
            viewModel.getDate(recording.recordedAt, recording.recordedAtOffset)
        view.requireViewById<TextView>(R.id.stethTags).text =
            viewModel.getTags(recording.tagsID).joinToString { it.name }
        view.requireViewById<TextView>(R.id.stethNotes).text = recording.notes
        recording.publicRecordingId?.let {
            viewModel.setPublicRecordingId(it)
            viewModel.getOverReadOrders(it)
            if (viewModel.audioFiles.value == null) viewModel.getAudioFilesFromRecordingId(it)
        }
    }

    private fun showAudioFiles(view: View, files: List<StethIOAudio>) {
        val list = view.requireViewById<LinearLayout>(R.id.stethAudioList)
        list.removeAllViews()
        files.forEach { file ->
            list.addView(TextView(requireContext()).apply {
                text = "${file.recordingArea} (${file.duration}s)"
                setPadding(0, 24, 0, 24)
                setOnClickListener { openAudio(file) }
            })
        }
    }

    /** Plays a file kept on the device, or downloads it first when only the server has it. */
    private fun openAudio(file: StethIOAudio) {
        val path = StethIoUtil.getRecordedSoundFilePath(recordingId, file.fileName)
        val fileId = file.stethAudioFileID
        if (File(path).exists()) {
            play(path)
        } else if (fileId != null) {
            File(path).parentFile?.mkdirs()
            pendingDownloads[fileId] = path
            viewModel.downloadFile(path, fileId)
        }
    }

    private fun play(path: String) {
        player?.release()
        player = MediaPlayer().apply {
            setDataSource(path)
            prepare()
            start()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 3 is the request code ClinicianReviewActivity.startFromStethDetails uses.
        if (requestCode == 3) viewModel.recordingInfo.value?.publicRecordingId?.let { viewModel.getOverReadOrders(it) }
    }

    override fun onDestroyView() {
        player?.release()
        player = null
        super.onDestroyView()
    }
}
