/*
 * Shows a dialog that steps through battery warnings for paired devices: first for devices at zero
 * charge, then for devices in a low range, closing when no stage is left. The stage reached is
 * kept in the activity-scoped view model's selectedIndex, which onCreateView resets to -1.
 * loadDevices then sets up the list and calls checkNextPrompt. That picks the zero or low prompt,
 * which shows the first device group whose stage ordinal is above selectedIndex and moves
 * selectedIndex to that stage. Each Continue tap calls checkNextPrompt again, so selectedIndex
 * never moves backward and the sequence ends in dismiss().
 */
package com.evdabex.aliveecg.kardiav2.ui.profile

import app.adapters.PairedDeviceAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.kardiav2.model.profile.ManageDeviceEkgPairedDevices
import com.evdabex.aliveecg.kardiav2.viewmodel.ManageDevicesViewModel
import app.ui.binding2.NestedScrollBinding
import device.DeviceType
import app.util2.ClickListener
import logging.Logger2
import resources.TextStyles
import com.evdabex.telekardia.utils.AppUtils

class ManageDevicesDialogFragment() : DialogFragment() {

    /**
     * Created only in setupRecyclerView, which loadDevices skips for an empty device list;
     * submitAdapterList therefore checks that it is initialized before use.
     */
    lateinit var adapter: PairedDeviceAdapter
    private lateinit var binding: NestedScrollBinding

    /**
     * The ordinals drive the sequence, because selectedIndex is compared with them: zero-percent
     * stages are 0 to 2 and low-battery stages are 3 to 5. Reordering these constants changes
     * which prompts appear and in what order.
     */
    enum class BatteryWarningLevel {
        ZERO_PERCENT_DEFAULT_DEVICE,
        ZERO_PERCENT_KARDIA_CARD_DEVICE,
        ZERO_PERCENT_KARDIA_6L_DEVICE,
        LOW_BATTERY_DEFAULT_DEVICE,
        LOW_BATTERY_KARDIA_CARD_DEVICE,
        LOW_BATTERY_KARDIA_6L_DEVICE
    }

    /**
     * Shared with the host activity, so its selectedIndex outlives this dialog's view; that is why
     * onCreateView resets it.
     */
    private val viewModel by activityViewModels<ManageDevicesViewModel>()
    /**
     * Device count at or below which the first row layout is used instead of the second.
     */
    private val maxVisibleDevices = 3

    private fun bindDeviceSection(
        devices: List<ManageDeviceEkgPairedDevices>,
        recordingDeviceType: DeviceType,
        isZeroPercentData: Boolean
    ) {
        // For example, 3 devices keep extraGroup hidden and fill firstRow, while 4 devices show
        // extraGroup and fill secondRow instead.
        if (devices.size <= maxVisibleDevices) {
            // Case 1: 1,2,3 devices
            binding.extraGroup.visibility = View.GONE
            binding.divider.visibility = View.VISIBLE
            binding.group.visibility = View.VISIBLE

            // Listeners are set again on each call and replace the earlier ones; Continue re-runs
            // checkNextPrompt, which moves to the next stage.
            binding.firstRow.continueButton.setOnClickListener(object : ClickListener() {
                override fun doClick(v: View) {
                    onContinueClicked()
                }
            })
            // The card and triangle support links open the same request page, while the battery
            // link opens a separate article page.
            binding.firstRow.cardSupportLink.setOnClickListener(object : ClickListener() {
                override fun doClick(v: View) {
                    openSupportUrl(
                        "https://support.example/hc/en-us/requests/new?ticket_form_id=360000043187"
                    )
                }
            })
            binding.firstRow.triangleSupportLink.setOnClickListener(object : ClickListener() {
                override fun doClick(v: View) {
                    openSupportUrl(
                        "https://support.example/hc/en-us/requests/new?ticket_form_id=360000043187"
                    )
                }
            })
            binding.firstRow.batteryLink.setOnClickListener(object : ClickListener() {
                override fun doClick(v: View) {
                    openSupportUrl(
                        "https://support.example/hc/en-us/articles/1500005855261-How-do-I-change-or-replace-the-KardiaMobile-6L-battery-"
                    )
                }
            })

            // Update the row's texts and links for the device type
            updateFirstCardLayout(recordingDeviceType, isZeroPercentData)
        } else {
            // Case 2: More than 3 devices
            binding.extraGroup.visibility = View.VISIBLE
            binding.divider.visibility = View.GONE
            binding.group.visibility = View.GONE

            binding.secondRow.continueButton.setOnClickListener(object : ClickListener() {
                override fun doClick(v: View) {
                    onContinueClicked()
                }
            })
            binding.secondRow.cardSupportLink.setOnClickListener(object : ClickListener() {
                override fun doClick(v: View) {
                    openSupportUrl(
                        "https://support.example/hc/en-us/requests/new?ticket_form_id=360000043187"
                    )
                }
            })
            binding.secondRow.triangleSupportLink.setOnClickListener(object : ClickListener() {
                override fun doClick(v: View) {
                    openSupportUrl(
                        "https://support.example/hc/en-us/requests/new?ticket_form_id=360000043187"
                    )
                }
            })
            binding.secondRow.batteryLink.setOnClickListener(object : ClickListener() {
                override fun doClick(v: View) {
                    openSupportUrl(
                        "https://support.example/hc/en-us/articles/1500005855261-How-do-I-change-or-replace-the-KardiaMobile-6L-battery-"
                    )
                }
            })
            // Update the row's texts and links for the device type
            updateSecondCardLayout(recordingDeviceType, isZeroPercentData)
        }
    }

