/*
 * Hosts the health history screen. When the insights feature is enabled it shows a two-page pager
 * (history, insights) with a tab row; otherwise it places the history screen directly into the
 * container. Sub-screens opened through navigate replace the container contents on the child
 * fragment manager, and a back-stack listener shows the tab row only while that child back stack
 * is empty and the feature is on. Launch arguments can preselect the insights tab through a
 * view-model flag that onCreateView sets and onViewCreated consumes. They can also carry a
 * deeplink, which is routed once to EKG history or to the send-report activity. The tour methods
 * anchor tooltips to activity navigation items or to the insights tab.
 */
package com.evdabex.aliveecg.kardiav2.ui.history

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.pager.FragmentSwapAdapter
import app.ui.binding2.HistoryHostBinding
import analytics.AnalyticsTracker
import analytics.FragmentNavigator2
import app.alrirex.BasicTourNavigation
import app.alrirex.TourTooltips
import app.alrirex.TooltipPresenter
import com.evdabex.aliveecg.AttrIds
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.deeplink.DeeplinkRouter
import com.evdabex.aliveecg.deeplink.KardiaDeeplink
import com.evdabex.aliveecg.insightstabhistory.InsightFragment
import com.evdabex.aliveecg.insightstabhistory.InsightViewModel
import com.evdabex.aliveecg.kardiav2.ui.care.innercircle.SendReportActivity
import com.evdabex.aliveecg.kardiav2.viewmodel.SendReportViewModel
import com.evdabex.aliveecg.presenter.bp.BpExportFragment
import com.evdabex.aliveecg.presenter.bp.BpHistoryFragment
import com.evdabex.aliveecg.presenter.weight.WeightListFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HistoryHostFragment : HistoryHiltFragment(), HistoryNavigator {

    private lateinit var binding: HistoryHostBinding
    private lateinit var insightViewModel: InsightViewModel
    /**
     * Set when a deeplink from the arguments is routed, so a later view recreation on the same
     * instance does not route it again; the savedInstanceState check covers restored instances.
     */
    private var deeplinkHandled = false
    /**
     * Runs on every child back-stack change, so the tab row hides while a sub-screen is pushed and
     * reappears once the stack is empty again.
     */
    private val backStackListener = FragmentManager.OnBackStackChangedListener {
        updateInsightTabVisibility()
    }

    /**
     * Positions follow the addFragment indices in setupViewPager: 0 is history and 1 is insights;
     * any other position gets the fallback title.
     */
    private fun bindTabTitle(tab: TabLayout.Tab, position: Int) {
        tab.text = when (position) {
            0 -> getString(StringResources.historyTabTitle)
            1 -> getString(StringResources.insightsTabTitle)
            else -> getString(StringResources.fallbackTabTitle)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = HistoryHostBinding.inflate(inflater)
        // Scoped to the activity, so the switchToInsightsTab flag is the same instance that other
        // fragments of that activity see.
        insightViewModel = ViewModelProvider(requireActivity())[InsightViewModel::class.java]

        // Show the tabs only when insights are available
        if (insightViewModel.isUserInsightsFeatureEnabled()) {
            setupViewPager()

            // Handle optional arguments
            arguments?.let { bundle ->
                if (!TextUtils.isEmpty(bundle.getString("useCase"))) {
                    if (bundle.getString("useCase") == "accessHeartHealthInsights") {
                        // onViewCreated then opens index 1, InsightFragment, matching the order in setupViewPager.
                        insightViewModel.switchToInsightsTab().value = true // Switch to Insights tab
                    }
                }
            }
        } else {
            // Without insights there is no pager, so the history screen goes straight into
            // historyContainer.
            binding.insightTabLayout.visibility = View.GONE
            binding.viewPager.visibility = View.GONE
            childFragmentManager.beginTransaction()
                .replace(ResourceIds.historyContainer, HealthHistoryFragment())
                .commit()
        }
        // Route a deeplink passed in the arguments
        if (savedInstanceState == null && !deeplinkHandled) {
            DeeplinkRouter.fromBundle(arguments)?.let { deeplink ->
                deeplinkHandled = true
                handleDeeplink(deeplink, arguments)
            }
        }
        // Recomputed after routing, because a deeplink may have called navigate; with the feature
        // off this always yields GONE.
        binding.insightTabLayout.visibility = if (shouldShowInsightTab()) View.VISIBLE else View.GONE

        childFragmentManager.addOnBackStackChangedListener(backStackListener)
        return binding.root
    }

    override fun onDestroyView() {
        // Paired with the add in onCreateView, so a recreated view does not register a second
        // listener on the same child manager.
        childFragmentManager.removeOnBackStackChangedListener(backStackListener)
        super.onDestroyView()
    }

    private fun shouldShowInsightTab(): Boolean {
        return isChildBackStackEmpty() && insightViewModel.isUserInsightsFeatureEnabled()
    }

    private fun selectPage(index: Int) {
        binding.viewPager.setCurrentItem(index)
    }

    private fun isChildBackStackEmpty(): Boolean {
        return childFragmentManager.backStackEntryCount == 0
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reads the flag set in onCreateView and clears it after use. For example, useCase
        // accessHeartHealthInsights opens page 1 once, and the next view creation falls back to
        // page 0.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            if (insightViewModel.switchToInsightsTab().value == true) {
                selectPage(1)
                insightViewModel.switchToInsightsTab().value = false
            } else {
                selectPage(0)
            }
        }
    }

    // Replaces a KCTour deeplink in the arguments with one that keeps only its step
    private fun getArgumentsWithDeeplink(): Bundle? {
        // Edits the fragment's own arguments bundle in place and returns that same bundle; null
        // arguments give null, and any deeplink that is not KCTour is left as it is.
        arguments?.let {
            // API 33 added the typed getParcelable; older releases use the untyped call with a
            // safe cast, so a different deeplink type yields null.
            val kcTourDeepLink = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable(
                    "deeplink_type",
                    KardiaDeeplink.KCTour::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                it.getParcelable<KardiaDeeplink>("deeplink_type") as? KardiaDeeplink.KCTour
            }
            kcTourDeepLink?.let { deepLink ->
                val step = deepLink.step
                it.putParcelable("deeplink_type", KardiaDeeplink.KCTour(step))
            }
        }
        return arguments
    }

    private fun updateInsightTabVisibility() {
        binding.insightTabLayout.visibility = if (shouldShowInsightTab()) View.VISIBLE else View.GONE
    }

    private fun setupViewPager() {
        val adapter = FragmentSwapAdapter(childFragmentManager, viewLifecycleOwner.lifecycle).apply {
            addFragment(0, HealthHistoryFragment())
            addFragment(1, InsightFragment())
        }
        binding.viewPager.adapter = adapter
        TabLayoutMediator(binding.insightTabLayout, binding.viewPager) { tab, position ->
            bindTabTitle(tab, position)
        }.attach()
    }

    fun showHistoryTour() {
        val target = requireActivity().findViewById<View>(ResourceIds.historyNavItem)
        // Nothing is shown if the activity layout has no history nav item; the user's plan decides
        // between the Niterra tour step and the KC tour step.
        target?.let {
            if (UserProfile.load().isNiterraPlan()) {
                TourTooltips.showTooltip(
                    requireContext(),
                    viewLifecycleOwner,
                    BasicTourNavigation.Positive.NiterraTourStep.HISTORY,
                    it,
                    false,
                    null
                )
            } else {
                TooltipPresenter.show(
                    requireContext(),
                    viewLifecycleOwner,
                    BasicTourNavigation.Positive.KCTourStep.HISTORY,
                    it,
                    false,
                    null
                )
            }
        }
    }

    fun showInsightsTour() {
        // Pops the top sub-screen synchronously so the back-stack listener can restore the tab row
        // before the tooltip anchors to tab 1; with insights disabled there are no tabs, so no
        // tooltip is shown.
        childFragmentManager.popBackStackImmediate()
        val target = binding.insightTabLayout.getTabAt(1)?.view
        target?.let {
            TooltipPresenter.show(
                requireContext(),
                viewLifecycleOwner,
                BasicTourNavigation.Positive.KCTourStep.INSIGHTS,
                it,
                false,
                null
            )
        }
    }

    override fun navigate(navigationType: NavigationType) {
        // Hidden up front because every branch shows a sub-screen in historyContainer; the
        // back-stack listener shows it again after the user returns.
        binding.insightTabLayout.visibility = View.GONE

        // Covers every NavigationType subtype, so adding a subtype needs a matching branch here.
        when (navigationType) {
            NavigationType.EkgHistoryNavigation -> {
                AnalyticsTracker.trackEvent("History See EKG History Button Tapped")
                // Only the EKG branch records an analytics event, uses animations and forwards the
                // arguments, with any KCTour deeplink rebuilt by getArgumentsWithDeeplink.
                FragmentNavigator2().replaceFragmentWithAnimations(
                    childFragmentManager,
                    EventListFragment.newInstance(
                        getArgumentsWithDeeplink()
                    ),
                    ResourceIds.historyContainer,
                    true,
                    false,
                    AttrIds.enterAnim,
                    AttrIds.exitAnim,
                    AttrIds.enterAnim,
                    AttrIds.exitAnim
                )
            }
            NavigationType.BloodPressureNavigation -> {
                FragmentNavigator2().replaceFragment(
                    childFragmentManager,
                    BpHistoryFragment(),
                    ResourceIds.historyContainer,
                    true,
                    false
                )
            }
            NavigationType.BloodPressureTrendNavigation->{
                FragmentNavigator2().replaceFragment(
                    childFragmentManager,
                    BpExportFragment(),
                    ResourceIds.historyContainer,
                    true,
                    false
                )
            }
            NavigationType.WeightNavigation->{
                FragmentNavigator2().replaceFragment(
                    childFragmentManager,
                    WeightListFragment(),
                    ResourceIds.historyContainer,
                    true,
                    false
                )
            }
        }

    }
    fun handleDeeplink(kardiaDeeplink: KardiaDeeplink, fwdBundleWithDeeplink: Bundle?) {
        // Only EKG history and on-demand summary deeplinks trigger an action; any other deeplink
        // type is ignored.
        if (kardiaDeeplink is KardiaDeeplink.EkgHistoryScreen){
            navigate(NavigationType.EkgHistoryNavigation)
            return
        }
        else if (kardiaDeeplink is KardiaDeeplink.OnDemandSummary){
            val intentForSendReport = Intent(context, SendReportActivity::class.java)
            val bundle = Bundle()
            // The mode is sent as the enum ordinal, so the receiver must decode it against the
            // same ReportType order, and reordering that enum changes its meaning.
            bundle.putInt(
                "SEND_REPORT_MODE_KEY",
                SendReportViewModel.ReportType.GENERATE_REPORT.ordinal
            )
            intentForSendReport.putExtras(bundle)
            startActivity(intentForSendReport)
        }


    }


    fun showCareTour() {
        // The non-null assertion makes this throw if the activity has no care nav item, whereas
        // showHistoryTour just skips.
        val target =
            requireActivity().findViewById<View>(ResourceIds.careNavItem)!!

        TooltipPresenter.show(
            requireContext(),
            viewLifecycleOwner,
            BasicTourNavigation.Positive.KCTourStep.CARE,
            target,
            false,
            null
        )
    }
}
