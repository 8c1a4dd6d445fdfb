/*
 * Shows the health history screen: a vertical list of history sections chosen from the user
 * profile, a report button that opens SendReportActivity, and guided-tour tooltips. Diaries are
 * refreshed on every resume and whenever the premium view model's state becomes true, and each
 * refresh rebuilds the list adapter on the main thread; pending refreshes are dropped in onPause.
 * Tour steps arrive two ways: a deeplink read from the parent host fragment's arguments in
 * onCreate and applied once in onViewCreated, and the activity view model's stepValue, whose
 * tooltip handlers reset it to STEP_VALUE_NONE. Tapping a section asks the parent to navigate.
 */
package com.evdabex.aliveecg.kardiav2.ui.history;

import kotlin.Unit;

import app.adapters.HistoryTabAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.attrs.DrawableIds;
import com.evdabex.aliveecg.ErrorReporter;
import com.evdabex.aliveecg.LayoutIds;
import com.evdabex.aliveecg.UserProfile;
import app.attrs.ViewIds;
import com.evdabex.aliveecg.deeplink.KardiaDeeplink;
import com.evdabex.aliveecg.kardiav2.MainActivityViewModel;
import com.evdabex.aliveecg.kardiav2.model.diary.HistoryTabDataType;
import com.evdabex.aliveecg.kardiav2.ui.care.innercircle.SendReportActivity;
import com.evdabex.aliveecg.kardiav2.ui.chat.ui.AskKardiaChatSheet;
import com.evdabex.aliveecg.kardiav2.ui.chat.view.AskKardiaQueryChipView;
import com.evdabex.aliveecg.kardiav2.ui.chat.viewmodel.GenericViewModel;
import com.evdabex.aliveecg.kardiav2.viewholder.history.ekg.HistoryPremiumViewModel;
import com.evdabex.aliveecg.kardiav2.viewmodel.SendReportViewModel;
import com.evdabex.ecg.record.EcgRecordTooltips;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import analytics.AnalyticsTracker;
import analytics.ViewUtils;

import app.alrirex.BasicTourNavigation;
import app.alrirex.TourTooltips;
import app.alrirex.TooltipPresenter;
import app.alrirex.TutorialOverlays;

import app.util2.ClickListener;

import logging.Logger2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

public class HealthHistoryFragment extends Fragment implements AskKardiaQueryChipView.QueryCallback {

    RecyclerView recyclerView;
    RelativeLayout generateReportButton;
    View reportAnchorView;

