/*
 * The fragment shows the intake form's medical history step as a selectable list, and the next
 * button stays enabled only while at least one entry is selected. In onActivityCreated it gets the
 * view model and takes a cloned copy of the stored list. It hands that copy to the adapter, so
 * taps change only the copy until a save. Pressing next or save either writes the copy back to the
 * stored health details or, in edit mode, uploads it and waits on the view model's one-shot save
 * and error events before navigating. onCreateView must run before loadData, because
 * setupRecyclerView uses the view bound there.
 */
package com.evdabex.telekardia.ui.intakeform.medicalhistory;

import com.evdabex.aliveecg.LayoutIds;
import app.attrs.StringIds;
import app.attrs.ViewIds;

import app.booking.AppointmentSummaryFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.telekardia.models.network.intake.WelnoNiaMedicalHistoryInfo;
import com.evdabex.telekardia.utils.AppUtils;

import androidx.navigation.Navigation;

import java.util.List;

public class HealthDetailsMedicalHistoryFragment extends AppointmentSummaryFragment implements View.OnClickListener {
    private HealthDetailsMedicalHistoryViewModel viewModel;
    private RecyclerView recyclerView;
    /**
     * Working copy shared with the adapter; row clicks change these same objects, so hasSelection
     * and saveMedicalHistory see the user's choices without any copying back.
     */
    private List<WelnoNiaMedicalHistoryInfo> medicalHistoryList;

    private void loadData() {
         medicalHistoryList = viewModel.getMedicalHistory();

         // Runs before the adapter exists, so the next button reflects the stored selection
         // straight away.
         updateButtonState();
         setupRecyclerView();
    }

    private void bindViews(View root) {
        recyclerView = root.findViewById(ViewIds.medicalHistoryRecyclerView);
    }

    @Override
    public int getSubtitleRes() {
        return StringIds.medicalHistorySubtitle;
    }

    @Override
    public int getCurrentStep() {
        // Position of this step, returned to the base class as 1.
        return 1;
    }

    /**
     * A null or empty list gives false, which keeps the next button disabled.
     */
    private boolean hasSelection() {
        if (medicalHistoryList != null) {
            for (WelnoNiaMedicalHistoryInfo med : medicalHistoryList) {
                if (med.getSelected()) {
                    return true;
                }
            }
        }

        return false;
    }

    private void observeErrors() {
        viewModel.getErrors().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                // Removing the observers on the first event makes each upload's observers fire at
                // most once; saveMedicalHistory registers fresh ones for every upload.
                viewModel.getErrors().removeObservers(getViewLifecycleOwner());
                hideLoadingDialog();
                handleError(throwable);
            }
        });
    }

    private void observeSaved() {
        viewModel.getSaveResult().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean b) {
                viewModel.getSaveResult().removeObservers(getViewLifecycleOwner());
                hideLoadingDialog();
                // Records in the hosting activity's intent that a save succeeded while editing.
                getActivity().getIntent().putExtra("arg_is_saved_in_editing", true);
                // Navigation in edit mode happens here, after the server confirmed the upload, not
                // in onClick.
                navigateToNextStep(primaryButton);
                showSnackbar(StringIds.savedMessage);
            }
        });
    }

    private void saveMedicalHistory() {
        // In edit mode the order is: show the dialog, attach both observers, then start the upload
        // whose result they receive.
        if (isInEditMode()) {
            showMessageDialog();
            observeSaved();
            observeErrors();
            viewModel.uploadMedicalHistory(getAppointmentId(), medicalHistoryList);
        } else { // just save locally
            // No network call here; the next-button branch of onClick navigates right after this
            // returns.
            viewModel.saveLocally(medicalHistoryList);
        }
    }

    private void setupRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        // The callback makes every row bind re-evaluate the next button, so the button follows
        // each toggle.
        MedicalHistoryAdapter adapter = new MedicalHistoryAdapter(
                medicalHistoryList, getContext(), new SelectionCallback()
        );
        recyclerView.setAdapter(adapter);
    }

    /**
     * The adapter calls onBind on each bind, including the rebind after a click, which keeps the
     * button state in step with the list.
     */
    private class SelectionCallback implements MedicalHistoryAdapter.BindListener {
        @Override
        public void onBind() {
            updateButtonState();
        }
    }

    public void updateButtonState() {
        setNextEnabled(hasSelection());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoped to this fragment, so the instance survives configuration changes of the fragment.
        viewModel = new ViewModelProvider(this).get(HealthDetailsMedicalHistoryViewModel.class);

        loadData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.closeButton) {
            AppUtils.showCloseHealthDetailsDialog(getChildFragmentManager());
        } else if (v.getId() == ViewIds.nextButton) {
            saveMedicalHistory();
            // In edit mode, navigation happens once the upload succeeds.
            if (!isInEditMode()) {
                Navigation.findNavController(v).navigate(ViewIds.actionToNextStep);
            }
        } else if (v.getId() == ViewIds.saveButton) {
            // Stores or uploads without navigating here; in edit mode a successful upload still
            // navigates through observeSaved.
            saveMedicalHistory();
        }

        // The base class also handles every click, after this fragment's own handling.
        super.onClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.fragmentHealthDetailsMedicalHistory, container, false);
        bindViews(v);

        return v;
    }
}
