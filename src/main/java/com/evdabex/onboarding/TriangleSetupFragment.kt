/*
 * Runs the connection setup for a Bluetooth device from one screen. The connect button starts a
 * chain of permission, location-settings and Bluetooth-enable checks. Each step ends in an error
 * dialog, in a system prompt whose callback re-enters the chain, or in onBluetoothReady, which
 * shows a progress dialog and asks the shared TriangleSetupViewModel to scan. On Android 12 (S)
 * and newer the chain asks for Bluetooth scan and connect permissions, while older versions ask
 * for fine location and then check the device location settings. Scan outcomes come back through
 * the view model's state LiveData, observed in onViewCreated, which swaps the progress dialog for
 * an error or success dialog.
 */
package com.evdabex.onboarding

import app.activityresult.PassThroughIntentContract
import com.evdabex.telekardia.utils.AppUtils
import analytics.Permissions
import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.LayoutIds2
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.kardiav2.ui.profile.ConnectionDialogFragment
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Task
import resources.CommonStrings
import logging.Logger2
import app.util2.ClickListener
import app.booking.dialog.ProgressDialogFragment

class TriangleSetupFragment : Fragment() {
    /**
     * Holds the "should_navigate_to_system_permissions" flag, which switches later Bluetooth
     * permission requests from the system prompt to the settings dialog.
     */
    private var preferences = AppPreferencesActivity.getDefaultPrefs()
    /**
     * Launchers are created as fields because the Activity Result API accepts registrations only
     * before the fragment is started. The Bluetooth-enable callback ignores the result code and
     * re-reads the adapter state instead.
     */
    private val enableBluetoothLauncher = registerForActivityResult(PassThroughIntentContract()) { result ->
        handleEnableBluetoothResult(result)
    }

