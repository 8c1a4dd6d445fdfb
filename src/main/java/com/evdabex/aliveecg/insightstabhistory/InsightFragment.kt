package com.evdabex.aliveecg.insightstabhistory

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import colors.ColorIds
import app.util2.ClickListener
import app.util2.UpSellNavigator
import app.ui.binding2.NestedScrollCardBinding
import app.chart.format.AccumulatingValueFormatter
import analytics.AnalyticsTracker
import analytics.AppUtils
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.DrawableResources
import com.evdabex.aliveecg.LayoutIds2
import com.evdabex.aliveecg.StringIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.kardiav2.ui.determination.DeterminationActivity
import com.evdabex.aliveecg.kardiav2.ui.profile.FragmentContainerActivity
import com.evdabex.aliveecg.kardiav2.ui.profile.ManageRemindersActivity
import com.evdabex.aliveecg.presenter.bp.RecordBloodPressureActivity
import com.evdabex.ecg.record.ConsumerEkgActivity
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.data.BarEntry
import kotlinx.coroutines.launch

class InsightFragment : InjectableFragment(LayoutIds2.fragment_insight) {

    /**
     * Loaded once when the fragment object is constructed. applyInsightAccess hands this same
     * instance to the view model on every call.
     */
    private val userProfile: UserProfile = UserProfile.load()
    private lateinit var insightViewModel: InsightViewModel
    private lateinit var binding: NestedScrollCardBinding

    /**
     * Registered as a property initializer because a launcher must be registered before the
     * fragment is created. The result code is ignored, so any return from the launched screen
     * reapplies access and restarts the fetches.
     */
    val resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { _ ->
        applyInsightAccess()
        startChartsFlow()
    }

    /**
     * Used for NoDataState of the month chart. Bars and overview are drawn as in SuccessState, and
     * the message is shown in metricValue15.
     */
    private fun renderEkgMonthLoaded(ekgByMonthUiState: InsightViewModel.InsightUiState.NoDataState) {
        setEkgMonthChartData(ekgByMonthUiState.chartData())
        bindEkgMonthOverview(ekgByMonthUiState.overview())
        binding.footerBinding.metricValue15.apply {
            visibility = View.VISIBLE
            text = ekgByMonthUiState.message()
        }
    }

    private fun renderEkgWeekLoaded(ekgByMonthUiState: InsightViewModel.InsightUiState.NoDataState){
        setEkgWeekChartData(ekgByMonthUiState.chartData())
        bindEkgWeekOverview(ekgByMonthUiState.overview())
        binding.footerBinding.metricValue22.apply {
            visibility = View.VISIBLE
            text = ekgByMonthUiState.message()
        }
    }

    private fun renderEkgTimeLoaded(ekgByMonthUiState: InsightViewModel.InsightUiState.NoDataState){
        setTimeChartData(ekgByMonthUiState.chartData())
        bindEkgTimeOverview(ekgByMonthUiState.overview())
        binding.footerBinding.metricValue17.apply {
            visibility = View.VISIBLE
            text = ekgByMonthUiState.message()
        }
    }

    /**
     * This state draws no tag bars, so the chart falls back to the 200 dp height used for an empty
     * list.
     */
    private fun renderEkgTagsLoaded(ekgByMonthUiState: InsightViewModel.InsightUiState.NoDataState){
        setTagsChartData(listOf())
        bindEkgTagsOverview(ekgByMonthUiState.overview())
        binding.footerBinding.metricValue16.apply {
            visibility = View.VISIBLE
            text = ekgByMonthUiState.message()
        }
    }

    /**
     * Can run again after the upsell screen returns, so each view is set from the flag every time
     * instead of only being shown or only hidden.
     */
    private fun applyInsightAccess(){
        insightViewModel.updateUserProfile(userProfile)
        val hasUnlimited = userProfile.isInsightsLocked()
        with(binding){
            with(balloonBinding){
                joinKardiaParentLayout.isVisible = hasUnlimited
            }
            with(footerBinding){
                headerLabel.isVisible = hasUnlimited
                divider5.isVisible = hasUnlimited
                statRowOne.footerDivider.isVisible = hasUnlimited
                textPrimary.isVisible = hasUnlimited
                divider6.isVisible = hasUnlimited
                statRowTwo.footerDivider.isVisible = hasUnlimited

            }
            with(headerBinding){
                bpSampleData.isVisible = hasUnlimited
                viewBPByMonthDisabledOverlay.isVisible = hasUnlimited
                bpInsightOverview.footerDivider.isVisible = hasUnlimited
            }
            with(footerBinding){
                textSecondary.isVisible = hasUnlimited
                divider7.isVisible = hasUnlimited
                statRowFour.footerDivider.isVisible = hasUnlimited
                timeEkgSampleData.isVisible = hasUnlimited
                divider8.isVisible = hasUnlimited
                statRowThree.footerDivider.isVisible = hasUnlimited
            }
            // Only the reminder card follows shouldShowReminders. Every other view in this block
            // follows the single flag from isInsightsLocked.
            cardView.isVisible = insightViewModel.shouldShowReminders()

            chartBinding.tvReminderTitle.text = getString(StringResources.setup_several_alerts)
            chartBinding.tvReminderMessage.text = getString(StringResources.lowreminders)
            chartBinding.btnSetupReminders.isVisible = true

            chartBinding.tvReminderMessage.text = getString(
                StringResources.remindercard,
                AppUtils.reminderCardValue()
            )
        }
    }

