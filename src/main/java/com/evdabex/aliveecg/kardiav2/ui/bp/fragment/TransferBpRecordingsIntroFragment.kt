/*
 * Shows the introduction screen for moving blood pressure readings off a device, and runs the
 * checks a Bluetooth scan needs before handing off to the hosting activity. The action button and
 * every granted callback from the three launchers lead into proceedWithScan. It checks location
 * permission, then location services below Android 12, then Bluetooth, and stops at the first one
 * that is missing. A missing permission opens a rationale dialog whose confirmation returns
 * through onRationaleConfirmed, which starts the request for this Android version; a grant then
 * reruns proceedWithScan from the start.
 */
package com.evdabex.aliveecg.kardiav2.ui.bp.fragment

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.dialog2.AppDialogs
import app.ui.binding2.ScrollDetailBinding3
import com.evdabex.telekardia.utils.AppUtils
import analytics.BluetoothScanConnectPermission
import analytics.FineLocationPermission
import analytics.LocationSettingsHelper
import analytics.Permissions
import com.evdabex.aliveecg.AppPreferencesActivity
import app.attrs.DrawableIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.bluetooth.IxdadexDeviceManager
import com.evdabex.aliveecg.kardiav2.ui.bp.AddBloodPressureActivity
import com.evdabex.aliveecg.kardiav2.ui.bp.TransferBpRecordingsActivity
import com.evdabex.aliveecg.kardiav2.ui.bp.viewmodel.TransferBpRecordingsViewModel
import app.util2.ClickListener
import logging.Logger2

/**
 * Implements the rationale listener so the dialog opened in step 1 of proceedWithScan can call
 * back into onRationaleConfirmed.
 */
