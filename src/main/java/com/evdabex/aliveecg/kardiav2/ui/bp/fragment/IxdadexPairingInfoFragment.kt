/*
 * Shows the pairing information step, with HTML text containing icons and a Continue button, and
 * runs the same checks as ConnectNewBpDeviceFragment: location permission, then location services,
 * then Bluetooth. Confirming the rationale requests Bluetooth permissions on Android 12 and later,
 * or fine location on older versions. Grants and a successful Bluetooth enable re-enter
 * checkLocationAndNavigate. A denial sets the AppPreferencesActivity flag that sends later
 * requests to system settings. When every check passes, navigation goes to the host activity if it
 * implements NavigationListener, otherwise to the parent fragment if it does. If neither does,
 * nothing happens.
 */
package com.evdabex.aliveecg.kardiav2.ui.bp.fragment

import android.Manifest
import android.app.Activity
import android.app.Activity.RESULT_OK
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.evdabex.telekardia.utils.AppUtils
import analytics.Permissions
import app.activityresult.PassThroughIntentContract
import app.ui.binding2.ProfileBinding2
import app.util2.ClickListener
import resources.CommonStrings
import logging.Logger2
import com.evdabex.aliveecg.AppPreferencesActivity
import app.attrs.DrawableIds
import com.evdabex.aliveecg.StringResources

/**
 * Allow the user to connect the device
 */
class IxdadexPairingInfoFragment : Fragment(), LocationPermissionRationaleFragment.LocationPermissionRequestListener {

