/*
 * Shows a screen where the user picks which of two user slots (1 or 2) a selected blood-pressure
 * device should be paired to, then asks PairBpDeviceViewModel to pair it. Two checkable toggles
 * act as one exclusive choice and gate the submit button. Pairing progress and results come back
 * through LiveData observers, which show a progress dialog, a retry dialog on failure or navigate
 * away on success. When the view is created, a coroutine looks up already paired devices with the
 * same local name and disables the slots that are taken, showing a blocking dialog if both are
 * taken.
 */
package com.evdabex.aliveecg.kardiav2.ui.bp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import app.ixdadex.device.BluetoothDevice2
import app.ui.binding2.ToggleControlsBinding
import app.dialog2.AppDialogs
import app.dialog2.ProgressDialog2
import app.repository.BpDeviceSyncRepository
import app.resources3.ResourceCompat
import app.util2.ClickListener
import app.dialog.AlertDialogFragment
import com.evdabex.aliveecg.DrawableResources
import app.attrs.StringIds
import com.evdabex.aliveecg.StringResources
import app.attrs.ViewIds
import com.evdabex.aliveecg.bluetooth.IxdadexDeviceManager
import com.evdabex.aliveecg.kardiav2.ui.bp.viewmodel.IxdadexBpDeviceParingViewModel
import com.evdabex.aliveecg.kardiav2.ui.bp.viewmodel.PairBpDeviceViewModel
import com.evdabex.data.models.bluetooth.IxdadexDeviceEntry
import styles.AlertIconStyle
import com.evdabex.telecommunication.ColorIds
import logging.Logger2
import androidx.core.content.ContextCompat
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Reads the selected device from an activity-scoped view model and keeps pairing state in a
 * fragment-scoped one, so pairing state is dropped with this fragment while the device choice is
 * shared across the flow.
 */
class PairingUserSelectionFragment : Fragment() {

    /**
     * These ids are both sent to onDeviceSelected and compared with IxdadexDeviceEntry.selectedUser,
     * so they must match the values stored for paired devices.
     */
    private val userOneId = 1
    private val userTwoId = 2

    /**
     * Set from the "compact_view" argument. When true, closing is signalled by posting true to
     * resultLiveData instead of using navigation.
     */
    private var compactView = false

    /**
     * Same instance as ixdadexDevicePairingCommonViewModel: both come from the activity's
     * ViewModelProvider with the same class and default key.
     */
    lateinit var viewModel: IxdadexBpDeviceParingViewModel
    private lateinit var ixdadexDevicePairingCommonViewModel: IxdadexBpDeviceParingViewModel
    /**
     * Built with a factory because it needs the BpDeviceSyncRepository singleton. It is owned by
     * this fragment.
     */
    lateinit var pairingViewModel: PairBpDeviceViewModel
    lateinit var binding: ToggleControlsBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned root view
        // itself.
        binding = ToggleControlsBinding.inflate(inflater, container, false)
        ixdadexDevicePairingCommonViewModel =
            ViewModelProvider(requireActivity())[IxdadexBpDeviceParingViewModel::class.java]
        val bundle = arguments
        if (bundle != null) {
            // A missing key or missing arguments leave compactView false.
            compactView = bundle.getBoolean("compact_view", false)
        }
        if (compactView) {
            binding.iconImage.visibility = View.VISIBLE
            binding.iconImage.setOnClickListener(object : ClickListener() {
                override fun doClick(v: View) {
                    // The same signal is posted when all user slots turn out to be paired in
                    // compact mode.
                    ixdadexDevicePairingCommonViewModel.resultLiveData.postValue(true)
                }
            })
        }

        viewModel = ViewModelProvider(requireActivity())[IxdadexBpDeviceParingViewModel::class.java]

        val repository = BpDeviceSyncRepository.getInstance(requireContext())
        val factory = PairBpDeviceViewModel.Factory(repository)

        // Scope the view model to this fragment
        pairingViewModel = ViewModelProvider(
            this,
            factory
        )[PairBpDeviceViewModel::class.java]

        // Ensure the pairing VM knows the selected device address
        pairingViewModel.selectedAddress = ixdadexDevicePairingCommonViewModel.deviceAddress

        // ✅ Listen for toggle changes
        binding.firstToggle.setOnCheckedChangeListener { _, isChecked ->
            // 1 and 2 are mutually exclusive
            if (isChecked) {
                // Unchecking the other toggle fires its listener, which recolors it and
                // re-evaluates the button. That listener does not recurse back here, because it
                // only unchecks this toggle when it is itself being checked.
                binding.secondToggle.isChecked = false
            }
            // This runs after any uncheck, so the button reflects the final state of both toggles.
            updatePairButtonState()
            if (isChecked) {
                binding.firstToggle.setTextColor(ContextCompat.getColor(requireContext(), StringIds.accent))
            } else {
                binding.firstToggle.setTextColor(ContextCompat.getColor(requireContext(), ColorIds.defaultText))
            }
        }