class TransferBpRecordingsIntroFragment : Fragment(),
    LocationPermissionRationaleFragment.LocationPermissionRequestListener {
    
    private lateinit var commonViewModel: TransferBpRecordingsViewModel
    private lateinit var binding: ScrollDetailBinding3
    /**
     * Icon edge length in dp for the inline HTML images; it is converted to pixels on each image
     * lookup.
     */
    private val iconSize = 32f
    
    /**
     * Used on Android 12 and later (see onRationaleConfirmed); a grant restarts the whole check
     * chain. On denial, the stored preference flag decides: the first denial only sets it, and
     * once it is set, each later denial shows a dialog offering the system settings.
     */
    private val permissionLauncher = BluetoothScanConnectPermission(fragment = this) { isGranted ->
        if (isGranted) {
            proceedWithScan()
        } else {
            // The first denial only sets the flag; later denials show the message
            if (!AppPreferencesActivity.shouldNavigateToSystemPermissions()) {
                AppPreferencesActivity.setShouldNavigateToSystemPermissions(true)
            } else {
                AppDialogs.showInfoWithSettings(activity, getString(StringResources.bluetoothPermissionDenied))
            }
        }
    }
    
    /**
     * Requests fine location, the path used below Android 12. A grant reruns proceedWithScan, and
     * every denial shows the settings dialog, with no first-denial step like the one above.
     */
    private val bluetoothLauncher = FineLocationPermission(fragment = this) { isGranted ->
        if (isGranted) {
            proceedWithScan()
        } else {
            AppDialogs.showInfoWithSettings(activity, getString(StringResources.locationPermissionDenied))
        }
    }
    
    /**
     * Receives the outcome of the location-services and Bluetooth prompts raised by
     * proceedWithScan. Only a positive result reruns the checks; a negative one leaves the screen
     * as it is.
     */
    private val locationLauncher = LocationSettingsHelper(fragment = this) { isGranted ->
        if (isGranted) {
            proceedWithScan()
        }
    }

    /**
     * Resolves the img sources in the HTML set on dateText: "clock", "bluetooth" and "transfer"
     * map to drawables, and any other name yields null. Each drawable gets square bounds of
     * iconSizePx so the text layout has a size to reserve for it.
     */
    private val imageGetter = Html.ImageGetter { source ->
        Logger2.log("imageGetter: Getting image: %s", source)
        val iconSizePx = AppUtils.dpToPx(iconSize, activity).toInt()
        val icon: Drawable? = when (source) {
            "clock" -> ResourcesCompat.getDrawable(resources, DrawableIds.iconClock, null)
            "bluetooth" -> ResourcesCompat.getDrawable(resources, DrawableIds.iconBluetooth, null)
            "transfer" -> ResourcesCompat.getDrawable(resources, DrawableIds.iconTransfer, null)
            else -> null
        }
        icon?.setBounds(0, 0, iconSizePx, iconSizePx)
        return@ImageGetter icon
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ScrollDetailBinding3.inflate(inflater, container, false)
        // Scoped to the activity rather than this fragment, so any fragment in the same activity
        // that asks for this view model gets the same instance.
        commonViewModel = ViewModelProvider(requireActivity())[TransferBpRecordingsViewModel::class.java]

        AppUtils.setHtmlWithImages(binding.dateText, imageGetter)

        binding.actionButton.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                proceedWithScan()
            }
        })

        binding.closeButton.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                // Leaves the transfer flow for manual entry. The CHECK_DAILY_TASK parcelable from
                // the hosting activity's own intent is passed along, or null if it was absent, and
                // the current activity is finished.
                val intent = Intent(requireActivity(), AddBloodPressureActivity::class.java)
                intent.putExtra(
                    "CHECK_DAILY_TASK", requireActivity().intent.getParcelableExtra<Parcelable>(
                        "CHECK_DAILY_TASK"
                    )
                )
                startActivity(intent)
                requireActivity().finish()
            }
        })

        // A null device is ignored, so the header keeps its current image. Otherwise the local
        // name is split into a pair of group ids that select a device config; a known config
        // supplies its thumbnail, and an unknown one falls back to the placeholder.
        commonViewModel.connectedDevice.observe(viewLifecycleOwner) {
            if (it != null) {
                val ids = IxdadexDeviceManager.parseGroupIds(it.localName)

                val deviceConfig = IxdadexDeviceManager.getInstance()
                    .findDeviceConfigByIds(ids.first, ids.second)
                if (deviceConfig != null) {
                    binding.headerImage.setImageResource(
                        IxdadexDeviceManager.getThumbnailForMap(
                            deviceConfig,
                            requireContext()
                        )
                    )
                } else {
                    binding.headerImage.setImageResource(DrawableIds.bpDevicePlaceholder)
                }
            }
        }

        return binding.root
    }
    
    /**
     * Checks the permission, location services and Bluetooth before moving on to the selected device
     */
    private fun proceedWithScan() {
        // Step 1: Check location permission
        if (!Permissions.hasLocationPermission(requireContext())) {
            // Step 1 stops here. Scanning resumes only after the rationale is confirmed and the
            // request started from onRationaleConfirmed reports a grant.
            Logger2.log("Did not have permissions")
            val rationaleFragment = LocationPermissionRationaleFragment()
            rationaleFragment.show(childFragmentManager, "location_permission_rationale")
            return
        }
        
        // Step 2: Check location services enabled (below Android 12 only)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // Step 2 runs only below Android 12. The prompt's result comes back through
            // locationLauncher's callback.
            val locationManager = requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (!AppUtils.isLocationEnabled(locationManager)) {
                locationLauncher.promptLocation(activity)
                return
            }
        }
        
        // Step 3: Check Bluetooth enabled
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // A null adapter, as on hardware without Bluetooth, is handled like a disabled one. Past
        // this check, the hosting activity must be a TransferBpRecordingsActivity, or the cast
        // below throws.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled) {
            locationLauncher.promptBluetooth(activity)
            return
        }

        (requireActivity() as TransferBpRecordingsActivity).navigateToSelectedDevice()
    }
    
    /**
     * Requests the permission needed for scanning on this Android version
     */
    override fun onRationaleConfirmed() {
        // Android 12 and later request the Bluetooth scan/connect permissions through
        // permissionLauncher. Earlier versions request fine location through bluetoothLauncher.
        // The result arrives in that launcher's callback above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionLauncher.requestPermissions()
        } else {
            bluetoothLauncher.requestLocationPermission()
        }
    }
}
