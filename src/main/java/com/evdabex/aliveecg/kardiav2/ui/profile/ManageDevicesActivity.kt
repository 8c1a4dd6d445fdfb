/*
 * Shows the user's device types as RecyclerView rows and routes each row action either to a
 * pairing screen or to a save-and-sync flow. Paired devices from a database LiveData go through
 * ManageDevicesViewModel to fill the EKG rows, and a non-empty filtered list also opens a
 * low-battery dialog. Picking a blood pressure device saves it, refreshes the rows, shows a
 * progress dialog and starts a sync. The syncResult observer later refreshes the rows again and
 * hides that dialog.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapters.DeviceTypeAdapter
import app.adapters.DeviceTypeAdapter.DeviceClickListener
import app.adapters.DeviceTypeAdapter.DeviceType
import com.evdabex.telekardia.utils.AppUtils
import analytics.BottomSpacingDecoration
import analytics.CommonDatabaseHelper
import app.ui.binding2.ManageDevicesBinding
import app.model.PairedDeviceEntity
import app.util2.ClickListener
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.bluetooth.IxdadexDeviceManager
import com.evdabex.aliveecg.kardiav2.ui.bp.IxdadexBpDevicePairingActivity
import com.evdabex.aliveecg.kardiav2.viewmodel.ManageDevicesViewModel
import com.evdabex.data.models.bluetooth.IxdadexDeviceEntry
import com.evdabex.onboarding.EkgDeviceOnboardingActivity

/**
 * The adapter calls back into this activity through setClickListener, which is how the
 * DeviceClickListener methods below get invoked.
 */
class ManageDevicesActivity : HiltManageDevicesActivity(), DeviceClickListener {
    lateinit var binding: ManageDevicesBinding
    private lateinit var manageDeviceAdapter: DeviceTypeAdapter
    /**
     * Built on first use by setDialogVisible and then reused for every later show and hide.
     */
    private var progressDialog: Dialog? = null
    /**
     * Holds the last low-battery dialog shown, so a new one can replace it instead of stacking.
     */
    private var lowBatteryDialog: DialogFragment? = null
    private val viewModel: ManageDevicesViewModel by viewModels<ManageDevicesViewModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ManageDevicesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        handleEdgeToEdgeContent(binding.root)

        // setupRecyclerView must run before observeViewModel, because both observers use the
        // lateinit adapter it creates.
        setupRecyclerView()
        observeViewModel()

        binding.closeButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                finish()
            }
        })
    }

    private fun setupRecyclerView() {
        val bottomSpacingDecoration = BottomSpacingDecoration(this, 12f)

        // EKG is always the first row. Blood pressure is added only when
        // the blood pressure devices are available in the user's region.
        val items = ArrayList<DeviceType>()
        items.add(DeviceType.EKG)
        if (IxdadexDeviceManager.getInstance().isRegionEligible) {
            items.add(DeviceType.BLOOD_PRESSURE)
        }

        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        manageDeviceAdapter = DeviceTypeAdapter(items)
        manageDeviceAdapter.setClickListener(this)
        binding.recyclerView.adapter = manageDeviceAdapter
        binding.recyclerView.addItemDecoration(bottomSpacingDecoration)
        // Fills the blood pressure rows with whatever the view model already holds; the sync
        // observer refreshes them later.
        updateAdapterItems()
    }

    private fun updateAdapterItems() {
        manageDeviceAdapter.setBloodPressureDevices(viewModel.pairedDevices)
    }

    private fun observeViewModel() {
        CommonDatabaseHelper.getPairedDevices().observe(this) { devices: List<PairedDeviceEntity>? ->
            if (devices != null) {

                // Each non-null emission rebuilds the EKG rows from the full paired list.
                manageDeviceAdapter.setEkgDevices(viewModel.buildDeviceList(devices))

                val filteredDevices = viewModel.toFilteredDevices(devices)
                // Each emission with a non-empty filtered list reopens the dialog;
                // showLowBatteryDialog closes any earlier one first.
                if (!filteredDevices.isNullOrEmpty()) {
                    viewModel.setDevices(filteredDevices)
                    showLowBatteryDialog()
                }
            }
        }

        // A non-null sync result refreshes the blood pressure rows and hides the progress dialog
        // opened by onIxdadexDeviceSelected.
        viewModel.syncResult.observe(this) { result ->
            if (result != null) {
                updateAdapterItems()
                setDialogVisible(false)
            }
        }
    }

    private fun setDialogVisible(visible: Boolean) {
        // Created even on a hide call, so hiding before any show simply dismisses a dialog that
        // was never shown.
        if(progressDialog == null) {
            progressDialog = AppUtils.createProgressDialog(this, StringResources.progress_dialog_message)
        }
        if(visible) {
            // Skips show when the dialog is already up, for example when two devices are picked in
            // a row.
            if(!progressDialog!!.isShowing) progressDialog?.show()
        } else {
            progressDialog!!.dismiss()
        }
    }

    private fun showLowBatteryDialog() {
        // Dismisses the previous instance so only one low-battery dialog is on screen at a time.
        if (lowBatteryDialog != null) {
            lowBatteryDialog?.dismiss()
            lowBatteryDialog = null
        }

        lowBatteryDialog = ManageDevicesDialogFragment().apply {
            show(supportFragmentManager, "LowBatteryDialog")
        }
    }

    override fun onDeviceSelected(position: Int) {
        // RecyclerView throws an IllegalStateException if notified during a layout pass, so no
        // removal is notified in that case.
        if (!binding.recyclerView.isComputingLayout) {
            manageDeviceAdapter.notifyItemRemoved(position)
        }
    }

    override fun onIxdadexDeviceSelected(ixdadexDeviceEntry: IxdadexDeviceEntry) {
        // The device is saved and the rows refreshed before the sync starts, so the list reflects
        // the choice while the progress dialog is up.
        viewModel.saveDevice(ixdadexDeviceEntry)
        updateAdapterItems()
        setDialogVisible(true)
        viewModel.startSync()
    }

    override fun onAddDeviceClicked(deviceType: DeviceType) {
        when (deviceType) {
            DeviceType.EKG -> {
                val intent = Intent(this, EkgDeviceOnboardingActivity::class.java)
                intent.putExtra("consumer_ekg_activity", true)
                startActivity(intent)
                // Closes this screen so going back from onboarding does not return here.
                finish()
            }

            DeviceType.BLOOD_PRESSURE -> {
                startActivity(Intent(this, IxdadexBpDevicePairingActivity::class.java))
                finish()
            }

            else -> {
                // Do nothing
            }
        }
    }
}
