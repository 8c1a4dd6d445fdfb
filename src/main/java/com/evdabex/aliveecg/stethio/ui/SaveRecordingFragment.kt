/*
 * Shows a "saved" animation and message after a sound recording, then opens
 * FragmentContainerActivity and closes the current activity. When the view is created, the
 * recorded files are handed to SoundDetailsViewModel and an animator listener is attached. When
 * the animation ends, the message is set, a 500 ms pause runs, and the intent is built. The two
 * view models are activity-scoped, so this screen reads the recorded file list and recording UUID
 * left by earlier screens of the same activity.
 */
package com.evdabex.aliveecg.stethio.ui

import android.animation.Animator
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.ui.binding2.AnimatedMessageBinding
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.LayoutIds
import com.evdabex.aliveecg.kardiav2.ui.profile.FragmentContainerActivity
import com.evdabex.aliveecg.stethio.viewmodel.RecordSoundViewModel
import com.evdabex.aliveecg.stethio.viewmodel.SoundDetailsViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SaveRecordingFragment : Fragment(LayoutIds.j_general) {

    /**
     * Assigned in onViewCreated; the listener and the coroutine read it later, so any access
     * before view creation throws.
     */
    private lateinit var binding: AnimatedMessageBinding

    /**
     * activityViewModels() gives the instance owned by the host activity, not a fresh one, which
     * is how the recorded files reach this fragment.
     */
    private val recordingSoundViewModel: RecordSoundViewModel by activityViewModels()
    private val soundDetailsViewModel: SoundDetailsViewModel by activityViewModels()

    private fun initUi() {
        binding.animationView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) {
                // After the animation ends, the view is moved to 90% of its progress and stays
                // there while the message and delay run.
                binding.animationView.progress = 0.9f
                onAnimationCompleted()
            }

            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
        })
    }

    private fun onAnimationCompleted() {
        // Tied to the view lifecycle, so if the view is destroyed during the 500 ms delay, the
        // coroutine is cancelled and no activity is started.
        viewLifecycleOwner.lifecycleScope.launch {
            binding.messageText.text = getString(StringResources.savedRecordingMessage)
            delay(500)
            Intent(context, FragmentContainerActivity::class.java).apply {
                putExtra(
                    "spot_sound_audio_files_list",
                    soundDetailsViewModel.getAudioFileJson(recordingSoundViewModel.recordedFilesList)
                )
                putExtra("spot_recording_id", recordingSoundViewModel.recordingUUID)
                putExtra("is_from_diary", false)
                putExtra("STETH_IO_NAVIGATION", true)
                startActivity(this)
                // Finishing after startActivity removes this activity from the back stack, so Back
                // from the new screen does not return here.
                requireActivity().finish()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = AnimatedMessageBinding.bind(view)
        // Called on every view creation, before the listener exists, so the insert is requested
        // before navigation can be triggered.
        soundDetailsViewModel.insertSoundFile(recordingSoundViewModel.recordedFilesList)
        initUi()
    }
}
