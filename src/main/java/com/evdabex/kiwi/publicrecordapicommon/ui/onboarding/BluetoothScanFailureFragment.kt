/*
 * Shows the screen for a failed Bluetooth scan, with a help link and a button that asks the system
 * to turn Bluetooth on. That request goes through a launcher registered when the fragment is
 * constructed. If the user accepts, the PairingViewModel shared with the host activity is moved to
 * INITIALIZED; if not, an indefinite snackbar repeats the failure title. onCreateView inflates the
 * binding, and onViewCreated fills in the texts and wires up the listeners.
 */
package com.evdabex.kiwi.publicrecordapicommon.ui.onboarding

import app.activityresult.PassThroughIntentContract
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.google.android.material.snackbar.Snackbar
import sdk.ekg.repository.AiResultMapper
import sdk.ekg.repository.ButtonRowBinding
import sdk.ekg.repository.DebouncedClickListener
import com.evdabex.ecg.record.WebUrls
import resources.CommonStrings

class BluetoothScanFailureFragment : Fragment() {
    /**
     * The ViewModel is scoped to the activity, so a state written here is seen by the activity and
     * by the other pairing fragments that use the same instance.
     */
    private val viewModel: PairingViewModel by activityViewModels()
    lateinit var binding: ButtonRowBinding

    /**
     * Activity result launchers must be registered before the fragment is created, which is why
     * this is done in a property initializer and not in a click handler.
     */
    private val enableBluetoothLauncher =
        registerForActivityResult(PassThroughIntentContract()) { handleBluetoothResult(it) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ButtonRowBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupTexts()

        binding.label.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                openBluetoothHelp()
            }
        })

        binding.actionButton.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                requestBluetoothEnable()
            }
        })

    }

    private fun setupTexts() {
        binding.toolbar.heading.text = getString(CommonStrings.bluetoothScanFailureTitle)
        binding.toolbar.subheading.text = getString(CommonStrings.bluetoothScanFailureMessage)
    }

    fun requestBluetoothEnable() {
        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        enableBluetoothLauncher.launch(enableBtIntent)
    }

    private fun handleBluetoothResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            // Setting value directly is allowed because activity result callbacks are delivered on
            // the main thread.
            viewModel.state.value = PairingViewModel.PairingState.INITIALIZED
        } else {
            // Any result other than RESULT_OK, including the user backing out, leaves the state
            // unchanged and only shows the snackbar.
            showBluetoothSnackbar()
        }
    }

    private fun showBluetoothSnackbar() {
        // LENGTH_INDEFINITE keeps the snackbar on screen until its action is pressed or it is
        // dismissed, so the user can still retry through actionButton.
        Snackbar.make(binding.root, getString(CommonStrings.bluetoothScanFailureTitle), Snackbar.LENGTH_INDEFINITE)
            .setAction(getString(CommonStrings.snackbarAction)) {
                onSnackbarActionClicked(it)
            }
            .show()
    }

    private fun onSnackbarActionClicked(view: View) {
        // Clicking the action only dismisses the snackbar
    }

    fun openBluetoothHelp() {
        AiResultMapper.openInBrowser(requireContext(), WebUrls.buildUrl("app-redirect/i-need-help-pairing-error-bt-off"))
    }

}
