/*
 * Base fragment for a trend chart: it keeps the current time span and start and end dates, and
 * calls the subclass's onTimeRangeChanged once both the values and the view are ready.
 * setTimeRange stores the values and calls through at once only when the fragment is added and has
 * a view; otherwise onActivityCreated delivers them, either as stored or as restored from saved
 * state. A hosting activity that implements TimeRangeListener receives start and end date changes,
 * and configureChart gives subclasses a shared scatter chart setup.
 */
package com.evdabex.aliveecg.trends;

import com.evdabex.telecommunication.ColorIds;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.ScatterChart;

import org.joda.time.DateTime;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.renderer.ScatterChartRenderer;

public abstract class TrendFragment extends Fragment {

    private DateTime startDate;
    private DateTime endDate;
    private TimeRange timeSpan;

    protected abstract void onTimeRangeChanged(TimeRange range, DateTime startDate, DateTime endDate);
    /**
     * Shared scatter chart styling: only the left y axis is shown, pinch and double-tap zoom are
     * off, x labels sit at the bottom with grid lines, and the given renderer and y-axis formatter
     * are installed.
     */
    protected void configureChart(ScatterChart chart, IAxisValueFormatter valueFormatter, ScatterChartRenderer renderer) {
        chart.getDescription().setEnabled(false);
        chart.getAxis(YAxis.AxisDependency.RIGHT).setEnabled(false);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setRenderer(renderer);

        YAxis yAxis = chart.getAxis(YAxis.AxisDependency.LEFT);
        yAxis.setSpaceMin(0.5f);
        yAxis.setSpaceMax(0.5f);
        yAxis.setGridColor(getResources().getColor(ColorIds.chartAxis));
        yAxis.setDrawAxisLine(false);
        // These override the 0.5 values set just above, so 5 is the space kept at each end of the
        // y axis.
        yAxis.setSpaceMax(5f);
        yAxis.setSpaceMin(5f);
        yAxis.setTextSize(10f);
        yAxis.setValueFormatter(valueFormatter);


        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setSpaceMin(20f);
        xAxis.setSpaceMax(20f);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setAxisLineColor(getResources().getColor(ColorIds.chartLine));
        chart.setExtraBottomOffset(16f);
        xAxis.setCenterAxisLabels(false);
        xAxis.setTextSize(10f);
    }

    public abstract int getTitleResId();
    public abstract int getSubtitleResId();

    private TimeRangeListener mListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If we were re-created then take up values instead of the parent being set
        if (savedInstanceState != null) {
            // The span is saved as its enum ordinal, so reordering TimeRange changes what a saved
            // value restores to; a missing key falls back to WEEK.
            this.timeSpan = TimeRange.values()[savedInstanceState.getInt("timespan length", TimeRange.WEEK.ordinal())];
            // A missing date key reads as 0, which is the epoch.
            this.endDate = new DateTime(savedInstanceState.getLong("end date"));
            this.startDate = new DateTime(savedInstanceState.getLong("start date"));
        }

        // If the important values were set, call the callback
        if (timeSpan != null && endDate != null && startDate != null) {
            onTimeRangeChanged(timeSpan, startDate, endDate);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only an activity that implements TimeRangeListener is kept; otherwise both notify
        // methods do nothing.
        if (activity instanceof TimeRangeListener) {
            mListener = (TimeRangeListener)activity;
        }
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // All three fields are dereferenced here, so setTimeRange or a restore must have run
        // before the state is saved.
        outState.putLong("start date", startDate.getMillis());
        outState.putLong("end date", endDate.getMillis());
        outState.putInt("timespan length", timeSpan.ordinal());
        super.onSaveInstanceState(outState);
    }

    protected final void notifyStartDateChanged(DateTime newStart) {
        if (mListener != null) {
            mListener.onStartDateChanged(newStart);
        }
    }
    protected final void notifyEndDateChanged(DateTime newEnd) {
        if (mListener != null) {
            mListener.onEndDateChanged(newEnd);
        }
    }

    /**
     * Stores the time range and updates the chart if the view is ready.
     * @param timeSpan the span to update the chart on
     * @param startDate the start date to show points between
     * @param endDate the end date to show points between
     */
    public final void setTimeRange(TimeRange timeSpan, DateTime startDate, DateTime endDate) {

        this.timeSpan = timeSpan;
        this.endDate = endDate;
        this.startDate = startDate;

        // Don't do anything if we're not ready
        if (getView() == null || !isAdded()) {
            return;
        }

        onTimeRangeChanged(timeSpan, startDate, endDate);
    }

    public interface TimeRangeListener {
        void onStartDateChanged(DateTime newStart);
        void onEndDateChanged(DateTime newEnd);
    }

}
