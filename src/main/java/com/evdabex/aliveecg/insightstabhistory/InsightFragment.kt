/*
 * Drives an insights screen of five charts: a blood-pressure combined chart and four EKG bar
 * charts, each with an overview row below it. onViewCreated binds the views, fetches the view
 * model, wires clicks, starts one collector per state stream, applies the access flag and then
 * asks the view model to load each chart's data. Every stream value goes through a render*State
 * method. That method first clears the message and loading UI, then picks an empty, loading,
 * no-data or success layout and passes bar entries or CombinedData to a set*ChartData method. The
 * setup* methods fix each chart's axes and label formatters, and those formatters read label lists
 * from the view model by truncated x position. Returning from the upsell screen reapplies access
 * and reloads the charts.
 */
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
import com.evdabex.telecommunication.ColorIds
import app.util2.ClickListener
import app.util2.UpSellNavigator
import app.ui.binding2.NestedScrollCardBinding
import app.chart.format.AccumulatingValueFormatter
import analytics.AnalyticsTracker
import com.evdabex.telekardia.utils.AppUtils
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.DrawableResources
import com.evdabex.aliveecg.LayoutIds2
import app.attrs.StringIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.kardiav2.ui.determination.DeterminationActivity
import com.evdabex.aliveecg.kardiav2.ui.profile.FragmentContainerActivity
import com.evdabex.aliveecg.kardiav2.ui.profile.ManageRemindersActivity
import com.evdabex.aliveecg.presenter.bp.RecordBloodPressureActivity
import com.evdabex.ecg.record.ConsumerEkgActivity
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.StackedValueFormatter
import kotlinx.coroutines.launch

/**
 * The binding and the view model are lateinit and assigned only in onViewCreated. Every method
 * below that touches them must run after that point; calling one earlier throws
 * UninitializedPropertyAccessException.
 */
class InsightFragment : InjectableFragment(LayoutIds2.fragment_insight) {

    /**
     * Loaded once when the fragment object is built. applyInsightAccess reads this same object and
     * hands it to the view model on every call, including after the upsell screen returns.
     */
    private val userProfile: UserProfile = UserProfile.load()
    private lateinit var insightViewModel: InsightViewModel
    private lateinit var binding: NestedScrollCardBinding

    /**
     * Registered in a field initializer, so registration happens during construction, before the
     * fragment starts, as the Activity Result API requires. The result itself is ignored: any
     * return from the launched screen reapplies the access flag and starts a fresh round of chart
     * loading. bindClickListeners passes this launcher to the upsell button.
     */
    val resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { _ ->
        applyInsightAccess()
        startChartsFlow()
    }

    /**
     * Used for NoData of the month chart. Bars and overview are drawn as in Success, and
     * the message is shown in metricValue15.
     */
    private fun renderEkgMonthLoaded(ekgByMonthUiState: InsightViewModel.InsightUiState.NoData) {
        setEkgMonthChartData(ekgByMonthUiState.barEntryList)
        bindEkgMonthOverview(ekgByMonthUiState.insightOverView)
        // The message is shown last. renderEkgMonthState hid metricValue15 and
        // setEkgMonthLoading(false) hid it again, so this is the only step that makes it visible
        // for NoData.
        binding.footerBinding.metricValue15.apply {
            visibility = View.VISIBLE
            text = ekgByMonthUiState.msg
        }
    }

    /**
     * Week counterpart of renderEkgMonthLoaded. Bars go to barChartMonthly through
     * setEkgWeekChartData, the overview goes to statRowTwo and the message goes to metricValue22.
     */
    private fun renderEkgWeekLoaded(ekgByMonthUiState: InsightViewModel.InsightUiState.NoData){
        setEkgWeekChartData(ekgByMonthUiState.barEntryList)
        bindEkgWeekOverview(ekgByMonthUiState.insightOverView)
        binding.footerBinding.metricValue22.apply {
            visibility = View.VISIBLE
            text = ekgByMonthUiState.msg
        }
    }

    /**
     * Time-of-day counterpart. Bars go to barChartWeekly through setTimeChartData, the overview
     * goes to statRowFour and the message goes to metricValue17.
     */
    private fun renderEkgTimeLoaded(ekgByMonthUiState: InsightViewModel.InsightUiState.NoData){
        setTimeChartData(ekgByMonthUiState.barEntryList)
        bindEkgTimeOverview(ekgByMonthUiState.insightOverView)
        binding.footerBinding.metricValue17.apply {
            visibility = View.VISIBLE
            text = ekgByMonthUiState.msg
        }
    }

    /**
     * Tag counterpart, with one difference: the chart always gets an empty list here, whatever
     * barEntryList holds. The horizontal chart therefore shows no bars, and setTagsChartData gives
     * it the 200dp minimum height.
     */
    private fun renderEkgTagsLoaded(ekgByMonthUiState: InsightViewModel.InsightUiState.NoData){
        setTagsChartData(listOf())
        bindEkgTagsOverview(ekgByMonthUiState.insightOverView)
        binding.footerBinding.metricValue16.apply {
            visibility = View.VISIBLE
            text = ekgByMonthUiState.msg
        }
    }

