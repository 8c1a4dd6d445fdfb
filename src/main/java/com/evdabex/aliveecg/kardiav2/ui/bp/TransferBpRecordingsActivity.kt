/*
 * Lets the user pick a paired device from a spinner and moves through a navigation graph hosted in
 * a NavHostFragment. onCreate asks the view model for paired devices, and each list it publishes
 * rebuilds the spinner with an extra last entry that opens a pairing dialog instead of naming a
 * device. A destination listener shows, hides, enables or disables the spinner to match the
 * current screen. Spinner choices are written into the view model's transferDevice and
 * connectedDevice. The back button returns to the device selection destination, or finishes the
 * activity when already there.
 */
package com.evdabex.aliveecg.kardiav2.ui.bp

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.ui.binding2.TransferBpBinding
import app.ui.dialog.IxdadexPairingDialogFragment
import app.util2.ClickListener
import com.evdabex.aliveecg.BaseActivity
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.aliveecg.kardiav2.ui.bp.viewmodel.TransferBpRecordingsViewModel
import com.evdabex.data.models.BpDatabaseItem
import com.evdabex.data.models.bluetooth.IxdadexDeviceEntry
import ui.adapters.IxdadexDeviceAdapter

class TransferBpRecordingsActivity : BaseActivity() {

    /**
     * Created on first request and reused by later calls.
     */
    private var connectDialog: IxdadexPairingDialogFragment? = null
    private var navController: NavController? = null
    private lateinit var binding: TransferBpBinding
    private lateinit var viewModel: TransferBpRecordingsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = TransferBpBinding.inflate(layoutInflater)
        setContentView(binding.root)
        handleEdgeToEdgeContent(binding.root)

        // Scoped to this activity, so the same instance survives configuration changes.
        viewModel = ViewModelProvider(this)[TransferBpRecordingsViewModel::class.java]
        viewModel.loadPairedDevices()

        // Runs with the current value and with each later update, and every run replaces the
        // spinner adapter.
        viewModel.pairedDevices.observe(this) { devices ->
            populateDeviceSpinner(devices)
        }

        // If no NavHostFragment has this id, navController stays null and every navigation call
        // below does nothing.
        val hostFragment = supportFragmentManager.findFragmentById(ResourceIds.navHostFragment) as NavHostFragment?
        navController = hostFragment?.navController

        navController?.addOnDestinationChangedListener { _, destination, _ ->
            val id = destination.id
            // Select device shows and enables the spinner. Device busy keeps it shown but disabled
            // under the overlay. Transfer complete and recording detail hide it. Any other
            // destination leaves it as it was.
            if (id == ResourceIds.selectDeviceDestination) {
                setContentVisible(true)
                setActionsEnabled(true)
            } else if (id == ResourceIds.deviceBusyDestination) {
                setContentVisible(true)
                setActionsEnabled(false)
            } else if (id == ResourceIds.transferCompleteDestination) {
                setContentVisible(false)
            } else if (id == ResourceIds.recordingDetailDestination) {
                setContentVisible(false)
            }
        }

        binding.backButton.also { view ->
            view.setOnClickListener(object : ClickListener() {
                override fun doClick(view: View) {
                    // Back closes the activity on the select device screen. From deeper screens it
                    // pops back to that screen, keeping it on the stack rather than going one step
                    // back.
                    val current = navController?.currentDestination
                    if (current?.id == ResourceIds.selectDeviceDestination) {
                        finish()
                        return
                    }
                    navController?.popBackStack(ResourceIds.selectDeviceDestination, false)
                }
            }
            )
        }
    }

    private fun showConnectDialog() {
        if (connectDialog == null) {
            connectDialog = IxdadexPairingDialogFragment()
        }
        connectDialog?.also { dialog ->
            dialog.show(supportFragmentManager, "connect_new_device")
        }
    }

    private fun setActionsEnabled(enable: Boolean) {
        binding.deviceSpinner.isEnabled = enable
        // The overlay is visible exactly when the spinner is disabled.
        binding.deviceSpinnerOverlay.visibility = if (enable) View.INVISIBLE else View.VISIBLE
    }

    private fun setContentVisible(show: Boolean) {
        // INVISIBLE rather than GONE keeps the views' layout space, so the screen does not shift.
        val visibility = if (show) View.VISIBLE else View.INVISIBLE
        binding.deviceSpinner.visibility = visibility
        binding.deviceSpinnerLabel.visibility = visibility
    }

    /**
     * A copy of the view model's list gets a connect-new-device entry appended, so its last
     * position always means "connect new device". The selection listener and
     * navigateToSelectedDevice both rely on that.
     */
    private fun populateDeviceSpinner(pairedDevices: List<IxdadexDeviceEntry>) {
        pairedDevices.toMutableList().also { list ->
            list.add(IxdadexDeviceEntry()) // an option to connect a new device
            binding.deviceSpinner.adapter = IxdadexDeviceAdapter(applicationContext, list)
            // This is always true because one entry was just appended; an empty paired list still
            // gives size 1, and position 0 is then the connect entry.
            if (list.size > 0) {
                binding.deviceSpinner.setSelection(0) // position in spinner
                // This takes the view model's selectedDevice, not list[0].
                viewModel.transferDevice = viewModel.selectedDevice
            }
            binding.deviceSpinner.onItemSelectedListener = SpinnerSelectionListener(list, this)
        }
    }

    fun navigateToSelectedDevice() {
        val position = binding.deviceSpinner.selectedItemPosition
        // With two paired devices the adapter holds three entries, so position 2 is the connect
        // entry and no navigation happens.
        val isNewDeviceSelected = position == binding.deviceSpinner.adapter.count - 1

        if (!isNewDeviceSelected) {
            navController?.navigate(ResourceIds.selectedDeviceDestination)
        }
    }

    fun onBpItemSelected(bpDatabaseItem: BpDatabaseItem) {
        viewModel.recentBpDatabaseItem = bpDatabaseItem
        navController?.navigate(ResourceIds.bpItemDestination)
        checkDailyTaskInDb(true)
    }

    fun navigateToResults() {
        navController?.navigate(ResourceIds.resultsDestination)
    }

    /**
     * It holds the same list that was given to the adapter, so positions line up. The activity
     * reference lets it reach the private viewModel and showConnectDialog.
     */
    private class SpinnerSelectionListener(private val list: MutableList<IxdadexDeviceEntry>, private val activity: TransferBpRecordingsActivity) : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // For a three-entry list, position 2 opens the pairing dialog and positions 0 and 1
            // pick a device.
            if (position == list.size - 1) {
                activity.showConnectDialog()
            } else {
                activity.viewModel.transferDevice = list[position]
                // setValue needs the main thread, and that is where the spinner delivers selection
                // callbacks.
                activity.viewModel.connectedDevice.setValue(list[position])
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }
}
