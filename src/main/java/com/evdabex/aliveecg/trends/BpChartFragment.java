/*
 * Plots blood-pressure readings for a chosen time range as a scatter chart: systolic values as
 * circles, diastolic values as triangles, and a separate pulse series. When the range changes,
 * onTimeRangeChanged queries the records between UTC bounds and shares one published row stream
 * among several chains. For week and month ranges it averages readings per day, and for quarter
 * ranges per calendar month. The readings are then split into one systolic and one diastolic data
 * set per severity color, plus one pulse set. showScatterData applies the merged sets on the main
 * thread and sizes both axes, while getMarkerText pairs systolic and diastolic sets by label and
 * hole color to label a highlighted point.
 */
package com.evdabex.aliveecg.trends;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdabex.aliveecg.StringResources;
import app.attrs.StringIds;
import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.data.models.BpDatabaseItem;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.ScatterDataProvider;

import app.data.EcgCursorFactory;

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

import com.evdabex.telekardia.utils.AppUtils;

import app.util2.DateTimeUtil;

import logging.Logger2;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.base.BaseDateTime;
import org.joda.time.format.DateTimeFormat;

import widgets.MarkerRenderer;

public class BpChartFragment extends HiltBpChartFragmentBase {

  /**
   * Queried in onTimeRangeChanged through queryBpRecords, so it has to be set before any time
   * range is applied.
   */
  public EcgCursorFactory database;

  /**
   * Set in onCreateView and read by getMarkerText and showScatterData, so both depend on the view
   * having been created.
   */
  private ScatterChart chart;

  /**
   * Holds the connection of the published record stream for the latest range; disposing it cuts
   * the database rows off from every chain built on that stream.
   */
  private Disposable dateRangeSubscription;

  /**
   * Holds the last applied range; getMarkerText reads it to choose the marker heading.
   */
  private TimeRange period;
  @Override
  public int getTitleResId() {
    return DrawableResources.trendIcon;
  }

  @Override
  public int getSubtitleResId() {
    return StringResources.subtitle;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View result = inflater.inflate(LayoutIds2.bpChartLayout, container, false);
    chart = result.findViewById(ResourceIds.bpChart);
    chart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    // The marker renderer calls getMarkerText for its text, so marker content depends on the
    // labels and hole colors set by the create...DataSet methods.
    configureChart(chart,
        new UnitAxisFormatter(getString(StringResources.yAxisUnit)),
        new MarkerRenderer(chart, chart.getAnimator(), chart.getViewPortHandler(), this::getMarkerText, this.getResources().getDisplayMetrics())
    );

    return result;
  }

  /**
   * Returns the systolic and diastolic values of the highlighted reading. It returns null for the
   * pulse set, whose empty label matches neither branch.
   */
  private String getMarkerText(Highlight h, Entry e, ScatterDataProvider dataProvider) {

    Logger2.debug("dataIndex: %d dataSetIndex: %d", h.getDataIndex(), h.getDataSetIndex());

    chart.dataset.ScatterDataSet thisDataSet = dataProvider.getScatterData().getDataSetByIndex(h.getDataSetIndex());

    float systolicValue, diastolicValue;
    // Diastolic marker: look up the matching systolic reading
    if ("diastolic".equals(thisDataSet.getLabel())) {
      diastolicValue = e.getY();
      // A reading's systolic and diastolic entries share one x value (its time) and the same
      // severity group. So the set with the other label and the same hole color holds the partner
      // entry at h.getX().
      chart.dataset.ScatterDataSet systolicDataSet = findDataSet("systolic", thisDataSet.getScatterShapeHoleColor(), dataProvider);
      Entry systolicEntry = systolicDataSet.getEntryForXY(h.getX(), h.getY());
      systolicValue = systolicEntry.getY();
    } else if ("systolic".equals(thisDataSet.getLabel())) {
      // Systolic marker: look up the matching diastolic reading
      systolicValue = e.getY();
      chart.dataset.ScatterDataSet diastolicDataSet = findDataSet("diastolic", thisDataSet.getScatterShapeHoleColor(), dataProvider);
      Entry diastolicEntry = diastolicDataSet.getEntryForXY(h.getX(), h.getY());
      diastolicValue = diastolicEntry.getY();
    } else {
      return null;
    }
    // Week and month views plot per-day averages and quarter views plot per-month averages, so
    // these add a heading line above the values. Other ranges show the raw reading.
    if (period == TimeRange.MONTH || period == TimeRange.WEEK) {
      return getString(StringResources.monthTitle) + "\n" + getString(StringResources.bpValueFormat, systolicValue, diastolicValue);
    }
    if (period == TimeRange.QUARTER) {
      return getString(StringResources.quarterTitle) + "\n" + getString(StringResources.bpValueFormat, systolicValue, diastolicValue);
    }
    return getString(StringResources.bpValueFormat, systolicValue, diastolicValue);
  }