    /**
     * Shows or hides the gated parts of the screen from one flag and fills the reminder card. It
     * also stores the profile on the view model. onViewCreated runs this before startChartsFlow,
     * so the profile is set before any chart data is requested.
     */
    private fun applyInsightAccess(){
        insightViewModel.userProfile = userProfile
        // hasUnlimited is the negation of ekgAndBpInsights. Example: ekgAndBpInsights = true gives
        // false, which hides the balloon card, the footer headers and dividers, and the BP sample
        // data with its overlay; false shows them all.
        val hasUnlimited = !userProfile.ekgAndBpInsights
        with(binding){
            with(balloonBinding){
                itemCard.isVisible = hasUnlimited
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
                metricValue21.isVisible = hasUnlimited
                divider8.isVisible = hasUnlimited
                statRowThree.footerDivider.isVisible = hasUnlimited
            }
            // Only the reminder card follows isUpsellDue. Every other view in this block
            // follows the single flag from isInsightsLocked.
            cardView.isVisible = insightViewModel.isUpsellDue()

            // The reminder card's texts and its visible action button are set on every call,
            // whether or not cardView ends up visible.
            chartBinding.titleText.text = getString(StringResources.setup_several_alerts)
            chartBinding.subtitleText.text = getString(StringResources.lowreminders)
            chartBinding.actionButton.isVisible = true

            chartBinding.subtitleText.text = getString(
                StringResources.remindercard,
                AppUtils.getAppName()
            )
        }
    }

