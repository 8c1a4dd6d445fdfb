/*
 * Builds the X axis for a chart of whole days. It draws a grid tick for every day and a day-number
 * label on Mondays, or on every day in week mode. At the first of each month it adds a full-height
 * vertical line and a "MMM yyyy" label below the day label. computeAxisValues walks the days from
 * startDate to endDate, fills the day, Monday and month-start lists, and passes the first two to
 * the base class. It keeps the month starts as float millis. renderGridLines turns those millis
 * into pixels through the chart transformer on every draw, so computeAxisValues must run before
 * the first render; until then monthStartMillis is null.
 */
package com.evdabex.aliveecg.trends;

import com.evdabex.telecommunication.ColorIds;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.evdabex.telekardia.utils.AppUtils;

import logging.Logger2;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;


/**
 * Renders the gridlines and labels for the X axis
 */
public class MonthGridRenderer extends ChartRenderer {

    private static final int monthLineColor = ColorIds.trendsMonthLine;
    private static final DateTimeFormatter monthFormat = DateTimeFormat.forPattern("MMM yyyy");
    private static final DateTimeFormatter dayFormat = DateTimeFormat.forPattern("d");
    private final TimeRange timespan;

    /**
     * Every day in the range; the base class reads it through getTickDates.
     */
    private ArrayList<DateTime> allDates;
    /**
     * The Mondays in the range; the base class reads it through getLabelDates.
     */
    private ArrayList<DateTime> weekStartDates;
    /**
     * Month-start instants in chart value units (epoch millis). Rebuilt by each computeAxisValues
     * call.
     */
    private float[] monthStartMillis;

    private final Paint linePaint;
    // Buffer of month line positions, stored as pairs.
    private float[] monthLinePositions;

    public MonthGridRenderer(final BarLineChartBase<?> chartView, TimeRange timespan, DateTime startTime, DateTime endTime) {

        super(chartView, timespan, startTime, endTime);
        this.timespan = timespan;
        linePaint = new Paint();
        int monthLineColor = chartView.getContext().getResources().getColor(this.monthLineColor);
        linePaint.setColor(monthLineColor);
        linePaint.setStrokeWidth(AppUtils.dpToPx(1f, chartView.getContext()));

    }

    @Override
    protected void computeAxisValues(float startTimeMillis, float endTimeMillis) {
        allDates = new ArrayList<>();
        weekStartDates = new ArrayList<>();
        final ArrayList<DateTime> monthStartDates = new ArrayList<>();
        // The range is half-open, so endDate itself is never included. Example: Mon Jan 29 to Mon
        // Feb 5 gives seven days (Jan 29 to Feb 4), one Monday (Jan 29) and one month start (Feb
        // 1).
        for (DateTime d = startDate; d.isBefore(endDate); d = d.plusDays(1)) {
            allDates.add(d);
            if (d.getDayOfWeek() == DateTimeConstants.MONDAY) {
                weekStartDates.add(d);
            }
            // The minimum day of the month is 1, so this picks the first of each month inside the
            // range.
            if (d.getDayOfMonth() == d.dayOfMonth().getMinimumValue()) {
                monthStartDates.add(d);
            }
        }
        setGridValues(allDates);
        setLabelValues(weekStartDates);

        monthStartMillis = new float[monthStartDates.size()];
        for (int i = 0; i < monthStartMillis.length; ++i) {
            monthStartMillis[i] = monthStartDates.get(i).getMillis();
        }
        Logger2.d("Computed 1st of month dates: %d and values: %d", monthStartDates.size(), monthStartMillis.length);

        computeSize();
    }

    @Override
    public void renderGridLines(Canvas canvas) {
        super.renderGridLines(canvas);
        // The buffer holds one x,y pair per month start. It is reallocated only when the number of
        // month starts changes and reused otherwise.
        if (monthLinePositions == null || monthLinePositions.length != monthStartMillis.length * 2) {
            monthLinePositions = new float[monthStartMillis.length * 2];
        }
        // Each month start fills one pair, and only the x of each pair is read after the
        // transform. The buffer is refilled on every draw because the transform below overwrites
        // it in place.
        duplicateIntoPairs(monthLinePositions, monthStartMillis);
        // Converts the value pairs into screen pixels, so panning or zooming moves the lines
        // without recomputing the dates.
        mTrans.pointValuesToPixel(monthLinePositions);

        for (int i = 0; i < monthLinePositions.length; i += 2) {
            float x = monthLinePositions[i];
            Logger2.d("Drawing month line at %f", x);
            // Spans the whole content area from top to bottom, regardless of where the base grid
            // lines stop.
            canvas.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), linePaint);
        }

    }

    @Override
    protected int drawTimeLabel(Canvas canvas, float y, float offset, MPPointF labelStyle, float minGridDateMillis, DateTime dateTime, int lastDayShown, int lastHourShown) {
        // Returns lastDayShown unchanged, except on the first of a month, where it returns 1.
        int currentDay = lastDayShown;
        String dayString = dayFormat.print(dateTime);
        dayString = dayString.toLowerCase(Locale.getDefault());
        // In MONTH mode only Mondays get a day number; in WEEK mode every day does; any other
        // range draws no day number here.
        if (timespan == TimeRange.MONTH && dateTime.getDayOfWeek() == DateTimeConstants.MONDAY) {
            drawLabel(canvas, dayString, offset, y, labelStyle, minGridDateMillis);
        } else if (timespan == TimeRange.WEEK) {
            drawLabel(canvas, dayString, offset, y, labelStyle, minGridDateMillis);
        }
        // On the first of the month, the month label goes one text height plus labelOffset below
        // the day label, with offset moved right by half its width.
        if (dateTime.getDayOfMonth() == 1) {
            currentDay = dateTime.getDayOfMonth();
            String monthString = monthFormat.print(dateTime);
            offset += (Utils.calcTextWidth(mAxisLabelPaint, monthString) / 2);
            float y2 = y + Utils.calcTextHeight(mAxisLabelPaint, monthString) + labelOffset;
            drawLabel(canvas, monthString, offset, y2, labelStyle, minGridDateMillis);
        }
        return currentDay;
    }

    @Override
    protected List<DateTime> getLabelDates() {
        // Holds the Mondays built by computeAxisValues; null before that has run.
        return weekStartDates;
    }

    @Override
    protected List<DateTime> getTickDates() {
        // Holds every day built by computeAxisValues, one grid tick each.
        return allDates;
    }
}
