/*
 * Loads weight records and plots them as a scatter chart in kilograms or pounds, colouring each
 * point's centre by its BMI. Each time range change runs one shared query on the io scheduler.
 * That query reports the last and first record dates, filters rows to the range and fills in
 * missing heights. For week, month and quarter ranges it averages the rows per day or per month,
 * and it splits the result into one data set per BMI colour. The ScatterData is collected and
 * applied on the main thread, while formatValueLabel uses the stored range to label a selected
 * point as a daily or monthly average.
 */
package com.evdabex.aliveecg.trends;

import app.util2.DateTimeUtil;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.data.models.WeightItem;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.ScatterDataProvider;

import app.data.EcgCursorFactory;

import com.evdabex.telekardia.utils.AppUtils;

import logging.Logger2;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observables.ConnectableObservable;
import io.reactivex.observables.GroupedObservable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.joda.time.DateTime;

import widgets.MarkerRenderer;

public class WeightChartFragment extends InjectableWeightFragment {
    /**
     * Public so that WeightChartBinder.bindRepository can assign it; onTimeRangeChanged needs it
     * to be set.
     */
    public EcgCursorFactory repository;

    private Disposable disposable;
    private ScatterChart chart;
    /**
     * The most recent range, kept so formatValueLabel can tell whether a point is a daily average,
     * a monthly average or a single recording.
     */
    private TimeRange range;
    /**
     * Read once in onCreate, so value labels keep this unit choice even though the axis label and
     * the pound conversion read the preference again.
     */
    private boolean useKilograms;

    @Override
    public int getTitleResId() {
        return R.drawable.ic_trend_weight;
    }

    @Override
    public int getSubtitleResId() {
        return R.string.weight_trend_subtitle;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        useKilograms = AppPreferencesActivity.isMetricUnits();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_scatter_chart, container, false);

