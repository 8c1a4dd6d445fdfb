/*
 * Asks for fine location permission during pairing. A button opens the system permission request,
 * and a link opens a help page in the browser. The launcher's boolean result decides where
 * navigation goes next: the granted destination or the denied destination. Texts are set and
 * listeners wired in onViewCreated, after the nav controller has been captured.
 */
package com.evdabex.kiwi.publicrecordapicommon.ui.onboarding

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import sdk.ekg.repository.ActionButtonsBinding
import sdk.ekg.repository.AiResultMapper
import sdk.ekg.repository.DebouncedClickListener
import com.evdabex.ecg.record.WebUrls
import logging.Logger2
import resources.CommonStrings
import resources.NavigationIds

class RequestLocationPermissionFragment : Fragment() {
    lateinit var binding: ActionButtonsBinding
    lateinit var navController: NavController

    /**
     * Created as a property so it is registered before the fragment starts, as the Activity Result
     * API requires.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            handlePermissionResult(isGranted)
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ActionButtonsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = findNavController()

        setupTexts()

        binding.button.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                onAllowClicked()
            }
        })

        binding.text1.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                onLearnMoreClicked()
            }
        })
    }

    private fun onAllowClicked() {
        requestLocationPermission()
    }

    private fun requestLocationPermission() {
        // Only ACCESS_FINE_LOCATION is requested. If it is already granted, or if the system
        // refuses without showing a dialog, the callback still runs with true or false.
        permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    private fun onLearnMoreClicked() {
        openLearnMore()
    }

    private fun openLearnMore() {
        AiResultMapper.openInBrowser(requireContext(),WebUrls.buildUrl("app-redirect/pairing-learn-more-location"))
    }

    private fun setupTexts() {
        binding.heading.heading.text = getString(CommonStrings.requestLocationTitle)
        binding.heading.subheading.text = getString(CommonStrings.requestLocationMessage)

        binding.text2.text = getString(CommonStrings.locationPermissionDetails)
        binding.text1.text = getString(CommonStrings.locationLearnMore)
    }

    /**
     * Both outcomes navigate away, so every result leaves this screen. For example, a refusal with
     * isGranted false goes to the denied destination.
     */
    private fun handlePermissionResult(isGranted: Boolean) {
        Logger2.debug("Returned from Permission Request screen. Granted? $isGranted")
        if (isGranted) {
            navController.navigate(NavigationIds.locationGrantedDestination)
        } else {
            navController.navigate(NavigationIds.locationDeniedDestination)
        }
    }
}