    private fun submitAdapterList(list: List<ManageDeviceEkgPairedDevices>) {
        // Replaces the whole list and redraws every row, so each stage shows only its own group.
        if (::adapter.isInitialized) {
            adapter.devices = list.toList()
            adapter.notifyDataSetChanged()
        }
    }

    private fun onContinueClicked() {
        proceedToNextStep()
    }

    private fun openSupportUrl(url: String) {
        openSupportPage(url)
    }

    private fun showLowBatteryPrompt() {
        // Three disjoint-by-name groups are checked in order: the selected device, then other CARD
        // devices, then other TRIANGLE devices, each filtered to the low range.
        val savedDevices = viewModel.filterSelectedInRange(viewModel.devices)
        val kardiaCardDevices = viewModel.filterCardOtherInRange(viewModel.devices)
        val kardia6lDevices = viewModel.filterTriangleOtherInRange(viewModel.devices)

        when {
            // Example: with selectedIndex 2 and a low selected device, this branch runs because 2
            // < 3, and selectedIndex becomes 3. The next call skips it, since 3 < 3 is false.
            !savedDevices.isNullOrEmpty() && viewModel.selectedIndex < BatteryWarningLevel.LOW_BATTERY_DEFAULT_DEVICE.ordinal -> {
                // The type comes from the first matching device; if it is neither CARD nor
                // TRIANGLE, the update methods leave the row texts as they were.
                val devicetype = savedDevices[0].pairedDeviceEntity.deviceType()
                bindDeviceSection(savedDevices, devicetype, false)
                viewModel.selectedIndex = BatteryWarningLevel.LOW_BATTERY_DEFAULT_DEVICE.ordinal
                submitAdapterList(savedDevices)
            }

            !kardiaCardDevices.isNullOrEmpty() && viewModel.selectedIndex < BatteryWarningLevel.LOW_BATTERY_KARDIA_CARD_DEVICE.ordinal -> {
                bindDeviceSection(kardiaCardDevices, DeviceType.CARD, false)
                viewModel.selectedIndex = BatteryWarningLevel.LOW_BATTERY_KARDIA_CARD_DEVICE.ordinal
                submitAdapterList(kardiaCardDevices)
            }

            !kardia6lDevices.isNullOrEmpty() && viewModel.selectedIndex < BatteryWarningLevel.LOW_BATTERY_KARDIA_6L_DEVICE.ordinal -> {
                bindDeviceSection(kardia6lDevices, DeviceType.TRIANGLE, false)
                viewModel.selectedIndex = BatteryWarningLevel.LOW_BATTERY_KARDIA_6L_DEVICE.ordinal
                submitAdapterList(kardia6lDevices)
            }

            else -> {
                // Jumping to the last low stage makes the following checkNextPrompt call dismiss
                // the dialog, because both of its stage tests then fail.
                viewModel.selectedIndex = BatteryWarningLevel.LOW_BATTERY_KARDIA_6L_DEVICE.ordinal
                checkNextPrompt()
            }
        }
    }

