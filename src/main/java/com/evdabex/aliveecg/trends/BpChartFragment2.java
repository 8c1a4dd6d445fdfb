/*
 * Loads ECG records and plots each record's heart rate over local recording time as a scatter
 * chart, with each point coloured by its analysis determination. Each time range change starts one
 * shared query on the io scheduler and feeds three subscribers. Two of them report the last and
 * first record times to notifyStartDateChanged and notifyEndDateChanged. The third filters to the
 * selected range, builds chart entries and applies them on the main thread. The inner renderer
 * reads back the EcgRecord that toEntry attaches to each Entry to pick that point's colour. onStop
 * and every new range dispose the running query.
 */
package com.evdabex.aliveecg.trends;

import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdabex.aliveecg.EcgRecord;
import com.evdabex.aliveecg.R;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.ScatterDataProvider;
import com.github.mikephil.charting.renderer.ScatterChartRenderer;
import com.github.mikephil.charting.renderer.scatter.IShapeRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import app.data.EcgCursorFactory;

import com.evdabex.telekardia.utils.AppUtils;
import analytics.DeterminationMapper;

import logging.Logger2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observables.ConnectableObservable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.joda.time.DateTime;


public class BpChartFragment2 extends InjectableFragment {
    /**
     * Public so that BpRepositoryBinder.bindRepository can assign it; it must be set before
     * onTimeRangeChanged runs, because that method dereferences it at once.
     */
    public EcgCursorFactory repository;
    /**
     * Connection of the shared query for the current range; it is replaced on every range change
     * and disposed in onStop.
     */
    private Disposable disposable;

    /**
     * Assigned in onCreateView; applyChartData writes axes and data to it on the main thread.
     */
    ScatterChart chart;

    /**
     * Compares local time (dateRecorded plus timeZoneOffset) with both bounds inclusively, so a
     * record landing exactly on end.getMillis() is still kept.
     */
    protected boolean isWithinRange(DateTime start, DateTime end, EcgRecord ecgRecord) {
        return ecgRecord.dateRecorded + ecgRecord.timeZoneOffset >= start.getMillis()
                && ecgRecord.dateRecorded + ecgRecord.timeZoneOffset <= end.getMillis();
    }

    @Override
    public int getTitleResId() {
        return R.drawable.ic_trend_heart_rate;
    }

    @Override
    public int getSubtitleResId() {
        return R.string.ecg_trend_subtitle;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_scatter_chart, container, false);

        chart = (ScatterChart) root.findViewById(R.id.scatter_chart);
        // The custom renderer passed here draws each point in the colour of its own record, not in
        // a single data set colour.
        configureChart(chart, new UnitAxisFormatter(getString(R.string.heart_rate_axis_label)), new ScatterEntryRenderer(chart, chart.getAnimator(), chart.getViewPortHandler()));

