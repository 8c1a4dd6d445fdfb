/*
 * Runs step 4 of the health-details flow, where the user marks family-history conditions.
 * onActivityCreated loads a list from HealthDetailsFamilyHistoryViewModel and enables Next only
 * while at least one entry is selected. It then builds FamilyHistoryAdapter, whose binds keep that
 * check current. Saving either writes the list back locally or, in edit mode, submits it and
 * reacts to the view model's one-shot success and error events. A notify flag set by the
 * multi-select dialog on this screen's back stack entry triggers a full refresh of the list.
 */
package com.evdabex.telekardia.ui.intakeform.familyhistory;

import com.evdabex.aliveecg.LayoutIds;
import app.attrs.StringIds;
import app.attrs.ViewIds;

import app.booking.AppointmentSummaryFragment;

import androidx.navigation.Navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.telekardia.models.network.intake.WelnoNiaFamilyHistoryInfo;
import com.evdabex.telekardia.utils.AppUtils;

import java.util.List;
import java.util.Objects;

public class HealthDetailsFamilyHistoryFragment extends AppointmentSummaryFragment {
    private RecyclerView recyclerView;
    private HealthDetailsFamilyHistoryViewModel viewModel;
    /**
     * Shared with the adapter, which changes the selection on these same entries, so hasSelection
     * and the saves see the user's edits.
     */
    private List<WelnoNiaFamilyHistoryInfo> familyHistoryList;

    /**
     * The list must be loaded before updateSelectionState and setupRecycler, because both read
     * familyHistoryList.
     */
    private void loadData() {
        familyHistoryList = viewModel.getFamilyHistory();
        updateSelectionState();
        setupRecycler();
    }

    private void initViews(View rootView) {
        recyclerView = rootView.findViewById(ViewIds.family_history_list);
    }

    /**
     * Returns false for a null or empty list, which keeps Next disabled.
     */
    private boolean hasSelection() {
        if (familyHistoryList != null) {
            for (WelnoNiaFamilyHistoryInfo info : familyHistoryList) {
                if (info.getSelected()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void observeErrors() {
        // The observer removes itself on its first value, so it handles one result; onSaveClicked
        // registers a new one before each submit.
        viewModel.getErrorEvent().observe(getViewLifecycleOwner(),new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                // remove the observer
                viewModel.getErrorEvent().removeObservers(getViewLifecycleOwner());
                hideLoadingDialog();
                handleError(throwable);
            }
        });
    }

    private void observeSaveResult() {
        viewModel.getSuccessEvent().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean success) {
                // remove the observer
                viewModel.getSuccessEvent().removeObservers(getViewLifecycleOwner());
                hideLoadingDialog();
                // Marks the hosting activity's intent to record that a save happened in edit mode.
                getActivity().getIntent().putExtra("arg_is_saved_in_editing", true);
                navigateToNextStep(primaryButton);
                showSnackbar(StringIds.save_success);
            }
        });

    }

    private void onSaveClicked() {
        // Edit mode sends the list to the server and waits for the events; creating mode only
        // stores it on the appointment, with no network call.
        if (isInEditMode()) {
            showMessageDialog();
            observeSaveResult();
            observeErrors();
            viewModel.submitFamilyHistory(getAppointmentId(), familyHistoryList);
        } else {
            // in creating mode
            viewModel.saveLocally(familyHistoryList);
        }
    }

    private void setupRecycler() {
        recyclerView.setVisibility(View.VISIBLE);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(mLayoutManager);
        final NavController navController = NavHostFragment.findNavController(this);
        final FamilyHistoryAdapter adapter = new FamilyHistoryAdapter(familyHistoryList, getContext(), new AdapterSelectionListener());
        recyclerView.setAdapter(adapter);

        NavBackStackEntry navBackStackEntry = navController.getCurrentBackStackEntry();
        // The multi-select dialog writes this key on the entry below it, which is this screen's
        // entry. A value of true means an entry's members changed, so every row is rebound to show
        // the new member text.
        Objects.requireNonNull(navBackStackEntry).getSavedStateHandle().<Boolean>getLiveData("arg_multi_select_bottom_dialog_notify")
                .observe(this.getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean result) {
                if (result) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private class AdapterSelectionListener implements FamilyHistoryAdapter.SelectionChangeListener {
        @Override
        public void onSelectionChanged() {
            // Called from every adapter bind, so Next follows the selection as the user toggles
            // rows.
            updateSelectionState();
        }
    }

    public void updateSelectionState() {
        setNextEnabled(hasSelection());
    }

    @Override
    public int getSubtitleRes() {
        return StringIds.sub_title_family_history;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(HealthDetailsFamilyHistoryViewModel.class);
        loadData();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.closeButton) {
            AppUtils.showCloseHealthDetailsDialog(getChildFragmentManager());
        } else if (view.getId() == ViewIds.nextButton) {
            // In creating mode moves on to the next step right after the save call. In edit mode the
            // save result observer moves on once the request finishes.
            onSaveClicked();
            if (!isInEditMode()) {
                Navigation.findNavController(view).navigate(ViewIds.action_previous_step);
            }
        } else if (view.getId() == ViewIds.saveButton) {
            onSaveClicked();
        }
        // The base class still receives every click after the cases above.
        super.onClick(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragment_health_details_family_history, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public int getCurrentStep() {
        // This screen's position in the intake steps, as reported to the base class.
        return 4;
    }
}
