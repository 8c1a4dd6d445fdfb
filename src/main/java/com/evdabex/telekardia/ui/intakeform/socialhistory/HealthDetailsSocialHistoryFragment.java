/*
 * Shows the social history options of the health details intake flow as a selectable list, then
 * stores or sends the choices. On creation the fragment gets its view model, takes a list from it,
 * and hands that same list object to SocialHistoryAdapter. Taps in the adapter therefore change
 * the entries that the fragment later saves. Each row bind calls back into updateSelection, which
 * keeps Next enabled only while at least one entry is selected. Next or Save either writes the
 * list straight to the shared health details, or, in edit mode, sends it to the server and moves
 * on only when the success event arrives.
 */
package com.evdabex.telekardia.ui.intakeform.socialhistory;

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

import com.evdabex.telekardia.models.network.intake.WelnoNiaSocialHistoryInfo;
import com.evdabex.telekardia.utils.AppUtils;

import java.util.List;

/**
 * This is the Social History Screen
 */

public class HealthDetailsSocialHistoryFragment extends AppointmentSummaryFragment {

    /**
     * The adapter gets this same list object and toggles its entries in place, so saveForm reads
     * the current selections from here.
     */
    private List<WelnoNiaSocialHistoryInfo> socialHistoryList;
    private HealthDetailsSocialHistoryViewModel viewModel;
    private RecyclerView recyclerView;

    /**
     * updateSelection runs before the adapter is attached, so the Next state is right even for an
     * empty list, where no row is ever bound and onBound never fires.
     */
    private void loadSocialHistory() {
        socialHistoryList = viewModel.getSocialHistory();
        updateSelection();
        setupRecyclerView();
    }

    private void bindViews(View v) {
        recyclerView = v.findViewById(ViewIds.socialHistoryRecyclerView);
    }

    /**
     * Stops at the first selected entry; a null or empty list gives false, which disables Next.
     */
    private boolean hasSelection() {
        boolean hasselection = false;

        if (socialHistoryList != null) {
            for (WelnoNiaSocialHistoryInfo info: socialHistoryList) {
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
                        // Removing the observers on the first event keeps one reaction per save,
                        // because saveForm adds new observers each time it runs in edit mode.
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
                        // Cleared on the first success so a later save does not navigate twice
                        // through an observer left over from an earlier one.
                        viewModel.getSuccessLiveData().removeObservers(getViewLifecycleOwner());

                        hideLoadingDialog();

                        // Set before navigateToNextStep so the flag is already on the activity intent
                        // when editing finishes.
                        getActivity().getIntent().putExtra("arg_is_saved_in_editing", true);
                        navigateToNextStep(primaryButton);
                        showSnackbar(StringResIds.socialHistorySaved);
                    }

                });
    }

    /**
     * In edit mode the observers are attached before the request starts, so the result event has a
     * listener. Outside edit mode the list is only written to the shared health details, with no
     * network call and no events.
     */
    private void saveForm () {
        if (isInEditMode()) {
            showMessageDialog();
            observeSuccess();
            observeErrors();
            viewModel.saveSocialHistory(getAppointmentId(), socialHistoryList);
        } else {
            viewModel.setSocialHistory(socialHistoryList);
        }
    }

    private void setupRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);

        SocialHistoryAdapter adapter = new SocialHistoryAdapter(socialHistoryList, getContext(), new AdapterListener());
        recyclerView.setAdapter(adapter);
    }

    public void updateSelection() {
        setNextEnabled(hasSelection());
    }

    @Override
    public int getCurrentStep() {
        // Fixed step number reported to the base class.
        return 3;
    }

    @Override
    public int getSubtitleRes() {
        return StringResIds.socialHistoryTitle;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model is scoped to this fragment. recyclerView was already bound in
        // onCreateView, which the framework calls before onActivityCreated, so loadSocialHistory
        // can use it.
        viewModel = new ViewModelProvider(this).get(HealthDetailsSocialHistoryViewModel.class);
        loadSocialHistory();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.closeButton) {
            AppUtils.showCloseHealthDetailsDialog(getChildFragmentManager());
        } else if (v.getId() == ViewIds.nextButton) {
            // Saves before navigating. In edit mode, navigation happens once the save succeeds.
            saveForm();
            // Example: outside edit mode, Next stores the list and navigates to
            // socialHistoryNextDestination at once. In edit mode the same click only starts the
            // save, and observeSuccess later calls navigateToNextStep.
            if (!isInEditMode()) {
                Navigation.findNavController(v).navigate(ViewIds.socialHistoryNextDestination);
            }
        } else if (v.getId() == ViewIds.saveButton) {
            saveForm();
        }
        // Runs for every click after the branches above, including clicks whose id matches none of
        // them.
        super.onClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentHealthDetailsSocialHistory, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Each bound row re-checks Next through this, including the rows rebound after a tap changes a
     * selection.
     */
    private class AdapterListener  implements com.evdabex.telekardia.ui.intakeform.socialhistory.SocialHistoryAdapter.BindListener  {
        @Override
        public void onBound() {
            updateSelection();
        }
    }

}
