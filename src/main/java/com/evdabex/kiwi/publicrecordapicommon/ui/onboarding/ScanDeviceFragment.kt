/*
 * Shows a static progress screen for the device scan. It only inflates the layout and fills in the
 * heading and subheading, and it registers no listeners and reads no view model.
 */
package com.evdabex.kiwi.publicrecordapicommon.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import sdk.ekg.repository.ProgressBinding
import resources.CommonStrings

class ScanDeviceFragment : Fragment() {
    lateinit var binding: ProgressBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ProgressBinding.inflate(inflater, container, false)

        // The texts are set in onCreateView, right after inflation, since the binding already
        // exists at that point.
        binding.heading.heading.text = getString(CommonStrings.scanDeviceTitle)
        binding.heading.subheading.text = getString(CommonStrings.scanDeviceMessage)

        return binding.root
    }
}
