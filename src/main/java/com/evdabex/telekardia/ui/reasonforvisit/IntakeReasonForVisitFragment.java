/*
 * Shows the reasons for a visit and routes the booking flow from the reason the user picks.
 * onCreateView creates the view model and starts loadEcgResultsMasterData, loadCrReports and
 * loadBpCount. onActivityCreated then either binds a rescheduled appointment or loads the reasons,
 * and its observers fill the list and turn load errors into dialogs. Selections come back through
 * onReasonSelected, which updates the disclaimer, the step offset and the next button. Next copies
 * the list into the shared WelnoNiaAppointment state and navigates by the selected reason's id;
 * the save buttons submit the list for an existing appointment and return on success.
 */
package com.evdabex.telekardia.ui.reasonforvisit;

import app.attrs.BaseDialogActivity;
import com.evdabex.aliveecg.LayoutIds;
import app.attrs.StringResIds;
import app.attrs.ViewIds;

import app.booking.AppointmentFlowFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.telekardia.models.WelnoNiaAppointment;
import com.evdabex.telekardia.models.network.ScheduledAppointmentInfo;
import com.evdabex.telekardia.models.network.intake.IntakeReasonForVisit;
import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.telekardia.utils.DrawableUtils;
import com.evdabex.telekardia.utils.EventTracker;
import com.evdabex.telekardia.utils.TelekardiaEnums;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;

import androidx.navigation.Navigation;

import dialogs.NoBpRecordsDialogFragment;

import logging.Logger2;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.HttpException;

public class IntakeReasonForVisitFragment extends AppointmentFlowFragment implements View.OnClickListener, ReasonForVisitAdapter.ReasonSelectionListener {

    LinearLayout reasonContainer;
    private TextView disclaimerView;

    private RecyclerView reasonList;

    private IntakeReasonForVisitViewModel reasonViewModel;
    private ReasonForVisitAdapter reasonAdapter;

    /**
     * Decides whether close and cancel ask for confirmation through the close-booking dialog or
     * simply navigate up.
     */
    private boolean editMode = true;

    /**
     * Used when the default branch of proceedWithSelection finds a BP count of 0. Confirming still
     * marks a BP visit and continues to the BP screen.
     */
    private final NoBpRecordsDialogFragment.Listener bpDialogListener = new NoBpRecordsDialogFragment.Listener() {
        @Override
        public void onConfirm() {
            WelnoNiaAppointment.setIsBPVisit(true);
            Navigation.findNavController(requireView()).navigate(ViewIds.actionReasonToBpVisit);
        }
    };

    private void showReasons(final List<IntakeReasonForVisit> visits) {
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        reasonList.setItemAnimator(new DefaultItemAnimator());
        reasonList.setLayoutManager(linearLayoutManager);
        reasonAdapter = new ReasonForVisitAdapter(visits, this);

        // Reads the latest availability values once here, because the observers in onCreateView
        // drop any update that arrives while the adapter is still null.
        reasonAdapter.setFirstOptionEnabled(reasonViewModel.getEcgRecordsAvailable().getValue());
        reasonAdapter.setSecondOptionEnabled(reasonViewModel.getOverreadAvailable().getValue());

        reasonList.setAdapter(reasonAdapter);

        if (getActivity() != null) {
            ((BaseDialogActivity) getActivity()).dismissProgressDialog();
        }

        // In a reschedule, next is enabled straight away rather than after onReasonSelected.
        if (isReschedule()) {
            nextImage.setEnabled(true);
        }

        if (isInstantAnalysis()){
            // When the extra is set, it is cleared so that it acts only once, and the screen
            // navigates up instead of skipping forward with every reason.
            if (requireActivity().getIntent().getBooleanExtra("arg_navigate_from_symptoms", false)) {
                requireActivity().getIntent().putExtra("arg_navigate_from_symptoms", false );
                Navigation.findNavController(requireView()).navigateUp();
            } else {
                // instant analysis flow: keep every reason and move on
                WelnoNiaAppointment.setIntakeReasonList(visits);
                WelnoNiaAppointment.getCurrentRequest().setReasonForVisit(visits);
                Navigation.findNavController(requireView()).navigate(ViewIds.actionReasonInstantNext);
            }
        }
    }

