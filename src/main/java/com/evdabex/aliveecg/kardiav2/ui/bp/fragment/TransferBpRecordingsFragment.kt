/*
 * Runs the transfer of blood pressure recordings from the device held in the activity-shared
 * TransferBpRecordingsViewModel, using a fragment-scoped TransferBpRecordingsFromDeviceViewModel
 * built from BpRepository to do the work. onCreateView sets up the panel, the tip card and the
 * retry button, then calls startTransferFlow. startTransferFlow checks Bluetooth, then
 * permissions, then (below Android 12) location services before it starts the transfer. The
 * permission and settings callbacks call startTransferFlow again once their step succeeds.
 * Observers map the view model's result and loading LiveData onto error screens, the host
 * activity's navigation and analytics events.
 */
package com.evdabex.aliveecg.kardiav2.ui.bp.fragment

import styles.AlertIconStyle
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.dialog2.AppDialogs
import app.repository.BpRepository
import app.ui.binding2.ProgressPanelBinding
import app.util2.ClickListener
import analytics.AnalyticsTracker
import com.evdabex.telekardia.utils.AppUtils
import analytics.BluetoothScanConnectPermission
import analytics.FineLocationPermission
import analytics.LocationSettingsHelper
import analytics.Permissions
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.kardiav2.ui.bp.AddBloodPressureActivity
import com.evdabex.aliveecg.kardiav2.ui.bp.TransferBpRecordingsActivity
import com.evdabex.aliveecg.kardiav2.ui.bp.viewmodel.TransferBpRecordingsFromDeviceViewModel
import com.evdabex.aliveecg.kardiav2.ui.bp.viewmodel.TransferBpRecordingsViewModel
import com.evdabex.data.models.BpDatabaseItem
import com.evdabex.data.models.bluetooth.IxdadexDeviceEntry
import logging.Logger2

class TransferBpRecordingsFragment : Fragment() {
    lateinit var binding: ProgressPanelBinding
    lateinit var transferBpRecordingsViewModel: TransferBpRecordingsViewModel
    lateinit var transferBpRecordingsCommonViewModel: TransferBpRecordingsFromDeviceViewModel
    /**
     * Limit on how many times the auto-sync tip card is shown across visits, unless the user
     * dismisses it earlier.
     */
    private val maxTipShows = 3

    /**
     * Re-enters the flow only when the helper reports every condition met. On false nothing
     * happens, so the current screen stays as it is.
     */
    private val locationSettingsHelper =
        LocationSettingsHelper(this) { allConditionsAreMet: Boolean ->
            if (allConditionsAreMet) {
                startTransferFlow()
            }
        }

    private val fineLocationPermission = FineLocationPermission(this) { permissionGranted ->
        if (permissionGranted) {
            startTransferFlow()
        } else {
            AppDialogs.showInfoWithSettings(activity, getString(StringResources.locationPermissionDenied))
        }
    }

