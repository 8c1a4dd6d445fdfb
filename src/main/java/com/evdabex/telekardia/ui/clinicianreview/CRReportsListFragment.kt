/*
 * Runs step 3 of 4 of the booking flow, where the user picks one overread report to attach to the
 * appointment. onViewCreated shows a dialog, asks the activity-scoped CRReportsListViewModel to
 * load reports, and observes the reports, selection, view-report and save streams. When the
 * reports arrive, the dialog is hidden, the list is built and one item is preselected by calling
 * its onItemSelected callback. The preselected item is the selection saved in WelnoNiaAppointment,
 * or else the report already on the appointment in edit mode, or else the first item. On Next, the
 * view model's selectedItem is saved to WelnoNiaAppointment and its OverreadData is passed to the
 * notes step.
 */
package com.evdabex.telekardia.ui.clinicianreview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import app.attrs.DimenIds
import app.attrs.StringResIds
import app.attrs.ViewIds
import app.booking.AppointmentFlowFragment
import app.booking.adapter.OverreadAdapter
import app.ui.binding.FragmentCrReportsListBinding
import app.ui.decoration.SpacingItemDecoration
import com.evdabex.telekardia.AppointmentManager
import com.evdabex.telekardia.models.WelnoNiaAppointment
import com.evdabex.telekardia.models.clinicianreview.OverreadDataItem
import com.evdabex.telekardia.models.network.ScheduledAppointmentInfo
import com.evdabex.telekardia.utils.AppUtils

class CRReportsListFragment : AppointmentFlowFragment(), View.OnClickListener {
    private lateinit var binding: FragmentCrReportsListBinding
    private lateinit var reportsAdapter: OverreadAdapter
    private val viewModel: CRReportsListViewModel by activityViewModels()
    private fun observeViewModel() {
        showMessageDialog()
        viewModel.loadCRReports()
        viewModel.reports.observe(viewLifecycleOwner) { s -> onReportsLoaded(s) }
    }

    private fun setupHeaderText() {
        val headerText: String = getString(StringResIds.crReportsHeader)
        binding.headerText.setText(headerText)
        binding.titleText.setText(StringResIds.crReportsTitle)
    }

    // In edit mode, the report already attached to the appointment is preselected
    private fun getInitialRecordId(): String {
        // Only the first overread result of the scheduled appointment is used. The method returns
        // "" outside edit mode, when the intent lacks the appointment, when the result list is
        // null or empty, or when its first record id is null or empty.
        val isInEditMode: Boolean = isInEditMode()
        var selectedRecordId = ""
        if (isInEditMode) {
            val scheduledAppointmentInfo: ScheduledAppointmentInfo = requireActivity().intent.getSerializableExtra("arg_scheduled_appointment") as ScheduledAppointmentInfo? ?: return selectedRecordId
            if (scheduledAppointmentInfo.overreadResults == null || scheduledAppointmentInfo.overreadResults.isEmpty()) {
                return ""
            }
            if (!scheduledAppointmentInfo.overreadResults.first().crEkgRecordId.isNullOrEmpty()) {
                selectedRecordId = scheduledAppointmentInfo.overreadResults.first().crEkgRecordId
            }
        }
        return selectedRecordId
    }

    private fun selectMatchingItem(selectedId: String, data: List<OverreadDataItem>) {
        // A non-empty id selects every item whose publicId equals it, and selects nothing if none
        // match. An empty id selects the first item, which is safe here because showReports only
        // calls this for a non-empty list.
        if (selectedId.length > 0) {
            for (item in data) {
                // The nullable-receiver equals returns false when overreadData or publicId is
                // null, so such items never match.
                if (item.overreadData?.publicId.equals(selectedId)) {
                    item.onItemSelected.invoke(item)
                }
            }
        } else {
            data[0].onItemSelected.invoke(data[0])
        }
    }

    private fun onReportsLoaded(data: List<OverreadDataItem>) {
        hideLoadingDialog()
        showReports(data)
    }