    private void bindViews(View v) {
        reasonContainer = v.findViewById(ViewIds.reasonContainer);
        TextView subtitle = v.findViewById(ViewIds.toolbarTitle);
        TextView title = v.findViewById(ViewIds.reasonTitle);
        reasonList = v.findViewById(ViewIds.reasonList);
        disclaimerView = v.findViewById(ViewIds.disclaimerText);

        subtitle.setText(getResources().getString(StringResIds.reasonForVisitTitle));
        title.setText(getResources().getString(StringResIds.reasonForVisitTitle));
        MaterialButton submitReasonButton = v.findViewById(ViewIds.saveReasonButton);
        title.setVisibility(View.VISIBLE);
        submitReasonButton.setOnClickListener(this);
    }

    /**
     * Does nothing once detached. Otherwise HTTP 400 and unknown errors share the generic dialog,
     * and host lookup failures or timeouts show the offline dialog.
     */
    private void handleReasonError(Throwable error) {
        if (getActivity() != null) {
            if (error instanceof HttpException && ((HttpException) error).code() == 400) {
                ((BaseDialogActivity) getActivity()).showErrorDialog("exception", getString(StringResIds.genericErrorTitle), getString(StringResIds.genericErrorMessage), getString(StringResIds.genericErrorAction));
            } else if (error instanceof UnknownHostException || error instanceof SocketTimeoutException) {
                String errorTitle = getString(StringResIds.offlineTitle);
                String errorMessage = getString(StringResIds.offlineMessage);
                ((BaseDialogActivity) getActivity()).showErrorDialog("offline", errorTitle, errorMessage, getString(StringResIds.offlineAction));
            } else {
                ((BaseDialogActivity) getActivity()).showErrorDialog("exception", getString(StringResIds.genericErrorTitle), getString(StringResIds.genericErrorMessage), getString(StringResIds.genericErrorAction));
            }
        }
    }

    @Override
    public int getSubtitleRes() {
        return StringResIds.reasonForVisitSubtitle;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stores the flow type in shared state before anything is loaded or bound.
        WelnoNiaAppointment.setIsInstantBooking(isInstantAnalysis());
        // A reschedule takes its reasons from the appointment passed in the arguments rather than
        // from a fresh load; with no such argument, nothing is bound.
        if (isReschedule()) {
            ScheduledAppointmentInfo appointmentInfo = null;
            if (getArguments() != null) {
                appointmentInfo = (ScheduledAppointmentInfo) getArguments().getSerializable("arg_scheduled_appointment");
            }
            if (appointmentInfo != null) {
                reasonViewModel.bindAppointment(appointmentInfo);
            }
        } else {
            loadReasons();
        }
        // Both observers are attached after the load has started; LiveData still delivers a value
        // that is already set.
        reasonViewModel.getReasonForVisits().observe(getViewLifecycleOwner(), this::showReasons);
        reasonViewModel.getErrorEvent().observe(getViewLifecycleOwner(), this::handleReasonError);
    }

    private void handleSaveResult(final View view, Boolean success) {
        ((BaseDialogActivity) requireActivity()).dismissProgressDialog();
        // Success shows the confirmation snackbar and returns to the previous screen; failure
        // keeps the user here so the save can be tried again.
        if (success) {
            AppUtils.showSnackbar(requireContext(), requireView().getRootView(), null, getString(StringResIds.reasonSaveSuccess), 1);
            Navigation.findNavController(view).navigateUp();
        } else {
            AppUtils.showSnackbar(requireContext(), requireView().getRootView(), null, getString(StringResIds.reasonSaveFailure), 0);
        }
    }

    /**
     * Later ECG-availability updates go to the adapter's first option; showReasons reads the value
     * for the case where the adapter did not exist yet.
     */
    private void updateSelectionState(Boolean canSelect) {
        if (reasonAdapter != null) {
            reasonAdapter.setFirstOptionEnabled(canSelect);
        }
    }