    private fun showZeroPercentPrompt() {
        // Same three-group order as the low prompt, but filtered to devices at zero charge.
        val savedDevices = viewModel.filterSelectedZero(viewModel.devices)
        val kardiaCardDevices = viewModel.filterCardOtherZero(viewModel.devices)
        val kardia6lDevices = viewModel.filterTriangleOtherZero(viewModel.devices)

        when {
            !savedDevices.isNullOrEmpty() && viewModel.selectedIndex < BatteryWarningLevel.ZERO_PERCENT_DEFAULT_DEVICE.ordinal -> {
                val devicetype = savedDevices[0].pairedDeviceEntity.deviceType()
                bindDeviceSection(savedDevices, devicetype, true)
                viewModel.selectedIndex = BatteryWarningLevel.ZERO_PERCENT_DEFAULT_DEVICE.ordinal
                submitAdapterList(savedDevices)
            }

            !kardiaCardDevices.isNullOrEmpty() && viewModel.selectedIndex < BatteryWarningLevel.ZERO_PERCENT_KARDIA_CARD_DEVICE.ordinal -> {
                bindDeviceSection(kardiaCardDevices, DeviceType.CARD, true)
                viewModel.selectedIndex = BatteryWarningLevel.ZERO_PERCENT_KARDIA_CARD_DEVICE.ordinal
                submitAdapterList(kardiaCardDevices)
            }

            !kardia6lDevices.isNullOrEmpty() && viewModel.selectedIndex < BatteryWarningLevel.ZERO_PERCENT_KARDIA_6L_DEVICE.ordinal -> {
                bindDeviceSection(kardia6lDevices, DeviceType.TRIANGLE, true)
                viewModel.selectedIndex = BatteryWarningLevel.ZERO_PERCENT_KARDIA_6L_DEVICE.ordinal
                submitAdapterList(kardia6lDevices)
            }

            else -> {
                // Setting the last zero stage stops checkNextPrompt from calling back here, so the
                // recursion ends in the low prompt or in dismiss().
                viewModel.selectedIndex = BatteryWarningLevel.ZERO_PERCENT_KARDIA_6L_DEVICE.ordinal
                checkNextPrompt()
            }
        }
    }

    private fun checkNextPrompt() {
        val deviceList = viewModel.devices
        val zeroBatteryDevices = viewModel.filterZero(deviceList)
        val lowBatteryDevices = viewModel.filterInRange(deviceList)

        when {
            // Example: with selectedIndex -1 and one zero-charge CARD device, this calls
            // showZeroPercentPrompt, which shows the card group and sets selectedIndex to 1. After
            // Continue, no group is above 1, so it sets 2 and returns here to try the low stage.
            !zeroBatteryDevices.isNullOrEmpty() && viewModel.selectedIndex < BatteryWarningLevel.ZERO_PERCENT_KARDIA_6L_DEVICE.ordinal -> showZeroPercentPrompt()
            // Reached only once every zero stage is passed or no device is at zero, so all zero
            // warnings come before any low warning.
            !lowBatteryDevices.isNullOrEmpty() && viewModel.selectedIndex < BatteryWarningLevel.LOW_BATTERY_KARDIA_6L_DEVICE.ordinal -> showLowBatteryPrompt()
            else -> dismiss()
        }
    }

    private fun proceedToNextStep() {
        checkNextPrompt()
    }

    private fun loadDevices() {
        val deviceList = viewModel.devices
        // With no devices, neither the list nor any prompt is set up, and this method does not
        // call dismiss.
        if (!deviceList.isNullOrEmpty()) {
            // Must run before checkNextPrompt so the adapter exists when the first prompt submits
            // its list.
            setupRecyclerView()
            checkNextPrompt()
        }
    }