    private fun showReports(data: List<OverreadDataItem>) {
        // With an empty list, the RecyclerView is left unconfigured and reportsAdapter stays
        // uninitialized.
        if (!data.isEmpty()) {
            val layoutManager: LinearLayoutManager = LinearLayoutManager(activity)
            binding.reportsList.itemAnimator = DefaultItemAnimator()
            binding.reportsList.layoutManager = layoutManager
            reportsAdapter = OverreadAdapter(data)
            val panelWidth: Int = resources.getDimensionPixelSize(DimenIds.listItemSpacing)
            binding.reportsList.addItemDecoration(SpacingItemDecoration(panelWidth, true, reportsAdapter))
            binding.reportsList.adapter = reportsAdapter
            // A selection saved in WelnoNiaAppointment takes priority in both modes. For example,
            // after Next then Back, that same report is selected again instead of the
            // appointment's original one.
            if (isInEditMode()) {
                val selection: OverreadDataItem? = WelnoNiaAppointment.getSelectedOverread()
                if (selection != null) {
                    selection.overreadData?.let { selectMatchingItem(it.publicId, data) }
                } else {
                    selectMatchingItem(getInitialRecordId(), data)
                }
            } else {
                val selectedOverread: OverreadDataItem? = WelnoNiaAppointment.getSelectedOverread()
                if (selectedOverread != null) {
                    selectedOverread.overreadData?.let { selectMatchingItem(it.publicId, data) }
                } else {
                    data[0].onItemSelected.invoke(data[0])
                }
            }
            // This redraws the rows so the selection made by onItemSelected shows.
            notifyAdapterChanged()
        }
    }

    override fun getTotalSteps(): Int {
        return 4
    }

    override fun getTitleRes(): Int {
        return StringResIds.crReportsTitle
    }

    override fun getSubtitleRes(): Int {
        return com.evdabex.aliveecg.R.string.cr_reports_subtitle
    }

    override fun getCurrentStep(): Int {
        return 3
    }

    private fun enableSubmit() {
        // Next is enabled as soon as the view exists. onClick still ignores it until the view
        // model has a selectedItem.
        nextImage.isEnabled = true
    }

    override fun onClick(view: View) {
        val id: Int = view.id
        if (id == ViewIds.closeButton) {
            AppUtils.showCloseBookingDialog(childFragmentManager)
        } else if (id == ViewIds.backButton) {
            // The flag is written onto the activity's intent, so every screen that reads that
            // intent later sees false.
            requireActivity().intent.putExtra("arg_bp_other_flow", false)
            findNavController().navigateUp()
        } else if (id == ViewIds.nextButton) {
            if (viewModel.selectedItem != null) {
                // Saving the selection in the shared singleton is what lets showReports reselect
                // it when the user comes back to this step.
                WelnoNiaAppointment.setSelectedOverread(viewModel.selectedItem)
                val data: Bundle = Bundle()
                // CRNotesFragment reads this key to show the report's date and statement.
                data.putSerializable("arg_selected_ekg_record_id", viewModel.selectedItem?.overreadData)
                findNavController().navigate(ViewIds.stepDestination, data)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentCrReportsListBinding.inflate(inflater, container, false)
        setupHeaderText()
        return binding.root
    }

    private fun notifyAdapterChanged() {
        // The adapter only exists once the reports have been loaded
        if (::reportsAdapter.isInitialized) {
            reportsAdapter.notifyDataSetChanged()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
        // Selection changes re-enable Next and redraw the list. Save results only redraw it.
        viewModel.selectionEvent.observe(viewLifecycleOwner) { s -> onStateChanged(s) }
        viewModel.viewReport.observe(viewLifecycleOwner) { item -> publishSelectedItem(item) }
        viewModel.saveResult.observe(viewLifecycleOwner) { s -> onAdapterRefreshRequested(s) }
        enableSubmit()
    }

    private fun publishSelectedItem(item: OverreadDataItem) {
        // Tapping a report's view action opens its analysis report through the AppointmentManager
        // data source.
        AppointmentManager.getInstance().getDataSource().openAnalysisReport(item)
    }

    private fun onStateChanged(s: Boolean?) {
        enableSubmit()
        notifyAdapterChanged()
    }

    private fun onAdapterRefreshRequested(s: Boolean) {
        notifyAdapterChanged()
    }
}