    /**
     * Each permission launcher hands its handler a map from permission name to grant state.
     */
    private val bluetoothPermissionsLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
         handleBluetoothPermissionsResult(permissions)
    }

    private val locationPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
         handleLocationPermissionResult(permissions)
    }


    /**
     * Set in onViewCreated and scoped to the activity. Until then every viewModel?. call in this
     * class does nothing.
     */
    private var viewModel: TriangleSetupViewModel? = null

    /**
     * The dialog currently on screen: the scanning dialog after onBluetoothReady, or the success
     * dialog after SUCCESS.
     */
    private var progressDialog: ProgressDialogFragment? = null

    /**
     * Matched in onActivityResult to recognise the result of the location-settings resolution
     * dialog.
     */
    private val resolutionRequestCode = 300

    private fun showSettingsDialog() {
        // The message follows the permission that checkPermissions asks for on this version:
        // Bluetooth on S and newer, location below.
        val messageId = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) StringResources.bluetooth_permission_settings_message else StringResources.location_permission_settings_message
        AlertDialog.Builder(requireActivity())
            .setMessage(messageId)
            .setPositiveButton(CommonStrings.open_settings) { dialog, which -> onSettingsDialogClick(dialog,which) }
            .setNegativeButton(android.R.string.no, null)
            .show()
    }



    /**
     * Both arguments are ignored, so any positive click opens this app's system settings page.
     */
    private fun onSettingsDialogClick(dialog: DialogInterface, which: Int) {
        AppUtils.openAppSettings(requireActivity())
    }




    private fun onBluetoothReady() {
        // Both conditions are checked again because this is reached from several callbacks. On
        // failure, BLE_ERROR is posted, and the observer later turns it into an error dialog.
        if(!(isBluetoothEnabled()) || !Permissions.hasBluetoothPermissions(requireContext())) {
            viewModel?.stateLiveData?.postValue(TriangleSetupViewModel.SetupState.BLE_ERROR)
            return
        }

        val message = resources.getString(StringResources.scanning_message)
        // The dialog is stored before it is shown so that the state observer can dismiss it once
        // the scan reports back.
        progressDialog = ProgressDialogFragment(false, message)

        // If the fragment is detached, activity is null and no dialog appears, but the scan below
        // still starts.
        activity?.supportFragmentManager?.let {
            progressDialog?.show(it, "KcDialog")
        }

        // Scan BT
        viewModel?.startScan()
    }

    private fun requestEnableBluetooth() {
        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        enableBluetoothLauncher.launch(enableBtIntent)
    }

    private fun checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!Permissions.hasBluetoothPermissions(requireContext())) {
                // The flag is true only after a denial has been recorded in
                // handleBluetoothPermissionsResult. From then on the system prompt is skipped in
                // favour of a dialog pointing to settings.
                if (shouldNavigateToSettings()) {
                    // Navigate to app settings if previously denied
                    showSettingsDialog()
                } else {
                    // Request permissions
                    bluetoothPermissionsLauncher.launch(arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT))
                }
            } else {
                // Permissions already granted
                if (isBluetoothEnabled()) {
                    onBluetoothReady()
                } else {
                    requestEnableBluetooth()
                }
            }
        } else {
            // Older versions request the location permission instead
            requestLocationPermission()
        }
    }


    // -- Request for permissions
    private fun handleBluetoothPermissionsResult(permissions: Map<String, Boolean>) {
        // Only launched on S and newer, so below S this callback does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // A missing key defaults to false, so an empty map, as from a cancelled request,
            // counts as a denial.
            val isBluetoothConnectGranted =
                permissions[Manifest.permission.BLUETOOTH_CONNECT] ?: false
            val bluetoothScanGranted = permissions[Manifest.permission.BLUETOOTH_SCAN] ?: false

            if (isBluetoothConnectGranted && bluetoothScanGranted) {
                //Permissions granted
                if (isBluetoothEnabled()) {
                    onBluetoothReady()
                } else {
                    requestEnableBluetooth()
                }
            } else {
                //Permissions not granted
                if (shouldNavigateToSettings()) {
                    showSettingsDialog()
                } else {
                    preferences.edit().putBoolean("should_navigate_to_system_permissions", true)?.apply()
                    Logger2.log("bluetooth PERMISSIONS_KEY to true")
                }
                Logger2.log("bluetoothScan NOT granted")
            }
        }
    }


    // -- Bluetooth Enable permission

    private fun handleEnableBluetoothResult(result: ActivityResult) {
        // The adapter state decides the outcome, so a refusal leaves Bluetooth off and leads to
        // the same (true, true) error dialog used for scan timeout and failure.
        if (isBluetoothEnabled()) {
            onBluetoothReady()
        } else {
            progressDialog?.dismiss()
            val dialog = ConnectionDialogFragment(true, true)
            activity?.supportFragmentManager?.let {
                dialog.show(it, "KcDialog")
            }
        }
    }


    // -- Location Enable permission
    private fun requestLocationSettings() {
        // Intervals are in milliseconds (10000 is 10 s, 5000 is 5 s). Here the request is only
        // used to check the device settings; no location updates are asked for.
        val locationRequest = LocationRequest.create().apply {
            interval = 10000
            fastestInterval = 5000
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)

        builder.setAlwaysShow(true)

        val client: SettingsClient = LocationServices.getSettingsClient(this.requireActivity())
        val task: Task<LocationSettingsResponse> = client.checkLocationSettings(builder.build())

        // The listener runs on both success and failure, and handleLocationSettingsResult tells
        // them apart by how getResult behaves.
        task.addOnCompleteListener { completedTask ->
            handleLocationSettingsResult(completedTask)
        }
    }

    private fun handleLocationSettingsResult(task: Task<*>) {
        // getResult rethrows a failed task's ApiException, so reaching the next line means the
        // settings check passed.
        try {
            // All location settings are satisfied. The client can initialize
            task.getResult(ApiException::class.java)
            viewModel?.stateLiveData?.postValue(TriangleSetupViewModel.SetupState.INITIALIZED)
            continueWithBluetooth()

        } catch (exception: ApiException) {
            // Status codes other than the two below are not matched, so the setup chain stops
            // there without any dialog.
            when (exception.statusCode) {
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        // The resolution dialog's answer comes back to onActivityResult under
                        // resolutionRequestCode. If the intent cannot be sent, the chain stops
                        // after the stack trace is printed.
                        val resolvable = exception as ResolvableApiException
                        // Show the dialog; the result arrives in onActivityResult().
                        startIntentSenderForResult(resolvable.resolution.intentSender, resolutionRequestCode, null, 0, 0, 0, null)
                    } catch (e: IntentSender.SendIntentException) {
                        e.printStackTrace()
                    }

                }
                // Location cannot be changed from here, so the flow carries on exactly as on
                // success and tries Bluetooth anyway.
                LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {

                    viewModel?.stateLiveData?.postValue(TriangleSetupViewModel.SetupState.INITIALIZED)
                    continueWithBluetooth()

                    // Location settings are not satisfied. However, we have no way
                    // to fix the settings so we won't show the dialog.
                }
            }
        }
    }

    private fun requestLocationPermission() {
        // Below S, fine location is the permission checked before Bluetooth. When it is already
        // held, the location-settings check is skipped and the flow goes straight to Bluetooth,
        // unlike the path through a fresh grant.
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            locationPermissionLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION))
        } else {
            // Permissions already granted
            if(isBluetoothEnabled()) {
                onBluetoothReady()
            } else {
                requestEnableBluetooth()
                }
        }
    }

    // Utility functions
    private fun shouldNavigateToSettings(): Boolean {
        // Defaults to false, so until a denial has been recorded, checkPermissions asks the
        // system.
        return preferences.getBoolean("should_navigate_to_system_permissions", false)
    }

    private fun isBluetoothEnabled(): Boolean{
        // The adapter is null on devices without Bluetooth, and that counts as not enabled.
        val bluetoothManager = requireContext().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter = bluetoothManager.adapter
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled
    }

    /**
     * Shared final step of the location-settings paths: scan if Bluetooth is on, otherwise prompt
     * to turn it on.
     */
    private fun continueWithBluetooth() {
        if (isBluetoothEnabled()) {
            onBluetoothReady()
        } else {
            requestEnableBluetooth()
        }
    }






    private fun handleLocationPermissionResult(permissions: Map<String, Boolean>) {
        // Comparing with true treats a missing key as a denial. Unlike the Bluetooth path, a
        // single denial here goes straight to the settings dialog without using the stored flag.
        if (permissions[Manifest.permission.ACCESS_FINE_LOCATION] == true) {
            // Permissions granted navigate to request Location settings; the Bluetooth step
            // follows once the settings check completes.
            requestLocationSettings()

        } else {
            // Permissions denied
            showSettingsDialog()
        }
    }

    /**
     * Only replaces the reference without dismissing the previous dialog, so callers dismiss the
     * old one first, as the SUCCESS branch does.
     */
    fun setProgressDialog(dialog : ProgressDialogFragment) {
        progressDialog = dialog
    }

    /**
     * Only a RESULT_OK answer to the location resolution continues the chain. A cancelled
     * resolution or any other request code changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Result of the location settings resolution
            resolutionRequestCode -> {
                when (resultCode) {
                // Device location settings set
                    Activity.RESULT_OK -> {
                        viewModel?.stateLiveData?.postValue(TriangleSetupViewModel.SetupState.INITIALIZED)
                        continueWithBluetooth()
                   }
                }
            }
        }
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        return inflater.inflate(LayoutIds2.fragment_triangle_setup, container, false).apply {

            // Connect starts the permission chain again on every click, so a user can retry after
            // an error dialog.
            findViewById<View>(ResourceIds.connect_button).apply {
                setOnClickListener(object : ClickListener() {
                    override fun doClick(v: View) {
                        checkPermissions()
                    }
                })
            }

            findViewById<View>(ResourceIds.done_button).apply {
                setOnClickListener(object : ClickListener() {
                    override fun doClick(v: View) {
                        // Done reports RESULT_OK and cancel reports RESULT_CANCELED to whichever
                        // screen started this activity. Both then close it.
                        activity?.setResult(Activity.RESULT_OK)
                        activity?.finish()
                    }
                })
            }

            findViewById<View>(ResourceIds.cancel_button).apply {
                setOnClickListener(object : ClickListener() {
                    override fun doClick(view: View) {
                        activity?.setResult(Activity.RESULT_CANCELED)
                        activity?.finish()
                    }
                })
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so other fragments of the same activity see the same state and
        // scan.
        viewModel = ViewModelProvider(requireActivity()).get(TriangleSetupViewModel::class.java)
        // Tied to the view lifecycle, so updates stop once the view is destroyed. States not
        // listed below, such as INITIALIZED from the location paths, are only logged.
        viewModel?.stateLiveData?.observe(viewLifecycleOwner, Observer { scanState ->
            when (scanState) {
                // Timeout and failure share the (true, true) error dialog, while BLE_ERROR below
                // uses (true, false).
                TriangleSetupViewModel.SetupState.SCAN_TIMEOUT,
                TriangleSetupViewModel.SetupState.FAILURE -> {
                    // hide progress dialog
                    getProgressDialog()?.dismiss()
                    // show error dialog
                    val error = ConnectionDialogFragment(true, true)
                    activity?.supportFragmentManager?.let {
                        error.show(it, "KcDialog")
                    }
                }

                TriangleSetupViewModel.SetupState.BLE_ERROR -> {
                    // show error dialog
                    getProgressDialog()?.dismiss()
                    val error = ConnectionDialogFragment(true, false)
                    activity?.supportFragmentManager?.let {
                        error.show(it, "KcDialog")
                    }
                }

                // The scanning dialog is replaced by a new ProgressDialogFragment built with true
                // and the success message. It is stored so that a later state can dismiss it.
                TriangleSetupViewModel.SetupState.SUCCESS -> {
                    //DISMISS progress dialog
                    getProgressDialog()?.dismiss()

                    // show success dialog
                    val message = resources.getString(StringResources.success_message)
                    setProgressDialog(ProgressDialogFragment(true, message))
                    activity?.supportFragmentManager?.let {
                        getProgressDialog()?.show(it, "KcDialog")
                    }
                }

                else -> Logger2.d("Other cases are not handled here")
            }
        })

    }

    /**
     * Used by the state observer so that each state change dismisses whatever dialog is current.
     */
    fun getProgressDialog() = progressDialog
}
