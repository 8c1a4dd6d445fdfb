/*
 * Builds the services screen as a ViewPager2 with a tab for each service page that AppInfo
 * enables, and can open a guided tour popup on one of those tabs. onCreateView inflates the
 * binding and reads an optional deeplink argument into deeplinkTour. onViewCreated then builds the
 * pager and tabs before calling showTourPopup, because the tour looks up tabs through the adapter.
 * Tabs are matched to pages by their index in adapter.fragments, and titles are chosen from each
 * page's fragment type.
 */
package com.evdabex.aliveecg.kardiav2.ui.services

import databinding.ServiceTabBinding
import common.AppInfo
import app.pager.FragmentSwapAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.evdabex.aliveecg.AppIds
import com.evdabex.aliveecg.AppStrings
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.deeplink.KardiaDeeplink
import com.evdabex.aliveecg.kardiav2.MainActivity
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import app.alrirex.BasicTourNavigation
import app.alrirex.ServicesTourTooltips
import app.alrirex.TourTooltips
import app.alrirex.TutorialOverlays
import overview.OverviewFragment

class ServiceTabFragment : Fragment() {

    /**
     * Assigned in onCreateView, so it is only valid from that point on.
     */
    private lateinit var binding: ServiceTabBinding
    /**
     * Assigned in setupViewPager during onViewCreated, so findTabForFragment, showCardiologyTab
     * and showCoachingTab must not run before then.
     */
    private lateinit var adapter: FragmentSwapAdapter
    /**
     * Stays null when there is no deeplink argument or when the deeplink is not a tour type, and
     * in that case showTourPopup does nothing.
     */
    private var deeplinkTour: BasicTourNavigation.Positive? = null

    /**
     * Returns the tab at the index of the first page that is an instance of the class, which works
     * because the mediator creates one tab per adapter item in the same order. For example, if
     * only the overview and coaching pages exist, CoachingFragment is at index 1 and gives tab 1,
     * while CardiologyFragment gives -1 and returns null.
     */
    private fun findTabForFragment(fragmentClass: Class<out Fragment>): TabLayout.Tab? {
        val pos = adapter.fragments.indexOfFirst { fragmentClass.isInstance(it) }
        return if (pos != -1) {
            binding.tabs.getTabAt(pos)
        } else {
            null
        }
    }