        chart = (ScatterChart) root.findViewById(R.id.scatter_chart);
        chart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // formatValueLabel is passed in as the label callback, so MarkerRenderer gets its marker
        // text from this fragment.
        configureChart(chart, new UnitAxisFormatter(getString(AppPreferencesActivity.isMetricUnits() ? R.string.weight_axis_label_kg : R.string.weight_axis_label_lb)),
                new MarkerRenderer(chart, chart.getAnimator(), chart.getViewPortHandler(),
                        this::formatValueLabel, this.getContext().getResources().getDisplayMetrics()));
        return root;
    }

    @Override
    public void onStop() {
        // Cancels the shared query when the fragment stops, so no result reaches the chart after
        // that.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        super.onStop();
    }

    @Override
    protected void onTimeRangeChanged(TimeRange timeRange, DateTime dateStart, DateTime dateEnd) {
        // Disposes the previous range's query before starting a new one, so an older result cannot
        // replace the new chart.
        if (this.disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Stored before the query starts, so labels match the range being loaded.
        range = timeRange;

        // publish lets one query feed the three chains below; nothing runs until connect.
        ConnectableObservable<WeightItem> sharedSeries = repository
            .observeCursorRows(repository::getVisibleWeightRecords)
            .map(WeightItem::fromCursor)
            .subscribeOn(Schedulers.io())
            .publish();

        // date of the latest recording
        sharedSeries
            .lastElement()
            .toObservable()
            .map(WeightItem::getDateTime)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::notifyStartDateChanged, WeightChartFragment::logLoadError);

        // date of the earliest recording
        sharedSeries
            .firstElement()
            .toObservable()
            .map(WeightItem::getDateTime)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::notifyEndDateChanged, WeightChartFragment::logLoadError);

        // Later branches build on this filtered stream; the two date reports above still see every
        // row, not only those in the range.
        Observable<WeightItem> observable = sharedSeries
            // within range of chart?
            .filter(weightItem -> isInDateRange(dateStart, dateEnd, weightItem))
            // Height must be filled before averaging and before the BMI colour key is computed.
            .map(this::fillMissingHeight); // fall back to the profile height when missing

        // Only week, month and quarter ranges are averaged; any other range plots each recording
        // as its own point.
        if (timeRange == TimeRange.QUARTER || timeRange == TimeRange.MONTH || timeRange == TimeRange.WEEK) {
            // average per day or per month
            Function<WeightItem, Integer> keySelector;
            Function<WeightItem, DateTime> mapper;

            // Week and month group by day number within the year and move each average to that
            // day's midday; quarter groups by month number and moves each average to the 15th.
            if (timeRange == TimeRange.MONTH || timeRange == TimeRange.WEEK) {
                // group by day of year
                keySelector = WeightChartFragment::dayOfYearKey;
                mapper = WeightChartFragment::toMidday;
            } else {
                // group by month of year
                keySelector = WeightChartFragment::monthKey;
                mapper = WeightChartFragment::toMonthMidpoint;
            }
            // groupBy emits one stream per key, and averageByPeriod reduces each to a single
            // averaged item once the query completes.
            observable = observable
                .groupBy(keySelector)
                .flatMap( group -> averageByPeriod(mapper, group));
        }

        // Items are grouped again by BMI colour, giving one data set per colour; collect completes
        // only after every group has finished.
        observable
            .groupBy(WeightChartFragment::bmiColorKey)
            .flatMap(this::toColorSeries)
            .collect(ScatterData::new, ScatterData::addDataSet)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(chartData -> showChart(timeRange, dateStart, dateEnd, chartData), WeightChartFragment::logLoadError);

        // connect comes after all subscribers are attached, so none of them misses rows; the
        // returned connection is what gets disposed later.
        disposable = sharedSeries.connect();
    }

    /**
     * A height of -1 or below counts as missing and is replaced in place from the loaded user
     * profile, so averaging and BMI use a real height.
     */
    private WeightItem fillMissingHeight(WeightItem item) {
        if (item.getHeightCm() <= -1.0F) {
            // get the height from the user profile
            item.setHeight(new UserProfile().load2().height);
        }
        return item;
    }

    /**
     * Both bounds are exclusive: a recording at exactly dateStart or dateEnd is left out.
     */
    private static boolean isInDateRange(DateTime dateStart, DateTime dateEnd, WeightItem weightItem) throws Exception {
        return weightItem.getDateTime().isAfter(dateStart) && weightItem.getDateTime().isBefore(dateEnd);
    }

    /**
     * The key is the day number within the year alone, from 1 to 366.
     */
    private static Integer dayOfYearKey(WeightItem item) throws Exception {
        return item.getDateTime().getDayOfYear();
    }

    /**
     * using gives each group its own counter, shared by the collect step and the division step;
     * disposeCounter is its no-op cleanup.
     */
    private static ObservableSource<WeightItem> averageByPeriod(Function<WeightItem, DateTime> mapper, GroupedObservable<Integer, WeightItem> group) throws Exception {
        return Observable.using(
            AtomicInteger::new,
            count -> averageGroup(group, count),
            WeightChartFragment::disposeCounter
        ).map(generated -> stampAverageDate(mapper, generated));
    }

    /**
     * The key is the colour the model assigns to the item's BMI, so items with the same colour end
     * up in the same data set.
     */
    private static Integer bmiColorKey(WeightItem item) throws Exception {
        return WeightItem.colorForBmi(item.calculateBmi());
    }

    /**
     * x is the recording time in milliseconds, y is the weight in kg, and the data slot holds the
     * BMI colour that createWeightDataSet later reads as the hole colour.
     */
    private static Entry toWeightEntry(WeightItem item) throws Exception {
        return new Entry(item.getDateTime().getMillis(), item.getWeightKg(), WeightItem.colorForBmi(AppUtils.calculateBmi(item.getHeightCm(), item.getWeightKg())));
    }

    /**
     * Divides by 0.453592 kg per pound when metric units are off: 70 kg becomes about 154.3 lb.
     */
    private static Entry toPounds(Entry entry) throws Exception {
        if (!AppPreferencesActivity.isMetricUnits()) {
            entry.setY(entry.getY() / 0.453592F);
        }
        return entry;
    }

    /**
     * Points are drawn by CircleRenderer in the weight series colour, 10 dp across, with a 4-unit
     * hole filled in the BMI colour.
     */
    private ScatterDataSet createWeightDataSet(List<Entry> entries) throws Exception {
        ScatterDataSet weightDataSet = new ScatterDataSet(entries, "");

        weightDataSet.setColor(getResources().getColor(R.color.weight_series));
        weightDataSet.setDrawValues(false);
        weightDataSet.setShapeRenderer(new CircleRenderer(getActivity()));
        weightDataSet.setScatterShapeSize(AppUtils.dpToPixels(10f, getActivity()));
        weightDataSet.setScatterShapeHoleRadius(4);
        // groupBy only emits a group together with its first item, so entries is never empty and
        // get(0) always exists; every entry in the list shares the same colour key.
        weightDataSet.setScatterShapeHoleColor(getResources().getColor((Integer) entries.get(0).getData()));

        return weightDataSet;
    }

    /**
     * Turns one colour group into one data set; toList waits for that group to complete.
     */
    private ObservableSource<ScatterDataSet> toColorSeries(GroupedObservable<Integer, WeightItem> itemGroup) throws Exception {
        return itemGroup
            .map(WeightChartFragment::toWeightEntry)
            .map(WeightChartFragment::toPounds)
            .toList()
            .map(this::createWeightDataSet)
            .toObservable();
    }

    /**
     * Runs on the main thread once every colour data set has been collected.
     */
    private void showChart(TimeRange timeRange, DateTime dateStart, DateTime dateEnd, ScatterData chartData) throws Exception {
        if (chartData.getEntryCount() == 0) {
            // With no data, the left axis shows a fixed range of 20–100 in kg or 50–350 in lb,
            // depending on the current unit preference.
            chart.getAxis(YAxis.AxisDependency.LEFT).setAxisMinimum(AppPreferencesActivity.isMetricUnits() ? 20f : 50f);
            chart.getAxis(YAxis.AxisDependency.LEFT).setAxisMaximum(AppPreferencesActivity.isMetricUnits() ? 100f : 350f);
        } else {
            // Pads the data by 20 units on each side: weights from 60 to 80 give an axis from 40
            // to 100.
            chart.getAxis(YAxis.AxisDependency.LEFT).setAxisMinimum(chartData.getYMin() - 20f);
            chart.getAxis(YAxis.AxisDependency.LEFT).setAxisMaximum(chartData.getYMax() + 20f);
        }

        // The TimeRange supplies the x-axis renderer, and the axis limits fix the view to exactly
        // dateStart through dateEnd.
        chart.setXAxisRenderer(timeRange.createRenderer(dateStart, dateEnd, chart));

        chart.getXAxis().setAxisMaximum(dateEnd.getMillis());
        chart.getXAxis().setAxisMinimum(dateStart.getMillis());

        chart.setData(chartData);
        chart.postInvalidate();
    }

    /**
     * Shared error handler for every subscriber; it only logs, so a failed query leaves the chart
     * unchanged.
     */
    private static void logLoadError(Throwable e) throws Exception {
        Logger2.error(e, "Error caught while querying Weight recs");
    }

    /**
     * MONTH and WEEK points carry a daily-average heading, QUARTER points a monthly-average
     * heading, and all other ranges show only the value; entry.getY() is already in the displayed
     * unit.
     */
    private String formatValueLabel(Highlight highlight, Entry entry, ScatterDataProvider provider) {
        float weight = entry.getY();
        int formattingStringId = (useKilograms) ? R.string.weight_value_kg : R.string.weight_value_lb;
        if (range == TimeRange.MONTH || range == TimeRange.WEEK) {
            return getString(R.string.daily_average) + '\n' + getString(formattingStringId, weight);
        }
        if (range == TimeRange.QUARTER) {
            return getString(R.string.monthly_average) + '\n' + getString(formattingStringId, weight);
        } else {
            return getString(formattingStringId, weight);
        }
    }

    /**
     * Moves a time to 12:30:00 on the same day, e.g. 08:14:55 becomes 12:30:00.
     */
    private static DateTime toMidday(WeightItem weightItem) throws Exception {
        return weightItem.getDateTime().withHourOfDay(12).withMinuteOfHour(30).withSecondOfMinute(0);
    }

    /**
     * The key is the month number from 1 to 12, with no year.
     */
    private static Integer monthKey(WeightItem item) throws Exception {
        return item.getDateTime().getMonthOfYear();
    }

    /**
     * Moves a time to noon on the 15th of the same month, e.g. 3 March 09:00 becomes 15 March
     * 12:00.
     */
    private static DateTime toMonthMidpoint(WeightItem item) throws Exception {
        return item.getDateTime().withDayOfMonth(15).withTimeAtStartOfDay().withHourOfDay(12);
    }

    /**
     * Adds weight and height onto the running item and counts each item, so averageItem can divide
     * the sums by that count.
     */
    private static void accumulateItem(AtomicInteger count, WeightItem average, WeightItem item) {
        average.setWeight(average.getWeightKg() + item.getWeightKg());
        average.setHeight(average.getHeightCm() + item.getHeightCm());

        // Each item overwrites the timestamp, so the average keeps the last item's recording time,
        // which stampAverageDate then maps to the period's date.
        average.setRecordedAt(item.getRecordedAt());
        average.setRecordedAtOffset(item.getRecordedAtOffset());

        count.incrementAndGet();
    }

    /**
     * Divides the accumulated sums by the group's count: a weight total of 216 over 3 recordings
     * gives 72.
     */
    private static WeightItem averageItem(AtomicInteger count, GroupedObservable<Integer, WeightItem> group, WeightItem item) throws Exception {
        Logger2.debug("onSetDateRange: Averaged %d recordings for month of %d", count.get(), group.getKey());

        item.setWeight(item.getWeightKg() / count.get());
        item.setHeight(item.getHeightCm() / count.get());

        return item;
    }

    /**
     * collect emits only when the group completes, so each group yields exactly one averaged item.
     */
    private static ObservableSource<WeightItem> averageGroup(GroupedObservable<Integer, WeightItem> group, AtomicInteger count) throws Exception {
        return group
            // accumulate the totals into a fresh item
            .collect(WeightItem::new, (average, item) -> accumulateItem(count, average, item))
            // divide by the total accumulated
            .map(average -> averageItem(count, group, average))
            .toObservable();
    }

    /**
     * The counter holds no resource, so there is nothing to release.
     */
    private static void disposeCounter(AtomicInteger count) throws Exception {
        // nothing to release
    }

    /**
     * Replaces the averaged item's time with the period date from the mapper, so every average for
     * one day or month plots at the same x.
     */
    private static WeightItem stampAverageDate(Function<WeightItem, DateTime> mapper, WeightItem item) throws Exception {
        DateTime date = mapper.apply(item);

        Logger2.debug("onSetDateRange: Average date for item: %s", date);

        // The period date is stored as a UTC timestamp string built from its instant.
        item.setRecordedAt(DateTimeUtil.formatUtcTimestamp(date.getMillis()));
        // The offset is the zone's offset at the present instant, in seconds: a UTC+2 zone gives
        // 7200.
        item.setRecordedAtOffset(date.getZone().getOffset(DateTime.now()) / 1000);

        return item;
    }
}
