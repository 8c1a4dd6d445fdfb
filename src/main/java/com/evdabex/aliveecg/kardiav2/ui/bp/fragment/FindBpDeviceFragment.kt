/*
 * Drives the screen that scans for Bluetooth blood-pressure devices, lists them and reacts to
 * pairing outcomes. The fragment-scoped PairBpDeviceViewModel does the scanning and pairing. The
 * activity-scoped IxdadexBpDeviceParingViewModel carries the selected address and the chosen
 * device between screens. Found devices arrive through a debounced Rx subject and through
 * LiveData, and both are merged by identifier into one list shown by BpDeviceAdapter. Before any
 * scan, maybeStartScanning checks location permission, then location services below Android 12,
 * then Bluetooth. Outcomes show in an inline panel when compact_view is set and in dialogs
 * otherwise, and navigation goes through the host activity or the NavHostFragment.
 */
package com.evdabex.aliveecg.kardiav2.ui.bp.fragment

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.activityresult.PassThroughIntentContract
import app.adapters.BpDeviceAdapter
import app.dialog2.AppDialogs
import app.dialog2.ProgressDialog2
import app.ixdadex.device.BluetoothDevice2
import binding.FindBpDeviceBinding
import app.util2.ClickListener
import app.repository.BpDeviceSyncRepository
import com.evdabex.telekardia.utils.AppUtils
import analytics.Permissions
import app.dialog.AlertDialogFragment
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.aliveecg.kardiav2.ui.bp.viewmodel.IxdadexBpDeviceParingViewModel
import com.evdabex.aliveecg.kardiav2.ui.bp.viewmodel.PairBpDeviceViewModel
import logging.Logger2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import styles.AlertIconStyle
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.TimeUnit

class FindBpDeviceFragment : Fragment() {

    companion object

    /**
     * Passed to BpDeviceAdapter so a row tap reaches the view model; it is created inline in
     * onCreateView rather than implemented by the fragment.
     */
    interface DeviceSelectionListener {
        fun onPeripheralSelected(ixdadexPeripheral: BluetoothDevice2)
    }

    /**
     * Checked on the host activity at each navigation; when the activity implements it, it takes
     * precedence over NavHostFragment navigation in both onDeviceSelected and navigateBack.
     */
    interface NavigationListener {
        fun onNavigateBack()
        fun onDeviceChosen(ixdadexPeripheral: BluetoothDevice2)
    }

    private lateinit var binding: FindBpDeviceBinding
    private lateinit var viewModel: PairBpDeviceViewModel
    private lateinit var ixdadexDevicePairingCommonViewModel: IxdadexBpDeviceParingViewModel
    private lateinit var adapter: BpDeviceAdapter

    /**
     * Quiet period for devicesSubject. If emissions arrive at 0, 400 and 900 ms, only the 900 ms
     * list is delivered, about 1000 ms later, so a burst of scan updates causes one list refresh.
     */
    private val debounceMillis = 1000L

    /**
     * Kept as a single val list that updateDeviceListAdapter clears and refills in place; its
     * emptiness also decides whether an empty scan shows the no-devices UI.
     */
    private val deviceList = mutableListOf<BluetoothDevice2>()
    /**
     * Replaced on every onCreateView and disposed in onDetach, so at most one debounced
     * subscription is live per fragment instance.
     */
    private lateinit var emissionDisposable: Disposable
    /**
     * Remembered only so showNoDevicesFound can skip showing a second no-devices dialog while one
     * is visible.
     */
    private var alertDialog: AlertDialogFragment? = null
    /**
     * When true, outcomes are shown in the inline noDevicesContainer instead of dialogs, and the
     * compact button is shown.
     */
    private var compactView: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FindBpDeviceBinding.inflate(inflater, container, false)

        // Missing arguments leave compactView false, which is the dialog-based mode.
        if(arguments != null){
           compactView = requireArguments().getBoolean("compact_view", false)
        }

        if(arguments != null && compactView){
            binding.compactButton.visibility = View.VISIBLE
            binding.compactButton.setOnClickListener(object : ClickListener() {
                override fun doClick(view: View) {
                    // Reports true to the activity-scoped view model so whatever observes
                    // resultLiveData can react; postValue delivers the value on the main thread
                    // later, not immediately.
                    ixdadexDevicePairingCommonViewModel.resultLiveData.postValue(true)
                }
            })
        }

// ================================= View Model ======================
        val factory: PairBpDeviceViewModel.Factory = PairBpDeviceViewModel.Factory(
            BpDeviceSyncRepository.getInstance(requireContext())
        )
        // Scoped to this fragment, so scan and pairing state lasts as long as the fragment rather
        // than the activity.
        viewModel = ViewModelProvider(this, factory)[PairBpDeviceViewModel::class.java]