  /**
   * Scans the data sets in order and returns the first one whose label and hole color both match.
   * It returns null when none matches or there is no scatter data.
   */
  private chart.dataset.ScatterDataSet findDataSet(String label, int shapeHoleColor, ScatterDataProvider dataProvider) {
    // Find the opposite data set

    if (dataProvider.getScatterData() != null) {
      final int dataSetCount = dataProvider.getScatterData().getDataSetCount();
      for (int dataSetIdx = 0; dataSetIdx < dataSetCount; dataSetIdx++) {
        Logger2.debug("dataSetWithLabel: Examining %s/%x ::: %s/%x", label, shapeHoleColor, dataProvider.getScatterData().getDataSetByIndex(dataSetIdx).getLabel(), dataProvider.getScatterData().getDataSetByIndex(dataSetIdx).getScatterShapeHoleColor());
        if (label.equals(dataProvider.getScatterData().getDataSetByIndex(dataSetIdx).getLabel()) && shapeHoleColor == dataProvider.getScatterData().getDataSetByIndex(dataSetIdx).getScatterShapeHoleColor()) {
          return dataProvider.getScatterData().getDataSetByIndex(dataSetIdx);
        }
      }
    }
    return null;

  }

  @Override
  public void onStop() {
    // Stops the shared query stream when the fragment stops; the null check covers a stop that
    // comes before any range was applied.
    if (dateRangeSubscription != null && !dateRangeSubscription.isDisposed()) {
      dateRangeSubscription.dispose();
    }
    super.onStop();
  }

