/*
 * Shows the failure screen for a pairing setup that could not complete. It has the same shape as
 * the scan timeout screen but a different title and help page. The text link opens the can't-pair
 * help page built by WebUrls.buildUrl. The button posts PairingState.INITIALIZED to the
 * PairingViewModel shared with the host activity, which asks for pairing to start again.
 */
package com.evdabex.kiwi.publicrecordapicommon.ui.onboarding

import resources.CommonStrings
import sdk.ekg.repository.AiResultMapper
import sdk.ekg.repository.DebouncedClickListener
import sdk.ekg.repository.PrimaryButtonBinding
import com.evdabex.ecg.record.WebUrls

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

class SetUpFailureFragment : Fragment() {

    lateinit var binding: PrimaryButtonBinding

    private val viewModel by activityViewModels<PairingViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without attaching to the container; the fragment manager attaches the returned
        // root itself.
        binding = PrimaryButtonBinding.inflate(inflater, container, false)

        binding.heading.heading.text = getString(CommonStrings.setUpFailureTitle)
        binding.heading.subheading.text = getString(CommonStrings.pairingFailureMessage)

        binding.text.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                AiResultMapper.openInBrowser(
                    requireContext(),
                    WebUrls.buildUrl("app-redirect/i-need-help-pairing-error-cant-pair")
                )
            }
        })

        binding.button.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                viewModel.state.postValue(PairingViewModel.PairingState.INITIALIZED)
            }
        })

        return binding.root
    }
}