    /**
     * The fetches run as sibling coroutines in the view's scope, so they are cancelled when the
     * view is destroyed. Their results reach the screen only through the collectors started in
     * startViewsFlow.
     */
    private fun startChartsFlow() {
        viewLifecycleOwner.lifecycleScope.launch {
            launch {
                insightViewModel.fetchBpByMonth()
            }
            launch {
                insightViewModel.fetchEkgByMonth()
            }
            launch {
                insightViewModel.fetchEkgByWeekDays()
            }
            launch {
                insightViewModel.fetchEkgByTime()
            }
            // Only the tags fetch is tied to RESUMED. It reruns on every resume and is cancelled
            // on pause. While it waits, the outer coroutine stays alive until the view is
            // destroyed. The four fetches above run once per call.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                insightViewModel.fetchEkgByTags()
            }
        }
    }

    /**
     * Also called with a fresh r5.j_2() in the loading and error states to replace what was drawn
     * before. invalidate asks the view to redraw with the new data.
     */
    private fun setCombinedData(combinedData: r5.j_2) {
        with(binding.headerBinding) {
            bpChart.apply {
                data = combinedData
                invalidate()
            }
        }
    }

    /**
     * Fills barChartDaily, the chart configured in setupWeekChart with month labels.
     */
    private fun setEkgMonthChartData(barEntryList: List<BarEntry>){
        with(binding.footerBinding.barChartDaily){
            val dataSet = r5.b_2(barEntryList, "").apply {
                k0(insightViewModel.barColors())
                m0(Typeface.DEFAULT_BOLD)
            }
            val barData = r5.a_2(dataSet).apply {
                B(0.5f)
                t(true)
                v(ContextCompat.getColor(requireContext(), ColorIds.chart_label))
                w(16F)
                u(AccumulatingValueFormatter())
            }
            data = barData
            invalidate()
        }
    }

    /**
     * Fills barChartMonthly, the chart configured in setupDaysChart with weekday labels.
     */
    private fun setEkgWeekChartData(barEntryList: List<BarEntry>){
        with(binding.footerBinding.barChartMonthly) {
            val dataSet = r5.b_2(barEntryList, "").apply {
                k0(insightViewModel.barColors())
                m0(Typeface.DEFAULT_BOLD)
            }
            val barData = r5.a_2(dataSet).apply {
                v(ContextCompat.getColor(requireContext(), ColorIds.chart_label))
                w(16F)
                B(.5f)
                u(AccumulatingValueFormatter())
            }
            data = barData
            invalidate()

        }
    }

    /**
     * Fills barChartWeekly, the chart configured in setupTimeChart with hour labels.
     */
    private fun setTimeChartData(barEntryList: List<BarEntry>){
        with(binding.footerBinding.barChartWeekly) {
            val dataSet = r5.b_2(barEntryList, "").apply {
                k0(insightViewModel.barColors())
                m0(Typeface.DEFAULT_BOLD)
            }
            val barData = r5.a_2(dataSet).apply {
                B(.5f)
                t(false)
                u(s5.g_2(false, "", 0))
            }
            data = barData
            invalidate()
        }
    }

    /**
     * Fills barChartHorizontal, configured in setupTagsChart.
     */
    private fun setTagsChartData(barEntryList: List<BarEntry>){
        with(binding.footerBinding.barChartHorizontal) {
            // Height grows with the number of tag bars, at least 80 when there are any
            minimumHeight = if (barEntryList.isEmpty()) {
                AppUtils.dpToPx(200f, requireContext())
            } else {
                // Each bar takes 52 dp, plus a 10 dp gap between neighbours. Three tags give 3*52
                // + 2*10 = 176 dp. A single tag gives 52 dp, which is raised to 80 dp. An empty
                // list takes 200 dp instead.
                AppUtils.dpToPx(
                    (barEntryList.size * 52f + (barEntryList.size - 1) * 10f).coerceAtLeast(80f),
                    requireContext()
                )
            }.toInt()
            val dataSet = r5.b_2(barEntryList, "").apply {
                j0(ContextCompat.getColor(requireContext(), StringIds.axis_line))
                m0(Typeface.DEFAULT_BOLD)
            }
            val barData = r5.a_2(dataSet).apply {
                t(false)
                C(true)
                A(insightViewModel.tagValueColors())
            }
            data = barData
            invalidate()
        }

    }

    private fun setupBpChart() {
        binding.headerBinding.tvDateRange.text = insightViewModel.dateRangeText()
        with(binding.headerBinding.bpChart) {

            description.g(false)
            // The chart is display-only: pinch and double-tap zoom, clicks and touch are all
            // turned off.
            setPinchZoom(false)
            isClickable = false
            isDoubleTapToZoomEnabled = false
            setTouchEnabled(false)
            setHighlightFullBarEnabled(false)
            setDrawGridBackground(false)
            setDrawBarShadow(false)
            setHighlightFullBarEnabled(false)

            setDrawOrder(
                arrayOf(
                    CombinedChart.a_2.LINE,
                    CombinedChart.a_2.BUBBLE,
                    CombinedChart.a_2.SCATTER
                )
            )
            val rightAxis: q5.i_2 = getAxisRight()
            rightAxis.k0(q5.i_2.b_2.OUTSIDE_CHART)
            rightAxis.S(3, true)
            rightAxis.J(60F)
            rightAxis.I(160F)
            rightAxis.h(ContextCompat.getColor(requireContext(), ColorIds.chart_label))
            rightAxis.i(16F)
            rightAxis.L(false)

            val xAxis: q5.h_2 = this.xAxis
            xAxis.c0(q5.h_2.a_2.BOTTOM)
            xAxis.M(false)
            xAxis.R(3)
            xAxis.H(1f)
            xAxis.k(10F)
            xAxis.J(-.5f)
            xAxis.I(2.5f)
            xAxis.G(ContextCompat.getColor(requireContext(), ColorIds.chart_label))
            xAxis.N(true)
            xAxis.h(ContextCompat.getColor(requireContext(), ColorIds.chart_label))
            xAxis.i(16F)
            xAxis.j(Typeface.DEFAULT_BOLD)

            xAxis.V(object : s5.d_2() {
                override fun a(): Int {
                    return 0
                }

                override fun b(value: Float, axis: q5.a_2?): String {
                    // value.toInt() truncates toward zero, so -0.5 maps to label 0 and 2.7 to
                    // label 2. Any position at or past the end of monthLabels() gets a blank label
                    // instead of an exception.
                    return if (value.toInt() >= insightViewModel.monthLabels().size) {
                        ""
                    } else insightViewModel.monthLabels().get(value.toInt())
                }
            })
            setExtraBottomOffset(8F)
            getAxisLeft().g(false)
        }
    }

    private fun setupWeekChart() {
        binding.footerBinding.metricValue18.text = insightViewModel.dateRangeText()
        with(binding.footerBinding.barChartDaily) {

            description.g(false)
            setPinchZoom(false)
            isClickable = false
            isDoubleTapToZoomEnabled = false
            setTouchEnabled(false)
            setHighlightFullBarEnabled(false)


            val xAxis: q5.h_2 = this.xAxis
            xAxis.c0(q5.h_2.a_2.BOTTOM)
            xAxis.M(false)
            xAxis.R(3)
            xAxis.H(2f)
            xAxis.G(ContextCompat.getColor(requireContext(), StringIds.axis_line))
            xAxis.N(true)
            xAxis.h(ContextCompat.getColor(requireContext(), ColorIds.chart_label))
            xAxis.i(16F)
            xAxis.O(1F)
            xAxis.P(true)
            xAxis.j(Typeface.DEFAULT_BOLD)

            xAxis.V(object : s5.d_2() {
                override fun a(): Int {
                    return 0
                }

                override fun b(value: Float, axis: q5.a_2?): String {
                    // There is no range check here, so this chart must only ask for positions
                    // inside monthLabels(). Anything outside makes get throw
                    // IndexOutOfBoundsException.
                    return insightViewModel.monthLabels().get(value.toInt())
                }
            })

            getAxisLeft().J(0F)
            getAxisLeft().g(false)
            getAxisRight().g(false)
            setExtraBottomOffset(8F)
        }

    }

    private fun setupTimeChart(){
        binding.footerBinding.metricValue20.text = insightViewModel.dateRangeText()
        with(binding.footerBinding.barChartWeekly) {

            description.g(false)
            setPinchZoom(false)
            isClickable = false
            isDoubleTapToZoomEnabled = false
            setTouchEnabled(false)
            setHighlightFullBarEnabled(false)

            val xAxis: q5.h_2 = this.xAxis
            xAxis.c0(q5.h_2.a_2.BOTTOM)
            xAxis.M(false)
            xAxis.S(5, true)
            xAxis.a0(true)
            xAxis.H(2f)
            xAxis.G(ContextCompat.getColor(requireContext(), StringIds.axis_line))
            xAxis.N(true)
            xAxis.h(ContextCompat.getColor(requireContext(), ColorIds.chart_label))
            xAxis.i(16F)
            xAxis.O(1F)
            xAxis.P(true)
            xAxis.j(Typeface.DEFAULT_BOLD)


            xAxis.J(-.5f)
            xAxis.I(23.5f)

            // Inside this with block, context resolves to the chart view's own context, which is
            // never null, rather than to the fragment's nullable one.
            val color = ContextCompat.getColor(context, ColorIds.chart_label)
            xAxis.G(color)
            val startX = 0
            val endX = 18
            val step = 6

            // Limit lines every six hours
            for (x in startX..endX step step) {
                // With 0..18 step 6 this runs for x = 0, 6, 12 and 18. That makes four lines, none
                // at 24.
                val limitLine = q5.g_2(x)
                limitLine.t(color)
                limitLine.u(8f)
                limitLine.v(2f)
                xAxis.l(limitLine)
            }


            xAxis.V(object : s5.d_2() {
                override fun a(): Int {
                    return 0
                }

                override fun b(value: Float, axis: q5.a_2?): String {
                    // Positions must stay inside hourLabels(); an index outside it throws
                    // IndexOutOfBoundsException.
                    return insightViewModel.hourLabels().get(value.toInt())
                }
            })

            getAxisLeft().J(0F)
            getAxisLeft().g(false)
            getAxisRight().g(false)
            setExtraBottomOffset(8F)
        }
    }

    private fun setupDaysChart(){
        binding.footerBinding.metricValue23.text = insightViewModel.dateRangeText()
        with(binding.footerBinding.barChartMonthly) {

            description.g(false)
            setPinchZoom(false)
            isClickable = false
            isDoubleTapToZoomEnabled = false
            setTouchEnabled(false)
            setHighlightFullBarEnabled(false)

            val xAxis: q5.h_2 = this.xAxis
            xAxis.c0(q5.h_2.a_2.BOTTOM)
            xAxis.M(false)
            xAxis.R(7)
            xAxis.H(2f)
            xAxis.G(ContextCompat.getColor(requireContext(), StringIds.axis_line))
            xAxis.N(true)
            xAxis.h(ContextCompat.getColor(requireContext(), ColorIds.chart_label))
            xAxis.i(16F)
            xAxis.O(1F)
            xAxis.P(true)
            xAxis.j(Typeface.DEFAULT_BOLD)


            xAxis.V(object : s5.d_2() {
                override fun a(): Int {
                    return 0
                }

                override fun b(value: Float, axis: q5.a_2?): String {
                    // Positions must stay inside weekDayLabels(); an index outside it throws
                    // IndexOutOfBoundsException.
                    return insightViewModel.weekDayLabels().get(value.toInt())
                }
            })

            getAxisLeft().J(0F)
            getAxisLeft().g(false)
            getAxisRight().g(false)
            setExtraBottomOffset(8F)
        }
    }

    private fun setupTagsChart(){
        binding.footerBinding.metricValue19.text = insightViewModel.dateRangeText()
        with(binding.footerBinding.barChartHorizontal){
            description.g(false)
            setPinchZoom(false)
            isClickable = false
            isDoubleTapToZoomEnabled = false
            setTouchEnabled(false)
            setHighlightFullBarEnabled(false)
            val xAxis: q5.h_2 = this.xAxis
            xAxis.M(false)
            xAxis.H(1F)
            xAxis.c0(q5.h_2.a_2.BOTTOM_INSIDE)
            xAxis.G(ContextCompat.getColor(requireContext(), StringIds.axis_line))
            xAxis.N(false)
            xAxis.h(ContextCompat.getColor(requireContext(), ColorIds.chart_label))
            xAxis.i(16F)
            xAxis.O(1F)
            xAxis.P(true)
            xAxis.j(Typeface.DEFAULT_BOLD)

            getAxisLeft().J(0F)
            getAxisLeft().g(false)
            getAxisRight().g(false)
        }
    }

    /**
     * Collectors run in the view lifecycle scope. They keep running while the fragment is stopped
     * and end with the view, not with the fragment.
     */
    private fun startViewsFlow() {
        viewLifecycleOwner.lifecycleScope.launch {
            launch {
                insightViewModel.bpByMonthUiState.collect { renderBpState(it) }
            }
            launch {
                insightViewModel.ekgByMonthUiState.collect { renderEkgMonthState(it) }
            }
            launch {
                insightViewModel.ekgByWeekDaysUiState.collect { renderEkgWeekState(it) }
            }
            launch {
                insightViewModel.ekgByTimeUiState.collect { renderEkgTimeState(it) }
            }
            launch {
                insightViewModel.ekgByTagsUiState.collect { renderEkgTagsState(it) }
            }
            // The setup calls run once the view lifecycle is at least CREATED. A view lifecycle
            // never drops below CREATED and comes back, so they run once per view.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                setupBpChart()
                setupWeekChart()
                setupTimeChart()
                setupDaysChart()
                setupTagsChart()
            }

        }
    }

    /**
     * Every state first hides the chart message and the loading UI, so each branch only has to
     * show what it needs. IdleState leaves the chart and overview as they were.
     */
    private fun renderBpState(bpByMonthUiState: InsightViewModel.InsightUiEvent) {

        binding.headerBinding.tvChartMsg.apply {
            visibility = View.GONE
        }
        setBpLoading(false)
        when (bpByMonthUiState) {
            InsightViewModel.InsightUiEvent.ErrorState -> {
                showBpEmpty()
                setCombinedData(r5.j_2())
            }

            InsightViewModel.InsightUiEvent.IdleState -> {
            }

            InsightViewModel.InsightUiEvent.LoadingState -> {
                setBpLoading(true)
                setCombinedData(r5.j_2())
            }

            is InsightViewModel.InsightUiEvent.NoDataState -> {
                renderBpLoaded(bpByMonthUiState)
            }

            is InsightViewModel.InsightUiEvent.SuccessState -> {
                setCombinedData(bpByMonthUiState.chartData())
                bindBpOverview(bpByMonthUiState.overview())
            }
        }
    }

    /**
     * Follows the same pattern as renderBpState for the month chart. The message and loading UI
     * are cleared first, IdleState changes nothing, and both error and loading draw
     * emptyBarEntries().
     */
    private fun renderEkgMonthState(ekgByMonthUiState: InsightViewModel.InsightUiState) {
        binding.footerBinding.metricValue15.apply {
            visibility = View.GONE
        }
        setEkgMonthLoading(false)
        when (ekgByMonthUiState) {
            InsightViewModel.InsightUiState.ErrorState -> {
                showEkgMonthEmpty()
                setEkgMonthChartData(insightViewModel.emptyBarEntries())
            }

            InsightViewModel.InsightUiState.IdleState -> {
            }

            InsightViewModel.InsightUiState.LoadingState -> {
                setEkgMonthLoading(true)
                setEkgMonthChartData(insightViewModel.emptyBarEntries())
            }

            is InsightViewModel.InsightUiState.NoDataState -> {
                renderEkgMonthLoaded(ekgByMonthUiState)
            }

            is InsightViewModel.InsightUiState.SuccessState -> {
                setEkgMonthChartData(ekgByMonthUiState.chartData())
                bindEkgMonthOverview(ekgByMonthUiState.overview())
            }
        }
    }

    private fun renderEkgWeekState(ekgByMonthUiState: InsightViewModel.InsightUiState) {
        binding.footerBinding.metricValue22.apply {
            visibility = View.GONE
        }
        setEkgWeekLoading(false)
        when (ekgByMonthUiState) {
            InsightViewModel.InsightUiState.ErrorState -> {
                showEkgWeekEmpty()
                setEkgWeekChartData(insightViewModel.emptyBarEntries())
            }

            InsightViewModel.InsightUiState.IdleState -> {
            }

            InsightViewModel.InsightUiState.LoadingState -> {
                setEkgWeekLoading(true)
                setEkgWeekChartData(insightViewModel.emptyBarEntries())
            }

            is InsightViewModel.InsightUiState.NoDataState -> {
                renderEkgWeekLoaded(ekgByMonthUiState)
            }

            is InsightViewModel.InsightUiState.SuccessState -> {
                setEkgWeekChartData(ekgByMonthUiState.chartData())
                bindEkgWeekOverview(ekgByMonthUiState.overview())
            }
        }
    }

    /**
     * Error and loading here draw emptyTimeEntries() rather than emptyBarEntries(), since this
     * chart is labelled by hourLabels().
     */
    private fun renderEkgTimeState(ekgByMonthUiState: InsightViewModel.InsightUiState) {
        binding.footerBinding.metricValue17.apply {
            visibility = View.GONE
        }
        setEkgTimeLoading(false)
        when (ekgByMonthUiState) {
            InsightViewModel.InsightUiState.ErrorState -> {
                showEkgTimeEmpty()
                setTimeChartData(insightViewModel.emptyTimeEntries())
            }

            InsightViewModel.InsightUiState.IdleState -> {
            }

            InsightViewModel.InsightUiState.LoadingState -> {
                setEkgTimeLoading(true)
                setTimeChartData(insightViewModel.emptyTimeEntries())
            }

            is InsightViewModel.InsightUiState.NoDataState -> {
                renderEkgTimeLoaded(ekgByMonthUiState)
            }

            is InsightViewModel.InsightUiState.SuccessState -> {
                setTimeChartData(ekgByMonthUiState.chartData())
                bindEkgTimeOverview(ekgByMonthUiState.overview())
            }
        }
    }

    /**
     * Error and loading pass an empty list, which also sets the chart back to its 200 dp empty
     * height.
     */
    private fun renderEkgTagsState(ekgByMonthUiState: InsightViewModel.InsightUiState) {
        binding.footerBinding.metricValue16.apply {
            visibility = View.GONE
        }
        setEkgTagsLoading(false)
        when (ekgByMonthUiState) {
            InsightViewModel.InsightUiState.ErrorState -> {
                showEkgTagsEmpty()
                setTagsChartData(listOf())
            }

            InsightViewModel.InsightUiState.IdleState -> {
            }

            InsightViewModel.InsightUiState.LoadingState -> {
                setEkgTagsLoading(true)
                setTagsChartData(listOf())
            }

            is InsightViewModel.InsightUiState.NoDataState -> {
                renderEkgTagsLoaded(ekgByMonthUiState)
            }

            is InsightViewModel.InsightUiState.SuccessState -> {
                setTagsChartData(ekgByMonthUiState.chartData())
                bindEkgTagsOverview(ekgByMonthUiState.overview())
            }
        }
    }

    /**
     * The icon goes at the start edge, which is the right side in right-to-left layouts.
     */
    private fun updateExpandButton(btn: AppCompatButton, isExpanded: Boolean) {
        val drawable = if (isExpanded) DrawableResources.ic_collapse else DrawableResources.ic_expand
        val text = getString(if (isExpanded) StringResources.collapse_info else StringResources.expand_info)

        btn.setText(text)
        btn.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, 0, 0, 0)
    }

    private fun openConsumerEkgActivity() {
        startActivity(
            Intent(
                requireContext(),
                ConsumerEkgActivity::class.java
            )
        )
    }

    private fun bindClickListeners(){
        with(binding){
            balloonBinding.btnUpgrade.setOnClickListener(object : ClickListener {
                override fun doClick(v: View) {
                    UpSellNavigator.startUpSell(requireContext(), resultLauncher = resultLauncher, source = "Insights Tab Upsell")
                }
            })
            footerBinding.actionButton.setOnClickListener(object : ClickListener {
                override fun doClick(v: View) {
                    startActivity(
                        Intent(
                            requireContext(),
                            DeterminationActivity::class.java
                        )
                    )
                }
            })
            headerBinding.btnBpCategories.setOnClickListener(object : ClickListener {
                override fun doClick(v: View) {
                    startActivity(
                        Intent(requireContext(), FragmentContainerActivity::class.java).apply {
                            putExtra(FragmentContainerActivity.showBpCategoriesExtra, true)
                        }
                    )
                }
            })
            chartBinding.btnSetupReminders.setOnClickListener(object : ClickListener {
                override fun doClick(v: View) {
                    // Built with the application context. Launching still goes through the
                    // fragment's startActivity, so it opens from the hosting activity.
                    val intent = Intent(AliveECGApp.getAppContext(), ManageRemindersActivity::class.java)
                    startActivity(intent)
                }
            })

            chartBinding.btnDismiss.setOnClickListener(object : ClickListener {
                override fun doClick(v: View) {
                    cardView.visibility = View.GONE
                    // Stores the dismissal time in milliseconds since the epoch.
                    AppPreferencesActivity.setInsightsRemaindersTimestamp(requireContext(), System.currentTimeMillis())
                }
            })


            with(footerBinding.statRowOne){
                actionButton.setOnClickListener {
                    // The flag is flipped in the view model and then read back, so the label and
                    // the button both follow the stored value.
                    insightViewModel.setMonthInfoExpanded(!insightViewModel.isMonthInfoExpanded())
                    labelOne.isVisible = insightViewModel.isMonthInfoExpanded()
                    updateExpandButton(actionButton, insightViewModel.isMonthInfoExpanded())
                }

                secondaryButton.setOnClickListener(object : ClickListener {
                    override fun doClick(v: View) {
                        openConsumerEkgActivity()
                    }
                })
            }
            with(footerBinding.statRowFour){
                secondaryButton.setOnClickListener(object : ClickListener {
                    override fun doClick(v: View) {
                        openConsumerEkgActivity()
                    }
                })
                actionButton.setOnClickListener {
                    insightViewModel.setTimeInfoExpanded(!insightViewModel.isTimeInfoExpanded())
                    labelOne.isVisible = insightViewModel.isTimeInfoExpanded()
                    updateExpandButton(actionButton, insightViewModel.isTimeInfoExpanded())
                }
            }


            with(footerBinding.statRowTwo){
                actionButton.setOnClickListener {
                    insightViewModel.setWeekDaysInfoExpanded(!insightViewModel.isWeekDaysInfoExpanded())
                    labelOne.isVisible = insightViewModel.isWeekDaysInfoExpanded()
                    updateExpandButton(actionButton, insightViewModel.isWeekDaysInfoExpanded())
                }
                secondaryButton.setOnClickListener(object : ClickListener {
                    override fun doClick(v: View) {
                        openConsumerEkgActivity()
                    }
                })
            }

            with(footerBinding.statRowThree){
                this.secondaryButton.setOnClickListener(object : ClickListener {
                    override fun doClick(v: View) {
                        openConsumerEkgActivity()
                    }
                })
                actionButton.setOnClickListener {
                    insightViewModel.setTagsInfoExpanded(!insightViewModel.isTagsInfoExpanded())
                    labelOne.isVisible = insightViewModel.isTagsInfoExpanded()
                    updateExpandButton(actionButton, insightViewModel.isTagsInfoExpanded())
                }
            }

            with(headerBinding.bpInsightOverview){
                secondaryButton.setOnClickListener(object : ClickListener {
                    override fun doClick(v: View) {
                        startActivity(
                            Intent(
                                requireContext(),
                                RecordBloodPressureActivity::class.java
                            )
                        )
                    }
                })
                actionButton.setOnClickListener {
                    insightViewModel.setBpInfoExpanded(!insightViewModel.isBpInfoExpanded())
                    labelOne.isVisible = insightViewModel.isBpInfoExpanded()
                    updateExpandButton(actionButton, insightViewModel.isBpInfoExpanded())
                }
            }
        }
    }

    private fun bindBpOverview(insightOverView: InsightViewModel.InsightOverView) {
        with(binding.headerBinding.bpInsightOverview) {
            iconTwo.setImageResource(insightOverView.trend().iconRes())
            labelThree.text = insightOverView.description()
            labelOne.text = insightOverView.graphInfo()
            contentLayout.isVisible = insightOverView.showRecordItem()
            labelSeven.text = getString(StringResources.bp_insights)
            secondaryButton.text = getString(StringResources.record_bp)
            labelFour.apply {
                visibility = View.VISIBLE
                text = insightOverView.secondaryDescription()
            }
            iconThree.isVisible = true
            iconTwo.isVisible = insightOverView.showTrend()
            labelThree.isVisible = insightOverView.showTrend()
            insightOverView.secondaryTrend()?.let {
                iconThree.setImageResource(it.iconRes())
            }
        }
    }

    private fun bindEkgMonthOverview(insightOverView: InsightViewModel.InsightOverView) {
        with(binding.footerBinding.statRowOne) {
            iconTwo.setImageResource(insightOverView.trend().iconRes())
            labelThree.text = insightOverView.description()
            labelOne.text = insightOverView.graphInfo()
            contentLayout.isVisible = insightOverView.showRecordItem()
            labelSeven.text = getString(StringResources.ekg_insights)
            secondaryButton.text = getString(StringResources.record_ekg)
        }
    }

    private fun bindEkgWeekOverview(insightOverView: InsightViewModel.InsightOverView) {
        with(binding.footerBinding.statRowTwo) {
            iconTwo.setImageResource(insightOverView.trend().iconRes())
            labelThree.text = insightOverView.description()
            labelOne.text = insightOverView.graphInfo()
            contentLayout.isVisible = insightOverView.showRecordItem()
            labelSeven.text = getString(StringResources.ekg_insights)
            secondaryButton.text = getString(StringResources.record_ekg)
        }
    }

    private fun bindEkgTimeOverview(insightOverView: InsightViewModel.InsightOverView) {
        with(binding.footerBinding.statRowFour) {
            iconTwo.setImageResource(insightOverView.trend().iconRes())
            labelThree.text = insightOverView.description()
            labelOne.text = insightOverView.graphInfo()
            contentLayout.isVisible = insightOverView.showRecordItem()
            labelSeven.text = getString(StringResources.ekg_insights)
            secondaryButton.text = getString(StringResources.record_ekg)
        }
    }

    /**
     * Also resets labelOne and hides iconThree and labelFour on every call, including when loading
     * ends. bindBpOverview shows them again for a loaded state.
     */
    private fun setBpLoading(showLoadingUi: Boolean){
        with(binding.headerBinding) {
            pbChart.isVisible = showLoadingUi
            tvChartMsg.isVisible = showLoadingUi
            tvChartMsg.text = getString(StringResources.loading)
            bpInsightOverview.pbInsightOverview.isVisible = showLoadingUi
            bpInsightOverview.tvInsightOverviewLoadingMsg.isVisible = showLoadingUi
            bpInsightOverview.tvInsightOverviewLoadingMsg.text = getString(StringResources.loading_alt)

            bpInsightOverview.labelThree.isVisible = !showLoadingUi
            bpInsightOverview.iconTwo.isVisible = !showLoadingUi

            bpInsightOverview.labelOne.text = AppUtils.formatHtml(getString(StringResources.bp_numbers_out_of))
            bpInsightOverview.iconThree.visibility = View.GONE
            bpInsightOverview.labelFour.visibility = View.GONE
        }
    }

    /**
     * labelOne is reset to the daily text on every call. A later bindEkgMonthOverview replaces it
     * with graphInfo().
     */
    private fun setEkgMonthLoading(showLoadingUi: Boolean) {
        with(binding.footerBinding) {
            pbChart.isVisible = showLoadingUi
            metricValue15.isVisible = showLoadingUi
            metricValue15.text = getString(StringResources.loading)
            statRowOne.pbInsightOverview.isVisible = showLoadingUi
            statRowOne.tvInsightOverviewLoadingMsg.isVisible = showLoadingUi
            statRowOne.tvInsightOverviewLoadingMsg.text = getString(StringResources.loading_alt)

            statRowOne.labelThree.isVisible = !showLoadingUi
            statRowOne.iconTwo.isVisible = !showLoadingUi

            statRowOne.labelOne.text = getString(StringResources.rooq_in_the_last_daily)

        }
    }

    private fun setEkgWeekLoading(showLoadingUi: Boolean) {
        with(binding.footerBinding) {
            pbEkgByWeekDaysChart.isVisible = showLoadingUi
            metricValue22.isVisible = showLoadingUi
            metricValue22.text = getString(StringResources.loading)
            statRowTwo.pbInsightOverview.isVisible = showLoadingUi
            statRowTwo.tvInsightOverviewLoadingMsg.isVisible = showLoadingUi
            statRowTwo.tvInsightOverviewLoadingMsg.text = getString(StringResources.loading_alt)

            statRowTwo.labelThree.isVisible = !showLoadingUi
            statRowTwo.iconTwo.isVisible = !showLoadingUi

            statRowTwo.labelOne.text = getString(StringResources.rooq_in_the_last_monthly)

        }
    }

    private fun setEkgTimeLoading(showLoadingUi: Boolean) {
        with(binding.footerBinding) {
            pbChartTime.isVisible = showLoadingUi
            metricValue17.isVisible = showLoadingUi
            metricValue17.text = getString(StringResources.loading)
            statRowFour.pbInsightOverview.isVisible = showLoadingUi
            statRowFour.tvInsightOverviewLoadingMsg.isVisible = showLoadingUi
            statRowFour.tvInsightOverviewLoadingMsg.text = getString(StringResources.loading_alt)

            statRowFour.labelThree.isVisible = !showLoadingUi
            statRowFour.iconTwo.isVisible = !showLoadingUi

            statRowFour.labelOne.text = getString(StringResources.your_time_of_day_rooq)

        }
    }

    private fun setEkgTagsLoading(showLoadingUi: Boolean) {
        with(binding.footerBinding) {
            pbChartTags.isVisible = showLoadingUi
            metricValue16.isVisible = showLoadingUi
            metricValue16.text = getString(StringResources.loading)
            statRowThree.pbInsightOverview.isVisible = showLoadingUi
            statRowThree.tvInsightOverviewLoadingMsg.isVisible = showLoadingUi
            statRowThree.tvInsightOverviewLoadingMsg.text = getString(StringResources.loading_alt)

            statRowThree.labelThree.isVisible = !showLoadingUi
            statRowThree.iconTwo.isVisible = !showLoadingUi

            statRowThree.labelOne.text = getString(StringResources.in_tags)

        }
    }

    private fun bindEkgTagsOverview(insightOverView: InsightViewModel.InsightOverView) {
        with(binding.footerBinding.statRowThree) {
            iconTwo.setImageResource(insightOverView.trend().iconRes())
            labelThree.text = insightOverView.description()
            labelOne.text = insightOverView.graphInfo()
            contentLayout.isVisible = insightOverView.showRecordItem()
            labelSeven.text = getString(StringResources.ekg_insights)
            secondaryButton.text = getString(StringResources.record_ekg)
        }
    }

    private fun showBpEmpty(){
        binding.headerBinding.tvChartMsg.apply {
            visibility = View.VISIBLE
            text = getString(StringResources.empty_bp)
        }
        binding.headerBinding.bpInsightOverview.labelThree.text = getString(StringResources.empty_bp)
        binding.headerBinding.bpInsightOverview.iconTwo.isVisible = false
        binding.headerBinding.bpInsightOverview.iconThree.isVisible = false
        binding.headerBinding.bpInsightOverview.labelFour.isVisible = false
    }

    private fun showEkgMonthEmpty(){
        binding.footerBinding.metricValue15.apply {
            visibility = View.VISIBLE

            text = getString(StringResources.empty_bp)
        }
        binding.footerBinding.statRowOne.labelThree.text = getString(StringResources.empty_bp)
        binding.footerBinding.statRowOne.iconTwo.isVisible = false
    }

    private fun showEkgWeekEmpty(){
        binding.footerBinding.metricValue22.apply {
            visibility = View.VISIBLE

            text = getString(StringResources.empty_bp)
        }
        binding.footerBinding.statRowTwo.labelThree.text = getString(StringResources.empty_bp)
        binding.footerBinding.statRowTwo.iconTwo.isVisible = false
    }

    private fun showEkgTimeEmpty(){
        binding.footerBinding.metricValue17.apply {
            visibility = View.VISIBLE

            text = getString(StringResources.empty_bp)
        }
        binding.footerBinding.statRowFour.labelThree.text = getString(StringResources.empty_bp)
        binding.footerBinding.statRowFour.iconTwo.isVisible = false
    }

    private fun showEkgTagsEmpty(){
        binding.footerBinding.metricValue16.apply {
            visibility = View.VISIBLE

            text = getString(StringResources.empty_bp)
        }
        binding.footerBinding.statRowThree.labelThree.text = getString(StringResources.empty_bp)
        binding.footerBinding.statRowThree.iconTwo.isVisible = false
    }

    /**
     * bindBpOverview makes iconThree and labelFour visible and sets iconTwo and labelThree from
     * showTrend, so the hiding below must come after it.
     */
    private fun renderBpLoaded(bpByMonthUiState: InsightViewModel.InsightUiEvent.NoDataState) {
        setCombinedData(bpByMonthUiState.chartData())
        bindBpOverview(bpByMonthUiState.overview())
        binding.headerBinding.tvChartMsg.apply {
            visibility = View.VISIBLE
            text = bpByMonthUiState.message()
        }
        with(binding.headerBinding.bpInsightOverview) {
            iconTwo.isVisible = false
            iconThree.isVisible = false
            labelThree.isVisible = false
            labelFour.isVisible = false
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // binding and insightViewModel are lateinit, so they are assigned before anything else
        // here. Every call below reads them and would throw UninitializedPropertyAccessException
        // otherwise.
        binding = NestedScrollCardBinding.bind(view)
        insightViewModel =  ViewModelProvider(this).get(InsightViewModel::class.java)

        bindClickListeners()
        startViewsFlow()
        // Runs before startChartsFlow so that updateUserProfile has already been called when the
        // fetches start.
        applyInsightAccess()
        startChartsFlow()

        // Sent on every onViewCreated, so a view rebuilt from the back stack or after a
        // configuration change is counted again.
        AnalyticsTracker.trackEvent("Insights Tab Viewed")
    }
}