  @Override
  protected void onTimeRangeChanged(TimeRange timeRange, DateTime startDate, DateTime endDate) {
    // Stored before any data arrives, so markers on the new chart use the new range.
    this.period = timeRange;

    // UTC timestamps without the millisecond part
    String startDateStr = startDate.withZone(DateTimeZone.UTC).toString().replaceAll("\\.[0-9][0-9][0-9]Z", "Z");
    String endDateStr = endDate.withZone(DateTimeZone.UTC).toString().replaceAll("\\.[0-9][0-9][0-9]Z", "Z");
    Logger2.debug("onSetDateRange(): Local Selected Dates: %s [%s -> %s]", timeRange, startDate, endDate);
    Logger2.debug("onSetDateRange(): UTC Search Dates: [%s -> %s]", startDateStr, endDateStr);

    // Disconnects the previous range's query so its rows stop feeding the older chains.
    if (dateRangeSubscription != null && !dateRangeSubscription.isDisposed()) {
      dateRangeSubscription.dispose();
    }

    // publish() lets every chain below share one database query. Rows are mapped to BpDatabaseItem
    // on the io scheduler, and nothing flows until connect() at the end.
    ConnectableObservable<BpDatabaseItem> bpRecords = database.observeCursorRows( () -> queryBpRecords(startDateStr, endDateStr))
        .subscribeOn(Schedulers.io())
        .map(BpDatabaseItem::from)
        .publish();

   Observable<BpDatabaseItem> bpItems;
   // WEEK and MONTH are averaged per day of year, and QUARTER per month of year; any other range
   // plots every reading as it is.
   if (timeRange == TimeRange.QUARTER || timeRange == TimeRange.MONTH || timeRange == TimeRange.WEEK) {
     final Function<BpDatabaseItem, Integer> keyFunc;
     final Function<BpDatabaseItem, DateTime> midDateFunc;

     if (timeRange == TimeRange.MONTH || timeRange == TimeRange.WEEK) {
       keyFunc = BpChartFragment::getDayOfYearKey;
       midDateFunc = BpChartFragment::toMidDayTime;
     } else {
       keyFunc = BpChartFragment::getMonthKey;
       midDateFunc = BpChartFragment::toMidMonthDate;
     }

     // Each key group collapses to one averaged item dated by midDateFunc. bpItems is not
     // published, so the systolic, diastolic and pulse chains each run their own grouping and
     // averaging over the shared rows.
     bpItems = bpRecords.groupBy(keyFunc)
         .flatMap(group -> averageGroup(midDateFunc, group));
   } else {
     bpItems = bpRecords;
   }

    // Uses the raw records, not the averages: the last emitted record's time goes to
    // notifyStartDateChanged and the first one's to notifyEndDateChanged. With no rows, both
    // complete empty and neither callback runs.
    bpRecords.lastElement().toObservable()
        .map(BpDatabaseItem::getDateTime)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::notifyStartDateChanged, BpChartFragment::logFetchError);

