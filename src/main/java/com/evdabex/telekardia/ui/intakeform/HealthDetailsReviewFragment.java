/*
 * Shows a read-only summary of an appointment's health details as one step of the booking flow,
 * with one button per section that opens that section's editor, and sends the details to the
 * server when save, next or submit is tapped. onCreateView binds the views; onActivityCreated
 * creates a fragment-scoped view model and either fetches the details through it or rebinds from
 * the copy held on WelnoNiaAppointment. Loads and saves reply through view model events, and each
 * handler removes its own observer once it runs, so every request registers fresh observers first.
 * A successful save ends the edit sessions, sets the activity result and finishes the activity.
 */
package com.evdabex.telekardia.ui.intakeform;

import adapter.BasicListAdapter;
import com.evdabex.telecommunication.ColorIds;
import app.attrs.DrawableIds;
import com.evdabex.aliveecg.LayoutIds;
import app.attrs.StringResIds;
import app.attrs.ViewIds;
import app.booking.AppointmentFlowFragment;
import app.resources3.ResourceCompat;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.TKViewAppointmentDetailsActivity;
import com.evdabex.telekardia.models.HealthDetailsReviewInfo;
import com.evdabex.telekardia.models.WelnoNiaAppointment;
import com.evdabex.telekardia.models.WelnoNiaBasicListItem;
import com.evdabex.telekardia.models.network.intake.WelnoNiaHealthDetailsInfo;
import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.telekardia.utils.EncryptedPreferences;
import com.evdabex.telekardia.utils.TelekardiaEnums;

import java.util.List;

/**
 * The progress bar, help views, primary and secondary buttons and the edit or reschedule checks
 * used here are inherited from AppointmentFlowFragment.
 */
public class HealthDetailsReviewFragment extends AppointmentFlowFragment {

    private HealthDetailsReviewViewModel viewModel;
    private RecyclerView familyHistoryList;
    private RecyclerView surgicalHistoryList;
    private RecyclerView medicationsList;
    private TextView allergicMedicationsText;
    private TextView socialHistoryText;
    private TextView medicalHistoryText;
    private Button familyHistoryButton;
    private Button surgicalHistoryButton;
    private Button medicationsButton;
    private Button medicalHistoryButton;
    private Button socialHistoryButton;
    private View allergySection;
    private TextView titleText;
    private TextView noFamilyHistoryText;
    private TextView noSurgicalHistoryText;
    private TextView noMedicalHistoryText;
    private TextView noMedicationsText;
    private TextView noSocialHistoryText;
    /**
     * Read from the activity intent in onCreateView; false when the extra is absent.
     */
    private boolean isInstantAnalysisBooking;

    /**
     * Rebuilt from healthDetailsInfo on every bind; healthDetailsInfo stays null until a load
     * delivers, which is what makes loadInfo fetch on the first pass.
     */
    private HealthDetailsReviewInfo reviewInfo;
    private WelnoNiaHealthDetailsInfo healthDetailsInfo;

    @Override
    public int getCurrentStep() {
        // Step 8 for a regular booking, 7 when the booking is instant analysis or the BP other
        // flow. Example: with instant analysis true, !true && ... is false, so the step is 7.
        return !isInstantAnalysisBooking && !isBpOtherFlow() ? 8 : 7;
    }

    @Override
    public int getTitleRes() {
        return StringResIds.healthDetailsReviewTitle;
    }

    @Override
    public int getSubtitleRes() {
        return StringResIds.healthDetailsReviewSubtitle;
    }

    /**
     * Called after each bind and on every resume. The bar is filled and shown first, and a
     * reschedule then hides it again together with the footer, so the reschedule check must stay
     * last.
     */
    private void updateVisibilityForState() {
        progressBar.setProgress(100);
        progressBar.setVisibility(View.VISIBLE);

        if (isInEditMode()) {
            if (getActivity() != null) {
                // In edit mode this extra picks the footer: true shows only the saved-editing
                // primary button, false shows only the help image; the secondary button is hidden
                // either way.
                boolean isSavedInEditing = getActivity().getIntent().getBooleanExtra("arg_is_saved_in_editing", false);

                if (helpImage != null) {
                    if (isSavedInEditing) {
                        helpImage.setVisibility(View.GONE);
                    } else {
                        helpImage.setVisibility(View.VISIBLE);
                    }
                }

                if (primaryButton != null) {
                    if (isSavedInEditing) {
                        primaryButton.setVisibility(View.VISIBLE);
                        primaryButton.setText(StringResIds.savedEditingButtonText);
                    } else {
                        primaryButton.setVisibility(View.GONE);
                    }
                }

                if (secondaryButton != null) {
                    secondaryButton.setVisibility(View.GONE);
                }
            }
        }

        if (isReschedule()) {
            progressBar.setVisibility(View.GONE);
            footerText.setVisibility(View.GONE);
        }
    }

