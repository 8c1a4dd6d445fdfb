/*
 * Shows a one-shot completion animation, marks the hosting activity's result as OK, and advances
 * the nav graph when the done button is tapped.
 */
package com.evdabex.kiwi.publicrecordapicommon.ui.record.ekg

import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import migration.BaseDevice
import migration.R
import sdk.ekg.repository.AnimationBinding
import sdk.ekg.repository.DebouncedClickListener

class RecordingCompleteFragment : Fragment() {
    lateinit var binding: AnimationBinding

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = AnimationBinding.inflate(inflater, container, false)
        return binding.root
    }


    override fun onStart() {
        super.onStart()
        // onStart runs each time the fragment becomes visible, so the animation replays and the OK
        // result, with an empty Intent, is set again.
        binding.animationView.playAnimation()
        requireActivity().setResult(Activity.RESULT_OK, Intent())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.detail.button.setOnClickListener(DoneClickListener())

        // A repeat count of 0 plays the animation once.
        binding.animationView.repeatCount = 0
        binding.animationView.setAnimation(R.raw.recording_complete)
        binding.animationView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            // Whether the animation ends or is cancelled, the view is left on its midpoint frame
            // (progress 0.5) rather than the last frame.
            override fun onAnimationEnd(animation: Animator) {
                binding.animationView.progress = 0.5f
            }

            override fun onAnimationCancel(animation: Animator) {
                binding.animationView.progress = 0.5f
            }

            override fun onAnimationStart(animation: Animator) {

            }

        })
    }

    /**
     * Finds the NavController from the tapped view, so it needs no reference to the fragment.
     */
    class DoneClickListener: DebouncedClickListener() {
        override fun onDebouncedClick(view: View) {
            view.findNavController().navigate(BaseDevice.actionNext)
        }
    }
}
