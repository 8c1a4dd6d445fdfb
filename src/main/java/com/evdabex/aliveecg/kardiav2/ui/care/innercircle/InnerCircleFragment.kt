/*
 * Shows the caregiver list for the inner circle screen, along with an intro banner and buttons for
 * sending a report and adding a caregiver. When `isInviteEnabled` returns true, both buttons open
 * the upsell flow instead. `onCreateView` builds the UI and starts observing the shared view
 * model; `onResume` reloads the list, and the results come back through the observer into the
 * adapter and the empty state. Results from the report, add-caregiver and upgrade activities
 * return through launchers and show snackbars on the hosting `InnerCircleActivity`. Basic users
 * get an options dialog once the screen is resumed, and they leave the screen unless they upgrade.
 */
package com.evdabex.aliveecg.kardiav2.ui.care.innercircle

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.evdabex.telekardia.utils.AppUtils
import analytics.UpsellFeature
import app.activityresult.PassThroughIntentContract
import app.adapters.CaregiverListAdapter2
import app.dialog2.ActionDialogFragment2
import app.dialog2.OptionsDialogFragment
import databinding.FragmentInnerCircleBinding
import app.util2.ClickListener
import app.util2.UpSellNavigator
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.kardiav2.ui.learnmore.InnerCircleLearnMoreActivity
import com.evdabex.aliveecg.kardiav2.ui.profile.InnerCircleActivity
import com.evdabex.aliveecg.kardiav2.viewmodel.CaregiverViewModel
import com.evdabex.aliveecg.kardiav2.viewmodel.InnerCircleViewModel
import com.evdabex.aliveecg.kardiav2.viewmodel.SendReportViewModel
import com.evdabex.data.models.Caregiver
import logging.Logger2
import kotlinx.coroutines.delay

class InnerCircleFragment : Fragment() {
    /**
     * Assigned in `onCreateView`, so every handler here must run only after the view has been
     * inflated.
     */
    private lateinit var binding: FragmentInnerCircleBinding
    private lateinit var careGiverListAdapter: CaregiverListAdapter2

    /**
     * Scoped to the activity, so these view models are shared with other fragments of the same
     * activity and survive recreation of this fragment.
     */
    private val caregiverViewModel: CaregiverViewModel by activityViewModels()
    private val innerCircleViewModel: InnerCircleViewModel by activityViewModels()

    /**
     * The launchers are registered as property initializers, which runs during construction,
     * before the fragment is started, as `registerForActivityResult` requires.
     */
    private val sendReportLauncher = registerForActivityResult(PassThroughIntentContract()) { result: ActivityResult? ->
        onReportSentResult(result)
    }
    private val addCaregiverLauncher = registerForActivityResult(PassThroughIntentContract()) { result: ActivityResult? ->
        onAddCaregiverResult(result)
    }
    private val upgradeLauncher = registerForActivityResult(PassThroughIntentContract()) { result: ActivityResult? ->
        onUpgradeResult(result)
    }

    /**
     * Created lazily and reused, so repeated calls work with one dialog instance.
     */
    private var basicUserDialog: DialogFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentInnerCircleBinding.inflate(inflater, container, false)

        initUI()
        setupRecyclerView()
        // Only schedules the check; the dialog appears after the fragment is resumed.
        checkUserStatus()