    private fun setupViewPager(viewPager: ViewPager2) {
        val childFragmentManager = getChildFragmentManager()
        val lifecycle = this.lifecycle
        // Uses the child fragment manager and this fragment's lifecycle, so the pages are owned by
        // this fragment and not by the activity.
        adapter = FragmentSwapAdapter(childFragmentManager, lifecycle)

        // The order of these checks sets the tab order: overview first, then cardiology, with
        // coaching appended last.
        if (AppInfo.isOverviewEnabled()) {
            adapter.addFragment(0, OverviewFragment())
        }
        if (AppInfo.isCardiologyEnabled()) {
            val cardiologyFragment = CardiologyFragment.newInstance()
            adapter.addFragment(adapter.fragments.size, cardiologyFragment)
            if (adapter.fragments.isEmpty()) {
                adapter.replaceFragment(0, cardiologyFragment)
            } else {
                adapter.replaceFragment(adapter.fragments.size - 1, cardiologyFragment)
            }
        }
        if (AppInfo.isCoachingEnabled()) {
            val coachingFragment = CoachingFragment.newInstance()
            adapter.addFragment(adapter.fragments.size, coachingFragment)
        }

        // The adapter must be set before attach, because TabLayoutMediator.attach throws if the
        // ViewPager2 has no adapter.
        viewPager.adapter = adapter

        // The callback runs once per position, and any page of an unlisted type gets a tab with no
        // text.
        TabLayoutMediator(binding.tabs, viewPager) { tab, position ->
            val fragment = adapter.fragments[position]
            tab.text = when (fragment) {
                is OverviewFragment -> getString(AppStrings.overviewTabTitle)
                is CardiologyFragment -> getString(AppStrings.cardiologyTabTitle)
                is CoachingFragment -> getString(AppStrings.coachingTabTitle)
                else -> null
            }
        }.attach()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ServiceTabBinding.inflate(layoutInflater, container, false)

        // Extract deeplink tour from arguments (BasicTourNavigation.Positive)
        val deeplink = arguments?.getParcelable<KardiaDeeplink>("deeplink_type")
        if (deeplink != null) {
            // Only the tour deeplink types carry a tour target, and any other type leaves the
            // current value unchanged.
            deeplinkTour = when (deeplink) {
                is KardiaDeeplink.KCTour -> deeplink.step
                is KardiaDeeplink.BasicTour -> deeplink.step
                is KardiaDeeplink.NiterraTour -> deeplink.step
                is KardiaDeeplink.KardiaCompleteTour -> deeplink.step
                else -> deeplinkTour
            }
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The pager must exist before showTourPopup, because the welnonia and coaching cases
        // look up tabs in it.
        setupViewPager(binding.viewPager)
        showTourPopup()
    }

    private fun showServicesPopup(view: View) {
        ServicesTourTooltips.show(
            requireContext(),
            viewLifecycleOwner,
            BasicTourNavigation.Positive.ServicesTourStep.SERVICES,
            view
        )
    }

    private fun showWelnoniaPopup(anchor: View) {
        // Users on the Niterra plan get that tour's popup, and everyone else gets the basic
        // one, each with its own target.
        if (UserProfile.load().isNiterraPlan) {
            TourTooltips.showTooltip(
                requireContext(),
                viewLifecycleOwner,
                BasicTourNavigation.Positive.NiterraTourStep.WELNONIA,
                anchor,
                false,
                null
            )
        } else {
            TutorialOverlays.showStep(
                requireContext(),
                viewLifecycleOwner,
                BasicTourNavigation.Positive.BasicTourStep.WELNONIA,
                anchor,
                false,
                null,
                null
            )
        }
    }

    private fun showTourPopup() {
        when (deeplinkTour) {
            BasicTourNavigation.Positive.ServicesTourStep.SERVICES -> {
                val activity = activity
                // The anchor view is looked up in the activity's layout, so the popup is only
                // tried under MainActivity and is skipped if that view is not found.
                if (activity is MainActivity) {
                    // anchor the popup on the activity's services view
                    val view = requireActivity().findViewById<View>(AppIds.servicesTourAnchor)
                    // Posting on the anchor view delays the popup by 500 ms instead of showing it
                    // during view creation.
                    view?.postDelayed({showServicesPopup(view)}, 500)
                }
            }
            BasicTourNavigation.Positive.ServicesTourStep.SERVICES_COACHING -> {
                showCoachingTab()
            }
            // Both welnonia targets lead to the same path, and showWelnoniaPopup picks the
            // popup style from the user's profile.
            BasicTourNavigation.Positive.BasicTourStep.WELNONIA, BasicTourNavigation.Positive.NiterraTourStep.WELNONIA -> {
                // select the Cardiology tab
                val tab = findTabForFragment(CardiologyFragment::class.java)
                tab?.select()
                // Nothing is shown if there is no cardiology tab or the tab has no view yet.
                tab?.view?.let { tabView -> tabView.postDelayed({showWelnoniaPopup(tabView)}, 300) }
            }
            else -> {}
        }
    }

    /**
     * Selects the cardiology tab and anchors the popup on that tab's view, and does nothing when
     * cardiology is disabled.
     */
    fun showCardiologyTab() {
        val tab = findTabForFragment(CardiologyFragment::class.java)
        if (tab != null) {
            tab.select()
            ServicesTourTooltips.show(requireContext(), viewLifecycleOwner, BasicTourNavigation.Positive.ServicesTourStep.SERVICES_CARDIOLOGY, tab.view)
        }
    }

    /**
     * Also reached from showTourPopup for the coaching deeplink, and does nothing when coaching is
     * disabled.
     */
    fun showCoachingTab() {
        val tab = findTabForFragment(CoachingFragment::class.java)
        if (tab != null) {
            tab.select()
            ServicesTourTooltips.show(requireContext(), viewLifecycleOwner, BasicTourNavigation.Positive.ServicesTourStep.SERVICES_COACHING, tab.view)
        }
    }
}
