/*
 * Walks the user through one onboarding step: a button tap gets Bluetooth scan and connect
 * permissions (Android 12+) or fine location (older releases), then turns on the adapter, checks
 * location settings, and finally shows a scanning dialog while the view model scans and connects.
 * Results come back through activity-result launchers, and each one leads back into
 * ensureBluetoothReady or requestBluetoothAccess until every condition holds. The view model's
 * outcome states then close the dialog and either navigate forward or show a snackbar. The loading
 * dialog, the system-permission dialog and a stored "should_navigate_to_system_permissions" flag
 * are shared across these callbacks, and every launcher is registered before the fragment starts.
 */
package com.evdabex.onboarding.kardiacard

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.preference.PreferenceManager
import app.activityresult.IntentSenderContract
import app.activityresult.PassThroughIntentContract
import app.ui.binding2.ScrollDetailBinding
import com.evdabex.telekardia.utils.AppUtils
import analytics.Permissions
import app.dialog.AlertDialogFragment
import app.booking.dialog.ProgressDialogFragment
import styles.AlertIconStyle
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.R
import com.evdabex.onboarding.TriangleSetupViewModel.SetupState
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationSettingsStatusCodes
import logging.Logger2
import app.util2.ClickListener

class TurnOnDeviceFragment : Fragment() {
    /**
     * The view model is scoped to this fragment, so its resultLiveData and scan survive view
     * re-creation but not the fragment itself.
     */
    private val viewModel: BluetoothFlowViewModel by viewModels()
    private lateinit var binding: ScrollDetailBinding

    // region Variables
    private var systemPermissionDialog: AlertDialogFragment? = null
    /**
     * Replaced with a new instance each time a scan starts, and dismissed on every terminal
     * view-model state.
     */
    private var loadingDialog: ProgressDialogFragment? = null

    private lateinit var navController: NavController

