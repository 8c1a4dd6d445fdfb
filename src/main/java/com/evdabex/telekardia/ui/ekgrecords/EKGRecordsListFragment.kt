/*
 * Shows the user's EKG records as a selectable list in one step of the appointment booking flow,
 * and moves on once a record is chosen. An activity-scoped EKGRecordsListViewModel publishes the
 * records and errors, and the fragment builds the list when records arrive. It picks the initial
 * selection from the current record detail, or from the record id carried by the launching intent
 * in edit mode, or from the view model's stored index. The next button saves the choice and
 * navigates on. In edit mode the save button instead saves, books the appointment and hands the
 * edited section back to the previous screen.
 */
package com.evdabex.telekardia.ui.ekgrecords

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.attrs.BaseDialogActivity
import app.attrs.DimenIds
import app.attrs.StringResIds
import app.attrs.ViewIds
import app.booking.AppointmentFlowFragment
import app.booking.adapter.EkgRecordAdapter
import app.ui.decoration.SpacingItemDecoration
import app.ui.binding.FragmentCrReportsListBinding
import com.evdabex.telekardia.AppointmentManager
import com.evdabex.telekardia.models.ekgrecords.EkgRecordItem
import com.evdabex.telekardia.models.network.ScheduledAppointmentInfo
import com.evdabex.telekardia.utils.AppUtils
import com.evdabex.telekardia.utils.ErrorDialogHandler
import com.evdabex.telekardia.utils.TelekardiaEnums

class EKGRecordsListFragment : AppointmentFlowFragment(), View.OnClickListener {
    override fun getSubtitleRes(): Int {
        return StringResIds.ekgRecordsSubtitle
    }

    override fun getCurrentStep(): Int {
        return 3
    }

    /**
     * Null until records arrive and the list is built, so notifyAdapterChanged does nothing before
     * then.
     */
    private var adapter: EkgRecordAdapter? = null
    /**
     * Obtained from the activity rather than the fragment, so its selection state is shared with
     * other fragments of the same activity.
     */
    private lateinit var viewModel: EKGRecordsListViewModel
    private lateinit var binding: FragmentCrReportsListBinding

    // The next button stays enabled whatever the selection state is
    private fun setButtonEnabled(enabled: Boolean) {
        nextImage.isEnabled = true
    }

