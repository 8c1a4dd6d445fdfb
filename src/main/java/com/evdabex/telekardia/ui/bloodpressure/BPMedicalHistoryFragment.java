/*
 * Runs the third step of an appointment flow, where the patient ticks items in a medical-history
 * list before going on. Once the activity is ready it shows a dialog and asks the review view
 * model for health details. It passes the appointment id in edit mode and an empty string
 * otherwise. When the details arrive, the shared appointment takes them, the list is read from the
 * history view model, the next button tracks whether anything is ticked, and the recycler view is
 * built. Done and skip both submit the list: edit mode uploads it and waits on observers, while
 * booking mode saves it locally.
 */
package com.evdabex.telekardia.ui.bloodpressure;

import app.attrs.StringResIds;
import app.attrs.ViewIds;

import app.booking.AppointmentFlowFragment;

import app.ui.binding.ListScreenBinding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.evdabex.telekardia.models.WelnoNiaAppointment;
import com.evdabex.telekardia.models.network.intake.WelnoNiaHealthDetailsInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaMedicalHistoryInfo;
import com.evdabex.telekardia.ui.intakeform.HealthDetailsReviewViewModel;
import com.evdabex.telekardia.ui.intakeform.medicalhistory.HealthDetailsMedicalHistoryViewModel;
import com.evdabex.telekardia.ui.intakeform.medicalhistory.MedicalHistoryAdapter;
import com.evdabex.telekardia.utils.AppUtils;

import androidx.navigation.Navigation;

import java.util.List;

public class BPMedicalHistoryFragment extends AppointmentFlowFragment implements View.OnClickListener {
    private ListScreenBinding binding;
    private HealthDetailsMedicalHistoryViewModel medicalHistoryViewModel;
    /**
     * Stays null until the health details load; the adapter is given this same list object, and
     * submitHistory sends it as it stands.
     */
    private List<WelnoNiaMedicalHistoryInfo> medicalHistory;
    @Override
    public int getSubtitleRes() {
        return StringResIds.medicalHistorySubtitle;
    }

    @Override
    public int getCurrentStep() {
        // Position of this screen among the booking steps, reported to the base class.
        return 3;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        medicalHistoryViewModel = new ViewModelProvider(this).get(HealthDetailsMedicalHistoryViewModel.class);
        HealthDetailsReviewViewModel hvm = new ViewModelProvider(this).get(HealthDetailsReviewViewModel.class);

        // The dialog shown here is hidden in onHealthDetailsLoaded, which the live data calls
        // through an observer tied to the view lifecycle.
        showMessageDialog();
        hvm.loadHealthDetails(isInEditMode() ? getAppointmentId() : "");
        hvm.getHealthDetailsLiveData().observe(getViewLifecycleOwner(),
                this::onHealthDetailsLoaded);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = ListScreenBinding.inflate(inflater, container, false);
        binding.txvInfo.setText(StringResIds.medicalHistoryHeader);
        return binding.getRoot();
    }


    @Override
    public void onClick(View v) {
        // In edit mode, done does not navigate here; moving forward happens in onSaveSuccess after
        // the upload. In booking mode the list is saved locally and navigation follows at once.
        // Skip only submits.
        if (v.getId() == ViewIds.closeBookingButton) {
            AppUtils.showCloseBookingDialog(getChildFragmentManager());
        } else if (v.getId() == ViewIds.doneButton) {
            submitHistory();
            if (!isInEditMode()) {
                Navigation.findNavController(v).navigate(ViewIds.medicalHistoryAction);
            }
        } else if (v.getId() == ViewIds.skipButton) {
            submitHistory();
        }

        // The base class still receives every click, after the handling above.
        super.onClick(v);
    }

    private void loadHistory() {
        medicalHistory = medicalHistoryViewModel.getMedicalHistory();
        updateNextButton();
        setupRecyclerView();
    }

    /**
     * A null list, an empty one, or one with nothing selected gives false; the first selected item
     * gives true at once.
     */
    private boolean hasSelection() {
        if (medicalHistory != null) {
            for (WelnoNiaMedicalHistoryInfo medicalHistoryInfo : medicalHistory) {
                if (medicalHistoryInfo.getSelected()) {
                    return true;
                }
            }
        }
        return false;
    }
    public void updateNextButton() {
        setNextEnabled(hasSelection());
    }

    private void onHealthDetailsLoaded(WelnoNiaHealthDetailsInfo healthDetails) {
        hideLoadingDialog();
        // Primes the shared appointment with the loaded details before loadHistory reads the list
        // and enables the next button.
        WelnoNiaAppointment.beginAddHealthDetails(isInEditMode() ? getAppointmentId() : "", healthDetails);
        loadHistory();
    }


    private void observeErrors() {
        medicalHistoryViewModel.getErrors()
                .observe(getViewLifecycleOwner(), this::onLoadError);
    }

    private void observeSaves() {
        medicalHistoryViewModel.getSaveResult()
                .observe(getViewLifecycleOwner(), this::onSaveSuccess);
    }

    /**
     * In edit mode the observers are registered just before the upload, so its result reaches
     * onSaveSuccess or onLoadError. Otherwise the list is only kept locally and no callback
     * follows.
     */
    private void submitHistory() {
        if (isInEditMode()) {
            observeSaves();
            observeErrors();
            medicalHistoryViewModel.uploadMedicalHistory(getAppointmentId(), medicalHistory);
        } else {
            medicalHistoryViewModel.saveLocally(medicalHistory);
        }
    }

    private void onLoadError(Throwable throwable) {
        // Removing every observer of this live data for the view lifecycle means a later submit
        // starts with fresh registrations rather than stacked ones.
        medicalHistoryViewModel.getErrors().removeObservers(getViewLifecycleOwner());
        hideLoadingDialog();
        handleError(throwable);
    }

    private void onSaveSuccess(Boolean res) {
        // The Boolean itself is never checked: any emission is handled as a successful save.
        medicalHistoryViewModel.getSaveResult().removeObservers(getViewLifecycleOwner());
        hideLoadingDialog();
        if (getActivity() != null) {
            // Flags the host activity's intent so that later readers of this extra can tell a save
            // happened while editing.
            getActivity().getIntent().putExtra("arg_is_saved_in_editing", true);
        }
        navigateToNextStep(primaryButton);
        showSnackbar(StringResIds.healthDetailsSaved);
    }

    private void setupRecyclerView() {
        binding.recyclerView.setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        binding.recyclerView.setItemAnimator(new DefaultItemAnimator());
        binding.recyclerView.setLayoutManager(layoutManager);
        // Rebuilt on each load; the listener refreshes the next button whenever the adapter calls
        // onBind.
        MedicalHistoryAdapter adapter = new MedicalHistoryAdapter(this.medicalHistory, getContext(),
                new HistoryChangeListener());
        binding.recyclerView.setAdapter(adapter);
    }

    private class HistoryChangeListener implements MedicalHistoryAdapter.BindListener {
        @Override
        public void onBind() {
            updateNextButton();
        }
    }
}