    /**
     * Asks the view model for all five data sets. The four chart requests run as sibling child
     * coroutines, so none waits for another. No return value is read; the render methods are fed
     * by the streams collected in startViewsFlow. Each call launches a new set of requests, once
     * from onViewCreated and again after each return through resultLauncher, and all of them are
     * cancelled with the view's lifecycle scope.
     */
    private fun startChartsFlow() {
        viewLifecycleOwner.lifecycleScope.launch {
            launch {
                insightViewModel.getBpByMonthChartData()
            }
            launch {
                insightViewModel.getEkgByMonthChartData()
            }
            launch {
                insightViewModel.getEkgByWeekDaysChartData()
            }
            launch {
                insightViewModel.getEkgByTimeChartData()
            }
            // The tag-pair request runs again each time the view reaches RESUMED and is cancelled
            // when it drops below that. repeatOnLifecycle suspends until the view is destroyed,
            // which keeps this outer coroutine alive that long.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                insightViewModel.getFrequentEkgTagPairData()
            }
        }
    }

    /**
     * Also called with a fresh CombinedData() in the loading and error states to replace what was drawn
     * before. invalidate asks the view to redraw with the new data.
     */
    private fun setCombinedData(combinedData: CombinedData) {
        with(binding.headerBinding) {
            bpChart.apply {
                data = combinedData
                invalidate()
            }
        }
    }

    /**
     * Fills barChartDaily, which setupWeekChart labels with month names. A bar width of 0.5
     * x-units makes each bar cover half of its slot, so bars centred on whole positions have equal
     * gaps. The colors from tagColorIds() are used in order and wrap around when the list is
     * shorter than the bars. Assigning data replaces the previous BarData, so Loading and Error
     * overwrite old bars with createZeroEntries().
     */
    private fun setEkgMonthChartData(barEntryList: List<BarEntry>){
        with(binding.footerBinding.barChartDaily){
            val dataSet = BarDataSet(barEntryList, "").apply {
                setColors(insightViewModel.tagColorIds())
                setValueTypeface(Typeface.DEFAULT_BOLD)
            }
            val barData = BarData(dataSet).apply {
                setBarWidth(0.5f)
                setHighlightEnabled(true)
                setValueTextColor(ContextCompat.getColor(requireContext(), ColorIds.chart_label))
                setValueTextSize(16F)
                setValueFormatter(AccumulatingValueFormatter())
            }
            data = barData
            invalidate()
        }
    }

    /**
     * Fills barChartMonthly, which setupDaysChart labels with weekdayLabels(). The styling matches
     * the month chart, except that highlighting is left at the library default.
     */
    private fun setEkgWeekChartData(barEntryList: List<BarEntry>){
        with(binding.footerBinding.barChartMonthly) {
            val dataSet = BarDataSet(barEntryList, "").apply {
                setColors(insightViewModel.tagColorIds())
                setValueTypeface(Typeface.DEFAULT_BOLD)
            }
            val barData = BarData(dataSet).apply {
                setValueTextColor(ContextCompat.getColor(requireContext(), ColorIds.chart_label))
                setValueTextSize(16F)
                setBarWidth(.5f)
                setValueFormatter(AccumulatingValueFormatter())
            }
            data = barData
            invalidate()

        }
    }

    /**
     * Fills barChartWeekly, which setupTimeChart labels by hour. No value text color or size is
     * set, so values use the library defaults. StackedValueFormatter with false as its first
     * argument labels a stacked bar once, with its total at the top segment, instead of labelling
     * each segment. The 0 gives no decimals and the empty string gives no suffix.
     */
    private fun setTimeChartData(barEntryList: List<BarEntry>){
        with(binding.footerBinding.barChartWeekly) {
            val dataSet = BarDataSet(barEntryList, "").apply {
                setColors(insightViewModel.tagColorIds())
                setValueTypeface(Typeface.DEFAULT_BOLD)
            }
            val barData = BarData(dataSet).apply {
                setBarWidth(.5f)
                setHighlightEnabled(false)
                setValueFormatter(StackedValueFormatter(false, "", 0))
            }
            data = barData
            invalidate()
        }
    }

    /**
     * Fills barChartHorizontal. All bars share one color read from StringIds.axis_line, while
     * setValueTextColors gives the value labels the tag colors in order. minimumHeight is in
     * pixels, hence the dpToPx call and the Int conversion.
     */
    private fun setTagsChartData(barEntryList: List<BarEntry>){
        with(binding.footerBinding.barChartHorizontal) {
            // Height grows with the number of tag bars, at least 80 when there are any
            minimumHeight = if (barEntryList.isEmpty()) {
                AppUtils.dpToPx(200f, requireContext())
            } else {
                // Example: 3 bars give 3*52 + 2*10 = 176dp. A single bar gives 52dp, which is
                // raised to 80dp. The 10dp term counts only the gaps between bars, so it is one
                // fewer than the bar count.
                AppUtils.dpToPx(
                    (barEntryList.size * 52f + (barEntryList.size - 1) * 10f).coerceAtLeast(80f),
                    requireContext()
                )
            }.toInt()
            val dataSet = BarDataSet(barEntryList, "").apply {
                setColor(ContextCompat.getColor(requireContext(), StringIds.axis_line))
                setValueTypeface(Typeface.DEFAULT_BOLD)
            }
            val barData = BarData(dataSet).apply {
                setHighlightEnabled(false)
                setDrawValues(true)
                setValueTextColors(insightViewModel.tagColorIds())
            }
            data = barData
            invalidate()
        }

    }

    /**
     * Sets up the BP chart: fixed scales, no touch and month-name labels, plus the date range
     * title above it. CombinedChart draws only the data types listed in setDrawOrder. Only line,
     * bubble and scatter data in the CombinedData appear, in that order; bar or candle data would
     * need adding to this list before it could show.
     */
    private fun setupBpChart() {
        binding.headerBinding.tvDateRange.text = insightViewModel.getMonthRangeTitle()
        with(binding.headerBinding.bpChart) {

            description.isEnabled = false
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
                    CombinedChart.DrawOrder.LINE,
                    CombinedChart.DrawOrder.BUBBLE,
                    CombinedChart.DrawOrder.SCATTER
                )
            )
            val rightAxis: YAxis = getAxisRight()
            rightAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
            // With force set to true, the three labels are spread evenly from the minimum to the
            // maximum, giving 60, 110 and 160.
            rightAxis.setLabelCount(3, true)
            rightAxis.setAxisMinimum(60F)
            rightAxis.setAxisMaximum(160F)
            rightAxis.setTextColor(ContextCompat.getColor(requireContext(), ColorIds.chart_label))
            rightAxis.setTextSize(16F)
            rightAxis.setDrawAxisLine(false)

            val xAxis: XAxis = this.xAxis
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
            xAxis.setDrawGridLines(false)
            xAxis.setLabelCount(3)
            xAxis.setAxisLineWidth(1f)
            xAxis.setYOffset(10F)
            // The range -0.5 to 2.5 gives three slots centred on 0, 1 and 2, one per name from
            // lastThreeMonthNames(), with half a slot of margin at each end.
            xAxis.setAxisMinimum(-.5f)
            xAxis.setAxisMaximum(2.5f)
            xAxis.setAxisLineColor(ContextCompat.getColor(requireContext(), ColorIds.chart_label))
            xAxis.setDrawLabels(true)
            xAxis.setTextColor(ContextCompat.getColor(requireContext(), ColorIds.chart_label))
            xAxis.setTextSize(16F)
            xAxis.setTypeface(Typeface.DEFAULT_BOLD)

            xAxis.setValueFormatter(object : IAxisValueFormatter {
                override fun getDecimalDigits(): Int {
                    return 0
                }

                override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                    // value.toInt() truncates toward zero, so -0.5 maps to label 0 and 2.7 to
                    // label 2. Any position at or past the end of lastThreeMonthNames() gets a blank label
                    // instead of an exception.
                    return if (value.toInt() >= insightViewModel.lastThreeMonthNames().size) {
                        ""
                    } else insightViewModel.lastThreeMonthNames().get(value.toInt())
                }
            })
            setExtraBottomOffset(8F)
            getAxisLeft().setEnabled(false)
        }
    }

    /**
     * Configures barChartDaily, the chart setEkgMonthChartData fills, with names from
     * lastThreeMonthNames() on the x axis. Granularity 1 keeps axis labels on whole positions, so
     * value.toInt() in the formatter maps each label to a distinct index.
     */
    private fun setupWeekChart() {
        binding.footerBinding.metricValue18.text = insightViewModel.getMonthRangeTitle()
        with(binding.footerBinding.barChartDaily) {

            description.isEnabled = false
            setPinchZoom(false)
            isClickable = false
            isDoubleTapToZoomEnabled = false
            setTouchEnabled(false)
            setHighlightFullBarEnabled(false)


            val xAxis: XAxis = this.xAxis
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
            xAxis.setDrawGridLines(false)
            xAxis.setLabelCount(3)
            xAxis.setAxisLineWidth(2f)
            xAxis.setAxisLineColor(ContextCompat.getColor(requireContext(), StringIds.axis_line))
            xAxis.setDrawLabels(true)
            xAxis.setTextColor(ContextCompat.getColor(requireContext(), ColorIds.chart_label))
            xAxis.setTextSize(16F)
            xAxis.setGranularity(1F)
            xAxis.setGranularityEnabled(true)
            xAxis.setTypeface(Typeface.DEFAULT_BOLD)

            xAxis.setValueFormatter(object : IAxisValueFormatter {
                override fun getDecimalDigits(): Int {
                    return 0
                }

                override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                    // There is no range check here, so this chart must only ask for positions
                    // inside lastThreeMonthNames(). Anything outside makes get throw
                    // IndexOutOfBoundsException.
                    return insightViewModel.lastThreeMonthNames().get(value.toInt())
                }
            })

            // The left axis is hidden but still sets the value scale for the data, so a minimum of
            // 0 keeps bars rising from zero.
            getAxisLeft().setAxisMinimum(0F)
            getAxisLeft().setEnabled(false)
            getAxisRight().setEnabled(false)
            setExtraBottomOffset(8F)
        }

    }

    /**
     * Configures barChartWeekly, the chart setTimeChartData fills, as a 24-slot hour axis. Labels
     * come from hourLabels() by truncated position, with vertical lines marking every sixth hour.
     */
    private fun setupTimeChart(){
        binding.footerBinding.metricValue20.text = insightViewModel.getMonthRangeTitle()
        with(binding.footerBinding.barChartWeekly) {

            description.isEnabled = false
            setPinchZoom(false)
            isClickable = false
            isDoubleTapToZoomEnabled = false
            setTouchEnabled(false)
            setHighlightFullBarEnabled(false)

            val xAxis: XAxis = this.xAxis
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
            xAxis.setDrawGridLines(false)
            // Worked example: five forced labels across -0.5..23.5 sit 6 units apart, at -0.5,
            // 5.5, 11.5, 17.5 and 23.5. toInt() turns these into indexes 0, 5, 11, 17 and 23, so
            // hourLabels() needs at least 24 entries.
            xAxis.setLabelCount(5, true)
            xAxis.setDrawLimitLinesBehindData(true)
            xAxis.setAxisLineWidth(2f)
            xAxis.setAxisLineColor(ContextCompat.getColor(requireContext(), StringIds.axis_line))
            xAxis.setDrawLabels(true)
            xAxis.setTextColor(ContextCompat.getColor(requireContext(), ColorIds.chart_label))
            xAxis.setTextSize(16F)
            xAxis.setGranularity(1F)
            xAxis.setGranularityEnabled(true)
            xAxis.setTypeface(Typeface.DEFAULT_BOLD)


            // The range -0.5 to 23.5 gives 24 slots centred on 0 through 23, with half a slot of
            // margin at each end.
            xAxis.setAxisMinimum(-.5f)
            xAxis.setAxisMaximum(23.5f)

            // Inside with, context is the chart view's own context, not the fragment's nullable
            // one.
            val color = ContextCompat.getColor(context, ColorIds.chart_label)
            xAxis.setAxisLineColor(color)
            val startX = 0
            val endX = 18
            val step = 6

            // Limit lines every six hours
            for (x in startX..endX step step) {
                // The loop visits 0, 6, 12 and 18, so it adds four lines.
                // setDrawLimitLinesBehindData(true) above places them behind the bars.
                val limitLine = LimitLine(x.toFloat())
                limitLine.lineColor = color
                limitLine.yOffset = 8f
                limitLine.lineWidth = 2f
                xAxis.addLimitLine(limitLine)
            }


            xAxis.setValueFormatter(object : IAxisValueFormatter {
                override fun getDecimalDigits(): Int {
                    return 0
                }

                override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                    // There is no range check. A position outside hourLabels() makes get throw
                    // IndexOutOfBoundsException.
                    return insightViewModel.hourLabels().get(value.toInt())
                }
            })

            getAxisLeft().setAxisMinimum(0F)
            getAxisLeft().setEnabled(false)
            getAxisRight().setEnabled(false)
            setExtraBottomOffset(8F)
        }
    }

    /**
     * Configures barChartMonthly, the chart setEkgWeekChartData fills, with weekdayLabels() on the
     * x axis and seven labels requested. No x range is fixed here, so the axis follows the data's
     * own range.
     */
    private fun setupDaysChart(){
        binding.footerBinding.metricValue23.text = insightViewModel.getMonthRangeTitle()
        with(binding.footerBinding.barChartMonthly) {

            description.isEnabled = false
            setPinchZoom(false)
            isClickable = false
            isDoubleTapToZoomEnabled = false
            setTouchEnabled(false)
            setHighlightFullBarEnabled(false)

            val xAxis: XAxis = this.xAxis
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
            xAxis.setDrawGridLines(false)
            xAxis.setLabelCount(7)
            xAxis.setAxisLineWidth(2f)
            xAxis.setAxisLineColor(ContextCompat.getColor(requireContext(), StringIds.axis_line))
            xAxis.setDrawLabels(true)
            xAxis.setTextColor(ContextCompat.getColor(requireContext(), ColorIds.chart_label))
            xAxis.setTextSize(16F)
            xAxis.setGranularity(1F)
            xAxis.setGranularityEnabled(true)
            xAxis.setTypeface(Typeface.DEFAULT_BOLD)


            xAxis.setValueFormatter(object : IAxisValueFormatter {
                override fun getDecimalDigits(): Int {
                    return 0
                }

                override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                    // Positions must stay inside weekdayLabels(); an index outside it throws
                    // IndexOutOfBoundsException.
                    return insightViewModel.weekdayLabels().get(value.toInt())
                }
            })

            getAxisLeft().setAxisMinimum(0F)
            getAxisLeft().setEnabled(false)
            getAxisRight().setEnabled(false)
            setExtraBottomOffset(8F)
        }
    }

    /**
     * Configures barChartHorizontal, the chart setTagsChartData fills. x labels are turned off, so
     * no formatter is installed. The chart shows only bars and their values, whose colors
     * setTagsChartData sets.
     */
    private fun setupTagsChart(){
        binding.footerBinding.metricValue19.text = insightViewModel.getMonthRangeTitle()
        with(binding.footerBinding.barChartHorizontal){
            description.isEnabled = false
            setPinchZoom(false)
            isClickable = false
            isDoubleTapToZoomEnabled = false
            setTouchEnabled(false)
            setHighlightFullBarEnabled(false)
            val xAxis: XAxis = this.xAxis
            xAxis.setDrawGridLines(false)
            xAxis.setAxisLineWidth(1F)
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE)
            xAxis.setAxisLineColor(ContextCompat.getColor(requireContext(), StringIds.axis_line))
            xAxis.setDrawLabels(false)
            xAxis.setTextColor(ContextCompat.getColor(requireContext(), ColorIds.chart_label))
            xAxis.setTextSize(16F)
            xAxis.setGranularity(1F)
            xAxis.setGranularityEnabled(true)
            xAxis.setTypeface(Typeface.DEFAULT_BOLD)

            getAxisLeft().setAxisMinimum(0F)
            getAxisLeft().setEnabled(false)
            getAxisRight().setEnabled(false)
        }
    }

    /**
     * Starts one collector per state stream, then applies chart setup. Each collector runs in its
     * own child coroutine, so one stream never waits for another stream's values. All collectors
     * stop when the view is destroyed. onViewCreated calls this before startChartsFlow, so the
     * collectors exist before data is requested.
     */
    private fun startViewsFlow() {
        viewLifecycleOwner.lifecycleScope.launch {
            launch {
                insightViewModel.bpByMonthStream.collect { renderBpState(it) }
            }
            launch {
                insightViewModel.ekgByMonthStream.collect { renderEkgMonthState(it) }
            }
            launch {
                insightViewModel.ekgByWeekDaysStream.collect { renderEkgWeekState(it) }
            }
            launch {
                insightViewModel.ekgByTimeStream.collect { renderEkgTimeState(it) }
            }
            launch {
                insightViewModel.frequentTagPairsStream.collect { renderEkgTagsState(it) }
            }
            // The setup block runs when the view lifecycle is at least CREATED. repeatOnLifecycle
            // then suspends until the view is destroyed.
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
     * show what it needs. Idle leaves the chart and overview as they were.
     */
    private fun renderBpState(bpByMonthUiState: InsightViewModel.InsightUiEvent) {

        binding.headerBinding.tvChartMsg.apply {
            visibility = View.GONE
        }
        // setBpLoading(false) also resets labelOne's text and hides iconThree and labelFour. Every
        // branch below therefore starts from that base.
        setBpLoading(false)
        when (bpByMonthUiState) {
            InsightViewModel.InsightUiEvent.Error -> {
                showBpEmpty()
                setCombinedData(CombinedData())
            }

            // Idle still goes through the reset above, so labelOne gets its default text back and
            // iconThree and labelFour stay hidden.
            InsightViewModel.InsightUiEvent.Idle -> {
            }

            InsightViewModel.InsightUiEvent.Loading -> {
                // The chart is emptied with a fresh CombinedData while the progress UI shows.
                setBpLoading(true)
                setCombinedData(CombinedData())
            }

            is InsightViewModel.InsightUiEvent.NoData -> {
                // NoData carries chart data and a message. It is drawn like Success plus the
                // message; see renderBpLoaded.
                renderBpLoaded(bpByMonthUiState)
            }

            is InsightViewModel.InsightUiEvent.Success -> {
                setCombinedData(bpByMonthUiState.combinedData)
                bindBpOverview(bpByMonthUiState.insightOverView)
            }
        }
    }

    /**
     * Follows the same pattern as renderBpState for the month chart. The message and loading UI
     * are cleared first, Idle changes nothing, and both error and loading draw
     * createZeroEntries().
     */
    private fun renderEkgMonthState(ekgByMonthUiState: InsightViewModel.InsightUiState) {
        binding.footerBinding.metricValue15.apply {
            visibility = View.GONE
        }
        setEkgMonthLoading(false)
        when (ekgByMonthUiState) {
            InsightViewModel.InsightUiState.Error -> {
                showEkgMonthEmpty()
                setEkgMonthChartData(insightViewModel.createZeroEntries())
            }

            InsightViewModel.InsightUiState.Idle -> {
            }

            InsightViewModel.InsightUiState.Loading -> {
                setEkgMonthLoading(true)
                setEkgMonthChartData(insightViewModel.createZeroEntries())
            }

            is InsightViewModel.InsightUiState.NoData -> {
                renderEkgMonthLoaded(ekgByMonthUiState)
            }

            is InsightViewModel.InsightUiState.Success -> {
                // Success shows no chart message, since metricValue15 was hidden at the start.
                setEkgMonthChartData(ekgByMonthUiState.barEntryList)
                bindEkgMonthOverview(ekgByMonthUiState.insightOverView)
            }
        }
    }

    /**
     * Week counterpart of renderEkgMonthState for barChartMonthly, metricValue22 and statRowTwo.
     * Error and Loading draw createZeroEntries() in place of old bars.
     */
    private fun renderEkgWeekState(ekgByMonthUiState: InsightViewModel.InsightUiState) {
        binding.footerBinding.metricValue22.apply {
            visibility = View.GONE
        }
        setEkgWeekLoading(false)
        when (ekgByMonthUiState) {
            InsightViewModel.InsightUiState.Error -> {
                showEkgWeekEmpty()
                setEkgWeekChartData(insightViewModel.createZeroEntries())
            }

            InsightViewModel.InsightUiState.Idle -> {
            }

            InsightViewModel.InsightUiState.Loading -> {
                setEkgWeekLoading(true)
                setEkgWeekChartData(insightViewModel.createZeroEntries())
            }

            is InsightViewModel.InsightUiState.NoData -> {
                renderEkgWeekLoaded(ekgByMonthUiState)
            }

            is InsightViewModel.InsightUiState.Success -> {
                setEkgWeekChartData(ekgByMonthUiState.barEntryList)
                bindEkgWeekOverview(ekgByMonthUiState.insightOverView)
            }
        }
    }

    /**
     * Error and loading here draw buildHourEntries() rather than createZeroEntries(), since this
     * chart is labelled by hourLabels().
     */
    private fun renderEkgTimeState(ekgByMonthUiState: InsightViewModel.InsightUiState) {
        binding.footerBinding.metricValue17.apply {
            visibility = View.GONE
        }
        setEkgTimeLoading(false)
        when (ekgByMonthUiState) {
            InsightViewModel.InsightUiState.Error -> {
                showEkgTimeEmpty()
                setTimeChartData(insightViewModel.buildHourEntries())
            }

            InsightViewModel.InsightUiState.Idle -> {
            }

            InsightViewModel.InsightUiState.Loading -> {
                setEkgTimeLoading(true)
                setTimeChartData(insightViewModel.buildHourEntries())
            }

            is InsightViewModel.InsightUiState.NoData -> {
                renderEkgTimeLoaded(ekgByMonthUiState)
            }

            is InsightViewModel.InsightUiState.Success -> {
                setTimeChartData(ekgByMonthUiState.barEntryList)
                bindEkgTimeOverview(ekgByMonthUiState.insightOverView)
            }
        }
    }

    /**
     * Tag counterpart. Error, Loading and NoData all draw an empty list, so in those states the
     * horizontal chart shows no bars and keeps its 200dp minimum. Only Success draws barEntryList
     * and resizes the chart to its bar count.
     */
    private fun renderEkgTagsState(ekgByMonthUiState: InsightViewModel.InsightUiState) {
        binding.footerBinding.metricValue16.apply {
            visibility = View.GONE
        }
        setEkgTagsLoading(false)
        when (ekgByMonthUiState) {
            InsightViewModel.InsightUiState.Error -> {
                showEkgTagsEmpty()
                setTagsChartData(listOf())
            }

            InsightViewModel.InsightUiState.Idle -> {
            }

            InsightViewModel.InsightUiState.Loading -> {
                setEkgTagsLoading(true)
                setTagsChartData(listOf())
            }

            is InsightViewModel.InsightUiState.NoData -> {
                renderEkgTagsLoaded(ekgByMonthUiState)
            }

            is InsightViewModel.InsightUiState.Success -> {
                setTagsChartData(ekgByMonthUiState.barEntryList)
                bindEkgTagsOverview(ekgByMonthUiState.insightOverView)
            }
        }
    }

    /**
     * Sets the button's label and start icon from the flag: expanded shows the collapse icon and
     * text, collapsed shows the expand ones. The relative variant puts the icon at the start side,
     * left in left-to-right layouts and right in right-to-left ones. The zeros leave the other
     * three sides without a drawable.
     */
    private fun updateExpandButton(btn: AppCompatButton, isExpanded: Boolean) {
        val drawable = if (isExpanded) DrawableResources.ic_collapse else DrawableResources.ic_expand
        val text = getString(if (isExpanded) StringResources.collapse_info else StringResources.expand_info)

        btn.setText(text)
        btn.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, 0, 0, 0)
    }

    /**
     * Opens the EKG recording screen. All four EKG overview rows use it for their secondary
     * button.
     */
    private fun openConsumerEkgActivity() {
        startActivity(
            Intent(
                requireContext(),
                ConsumerEkgActivity::class.java
            )
        )
    }

    /**
     * Wires every button once per view. The upsell button passes resultLauncher, so coming back
     * refreshes access and charts. Each expand button flips its own flag in the view model, shows
     * or hides that row's labelOne (the explanation bind*Overview fills) and updates itself
     * through updateExpandButton. Because the flags live in the view model, their values are kept
     * across configuration changes even though the view is rebuilt.
     */
    private fun bindClickListeners(){
        with(binding){
            balloonBinding.actionButton.setOnClickListener(object : ClickListener() {
                override fun doClick(v: View) {
                    UpSellNavigator.openUpSell(requireContext(), resultLauncher = resultLauncher, sourceScreen = "Insights Tab Upsell")
                }
            })
            footerBinding.actionButton.setOnClickListener(object : ClickListener() {
                override fun doClick(v: View) {
                    startActivity(
                        Intent(
                            requireContext(),
                            DeterminationActivity::class.java
                        )
                    )
                }
            })
            headerBinding.btnBpCategories.setOnClickListener(object : ClickListener() {
                override fun doClick(v: View) {
                    startActivity(
                        Intent(requireContext(), FragmentContainerActivity::class.java).apply {
                            putExtra(FragmentContainerActivity.showBpCategoriesExtra, true)
                        }
                    )
                }
            })
            chartBinding.actionButton.setOnClickListener(object : ClickListener() {
                override fun doClick(v: View) {
                    val intent = Intent(AliveECGApp.getAppContext(), ManageRemindersActivity::class.java)
                    startActivity(intent)
                }
            })

            chartBinding.rightImage.setOnClickListener(object : ClickListener() {
                override fun doClick(v: View) {
                    // Closing the reminder card hides it for this view. It also records the
                    // current time in milliseconds through setInsightsRemaindersTimestamp.
                    cardView.visibility = View.GONE
                    AppPreferencesActivity.setInsightsRemaindersTimestamp(requireContext(), System.currentTimeMillis())
                }
            })


            with(footerBinding.statRowOne){
                actionButton.setOnClickListener {
                    // Example: isMonthTab going from false to true shows labelOne and switches the
                    // button to collapse; the next tap reverses both.
                    insightViewModel.isMonthTab = !insightViewModel.isMonthTab
                    labelOne.isVisible = insightViewModel.isMonthTab
                    updateExpandButton(actionButton, insightViewModel.isMonthTab)
                }

                secondaryButton.setOnClickListener(object : ClickListener() {
                    override fun doClick(v: View) {
                        openConsumerEkgActivity()
                    }
                })
            }
            with(footerBinding.statRowFour){
                secondaryButton.setOnClickListener(object : ClickListener() {
                    override fun doClick(v: View) {
                        openConsumerEkgActivity()
                    }
                })
                actionButton.setOnClickListener {
                    insightViewModel.isTimeTab = !insightViewModel.isTimeTab
                    labelOne.isVisible = insightViewModel.isTimeTab
                    updateExpandButton(actionButton, insightViewModel.isTimeTab)
                }
            }


            with(footerBinding.statRowTwo){
                actionButton.setOnClickListener {
                    insightViewModel.isWeekTab = !insightViewModel.isWeekTab
                    labelOne.isVisible = insightViewModel.isWeekTab
                    updateExpandButton(actionButton, insightViewModel.isWeekTab)
                }
                secondaryButton.setOnClickListener(object : ClickListener() {
                    override fun doClick(v: View) {
                        openConsumerEkgActivity()
                    }
                })
            }

            with(footerBinding.statRowThree){
                this.secondaryButton.setOnClickListener(object : ClickListener() {
                    override fun doClick(v: View) {
                        openConsumerEkgActivity()
                    }
                })
                actionButton.setOnClickListener {
                    insightViewModel.isFrequentTab = !insightViewModel.isFrequentTab
                    labelOne.isVisible = insightViewModel.isFrequentTab
                    updateExpandButton(actionButton, insightViewModel.isFrequentTab)
                }
            }

            with(headerBinding.bpInsightOverview){
                secondaryButton.setOnClickListener(object : ClickListener() {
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
                    insightViewModel.isBpTab = !insightViewModel.isBpTab
                    labelOne.isVisible = insightViewModel.isBpTab
                    updateExpandButton(actionButton, insightViewModel.isBpTab)
                }
            }
        }
    }

    /**
     * Fills the BP overview row. iconThree and labelFour are made visible here because
     * setBpLoading(false) hid them; iconTwo and labelThree then follow showBpInsightTrend. When
     * trendsSecondIcon is null, iconThree is still shown but keeps whatever image it already had.
     * For NoData, renderBpLoaded hides four of these views again afterwards, so the order of those
     * calls matters.
     */
    private fun bindBpOverview(insightOverView: InsightViewModel.InsightOverView) {
        with(binding.headerBinding.bpInsightOverview) {
            iconTwo.setImageResource(insightOverView.trendIcon.iconId)
            labelThree.text = insightOverView.insightDesc
            labelOne.text = insightOverView.graphExplanation
            contentLayout.isVisible = insightOverView.showRecordNewItem
            labelSeven.text = getString(StringResources.bp_insights)
            secondaryButton.text = getString(StringResources.record_bp)
            labelFour.apply {
                visibility = View.VISIBLE
                text = insightOverView.insightSecondDesc
            }
            iconThree.isVisible = true
            iconTwo.isVisible = insightOverView.showBpInsightTrend
            labelThree.isVisible = insightOverView.showBpInsightTrend
            insightOverView.trendsSecondIcon?.let {
                iconThree.setImageResource(it.iconId)
            }
        }
    }

    /**
     * Fills statRowOne, the row under the chart setEkgMonthChartData fills. labelOne gets
     * graphExplanation, replacing the fixed text setEkgMonthLoading wrote. contentLayout, which
     * holds the record button, shows only when showRecordNewItem is true.
     */
    private fun bindEkgMonthOverview(insightOverView: InsightViewModel.InsightOverView) {
        with(binding.footerBinding.statRowOne) {
            iconTwo.setImageResource(insightOverView.trendIcon.iconId)
            labelThree.text = insightOverView.insightDesc
            labelOne.text = insightOverView.graphExplanation
            contentLayout.isVisible = insightOverView.showRecordNewItem
            labelSeven.text = getString(StringResources.ekg_insights)
            secondaryButton.text = getString(StringResources.record_ekg)
        }
    }

    /**
     * Same assignments as bindEkgMonthOverview, aimed at statRowTwo under the week chart.
     */
    private fun bindEkgWeekOverview(insightOverView: InsightViewModel.InsightOverView) {
        with(binding.footerBinding.statRowTwo) {
            iconTwo.setImageResource(insightOverView.trendIcon.iconId)
            labelThree.text = insightOverView.insightDesc
            labelOne.text = insightOverView.graphExplanation
            contentLayout.isVisible = insightOverView.showRecordNewItem
            labelSeven.text = getString(StringResources.ekg_insights)
            secondaryButton.text = getString(StringResources.record_ekg)
        }
    }

    /**
     * Same assignments as bindEkgMonthOverview, aimed at statRowFour under the time-of-day chart.
     */
    private fun bindEkgTimeOverview(insightOverView: InsightViewModel.InsightOverView) {
        with(binding.footerBinding.statRowFour) {
            iconTwo.setImageResource(insightOverView.trendIcon.iconId)
            labelThree.text = insightOverView.insightDesc
            labelOne.text = insightOverView.graphExplanation
            contentLayout.isVisible = insightOverView.showRecordNewItem
            labelSeven.text = getString(StringResources.ekg_insights)
            secondaryButton.text = getString(StringResources.record_ekg)
        }
    }

    /**
     * Switches the BP chart and overview between loading and normal. Example: true shows both
     * progress bars and messages and hides labelThree and iconTwo; false does the reverse. The
     * loading texts are written on both paths; with false they sit on hidden views until another
     * method replaces or shows them. Both paths also reset labelOne to the formatted
     * bp_numbers_out_of text and hide iconThree and labelFour, which only bindBpOverview shows
     * again.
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

            bpInsightOverview.labelOne.text = AppUtils.formatText(getString(StringResources.bp_numbers_out_of))
            bpInsightOverview.iconThree.visibility = View.GONE
            bpInsightOverview.labelFour.visibility = View.GONE
        }
    }

    /**
     * Month version for progressOne, metricValue15 and statRowOne. labelOne gets a fixed text that
     * bindEkgMonthOverview later replaces with graphExplanation. Unlike the BP version, it leaves
     * the other overview views alone.
     */
    private fun setEkgMonthLoading(showLoadingUi: Boolean) {
        with(binding.footerBinding) {
            progressOne.isVisible = showLoadingUi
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

    /**
     * Week version for progressTwo, metricValue22 and statRowTwo, with its own fixed labelOne
     * text.
     */
    private fun setEkgWeekLoading(showLoadingUi: Boolean) {
        with(binding.footerBinding) {
            progressTwo.isVisible = showLoadingUi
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

    /**
     * Time-of-day version for progressFour, metricValue17 and statRowFour.
     */
    private fun setEkgTimeLoading(showLoadingUi: Boolean) {
        with(binding.footerBinding) {
            progressFour.isVisible = showLoadingUi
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

    /**
     * Tag version for progressThree, metricValue16 and statRowThree.
     */
    private fun setEkgTagsLoading(showLoadingUi: Boolean) {
        with(binding.footerBinding) {
            progressThree.isVisible = showLoadingUi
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

    /**
     * Same assignments as bindEkgMonthOverview, aimed at statRowThree under the tag chart.
     */
    private fun bindEkgTagsOverview(insightOverView: InsightViewModel.InsightOverView) {
        with(binding.footerBinding.statRowThree) {
            iconTwo.setImageResource(insightOverView.trendIcon.iconId)
            labelThree.text = insightOverView.insightDesc
            labelOne.text = insightOverView.graphExplanation
            contentLayout.isVisible = insightOverView.showRecordNewItem
            labelSeven.text = getString(StringResources.ekg_insights)
            secondaryButton.text = getString(StringResources.record_ekg)
        }
    }

    /**
     * Error layout for BP. The chart message and labelThree both show empty_bp, and the trend
     * icons and second description are hidden. labelThree is visible here only because
     * setBpLoading(false) ran first in renderBpState.
     */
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

    /**
     * Month error layout. The message goes to metricValue15 and statRowOne.labelThree, and the
     * trend icon is hidden; labelThree was made visible by setEkgMonthLoading(false) just before.
     */
    private fun showEkgMonthEmpty(){
        binding.footerBinding.metricValue15.apply {
            visibility = View.VISIBLE

            text = getString(StringResources.empty_bp)
        }
        binding.footerBinding.statRowOne.labelThree.text = getString(StringResources.empty_bp)
        binding.footerBinding.statRowOne.iconTwo.isVisible = false
    }

    /**
     * Week error layout, using metricValue22 and statRowTwo.
     */
    private fun showEkgWeekEmpty(){
        binding.footerBinding.metricValue22.apply {
            visibility = View.VISIBLE

            text = getString(StringResources.empty_bp)
        }
        binding.footerBinding.statRowTwo.labelThree.text = getString(StringResources.empty_bp)
        binding.footerBinding.statRowTwo.iconTwo.isVisible = false
    }

    /**
     * Time-of-day error layout, using metricValue17 and statRowFour.
     */
    private fun showEkgTimeEmpty(){
        binding.footerBinding.metricValue17.apply {
            visibility = View.VISIBLE

            text = getString(StringResources.empty_bp)
        }
        binding.footerBinding.statRowFour.labelThree.text = getString(StringResources.empty_bp)
        binding.footerBinding.statRowFour.iconTwo.isVisible = false
    }

    /**
     * Tag error layout, using metricValue16 and statRowThree.
     */
    private fun showEkgTagsEmpty(){
        binding.footerBinding.metricValue16.apply {
            visibility = View.VISIBLE

            text = getString(StringResources.empty_bp)
        }
        binding.footerBinding.statRowThree.labelThree.text = getString(StringResources.empty_bp)
        binding.footerBinding.statRowThree.iconTwo.isVisible = false
    }

    /**
     * NoData layout for BP. The chart and overview are bound as for Success, then the message is
     * shown and the trend icons and both descriptions are hidden. The hiding must come after
     * bindBpOverview, which makes iconThree and labelFour visible and sets iconTwo and labelThree
     * from showBpInsightTrend.
     */
    private fun renderBpLoaded(bpByMonthUiState: InsightViewModel.InsightUiEvent.NoData) {
        setCombinedData(bpByMonthUiState.combinedData)
        bindBpOverview(bpByMonthUiState.insightOverView)
        binding.headerBinding.tvChartMsg.apply {
            visibility = View.VISIBLE
            text = bpByMonthUiState.msg
        }
        with(binding.headerBinding.bpInsightOverview) {
            iconTwo.isVisible = false
            iconThree.isVisible = false
            labelThree.isVisible = false
            labelFour.isVisible = false
        }

    }

    /**
     * Order matters here. binding comes first, since every later call uses it. Next is the view
     * model, scoped to this fragment by ViewModelProvider(this) so it outlives configuration
     * changes. Then come listeners and collectors, and finally applyInsightAccess, which sets the
     * profile before startChartsFlow requests data.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = NestedScrollCardBinding.bind(view)
        insightViewModel =  ViewModelProvider(this).get(InsightViewModel::class.java)

        bindClickListeners()
        startViewsFlow()
        applyInsightAccess()
        startChartsFlow()

        // Sent from onViewCreated, so it fires once per view creation, including each time the
        // view is rebuilt.
        AnalyticsTracker.trackEvent("Insights Tab Viewed")
    }
}