        // Scoped to the activity, so this is the same instance other fragments of that activity
        // get.
        ixdadexDevicePairingCommonViewModel = ViewModelProvider(requireActivity())[IxdadexBpDeviceParingViewModel::class.java]

        // Copies the address once at view creation; later changes to deviceAddress are not
        // followed.
        viewModel.selectedAddress = ixdadexDevicePairingCommonViewModel.deviceAddress
// ================================= Device list setup ======================
        adapter = BpDeviceAdapter(
            deviceList,
            object : DeviceSelectionListener {
                override fun onPeripheralSelected(ixdadexPeripheral: BluetoothDevice2) {
                    // A row tap goes straight to the view model with a null second argument; the
                    // fragment's own onDeviceSelected runs only from the MultiUser pair result
                    // below.
                    viewModel.onDeviceSelected(ixdadexPeripheral, null)
                }
            }
        )

        val layoutManager = LinearLayoutManager(context)
        with(binding.devicesRecyclerView) {
            setLayoutManager(layoutManager)
            setAdapter(this@FindBpDeviceFragment.adapter)
            // Tells RecyclerView that content changes do not resize the view itself, so list
            // refreshes skip a relayout of the RecyclerView.
            setHasFixedSize(true)
        }

        // Debounce device emissions before updating the list on the main thread
        if (::emissionDisposable.isInitialized) {
            emissionDisposable.dispose()
        }
        // Errors are only logged, and an Rx error ends the subscription, so later subject
        // emissions would no longer reach the list.
        emissionDisposable = viewModel.devicesSubject
            .debounce(debounceMillis, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { peripherals: ArrayList<BluetoothDevice2>? -> this.updateDeviceListAdapter(peripherals) },
                { e: Throwable -> Logger2.e(e) })

        // LiveData lists skip the debounce and go straight into the same merge; observing through
        // viewLifecycleOwner stops delivery once the view is destroyed.
        viewModel.getFoundDeviceList().observe(viewLifecycleOwner
        ) { ixdadexPeripherals: ArrayList<BluetoothDevice2>? -> this.updateDeviceListAdapter(ixdadexPeripherals) }

        viewModel.getScanningState().observe(viewLifecycleOwner)
        { isScanning: Boolean -> this.setProgressVisible(isScanning) }

        viewModel.getProgressVisibility().observe(viewLifecycleOwner)
        { showProgress: Boolean -> this.toggleProgressDialog(showProgress) }

        viewModel.getScanResult().observe(viewLifecycleOwner) { result: PairBpDeviceViewModel.ScanResult? ->
            if (result == PairBpDeviceViewModel.ScanResult.Empty) {
                // An empty scan shows the no-devices UI only when nothing was found before, so
                // devices from earlier scans stay on screen.
                if (deviceList.isEmpty()) {
                    showNoDevicesFound()
                }
            } else if (result is PairBpDeviceViewModel.ScanResult.Success) {
                updateDeviceListAdapter(result.list)
            }
        }



        // ================================= Pairing result ======================
        viewModel.getPairResult().observe(viewLifecycleOwner) {

            when(it){
                PairBpDeviceViewModel.PairResult.Failure -> {
                    showNoDevicesFoundRetry()
                }
                is PairBpDeviceViewModel.PairResult.MultiUser -> {
                    // A null pairedDevice leaves the screen as it is.
                    it.pairedDevice?.let { device -> onDeviceSelected(device) }
                }
                is PairBpDeviceViewModel.PairResult.Success -> {
                    navigateBack()
                }
                is PairBpDeviceViewModel.PairResult.Reset -> {
                    Logger2.instance.log("Pairing result reset")
                }
            }
        }
        viewModel.observeConnectState()



