/*
 * Shows the surgical history options of the health details intake flow as a list, and stores or
 * sends what the user picks. The fragment loads a list from its view model and passes that same
 * object to SurgicalHistoryAdapter, so the adapter's changes land in the list that saveForm later
 * uses. Bound rows report back through AdapterListener, which keeps Next enabled only while some
 * entry is selected. Outside edit mode Next writes the list to the shared health details and
 * navigates at once; in edit mode a save goes to the server and navigation waits for the success
 * event.
 */
package com.evdabex.telekardia.ui.intakeform.surgicalhistory;

import com.evdabex.aliveecg.LayoutIds;
import app.attrs.StringResIds;
import app.attrs.ViewIds;
import app.booking.AppointmentSummaryFragment;

import androidx.navigation.Navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.telekardia.models.network.intake.WelnoNiaSurgicalHistoryInfo;
import com.evdabex.telekardia.utils.AppUtils;

import java.util.List;

/**
 * This is the Surgical History Screen
 */

public class HealthDetailsSurgicalHistoryFragment extends AppointmentSummaryFragment {

    /**
     * Shared with the adapter as the same object; selections toggled there are read from here on
     * save.
     */
    private List<WelnoNiaSurgicalHistoryInfo> surgicalHistoryList;
    private HealthDetailsSurgicalHistoryViewModel viewModel;
    private RecyclerView recyclerView;

    /**
     * Next is set before the adapter exists, so an empty list, which binds no rows, still leaves
     * Next in the right state.
     */
    private void loadSurgicalHistory() {
        surgicalHistoryList = viewModel.getSurgicalHistory();
        updateSelection();
        setupRecyclerView();
    }

    private void bindViews(View v) {
        recyclerView = v.findViewById(ViewIds.surgicalHistoryRecyclerView);
    }

    /**
     * Returns true at the first selected entry; null or empty lists give false and keep Next
     * disabled.
     */
    private boolean hasSelection() {
        boolean hasselection = false;

        if (surgicalHistoryList != null) {
            for (WelnoNiaSurgicalHistoryInfo info: surgicalHistoryList) {
                if (info.getSelected()) {
                    hasselection = true;
                    break;
                }
            }
        }
        return hasselection;
    }

    private void observeErrors() {
        viewModel.getErrorLiveData().observe(
                getViewLifecycleOwner(), new Observer<Throwable>() {

                    @Override
                    public void onChanged(Throwable error) {
                        // Dropping the observers on the first error means only one handler reacts
                        // to each save, since saveForm registers new ones on every edit-mode save.
                        viewModel.getErrorLiveData().removeObservers(getViewLifecycleOwner());

                        hideLoadingDialog();
                        handleError(error);
                    }
                });
    }

    private void observeSuccess() {
        viewModel.getSuccessLiveData().observe(
                getViewLifecycleOwner(), new Observer<Boolean>() {

                    @Override
                    public void onChanged(Boolean bool) {
                        // Removed on first success so repeated saves do not pile up observers that
                        // would navigate more than once.
                        viewModel.getSuccessLiveData().removeObservers(getViewLifecycleOwner());

                        hideLoadingDialog();

                        // Set before navigateToNextStep so the intent carries the flag by the time
                        // editing finishes.
                        getActivity().getIntent().putExtra("arg_is_saved_in_editing", true);
                        navigateToNextStep(primaryButton);
                        showSnackbar(StringResIds.surgicalHistorySaved);
                    }

                });
    }

    /**
     * Observers are registered before the request is sent, so the result has a listener when it
     * arrives. Outside edit mode nothing is sent; the list just replaces the stored one.
     */
    private void saveForm () {
        if (isInEditMode()) {
            showMessageDialog();
            observeSuccess();
            observeErrors();
            viewModel.saveSurgicalHistory(getAppointmentId(), surgicalHistoryList);
        } else {
            viewModel.setSurgicalHistory(surgicalHistoryList);
        }
    }

    private void setupRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);

        SurgicalHistoryAdapter adapter = new SurgicalHistoryAdapter(surgicalHistoryList, getContext(), new AdapterListener());
        recyclerView.setAdapter(adapter);
    }

    public void updateSelection() {
        setNextEnabled(hasSelection());
    }

    @Override
    public int getCurrentStep() {
        // Fixed step number reported to the base class.
        return 5;
    }

    @Override
    public int getSubtitleRes() {
        return StringResIds.surgicalHistoryTitle;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has already bound recyclerView by the time the framework calls
        // onActivityCreated, which loadSurgicalHistory needs; the view model is scoped to this
        // fragment.
        viewModel = new ViewModelProvider(this).get(HealthDetailsSurgicalHistoryViewModel.class);
        loadSurgicalHistory();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.closeButton) {
            AppUtils.showCloseHealthDetailsDialog(getChildFragmentManager());
        } else if (v.getId() == ViewIds.nextButton) {
            // Stores or starts saving before navigating. In edit mode, navigation happens once the
            // save succeeds.
            saveForm();
            // Example: outside edit mode, a Next tap stores the list and moves to
            // surgicalHistoryNextDestination right away; in edit mode it only starts the save, and
            // navigation happens in observeSuccess.
            if (!isInEditMode()) {
                Navigation.findNavController(v).navigate(ViewIds.surgicalHistoryNextDestination);
            }
        } else if (v.getId() == ViewIds.saveButton) {
            saveForm();
        }
        // Called after every branch above, and also for clicks that match none of the ids.
        super.onClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentHealthDetailsSurgicalHistory, container, false);
        bindViews(view);
        return view;
    }

    /**
     * When onBound runs, Next is re-evaluated from the current selections, so taps that rebind
     * rows keep the button in step.
     */
    private class AdapterListener implements SurgicalHistoryAdapter.SurgicalHistoryListener {
        @Override
        public void onBound() {
            updateSelection();
        }
    }

}
