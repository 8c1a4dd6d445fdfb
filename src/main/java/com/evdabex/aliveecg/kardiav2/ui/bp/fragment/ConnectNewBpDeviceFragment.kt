/*
 * Runs the connect step of BP device pairing: HTML text with inline icons and a button that checks
 * permissions, location services and Bluetooth before moving to the next step. A tap calls
 * checkLocationAndNavigate. If location permission is missing, it shows a rationale dialog.
 * Confirming that dialog requests Bluetooth permissions on Android 12 and later, or fine location
 * on older versions. A grant, or a successful Bluetooth enable, re-enters the check. Once every
 * check passes, the parent NavHostFragment navigates to ViewIds.pairingNextStep. After a denial, a
 * flag in AppPreferencesActivity sends later requests to system settings. Tapping the icon posts
 * true to the activity-scoped view model.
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
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.evdabex.telekardia.utils.AppUtils
import analytics.Permissions
import app.activityresult.PassThroughIntentContract
import app.ui.binding2.ListItemBinding
import app.util2.ClickListener
import resources.CommonStrings
import logging.Logger2
import com.evdabex.aliveecg.AppPreferencesActivity
import app.attrs.DrawableIds
import com.evdabex.aliveecg.StringResources
import app.attrs.ViewIds
import com.evdabex.aliveecg.kardiav2.ui.bp.viewmodel.IxdadexBpDeviceParingViewModel

class ConnectNewBpDeviceFragment : Fragment(), LocationPermissionRationaleFragment.LocationPermissionRequestListener {

    private lateinit var viewModel: IxdadexBpDeviceParingViewModel
    /**
     * Icon edge length in dp. imageGetter converts it to pixels and uses it for both width and
     * height, so each inline icon is square.
     */
    private val imageSize = 32f

    /**
     * Launchers are created as property initializers because the Activity Result API accepts
     * registration only before the fragment is started. The granted flag goes to
     * onLocationPermissionResult.
     */
    private val locationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        onLocationPermissionResult(isGranted)
    }

    /**
     * Launches the system prompt to turn Bluetooth on. The returned ActivityResult is handled by
     * onEnableBluetoothResult.
     */
    private val enableBluetoothLauncher = registerForActivityResult(PassThroughIntentContract(), ::onEnableBluetoothResult)

    /**
     * Supplies drawables for the img sources named in the HTML text. The names bluetooth, transfer
     * and clock each get their own icon. Any other source yields null.
     */
    private val imageGetter = Html.ImageGetter { source ->

        Logger2.d("imageGetter: Getting image: %s", source)

        val sizePixels = AppUtils.dpToPx(imageSize, activity).toInt()

        @Suppress("DEPRECATION")
        when (source) {
            "bluetooth" -> {
                val bluetoothDrawable = resources.getDrawable(DrawableIds.bluetoothIcon)
                // Bounds must be set here because the HTML renderer draws the drawable at its
                // current bounds. The block's last expression is the drawable it returns.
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
     * Positive action of the settings dialog. It opens this app's system details page, where
     * permissions can be granted by hand. The dialog arguments are not used.
     */
    private fun openAppDetailsSettings(di: DialogInterface, which: Int) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", requireActivity().packageName, null)
        startActivityForResult(intent, 201)
    }

    /**
     * Reached when the rationale is confirmed. On Android 12 and later, missing scan/connect
     * permissions are either requested or, once the flag is set, sent to the settings dialog. If
     * both are already held, the check resumes. Below Android 12 only fine location is handled: it
     * opens app settings or the permission prompt, and does nothing when the permission is already
     * granted.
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
     * This initializer is written after requestScanPermissions but still runs at construction, so
     * the launcher exists before any method uses it.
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
     * A denial sets the flag. The next call to requestScanPermissions below Android 12 then opens
     * app settings instead of prompting again.
     */
    private fun onLocationPermissionResult(isGranted: Boolean) {

        if (isGranted) {
            checkLocationAndNavigate()
        } else {
            AppPreferencesActivity.setShouldNavigateToSystemPermissions(true)
        }
    }

    /**
     * Whatever the parameter name says, each map value is true when that permission was granted. A
     * missing key counts as denied, so both values must be true to continue. Below Android 12 this
     * callback does nothing.
     */
    private fun onBluetoothPermissionsResult(deniedPermissionsMap: Map<String, Boolean>) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            val grantedConnect = deniedPermissionsMap[Manifest.permission.BLUETOOTH_CONNECT] ?: false
            val grantedScan = deniedPermissionsMap[Manifest.permission.BLUETOOTH_SCAN] ?: false
            if (grantedConnect && grantedScan) {
                Logger2.d("bluetoothScan Granted")
                checkLocationAndNavigate()
            } else {
                // The first denial only sets the flag. A denial while the flag is already set
                // shows the settings dialog instead.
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

    private fun currentViewModel(): IxdadexBpDeviceParingViewModel {
        return viewModel
    }

    private fun onConnectClicked() {

        checkLocationAndNavigate()
    }

    /**
     * Only RESULT_OK re-runs the checks. A refusal leaves the user on this screen until they tap
     * the button again.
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
     * The gate checks, in order: location permission, then location services (below Android 12
     * only), then Bluetooth. Each unmet step shows a dialog or prompt and returns. The permission
     * and Bluetooth callbacks re-enter this method on success, but the location-services dialog
     * only opens settings.
     */
    private fun checkLocationAndNavigate() {
        if (!Permissions.hasLocationPermission(requireContext())) {
            Logger2.d("Did not have permissions")

            // Permission was not granted
            val locationPermissionRationaleFragment = LocationPermissionRationaleFragment()
            locationPermissionRationaleFragment.show(childFragmentManager, "location_permission_rationale")
            return
        }

        // Android 12 and later rely on the Bluetooth scan/connect permissions instead, so the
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
                        ) { di: DialogInterface, which: Int -> openLocationSettings(activity, di, which) }
                        .setNegativeButton(StringResources.cancel, null)
                        .setCancelable(false)

                // The dialog is not cancelable, so Back and outside taps do nothing. The user must
                // choose Open settings or Cancel, and then tap the button again to re-run the
                // checks.
                val dialog: AlertDialog = builder.create()
                dialog.show()
                return
            }
        }

        if (AppUtils.isBluetoothEnabled(requireContext())) {
            // requireParentFragment throws IllegalStateException when there is no parent, so this
            // value is never null despite its nullable type.
            val parentFragment: Fragment? = requireParentFragment()

            // If the parent is not a NavHostFragment, the checks pass but no navigation happens.
            if (parentFragment is NavHostFragment) {
                parentFragment.navController.navigate(
                    ViewIds.pairingNextStep,
                    Bundle().apply {
                        // The next destination receives compact_view set to true in its arguments.
                        this.putBoolean("compact_view", true)
                    }
                )
            }
        } else {
            requestBluetoothEnable()
        }
    }

    private fun openLocationSettings(activity: Activity, di: DialogInterface, i: Int) {
        activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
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

        val binding = ListItemBinding.inflate(inflater, container, false)

        // This is the activity's view model
        viewModel = ViewModelProvider(requireActivity()).get(IxdadexBpDeviceParingViewModel::class.java)
        // Both text views take their inline icons from imageGetter, so only the three known source
        // names show an image.
        AppUtils.setHtmlWithImages(binding.labelText, imageGetter)
        AppUtils.setHtmlWithImages(binding.detailText, imageGetter)
        binding.actionButton.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                onConnectClicked()
            }
        })
        binding.iconImage.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                // Posts true on the activity-scoped view model, so observers in the
                // activity see the tap.
                currentViewModel().resultLiveData.postValue(true)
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
                CommonStrings.settings,
                DialogInterface.OnClickListener { di: DialogInterface, which: Int ->
                    openAppDetailsSettings(
                        di,
                        which
                    )
                })
            .setNegativeButton(
                android.R.string.no, null
            )
            .show()
    }
}