        // This is the mirror of the first toggle's listener, so at most one toggle is checked at
        // any time.
        binding.secondToggle.setOnCheckedChangeListener { _, isChecked ->
            // 1 and 2 are mutually exclusive
            if (isChecked) {
                binding.firstToggle.isChecked = false
            }
            updatePairButtonState()
            if (isChecked) {
                binding.secondToggle.setTextColor(ContextCompat.getColor(requireContext(), StringIds.accent))
            } else {
                binding.secondToggle.setTextColor(ContextCompat.getColor(requireContext(), ColorIds.defaultText))
            }
        }

        // Initial state
        updatePairButtonState()

        // The submit button is enabled only while a toggle is checked, so pairSelectedDevice
        // normally finds exactly one checked toggle.
        binding.submitButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                pairSelectedDevice()
            }
        })

        // Observing with viewLifecycleOwner removes these observers when the view is destroyed, so
        // they never touch a stale binding.
        pairingViewModel.getProgressVisibility().observe(viewLifecycleOwner) { show ->
            setProgressVisible(show)
        }

        // Failure is matched by equality and Success by type. Any other PairResult value is only
        // logged.
        pairingViewModel.getPairResult().observe(viewLifecycleOwner) { result ->
            when (result) {
                PairBpDeviceViewModel.PairResult.Failure -> {
                    showNoDevicesFound()
                }
                is PairBpDeviceViewModel.PairResult.Success -> {
                    navigateBack()
                }
                else -> {
                    Logger2.d("This case is not handled")
                }
            }
        }

        // The check is skipped when no device was chosen. pairSelectedDevice also returns early in
        // that case.
        viewModel.device?.let{
            startAlreadyPairedCheck(it)
        }

        return binding.root
    }

    /**
     * A host activity implementing NavigationListener takes priority and receives 0. Otherwise the
     * fragment navigates only when its parent is a NavHostFragment, and does nothing else.
     */
    private fun navigateBack() {
        if (requireActivity() is NavigationListener) {
            val navListener = requireActivity() as NavigationListener
            navListener.selectUser(0)
        } else {
            val parent = parentFragment
            if (parent is NavHostFragment) {
                parent.navController.navigate(ViewIds.pairingCompleteDestination)
            }
        }
    }

    /**
     * The positive button retries pairing with whichever toggle is currently checked. Back,
     * negative and neutral add no behaviour beyond the dialog's own handling.
     */
    private fun showNoDevicesFound() {
        val listener: AlertDialogFragment.AlertDialogListener =
            object : AlertDialogFragment.AlertDialogListener() {
                override fun onPositive(view: View) {
                    pairSelectedDevice()
                }

                override fun onBackPressed() {
                }

                override fun onNegative(view: View) {}
                override fun onNeutral(view: View) {}
            }
        AppDialogs.showDialog(
            requireActivity(),
            "NoDevicesFound",
            AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_BLACK,
            getString(StringResources.pairingFailedTitle),
            getString(StringResources.pairingFailedMessage),
            getString(StringResources.pairingFailedRetry).uppercase(Locale.getDefault()),
            getString(StringResources.pairingFailedDismiss).uppercase(Locale.getDefault()),
            "",
            listener,
            AlertIconStyle.alertIcon
        )
    }

    /**
     * This maps the view model's progress flag onto showing or dismissing a single progress
     * dialog.
     */
    private fun setProgressVisible(visible: Boolean) {
        if (visible) {
            showPairingProgress()
        } else {
            dismissProgressDialog()
        }
    }

    private fun showPairingProgress() {
        // The tag "ProgressDialog" must match the one used in dismissProgressDialog, or the dialog
        // cannot be found to dismiss it.
        ProgressDialog2.show(childFragmentManager, "Pairing...", "ProgressDialog", false)
    }

    private fun dismissProgressDialog() {
        ProgressDialog2.dismiss(childFragmentManager, "ProgressDialog")
    }

    private fun pairSelectedDevice() {
        // Without a device there is nothing to pair, so the method returns silently and no result
        // is posted.
        val device = viewModel.device ?: return

        // Because the toggles are exclusive, at most one branch runs. If neither is checked, no
        // pairing request is made.
        when {
            binding.firstToggle.isChecked -> {
                pairingViewModel.onDeviceSelected(device, userOneId)
            }
            binding.secondToggle.isChecked -> {
                pairingViewModel.onDeviceSelected(device, userTwoId)
            }
        }

    }

    private fun updatePairButtonState() {
        // The button is enabled exactly when one toggle is checked. The accent or disabled color
        // is applied alongside the enabled state so the two stay in step.
        val enable = binding.firstToggle.isChecked || binding.secondToggle.isChecked
        if (!enable) {
            binding.submitButton.isEnabled = false
            binding.submitButton.setTextColor(ContextCompat.getColor(requireContext(), ColorIds.disabledText))
        } else {
            binding.submitButton.isEnabled = true
            binding.submitButton.setTextColor(ContextCompat.getColor(requireContext(), StringIds.accent))
        }
    }

    private fun startAlreadyPairedCheck(selectedDevice: BluetoothDevice2) {
        // Runs in the fragment's lifecycleScope because getVisiblePairedDevices is called from a
        // coroutine. The results are applied to the binding on completion.
        lifecycleScope.launch {
            val pairedDevices: List<IxdadexDeviceEntry> =
                IxdadexDeviceManager.getInstance().getVisiblePairedDevices()
            val selectedId = selectedDevice.localName
            var pairedToUser1 = false
            var pairedToUser2 = false
            for (device in pairedDevices) {
                // Entries are matched by local name, ignoring case, and each match marks the slot
                // stored in its selectedUser. For example, entries "abc" with user 1 and "ABC"
                // with user 2 against a selected "Abc" set both flags. This leads to the
                // all-paired branch below.
                if (selectedId.equals(device.localName, ignoreCase = true)) {
                    if (device.selectedUser == userOneId) pairedToUser1 = true
                    if (device.selectedUser == userTwoId) pairedToUser2 = true
                }
            }
            // One gray-tinted icon is built here. In the both-paired case, the same drawable
            // object is set on both toggles. If the lookup yields null, no start drawable is set.
            val pairedToggleTextUnsetId = requireContext().let { context ->
                ResourceCompat.getDrawable(context, DrawableResources.pairedUserIcon)
            }?.apply {
                setTint(ContextCompat.getColor(requireContext(), ColorIds.disabledText))
            }
            val pairedToggleTextUnsetColor = ContextCompat.getColor(requireContext(), ColorIds.disabledText)
            // Both slots taken: both toggles are disabled and a dialog blocks further progress.
            // With one slot taken, only that toggle is disabled and the caption names its user
            // number.
            if (pairedToUser1 && pairedToUser2) {
                binding.firstToggle.isEnabled = false
                binding.firstToggle.setCompoundDrawablesWithIntrinsicBounds(
                    pairedToggleTextUnsetId,
                    null,
                    null,
                    null
                )
                binding.firstToggle.setTextColor(pairedToggleTextUnsetColor)
                binding.secondToggle.isEnabled = false
                binding.secondToggle.setCompoundDrawablesWithIntrinsicBounds(
                    pairedToggleTextUnsetId,
                    null,
                    null,
                    null
                )
                binding.secondToggle.setTextColor(pairedToggleTextUnsetColor)
                val listener: AlertDialogFragment.AlertDialogListener =
                    object : AlertDialogFragment.AlertDialogListener() {
                        // Leaving follows the same mode split as the close icon: compact mode
                        // posts to resultLiveData, and full mode pops the navigation stack.
                        override fun onPositive(view: View) {
                            super.onPositive(view)
                            if (compactView){
                                ixdadexDevicePairingCommonViewModel.resultLiveData.postValue(true)
                            } else {
                                findNavController().navigateUp()
                            }
                        }
                    }
                // Only a positive label is supplied. This dialog reuses the "NoDevicesFound" tag
                // that the pairing-failure dialog also uses.
                AppDialogs.showDialog(
                    requireActivity(),
                    "NoDevicesFound",
                    AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG,
                    getString(StringResources.allUsersPairedTitle),
                    getString(StringResources.allUsersPairedMessage),
                    getString(StringResources.allUsersPairedButton).uppercase(Locale.getDefault()),
                    "",
                    "",
                    listener,
                    DrawableResources.allUsersPairedIcon
                )
            } else if (pairedToUser1) {
                binding.firstToggle.isEnabled = false
                binding.firstToggle.setCompoundDrawablesWithIntrinsicBounds(
                    pairedToggleTextUnsetId,
                    null,
                    null,
                    null
                )
                binding.firstToggle.setTextColor(pairedToggleTextUnsetColor)
                // The user number is passed as text, for example "1", into the userAlreadyPaired
                // format string.
                binding.captionText.text =
                    getString(StringResources.userAlreadyPaired, userOneId.toString())
            } else if (pairedToUser2) {
                binding.secondToggle.isEnabled = false
                binding.secondToggle.setCompoundDrawablesWithIntrinsicBounds(
                    pairedToggleTextUnsetId,
                    null,
                    null,
                    null
                )
                binding.secondToggle.setTextColor(pairedToggleTextUnsetColor)
                binding.captionText.text =
                    getString(StringResources.userAlreadyPaired, userTwoId.toString())
            }
        }
    }

    /**
     * This is implemented by a host activity that wants to handle completion itself. navigateBack
     * calls selectUser with 0 after a successful pairing.
     */
    interface NavigationListener {
        fun selectUser(user: Int)
    }
}
