/*
 * Builds the data behind the history Insights charts: EKG counts per month, per hour and per
 * weekday, frequent determination-and-tag pairs, and monthly blood-pressure averages. Each public
 * get…Data method launches on Dispatchers.Default. When userProfile.isBasic() it publishes fixed
 * samples; otherwise it queries dbRepository and publishes Success, NoData or Error to a private
 * MutableStateFlow that is exposed read-only. The premium EKG paths collect observeEcgCount(), and
 * the tag path also combines observeEventCount(), so they recompute on each count change; the BP
 * path reads once. Overview builders turn counts into a TrendIcon, a message and a record-new
 * flag, and the tag builders also refresh determinationLabels, which stays index-aligned with the
 * bars.
 */
package com.evdabex.aliveecg.insightstabhistory

import com.evdabex.aliveecg.BloodPressureDetermination
import com.evdabex.telekardia.utils.AppUtils
import analytics.DeterminationMapper
import analytics.ViewUtils
import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.database.wrapper.AliveDaoFacade
import app.util2.DateTimeUtil
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.R
import com.evdabex.aliveecg.UserProfile
import com.evdabex.data.models.BpDatabaseItem
import com.evdabex.data.models.insightstabhistory.EkgByTimeData
import com.evdabex.data.models.insightstabhistory.EkgByTimeTrendData
import com.evdabex.data.models.insightstabhistory.EkgWithTagPairData
import com.github.mikephil.charting.charts.ScatterChart
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.ScatterData
import com.github.mikephil.charting.data.ScatterDataSet
import java.util.ArrayList
import java.util.Calendar
import java.util.LinkedHashMap
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import logging.Logger2
import org.joda.time.DateTime

/**
 * context formats strings and converts dp to px; dbRepository supplies every count, row and BP
 * record used by the premium paths.
 */