    private MainActivityViewModel mainActivityViewModel;
    private UserProfile userProfile;
    private GenericViewModel genericViewModel;
    /**
     * Cleared rather than disposed in onPause, so pending refreshes stop delivering while the
     * container stays usable for the next onResume.
     */
    private final CompositeDisposable refreshDisposables = new CompositeDisposable();

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded once per fragment instance; setupRecordingList reads it to choose basic or
        // premium sections, so a plan change shows only after the fragment is recreated.
        userProfile = new UserProfile().load2();
        // Must run in onCreate so pendingNavigationTarget is set before onViewCreated consumes it.
        readDeeplinkTarget();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.healthHistoryFragment, container, false);
        recyclerView = view.findViewById(ViewIds.recyclerView);
        generateReportButton = view.findViewById(ViewIds.generateReportView);
        reportAnchorView = view.findViewById(ViewIds.reportAnchor);

        // Both view models are scoped to the activity, so they are shared with other fragments of
        // that activity and outlive this fragment's view.
        mainActivityViewModel = new ViewModelProvider(requireActivity()).get(MainActivityViewModel.class);
        genericViewModel = new ViewModelProvider(requireActivity()).get(GenericViewModel.class);

        // The first matching user-type check picks the history icon; if none match, the icon from
        // the layout stays.
        if (mainActivityViewModel.isKCareUser()) {
            final ImageView historyIcon = view.findViewById(ViewIds.historyIcon);
            historyIcon.setImageResource(DrawableIds.kcareHistoryIcon);
        } else if (mainActivityViewModel.isKProUser()) {
            final ImageView historyIcon = view.findViewById(ViewIds.historyIcon);
            historyIcon.setImageResource(DrawableIds.kproHistoryIcon);
        } else if (UserProfile.load().isNiterraPlan()) {
            final ImageView historyIcon = view.findViewById(ViewIds.historyIcon);
            historyIcon.setImageResource(DrawableIds.niterraHistoryIcon);
        }

        setupRecordingList();
        AnalyticsTracker.trackEvent("Health History Tab Screen Viewed");
        generateReportButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                AnalyticsTracker.trackEvent("History Generate a Report Button Tapped");
                Intent intent = new Intent(HealthHistoryFragment.this.getContext(), SendReportActivity.class);
                Bundle args = new Bundle();
                // The report mode is sent as the enum's ordinal, so the receiving activity must
                // read it back against the same enum order.
                args.putInt("SEND_REPORT_MODE_KEY", SendReportViewModel.ReportType.GENERATE_REPORT.ordinal());
                intent.putExtras(args);
                // Started on the activity, so the result for request code 144 arrives at the
                // activity's onActivityResult, not at this fragment.
                requireActivity().startActivityForResult(intent, 144);
            }
        });

        // Observers are bound to the view lifecycle, so they detach in onDestroyView and are added
        // again when the view is recreated.
        mainActivityViewModel.stepValue.observe(getViewLifecycleOwner(), HealthHistoryFragment.this::handleStepChange);
        // A true premium state triggers a refresh, and onRefreshRequested then writes false so the
        // same signal is not handled twice.
        getOrCreateHistoryPremiumViewModel()
                .getPremiumState()
                .observe(getViewLifecycleOwner(), this::onRefreshRequested);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground; the list was already built once in onCreateView,
        // and this replaces it with fresh data.
        refreshRecordings();
    }

    @Override
    public void onPause() {
        refreshDisposables.clear();
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the deeplink step once; clearing the target afterward keeps a recreated view,
        // which does not pass through onCreate again, from replaying the tour.
        applyPendingDeeplink();
        pendingNavigationTarget = null;
    }

    /**
     * Set only by readDeeplinkTarget; null means no tour step was requested.
     */
    BasicTourNavigation.Positive pendingNavigationTarget = null;

    private void setupRecordingList() {
        // Basic users get EKG, BP and weight (three sections); all others get EKG premium, query
        // chips, BP premium and weight (four).
        List<HistoryTabDataType> historyTabs = new ArrayList<>();
        if (userProfile.isBasic()) {
            historyTabs.add(HistoryTabDataType.HISTORY_TAB_EKG);
            historyTabs.add(HistoryTabDataType.HISTORY_TAB_BP);
        } else {
            historyTabs.add(HistoryTabDataType.HISTORY_TAB_EKG_PREMIUM);
            historyTabs.add(HistoryTabDataType.HISTORY_EKG_ASK_KARDIA_CHIPS);
            historyTabs.add(HistoryTabDataType.HISTORY_TAB_BP_PREMIUM);
        }
        historyTabs.add(HistoryTabDataType.HISTORY_TAB_WEIGHT);

        // Called at view creation and after every refresh; each call installs a new layout manager
        // and a new adapter built from the view models' current data.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        HistoryTabAdapter adapter = new HistoryTabAdapter(this, historyTabs, mainActivityViewModel, getOrCreateHistoryPremiumViewModel(), genericViewModel);
        adapter.setListener(this::onHistoryTabSelected);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns Unit because it is passed as a Kotlin function to onNextLayout.
     */
    private Unit generateReportFromView(View anchorView) {

        TutorialOverlays.showStep(
                requireContext(),
                getViewLifecycleOwner(),
                BasicTourNavigation.Positive.BasicTourStep.GENERATE_REPORT,
                anchorView,
                false,
                null,
                null
        );
        return Unit.INSTANCE;
    }

    private Unit generateReportForHistory(View anchorView) {
        // The profile is loaded again here, and the plan check picks which tooltip presenter and
        // step constant to use for the same report anchor.
        if(UserProfile.load().isNiterraPlan()) {
            TourTooltips.showTooltip(requireContext(), getViewLifecycleOwner(), BasicTourNavigation.Positive.NiterraTourStep.HISTORY_GENERATE_REPORT, anchorView, false, null);
        } else {
            TooltipPresenter.show(
                    requireContext(),
                    getViewLifecycleOwner(),
                    BasicTourNavigation.Positive.KCTourStep.HISTORY_GENERATE_REPORT,
                    anchorView,
                    false,
                    null);
        }
        return Unit.INSTANCE;
    }

    private void showGenerateReportTour() {
        View anchorView = requireView().findViewById(ViewIds.generateReportView);

        // Waits for the next layout pass so the anchor has its final bounds before the overlay is
        // placed.
        ViewUtils.INSTANCE.onNextLayout(anchorView, () -> generateReportFromView(anchorView));
    }

    private void showInsightsTour() {
        // The tab layout belongs to the activity, not this fragment's view; the tab at index 1
        // anchors the insights tooltip, and nothing is shown if that tab is missing.
        TabLayout tabLayout = getActivity().findViewById(ViewIds.historyTabs);
        TabLayout.Tab tab = tabLayout.getTabAt(1);
        if (tab != null) {
            TabLayout.TabView tabView = tab.view;

            TooltipPresenter.show(requireContext(),
                    getViewLifecycleOwner(),
                    BasicTourNavigation.Positive.KCTourStep.INSIGHTS,
                    tabView,
                    false,
                    null
            );
        }
    }

    /**
     * Used as a method reference in doOnError during refreshes.
     */
    private static void logRefreshError(Throwable error) throws Exception {
        Logger2.logException(error, "Error Refreshing Recent Recordings");
    }

    private void refreshRecordings() {
        // Errors are recorded and logged, then turned into completion by onErrorComplete, so even
        // a failed refresh rebuilds the list on the main thread from whatever data the view model
        // holds.
        refreshDisposables.add(mainActivityViewModel.refreshAllDiaries()
                .doOnError(ErrorReporter.INSTANCE::recordException)
                .doOnError(HealthHistoryFragment::logRefreshError)
                .onErrorComplete()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setupRecordingList));
        // Premium header counts are requested only for non-basic users, matching the premium
        // sections built in setupRecordingList.
        if (!userProfile.isBasic()) {
            getOrCreateHistoryPremiumViewModel().getEkgPremiumHeaderCount();
            getOrCreateHistoryPremiumViewModel().getBpPremiumHeaderCount();
        }
    }

    private void handleStepChange(MainActivityViewModel.StepValue stepValue) {
        // Only these four values show a tooltip; every other value, including the STEP_VALUE_NONE
        // that the show methods write back, is ignored.
        switch (stepValue) {
            case STEP_VALUE_4_BACK:
                showTourStep4(true);
                break;
            case STEP_VALUE_5_BACK:
                showTourStep5(true);
                break;
            case STEP_VALUE_5_BACK_TK:
                showTourStep5Tk(true);
                break;
            case STEP_VALUE_3_NEXT:
                showTourStep3(true);
                break;
            default:
                break;
        }
    }

    private HistoryPremiumViewModel historyPremiumViewModel;

    /**
     * Fetched lazily from the activity-scoped provider, which returns the same instance for every
     * call within the activity.
     */
    private synchronized HistoryPremiumViewModel getOrCreateHistoryPremiumViewModel() {
        if (historyPremiumViewModel == null) {
            historyPremiumViewModel = new ViewModelProvider(requireActivity()).get(HistoryPremiumViewModel.class);
        }
        return historyPremiumViewModel;
    }

    private void readDeeplinkTarget() {
        // Only a HistoryHostFragment parent supplies a deeplink; any other parent, missing
        // arguments, or a deeplink of another kind leaves the target null.
        Fragment parent = getParentFragment();
        if (parent instanceof HistoryHostFragment) {
            Bundle args = parent.getArguments();
            if (args != null) {
                KardiaDeeplink target = args.getParcelable("deeplink_type");

                if (target instanceof KardiaDeeplink.KCTour) {
                    pendingNavigationTarget = ((KardiaDeeplink.KCTour) target).getStep();
                } else if (target instanceof KardiaDeeplink.BasicTour) {
                    pendingNavigationTarget = ((KardiaDeeplink.BasicTour) target).getStep();
                }else if (target instanceof KardiaDeeplink.NiterraTour) {
                    pendingNavigationTarget = ((KardiaDeeplink.NiterraTour) target).getStep();
                }
            }
        }
    }

    private Unit showHealthHistoryTourStep(){
        showHealthHistoryTour();
        return Unit.INSTANCE;
    }

    private void onRefreshRequested(Boolean shouldRefresh) {
        // When the false written below is observed again, this branch is skipped, so the reset
        // does not loop.
        if (shouldRefresh) {
            refreshRecordings();
            getOrCreateHistoryPremiumViewModel().getPremiumState().setValue(Boolean.FALSE);
        }
    }

    private void onHistoryTabSelected(HistoryTabDataType type) {
        if (getParentFragment() instanceof HistoryNavigator) {
            HistoryNavigator parent = (HistoryNavigator)getParentFragment();

            // Only the three basic section types navigate; premium sections and the query chips
            // fall through without navigating.
            switch(type){
                case HISTORY_TAB_EKG:
                    parent.navigate(NavigationType.EkgHistoryNavigation.INSTANCE);
                    break;
                case HISTORY_TAB_BP:
                    parent.navigate(NavigationType.BloodPressureNavigation.INSTANCE);
                    break;
                case HISTORY_TAB_WEIGHT:
                    parent.navigate(NavigationType.WeightNavigation.INSTANCE);
                    break;
            }
        }
    }

    public void revealHealthHistory() {
        View anchorView = requireView().findViewById(ViewIds.healthHistoryView);

        // The view is made visible first, and the tour step waits for the next layout so the
        // overlay anchors to the view's measured bounds.
        anchorView.setVisibility(View.VISIBLE);

        ViewUtils.INSTANCE.onNextLayout(anchorView, ()->showHealthHistoryTourStep());
    }

    public void showTourStep5(boolean forceShow) {
        // With forceShow false these methods do nothing; when true, the tooltip is shown and
        // stepValue is reset so handleStepChange does not show it again.
        if (forceShow) {
            EcgRecordTooltips tooltips = new EcgRecordTooltips(mainActivityViewModel);
            // Step 5 anchors only to the activity's bottom navigation bar.
            tooltips.showHistoryBottomTooltip(this, (BottomNavigationView) requireActivity().findViewById(ViewIds.bottomNavigation));
            mainActivityViewModel.stepValue.setValue(MainActivityViewModel.StepValue.STEP_VALUE_NONE);
        }
    }

    public void showTourStep5Tk(boolean forceShow) {
        if (forceShow) {
            EcgRecordTooltips tooltips = new EcgRecordTooltips(mainActivityViewModel);
            tooltips.showHistoryTooltip(this, requireActivity().findViewById(ViewIds.bottomNavigation));
            mainActivityViewModel.stepValue.setValue(MainActivityViewModel.StepValue.STEP_VALUE_NONE);
        }
    }

    public void showTourStep4(boolean forceShow) {
        if (forceShow) {
            EcgRecordTooltips tooltips = new EcgRecordTooltips(mainActivityViewModel);
            // Anchored both to the bottom navigation and to reportAnchorView from this fragment's
            // layout.
            tooltips.showHistoryTopTooltip(this, requireActivity().findViewById(ViewIds.bottomNavigation), reportAnchorView);
            mainActivityViewModel.stepValue.setValue(MainActivityViewModel.StepValue.STEP_VALUE_NONE);
        }
    }

    public void showTourStep3(boolean forceShow) {
        if (forceShow) {
            EcgRecordTooltips tooltips = new EcgRecordTooltips(mainActivityViewModel);
            // Step 3 shows the same top tooltip as step 4.
            tooltips.showHistoryTopTooltip(this, requireActivity().findViewById(ViewIds.bottomNavigation), reportAnchorView);
            mainActivityViewModel.stepValue.setValue(MainActivityViewModel.StepValue.STEP_VALUE_NONE);
        }
    }

    public void showCareTour() {

        // The care anchor is looked up in the activity, not in this fragment's view.
        View careAnchor = requireActivity().findViewById(ViewIds.careAnchor);
        TutorialOverlays.showStep(
                requireContext(),
                getViewLifecycleOwner(),
                BasicTourNavigation.Positive.BasicTourStep.CARE,
                careAnchor,
                false,
                null,
                null
        );
    }

    public void showHealthHistoryTour() {

        View healthHistoryView =  requireView().findViewById(ViewIds.healthHistoryView);
        // Unlike revealHealthHistory, this shows the overlay right away instead of waiting for
        // layout.
        healthHistoryView.setVisibility(View.VISIBLE);

        TutorialOverlays.showStep(
                requireContext(),
                getViewLifecycleOwner(),
                BasicTourNavigation.Positive.BasicTourStep.HEALTH_HISTORY,
                healthHistoryView,
                false,
                null,
                null
        );
    }

    public void showGenerateReportFromHistory() {

        View anchorView = requireView().findViewById(ViewIds.generateReportView);

        ViewUtils.INSTANCE.onNextLayout(anchorView, () -> generateReportForHistory(anchorView));

    }

    // Shows the tour step that the deeplink passed to the parent fragment asked for.
    public void applyPendingDeeplink() {

        // Steps are compared by reference against the tour constants. The two
        // HISTORY_GENERATE_REPORT constants share one branch, and generateReportForHistory then
        // checks the plan to pick the tooltip.
        if (pendingNavigationTarget == BasicTourNavigation.Positive.KCTourStep.HISTORY_GENERATE_REPORT ||
                pendingNavigationTarget == BasicTourNavigation.Positive.NiterraTourStep.HISTORY_GENERATE_REPORT) {
            showGenerateReportFromHistory();
        } else if (pendingNavigationTarget == BasicTourNavigation.Positive.KCTourStep.INSIGHTS) {

            showInsightsTour();
        } else if (pendingNavigationTarget == BasicTourNavigation.Positive.BasicTourStep.GENERATE_REPORT) {

            showGenerateReportTour();
        } else if (pendingNavigationTarget == BasicTourNavigation.Positive.KCTourStep.EKG_HISTORY_SAVED) {
            // The saved-EKG step opens EKG history through the parent instead of showing a tooltip
            // here.
            HistoryHostFragment parent = (HistoryHostFragment) getParentFragment();
            parent.navigate(NavigationType.EkgHistoryNavigation.INSTANCE);
        } else if (pendingNavigationTarget == BasicTourNavigation.Positive.KCTourStep.CARE)  {
            Fragment parent = getParentFragment();

            // The KCTourStep care step also opens EKG history, and only when the parent is the
            // host fragment.
            if (parent instanceof HistoryHostFragment) {
                ((HistoryHostFragment) parent).navigate(NavigationType.EkgHistoryNavigation.INSTANCE);
            }

        } else if( pendingNavigationTarget == BasicTourNavigation.Positive.BasicTourStep.HEALTH_HISTORY) {
            revealHealthHistory();
        }
        else if( pendingNavigationTarget == BasicTourNavigation.Positive.BasicTourStep.CARE) {
            // The BasicTourStep care step shows the care tooltip, unlike the KCTourStep care
            // branch above, which navigates.
            showCareTour();
        }
    }

    @Override
    public void onQuerySelected(String question) {
        // Shown through the child fragment manager, so the sheet is tied to this fragment's
        // lifecycle.
        AskKardiaChatSheet
                .newInstance(question)
                .show(getChildFragmentManager(), "ask_kardia");
    }
}