    bpRecords.firstElement().toObservable()
        .map(BpDatabaseItem::getDateTime)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::notifyEndDateChanged, BpChartFragment::logFetchError);

    // Grouping by severity color gives one systolic set per color, so each set carries a single
    // hole color.
    Observable<ScatterDataSet> systolicBpData = bpItems.groupBy(BpDatabaseItem::getSeverityColorRes)
        .flatMap(this::systolicSeries);

    Observable<ScatterDataSet> diastolicBpData = bpItems.groupBy(BpDatabaseItem::getSeverityColorRes)
        .flatMap(this::diastolicSeries);

    // Readings with a pulse form a single data set. toList emits even when no reading has a pulse,
    // so this set may be empty.
    Observable<ScatterDataSet> pulseData = bpItems
        .filter(BpChartFragment::hasPulse)
        .map(BpChartFragment::toPulseEntry)
        .toList()
        .doOnSuccess(BpChartFragment::logPulseList)
        .map(this::createPulseDataSet)
        .toObservable();

    // collect waits until all three streams complete, then emits one ScatterData, so the chart is
    // set once per range, on the main thread.
    Observable.merge(diastolicBpData, systolicBpData, pulseData)
        .doOnNext(BpChartFragment::logDataSet)
        .collect(ScatterData::new, ScatterData::addDataSet)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            data -> showScatterData(startDate, endDate, timeRange, data),
            error -> logFetchError(error));

    // Connecting last ensures every chain above has subscribed before the first row is emitted; an
    // earlier connect could lose rows for chains that attach afterwards.
    dateRangeSubscription = bpRecords.connect();
  }

  private static void logFetchError(Throwable error) throws Exception {
    Logger2.error(error, "Failed to fetch BP data");
  }

  private void showScatterData(DateTime startDate, DateTime endDate, TimeRange timeRange, ScatterData data) throws Exception {
    Logger2.debug("ScatterData: %s with entry count %d", data.toString(), data.getEntryCount());
    Logger2.debug("ScatterData: startDate %s - endDate %s",
        DateTimeFormat.forPattern("MMM dd yyyy, h:mm:ss a").print(startDate),
        DateTimeFormat.forPattern("MMM dd yyyy, h:mm:ss a").print(endDate));

    if (data.getEntryCount() != 0) {
      // Pads the y range by 20 on each side of all plotted values, pulse included. For example, a
      // lowest value of 65 and a highest of 140 give an axis from 45 to 160.
      chart.getAxis(YAxis.AxisDependency.LEFT).setAxisMinimum(data.getYMin() - 20);
      chart.getAxis(YAxis.AxisDependency.LEFT).setAxisMaximum(data.getYMax() + 20);
    } else {
      // With no entries, the y axis falls back to a fixed 50 to 150.
      chart.getAxis(YAxis.AxisDependency.LEFT).setAxisMinimum(50);
      chart.getAxis(YAxis.AxisDependency.LEFT).setAxisMaximum(150);
    }

    chart.setXAxisRenderer(timeRange.createRenderer(startDate, endDate, chart));
    // The x bounds are widened by one TimeRange step beyond the selected start and end dates.
    final BaseDateTime minDate = timeRange.stepBackward(startDate);
    final BaseDateTime maxDate = timeRange.stepForward(endDate);
    chart.getXAxis().setAxisMaximum(maxDate.getMillis());
    chart.getXAxis().setAxisMinimum(minDate.getMillis());

    chart.setData(data);
    chart.postInvalidate();
    // Setting alpha to 0 and animating it to 1 fades the new data in.
    chart.setAlpha(0f);
    chart.animate().alpha(1).start();
  }

  private ScatterDataSet createPulseDataSet(List<Entry> entries) throws Exception {
    // The empty label makes getMarkerText return null for pulse points.
    ScatterDataSet dataSet = new ScatterDataSet(entries, "");
    dataSet.setColor(getResources().getColor(StringIds.dataSetColor));
    dataSet.setDrawValues(false);
    dataSet.setShapeRenderer(new CircleRenderer(getActivity()));
    dataSet.setScatterShapeSize(AppUtils.dpToPixels(10f, getActivity()));
    dataSet.setScatterShapeHoleRadius(4);
    dataSet.setScatterShapeHoleColor(getResources().getColor(StringIds.pulseColor));
    return dataSet;
  }

  private static void logPulseList(List<Entry> entries) throws Exception {
    Logger2.debug("PULSE DATA LIST %s", entries);
  }

  /**
   * withZoneRetainFields keeps the reading's clock fields and reads them in the device zone.
   * Systolic and diastolic entries use the same conversion, so all three entries of a reading
   * share x.
   */
  private static Entry toPulseEntry(BpDatabaseItem item) throws Exception {
    return new Entry(item.getDateTime().withZoneRetainFields(DateTimeZone.getDefault()).getMillis(), item.getPulse(), StringIds.pulseColor);
  }

  /**
   * Builds one diastolic set from a severity group. A group only exists once it has an item, which
   * createDiastolicDataSet relies on when it reads the first entry.
   */
  private Observable<ScatterDataSet> diastolicSeries(GroupedObservable<Integer, BpDatabaseItem> group) throws Exception {
    return group
        .map(BpChartFragment::toDiastolicEntry)
        .toList()
        .doOnSuccess(BpChartFragment::logDiastolicList)
        .map(this::createDiastolicDataSet)
        .toObservable();
  }

  private static void logDataSet(ScatterDataSet dataSet) throws Exception {
    Logger2.debug("emitted data set %s", dataSet);
  }

  private ScatterDataSet createDiastolicDataSet(List<Entry> entries) throws Exception {
    ScatterDataSet dataSet = new ScatterDataSet(entries, "diastolic");
    dataSet.setColor(getResources().getColor(StringIds.dataSetColor));
    dataSet.setDrawValues(false);
    dataSet.setShapeRenderer(new TriangleRenderer(getActivity()));
    dataSet.setScatterShapeSize(AppUtils.dpToPixels(10f, getActivity()));
    dataSet.setScatterShapeHoleRadius(4);
    // Every entry in the list carries the same severity color id as data, because the list is one
    // group, so the first entry stands for all of them.
    dataSet.setScatterShapeHoleColor(this.getResources().getColor((Integer) entries.get(0).getData()));
    return dataSet;
  }

  private static void logDiastolicList(List<Entry> entries) throws Exception {
    Logger2.debug("DIASTOLIC DATA LIST %s", entries);
  }

  /**
   * The entry's data is the severity color resource id, which is later read back as the hole
   * color.
   */
  private static Entry toDiastolicEntry(BpDatabaseItem item) throws Exception {
    return new Entry(item.getDateTime().withZoneRetainFields(DateTimeZone.getDefault()).getMillis(), item.getDiastolic(), item.getSeverityColorRes());
  }

  /**
   * Converts to an Observable before mapping, unlike diastolicSeries, but both emit one data set
   * per group.
   */
  private Observable<ScatterDataSet> systolicSeries(GroupedObservable<Integer, BpDatabaseItem> group) throws Exception {
    return group
        .map(BpChartFragment::toSystolicEntry)
        .toList()
        .doOnSuccess(BpChartFragment::logSystolicList)
        .toObservable()
        .map(this::createSystolicDataSet);
  }

  private ScatterDataSet createSystolicDataSet(List<Entry> entries) throws Exception {
    ScatterDataSet dataSet = new ScatterDataSet(entries, "systolic");
    dataSet.setColor(getResources().getColor(StringIds.dataSetColor));
    dataSet.setDrawValues(false);
    dataSet.setShapeRenderer(new CircleRenderer(getActivity()));
    dataSet.setScatterShapeSize(AppUtils.dpToPixels(10f, getActivity()));
    dataSet.setScatterShapeHoleRadius(4);
    dataSet.setScatterShapeHoleColor(getResources().getColor((Integer) entries.get(0).getData()));
    return dataSet;
  }

  private static void logSystolicList(List<Entry> entries) throws Exception {
    Logger2.debug("SYSTOLIC DATA LIST %s", entries);
  }

  private static Entry toSystolicEntry(BpDatabaseItem item) throws Exception {
    return new Entry(item.getDateTime().withZoneRetainFields(DateTimeZone.getDefault()).getMillis(), item.getSystolic(), item.getSeverityColorRes());
  }

  // Averages all readings of a group into one item dated by midDateFunc
  private static Observable<BpDatabaseItem> averageGroup(final Function<BpDatabaseItem, DateTime> midDateFunc, GroupedObservable<Integer, BpDatabaseItem> group) throws Exception {

    // using() makes a fresh counter for each subscription, so each chain subscribing to bpItems
    // averages with its own count; disposeCounter has nothing to release.
    return
        Observable.using(
            AtomicInteger::new,
            count -> collectAverages(group, count),
            BpChartFragment::disposeCounter
        ).map(item -> setAverageRecordedAt(midDateFunc, item));
  }

  /**
   * count tallies every reading and pulseCount only those with a pulse. For pulses 60, 80 and 0,
   * the sum 140 is rescaled to 140 × 3 / 2 = 210, and averageItem then divides by 3 to give 70.
   */
  private static ObservableSource<BpDatabaseItem> collectAverages(GroupedObservable<Integer, BpDatabaseItem> group, AtomicInteger count) throws Exception {
    final AtomicInteger pulseCount = new AtomicInteger();
    return group.collect(
        () -> new BpDatabaseItem(0f, 0f, 0f),
        (avg, next) -> {
          accumulateItem(count, avg, next);
          if (hasPulse(next)) {
            pulseCount.incrementAndGet();
          }
        })
        .map(avg -> {
          if (pulseCount.get() > 0) {
            avg.setPulse(avg.getPulse() * count.get() / pulseCount.get());
          }
          return averageItem(count, group, avg);
        })
        .toObservable();
  }

  private static void disposeCounter(AtomicInteger count) throws Exception { }

  /**
   * count is at least 1, because a group only exists once an item arrives. It counts every
   * reading; the pulse sum is rescaled beforehand so only readings with a pulse count, e.g.
   * pulses 70 and 0 average to 70.
   */
  private static BpDatabaseItem averageItem(AtomicInteger count, GroupedObservable<Integer, BpDatabaseItem> group, BpDatabaseItem avg) throws Exception {
    Logger2.debug("onSetDateRange: Averaged %d recordings for month of %d", count.get(), group.getKey());
    avg.setDiastolic(avg.getDiastolic() / count.get());
    avg.setSystolic(avg.getSystolic() / count.get());
    avg.setPulse(avg.getPulse() / count.get());
    return avg;
  }

  /**
   * The key is the day within the year, 1 to 366, with no year part.
   */
  private static Integer getDayOfYearKey(BpDatabaseItem item) throws Exception {
    return item.getDateTime().getDayOfYear();
  }

  /**
   * A reading at 08:05:40 becomes 12:30:00 on the same day in the reading's zone; milliseconds are
   * left unchanged.
   */
  private static DateTime toMidDayTime(BpDatabaseItem item) throws Exception {
    return item.getDateTime()
        .withHourOfDay(12)
        .withMinuteOfHour(30)
        .withSecondOfMinute(0);
  }

  private static void accumulateItem(AtomicInteger count, BpDatabaseItem avg, BpDatabaseItem next) throws Exception {
    avg.setDiastolic(avg.getDiastolic() + next.getDiastolic());
    avg.setPulse(avg.getPulse() + next.getPulse());
    avg.setSystolic(avg.getSystolic() + next.getSystolic());
    // Keeps the last reading's time, so midDateFunc later derives the mid date from a reading that
    // shares the group's key.
    avg.setRecordedAt(next.getRecordedAt());
    avg.setRecordedAtOffset(next.getRecordedAtOffset());
    count.incrementAndGet();
  }

  /**
   * The key is the month of the year, 1 to 12, with no year part.
   */
  private static Integer getMonthKey(BpDatabaseItem item) throws Exception {
    return item.getDateTime().getMonthOfYear();
  }

  /**
   * Replaces the kept reading time with the mid date. The offset is the mid date zone's offset at
   * the current moment, converted to seconds, so 3600000 ms becomes 3600.
   */
  private static BpDatabaseItem setAverageRecordedAt(Function<BpDatabaseItem, DateTime> midDateFunc, BpDatabaseItem avg) throws Exception {
    DateTime midMonthRecordedAt = midDateFunc.apply(avg);
    Logger2.debug("onSetDateRange: Average date for item: %s", midMonthRecordedAt);
    avg.setRecordedAt(DateTimeUtil.formatUtcTimestamp(midMonthRecordedAt.getMillis()));
    avg.setRecordedAtOffset(midMonthRecordedAt.getZone().getOffset(DateTime.now())/1000L);
    return avg;
  }

  /**
   * Any time within a month becomes 12:00 on day 15 of that month.
   */
  private static DateTime toMidMonthDate(BpDatabaseItem item) throws Exception {
    return item.getDateTime()
        .withDayOfMonth(15)
        .withTimeAtStartOfDay()
        .withHourOfDay(12);
  }

  /**
   * A pulse of zero or below counts as no pulse, both for the pulse series and for the pulse
   * average.
   */
  private static boolean hasPulse(BpDatabaseItem item) throws Exception {
    return item.getPulse() > 0F;
  }

  /**
   * Passed as a lambda to observeCursorRows; the cursor it returns supplies the rows for the
   * shared stream.
   */
  private Cursor queryBpRecords(String startDateStr, String endDateStr) throws Exception {
    return database.getBpRecordsBetween(startDateStr, endDateStr);
  }

}
