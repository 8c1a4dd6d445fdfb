/*
 * Shown after location permission has been denied. It explains why the permission is needed, links
 * to a help page, and opens this app's page in the system settings. When the user returns from
 * settings, the host SetupPairingActivity is asked whether permission is now granted. If it is,
 * the nav controller moves to the granted destination; otherwise an indefinite snackbar is shown.
 */
package com.evdabex.kiwi.publicrecordapicommon.ui.onboarding

import app.activityresult.PassThroughIntentContract
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.google.android.material.snackbar.Snackbar
import sdk.ekg.repository.AiResultMapper
import sdk.ekg.repository.ButtonTextsBinding
import sdk.ekg.repository.DebouncedClickListener
import com.evdabex.ecg.record.WebUrls
import resources.CommonStrings
import resources.NavigationIds

class LocationPermissionDeniedFragment : Fragment() {

    /**
     * Assigned in onViewCreated and read in handleSettingsResult, so a settings result arriving
     * before the view exists would hit an uninitialized property.
     */
    private lateinit var navController: NavController
    lateinit var binding: ButtonTextsBinding

    /**
     * Registered at construction because launchers cannot be registered once the fragment is
     * started.
     */
    private var settingsLauncher =
        registerForActivityResult(PassThroughIntentContract()) { handleSettingsResult(it) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ButtonTextsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = findNavController()

        setupTexts()

        binding.text1.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                onHelpClicked()
            }
        })

        binding.button.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                onOpenSettingsClicked()
            }
        })

    }

    private fun onOpenSettingsClicked() {
        launchAppSettings()
    }

    private fun onHelpClicked() {
        openLocationHelp()
    }

    private fun launchAppSettings() {
        // Create an intent for the app settings screen
        val appSettingsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            // A "package" URI carrying this app's package name makes the details screen open for
            // this app and not for some other one.
            data = Uri.fromParts("package", requireActivity().packageName, null)
        }
        settingsLauncher.launch(appSettingsIntent)
    }

    private fun openLocationHelp() {
        AiResultMapper.openInBrowser(requireContext(),WebUrls.buildUrl("app-redirect/pairing-error-location-denied"))
    }

    private fun setupTexts() {
        binding.heading.heading.text = getString(CommonStrings.locationDeniedTitle)
        binding.heading.subheading.text = getString(CommonStrings.locationDeniedMessage)

        binding.text2.text = getString(CommonStrings.locationPermissionDetails)
        binding.text1.text = getString(CommonStrings.locationLearnMore)
    }

    /**
     * The result code is ignored. Permission is checked again through the activity, because the
     * settings screen does not report whether the user changed it.
     */
    private fun handleSettingsResult(result: ActivityResult) { // Results from the System Settings
        // If the fragment is no longer attached, activity is null and the result is dropped
        // silently.
        activity?.let {
            // The cast requires the host to be SetupPairingActivity; any other host throws a
            // ClassCastException here.
            if ((it as SetupPairingActivity) .isLocationPermissionGranted()) {
                navController.navigate(NavigationIds.locationGrantedDestination)
            } else { // Still not granted: tell the user with a snackbar
                showLocationPermissionSnackbar()
            }
        }
    }

    private fun showLocationPermissionSnackbar() {
        Snackbar.make(binding.root, getString(CommonStrings.locationDeniedTitle), Snackbar.LENGTH_INDEFINITE)
            .setAction(getString(CommonStrings.snackbarAction)) {
                onSnackbarActionClicked(it)
            }
            .show()
    }

    private fun onSnackbarActionClicked(view: View) {
        // Clicking the action only dismisses the snackbar
    }
}