    private val preferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(
            AliveECGApp.getAppContext(),
        )
    }

    /**
     * False until one Bluetooth permission denial has been recorded. The
     * bluetoothPermissionLauncher callback is the only place that sets it, and nothing in this
     * class clears it.
     */
    private val shouldNavigateToSystemPermissions: Boolean
        get() = preferences?.getBoolean("should_navigate_to_system_permissions", false) == true
    //endregion -----------------------------------------------------------------------------

    //region ActivityResultLauncher ------------------------------------------------------

    private val bluetoothPermissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
        ) { result: Map<String, Boolean> ->
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return@registerForActivityResult
            // A permission missing from the result map counts as denied, and the scan path goes
            // ahead only when both permissions are true.
            val bluetoothConnect = result.getOrDefault(
                Manifest.permission.BLUETOOTH_CONNECT,
                false,
            )
            val bluetoothScan = result.getOrDefault(Manifest.permission.BLUETOOTH_SCAN, false)

            if (bluetoothConnect && bluetoothScan) {
                Logger2.log("BLUETOOTH_SCAN granted")
                ensureBluetoothReady()
            } else {
                // The first denial only stores the flag and shows nothing. On a later denial, or a
                // later tap through requestBluetoothAccess, the flag is already true, so the
                // dialog pointing to app settings appears instead of another system prompt.
                if (shouldNavigateToSystemPermissions) {
                    showSystemPermissionDialog()
                } else {
                    preferences.edit().putBoolean("should_navigate_to_system_permissions", true)
                        .apply()
                    Logger2.log("BLUETOOTH_SCAN not granted")
                }
            }
        }

    /**
     * Used on releases before S and whenever the view model reports LOCATION_NEEDED. A grant
     * continues to the device location-settings check rather than straight to scanning.
     */
    private val locationPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission(),
        ) { granted: Boolean ->
            if (granted) {
                enableLocation()
            } else {
                // A rationale of true means the user can still be asked, so the snackbar offers
                // Settings and opens it. Otherwise it shows OK, and its click listener does
                // nothing.
                val showRationale = shouldShowRequestPermissionRationale(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                )
                val buttonText = if (showRationale) {
                    getString(R.string.texOverview_Settings)
                } else {
                    getString(R.string.texTurnOnDevice_Ok)
                }
                showSnackBar(
                    buttonText = buttonText,
                    openSetting = showRationale,
                    message = getString(R.string.texBluetoothPermission_MessageLocationRequired),
                )
            }
        }

    /**
     * Receives the result of the system location-settings resolution dialog started from
     * enableLocation. Any code other than RESULT_OK stops the flow with a snackbar.
     */
    private val intentSenderLauncher: ActivityResultLauncher<IntentSenderRequest> =
        registerForActivityResult(IntentSenderContract()) { result ->
            val resultCode = result.resultCode
            if (resultCode == Activity.RESULT_OK) {
                // All required changes were successfully made
                ensureBluetoothReady()
            } else {
                showSnackBar(message = getString(R.string.texBluetoothPermission_MessageLocationRequired))
            }
        }

    /**
     * Launcher to enable bluetooth
     */
    private lateinit var bluetoothEnableLauncher: ActivityResultLauncher<Intent>

    /**
     * Launcher for returning from the app's system settings screen
     */
    private lateinit var systemBluetoothPermissionLauncher: ActivityResultLauncher<Intent>
    //endregion -----------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // RESULT_OK from the enable request means the adapter was turned on, so scanning starts
        // right away without checking permissions again.
        bluetoothEnableLauncher =
            registerForActivityResult(PassThroughIntentContract()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    showLoadingDialog()
                    // The launcher stays registered so Bluetooth can be requested again if it is
                    // turned off later.
                } else {
                    showSnackBar(message = getString(R.string.texSetup_EnableBluetoothMessage))
                }
            }
        // The app settings screen returns no meaningful result, so the result is ignored and the
        // whole readiness check simply runs again.
        systemBluetoothPermissionLauncher =
            registerForActivityResult(PassThroughIntentContract()) {
                ensureBluetoothReady()
                if (Permissions.hasBluetoothPermissions(requireContext())) {
                    // Unregistered only once the permissions are held. After a denial it stays
                    // registered, so the dialog can send the user back to settings again.
                    systemBluetoothPermissionLauncher.unregister()
                }
            }
    }

    //region STACK FRAGMENT ENTRY CYCLE -------------------------------------------------------
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = ScrollDetailBinding.inflate(inflater, container, false)
        // Cached here because navigateForward runs from a live-data callback and uses this
        // controller.
        navController = findNavController()

        binding.subtitleText.text = AppUtils.formatText(getString(R.string.texTurnOnDevice_Body2))

        binding.actionButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                requestBluetoothAccess()
            }
        })
        // Null values are skipped. Observing with viewLifecycleOwner removes the observer when the
        // view is destroyed, and a new view subscribes again.
        viewModel.resultLiveData.observe(viewLifecycleOwner) {
            if (it != null) {
                handleBluetoothState(it)
            }
        }

        // Runs on every view creation, so returning to this screen records milestone 2 again.
        AppPreferencesActivity.setKardiaCardBluetoothOnboardingMilestone(2)
        return binding.root
    }

    /**
     * Maps each view-model outcome to a UI reaction. States not listed here fall through to the
     * empty branch and change nothing.
     */
    private fun handleBluetoothState(state: SetupState) {
        when (state) {
            SetupState.LOCATION_NEEDED -> {
                requestLocationPermission()
            }

            // A Bluetooth error re-runs the readiness chain, which may prompt for permission or
            // enabling, or start a fresh scan.
            SetupState.BLE_ERROR -> {
                ensureBluetoothReady()
            }

            SetupState.SCAN_TIMEOUT -> {
                showSnackBar(getString(R.string.texPairingFailureDialog_Msg_NotFound_KCH123))
                loadingDialog?.dismiss()
            }

            // The dialog is dismissed here and again in navigateForward. A second dismiss on the
            // same instance is harmless because the field is not cleared.
            SetupState.SUCCESS -> {
                loadingDialog?.dismiss()
                navigateForward()
            }

            SetupState.FAILURE -> {
                showSnackBar(getString(R.string.texPairingFailureDialog_Msg_Retry_KCHP107))
                loadingDialog?.dismiss()
            }

            else -> {}
        }
    }
    //endregion -----------------------------------------------------------------------------

    //region Navigation -----------------------------------------------------------------------------
    private fun navigateForward() {
        loadingDialog?.dismiss()
        navController.navigate(R.id.action_turnOnDeviceFragment_to_pairingInstructionsFragment)
    }

    private fun isBluetoothEnabled(): Boolean {
        val bluetoothManager =
            requireContext().getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        // A missing manager or adapter counts as disabled, so devices without Bluetooth take the
        // enable-request path.
        return bluetoothManager?.adapter?.isEnabled == true
    }

    private fun dismissSystemPermissionDialog() {
        // Dismisses only a dialog that is attached and showing, so calling dismiss on one never
        // shown or already gone is avoided.
        if (systemPermissionDialog?.isAdded == true && systemPermissionDialog?.isVisible == true) {
            systemPermissionDialog?.dismiss()
        }
    }

    private fun isBluetoothAndLocationReady(): Boolean {
        // Checks only that the adapter is on and the Bluetooth permissions are held. Location
        // settings are not checked here.
        return isBluetoothEnabled() && Permissions.hasBluetoothPermissions(requireContext())
    }

    /**
     * Branch order decides what the user is asked first: permissions before enabling the adapter.
     * Because the first branch needs both conditions, the third branch covers the case where
     * permissions are held but the adapter is off, so every combination is handled.
     */
    private fun ensureBluetoothReady() {
        when {
            isBluetoothAndLocationReady() -> {
                showLoadingDialog()
            }

            !Permissions.hasBluetoothPermissions(requireContext()) -> {
                requestBluetoothAccess()
            }

            !isBluetoothEnabled() -> {
                requestBluetoothEnable()
            }
        }
    }
    //endregion -----------------------------------------------------------------------------

    //region Dialogs --------------------------------------------------------------------------
    private fun showLoadingDialog() {
        // Every path that starts a scan passes through here. Showing the dialog and calling
        // scanAndConnect always happen together.
        val dialogText = resources.getString(R.string.texBluetoothTurnOn_ScanningText)
        // The old dialog is removed before the field is overwritten, so a repeated scan never
        // leaves an unreachable dialog on screen.
        if (loadingDialog?.isAdded == true) {
            loadingDialog?.dismiss()
        }
        loadingDialog = ProgressDialogFragment(false, dialogText)
        // If the fragment is detached, activity is null and no dialog is shown, but the scan on
        // the next line still starts.
        activity?.let { loadingDialog?.show(it.supportFragmentManager, "KcDialog") }
        viewModel.scanAndConnect()
    }

    private fun showSnackBar(
        message: String,
        buttonText: String = getString(R.string.texOverview_Settings),
        openSetting: Boolean = false,
    ) {
        // The host activity must be a BluetoothFlowActivity, or this cast throws
        // ClassCastException.
        val bluetoothFlowActivity = requireActivity() as BluetoothFlowActivity
        bluetoothFlowActivity.showSnackBarPositive(
            message,
            buttonText,
            object :
                ClickListener() {
                override fun doClick(view: View) {
                    // Only the rationale path passes true. Every other snackbar's button just
                    // closes it without opening settings.
                    if (openSetting) {
                        AppUtils.openSettings(requireActivity())
                    }
                }
            },
        )
    }

    private fun showSystemPermissionDialog() {
        // Any visible earlier instance is closed first, so repeated denials do not stack dialogs.
        dismissSystemPermissionDialog()
        systemPermissionDialog = AlertDialogFragment(
            activity = requireActivity(),
            listener = object :
                AlertDialogFragment.AlertDialogListener() {
                override fun onPositive(view: View) {
                    // Only the positive button leaves the app. Returning from settings triggers
                    // the systemBluetoothPermissionLauncher callback.
                    systemBluetoothPermissionLauncher.launch(createAppSettingsIntent())
                }
            },
            icon = AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_YELLOW,
            title = getString(R.string.texSysOffModal_Title2),
            message = getString(R.string.texSysOffModal_texBody2),
            positiveButtonStyle = AlertIconStyle.primary,
            positiveButtonTextStyle = R.color.alertPrimaryButton,
            positiveButtonText = getString(R.string.texOverview_OK),
            negativeButtonStyle = AlertIconStyle.secondary,
            negativeButtonTextStyle = R.color.alertSecondaryButton,
            negativeButtonText = getString(R.string.texSysOffModal_Cancel),

            )
        // Uses the child fragment manager, so the dialog's lifetime is tied to this fragment.
        systemPermissionDialog?.show(childFragmentManager, "SystemPermissionLauncherDialog")
    }
    //endregion -----------------------------------------------------------------------------

    //region System Permission Launcher -----------------------------------------------------
    private fun createAppSettingsIntent(): Intent {
        // Builds the standard app-details settings intent with a package: URI for this app, where
        // the user can grant denied permissions by hand.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", requireActivity().packageName, null)
        intent.data = uri
        return intent
    }
    //endregion -----------------------------------------------------------------------------

    //region Bluetooth Permission Request, Activation -----------------------------------------
    private fun requestBluetoothAccess() {
        // S is API 31, where BLUETOOTH_SCAN and BLUETOOTH_CONNECT exist. Older releases gate BLE
        // scanning on fine location instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (Permissions.hasBluetoothPermissions(requireContext())) {
                if (isBluetoothEnabled()) {
                    showLoadingDialog()
                } else {
                    requestBluetoothEnable()
                }
            } else {
                // After a recorded denial, the system prompt is skipped and the user is sent
                // toward app settings instead.
                if (shouldNavigateToSystemPermissions) {
                    showSystemPermissionDialog()
                } else {
                    bluetoothPermissionLauncher.launch(
                        arrayOf(
                            Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_CONNECT,
                        ),
                    )
                }
            }
        } else {
            requestLocationPermission()
        }
    }

    private fun requestLocationPermission() {
        val rationalPermission = Manifest.permission.ACCESS_FINE_LOCATION
        shouldShowRequestPermissionRationale(rationalPermission)
        // The location permission result is handled by locationPermissionLauncher.
        locationPermissionLauncher.launch(rationalPermission)
    }

    private fun requestBluetoothEnable() {
        val enableBluetoothIntent =
            Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        // The outcome arrives in the bluetoothEnableLauncher callback registered in onCreate.
        bluetoothEnableLauncher.launch(enableBluetoothIntent)
    }

    private fun enableLocation() {
        // This request only describes the location settings needed for the check (high accuracy,
        // 10 s interval, 5 s fastest). No location updates are requested here.
        val locationRequest: com.google.android.gms.location.LocationRequest =
            com.google.android.gms.location.LocationRequest.create()

        locationRequest.setInterval(10000L)
        locationRequest.setFastestInterval(5000L)
        locationRequest.setPriority(
            com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY,
        )

        val builder =
            com.google.android.gms.location.LocationSettingsRequest.Builder().addLocationRequest(
                locationRequest,
            )

        // Asks Play services to show the resolution dialog every time settings are not satisfied.
        builder.setAlwaysShow(true)

        val settingsClient =
            com.google.android.gms.location.LocationServices.getSettingsClient(requireActivity())

        // The check runs asynchronously, and the listener runs once the settings client answers.
        val task = settingsClient.checkLocationSettings(builder.build())

        task.addOnCompleteListener { task ->
            try {
                // getResult throws the ApiException when settings are not satisfied, so the line
                // after it runs only on success.
                task.getResult(
                    ApiException::class.java,
                )
                ensureBluetoothReady()
            } catch (e: ApiException) {
                when (e.statusCode) {
                    // The exception carries a PendingIntent for the system dialog, and its result
                    // comes back through intentSenderLauncher.
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                        val resolvable = e as ResolvableApiException
                        intentSenderLauncher.launch(
                            IntentSenderRequest.Builder(resolvable.resolution)
                                .build(),
                        )
                    } catch (ex: IntentSender.SendIntentException) {
                        ex.printStackTrace()
                    }

                    // Settings that no dialog can change are accepted, and the flow continues to
                    // the Bluetooth checks anyway. Any other status code ends the flow silently.
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> ensureBluetoothReady()
                    else -> {}
                }
            }
        }
    }
    //endregion -----------------------------------------------------------------------------

}