        // Scanning starts on view creation unless onResume, which follows right after, will start
        // it for connection states 0 and 5.
        if (viewModel.connectState != 0 && viewModel.connectState != 5) {
            maybeStartScanning()
        }
        return binding.root
    }

    override fun onDetach() {
        emissionDisposable.dispose()
        super.onDetach()
    }

    override fun onResume() {
        super.onResume()
        // Rescan only in connection states 0 and 5; otherwise just log the state
        if(viewModel.connectState == 0 || viewModel.connectState == 5){
            maybeStartScanning()
        }else {
            Logger2.instance.log("Pairing Device connectStateChange:%s", viewModel.connectState);
        }
    }

    private fun maybeStartScanning() {
        // Without location permission nothing is scanned and no prompt is shown here; the call
        // just logs and returns.
        if (!Permissions.hasLocationPermission(requireContext())) {
            Logger2.instance.log("maybeStartScanning: Did not have permissions");
            return
        }

        // Location services only gate scanning below Android 12 (API 31).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            val locationManager = requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (!AppUtils.isLocationEnabled(locationManager)) {
                val activity = requireActivity()
                // The dialog cannot be cancelled by tapping outside. Choosing settings opens the
                // system location settings, and scanning is not retried from here, so it restarts
                // only when onResume calls this again in states 0 and 5.
                AlertDialog.Builder(activity)
                    .setTitle(StringResources.locationServicesTitle)
                    .setMessage(StringResources.locationServicesMessage)
                    .setPositiveButton(StringResources.locationSettingsButton)
                    { dialog: DialogInterface, id: Int ->
                        activity.startActivity(
                            Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS
                            )
                        )
                    }
                    .setNegativeButton(StringResources.locationCancelButton, null)
                    .setCancelable(false)
                    .create()
                    .show()
                return
            }
        }

        // Bluetooth is checked last; if it is off, the enable request's result callback calls this
        // method again, which repeats every check.
        if (AppUtils.isBluetoothEnabled(requireContext())) {
            startScanning()
        } else {
            requestBluetoothEnable()
        }
    }


    private fun onDeviceSelected(ixdadexPeripheral: BluetoothDevice2) {
        // The device is stored in both view models before navigating, so it is already set when
        // the next screen opens.
        viewModel.pairDevice = ixdadexPeripheral

        ixdadexDevicePairingCommonViewModel.device = ixdadexPeripheral
        // If the activity does not implement NavigationListener and the parent is not a
        // NavHostFragment, the device is stored but no navigation happens.
        if (requireActivity() is NavigationListener) {
            (requireActivity() as NavigationListener).onDeviceChosen(ixdadexPeripheral)
        } else if (parentFragment is NavHostFragment) {
            (parentFragment as NavHostFragment)
                .navController
                .navigate(
                    ResourceIds.deviceSelectedNavigationId,
                    Bundle().apply {
                        // The next destination receives compact_view true, whatever this screen's
                        // own mode is.
                        putBoolean("compact_view", true)
                    }
                )
        }
    }

    private fun requestBluetoothEnable() { // Ensure Bluetooth is enabled

        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        // The launcher is the field registered below; its callback resumes scanning only on
        // RESULT_OK.
        bluetoothEnableLauncher.launch(enableBtIntent)
    }

    private fun startScanning() {
        viewModel.startScan()
    }

    private fun toggleProgressDialog(showProgress: Boolean) {
        if (showProgress) {
            showPairingProgressDialog()
        } else {
            hideProgressDialog()
        }
    }

    private fun showNoDevicesFound() {
        // Compact mode reuses the inline panel; its retry hides the panel before rescanning, so a
        // later empty result can show it again.
        if (compactView) {
            binding.noDevicesContainer.visibility = View.VISIBLE
            binding.noDevicesInclude.titleText.text =
                getString(StringResources.noDevicesFoundTitle)
            binding.noDevicesInclude.subtitleText.text =
                getString(StringResources.noDevicesFoundMessage)
            binding.noDevicesInclude.actionButton.text = getString(StringResources.retryButton)
            binding.noDevicesInclude.actionButton.setOnClickListener(object : ClickListener() {
                override fun doClick(view: View) {
                    binding.noDevicesContainer.visibility = View.GONE
                    maybeStartScanning()
                }
            })
        } else {
            val listener: AlertDialogFragment.AlertDialogListener =
                object : AlertDialogFragment.AlertDialogListener() {
                    override fun onBackPressed() {}
                    override fun onNegative(view: View) {}
                    override fun onNeutral(view: View) {}
                    // Only the positive button retries; back, negative and neutral add no action
                    // of their own.
                    override fun onPositive(view: View) {
                        maybeStartScanning()
                    }
                }

            // Do not show a second dialog while the previous one is still showing
            if (alertDialog != null && alertDialog?.dialog != null &&
                alertDialog?.dialog?.isShowing != false
            ) {
                return
            }
            // The returned fragment is kept so the guard above can check it next time.
            alertDialog = AppDialogs.showDialog(
                requireActivity(),
                "NoDevicesFound",
                AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_BLACK,
                getString(StringResources.noDevicesFoundTitle),
                getString(StringResources.noDevicesFoundMessage),
                getString(StringResources.retryButton).uppercase(Locale.getDefault()),
                getString(StringResources.cancelButton).uppercase(Locale.getDefault()),
                "", listener, AlertIconStyle.STANDARD
            )
        }
    }

    /**
     * Same layout as showNoDevicesFound but with pairing-failed texts, shown on a pairing Failure;
     * the dialog returned here is not stored in alertDialog, so the guard in showNoDevicesFound
     * does not see it.
     */
    private fun showNoDevicesFoundRetry() {
        if (compactView) {
            binding.noDevicesContainer.visibility = View.VISIBLE
            binding.noDevicesInclude.titleText.text =
                getString(StringResources.pairingFailedTitle)
            binding.noDevicesInclude.subtitleText.text =
                getString(StringResources.pairingFailedMessage)

            binding.noDevicesInclude.actionButton.text = getString(StringResources.retryButton)
            binding.noDevicesInclude.actionButton.setOnClickListener(object : ClickListener() {
                override fun doClick(view: View) {
                    binding.noDevicesContainer.visibility = View.GONE
                    maybeStartScanning()
                }
            })
        } else {
            val listener: AlertDialogFragment.AlertDialogListener =
                object : AlertDialogFragment.AlertDialogListener() {
                    override fun onBackPressed() {}
                    override fun onNegative(view: View) {}
                    override fun onNeutral(view: View) {}
                    override fun onPositive(view: View) {
                        maybeStartScanning()
                    }
                }
            AppDialogs.showDialog(
                requireActivity(),
                "NoDevicesFound",
                AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_BLACK,
                getString(StringResources.pairingFailedTitle),
                getString(StringResources.pairingFailedMessage),
                getString(StringResources.retryButton).uppercase(Locale.getDefault()),
                getString(StringResources.cancelButton).uppercase(Locale.getDefault()),
                "", listener, AlertIconStyle.STANDARD
            )
        }
    }

    private fun setProgressVisible(isScanning: Boolean) {
        // Exactly one of the progress indicator and the device list is visible, so the list is
        // hidden for the whole scan.
        if (isScanning) {
            binding.pairingProgress.visibility = View.VISIBLE
            binding.devicesRecyclerView.visibility = View.GONE
        } else {
            binding.pairingProgress.visibility = View.GONE

            binding.devicesRecyclerView.visibility = View.VISIBLE
        }
    }

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is created.
     */
    private val bluetoothEnableLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            PassThroughIntentContract()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Any other result, such as the user declining, leaves scanning stopped until
                // something else calls maybeStartScanning.
                maybeStartScanning()
            }
        }

    private fun updateDeviceListAdapter(ixdadexPeripherals: ArrayList<BluetoothDevice2>?) {

        // Null or empty input leaves the current list untouched, so an empty emission never clears
        // devices already shown.
        if (ixdadexPeripherals != null && !ixdadexPeripherals.isEmpty()) {
            val list: ArrayList<BluetoothDevice2> = ArrayList()
            for (knownDevice: BluetoothDevice2 in deviceList) {
                // Known devices are kept unless an incoming device has the same identifier; the
                // incoming devices are then added. deviceList is not changed until the loop has
                // finished.
                if (ixdadexPeripherals.none { it.identifier == knownDevice.identifier }) {
                    list.add(knownDevice)
                }
            }
            // Example: deviceList [A, B] and incoming [B2, C], where B2 shares B's identifier,
            // give [A, B2, C]. Incoming devices come after retained ones, and duplicates within
            // the incoming list are both kept.
            list.addAll(ixdadexPeripherals)
            if (!list.isEmpty()) {
                deviceList.clear()
                deviceList.addAll(list)
                // The whole list is redrawn because no per-item change events are computed.
                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun navigateBack() {
        // Success goes back through the activity if it implements NavigationListener, otherwise to
        // the pairing-success destination of the NavHostFragment.
        if (requireActivity() is NavigationListener) {
            (requireActivity() as NavigationListener).onNavigateBack()
        } else if (parentFragment is NavHostFragment) {
            (parentFragment as NavHostFragment).navController.navigate(ResourceIds.pairingSuccessNavigationId)
        }
    }

    private fun showPairingProgressDialog() {
        // The tag must match the one passed to dismiss in hideProgressDialog. The false flag is
        // passed through to ProgressDialog2.show.
        ProgressDialog2.show(childFragmentManager, "Pairing...", "ProgressDialog", false)
    }

    /**
     * Called for every false progress value, including when no progress dialog was shown.
     */
    private fun hideProgressDialog() { // clean up existing ones.
        ProgressDialog2.dismiss(childFragmentManager, "ProgressDialog")
    }
}