    /**
     * Creates a new layout manager and adapter on each call, replacing whatever the list had, and
     * forces the list visible; bindReviewInfo hides empty lists again afterwards.
     */
    private void setupRecyclerView(RecyclerView recyclerView, List<WelnoNiaBasicListItem> list) {
        recyclerView.setVisibility(View.VISIBLE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(linearLayoutManager);
        BasicListAdapter listAdapter = new BasicListAdapter(list, getContext());
        recyclerView.setAdapter(listAdapter);
    }

    private void bindReviewInfo() {
        // Each text section follows one rule: an empty or null value hides the text, shows its
        // placeholder and labels the button Add; otherwise the text shows and the button reads
        // Edit. Example: an empty medical history gives text GONE, placeholder VISIBLE, label
        // addMedicalHistory.
        medicalHistoryText.setText(reviewInfo.getMedicalHistory());
        medicalHistoryText.setVisibility(!TextUtils.isEmpty(reviewInfo.getMedicalHistory()) ? View.VISIBLE : View.GONE);
        noMedicalHistoryText.setVisibility(TextUtils.isEmpty(reviewInfo.getMedicalHistory()) ? View.VISIBLE : View.GONE);
        medicalHistoryButton.setText(TextUtils.isEmpty(reviewInfo.getMedicalHistory()) ? StringResIds.addMedicalHistory : StringResIds.editMedicalHistory);

        socialHistoryText.setText(reviewInfo.getSocialHistory());
        socialHistoryText.setVisibility(!TextUtils.isEmpty(reviewInfo.getSocialHistory()) ? View.VISIBLE : View.GONE);
        noSocialHistoryText.setVisibility(TextUtils.isEmpty(reviewInfo.getSocialHistory()) ? View.VISIBLE : View.GONE);
        socialHistoryButton.setText(TextUtils.isEmpty(reviewInfo.getSocialHistory()) ? StringResIds.addSocialHistory : StringResIds.editSocialHistory);

        String allergicMedications = reviewInfo.getAllergicMedications();
        if (allergicMedications != null && !allergicMedications.isEmpty()) {
            allergySection.setVisibility(View.VISIBLE);
            allergicMedicationsText.setText(allergicMedications);
        } else {
            allergySection.setVisibility(View.GONE);
        }

        // These two lists always get adapters, even when empty; the visibility lines further down
        // hide an empty one.
        setupRecyclerView(familyHistoryList, reviewInfo.getFamilyHistory());
        setupRecyclerView(surgicalHistoryList, reviewInfo.getSurgicalHistory());

        // Medications are bound only when the list has items; an empty list hides the list and
        // shows the placeholder instead.
        if (reviewInfo.getMedications().isEmpty()) {
            medicationsList.setVisibility(View.GONE);
            noMedicationsText.setVisibility(View.VISIBLE);
        } else {
            noMedicationsText.setVisibility(View.GONE);
            setupRecyclerView(medicationsList, reviewInfo.getMedications());
        }

        noFamilyHistoryText.setVisibility(reviewInfo.getFamilyHistory().isEmpty() ? View.VISIBLE : View.GONE);
        noSurgicalHistoryText.setVisibility(reviewInfo.getSurgicalHistory().isEmpty() ? View.VISIBLE : View.GONE);

        familyHistoryButton.setText(reviewInfo.getFamilyHistory().isEmpty() ? StringResIds.addFamilyHistory : StringResIds.editFamilyHistory);
        surgicalHistoryButton.setText(reviewInfo.getSurgicalHistory().isEmpty() ? StringResIds.addSurgicalHistory : StringResIds.editSurgicalHistory);
        // This button covers allergies too: it reads Add only when both the medication list and
        // the allergic medications text are empty.
        medicationsButton.setText((reviewInfo.getMedications().isEmpty() && reviewInfo.getAllergicMedications().isEmpty()) ? StringResIds.addMedications : StringResIds.editMedications);

        // Must come after setupRecyclerView, which made every list visible; placed before it,
        // empty lists would stay on screen.
        familyHistoryList.setVisibility(reviewInfo.getFamilyHistory().isEmpty() ? View.GONE : View.VISIBLE);
        surgicalHistoryList.setVisibility(reviewInfo.getSurgicalHistory().isEmpty() ? View.GONE : View.VISIBLE);
        medicationsList.setVisibility(reviewInfo.getMedications().isEmpty() ? View.GONE : View.VISIBLE);

        updateVisibilityForState();

        // Without an attached context the colour and drawable cannot be resolved, so the help area
        // is left as it was.
        if (getContext() != null) {
            // Every section empty hides Next and shows the empty-state help. Anything filled shows
            // Next, which sends the details, and the filled help with an end icon tinted in the
            // same colour.
            if (reviewInfo.getFamilyHistory().isEmpty() && reviewInfo.getSurgicalHistory().isEmpty() && TextUtils.isEmpty(reviewInfo.getMedicalHistory()) && TextUtils.isEmpty(reviewInfo.getSocialHistory()) && TextUtils.isEmpty(reviewInfo.getAllergicMedications()) && reviewInfo.getMedications().isEmpty() && reviewInfo.getAllergicMedications().isEmpty()) {
                nextImage.setVisibility(View.GONE);
                helpText.setVisibility(View.VISIBLE);
                helpText.setText(StringResIds.healthDetailsEmptyHelp);
                helpText.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), ColorIds.helpTextColor));
            } else {
                nextImage.setVisibility(View.VISIBLE);
                helpText.setText(StringResIds.healthDetailsFilledHelp);
                helpText.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), ColorIds.helpTextColor));
                helpText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                        ResourceCompat.getDrawable(getContext(), DrawableIds.helpTextEndIcon), null);
                androidx.core.widget.TextViewCompat.setCompoundDrawableTintList(helpText,
                        ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(getContext(), ColorIds.helpTextColor)));
                helpText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Resets the saved-in-editing extra so later footer updates see normal mode, then ends both
     * the edit and add sessions on WelnoNiaAppointment. Used on save, save-edit, cancel and back.
     */
    private void clearEditState() {
        if (getActivity() != null) {
            getActivity().getIntent().putExtra("arg_is_saved_in_editing", false);
        }
        WelnoNiaAppointment.endEditHealthDetails();
        WelnoNiaAppointment.endAddHealthDetails();
    }

    private void loadInfo() {

        // Fetches when coming from the review screen, or on the first pass when nothing has loaded
        // yet; otherwise this instance has loaded before, so it takes the current copy from
        // WelnoNiaAppointment and rebinds without a request.
        if (isFromReviewScreen() || healthDetailsInfo == null) {
            fetchHealthDetails();

        } else {
            healthDetailsInfo = viewModel.getHealthDetailsInfo();
            convertAndBind();
        }
    }

    private void convertAndBind() {
        reviewInfo = viewModel.toReviewInfo(healthDetailsInfo);
        bindReviewInfo();
    }

    /**
     * The dialog and both observers come before the load; the view model may answer from its
     * stored copy rather than the network, but the reply arrives through the same event either
     * way.
     */
    private void fetchHealthDetails() {
        showMessageDialog();
        observeErrors();
        observeHealthDetails();
        viewModel.loadHealthDetails(getAppointmentId());
    }

    private void bindViews(View view) {
        familyHistoryList = view.findViewById(ViewIds.familyHistoryList);
        surgicalHistoryList = view.findViewById(ViewIds.surgicalHistoryList);
        medicationsList = view.findViewById(ViewIds.medicationsList);
        allergicMedicationsText = view.findViewById(ViewIds.allergicMedicationsText);
        socialHistoryText = view.findViewById(ViewIds.socialHistoryText);
        medicalHistoryText = view.findViewById(ViewIds.medicalHistoryText);
        familyHistoryButton = view.findViewById(ViewIds.familyHistoryButton);
        surgicalHistoryButton = view.findViewById(ViewIds.surgicalHistoryButton);
        medicationsButton = view.findViewById(ViewIds.medicationsButton);
        medicalHistoryButton = view.findViewById(ViewIds.medicalHistoryButton);
        socialHistoryButton = view.findViewById(ViewIds.socialHistoryButton);
        allergySection = view.findViewById(ViewIds.allergySection);
        titleText = view.findViewById(ViewIds.headerText);
        noFamilyHistoryText = view.findViewById(ViewIds.noFamilyHistoryText);
        noSurgicalHistoryText = view.findViewById(ViewIds.noSurgicalHistoryText);
        noMedicalHistoryText = view.findViewById(ViewIds.noMedicalHistoryText);
        noMedicationsText = view.findViewById(ViewIds.noMedicationsText);
        noSocialHistoryText = view.findViewById(ViewIds.noSocialHistoryText);
        bpHeaderView = view.findViewById(ViewIds.bpHeaderView);
        bpFooterView = view.findViewById(ViewIds.bpFooterView);

        medicalHistoryButton.setOnClickListener(this);
        medicationsButton.setOnClickListener(this);
        socialHistoryButton.setOnClickListener(this);
        familyHistoryButton.setOnClickListener(this);
        surgicalHistoryButton.setOnClickListener(this);
    }

    /**
     * Drops only the error observer; handleError from the base class decides what the user sees.
     */
    private void onError(Throwable throwable) {
        viewModel.getErrorLiveData().removeObservers(getViewLifecycleOwner());
        hideLoadingDialog();
        handleError(throwable);
    }

    private void onInfoLoaded(WelnoNiaHealthDetailsInfo healthDetailsInfo) {
        this.healthDetailsInfo = healthDetailsInfo;
        // Starts an edit session with the loaded details, keyed by the appointment id from the
        // base class, before binding them.
        WelnoNiaAppointment.beginEditHealthDetails(getAppointmentId(), this.healthDetailsInfo);
        convertAndBind();
        viewModel.getHealthDetailsLiveData().removeObservers(getViewLifecycleOwner());
        hideLoadingDialog();
    }

    /**
     * Order: observer removed and dialog hidden, edit sessions ended, result set, then finish
     * requested. The callbacks receive isActive && isTracking; since setSavedResult has just set
     * isTracking whenever isActive is true, the value equals isActive.
     */
    private void onSaveResult(Boolean result) {
        viewModel.getSaveResultLiveData().removeObservers(getViewLifecycleOwner());
        hideLoadingDialog();
        clearEditState();
        setSavedResult();
        requireActivity().finish();
        if (AppointmentManager.getInstance().getCallbacks() != null) {
            AppointmentManager.getInstance().getCallbacks().onFlagChanged(AppUtils.isActive && AppUtils.isTracking);
        }

        // A reschedule from a canceled appointment also opens the appointment details; finish()
        // does not destroy the activity at once, so requireContext still returns it here.
        if (isRescheduleFromCanceled()) {
            openAppointmentDetails();
        }

    }

    /**
     * Every section editor is reached with the same one-flag bundle; only the navigation action
     * differs.
     */
    private void navigateToEdit(View view, int editResId) {
        Bundle b = new Bundle();
        b.putBoolean("arg_edit_from_review_screen", true);
        androidx.navigation.Navigation.findNavController(view).navigate(editResId, b);
    }

    /**
     * Both id extras carry the same appointment id, and the appointment edit session is ended
     * before the new activity starts.
     */
    private void openAppointmentDetails() {
        Intent intent = new Intent(requireContext(), TKViewAppointmentDetailsActivity.class);
        intent.putExtra("arg_appointment_id", getAppointmentId());
        intent.putExtra("arg_current_appointment_id", getAppointmentId());
        WelnoNiaAppointment.endEditAppointment();
        requireContext().startActivity(intent);
    }

    private void observeErrors() {
        viewModel.getErrorLiveData().observe(getViewLifecycleOwner(), this::onError);
    }

    private void observeHealthDetails() {
        viewModel.getHealthDetailsLiveData().observe(getViewLifecycleOwner(), this::onInfoLoaded);
    }

    private void observeSaveResult() {
        viewModel.getSaveResultLiveData().observe(getViewLifecycleOwner(), this::onSaveResult);
    }

    /**
     * Marks the activity result as a scheduled consultation with result code 3458. Only when
     * AppUtils.isActive is set does it also turn tracking on and persist that health details were
     * created.
     */
    private void setSavedResult() {
        Intent i = new Intent();
        i.putExtra("arg_book_consultation_key_type", "arg_book_consultation_scheduled");
        requireActivity().setResult(3458, i);
        if (AppUtils.isActive) {
            AppUtils.isTracking = true;
            EncryptedPreferences.setHealthDetailsCreated(Boolean.TRUE);
        }
    }

    /**
     * Shows the dialog, attaches the save and error observers, then saves whatever details
     * WelnoNiaAppointment currently holds.
     */
    private void resubmitHealthDetails() {
        showMessageDialog();
        observeSaveResult();
        observeErrors();
        viewModel.saveHealthDetails(getAppointmentId());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only edits started from booking set the action mode, and its value depends on whether
        // this is a reschedule from a canceled appointment.
        if (isFromBookingEdit()) {
            setActionMode(isRescheduleFromCanceled());
        }
        titleText.setText(StringResIds.healthDetailsReviewHeader);
        // The view model is created here rather than in onCreateView, and loadInfo uses it, so
        // these two lines must keep this order.
        viewModel = new ViewModelProvider(this).get(HealthDetailsReviewViewModel.class);
        loadInfo();
        // A BP visit hides both BP views bound in bindViews.
        if (WelnoNiaAppointment.getIsBPVisit()) {
            bpFooterView.setVisibility(View.GONE);
            bpHeaderView.setVisibility(View.GONE);
        }
    }

    private View bpHeaderView;
    private View bpFooterView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragmentHealthDetailsReview, container, false);
        // Read from the activity intent each time the view is created.
        isInstantAnalysisBooking = requireActivity().getIntent().getBooleanExtra("arg_is_instant_analysis_booking", false);
        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.closeIcon) {
            AppUtils.showCloseHealthDetailsDialog(getChildFragmentManager());
        } else if (view.getId() == ViewIds.saveButton || view.getId() == ViewIds.nextButton || view.getId() == ViewIds.submitButton) {
            // Each of these buttons sends the health details to the server
            resubmitHealthDetails();
        } else if (view.getId() == ViewIds.medicalHistoryButton) {
            navigateToEdit(view, ViewIds.editMedicalHistoryAction);
        } else if (view.getId() == ViewIds.medicationsButton) {
            // Copies the current medications into HealthDetailsMedicationIntake before the editor
            // opens.
            viewModel.prepareMedications();
            navigateToEdit(view, ViewIds.editMedicationsAction);
        } else if (view.getId() == ViewIds.socialHistoryButton) {
            navigateToEdit(view, ViewIds.editSocialHistoryAction);
        } else if (view.getId() == ViewIds.familyHistoryButton) {
            navigateToEdit(view, ViewIds.editFamilyHistoryAction);
        } else if (view.getId() == ViewIds.surgicalHistoryButton) {
            navigateToEdit(view, ViewIds.editSurgicalHistoryAction);
        } else if (view.getId() == ViewIds.saveEditButton) {
            clearEditState();
            // Needs a previous back stack entry; stores EDIT_HEALTH_DETAILS in that entry's saved
            // state handle before moving to the next step in compact mode.
            androidx.navigation.Navigation.findNavController(view).getPreviousBackStackEntry().getSavedStateHandle().set("arg_edit_type_saved", TelekardiaEnums.BookingSection.EDIT_HEALTH_DETAILS);
            AppUtils.isCompactMode = true;
            navigateToNextStep(view);
        } else if (view.getId() == ViewIds.cancelButton || view.getId() == ViewIds.backIcon) {
            clearEditState();
        }
        // Runs for every click, including those handled above, so the base class does its own
        // handling afterwards.
        super.onClick(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the footer from the current intent extras each time the screen resumes.
        updateVisibilityForState();
    }
}
