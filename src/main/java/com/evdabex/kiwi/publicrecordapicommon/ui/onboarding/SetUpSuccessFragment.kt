/*
 * Shows the final success screen of pairing setup and finishes the whole host activity when the
 * forward button is tapped. The binding is created in onCreateView, and the texts are filled in
 * onViewCreated, which runs after it, so the lateinit binding is already set when populateText
 * reads it.
 */
package com.evdabex.kiwi.publicrecordapicommon.ui.onboarding

import resources.CommonStrings
import sdk.ekg.repository.TextHeadingBinding
import sdk.ekg.repository.setOnClick

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

class SetUpSuccessFragment : Fragment() {

    lateinit var binding: TextHeadingBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = TextHeadingBinding.inflate(inflater, container, false)

        binding.navigationForwardButton.setOnClick { requireActivity().finish() }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        populateText()
    }

    private fun populateText() {
        binding.heading.heading.text = getString(CommonStrings.setUpSuccessTitle)
        binding.heading.subheading.text = getString(CommonStrings.setUpSuccessMessage)
    }
}
