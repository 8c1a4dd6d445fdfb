/*
 * Builds the care screen as a ViewPager2 with tabs whose pages depend on access. With full
 * Telekardia access or finished appointment onboarding there are two pages, a consultation page
 * then the care plan list; otherwise the care plan is the only page. A tour step read from the
 * deeplink argument in onCreate picks the consultation page type. That step also picks which
 * tooltip runPendingTour schedules once the view exists. Teleconsultation deeplinks, from the
 * arguments or from the activity-scoped MainActivityViewModel, move the pager to the booking or
 * appointments page. The shared stepValue LiveData drives the care tooltip on the booking page.
 */
package com.evdabex.aliveecg.kardiav2.ui.care;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.deeplink.DeeplinkRouter;
import com.evdabex.aliveecg.deeplink.KardiaDeeplink;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.MainActivityViewModel;
import com.evdabex.ecg.record.BookingFragment;
import com.evdabex.ecg.record.EcgRecordTooltips;
import com.evdabex.telekardia.AppointmentManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.pager.FragmentSwapAdapter;

import app.careplan.ui.CarePlanListFragment;

import consultations.AppointmentsTabFragment;

import java.util.ArrayList;
import java.util.List;

import analytics.ViewUtils;

import app.alrirex.BasicTourNavigation;
import app.alrirex.TourTooltips;
import app.alrirex.TooltipPresenter;
import app.alrirex.TutorialOverlays;

import kotlin.Unit;

import app.ecg.manager.TelekardiaManager;

public class CareFragment extends Fragment {

    /**
     * Looked up in onCreateView; the tour, deeplink and step handlers all assume these are set, so
     * none of them may run before the view exists.
     */
    ViewPager2 viewPager;
    TabLayout tabLayout;
    FragmentSwapAdapter pagerAdapter;

    private MainActivityViewModel viewModel;
    /**
     * The first page in the two-page layout, either a BookingFragment or the fragment from
     * getTelekardiaFragment; it stays null when only the care plan is shown, so instanceof checks
     * against it then fail.
     */
    private Fragment currentFragment = null;
    /**
     * Tour step from the launching deeplink, or null; it is read in onCreate so it is known before
     * setupPager and runPendingTour use it.
     */
    private BasicTourNavigation.Positive tourType = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The deeplink is a Parcelable under the deeplink_type key; only the three tour kinds set
        // tourType, and any other kind leaves it null.
        if (getArguments() != null) {
            KardiaDeeplink deeplink = getArguments().getParcelable("deeplink_type");
            if (deeplink != null) {
                if (deeplink instanceof KardiaDeeplink.KCTour) {
                    tourType = ((KardiaDeeplink.KCTour) deeplink).getStep();
                } else if (deeplink instanceof KardiaDeeplink.BasicTour) {
                    tourType = ((KardiaDeeplink.BasicTour) deeplink).getStep();
                } else if (deeplink instanceof KardiaDeeplink.NiterraTour) {
                    tourType = ((KardiaDeeplink.NiterraTour) deeplink).getStep();
                }
            }
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root = inflater.inflate(LayoutIds2.fragmentCare, container, false);

        viewPager = root.findViewById(ResourceIds.careViewPager);
        tabLayout = root.findViewById(ResourceIds.careTabLayout);

        // Scoped to the activity, so this fragment shares stepValue and the deeplink LiveData with
        // MainActivity and its other fragments.
        viewModel = new ViewModelProvider(requireActivity()).get(MainActivityViewModel.class);
        setupPager(viewPager);

        // Titles are indexed by pager position, consult first and care plan second, matching the
        // two-page layout from setupPager.
        List<String> myString = new ArrayList<>();
        myString.add(getString(StringResources.careTabConsult));
        myString.add(getString(StringResources.careTabCarePlan));

        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> setTabTitle(myString, tab, position)
        ).attach();

        // Must follow setupPager, which creates the adapter; with a single page the tab row is
        // removed from the layout.
        hideTabsIfSingle();

        // Handle a deeplink passed in the fragment arguments
        if (getArguments() != null) {
            KardiaDeeplink deeplink = DeeplinkRouter.INSTANCE.fromBundle(getArguments());
            if (deeplink != null) {
                handleDeeplink(deeplink);
            }
        }

        // Both observers are bound to the view lifecycle: they detach in onDestroyView, and if the
        // view is recreated they reattach and receive the latest value again.
        viewModel.stepValue.observe(getViewLifecycleOwner(), this::onStepChanged);

        viewModel.getDeeplink().observe(getViewLifecycleOwner(),
                this::handleDeeplink);