    private fun openSupportPage(url: String) {
        try {
            // Any failure to open the page, including a detached fragment in requireContext, is
            // only logged and the dialog stays open.
            AppUtils.openUrl(requireContext(), url)
        } catch (e: Exception) {
            Logger2.d("Exception in opening support page for Kardia Card $e")
        }
    }

    private fun updateFirstCardLayout(
        recordingDeviceType: DeviceType,
        isZeroPercentData: Boolean
    ) {
        // Only CARD has separate zero and low texts; TRIANGLE uses one title and message for both.
        if (recordingDeviceType == DeviceType.CARD) {
            binding.firstRow.titleText.text =
                if (isZeroPercentData) getString(StringResources.cardZeroBatteryTitle) else getString(StringResources.cardLowBatteryTitle)
            binding.firstRow.bodyText.text =
                if (isZeroPercentData) getString(StringResources.cardZeroBatteryMessage) else getString(StringResources.cardLowBatteryMessage)
            binding.firstRow.cardSupportLink.visibility = View.VISIBLE
            binding.firstRow.batteryLink.visibility = View.GONE
            binding.firstRow.triangleSupportLink.visibility = View.GONE
        } else if (recordingDeviceType == DeviceType.TRIANGLE) {
            binding.firstRow.cardSupportLink.visibility = View.GONE
            binding.firstRow.batteryLink.visibility = View.VISIBLE
            binding.firstRow.triangleSupportLink.visibility = View.VISIBLE
            binding.firstRow.titleText.text = getString(StringResources.triangleBatteryTitle)
            binding.firstRow.bodyText.text = getString(StringResources.triangleBatteryMessage)
        }
    }

    /**
     * Mirrors updateFirstCardLayout, applied to secondRow, which is the row shown for more than
     * three devices.
     */
    private fun updateSecondCardLayout(
        recordingDeviceType: DeviceType,
        isZeroPercentData: Boolean
    ) {
        if (recordingDeviceType == DeviceType.CARD) {
            binding.secondRow.titleText.text =
                if (isZeroPercentData) getString(StringResources.cardZeroBatteryTitle) else getString(StringResources.cardLowBatteryTitle)
            binding.secondRow.bodyText.text =
                if (isZeroPercentData) getString(StringResources.cardZeroBatteryMessage) else getString(StringResources.cardLowBatteryMessage)
            binding.secondRow.cardSupportLink.visibility = View.VISIBLE
            binding.secondRow.batteryLink.visibility = View.GONE
            binding.secondRow.triangleSupportLink.visibility = View.GONE
        } else if (recordingDeviceType == DeviceType.TRIANGLE) {
            binding.secondRow.cardSupportLink.visibility = View.GONE
            binding.secondRow.batteryLink.visibility = View.VISIBLE
            binding.secondRow.triangleSupportLink.visibility = View.VISIBLE
            binding.secondRow.titleText.text = getString(StringResources.triangleBatteryTitle)
            binding.secondRow.bodyText.text = getString(StringResources.triangleBatteryMessage)
        }
    }

    private fun setupRecyclerView() {
        // Starts empty; rows arrive later through submitAdapterList.
        adapter =
            PairedDeviceAdapter(ArrayList())
        with(binding.recyclerView) {
            layoutManager = LinearLayoutManager(requireContext())
            // The qualified this is needed because, inside with, a bare adapter would name the
            // RecyclerView's own property.
            adapter = this@ManageDevicesDialogFragment.adapter
            setHasFixedSize(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applied in onCreate so the title-less style and theme are in place before the dialog is
        // built.
        setStyle(STYLE_NO_TITLE, TextStyles.dialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = NestedScrollBinding.inflate(inflater, container, false)
        // Restarts the sequence from before the first stage (all ordinals are at least 0), since
        // the shared view model may still hold a stage from an earlier showing.
        viewModel.selectedIndex = -1
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadDevices()
    }
}