    override fun onClick(v: View) {
        if (v.id == ViewIds.closeButton) {
            AppUtils.showCloseBookingDialog(getChildFragmentManager())
        } else if (v.id == ViewIds.backButton) {
            findNavController().navigateUp()
        } else if (v.id == ViewIds.nextButton) {
            // When saveSelectedRecord(true) returns false, the user stays on this screen and a
            // snackbar prompts them to select a record.
            if (viewModel.saveSelectedRecord(true)) {
                val bundle = Bundle()
                bundle.putString(
                    "source",
                    "ekg_list"
                )
                findNavController().navigate(ViewIds.actionEkgListNext, bundle)
            } else {
                AppUtils.showSnackbar(
                    requireContext(),
                    v.rootView,
                    v,
                    getString(StringResIds.selectEkgRecordPrompt),
                    0
                )
            }
        } else if (v.id == ViewIds.saveButton) {
            // Save acts only in edit mode. If saveSelectedRecord(false) is true, the error and
            // booking observers are attached and the loading dialog is shown before
            // bookAppointment runs, and their callbacks hide that dialog. Otherwise the flow goes
            // on to the next step.
            if (isInEditMode) {
                if (viewModel.saveSelectedRecord(false)) {
                    observeErrors()
                    observeSelection()
                    showMessageDialog()
                    viewModel.bookAppointment(appointmentId)
                } else {
                    navigateToNextStep(v)
                }
            }
        } else {
            // Ids not handled here fall through to the superclass click handling.
            super.onClick(v)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentCrReportsListBinding.inflate(inflater, container, false)
        // Runs here because the header view belongs to the binding inflated on the line before.
        updateHeaderText()
        return binding.getRoot()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(requireActivity())[EKGRecordsListViewModel::class.java]
        // The intent's record id is passed to the view model before records are requested in
        // observeViewModel.
        viewModel.setSelectedRecordId(appointmentRecordId)
        observeViewModel()

        viewModel.getSelectionLiveData().observe(
            getViewLifecycleOwner()
        ) { enabled: Boolean? -> onEnabledChanged(enabled!!) }

        setButtonEnabled(true)
    }

    private fun observeViewModel() {
        // The loading dialog shown here is hidden by onRecordsLoaded or onErrorMessageReceived,
        // whichever fires.
        showMessageDialog()
        viewModel.publishRecords()

        viewModel.getRecordsLiveData().observe(
            getViewLifecycleOwner()
        ) { records: List<EkgRecordItem>? ->
            onRecordsLoaded(
                records!!
            )
        }

        viewModel.getErrorHandlerLiveData().observe(
            getViewLifecycleOwner()
        ) { errorHandler: ErrorDialogHandler? ->
            onErrorMessageReceived(errorHandler!!)
        }
    }

    private fun onRecordsLoaded(records: List<EkgRecordItem>) {
        hideLoadingDialog()

        setupRecordsList(records)
    }

    /**
     * A selection change refreshes every row so the adapter redraws the selected state.
     */
    private fun onEnabledChanged(enabled: Boolean) {
        setButtonEnabled(enabled)
        notifyAdapterChanged()
    }

    private fun onErrorMessageReceived(errorHandler: ErrorDialogHandler) {
        hideLoadingDialog()
        errorHandler.show(requireActivity())
    }

    /**
     * Returns a value only in edit mode, and only when the launching intent carries a
     * ScheduledAppointmentInfo with at least one EKG result. The value is the first result's
     * record id; every other case yields null.
     */
    private val appointmentRecordId: String?
        get() {
            if (isInEditMode) {
                val data = requireActivity().intent
                val serializableExtra =
                    data.getSerializableExtra("arg_scheduled_appointment")

                if (serializableExtra != null) {
                    val serializableItem = serializableExtra as ScheduledAppointmentInfo
                    if (serializableItem.getEkgResults() != null && !serializableItem.getEkgResults()
                            .isEmpty()
                    ) return serializableItem.getEkgResults()
                        .get(0).getEkgRecordId()
                }
            }
            return null
        }

    private fun updateHeaderText() {
        binding!!.headerText.text = getString(
            StringResIds.ekgRecordsHeader,
            AppointmentManager.getInstance().getSession().getProfileName()
        )
    }

    private fun observeErrors() {
        viewModel.getErrorLiveData().observe(
            getViewLifecycleOwner()
        ) { throwable: Throwable? ->
            onErrorThrown(
                throwable
            )
        }
    }

    private fun onErrorThrown(throwable: Throwable?) {
        // The error observer is removed so one booking error is handled once; the next save click
        // attaches it again.
        viewModel.getErrorLiveData().removeObservers(getViewLifecycleOwner())
        hideLoadingDialog()
        handleError(throwable)
    }

    private fun observeSelection() {
        viewModel.getBookedLiveData().observe(
            getViewLifecycleOwner()
        ) { result: Boolean? -> onSelectionSaved(result) }
    }

    private fun onSelectionSaved(result: Boolean?) {
        hideLoadingDialog()
        val entry = findNavController().previousBackStackEntry
        // Stores EKG_SELECTION under arg_edit_type_saved in the previous back stack entry's saved
        // state, sets compact mode and returns to that entry. A previous entry must exist.
        entry!!.savedStateHandle["arg_edit_type_saved"] =
            TelekardiaEnums.BookingSection.EKG_SELECTION
        AppUtils.isCompactMode = true
        findNavController().navigateUp()
    }

    // Falls back to the first record when no record matches the id
    private fun selectRecordById(ekgRecordId: String?, records: List<EkgRecordItem>) {
        // A record matches on ecgDetails.ecgRecordID with plain equality. The fallback to
        // records[0] needs a non-empty list, and setupRecordsList calls this only in that case.
        var selectedItem: EkgRecordItem? = null

        for (item in records) {
            if (item.ecgDetails?.ecgRecordID == ekgRecordId) {
                selectedItem = item
                break
            }
        }

        if (selectedItem != null) {
            // Selection goes through the item's own onItemSelected callback rather than through
            // the adapter.
            selectedItem.onItemSelected.invoke(selectedItem)
        } else {
            records.get(0).onItemSelected.invoke(records.get(0))
        }
    }

    private fun notifyAdapterChanged() {
        if (adapter != null) adapter!!.notifyDataSetChanged()
    }

    private fun setupRecordsList(records: List<EkgRecordItem>) {
        // An empty record list shows an exit error dialog instead of the list.
        if (!records.isEmpty()) {
            val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(activity)
            binding.reportsList.setItemAnimator(DefaultItemAnimator())
            binding.reportsList.setLayoutManager(layoutManager)
            adapter = EkgRecordAdapter(records)
            val spacing =
                resources.getDimensionPixelSize(DimenIds.recordsListSpacing)

            binding.reportsList.addItemDecoration(
                SpacingItemDecoration(spacing, true, adapter!!)
            )

            binding.reportsList.setAdapter(adapter)

            // Read before the selection calls below run.
            val selectedIndex = viewModel.getSelectedIndex()
            // The current EKG record detail wins if present. Otherwise edit mode uses the intent's
            // record id, with fallback to the first record, and outside edit mode the first record
            // is chosen.
            if (isInEditMode) {
                val detail = AppointmentManager.getInstance().getEcgRecordDetail()
                if (detail != null) {
                    viewModel.setSelectedRecordId(
                        detail.getEcgRecordID()
                    )
                    selectRecordById(
                        detail.getEcgRecordID(),
                        records
                    )
                } else {
                    viewModel.setSelectedRecordId(appointmentRecordId)
                    selectRecordById(
                        appointmentRecordId,
                        records
                    )
                }
            } else {
                val detail = AppointmentManager.getInstance().getEcgRecordDetail()
                if (detail != null) {
                    viewModel.setSelectedRecordId(
                        detail.getEcgRecordID()
                    )
                    selectRecordById(
                        detail.getEcgRecordID(),
                        records
                    )
                } else {
                    records.get(0).onItemSelected.invoke(records.get(0))
                }
            }

            notifyAdapterChanged()

            // A stored index above 0 overrides the choice made above. For example, index 3 selects
            // records[3] and scrolls to position 2. Index 0 keeps the earlier choice.
            if (selectedIndex > 0) {
                records.get(selectedIndex).onItemSelected.invoke(records.get(selectedIndex))
                binding.reportsList.scrollToPosition(Math.max(0, selectedIndex - 1))
            }
        } else {
            // The empty-list path casts the host activity to BaseDialogActivity, so the cast fails
            // for any other host.
            val activity: BaseDialogActivity = getActivity() as BaseDialogActivity
            activity.showErrorDialog(
                "ekg_error_exit",
                getString(StringResIds.ekgErrorTitle),
                getString(StringResIds.ekgErrorMessage),
                getString(StringResIds.ekgErrorAction)
            )
        }
    }
}
