/*
 * Shows the failure screen for a pairing scan that timed out. It fills a heading layout with a
 * title and the shared pairing failure message, opens a help page in the browser from the text
 * link, and restarts pairing from the button. Restarting posts PairingState.INITIALIZED to a
 * PairingViewModel scoped to the host activity, so this fragment holds no pairing state of its
 * own.
 */
package com.evdabex.kiwi.publicrecordapicommon.ui.onboarding

import resources.CommonStrings
import sdk.ekg.repository.AiResultMapper
import sdk.ekg.repository.ButtonTextHeadingBinding
import sdk.ekg.repository.DebouncedClickListener
import com.evdabex.ecg.record.WebUrls

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

class ScanTimeoutFailureFragment : Fragment() {

    /**
     * Set in onCreateView; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ButtonTextHeadingBinding

    private val viewModel by activityViewModels<PairingViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ButtonTextHeadingBinding.inflate(inflater, container, false)

        binding.heading.heading.text = getString(CommonStrings.scanTimeoutFailureTitle)
        binding.heading.subheading.text = getString(CommonStrings.pairingFailureMessage)

        binding.text.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                AiResultMapper.openInBrowser(
                    requireContext(),
                    WebUrls.buildUrl("app-redirect/i-need-help-pairing-error-not-found")
                )
            }
        })

        binding.button.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                // The view model belongs to the activity, so any observer of this state in the
                // activity or its other fragments sees the reset.
                viewModel.state.postValue(PairingViewModel.PairingState.INITIALIZED)
            }
        })

        return binding.root
    }
}