    /**
     * Assigned in onCreateView. Reading it before the view is first created throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ProfileBinding2
    private val imageSize = 32f

    /**
     * Registered at construction because the Activity Result API requires registration before the
     * fragment starts. The single granted flag goes to onLocationPermissionResult.
     */
    private val locationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        onLocationPermissionResult(isGranted)
    }

    /**
     * Carries the enable-Bluetooth request. onEnableBluetoothResult receives the returned
     * ActivityResult.
     */
    private val enableBluetoothLauncher = registerForActivityResult(PassThroughIntentContract(), ::onEnableBluetoothResult)

    /**
     * Resolves img sources in the HTML text. The names bluetooth, transfer and clock map to
     * bundled icons, and any other name returns null.
     */
    private val imageGetter = Html.ImageGetter { source ->

        Logger2.d("imageGetter: Getting image: %s", source)

        // imageSize is in dp, so the pixel size depends on screen density. The same value is used
        // for both width and height.
        val sizePixels = AppUtils.dpToPx(imageSize, activity).toInt()

        @Suppress("DEPRECATION")
        when (source) {
            "bluetooth" -> {
                val bluetoothDrawable = resources.getDrawable(DrawableIds.bluetoothIcon)
                // Bounds are set before returning because the HTML renderer draws a drawable at
                // its current bounds.
                bluetoothDrawable.setBounds(0, 0, sizePixels, sizePixels); bluetoothDrawable
            }

            "transfer" -> {
                val transferDrawable = resources.getDrawable(DrawableIds.transferIcon)
                transferDrawable.setBounds(0, 0, sizePixels, sizePixels); transferDrawable
            }

            "clock" -> {
                val clockDrawable = resources.getDrawable(DrawableIds.clockIcon)
                clockDrawable.setBounds(0, 0, sizePixels, sizePixels); clockDrawable
            }

            else -> null
        }
    }

    /**
     * Opens this app's system details page with request code 201. The dialog and button arguments
     * are ignored.
     */
    private fun openAppDetailsSettings(di: DialogInterface, which: Int) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", requireActivity().packageName, null)
        startActivityForResult(intent, 201)
    }

    /**
     * Runs after the rationale is confirmed. On Android 12 and later it requests scan and connect
     * together, or shows the settings dialog once the flag is set. If both are already held, it
     * resumes the checks.
     */
    private fun requestScanPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            when {
                !Permissions.hasBluetoothPermissions(requireContext()) -> {
                    if (AppPreferencesActivity.shouldNavigateToSystemPermissions()) {
                        showPermissionSettingsDialog()
                    } else {
                        bluetoothPermissionsLauncher.launch(
                            arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
                        )
                    }
                }

                else -> {
                    checkLocationAndNavigate()
                }
            }
        } else {
            // Below Android 12, if fine location is already granted this branch does nothing, so
            // confirming the rationale has no further effect.
            if (isFineLocationMissing()) {
                if (AppPreferencesActivity.shouldNavigateToSystemPermissions()) {
                    AppUtils.openAppSettings(requireActivity())
                } else {
                    locationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
                }
            }
        }
    }

    /**
     * Though written below the methods that use it, this initializer runs at construction, so the
     * launcher is ready before any click.
     */
    private var bluetoothPermissionsLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            onBluetoothPermissionsResult(
                result
            )
        }

    /**
     * A grant resumes the checks. A denial sets the flag, so the next request below Android 12
     * opens app settings instead of prompting.
     */
    private fun onLocationPermissionResult(isGranted: Boolean) {

        if (isGranted) {
            checkLocationAndNavigate()
        } else {
            AppPreferencesActivity.setShouldNavigateToSystemPermissions(true)
        }
    }

    /**
     * Each map value is true when that permission was granted. A missing key counts as denied, so
     * both must be true. Below Android 12 this callback does nothing.
     */
    private fun onBluetoothPermissionsResult(deniedPermissionsMap: Map<String, Boolean>) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val grantedConnect = deniedPermissionsMap[Manifest.permission.BLUETOOTH_CONNECT] ?: false
            val grantedScan = deniedPermissionsMap[Manifest.permission.BLUETOOTH_SCAN] ?: false
            if (grantedConnect && grantedScan) {
                Logger2.d("bluetoothScan Granted")
                checkLocationAndNavigate()
            } else {
                // The first denial only sets the flag. Any later denial, with the flag already
                // set, shows the settings dialog.
                if (AppPreferencesActivity.shouldNavigateToSystemPermissions()) {
                    showPermissionSettingsDialog()
                } else {
                    AppPreferencesActivity.setShouldNavigateToSystemPermissions(true)
                }
                Logger2.d("bluetoothScan NOT granted")

            }
        }
    }

    private fun requestBluetoothEnable() {
        val enableBluetoothIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)

        enableBluetoothLauncher.launch(enableBluetoothIntent)
    }

    private fun onContinueClicked() {
        checkLocationAndNavigate()
    }

    /**
     * Only RESULT_OK re-runs the checks. If the user refuses, they stay here until they tap
     * Continue again.
     */
    private fun onEnableBluetoothResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            checkLocationAndNavigate()
        }
    }

    private fun isFineLocationMissing(): Boolean {
        return ContextCompat.checkSelfPermission(
            requireActivity(),
            Manifest.permission.ACCESS_FINE_LOCATION
        ) != PackageManager.PERMISSION_GRANTED
    }

    /**
     * Each unmet step shows a dialog or prompt and returns. The permission and Bluetooth callbacks
     * re-enter this method when they succeed. The location-services dialog only opens settings, so
     * the user must tap Continue again afterwards.
     */
    private fun checkLocationAndNavigate() {
        if (!Permissions.hasLocationPermission(requireContext())) {
            Logger2.d("Did not have permissions")

            // Permission was not granted
            val locationPermissionRationaleFragment = LocationPermissionRationaleFragment()
            locationPermissionRationaleFragment.show(childFragmentManager, "location_permission_rationale")
            return
        }

        // Android 12 and later rely on the Bluetooth scan/connect permissions, so the
        // location-services switch is checked only on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {

            // Check if location is required for Bluetooth and is enabled
            val locationManager =
                requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (!AppUtils.isLocationEnabled(locationManager)) {

                // Location services are not enabled
                val activity: Activity = requireActivity()
                val builder: AlertDialog.Builder =
                    AlertDialog.Builder(activity)
                        .setTitle(StringResources.locationServicesTitle)
                        .setMessage(StringResources.locationServicesMessage)
                        .setPositiveButton(
                            StringResources.openSettings
                        ) { di: DialogInterface, which: Int ->
                            openLocationSettings(
                                activity,
                                di,
                                which
                            )
                        }
                        .setNegativeButton(StringResources.cancel, null)
                        .setCancelable(false)

                // The dialog is not cancelable, so Back and outside taps are ignored. The user
                // must choose Open settings or Cancel.
                val dialog: AlertDialog = builder.create()
                dialog.show()
                return
            }
        }

        if (AppUtils.isBluetoothEnabled(requireContext())) {
            // The activity is checked first, so when both the activity and the parent fragment
            // implement NavigationListener, only the activity is called. When neither does, a
            // passing check ends with no navigation.
            when {
                activity is NavigationListener -> {
                    (activity as NavigationListener).navigateToNextStep()
                }

                parentFragment is NavigationListener -> {
                    (parentFragment as NavigationListener).navigateToNextStep()
                }
            }
        } else {
            requestBluetoothEnable()
        }
    }

    private fun openLocationSettings(activity: Activity, di: DialogInterface, i: Int) {
        activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    /**
     * Implemented by the hosting activity or the parent fragment to move past this step once every
     * check passes.
     */
    interface NavigationListener {
        fun navigateToNextStep()
    }

    /**
     * Called by LocationPermissionRationaleFragment when the user accepts the rationale.
     */
    override fun onRationaleConfirmed() {
        requestScanPermissions()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Each view creation replaces the stored binding with a fresh one.
        binding = ProfileBinding2.inflate(inflater, container, false)
        // Inline icons in both texts come from imageGetter.
        AppUtils.setHtmlWithImages(binding.emailText, imageGetter)
        AppUtils.setHtmlWithImages(binding.addressText, imageGetter)
        binding.actionButton.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                onContinueClicked()
            }
        })
        return binding.root
    }

    /**
     * The Settings button opens the app's details page through openAppDetailsSettings. The
     * negative button only dismisses the dialog.
     */
    fun showPermissionSettingsDialog() {
        AlertDialog.Builder(requireActivity())
            .setMessage(StringResources.permissionSettingsMessage)
            .setPositiveButton(
                CommonStrings.settings
            ) { di: DialogInterface, which: Int -> openAppDetailsSettings(di, which) }
            .setNegativeButton(
                android.R.string.no, null
            )
            .show()
    }
}