    /**
     * On S and later, denial handling is two-stage. The first denial only sets the preference
     * flag, so a later denial is what shows the settings dialog.
     */
    private val bluetoothPermission = BluetoothScanConnectPermission(this) { permissionGranted ->
        if (permissionGranted) {
            startTransferFlow()
        } else {
            if (AppPreferencesActivity.shouldNavigateToSystemPermissions()) {
                // Point to the system settings only after an earlier denial
                AppDialogs.showInfoWithSettings(activity, getString(StringResources.bluetoothPermissionDenied))
            } else {
                AppPreferencesActivity.setShouldNavigateToSystemPermissions(true)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ProgressPanelBinding.inflate(inflater, container, false)
        val repository = BpRepository.getInstance(requireContext())
        // The factory supplies the repository. This view model is scoped to the fragment, while
        // the next one is scoped to the activity so it can share transferDevice.
        val factory = TransferBpRecordingsFromDeviceViewModel.Factory(repository)
        transferBpRecordingsCommonViewModel = ViewModelProvider(
            this,
            factory
        )[TransferBpRecordingsFromDeviceViewModel::class.java]

        transferBpRecordingsViewModel =
            ViewModelProvider(requireActivity())[TransferBpRecordingsViewModel::class.java]

        //BP Tip settings
        var count = AppPreferencesActivity.getAutoBpRecordingsSyncTipShownCount()
        // Each visit that shows the tip raises the stored count first. Counts 0, 1 and 2 show it
        // and become 1, 2 and 3. At 3 the check fails, so the tip is shown at most three times.
        if (!AppPreferencesActivity.isAutoBpRecordingsTipDismissed() && count < maxTipShows) {
            AppPreferencesActivity.setAutoBpRecordingsSyncTipShownCount(++count)
            binding.errorCard.visibility = View.VISIBLE
            binding.iconView.setOnClickListener(object : ClickListener() {
                override fun doClick(view: View) {
                    binding.errorCard.visibility = View.GONE
                    // Dismissal is stored, so the tip stays hidden on later visits whatever the
                    // count.
                    AppPreferencesActivity.setAutoBpRecoringsTipDismiss(true)
                }
            })
        }
        binding.retryButton.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                val intent = Intent(
                    requireActivity(),
                    AddBloodPressureActivity::class.java
                )
                // Passes on the host activity's CHECK_DAILY_TASK parcelable, which may be null, so
                // the manual entry screen gets the same daily-task context.
                intent.putExtra(
                    "CHECK_DAILY_TASK",
                    requireActivity().intent.getParcelableExtra<Parcelable>("CHECK_DAILY_TASK")
                )
                startActivity(intent)
            }
        })
        startTransferFlow()
        return binding.root
    }

    /**
     * Used for the Empty result. It hides the spinner and shows the content group with a retry
     * action.
     */
    private fun showNoDeviceState() {
        binding.contentGroup.visibility = View.VISIBLE
        binding.loadingGroup.visibility = View.GONE

        binding.headerBinding.iconImage.setImageResource(AlertIconStyle.errorIcon)
        binding.headerBinding.titleText.text = getString(StringResources.noDeviceTitle)
        binding.headerBinding.subtitleText.visibility = View.VISIBLE
        binding.headerBinding.subtitleText.text = getString(StringResources.noDeviceMessage)
        binding.headerBinding.actionButton.text = getString(StringResources.tryAgain)
        binding.headerBinding.actionButton.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                binding.contentGroup.visibility = View.GONE
                // Try again calls startTransfer directly, without the Bluetooth and permission
                // checks. If transferDevice is null, nothing starts.
                transferBpRecordingsViewModel.transferDevice?.let {
                    transferBpRecordingsCommonViewModel.startTransfer(it, requireActivity())
                }
            }
        })
    }

    /**
     * Driven only by the loading LiveData observer registered in startTransferFlow.
     */
    private fun setLoadingVisible(isVisible: Boolean) {
        if (isVisible) {
            binding.loadingGroup.visibility = View.VISIBLE
        } else {
            binding.loadingGroup.visibility = View.GONE
        }
    }

    /**
     * Shown for the Error result state, whatever caused the error.
     */
    private fun showBluetoothOffState() {
        binding.contentGroup.visibility = View.VISIBLE
        binding.loadingGroup.visibility = View.GONE

        binding.headerBinding.iconImage.setImageResource(AlertIconStyle.errorIcon)
        binding.headerBinding.titleText.text = getString(StringResources.bluetoothOffTitle)
        binding.headerBinding.subtitleText.visibility = View.VISIBLE
        binding.headerBinding.subtitleText.text = getString(StringResources.bluetoothOffMessage)

        binding.headerBinding.actionButton.text = getString(StringResources.tryAgain)
        binding.headerBinding.actionButton.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                binding.contentGroup.visibility = View.GONE
                // As on the no-device screen, this retry goes straight to startTransfer and skips
                // the Bluetooth, permission and location checks.
                transferBpRecordingsViewModel.transferDevice?.let {
                    transferBpRecordingsCommonViewModel.startTransfer(it, requireActivity())
                }
            }
        })
    }

    /**
     * Requires the host activity to be TransferBpRecordingsActivity, because both branches cast to
     * it. Any positive count opens the most recent item and logs the count. A count of zero goes
     * to the results screen.
     */
    private fun onTransferResult(
        transferFromDevice: IxdadexDeviceEntry,
        mostRecentBPDatabaseItem: BpDatabaseItem,
        newRecordingsCount: Int
    ) {
        if (newRecordingsCount > 0) {
            (requireActivity() as TransferBpRecordingsActivity).onBpItemSelected(
                mostRecentBPDatabaseItem
            )
            trackTransferWithNewMeasurements(newRecordingsCount)
        } else {
            navigateBackNoNewRecordings()
        }
    }

    /**
     * Each failed gate prompts for the missing piece and ends the attempt. The prompt's callback
     * calls this method again, so the checks run from the top each time.
     */
    private fun startTransferFlow() {
        // Background Bluetooth check
        val defaultAdapter = BluetoothAdapter.getDefaultAdapter()
        // A device with no Bluetooth adapter gets null, and is handled the same way as Bluetooth
        // being off.
        val hasBluetooth = defaultAdapter != null && defaultAdapter.isEnabled
        if (!hasBluetooth) {
            locationSettingsHelper.promptBluetooth(activity)
        } else if (!Permissions.hasLocationPermission(requireContext())) {
            // Below Android 12, fine location is the permission needed for Bluetooth scanning.
            // From 12 on, the Bluetooth scan and connect permissions are requested instead.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S){
                fineLocationPermission.requestLocationPermission()
            } else {
                bluetoothPermission.requestPermissions()
            }
        } else run transfer@{
            // Background Location Services check
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                val locationManager =
                    requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager
                if (!AppUtils.isLocationEnabled(locationManager)) {
                    locationSettingsHelper.promptLocation(activity)
                    // Leaves only the run block. The observer registration below still runs on
                    // this path and on every prompt path.
                    return@transfer
                }
            }

            // Start transfer
            Logger2.log("User clicked Transfer Button, had Bluetooth.  Transferring")
            // With no device set in the shared view model, nothing starts, but the observers are
            // still attached.
            transferBpRecordingsViewModel.transferDevice?.let { device ->
                transferBpRecordingsCommonViewModel.startTransfer(
                    device, requireActivity()
                )
            }
        }

        // This method can run several times during one view's life, from onCreateView and from the
        // callbacks. Removing observers first keeps one observer per LiveData, so each state is
        // not handled more than once.
        transferBpRecordingsCommonViewModel.result.removeObservers(viewLifecycleOwner)
        transferBpRecordingsCommonViewModel.result
            .observe(viewLifecycleOwner) { newState ->
                when (newState) {
                    TransferBpRecordingsFromDeviceViewModel.TransferState.Error -> {
                        showBluetoothOffState()
                    }
                    is TransferBpRecordingsFromDeviceViewModel.TransferState.Empty -> {
                        // The no-device screen is shown, but the host activity is then told to go
                        // to results straight away.
                        showNoDeviceState()
                        navigateBackNoNewRecordings()
                    }
                    is TransferBpRecordingsFromDeviceViewModel.TransferState.Success -> {
                        onTransferResult(
                            newState.transferFromDevice,
                            newState.recentBpDatabaseItem,
                            newState.count
                        )
                    }
                }
            }

        // Loading state
        transferBpRecordingsCommonViewModel.loading.removeObservers(viewLifecycleOwner)
        transferBpRecordingsCommonViewModel.loading
            .observe(viewLifecycleOwner) { newState ->
                setLoadingVisible(newState!!)
            }
    }

    /**
     * Also used for the Empty state, so that event is logged as a transfer with no new
     * measurements.
     */
    private fun navigateBackNoNewRecordings() {
        (requireActivity() as TransferBpRecordingsActivity).navigateToResults()
        AnalyticsTracker.logEvent("BP transfer complete with NO new measurements")
    }

    /**
     * Records the number of new recordings as the "count" property of the analytics event.
     */
    fun trackTransferWithNewMeasurements(recordingCount: Int) {
        AnalyticsTracker.logEventWithProperties(
            "BP transfer complete with new measurements",
            AppUtils.propertiesOf("count", recordingCount)
        )
    }
}