    private void updateEditState(Boolean canEdit) {
        if (reasonAdapter != null) {
            reasonAdapter.setSecondOptionEnabled(canEdit);
        }
    }

    private void loadReasons() {
        if (getActivity() != null) {
            ((BaseDialogActivity) getActivity()).showProgressMessage(getString(StringResIds.loadingMessage));
        }
        reasonViewModel.loadReasonForVisitsFor(isInstantAnalysis());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.backButton) {
            if (isReschedule()) {
                Navigation.findNavController(v).navigateUp();
            } else {
                Navigation.findNavController(v).navigate(ViewIds.actionReasonToPrevious);
            }
        }

        if (v.getId() == ViewIds.nextButton) {
            proceedWithSelection(v);
        }

        if (v.getId() == ViewIds.closeButton || v.getId() == ViewIds.cancelButton) {
            if (!editMode) {
                AppUtils.showCloseBookingDialog(getChildFragmentManager());
            } else {
                Navigation.findNavController(v).navigateUp();
            }
        }

        // The list is only submitted when the arguments carry an appointment id; the progress
        // message and the event log happen either way.
        if (v.getId() == ViewIds.saveButton || v.getId() == ViewIds.submitButton || v.getId() == ViewIds.saveReasonButton) {
            final View theView = v;
            ((BaseDialogActivity) requireActivity()).showProgressMessage(getString(StringResIds.loadingMessage));
            String appointmentId = null;
            if (getArguments() != null) {
                appointmentId = getArguments().getString("appointment_id");

                if (appointmentId != null){
                    reasonViewModel.submitReasonForVisit(appointmentId, reasonAdapter.getVisits());
                }
            }
            logSelectedReasons();
            // Clearing earlier observers first stops repeated taps from stacking handlers that
            // would each navigate on the same result.
            reasonViewModel.getSubmitted().removeObservers(getViewLifecycleOwner());
            reasonViewModel.getSubmitted().observe(getViewLifecycleOwner(), success -> {
                handleSaveResult(theView, success);
            });

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments or a missing edit_rfv_action key give false, which replaces the
        // field's default of true.
        editMode = getArguments() != null && getArguments().getBoolean("edit_rfv_action", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.fragmentIntakeReasonForVisit, container, false);

        // Created here rather than in onActivityCreated because the observers below and every
        // later lifecycle method use it.
        reasonViewModel = new ViewModelProvider(this).get(IntakeReasonForVisitViewModel.class);
        bindViews(v);
        reasonViewModel.loadEcgResultsMasterData();
        reasonViewModel.getEcgRecordsAvailable().observe(getViewLifecycleOwner(), this::updateSelectionState);
        reasonViewModel.getOverreadAvailable().observe(getViewLifecycleOwner(), this::updateEditState);
        // Mirrors each BP count into WelnoNiaAppointment.
        reasonViewModel.getBpCount().observe(getViewLifecycleOwner(), WelnoNiaAppointment::setBpCount);
        reasonViewModel.loadCrReports();
        reasonViewModel.loadBpCount();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            ((BaseDialogActivity) getActivity()).logEvent(TelekardiaEnums.AnalyticsEvent.TC_REASON_FOR_CONSULTATION_SCREEN_VIEWED.toString(), null);
        }
        refreshProgress();
    }

    @Override
    public int getCurrentStep() {
        return 2;
    }

    @Override
    public void onReasonSelected(IntakeReasonForVisit reason) {
        Logger2.info("Reason selected " + reason.getId() + " name " + reason.getName());
        if (getView() != null && getContext() != null) {
            AppUtils.hideKeyboard(getView());
        }
        // Any selection enables next, after the disclaimer and step offset have been recomputed
        // from the adapter's current list.
        updateDisclaimer();
        nextImage.setEnabled(true);
    }

    private void proceedWithSelection(final View view) {
        requireActivity().getIntent().putExtra("arg_bp_other_flow", false);

        final List<IntakeReasonForVisit> reasons = reasonAdapter.getVisits();
        WelnoNiaAppointment.setIntakeReasonList(reasons);
        WelnoNiaAppointment.getCurrentRequest().setReasonForVisit(reasons);
        WelnoNiaAppointment.setIsBPVisit(false);
        String selectedId = "";
        // The loop keeps the id of the last selected reason; with no selection, selectedId stays
        // "" and falls to the default branch.
        for (IntakeReasonForVisit reason : reasons) {
            if (reason.isSelected()) {
                selectedId = reason.getId();
            }
        }

        switch (selectedId) {
            // Only these two ids leave the BP path; the first also logs the selected reasons
            // before navigating.
            case "6d0ec0bb-c524-4d64-b793-8b7cad93f52b":
                logSelectedReasons();
                Navigation.findNavController(view).navigate(ViewIds.actionReasonToConsultation);
                break;
            case "fd9e2474-0145-41eb-b685-79f18509c7ab":
                // The flag set here is cleared again at the top of this method on the next pass.
                requireActivity().getIntent().putExtra("arg_bp_other_flow", true);
                Navigation.findNavController(view).navigate(ViewIds.actionReasonToOtherFlow);
                break;
            default:
                // Only a loaded count of exactly 0 asks first through the dialog, whose listener
                // then does what the else branch does.
                final Integer bpCount = reasonViewModel.getBpCount().getValue();
                if (bpCount != null && bpCount == 0) {
                    NoBpRecordsDialogFragment noBpDialog = new NoBpRecordsDialogFragment();
                    noBpDialog.setListener(bpDialogListener);
                    noBpDialog.show(getChildFragmentManager(), "no_bp_records_dialog");
                } else {
                    // bp count is positive or not loaded yet
                    WelnoNiaAppointment.setIsBPVisit(true);
                    Navigation.findNavController(view).navigate(ViewIds.actionReasonToBpVisit);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The extra is reset as it is read, so a later resume does not navigate again.
        if (requireActivity().getIntent().getBooleanExtra("arg_navigate_from_medical", false)) {
            requireActivity().getIntent().putExtra("arg_navigate_from_medical", false);
            Navigation.findNavController(requireView()).navigate(ViewIds.actionReasonToBpVisit);
        }
    }

    private void logSelectedReasons() {
        final List<IntakeReasonForVisit> reasons = reasonAdapter.getVisits();
        List<String> selectedReasons = new ArrayList<>();

        for (IntakeReasonForVisit reason : reasons) {
            if (reason.isSelected()) {
                selectedReasons.add(reason.getName());
            }
        }

        HashMap<String, Object> eventProperties = new HashMap<>();
        // The names of the selected reasons are stored as one JSON array string; two selected
        // reasons named A and B give ["A","B"]. Both the save path and the first routed id call
        // this.
        eventProperties.put("Consultation Reasons", new Gson().toJson(selectedReasons));

        EventTracker.trackEvent(TelekardiaEnums.AnalyticsEvent.TC_REASON_FOR_CONSULTATION_SELECTION.toString(), eventProperties);
    }

    private void updateDisclaimer() {
        final List<IntakeReasonForVisit> reasons = reasonAdapter.getVisits();
        // Only the first reason with non-empty disclaimer text decides: the disclaimer shows when
        // that reason is selected and hides otherwise, whichever other reason is chosen.
        for (IntakeReasonForVisit reason : reasons) {
            if ((reason.getDisclaimerText() != null) && !reason.getDisclaimerText().isEmpty()) {
                disclaimerView.setVisibility(reason.isSelected() ? View.VISIBLE : View.GONE);
                break;
            }
        }

        updateNextButton(reasons);
    }

    private void updateNextButton(List<IntakeReasonForVisit> reasons) {
        // The offset is 1 when the view model reports the target reason selected in the list and 0
        // otherwise, and it is passed to setStepOffset.
        final int offset = reasonViewModel.isTargetReasonSelected(reasons) ? 1 : 0;
        setStepOffset(offset);
    }
}