        return root;
    }

    // Draws each ECG point coloured by its determination
    private class ScatterEntryRenderer extends ScatterChartRenderer {
        /* reusable buffer */
        float[] pointBuffer = new float[2];

        /**
         * Takes the chart's own animator and viewport handler, so drawing follows the chart's
         * animation phases and visible area.
         */
        ScatterEntryRenderer(ScatterDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
            super(chart, animator, viewPortHandler);
        }

        @Override
        protected void drawDataSet(Canvas canvas, chart.dataset.ScatterDataSet dataSet) {
            // The viewport handler is used both for the bounds checks and as the argument to
            // renderShape.
            ViewPortHandler trans = this.mViewPortHandler;

            Transformer transformer = mChart.getTransformer(dataSet.getAxisDependency());
            // During an animation phaseY runs toward 1, and it scales every y value so points rise
            // into place.
            float phaseY = this.mAnimator.getPhaseY();

            IShapeRenderer shapeRenderer = dataSet.getScatterShape();

            // With no shape renderer nothing can be drawn, so the whole data set is skipped after
            // a debug log.
            if (shapeRenderer == null) {
                Logger2.debug("MISSING", "There's no IShapeRenderer specified for ScatterDataSet");
                return;
            }

            // Limits how many entries are drawn while the x animation runs: with 10 entries and
            // phaseX 0.45, ceil(4.5) gives 5, and min keeps the result at no more than 10 once
            // phaseX reaches 1.
            int max = (int) Math.min(Math.ceil(((float) dataSet.getEntryCount())
                    * this.mAnimator.getPhaseX()), (float) dataSet.getEntryCount());

            for (int j = 0; j < max; j++) {
                Entry e = dataSet.getEntryForIndex(j);
                // This cast works because toEntry stores the EcgRecord as the Entry's data; an
                // entry built any other way would fail here.
                EcgRecord ecgRecord = (EcgRecord) e.getData();

                // The shared paint is recoloured before each point, so the colour for a point
                // comes only from its own record.
                mRenderPaint.setColor(getResources().getColor(DeterminationMapper.INSTANCE.getRecordAnalysisColor(ecgRecord)));

                pointBuffer[0] = e.getX();
                pointBuffer[1] = e.getY() * phaseY;

                // Converts the buffer in place from chart values to pixels, so the bounds checks
                // below operate in screen coordinates.
                transformer.pointValuesToPixel(pointBuffer);

                // Points outside the visible area are skipped but still count toward max, because
                // the loop walks entries by index.
                if (!trans.isInBoundsX(pointBuffer[0]))
                    continue;

                if (!trans.isInBoundsY(pointBuffer[1]))
                    continue;

                shapeRenderer.renderShape(canvas, dataSet, trans, pointBuffer[0], pointBuffer[1], mRenderPaint);
            }
        }

    }

    @Override
    public void onStop() {
        // Stops the shared query when the fragment stops, so no result reaches the chart after
        // that.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        super.onStop();
    }

    @Override
    protected void onTimeRangeChanged(TimeRange timeRange, DateTime dateStart, DateTime dateEnd) {
        // Cancels the query for the previous range before starting a new one, so an older result
        // cannot overwrite the new chart.
        if (this.disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // publish makes one query serve all three subscribers below; rows only flow once connect
        // is called.
        ConnectableObservable<EcgRecord> sharedSeries = repository
            .observeCursorRows(repository::getVisibleEcgs)
            .map(EcgRecord::fromCursor)
            .subscribeOn(Schedulers.io())
            .publish();

        // On an empty result lastElement completes without a value, so notifyStartDateChanged is not
        // called.
        sharedSeries
            .lastElement()
            .toObservable()
            .map(BpChartFragment2::lastRecordTime) // get last record
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::notifyStartDateChanged, BpChartFragment2::logLoadError);

        // If the result is empty, firstElement completes without a value, so notifyEndDateChanged
        // is not called.
        sharedSeries
            .firstElement()
            .toObservable()
            .map(BpChartFragment2::firstRecordTime) // get first record
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::notifyEndDateChanged, BpChartFragment2::logLoadError);

        // toList waits for the query to complete, so the chart is only updated once all rows have
        // been read; an empty range still emits an empty list.
        sharedSeries
            .filter(record -> passesRange(dateStart, dateEnd, record)) // is within current date range?
            .map(BpChartFragment2::toEntry) // convert to Entry for rendering in chart
            .toList() // output as list of Entry
            .map(this::createDataSet) // create data set from list of Entry
            .map(BpChartFragment2::toScatterData) // wrap the data set in chart data
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( chartData -> applyChartData(timeRange, dateStart, dateEnd, chartData), BpChartFragment2::logLoadError);

        // connect must come after all three subscribe calls, otherwise a subscriber attached later
        // would miss rows; its Disposable is what onStop and the next range change cancel.
        disposable = sharedSeries.connect();
    }

    /**
     * Builds the local recording instant from the UTC time plus the stored offset, the same sum
     * that isWithinRange uses.
     */
    private static DateTime lastRecordTime(EcgRecord ecgRecord) throws Exception {
        return new DateTime(ecgRecord.getDateRecorded() + ecgRecord.getTimeZoneOffset());
    }

    /**
     * Uses the same computation as lastRecordTime; it is applied to the first row instead of the
     * last.
     */
    private static DateTime firstRecordTime(EcgRecord ecgRecord) throws Exception {
        return new DateTime(ecgRecord.getDateRecorded() + ecgRecord.getTimeZoneOffset());
    }

    private boolean passesRange(DateTime dateStart, DateTime dateEnd, EcgRecord record) throws Exception {
        return isWithinRange(dateStart, dateEnd, record);
    }

    private static Entry toEntry(EcgRecord record) throws Exception {
        // x is the local time in milliseconds stored as a float, y is the heart rate, and the
        // record itself goes in the data slot for ScatterEntryRenderer.
        return new Entry(((float)(record.dateRecorded + record.timeZoneOffset)), record.heartRate, record);
    }

    private ScatterDataSet createDataSet(List<Entry> entries) throws Exception {
        // The empty label and setDrawValues(false) keep text off the chart; the circle size is 8
        // dp converted to pixels for the current activity.
        ScatterDataSet dataSet = new ScatterDataSet(entries, "");
        dataSet.setDrawValues(false);
        dataSet.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
        dataSet.setScatterShapeSize(AppUtils.dpToPx(8.0f, getActivity()));
        return dataSet;
    }

    private static ScatterData toScatterData(ScatterDataSet dataSet) throws Exception {
        return new ScatterData(dataSet);
    }

    private void applyChartData(TimeRange timeRange, DateTime dateStart, DateTime dateEnd, ScatterData chartData) throws Exception {
        // With no entries, getYMin and getYMax give no usable range, so a fixed 40–120 axis is
        // shown instead.
        if (chartData.getEntryCount() == 0) {
            chart.getAxis(YAxis.AxisDependency.LEFT).setAxisMinimum(40f);
            chart.getAxis(YAxis.AxisDependency.LEFT).setAxisMaximum(120f);
        } else {
            // Pads the data by 20 on each side: heart rates from 55 to 90 give a left axis from 35
            // to 110.
            chart.getAxis(YAxis.AxisDependency.LEFT).setAxisMinimum(chartData.getYMin() - 20f);
            chart.getAxis(YAxis.AxisDependency.LEFT).setAxisMaximum(chartData.getYMax() + 20f);
        }

        // The TimeRange supplies the x-axis renderer, so tick labels match the chosen range; the
        // axis limits below fix the view to exactly dateStart through dateEnd.
        chart.setXAxisRenderer(timeRange.createRenderer(dateStart, dateEnd, chart));

        chart.getXAxis().setAxisMaximum(dateEnd.getMillis());
        chart.getXAxis().setAxisMinimum(dateStart.getMillis());

        chart.setData(chartData);
        // postInvalidate only schedules a redraw, which then uses the data set on the line above.
        chart.postInvalidate();
    }

    /**
     * Shared error handler for all three subscribers; it only logs, so a failed query leaves the
     * chart as it was.
     */
    private static void logLoadError(Throwable e) throws Exception {
        Logger2.error(e, "Error caught while querying ECG recs");
    }
}