        // Bound to `viewLifecycleOwner`, so the observers are removed when the view is destroyed,
        // even if the fragment itself is kept.
        caregiverViewModel.caregivers.observe(viewLifecycleOwner) { caregivers ->
            this.updateCaregivers(caregivers)
        }
        caregiverViewModel.deleteResult.observe(viewLifecycleOwner) { deleted: Boolean ->
            this.onDeletedChanged(deleted)
        }

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so a caregiver added in another activity appears when the user
        // returns here.
        refreshCaregivers()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.backButton.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                requireActivity().finish()
            }
        })
    }

    private fun initUI() {
        binding.header.headerTitle.text = getString(StringResources.innerCircleTitle)
        binding.header.headerImage.setImageResource(caregiverViewModel.getNoCaregiverMessageId())

        // The banner is shown only until inner circle is enabled; the dismiss button enables it
        // and hides the banner at once.
        binding.banner.root.visibility = if (innerCircleViewModel.isInnerCircleEnabled())
            View.GONE else View.VISIBLE
        binding.banner.dismissButton.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                innerCircleViewModel.enableInnerCircle()
                binding.banner.root.visibility = View.GONE
            }
        })
        binding.banner.learnMoreButton.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                val intent = Intent(AliveECGApp.getAppContext(), InnerCircleLearnMoreActivity::class.java)
                startActivity(intent)
            }
        })

        binding.sendReportButton.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                if(caregiverViewModel.isInviteEnabled()){
                    UpSellNavigator.startUpSell(requireContext(), feature = UpsellFeature.INNER_CIRCLE, sourceScreen = "Inner Circle Upsell")
                }else{
                    val intent = Intent(requireContext(), SendReportActivity::class.java)
                    val extras = Bundle()
                    // The mode is sent as an enum ordinal, so the receiver has to read it back
                    // with the same `ReportType` order.
                    extras.putInt("SEND_REPORT_MODE_KEY", SendReportViewModel.ReportType.SEND_REPORT.ordinal)
                    intent.putExtras(extras)
                    sendReportLauncher.launch(intent)
                }
            }
        })

        binding.addCaregiverButton.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                if(caregiverViewModel.isInviteEnabled()){
                    UpSellNavigator.startUpSell(requireContext(), feature = UpsellFeature.INNER_CIRCLE, sourceScreen = "Inner Circle Upsell")
                }else{
                    // Without a validated network, a non-cancelable dialog is shown and the add
                    // screen is not opened.
                    if(!AliveECGApp.isNetworkValidated()){
                        val errDialog = ActionDialogFragment2()
                        errDialog.isCancelable = false
                        errDialog.show(parentFragmentManager, "No Network Connection")
                    }else{
                        val addIntent = Intent(requireContext(), AddCaregiverActivity::class.java)
                        addCaregiverLauncher.launch(addIntent)
                    }
                }
            }
        })
    }

    private fun setupRecyclerView() {
        careGiverListAdapter = CaregiverListAdapter2()

        binding.caregiverRecycler.layoutManager = LinearLayoutManager(requireContext())
        binding.caregiverRecycler.adapter = careGiverListAdapter
    }

    private fun updateCaregivers(caregivers: List<Caregiver>?) {
        // A null list is treated as empty, and `notifyDataSetChanged` redraws every row.
        careGiverListAdapter.setCaregivers(caregivers ?: ArrayList())
        careGiverListAdapter.notifyDataSetChanged()
        updateEmptyState(caregivers ?: ArrayList())
    }

    private fun updateEmptyState(list: List<Caregiver>) {
        binding.emptyState.root.visibility = if (list.isNotEmpty()) View.GONE else View.VISIBLE
    }

    private fun onDeletedChanged(isDeleted: Boolean) {
        // The delete result needs no handling on this screen.
    }

    private fun onReportSentResult(result: ActivityResult?) {
        // The result is read only when it is `RESULT_OK` and carries extras; a missing flag reads
        // as false, so no snackbar is shown.
        if (result != null && result.resultCode == Activity.RESULT_OK && result.data != null && result.data!!.extras != null) {
            val isReportSent = result.data!!.extras!!
                .getBoolean("IS_REPORT_SENT_FLAG")
            if (isReportSent) (activity as InnerCircleActivity).showSnackBarPositive(getString(StringResources.reportSentMessage), null, null)
        }
    }

    private fun showBasicUserDialog() {
        // Skips the dialog while the fragment is being removed or detached, or while the activity
        // is finishing. `or` evaluates all three conditions.
        if (isRemoving or isDetached or requireActivity().isFinishing) {
            Logger2.d("Error in displaying Inner Circle Basic User Dialog, fragment state isDetached " + isRemoving + " and isDetached " + isDetached)
            return
        }
        if (basicUserDialog == null) {
            basicUserDialog = OptionsDialogFragment { clickedButton ->
                handleDialogButton(clickedButton)
            }
        }
        // Dismisses any visible copy before showing, so the same instance is not shown twice.
        dismissBasicUserDialog()
        basicUserDialog?.show(parentFragmentManager, "BasicUserInnerCircleDialog")
    }

    private fun handleDialogButton(clickedButton: OptionsDialogFragment.Action2) {
        // `DismissAction` closes the dialog and the activity. `CancelAction` opens the upsell
        // through `upgradeLauncher`, so the outcome arrives in `onUpgradeResult` while the dialog
        // stays up.
        if (clickedButton == OptionsDialogFragment.Action2.DismissAction) {
            dismissBasicUserDialog()
            requireActivity().finish()

        } else if (clickedButton == OptionsDialogFragment.Action2.CancelAction) {
            UpSellNavigator.startUpSell(requireContext(), upgradeLauncher, sourceScreen = "Inner Circle Upsell")

        } else {
            Logger2.warn("invalid clickedButton")
        }
    }

    private fun onUpgradeResult(result: ActivityResult?) {
        this.dismissBasicUserDialog()
        // The upsell result itself is ignored. The dialog is always dismissed, and the screen
        // closes only if the user is still a basic user afterwards.
        if (AppUtils.isBasicUser()) {
            requireActivity().finish()
        }
    }

    private fun dismissBasicUserDialog() {
        // Dismisses only a visible dialog in a live activity; `dismissAllowingStateLoss` does not
        // throw if state has already been saved.
        if (!requireActivity().isFinishing && basicUserDialog?.isVisible == true) {
            basicUserDialog?.dismissAllowingStateLoss()
        }
    }

    private fun refreshCaregivers() {
        caregiverViewModel.loadCaregivers()
    }

    private fun checkUserStatus() {
        // The block runs only while the fragment is resumed, suspends when it is paused, and is
        // cancelled when the lifecycle is destroyed.
        lifecycleScope.launchWhenResumed {
            if (!AppUtils.isBasicUser()) {
                return@launchWhenResumed
            }
            try {
                // Waits one second before showing the dialog. If the lifecycle is destroyed during
                // the wait, the `CancellationException` is caught below and logged.
                delay(1000)

                showBasicUserDialog()
            } catch (e: Exception) {
                Logger2.d("Error in displaying Inner Circle Basic User Dialog: $e")
            }
        }
    }

    private fun onAddCaregiverResult(result: ActivityResult?) {
        if (result != null && result.resultCode == Activity.RESULT_OK) {
            val bundle = result.data?.extras
            if (bundle != null) {
                // `ERROR_EXTRA` set to true gives an error snackbar, and absent or false gives the
                // success message. A null bundle or a non-OK result shows nothing.
                if (bundle.getBoolean(AddCaregiverActivity.ERROR_EXTRA)) {
                    val activity = activity as InnerCircleActivity?
                    activity!!.showSnackBarError(getString(StringResources.saveErrorTitle), getString(StringResources.errorMessage), null)
                } else {
                    val activity = activity as InnerCircleActivity?
                    activity!!.showSnackBarPositive(getString(StringResources.caregiverAddedMessage), null, null)
                }
            }
        }
    }
}