        return root;
    }

    private void onStepChanged(MainActivityViewModel.StepValue stepValue) {
        // Posting defers applyStep to a later message on this thread's looper, so its reset of
        // stepValue to STEP_VALUE_NONE happens after the current LiveData dispatch returns instead
        // of inside it.
        new Handler().post(() -> applyStep(stepValue));
    }

    /**
     * With full access or completed onboarding, page 0 is the consultation page and page 1 the
     * care plan. Otherwise the care plan is the only page. Page 0 is a BookingFragment when the
     * user came from the tour tooltip or a WELNONIA tour step. Otherwise it is whatever
     * getTelekardiaFragment returns.
     */
    private void setupPager(ViewPager2 viewPager) {
        // The child fragment manager and this fragment's lifecycle own the pages, so the pages go
        // away with this fragment.
        pagerAdapter = new FragmentSwapAdapter(getChildFragmentManager(), getLifecycle());

        if (new TelekardiaManager().isFullAccess() || AppointmentManager.getInstance().isOnboardingComplete()) {
            if (AppPreferencesActivity.isFromTourTooltip() ||
                tourType == BasicTourNavigation.Positive.BasicTourStep.WELNONIA ||
                tourType == BasicTourNavigation.Positive.NiterraTourStep.WELNONIA) {

                currentFragment = new BookingFragment();
            } else {
                currentFragment = new TelekardiaManager().getTelekardiaFragment();
                if (currentFragment instanceof AppointmentsTabFragment) {
                    AppointmentsTabFragment tab = (AppointmentsTabFragment) currentFragment;
                    // Each time the appointments tab's view owner changes, its book button is
                    // refreshed and the first tab is selected.
                    tab.getViewLifecycleOwnerLiveData().observe(getViewLifecycleOwner(), (lifecycleOwner) ->
                            onFragmentViewCreated(tab, lifecycleOwner)
                    );
                }
            }

            pagerAdapter.addFragment(0, currentFragment);
            pagerAdapter.replaceFragment(0, currentFragment);

            pagerAdapter.addFragment(1, new CarePlanListFragment());
        } else {
            pagerAdapter.addFragment(0, new CarePlanListFragment());
        }

        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Does nothing unless page 0 is a BookingFragment and this screen's view is still up, as the
     * user may leave within the tour's delay. The welnonia hint is anchored on the booking layout.
     */
    private void scrollToTeleconsult() {
        if (getView() != null && currentFragment instanceof BookingFragment) {
            // indexOf gives the pager position of the booking page, which is 0 in the two-page
            // layout.
            viewPager.setCurrentItem(pagerAdapter.getFragments().indexOf(currentFragment));
            ConstraintLayout bookingView = ((BookingFragment) currentFragment).getBookingLayout();

            showWelnoniaHint(bookingView);
        }
    }

    private void handleDeeplink(KardiaDeeplink deeplink) {
        // Only teleconsultation links act; any other deeplink type has no effect. If no page of
        // the wanted type exists, as in the care-plan-only layout, the pager stays where it is.
        if (deeplink instanceof KardiaDeeplink.Teleconsultation) {
            // If user came from tooltip flow, always drop into booking
            if (AppPreferencesActivity.isFromTourTooltip()) {
                for (Fragment fragment : pagerAdapter.getFragments()) {
                    if (fragment instanceof BookingFragment) {
                        viewPager.setCurrentItem(pagerAdapter.getFragments().indexOf(fragment));
                        break;
                    }
                }
                return;
            }

            // Otherwise fallback to normal appointments tab
            for (Fragment fragment : pagerAdapter.getFragments()) {
                if (fragment instanceof AppointmentsTabFragment) {
                    AppointmentsTabFragment tab = (AppointmentsTabFragment) fragment;
                    viewPager.setCurrentItem(pagerAdapter.getFragments().indexOf(fragment));

                    // Only links flagged to begin booking mark the tab as pending; other links
                    // just show it.
                    if (((KardiaDeeplink.Teleconsultation) deeplink).getShouldBeginBooking()) {
                        tab.markPendingBook();
                    }
                    break;
                }
            }
        }
    }

    private void hideTabsIfSingle() {
        // The null check covers a call before setupPager; a count of 1 is the care-plan-only
        // layout.
        if (pagerAdapter != null && pagerAdapter.getItemCount() == 1) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    private static void setTabTitle(List<String> mList, TabLayout.Tab tab, int position) {
        tab.setText(mList.get(position));
    }

    private void showWelnoniaHint(View anchor) {
        // The plan type picks the helper and step: Niterra plans use TourTooltips with the Niterra
        // WELNONIA step, and all others use TutorialOverlays with the basic WELNONIA step.
        UserProfile cardiaUser = UserProfile.load();
        if (cardiaUser.isNiterraPlan()) {
            TourTooltips.showTooltip(requireContext(), getViewLifecycleOwner(),
                    BasicTourNavigation.Positive.NiterraTourStep.WELNONIA, anchor, false, null);
        } else {
            TutorialOverlays.showStep(requireContext(), getViewLifecycleOwner(),
                    BasicTourNavigation.Positive.BasicTourStep.WELNONIA, anchor, false, null, null);
        }
    }

    /**
     * Called from onViewCreated, after the pager exists. The CARE_PLAN tooltip waits for the first
     * layout pass in which the tab row has children, then removes its listener so it shows only
     * once. PROFILE waits for the next layout of the profile nav item. WELNONIA scrolls after a
     * 300 ms delay.
     */
    private void runPendingTour() {
        BasicTourNavigation.Positive tourType = this.tourType;
        // Full access guarantees the two-page layout, so tab 1, the tooltip's target, exists.
        if (tourType == BasicTourNavigation.Positive.KCTourStep.CARE_PLAN
                && new TelekardiaManager().isFullAccess()) {
            tabLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top,
                                           int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Layout can run before the mediator has added tab views; waiting for children
                    // ensures tab 1's view is there.
                    if (tabLayout.getChildCount() > 0) {
                        tabLayout.removeOnLayoutChangeListener(this);
                        showCarePlanTooltip();
                    }
                }
            });
        } else if (tourType == BasicTourNavigation.Positive.KCTourStep.PROFILE) {
            // The profile item is in the activity's bottom navigation, outside this fragment's
            // view, so it is looked up on the activity.
            View toolbar = requireActivity().findViewById(ResourceIds.profileNavItem);
            ViewUtils.INSTANCE.onNextLayout(toolbar, this::onProfileHighlightDone);
        } else if (tourType == BasicTourNavigation.Positive.BasicTourStep.WELNONIA
        || tourType == BasicTourNavigation.Positive.NiterraTourStep.WELNONIA) {
            // The delay lets the pager and booking page lay out first; scrollToTeleconsult itself
            // checks that the view still exists when it fires.
            new Handler().postDelayed(this::scrollToTeleconsult, 300L);
        }
    }

    private void applyStep(MainActivityViewModel.StepValue stepValue) {
        // Only the booking page reacts to steps, and every step value first scrolls the pager to
        // it.
        if (currentFragment instanceof BookingFragment) {
            viewPager.setCurrentItem(pagerAdapter.getFragments().indexOf(currentFragment));
            ConstraintLayout bookingLayout = ((BookingFragment) currentFragment).getBookingLayout();

            if (stepValue == MainActivityViewModel.StepValue.STEP_VALUE_4_NEXT
                    || stepValue == MainActivityViewModel.StepValue.STEP_VALUE_6_BACK_TK) {

                // The care tooltip is anchored on both the activity's bottom navigation and the
                // booking layout.
                new EcgRecordTooltips(viewModel).showCareTooltip(this,
                        (BottomNavigationView) requireActivity().findViewById(ResourceIds.bottomNavigation),
                        bookingLayout);

                // Resetting to NONE stops the tooltip from showing again when the observer
                // re-receives the last value, for example after the view is recreated.
                viewModel.stepValue.setValue(MainActivityViewModel.StepValue.STEP_VALUE_NONE);
            }
        }
    }

    private void onFragmentViewCreated(AppointmentsTabFragment fragment, LifecycleOwner lifecycleOwner) {
        // Selecting tab 0 keeps the consultation tab active whenever its page view is created.
        fragment.updateBookButton();
        tabLayout.selectTab(tabLayout.getTabAt(0));
    }

    /**
     * Returns Unit because onNextLayout takes a Kotlin function that returns Unit.
     */
    private Unit onProfileHighlightDone() {
        showProfileTooltip();
        return Unit.INSTANCE;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        runPendingTour();
    }

    public void showCarePlanTooltip() {
        // Tab 1 is the care plan tab; it is absent in the single-page layout, and then no tooltip
        // is shown.
        TabLayout.Tab tab = tabLayout.getTabAt(1);
        if (tab == null) return;

        TabLayout.TabView tabView = tab.view;

        TooltipPresenter.show(
                requireContext(),
                getViewLifecycleOwner(),
                BasicTourNavigation.Positive.KCTourStep.CARE_PLAN,
                tabView,
                false,
                null
        );
    }

    public void showProfileTooltip() {
        // The profile item lives in MainActivity's layout; under any other host, or when detached,
        // nothing is shown.
        if (getActivity() == null || !(getActivity() instanceof MainActivity)) {
            return;
        }

        View view = getActivity().findViewById(ResourceIds.profileNavItem);

        TooltipPresenter.show(
                requireContext(),
                getViewLifecycleOwner(),
                BasicTourNavigation.Positive.KCTourStep.PROFILE,
                view,
                false,
                null
        );
    }
}
