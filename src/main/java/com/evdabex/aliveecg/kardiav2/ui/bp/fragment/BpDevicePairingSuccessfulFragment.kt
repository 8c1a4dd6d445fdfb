/*
 * Shows a loading animation for 2.5 seconds, then opens TransferBpRecordingsActivity and finishes
 * the hosting activity. onCreateView schedules the navigation and onDestroyView cancels it, so the
 * transfer screen starts only if the view is still alive when the delay ends. The CHECK_DAILY_TASK
 * extra is copied from the host's intent to the new one.
 */
package com.evdabex.aliveecg.kardiav2.ui.bp.fragment

import android.animation.Animator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.ui.binding2.LottieLoadingBinding
import com.evdabex.aliveecg.kardiav2.ui.bp.TransferBpRecordingsActivity

class BpDevicePairingSuccessfulFragment : Fragment() {

    /**
     * The no-argument Handler uses the looper of the thread that creates the fragment, so the
     * runnable runs on that thread.
     */
    private val handler = Handler()
    /**
     * A single Runnable instance is kept so removeCallbacks can find and cancel the exact object
     * that was posted.
     */
    private val navigateRunnable = Runnable { navigateToTransfer() }

    private fun navigateToTransfer() {
        val intent = Intent(requireActivity(), TransferBpRecordingsActivity::class.java)
        intent.putExtra(
            "CHECK_DAILY_TASK",
            requireActivity().intent.getParcelableExtra<Parcelable>("CHECK_DAILY_TASK")
        )
        startActivity(intent)
        // Finishing the host takes it out of the task, so Back from the transfer screen does not
        // return here.
        requireActivity().finish()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = LottieLoadingBinding.inflate(inflater, container, false)
        // All the listener's callbacks are empty, so only the timer triggers navigation.
        binding.animationView.addAnimatorListener(NoOpAnimatorListener())
        handler.postDelayed(navigateRunnable, 2500)
        return binding.root
    }

    override fun onDestroyView() {
        // Pending navigation is cancelled before the view goes, so requireActivity is not called
        // after the fragment leaves.
        handler.removeCallbacks(navigateRunnable)
        super.onDestroyView()
    }

    private class NoOpAnimatorListener : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {}
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }
}
