/*
 * Asks for the record-audio permission when the user taps the button and, once it is held, sets
 * the shared onboarding view model's prompt to WHAT_AN_EKG. If the user denies it and the system
 * will no longer prompt, an alert dialog appears whose positive button opens the app settings
 * screen through a second launcher. On return from settings the permission is checked again, and
 * the same prompt is set if it is now granted. Both launchers are registered as property
 * initializers, so they exist before the fragment starts, and the view model is scoped to the host
 * activity.
 */
package com.evdabex.onboarding

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.activityresult.PassThroughIntentContract
import styles.AlertIconStyle
import analytics.Permissions
import analytics.ViewUtils
import com.evdabex.aliveecg.LayoutIds2
import app.attrs.StringIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.onboarding.EkgDeviceOnboardingViewModel.OnboardingPrompt
import app.ui.binding2.MicrophonePermissionBinding
import app.dialog.AlertDialogFragment
import logging.Logger2
import app.util2.ClickListener

/**
 * Requests microphone permission.
 *
 * Automatically advances to [EkgDeviceOnboardingViewModel.OnboardingPrompt.WHAT_AN_EKG] on permission accepted.
 */
class MicrophonePermissionFragment : Fragment(LayoutIds2.fragmentMicrophonePermission) {
    /**
     * Scoped to the activity, so setPrompt here is seen by anything else in that activity
     * observing the same view model.
     */
    private val viewModel: EkgDeviceOnboardingViewModel by activityViewModels()

    private val permissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { onPermissionResult(it) }

    private fun onPermissionResult(isPermissionAccepted: Boolean) {
        if (isPermissionAccepted) {
            viewModel.setPrompt(OnboardingPrompt.WHAT_AN_EKG)
        } else {
            Logger2.log("Record Audio permission is not granted")
            // After a denial this is false when the system will not show the request again, which
            // this code treats as permanent; when it is true nothing happens and the user can tap
            // the button to ask again.
            val shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)
            if (!shouldShowRequestPermissionRationale) {
                //permission is denied permanently
                //navigate user to app settings
                showPermissionDialog()
            }
        }
    }

    private var permissionDialog: AlertDialogFragment? = null
    /**
     * Dismisses only a dialog that is attached and showing; one already dismissed or never added
     * is left alone.
     */
    private fun dismissPermissionDialog() {
        permissionDialog?.run {
            if (isAdded && isVisible) dismiss()
        }
    }

    private fun showPermissionDialog() {
        // Clears any earlier dialog first so repeated permanent denials do not stack copies.
        dismissPermissionDialog()

        val tag = "SystemPermissionLauncherDialog"
        val title = getString(StringResources.microphonePermissionTitle)
        val explanation: String = getString(StringResources.microphonePermissionMessage)

        val listener = object : AlertDialogFragment.AlertDialogListener() {
            override fun onPositive(view: View) {
                settingsLauncher.launch(
                    ViewUtils.getAppSettingsIntent(
                        requireActivity()
                    )
                )
            }
        }
        val alertDialog = AlertDialogFragment(
            requireActivity(),
            icon = AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_YELLOW,
            title = title,
            message = explanation,
            positiveButtonTextStyle = AlertIconStyle.dialogPositiveTextColor,
            positiveButtonStyle = StringIds.dialogPositiveBackground,
            negativeButtonTextStyle = AlertIconStyle.dialogNegativeTextColor,
            negativeButtonStyle = StringIds.dialogNegativeBackground,
            positiveButtonText = getString(StringResources.dialogPositiveText),
            negativeButtonText = getString(StringResources.dialogNegativeText),
            listener = listener
        )
        // Kept so the next call can dismiss it before showing a new one.
        permissionDialog = alertDialog
        alertDialog.show(childFragmentManager, tag)
    }

    // Opens the app's system settings after the permission was permanently denied
    private val settingsLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        PassThroughIntentContract()
    ) { onSettingsResult(it) }

    private fun onSettingsResult(result: ActivityResult) {
        // The settings screen reports nothing about permissions, so the result is ignored and the
        // permission is checked afresh; if it is still missing the user stays on this screen.
        val hasAppPermission = Permissions.hasRecordAudioPermission(requireContext())
        if (hasAppPermission) viewModel.setPrompt(OnboardingPrompt.WHAT_AN_EKG)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = MicrophonePermissionBinding.bind(view)
        binding.requestPermissionButton.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            }
        })
    }
}