class InsightViewModel(private val context: Context,
    val dbRepository : AliveDaoFacade) : ViewModel() {

    val loadingState = MutableLiveData<Boolean>(false)

    // Set to true to have the history host open on the Insights tab; it clears the flag on use.
    private val switchToInsights = MutableLiveData<Boolean>(false)

    /**
     * Hands out the mutable LiveData itself, so callers can both observe it and set or clear the
     * flag.
     */
    fun switchToInsightsTab(): MutableLiveData<Boolean> = switchToInsights

    var isMonthTab: Boolean = false
    var isTimeTab: Boolean = false
    var isWeekTab: Boolean = false
    var isFrequentTab: Boolean = false
    var isBpTab: Boolean = false

    /**
     * Every chart stream starts at Idle. As StateFlows they keep only the latest state and skip a
     * value equal to the current one, so a repeated Loading object is not emitted again.
     */
    private val _ekgByMonth = MutableStateFlow<InsightUiState>(InsightUiState.Idle)
    val ekgByMonthStream: Flow<InsightUiState> get() = _ekgByMonth

    private val _ekgByTime = MutableStateFlow<InsightUiState>(InsightUiState.Idle)
    val ekgByTimeStream: Flow<InsightUiState> get() = _ekgByTime

    private val _ekgByWeekDays = MutableStateFlow<InsightUiState>(InsightUiState.Idle)
    val ekgByWeekDaysStream: Flow<InsightUiState> get() = _ekgByWeekDays

    private val _frequentTagPairs = MutableStateFlow<InsightUiState>(InsightUiState.Idle)
    val frequentTagPairsStream: Flow<InsightUiState> get() = _frequentTagPairs

    /**
     * BP uses InsightUiEvent because its chart needs CombinedData (average lines plus monthly
     * dots) rather than a list of bars.
     */
    private val _bpByMonth = MutableStateFlow<InsightUiEvent>(InsightUiEvent.Idle)
    val bpByMonthStream : Flow<InsightUiEvent> get() = _bpByMonth

    /**
     * Labels for the frequent-tag chart, index-aligned with its bars. They are replaced by
     * getFrequentTagEkgPairingDataForBasic and buildTagPairEntries, both running in
     * Default-dispatcher coroutines.
     */
    var determinationLabels: List<String> = ArrayList()
    /**
     * Loaded once when the view model is created; every isBasic() and feature check reads this
     * snapshot until the property is reassigned.
     */
    var userProfile: UserProfile = UserProfile.load()

    /**
     * NoData still carries chart data and an overview, so the view can draw an empty chart with a
     * placeholder message; Error carries nothing.
     */
    sealed interface InsightUiEvent {
        object Loading : InsightUiEvent
        data class Success(val combinedData: CombinedData, val insightOverView: InsightOverView) : InsightUiEvent
        data class NoData(val msg: String, val combinedData: CombinedData, val insightOverView: InsightOverView) : InsightUiEvent
        object Error : InsightUiEvent
        object Idle : InsightUiEvent
    }
    sealed interface InsightUiState {
        object Loading : InsightUiState
        data class Success(val barEntryList: List<BarEntry>, val insightOverView: InsightOverView) : InsightUiState
        data class NoData(val msg: String, val barEntryList: List<BarEntry>, val insightOverView: InsightOverView) : InsightUiState
        object Error : InsightUiState
        object Idle : InsightUiState
    }

    /**
     * Text and icons shown beside a chart. insightSecondDesc and trendsSecondIcon are set only by
     * the BP paths, and buildBpOverview turns showBpInsightTrend off when either compared month
     * has a 0f systolic average.
     */
    data class InsightOverView(val trendIcon : TrendIcon, val insightDesc : SpannableString, val graphExplanation : String,
                               val showRecordNewItem : Boolean, val insightSecondDesc : String? = null,
                               val trendsSecondIcon: TrendIcon? = null, val showBpInsightTrend : Boolean = true)
    /**
     * Each value carries the drawable resource id for its icon; NoEKG also serves as the BP and
     * tag empty-state icon.
     */
    enum class TrendIcon(val iconId: Int) {
        UP(R.drawable.ic_trend_up),
        DOWN(R.drawable.ic_trend_down),
        FLAT(R.drawable.ic_trend_flat),
        NoEKG(R.drawable.ic_trend_no_ekg),
        AGGREGATE(R.drawable.ic_trend_aggregate),
        BULB(R.drawable.ic_trend_bulb)
    }

    /**
     * Only non-basic profiles can be due. The result is true when the stored reminder timestamp is
     * 0 or AppUtils.daysBetween from it to now exceeds 365; for example, a timestamp from 400 days
     * ago gives 400 > 365 and returns true. Basic profiles always get false.
     */
    fun isUpsellDue(): Boolean {
        return if(!userProfile.isBasic()) {
            val lastReminderTimestamp = AppPreferencesActivity.getInsightsRemaindersTimestamp(context)
            val date = AppUtils.daysBetween(DateTime(lastReminderTimestamp), DateTime.now())
            lastReminderTimestamp.toInt() == 0 || date > 365
        } else {
            false
        }
    }

    fun isUserInsightsFeatureEnabled(): Boolean {
        return userProfile.ekgAndBpInsights
    }

    // Create LineData
    private fun buildBpLineData(averageSys: Float, averageDia: Float, bpLineColorInt: Int): LineData {
        val tempLineData = LineData()
        // lineDataSetEntryList1 for line chart
        var lineDataSetEntryList1 = ArrayList<Entry>()
        // Starting at -0.5 and stepping 1.5 while below 3 gives x = -0.5, 1.0 and 2.5, so the line
        // overhangs the month dots at x 0 and x 2 by half a slot.
        var index = 0.5f - 1f// Circle will start from X value 0.0f
        while(index < 3f) {
            lineDataSetEntryList1.add(
                Entry(index,averageSys))
            index += 1.5f
        }
        val lineDataSet1 = LineDataSet(lineDataSetEntryList1, "Line DataSet")
        styleLineDataSet(lineDataSet1, bpLineColorInt)
        tempLineData.addDataSet(lineDataSet1)
        // lineDataSetEntryList2 for line chart
        val lineDataSetEntryList2 = ArrayList<Entry>()
        lineDataSetEntryList2.apply {
            // index is shared with the first loop and ends at 4.0 there. Resetting it here is what
            // gives the diastolic line the same three x positions; without it the loop would add
            // nothing.
            index = 0.5f - 1f // Circle will start from X value 0.0f
            while(index < 3) {
                add(Entry(index,averageDia))
                index += 1.5f
            }
        }
        val lineDataSet2 = LineDataSet(lineDataSetEntryList2, "Line DataSet")
        styleLineDataSet(lineDataSet2, bpLineColorInt)
        tempLineData.addDataSet(lineDataSet2)
        return tempLineData
    }

    /**
     * Places one systolic dot and one diastolic dot per month at x = list index, oldest month
     * first. Both data sets use the same colour list, so dot i of each set takes colour i.
     */
    private fun buildMonthlyScatterData(averageBpPairByMonth: List<Pair<Float, Float>>, bpCircleColorList : List<Int>) : ScatterData {
        val tempScatterData = ScatterData()
        // ScatterData for systolic
        var scatterDataSetEntryList = java.util.ArrayList<Entry>()
        averageBpPairByMonth.forEachIndexed { index, pair ->
            scatterDataSetEntryList.add(Entry(index.toFloat(), pair.first))
        }

        val lineDataSet1 = ScatterDataSet(scatterDataSetEntryList, "Scatter DataSet")
        styleScatterDataSet(lineDataSet1, bpCircleColorList)
        tempScatterData.addDataSet(lineDataSet1)

        // ScatterData for diastolic
        scatterDataSetEntryList = java.util.ArrayList()
        averageBpPairByMonth.forEachIndexed { index, pair ->
            scatterDataSetEntryList.add(Entry(index.toFloat(), pair.second))
        }

        val lineDataSet2 = ScatterDataSet(scatterDataSetEntryList, "Scatter DataSet")
        styleScatterDataSet(lineDataSet2, bpCircleColorList)
        tempScatterData.addDataSet(lineDataSet2)

        return tempScatterData
    }

    /**
     * CombinedData keeps one data object per chart type, so the line data and scatter data set
     * here sit side by side instead of replacing each other.
     */
    private fun buildBpLineCombined(averageSys: Float, averageDia: Float, bpLineColorInt: Int,
        averageBpPairByMonth: List<Pair<Float, Float>>, bpCircleColorList: List<Int>): CombinedData {
        val combinedData = CombinedData()
        combinedData.setData(buildBpLineData(averageSys, averageDia, bpLineColorInt))
        combinedData.setData(buildMonthlyScatterData(averageBpPairByMonth, bpCircleColorList))
        return combinedData
    }

    /**
     * Lines go on the right axis, like the scatter dots, so both share one scale. Values and point
     * circles are hidden so only the curve shows.
     */
    private fun styleLineDataSet(dataSet1: LineDataSet, lineColorInt : Int): LineDataSet {
        dataSet1.color = lineColorInt
        dataSet1.lineWidth = 2f
        dataSet1.mode = LineDataSet.Mode.CUBIC_BEZIER
        dataSet1.setDrawValues(false)
        dataSet1.setDrawCircles(false)
        dataSet1.axisDependency = YAxis.AxisDependency.RIGHT
        return dataSet1
    }

    /**
     * Dots are 12 dp converted to pixels through context, and the colour list is applied per entry
     * index.
     */
    private fun styleScatterDataSet(dataSet1: ScatterDataSet, circleColorList: List<Int>): ScatterDataSet {
        dataSet1.setScatterShape(ScatterChart.ScatterShape.CIRCLE)
        dataSet1.setColors(circleColorList)
        dataSet1.setDrawValues(false)
        dataSet1.scatterShapeSize = AppUtils.dpToPx(12f, context)
        dataSet1.axisDependency = YAxis.AxisDependency.RIGHT
        return dataSet1
    }

    /**
     * For premium users the launched coroutine stays in collectLatest while the count flow emits.
     * It ends only when viewModelScope is cancelled or the flow completes, and each further call
     * starts another collector writing to the same state.
     */
    fun getEkgByMonthChartData() {
        viewModelScope.launch(Dispatchers.Default) {
            if (userProfile.isBasic()) {
                emitSampleEkgMonth()
            } else {
                _ekgByMonth.value = InsightUiState.Loading
                getEkgByMonthChartDataForPremium()
            }
        }
    }

    /**
     * Basic users see fixed sample bars and an UP trend message built with the sample value "40",
     * with showRecordNewItem false.
     */
    private fun emitSampleEkgMonth() {
        _ekgByMonth.value = InsightUiState.Success(
            sampleBarEntriesPremium(),
            InsightOverView(
                TrendIcon.UP,
                SpannableString(AliveECGApp.getAppContext().getString(R.string.comparison_last_month_message,"40")),
                ViewUtils.getAppString(R.string.ekg_history_comparison_title),false))
    }

    /**
     * Recomputes on every EKG total emitted by observeEcgCount; collectLatest drops an unfinished
     * pass when a newer total arrives. The current window runs from startOfMonthsAgo(now, 2) to
     * now, and the comparison window from startOfMonthsAgo(now, 5) to endOfMonthsAgo(now, 3), i.e.
     * month offsets 2–0 against 5–3. Any exception from the flow or the queries sets Error and is
     * logged.
     */
    private suspend fun getEkgByMonthChartDataForPremium() {
        try {
            dbRepository.observeEcgCount().flowOn(Dispatchers.Default).collectLatest { ekgCount ->
                val currentDate = DateTime.now()
                val pre3MonthsStartDate = DateTimeUtil.startOfMonthsAgo(currentDate, 2)
                val previous3MonthsStartDate = DateTimeUtil.startOfMonthsAgo(currentDate, 5)
                val previous3MonthsEndDate = DateTimeUtil.endOfMonthsAgo(currentDate, 3)
                val ekgCountInPrevious3Months =
                    dbRepository.countEcgsInRange(previous3MonthsStartDate.millis, previous3MonthsEndDate.millis)
                val ekgCountInRangeLast3Months =
                    dbRepository.countEcgsInRange(pre3MonthsStartDate.millis, currentDate.millis)
                // The all-time total is checked first, so a user with no EKGs ever gets the
                // general placeholder rather than the last-three-months one. Both NoData cases
                // show three zero bars.
                if (ekgCount == 0) {
                    _ekgByMonth.value = InsightUiState.NoData(
                        ViewUtils.getAppString(R.string.no_ekg_placeholder), createZeroEntries(),
                        buildMonthOverview(ekgCountInRangeLast3Months, ekgCountInPrevious3Months, ekgCount)
                    )
                } else if (ekgCountInRangeLast3Months == 0) {
                    _ekgByMonth.value = InsightUiState.NoData(
                        ViewUtils.getAppString(R.string.no_ekg_placeholder_last_3_months), createZeroEntries(),
                        buildMonthOverview(ekgCountInRangeLast3Months, ekgCountInPrevious3Months, ekgCount)
                    )
                } else {
                    _ekgByMonth.value = InsightUiState.Success(
                        buildMonthBarEntries(),
                        buildMonthOverview(ekgCountInRangeLast3Months, ekgCountInPrevious3Months, ekgCount)
                    )
                }
            }
        } catch (ex : Exception) {
            _ekgByMonth.value = InsightUiState.Error
            Logger2.d("Exception while getting EKG Insights Data ${ex.message}")
        }
    }

    /**
     * Same split as the month chart: basic users get the sample hour chart, while premium users
     * set Loading and keep collecting EKG totals.
     */
    fun getEkgByTimeChartData() {
        viewModelScope.launch(Dispatchers.Default) {
            if (userProfile.isBasic()) {
                getEkgCountByTimeChartDataForBasic()
            } else {
                _ekgByTime.value = InsightUiState.Loading
                getEKGByTimeChartDataForPremium()
            }
        }
    }

    /**
     * Publishes a fixed 24-bar hour sample and a message built with "7pm", from a further
     * coroutine in viewModelScope.
     */
    private fun getEkgCountByTimeChartDataForBasic() {
        viewModelScope.launch(Dispatchers.Default) {
            _ekgByTime.value = InsightUiState.Success(sampleDayBarEntries(),
                InsightOverView(TrendIcon.AGGREGATE,
                    SpannableString(AliveECGApp.getAppContext().getString(R.string.most_common_time_message,"7pm")), ViewUtils.getAppString(R.string.ekg_by_time_range_title),false))

        }
    }

    /**
     * Uses the same branching as the month path, but only the last-three-months window. Success
     * bars come from buildDayBarsFromData, and buildEkgOverview supplies the text in all three
     * branches.
     */
    private suspend fun getEKGByTimeChartDataForPremium() {
        try {
            dbRepository.observeEcgCount().flowOn(Dispatchers.Default).collectLatest { ekgCount ->
                val currentDate = DateTime.now()
                val pre3MonthsStartDate = DateTimeUtil.startOfMonthsAgo(currentDate, 2)
                val ekgCountInRangeLast3Months =
                    dbRepository.countEcgsInRange(pre3MonthsStartDate.millis,currentDate.millis)
                if (ekgCount == 0) {
                    _ekgByTime.value = InsightUiState.NoData(
                        ViewUtils.getAppString(R.string.no_ekg_placeholder),createZeroEntries(),
                        buildEkgOverview(
                            ekgCountInRangeLast3Months,
                            pre3MonthsStartDate.millis,
                            currentDate.millis, ekgCount
                        )
                    )
                } else {
                    if(ekgCountInRangeLast3Months == 0) {
                        _ekgByTime.value = InsightUiState.NoData(
                            ViewUtils.getAppString(R.string.no_ekg_placeholder_last_3_months),
                            createZeroEntries(),
                            buildEkgOverview(
                                ekgCountInRangeLast3Months,
                                pre3MonthsStartDate.millis,
                                currentDate.millis, ekgCount
                            )
                        )
                    }
                    else
                        _ekgByTime.value = InsightUiState.Success(buildDayBarsFromData(),
                            buildEkgOverview(
                                ekgCountInRangeLast3Months,
                                pre3MonthsStartDate.millis,
                                currentDate.millis, ekgCount
                            )
                        )
                }
            }

        } catch (ex : Exception) {
            _ekgByTime.value = InsightUiState.Error
            Logger2.d("Exception while getting EKG Insights Data ${ex.message}")
        }
    }

    /**
     * Returns noOfEntries bars at x 0…n-1, each with four zero stacks in the green, yellow,
     * orange, grey order used by colorCountsToArray; for example, createZeroEntries(7) covers the
     * seven weekday slots.
     */
    fun createZeroEntries(noOfEntries : Int = 3): List<BarEntry> =
        mutableListOf<BarEntry>().apply {
            repeat(noOfEntries) { add(BarEntry(it.toFloat(), floatArrayOf(0f, 0f, 0f, 0f))) }
        }

    /**
     * Returns 24 empty four-stack bars at x 1…24.
     */
    fun buildHourEntries(): List<BarEntry> = mutableListOf<BarEntry>().apply {
        for (hour in 1..24) {
            add(BarEntry(hour.toFloat(), floatArrayOf(0f, 0f, 0f, 0f)))
        }
    }

    /**
     * Produces 25 labels for x slots 0…24, all blank except four. Slot 0 shows hour 0, and slots
     * 5, 11 and 17 show hours 6, 12 and 18 because i + 1 is formatted; for example, i = 11 formats
     * hour 12.
     */
    fun hourLabels(): List<String> = mutableListOf<String>().apply {
        for (i in 0..24) {
            when (i) {
                0 -> add(DateTimeUtil.formatHourOfDay(i, context, false))
                5, 11, 17 -> add(DateTimeUtil.formatHourOfDay(i + 1, context, false))
                else -> add("")
            }
        }
    }

    /**
     * Seven labels, Sunday first, each cut to the first three characters of the localized name
     * from dayLabel.
     */
    fun weekdayLabels(): List<String> = mutableListOf<String>().apply {
        for (i in 0..6) {
            add(dayLabel(i).take(3))
        }
    }

    /**
     * Colours follow the same green, yellow, orange, grey order as the stacked values, so stack i
     * is drawn with colour i.
     */
    fun tagColorIds(): List<Int> =
        listOf(R.color.determination_green, R.color.determination_yellow, R.color.determination_orange,
            R.color.determination_grey).map { ViewUtils.getColorCompat(it) }

    /**
     * Steps back two months, then forward one at a time, so names come oldest first to match bars
     * x 0…2. Calendar carries across years, so in January this yields the short names for
     * November, December and January.
     */
    fun lastThreeMonthNames(): List<String> = mutableListOf<String>().apply {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.MONTH, -2)
        repeat(3) {
            add(calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) ?: "")
            calendar.add(Calendar.MONTH, 1)
        }
    }

    /**
     * The start month is two months back, but the year printed is the current one. In January, for
     * example, the title reads November's short name, a dash, January's short name, then this
     * year.
     */
    fun getMonthRangeTitle(): String {
        val calendar = Calendar.getInstance()
        val endMonth = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) ?: ""
        val endYear = calendar.get(Calendar.YEAR)
        calendar.add(Calendar.MONTH, -2)
        val startMonth = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) ?: ""
        return "$startMonth - $endMonth $endYear"
    }

    /**
     * Three stacked bars: x 0 is the month two back, x 1 the previous month, and x 2 the current
     * month up to now. Each bar is built from the colour-keyed map returned by
     * queryEcgCountsByDay.
     */
    private fun buildMonthBarEntries(): List<BarEntry> {
        val now = DateTime.now()
        val monthStart = DateTimeUtil.startOfMonth(now)
        val previousMonthStart = DateTimeUtil.startOfMonthsAgo(now, 1)
        val previousMonthEnd = DateTimeUtil.endOfMonthsAgo(now, 1)
        val twoMonthsAgoStart = DateTimeUtil.startOfMonthsAgo(now, 2)
        val twoMonthsAgoEnd = DateTimeUtil.endOfMonthsAgo(now, 2)

        val currentCounts = dbRepository.queryEcgCountsByDay(monthStart.millis,now.millis)
        val previousCounts = dbRepository.queryEcgCountsByDay(previousMonthStart.millis, previousMonthEnd.millis)
        val olderCounts = dbRepository.queryEcgCountsByDay(twoMonthsAgoStart.millis, twoMonthsAgoEnd.millis)
        return mutableListOf(
            BarEntry(0f, colorCountsToArray(olderCounts)),
            BarEntry(1f, colorCountsToArray(previousCounts)),
            BarEntry(2f, colorCountsToArray(currentCounts))
        )
    }

    /**
     * Reads the four upper-case colour keys into a fixed green, yellow, orange, grey array.
     * Missing keys become 0 and other keys are ignored; for example, {GREEN=3, GREY=1} gives [3,
     * 0, 0, 1].
     */
    private fun colorCountsToArray(mapValue: Map<String, Int>): FloatArray {
        val greenCount = mapValue["GREEN"]?.toFloat() ?: 0f
        val yellowCount = mapValue["YELLOW"]?.toFloat() ?: 0f
        val orangeCount = mapValue["ORANGE"]?.toFloat() ?: 0f
        val greyCount = mapValue["GREY"]?.toFloat() ?: 0f
        return floatArrayOf(greenCount, yellowCount, orangeCount, greyCount)
    }

    /**
     * Keeps the rows whose hourOfTheDay equals hr and stores each row's count under its colour; if
     * two rows share a colour, the later one overwrites rather than adds. The weekday caller
     * passes a day index here, so in that case hourOfTheDay holds the weekday.
     */
    private fun determinationCountsFor(values: List<EkgByTimeData>, hr: Int): FloatArray {
        val countsByColor = LinkedHashMap<String, Int>()
        values.filter { it.hourOfTheDay == hr }.forEach {
            countsByColor[it.determinationColor] = it.determinationCount
        }
        return colorCountsToArray(countsByColor)
    }

    /**
     * Builds 25 bars at x 0…24, one per hourOfTheDay value, from the last-three-months rows; hours
     * without rows get four zero stacks.
     */
    private fun buildDayBarsFromData(): List<BarEntry> {
        val currentDate = DateTime.now()
        val pre3MonthsStartDate = DateTimeUtil.startOfMonthsAgo(currentDate, 2)
        val ekgByHour = dbRepository.queryDailyEkgs(pre3MonthsStartDate.millis, currentDate.millis)
        val barEntryList = ArrayList<BarEntry>()
        for (hour in 0..24) {
            barEntryList.add(BarEntry(hour.toFloat(), determinationCountsFor(ekgByHour, hour)))
        }
        return barEntryList
    }

    /**
     * Builds seven bars at x 0…6, matched against the hourOfTheDay field of queryEkgsInRange rows;
     * dayLabel treats 0 as Sunday.
     */
    private fun buildWeekDayBarEntries(): List<BarEntry> {
        val currentDate = DateTime.now()
        val pre3MonthsStartDate = DateTimeUtil.startOfMonthsAgo(currentDate, 2)
        val ekgByWeekDay = dbRepository.queryEkgsInRange(pre3MonthsStartDate.millis, currentDate.millis)
        val barEntryList = ArrayList<BarEntry>()
        for (day in 0..6) {
            barEntryList.add(BarEntry(day.toFloat(), determinationCountsFor(ekgByWeekDay, day)))
        }
        return barEntryList
    }

    /**
     * ekgCountPremium is the last-three-months count. No EKGs at all, or none in the window, both
     * give NoEKG with the record prompt. A positive count names the top hours from
     * describeTopHours with the AGGREGATE icon, and a negative count falls back to the general
     * placeholder.
     */
    private fun buildEkgOverview(ekgCountPremium : Int, pre3MonthsStartDate : Long, currentDate : Long, totalEkgCount : Int): InsightOverView {
        val insightDesc: SpannableString
        val showRecordNewItem: Boolean
        val trendIcon: TrendIcon
        if(totalEkgCount == 0) {
            insightDesc = SpannableString(ViewUtils.getAppString(R.string.no_ekg_placeholder))
            showRecordNewItem = true
            trendIcon = TrendIcon.NoEKG
        } else {
            if(ekgCountPremium == 0) {
                insightDesc = SpannableString(ViewUtils.getAppString(R.string.no_ekg_placeholder_last_3_months))
                showRecordNewItem = true
                trendIcon = TrendIcon.NoEKG
            } else {
                if (ekgCountPremium > 0) {
                    val topThree =
                        describeTopHours(pre3MonthsStartDate,currentDate)
                    insightDesc = SpannableString(
                        context.getString(
                            R.string.most_common_time_message,
                            topThree
                        )
                    )
                    showRecordNewItem = false
                    trendIcon = TrendIcon.AGGREGATE
                } else {
                    insightDesc = SpannableString(ViewUtils.getAppString(R.string.no_ekg_placeholder))
                    showRecordNewItem = true
                    trendIcon = TrendIcon.NoEKG
                }
            }
        }
        return InsightOverView(
            trendIcon = trendIcon, insightDesc = insightDesc,
            graphExplanation = ViewUtils.getAppString(R.string.ekg_by_time_range_title),
            showRecordNewItem = showRecordNewItem)
    }

    /**
     * Reads queryDailyTrends rows and treats row 0 as the leading hour. With three rows, the
     * forEach returns from this function at the first row whose count differs from row 0. If rows
     * 0 and 1 tie, it gives row 2's hour when row 2 counts more; otherwise it gives rows 0 and 1
     * ordered by hour and joined with the localized "and". If rows 0 and 1 differ, it gives row 0
     * alone. Equal counts on all three list them by hour as "a, b and c". With two rows, a tie
     * lists both by hour, else row 0; one row gives its hour, and any other size gives "".
     */
    private fun describeTopHours(pre3MonthsStartDate: Long,
        currentDate: Long): String {
        val getAllEkgHoursFromDb = dbRepository.queryDailyTrends(pre3MonthsStartDate,currentDate)
        return when {
            getAllEkgHoursFromDb.size == 3 -> {
                // For example, counts 5, 5, 3 at hours 19, 8, 14: row 2 is the first to differ,
                // rows 0 and 1 tie, and 3 is not above 5, so hours 8 and 19 are returned in that
                // order.
                getAllEkgHoursFromDb.forEach {
                    if (getAllEkgHoursFromDb[0].determinationCount != it.determinationCount) {
                        return when {
                            getAllEkgHoursFromDb[0].determinationCount == getAllEkgHoursFromDb[1].determinationCount -> {
                                when {
                                    getAllEkgHoursFromDb[2].determinationCount > getAllEkgHoursFromDb[0].determinationCount -> {
                                        formatHour(getAllEkgHoursFromDb[2].hourOfTheDay)
                                    }

                                    else -> {
                                        val top2List =
                                            getAllEkgHoursFromDb.take(2)
                                                .sortedBy { hourData -> hourData.hourOfTheDay }
                                        "${formatHour(top2List[0].hourOfTheDay)} ${
                                            ViewUtils.getAppString(
                                                R.string.and
                                            )
                                        } ${formatHour(top2List[1].hourOfTheDay)}"
                                    }
                                }
                            }

                            else -> {
                                formatHour(getAllEkgHoursFromDb[0].hourOfTheDay)
                            }
                        }
                    }
                }
                val sortedList = getAllEkgHoursFromDb.sortedBy { it.hourOfTheDay }
                "${formatHour(sortedList[0].hourOfTheDay)}, ${
                    formatHour(
                        sortedList[1].hourOfTheDay
                    )
                } ${
                    ViewUtils.getAppString(
                        R.string.and
                    )
                } ${formatHour(sortedList[2].hourOfTheDay)}"
            }

            getAllEkgHoursFromDb.size == 2 -> {
                when {
                    getAllEkgHoursFromDb[0].determinationCount == getAllEkgHoursFromDb[1].determinationCount -> {
                        val sortedList =
                            getAllEkgHoursFromDb.sortedBy { it.hourOfTheDay }
                        "${formatHour(sortedList[0].hourOfTheDay)} ${
                            ViewUtils.getAppString(
                                R.string.and
                            )
                        } ${formatHour(sortedList[1].hourOfTheDay)}"
                    }

                    else -> {
                        formatHour(getAllEkgHoursFromDb[0].hourOfTheDay)
                    }
                }
            }

            getAllEkgHoursFromDb.size == 1 -> formatHour(getAllEkgHoursFromDb[0].hourOfTheDay)
            else -> ""
        }
    }

    // Joins the week days that share the highest count, e.g. "Monday, Tuesday and Friday"
    private fun describeTopDays(startMillis: Long, endMillis: Long): String {
        // Expects rows with tied top counts to sit next to each other at the start, with the
        // weekday index in hourOfTheDay. The loop appends "Day, " while a row's count equals the
        // next row's. For example, counts 6, 6, 1 for days 0, 3 build "Sunday, ";
        // ViewUtils.replaceLast turns that comma into " and", and appending the final day gives
        // "Sunday and Wednesday".
        val topDays = dbRepository.queryTrendsInRange(startMillis, endMillis)
        if (topDays.isEmpty()) {
            return ""
        }
        var index = 0
        var days = ""
        while (index + 1 < topDays.size &&
            topDays[index].determinationCount == topDays[index + 1].determinationCount) {
            days += dayLabel(topDays[index].hourOfTheDay) + ", "
            index++
        }
        // days is blank only when the loop never ran (a single row, or the first two counts
        // differ), so the single top day is returned on its own.
        return if (days.isBlank()) {
            days + dayLabel(topDays[index].hourOfTheDay)
        } else {
            ViewUtils.replaceLast(days, ",", " " + ViewUtils.getAppString(R.string.and)) +
                dayLabel(topDays[index].hourOfTheDay)
        }
    }

    /**
     * Passes true to formatHourOfDay, whereas the axis labels in hourLabels pass false.
     */
    private fun formatHour(hour : Int) : String {
        return DateTimeUtil.formatHourOfDay(hour,context,true)
    }

    /**
     * Basic users get sample BP data. Premium users set Loading, then read the database once in
     * this coroutine with no flow to observe, so later BP changes need another call.
     */
    fun getBpByMonthChartData() {
        viewModelScope.launch(Dispatchers.Default) {
            if (userProfile.isBasic()) {
                getBpByMonthChartDataForBasic()
            } else {
                _bpByMonth.value = InsightUiEvent.Loading
                getBpByMonthChartDataForPremium()
            }
        }
    }

    /**
     * Fixed sample: three monthly pairs, sample circle colours, flat lines at 90 and 120, and
     * messages filled with fixed sample numbers. The result is always Success with the BULB second
     * icon.
     */
    private fun getBpByMonthChartDataForBasic() {
        viewModelScope.launch(Dispatchers.Default) {
            val averageBpPairByMonth = mutableListOf<Pair<Float, Float>>(Pair(76f, 110f),
                Pair(75f, 105f),Pair(72f, 98f))
            val avgDeter = ViewUtils.getColorCompat(R.color.bp_sample_second_month)
            val bpCircleColorList = sampleBpCircleColors()
            val combinedData = buildBpLineCombined(90f,120f,avgDeter,averageBpPairByMonth,bpCircleColorList)
            val msg = AliveECGApp.getAppContext().getString(R.string.bp_comparison_last_3_months_message,142,95,129,78)
            val styledInsightText = SpannableString(msg)
            val graphExplanation = ViewUtils.getAppString(R.string.bp_history_comparison_title)
            val secondInsight = AliveECGApp.getAppContext().getString(R.string.bp_3month_average_message,135,87)
            val insightOverview = InsightOverView(trendIcon = TrendIcon.AGGREGATE,
                insightDesc = styledInsightText, graphExplanation = graphExplanation,
                showRecordNewItem = false, insightSecondDesc = secondInsight,
                trendsSecondIcon = TrendIcon.BULB)

            _bpByMonth.value = InsightUiEvent.Success(combinedData,insightOverview)
        }
    }

    /**
     * Queries BP records with date strings from DateTime.toString(), which Joda-Time renders as
     * ISO-8601, whereas the EKG queries take epoch millis. Each returned JSON string is parsed
     * into a BpDatabaseItem with the app's Gson.
     */
    private fun getBpByMonthChartDataForPremium() {
        try {
            val totalBpCount = dbRepository.countBpRecords()
            val currentDate = DateTime.now()
            val pre3MonthsStartDate = DateTimeUtil.startOfMonthsAgo(currentDate, 2)
            val bpCountLast3Months =
                dbRepository.countBpRecordsBetween(pre3MonthsStartDate.toString(), currentDate.toString())
            val currentMonthStart = DateTimeUtil.startOfMonth(currentDate)
            val priorMonthStart = DateTimeUtil.startOfMonthsAgo(currentDate, 1)
            val priorMonthEnd = DateTimeUtil.endOfMonthsAgo(currentDate, 1)
            val twoMonthsAgoStart = DateTimeUtil.startOfMonthsAgo(currentDate, 2)
            val twoMonthsAgoEnd = DateTimeUtil.endOfMonthsAgo(currentDate, 2)

            val last3MonthsJson =
                dbRepository.queryIdsByDateRange(pre3MonthsStartDate.toString(), currentDate.toString())
            val currentMonthJson =
                dbRepository.queryIdsByDateRange(currentMonthStart.toString(), currentDate.toString())
            val priorMonthJson =
                dbRepository.queryIdsByDateRange(priorMonthStart.toString(), priorMonthEnd.toString())
            val twoMonthsAgoJson =
                dbRepository.queryIdsByDateRange(twoMonthsAgoStart.toString(), twoMonthsAgoEnd.toString())

            val currentMonthItems = currentMonthJson.map { AliveECGApp.getGson().fromJson(it, BpDatabaseItem::class.java) }
            val priorMonthItems = priorMonthJson.map { AliveECGApp.getGson().fromJson(it, BpDatabaseItem::class.java) }
            val twoMonthsAgoItems = twoMonthsAgoJson.map { AliveECGApp.getGson().fromJson(it, BpDatabaseItem::class.java) }
            val last3MonthsItems = last3MonthsJson.map { AliveECGApp.getGson().fromJson(it, BpDatabaseItem::class.java) }

            // average() of an empty list is NaN, and NaN.toInt() is 0, so a month without readings
            // averages to 0f. Other averages are truncated; for example, systolic 120 and 121 give
            // 120.5 and then 120f.
            val diastolicAverage3Months = last3MonthsItems.map { it.diastolic }.average().toInt().toFloat()
            val systolicAverage3Months = last3MonthsItems.map { it.systolic }.average().toInt().toFloat()
            val diastolicAverageCurrentMonth = currentMonthItems.map { it.diastolic }.average().toInt().toFloat()
            val systolicAverageCurrentMonth = currentMonthItems.map { it.systolic }.average().toInt().toFloat()
            val diastolicAverageTwoMonthsAgo = twoMonthsAgoItems.map { it.diastolic }.average().toInt().toFloat()
            val systolicAverageTwoMonthsAgo = twoMonthsAgoItems.map { it.systolic }.average().toInt().toFloat()

            // Monthly (systolic, diastolic) averages, oldest month first
            val averageBpPairByMonth = mutableListOf(
                Pair(systolicAverageTwoMonthsAgo, diastolicAverageTwoMonthsAgo),
                Pair(priorMonthItems.map { it.systolic }.average().toInt().toFloat(),
                    priorMonthItems.map { it.diastolic }.average().toInt().toFloat()),
                Pair(systolicAverageCurrentMonth, diastolicAverageCurrentMonth)
            )
            // One circle colour per month, oldest first, taken from the background resource that
            // BloodPressureDetermination.fromValues returns for that month's averages.
            val bpCircleColorList = averageBpPairByMonth.map {
                ViewUtils.getColorCompat(BloodPressureDetermination.fromValues(it.first, it.second).backgroundResId)
            }

            // Both empty cases send an empty CombinedData. buildBpOverview receives the month two
            // back as its "prior" month, so the trend compares the current month with that one.
            if (totalBpCount == 0) {
                _bpByMonth.value = InsightUiEvent.NoData(
                    ViewUtils.getAppString(R.string.no_bp_placeholder), CombinedData(),
                    buildBpOverview(totalBpCount, bpCountLast3Months, systolicAverageCurrentMonth,
                        diastolicAverageCurrentMonth, systolicAverageTwoMonthsAgo, diastolicAverageTwoMonthsAgo,
                        systolicAverage3Months, diastolicAverage3Months))
            } else if (bpCountLast3Months == 0) {
                _bpByMonth.value = InsightUiEvent.NoData(
                    ViewUtils.getAppString(R.string.no_bp_placeholder_last_3_months), CombinedData(),
                    buildBpOverview(totalBpCount, bpCountLast3Months, systolicAverageCurrentMonth,
                        diastolicAverageCurrentMonth, systolicAverageTwoMonthsAgo, diastolicAverageTwoMonthsAgo,
                        systolicAverage3Months, diastolicAverage3Months))
            } else {
                // The average lines are coloured from the three-month averages, while the dots
                // keep their per-month colours.
                val averageLineColor = ViewUtils.getColorCompat(
                    BloodPressureDetermination.fromValues(systolicAverage3Months, diastolicAverage3Months).backgroundResId)
                val combinedData = buildBpLineCombined(systolicAverage3Months, diastolicAverage3Months,
                    averageLineColor, averageBpPairByMonth, bpCircleColorList)
                _bpByMonth.value = InsightUiEvent.Success(combinedData,
                    buildBpOverview(totalBpCount, bpCountLast3Months, systolicAverageCurrentMonth,
                        diastolicAverageCurrentMonth, systolicAverageTwoMonthsAgo, diastolicAverageTwoMonthsAgo,
                        systolicAverage3Months, diastolicAverage3Months))
            }
        } catch (ex : Exception) {
            _bpByMonth.value = InsightUiEvent.Error
            Logger2.d("Exception while getting BP Insights Data ${ex.message}")
        }
    }

    /**
     * Three sample colours, one per sample month in x order.
     */
    private fun sampleBpCircleColors(): List<Int> =
        listOf(R.color.bp_sample_first_month, R.color.bp_sample_second_month, R.color.bp_sample_third_month)
            .map { ViewUtils.getColorCompat(it) }

    /**
     * Ranks a pair from 1 to 5; checks run from the highest threshold down and the first match
     * wins. For example, 135/85 stops at 3 and 125/75 gives 2. 118/82 also gives 3, because
     * diastolic 80 is caught by the rank-3 rule, so rank 2 is reached only with systolic 120–129
     * and diastolic below 80.
     */
    private fun bpCategory(systolic: Float, diastolic: Float): Int {
        return when {
        systolic >= 180 || diastolic >= 120 -> 5
        systolic >= 140 || diastolic >= 90 -> 4
        systolic >= 130 || diastolic >= 80 -> 3
        systolic >= 120 || diastolic >= 80 -> 2
        else -> 1
        }
    }

    /**
     * currentCount is the last-three-months record count. When both averages move the same way, or
     * one moves while the other is unchanged, the icon follows that direction. When both are equal
     * it is FLAT, and when they move in opposite directions, bpCategory decides.
     */
    private fun buildBpOverview(totalBpCount: Int, currentCount: Int,
        systolicAverageCurrentMonth: Float, diastolicAverageCurrentMonth: Float,
        systolicAveragePriorMonth: Float, diastolicAveragePriorMonth: Float,
        systolicAverage3Months: Float, diastolicAverage3Months: Float): InsightOverView {
        val graphExplanation = ViewUtils.getAppString(R.string.bp_history_comparison_title)
        var insightSecondDesc = ""
        val trendIcon: TrendIcon
        val insightDesc: SpannableString
        val showRecordNewItem: Boolean
        if (totalBpCount == 0) {
            trendIcon = TrendIcon.NoEKG
            insightDesc = SpannableString(ViewUtils.getAppString(R.string.no_bp_placeholder))
            showRecordNewItem = true
        } else if (currentCount == 0) {
            trendIcon = TrendIcon.NoEKG
            insightDesc = SpannableString(ViewUtils.getAppString(R.string.no_bp_placeholder_last_3_months))
            showRecordNewItem = true
        } else {
            val sysCurrent = systolicAverageCurrentMonth
            val diaCurrent = diastolicAverageCurrentMonth
            val sysPrior = systolicAveragePriorMonth
            val diaPrior = diastolicAveragePriorMonth
            val messageId: Int?
            when {
                (sysCurrent > sysPrior && diaCurrent > diaPrior) || (sysCurrent > sysPrior && diaCurrent == diaPrior)
                    || (sysCurrent == sysPrior && diaCurrent > diaPrior) -> {
                    trendIcon = TrendIcon.UP
                    messageId = R.string.bp_increase_message
                }
                (sysCurrent < sysPrior && diaCurrent < diaPrior) || (sysCurrent < sysPrior && diaCurrent == diaPrior)
                    || (sysCurrent == sysPrior && diaCurrent < diaPrior) -> {
                    trendIcon = TrendIcon.DOWN
                    messageId = R.string.bp_comparison_last_3_months_message
                }
                sysCurrent == sysPrior && diaCurrent == diaPrior -> {
                    trendIcon = TrendIcon.FLAT
                    messageId = R.string.bp_no_change_message
                }
                // Averages moved in opposite directions: compare the BP categories instead
                bpCategory(sysCurrent, diaCurrent) > bpCategory(sysPrior, diaPrior) -> {
                    trendIcon = TrendIcon.UP
                    messageId = R.string.bp_increase_message
                }
                bpCategory(sysCurrent, diaCurrent) < bpCategory(sysPrior, diaPrior) -> {
                    trendIcon = TrendIcon.DOWN
                    messageId = R.string.bp_comparison_last_3_months_message
                }
                bpCategory(sysCurrent, diaCurrent) == bpCategory(sysPrior, diaPrior) -> {
                    trendIcon = TrendIcon.FLAT
                    messageId = R.string.bp_no_change_message
                }
                else -> {
                    trendIcon = TrendIcon.NoEKG
                    messageId = null
                }
            }
            // Message arguments are prior systolic, prior diastolic, current systolic and current
            // diastolic, each truncated to Int; the second line adds the three-month averages. On
            // the other paths insightSecondDesc stays "".
            if (messageId != null) {
                insightDesc = SpannableString(context.getString(messageId, sysPrior.toInt(), diaPrior.toInt(),
                    sysCurrent.toInt(), diaCurrent.toInt()))
                insightSecondDesc = context.getString(R.string.bp_3month_average_message,
                    systolicAverage3Months.toInt(), diastolicAverage3Months.toInt())
            } else {
                insightDesc = SpannableString("")
            }
            showRecordNewItem = false
        }
        // A 0f systolic average marks a month without readings, which turns the trend display off;
        // the second icon is always BULB here.
        val showBpInsightTrend = systolicAverageCurrentMonth != 0f && systolicAveragePriorMonth != 0f
        return InsightOverView(trendIcon, insightDesc, graphExplanation, showRecordNewItem,
            insightSecondDesc, TrendIcon.BULB, showBpInsightTrend)
    }

    /**
     * Unlike the other premium paths, no Loading is set here; getEkgByWeekDaysDataForPremium sets
     * it at the start of each collection pass.
     */
    fun getEkgByWeekDaysChartData() {
        viewModelScope.launch(Dispatchers.Default) {
            if (userProfile.isBasic()) {
                getEkgByWeekDaysDataForBasic()
            } else {
                getEkgByWeekDaysDataForPremium()
            }
        }
    }

    /**
     * Fixed seven-bar sample that names dayLabel(0) as the top day.
     */
    private fun getEkgByWeekDaysDataForBasic() {
        viewModelScope.launch(Dispatchers.Default) {
            _ekgByWeekDays.value = InsightUiState.Success(sampleWeekBarEntries(),
                InsightOverView(TrendIcon.AGGREGATE,
                SpannableString(AliveECGApp.getAppContext().getString(R.string.last_week_comparison_message,dayLabel(0))),
                ViewUtils.getAppString(R.string.ekg_history_week_title),false))

        }
    }

    /**
     * Each EKG total from observeEcgCount first sets Loading and then recomputes. No EKGs ever, or
     * none in the last three months, give seven zero bars with the record prompt. Exceptions set
     * Error without logging.
     */
    private suspend fun getEkgByWeekDaysDataForPremium() {
        try {
            dbRepository.observeEcgCount().flowOn(Dispatchers.Default).collectLatest {
                _ekgByWeekDays.value = InsightUiState.Loading
                if(it == 0) {
                    _ekgByWeekDays.value = InsightUiState.NoData(
                        ViewUtils.getAppString(R.string.no_ekg_placeholder),createZeroEntries(7),InsightOverView(
                            TrendIcon.NoEKG, SpannableString(ViewUtils.getAppString(R.string.no_ekg_placeholder)),
                            ViewUtils.getAppString(R.string.ekg_history_week_title), true))
                } else {
                    val currentDate = DateTime.now()
                    val pre3MonthsStartDate = DateTimeUtil.startOfMonthsAgo(currentDate, 2)
                    val ekgCountInRangeLast3Months =
                        dbRepository.countEcgsInRange(pre3MonthsStartDate.millis,currentDate.millis)
                    if(ekgCountInRangeLast3Months == 0) {
                        _ekgByWeekDays.value = InsightUiState.NoData(
                            ViewUtils.getAppString(R.string.no_ekg_placeholder_last_3_months),
                            createZeroEntries(7), InsightOverView(
                                TrendIcon.NoEKG,
                                SpannableString(ViewUtils.getAppString(R.string.no_ekg_placeholder_last_3_months)),
                                ViewUtils.getAppString(R.string.ekg_history_week_title), true
                            )
                        )
                    } else {
                        // The message names the tied top weekdays that describeTopDays finds over
                        // the same window.
                        _ekgByWeekDays.value = InsightUiState.Success(
                            buildWeekDayBarEntries(),
                            InsightOverView(
                                TrendIcon.AGGREGATE,
                                SpannableString(
                                    context.getString(
                                        R.string.last_week_comparison_message,
                                        describeTopDays(pre3MonthsStartDate.millis,
                                            currentDate.millis)
                                    )
                                ), ViewUtils.getAppString(R.string.ekg_history_week_title), false
                            )
                        )
                    }
                }
            }
        } catch (ex : Exception) {
            _ekgByWeekDays.value = InsightUiState.Error
        }
    }

    /**
     * currentCount and previousCount are the EKG counts for month offsets 2–0 and 5–3. For
     * example, 12 against 8 gives UP with "4"; 5 against 9 gives DOWN with 4; 0 against 6 gives
     * DOWN with 6 and the record prompt. Equal non-zero counts give FLAT, and both 0 give the
     * last-three-months placeholder.
     */
    private fun buildMonthOverview(currentCount: Int, previousCount: Int, totalEkgCount: Int): InsightOverView {
        val insightDesc: SpannableString
        val trendIcon: TrendIcon
        val showRecordNewItem: Boolean
        if(totalEkgCount == 0) {
            insightDesc = SpannableString(ViewUtils.getAppString(R.string.no_ekg_placeholder))
            trendIcon = TrendIcon.NoEKG
            showRecordNewItem = true
        } else {
            when {
                currentCount == 0 && previousCount == 0 -> {
                    insightDesc =
                        SpannableString(context.getString(R.string.no_ekg_placeholder_last_3_months))
                    trendIcon = TrendIcon.NoEKG
                    showRecordNewItem = true
                }
                currentCount == 0 && previousCount > 0 -> {
                    insightDesc = SpannableString(context.getString(R.string.this_week_ekg_decrease, previousCount))
                    trendIcon = TrendIcon.DOWN
                    showRecordNewItem = true
                }

                previousCount == currentCount -> {
                    insightDesc = SpannableString(ViewUtils.getAppString(R.string.no_ekg_delta))
                    trendIcon = TrendIcon.FLAT
                    showRecordNewItem = false
                }

                // The increase message receives the difference as a String while the decrease
                // messages receive an Int; keep each in step with its resource's format
                // placeholder.
                currentCount > previousCount -> {
                    insightDesc = SpannableString(
                        context.getString(
                            R.string.comparison_last_month_message, (currentCount - previousCount).toString()
                        )
                    )
                    trendIcon = TrendIcon.UP
                    showRecordNewItem = false
                }

                previousCount > currentCount -> {
                    insightDesc = SpannableString(
                        context.getString(
                            R.string.this_week_ekg_decrease, previousCount - currentCount
                        )
                    )
                    trendIcon = TrendIcon.DOWN
                    showRecordNewItem = false
                }

                else -> {
                    insightDesc = SpannableString(ViewUtils.getAppString(R.string.no_ekg_placeholder))
                    trendIcon = TrendIcon.NoEKG
                    showRecordNewItem = true
                }
            }
        }
        return InsightOverView(
            trendIcon = trendIcon, insightDesc = insightDesc,
            graphExplanation = ViewUtils.getAppString(R.string.ekg_history_comparison_title),
            showRecordNewItem = showRecordNewItem)
    }

    /**
     * Seven fixed four-stack bars for the basic weekday sample, with x 0 as Sunday.
     */
    private fun sampleWeekBarEntries(): List<BarEntry> {
        return mutableListOf(
            BarEntry(0f, floatArrayOf(8f, 5f, 10f, 0f)),
            BarEntry(1f, floatArrayOf(5f, 3f, 4f, 0f)),
            BarEntry(2f, floatArrayOf(2f, 1f, 0f, 0f)),
            BarEntry(3f, floatArrayOf(3f, 5f, 6f, 0f)),
            BarEntry(4f, floatArrayOf(5f, 3f, 4f, 0f)),
            BarEntry(5f, floatArrayOf(2f, 0f, 6f, 0f)),
            BarEntry(6f, floatArrayOf(6f, 0f, 1f, 0f))
        )
    }

    /**
     * Five single-value bars, one per name in frequentTagNames, for the basic tag sample.
     */
    private fun sampleBarEntriesBasic(): List<BarEntry> {
        return listOf(
            BarEntry(0f, floatArrayOf(6f)),
            BarEntry(1f, floatArrayOf(7f)),
            BarEntry(2f, floatArrayOf(9f)),
            BarEntry(3f, floatArrayOf(16f)),
            BarEntry(4f, floatArrayOf(20f))
        ).toList()
    }

    /**
     * Supplies the month sample shown to basic users through emitSampleEkgMonth; entries are
     * listed from x 2 down to x 0.
     */
    private fun sampleBarEntriesPremium(): List<BarEntry> {
        return mutableListOf(
            BarEntry(2f, floatArrayOf(0f, 7f, 3f, 10f)),
            BarEntry(1f, floatArrayOf(0f, 5f, 4f, 3f)),
            BarEntry(0f, floatArrayOf(0f, 2f, 3f, 13f))
        )
    }

    /**
     * Basic hour sample: 24 bars at x 1…24, the first six of them empty.
     */
    private fun sampleDayBarEntries(): List<BarEntry> {
        return mutableListOf(
            BarEntry(1f, floatArrayOf(0f, 0f, 0f, 0f)),
            BarEntry(2f, floatArrayOf(0f, 0f, 0f, 0f)),
            BarEntry(3f, floatArrayOf(0f, 0f, 0f, 0f)),
            BarEntry(4f, floatArrayOf(0f, 0f, 0f, 0f)),
            BarEntry(5f, floatArrayOf(0f, 0f, 0f, 0f)),
            BarEntry(6f, floatArrayOf(0f, 0f, 0f, 0f)),
            BarEntry(7f, floatArrayOf(0f, 7f, 4f, 5f)),
            BarEntry(8f, floatArrayOf(0f, 10f, 6f, 25f)),
            BarEntry(9f, floatArrayOf(0f, 7f, 4f, 0f)),
            BarEntry(10f, floatArrayOf(0f, 7f, 0f, 0f)),
            BarEntry(11f, floatArrayOf(0f, 13f, 0f, 0f)),
            BarEntry(12f, floatArrayOf(0f, 23f, 10f, 0f)),
            BarEntry(13f, floatArrayOf(0f, 46f, 0f, 26f)),
            BarEntry(14f, floatArrayOf(0f, 27f, 0f, 0f)),
            BarEntry(15f, floatArrayOf(0f, 16f, 0f, 0f)),
            BarEntry(16f, floatArrayOf(0f, 23f, 0f, 6f)),
            BarEntry(17f, floatArrayOf(0f, 10f, 6f, 25f)),
            BarEntry(18f, floatArrayOf(0f, 7f, 0f, 26f)),
            BarEntry(19f, floatArrayOf(0f, 27f, 16f, 58f)),
            BarEntry(20f, floatArrayOf(0f, 10f, 0f, 0f)),
            BarEntry(21f, floatArrayOf(0f, 0f, 0f, 0f)),
            BarEntry(22f, floatArrayOf(0f, 7f, 0f, 0f)),
            BarEntry(23f, floatArrayOf(0f, 7f, 0f, 0f)),
            BarEntry(24f, floatArrayOf(0f, 7f, 0f, 0f))
        )
    }

    /**
     * 0 maps to Sunday through 5 to Friday; every other value, including negatives, gives
     * Saturday.
     */
    private fun dayLabel(dayValue : Int): String {
        return when (dayValue) {
            0 -> ViewUtils.getAppString(R.string.sunday)
            1 -> ViewUtils.getAppString(R.string.monday)
            2 -> ViewUtils.getAppString(R.string.tuesday)
            3 -> ViewUtils.getAppString(R.string.wednesday)
            4 -> ViewUtils.getAppString(R.string.thursday)
            5 -> ViewUtils.getAppString(R.string.friday)
            else -> ViewUtils.getAppString(R.string.saturday)
        }
    }

    /**
     * Basic users get the five sample tag pairs; premium users set Loading and keep observing the
     * EKG and tag-event counts.
     */
    fun getFrequentEkgTagPairData() {
        viewModelScope.launch(Dispatchers.Default) {
            if(userProfile.isBasic()) {
                getFrequentTagEkgPairingDataForBasic()
            } else {
                _frequentTagPairs.value = InsightUiState.Loading
                getFrequentTagEkgPairingDataForPremium()
            }
        }
    }

    /**
     * Five fixed English labels for the basic sample, one per bar from sampleBarEntriesBasic.
     */
    private fun frequentTagNames(): List<String> = listOf(
        "Atrial Fibrillation with Anxiety",
        "Normal Sinus Rhythm with Anxiety", "Tachycardia with Exercise",
        "Atrial Fibrillation with Caffeine", "Others"
    )

    /**
     * determinationLabels is set before the state is published, so the labels are in place when
     * collectors receive Success.
     */
    private fun getFrequentTagEkgPairingDataForBasic() {
        viewModelScope.launch(Dispatchers.Default) {
            determinationLabels = frequentTagNames()
            _frequentTagPairs.value = InsightUiState.Success(sampleBarEntriesBasic(),
                InsightOverView(TrendIcon.DOWN,
                SpannableString(AliveECGApp.getAppContext().getString(R.string.frequently_tagged_ekg_message)),
                ViewUtils.getAppString(R.string.ekg_history_frequent_tags_title),false))
        }
    }

    /**
     * The window is fixed when this runs, so it does not slide while collecting. combine emits
     * once both flows have produced a value, then on every change of either; the lambda writes the
     * state as a side effect and collect() only drives it. Exceptions set Error and are logged.
     */
    private suspend fun getFrequentTagEkgPairingDataForPremium() {
        try {
            val currentDate = DateTime.now()
            val pre3MonthsStartDate = DateTimeUtil.startOfMonthsAgo(currentDate, 2)
            dbRepository.observeEcgCount().flowOn(Dispatchers.Default)
                .combine(dbRepository.observeEventCount(
                    pre3MonthsStartDate.millis,currentDate.millis)) { ekgCount, ekgTagCount ->
                if (ekgCount == 0) {
                    // With no EKGs at all the chart gets no bars; with EKGs but no tags in the
                    // window, it gets three zero bars.
                    _frequentTagPairs.value = InsightUiState.NoData(
                        ViewUtils.getAppString(R.string.no_frequent_tags_message),emptyList(),
                        buildTagOverview(ekgTagCount, pre3MonthsStartDate.millis,
                            currentDate.millis, ekgCount)
                    )
                } else {
                    if(ekgTagCount == 0) {
                        _frequentTagPairs.value = InsightUiState.NoData(
                            ViewUtils.getAppString(R.string.no_frequent_tags_message_last_3_months),
                            createZeroEntries(),
                            buildTagOverview(ekgTagCount, pre3MonthsStartDate.millis,
                                currentDate.millis, ekgCount)
                        )
                    }
                    else
                        _frequentTagPairs.value = InsightUiState.Success(
                            buildTagPairEntries(),
                            buildTagOverview(ekgTagCount, pre3MonthsStartDate.millis,
                                currentDate.millis, ekgCount)
                        )
                }
            }.collect()
        } catch (ex : Exception) {
            _frequentTagPairs.value = InsightUiState.Error
            Logger2.d("Exception while getting EKG Insights Data ${ex.message}")
        }
    }

    /**
     * Chooses the plural message when more than one tag ties for the top count; totalTagCount is
     * the number placed in the message.
     */
    private fun buildTagMessage(tagCount: Int, tag: String, totalTagCount: Int): String {
        return if (tagCount > 1) {
            context.getString(R.string.frequent_tags_multiple_message, tag, totalTagCount)
        } else {
            context.getString(R.string.frequent_tag_single_message, tag, totalTagCount)
        }
    }

    /**
     * currentCount is the tag-event count for the window. When it is positive, every tag whose
     * tagCount equals the maximum is listed; the names are joined with ", " and the last separator
     * becomes " and ". For example, Anxiety 5, Caffeine 5, Exercise 2 gives "Anxiety and Caffeine"
     * with the plural message. The number shown is the first row's tagCount; an empty tag list at
     * that point throws on first(), which the caller's catch turns into Error.
     */
    private fun buildTagOverview(currentCount: Int, pre3MonthsStartDate: Long, currentDate: Long, totalEkgCount: Int): InsightOverView {
        val graphExplanation = ViewUtils.getAppString(R.string.ekg_history_frequent_tags_title)
        val tagCounts = dbRepository.queryTagCounts(pre3MonthsStartDate, currentDate)
        val maxTagCount = tagCounts.maxByOrNull { it.tagCount }?.tagCount
        val insightDesc: SpannableString
        val trendIcon: TrendIcon
        val showRecordNewItem: Boolean
        when {
            totalEkgCount == 0 -> {
                insightDesc = SpannableString(ViewUtils.getAppString(R.string.no_frequent_tags_message))
                trendIcon = TrendIcon.NoEKG
                showRecordNewItem = true
            }
            currentCount == 0 -> {
                insightDesc = SpannableString(ViewUtils.getAppString(R.string.no_frequent_tags_message_last_3_months))
                trendIcon = TrendIcon.NoEKG
                showRecordNewItem = true
            }
            currentCount > 0 -> {
                val mostFrequentTags = tagCounts.filter { it.tagCount == maxTagCount }.map { it.tagName }
                val tags = if (mostFrequentTags.size == 1) {
                    mostFrequentTags.joinToString(", ")
                } else {
                    ViewUtils.replaceLast(mostFrequentTags.joinToString(", ") { it }, ", ",
                        " " + ViewUtils.getAppString(R.string.and) + " ")
                }
                insightDesc = SpannableString(buildTagMessage(mostFrequentTags.size, tags, tagCounts.first().tagCount))
                // Show the tag names in bold inside the message
                val start = insightDesc.indexOf(tags)
                val end = tags.length + start
                // The bold span is applied only when the names are found past index 0; a miss (-1)
                // or a match at the very start leaves the text plain.
                if (start > 0 && end > 0) {
                    insightDesc.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                }
                trendIcon = TrendIcon.UP
                showRecordNewItem = false
            }
            else -> {
                insightDesc = SpannableString(ViewUtils.getAppString(R.string.no_frequent_tags_message))
                trendIcon = TrendIcon.NoEKG
                showRecordNewItem = true
            }
        }
        return InsightOverView(
            trendIcon = trendIcon, insightDesc = insightDesc,
            graphExplanation = graphExplanation,
            showRecordNewItem = showRecordNewItem)
    }

    /**
     * The window runs from startOfMonthsAgo(now, 2) to now. Bars are placed at x = list index with
     * one value each, and determinationLabels is replaced with the matching labels.
     */
    private fun buildTagPairEntries(): List<BarEntry> {
        val now = DateTime.now()
        val monthStart = DateTimeUtil.startOfMonthsAgo(now, 2)

        val pairs = dbRepository.queryEkgTagPairs(monthStart.millis, now.millis)
        val totalPairCount = dbRepository.countEventsInRange(monthStart.millis,now.millis)

        val barEntryList = java.util.ArrayList<BarEntry>()
        val tagLabels = ArrayList<String>()
        var popularEkgTagList = ArrayList<String>()
        tagLabels.clear()

        // Keep the four most frequent pairs and group the rest under "other"
        val aggregatedPairs = if (pairs.size > 4) {
            // With more than four pairs, the first four are kept in returned order and a fifth
            // item holds the rest: total events in the window minus their sum. For example, counts
            // 10, 8, 5, 3, 2 with 30 events give 30 - 26 = 4.
            val first4 = pairs.take(4).toMutableList()
            var sumOfFirst4 = first4.sumOf {
                it.itemCount
            }
            val others = ViewUtils.getAppString(R.string.other)
            first4.add(
                EkgWithTagPairData(
                    "", totalPairCount - sumOfFirst4, others, false
                )
            )
            first4
        } else {
            pairs.toMutableList()
        }

        // A fifth slot exists only after aggregation, and its label is the item's determination as
        // is. Every other label is the Apple determination text, or the algorithm determination
        // text followed by the localized "with" and the tag name.
        aggregatedPairs.forEachIndexed { index, data ->
            if (index == 4) {
                popularEkgTagList.add(data.determination)
            } else {
                popularEkgTagList.add(
                    if (data.isAppleDetermination) {
                        DeterminationMapper.getAppleDeterminationText(data.determination)
                    } else {
                        DeterminationMapper.getAlgorithmDeterminationText(
                            data.determination
                        ) + " ${ViewUtils.getAppString(R.string.with)} ${data.tagName}"
                    }
                )
            }
        }

        aggregatedPairs.toList().forEachIndexed { index, data ->
            barEntryList.add(BarEntry(index.toFloat(), floatArrayOf(data.itemCount.toFloat())))
        }
        determinationLabels = popularEkgTagList
        return barEntryList.toList()
    }

    companion object {}

    /**
     * Returns its String unchanged as a CharSequence, for places that need a (String) ->
     * CharSequence function such as joinToString's transform.
     */
    object TextIdentityMapper : Function1<String, CharSequence> {
        override fun invoke(it: String): CharSequence = it
    }

    /**
     * Orders EkgByTimeTrendData by hourOfTheDay ascending; TrendByHourComparator and
     * EkgHourComparator below compare the same way.
     */
    class HourOfDayComparator<T> : Comparator<EkgByTimeTrendData> {
        override fun compare(o1: EkgByTimeTrendData, o2: EkgByTimeTrendData) =
            compareValues(o1.hourOfTheDay, o2.hourOfTheDay)
    }

    class TrendByHourComparator<T> : Comparator<EkgByTimeTrendData> {
        override fun compare(o1: EkgByTimeTrendData, o2: EkgByTimeTrendData) =
            compareValues(o1.hourOfTheDay, o2.hourOfTheDay)
    }

    class EkgHourComparator<T> : Comparator<EkgByTimeTrendData> {
        override fun compare(o1: EkgByTimeTrendData, o2: EkgByTimeTrendData) =
            compareValues(o1.hourOfTheDay, o2.hourOfTheDay)
    }
}
