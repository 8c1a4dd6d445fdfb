package com.evdabex.aliveecg.trends;

import android.graphics.Canvas;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;


/**
 * Time axis that places grid ticks, labels and night bands, where night runs from 21:00 to 6:00.
 */
public class TimeAxisRenderer extends ChartRenderer {

    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormat.forPattern("MMM d, yyyy");
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormat.forPattern("h:mm");
    private static final DateTimeFormatter DAY_FORMAT = DateTimeFormat.forPattern("d");
    private static final DateTimeFormatter HOUR_FORMAT = DateTimeFormat.forPattern("h a");
    private final TimeRange timeSpan;
    private ArrayList<DateTime> labelDates;
    private ArrayList<DateTime> tickDates;
    protected final int tickMinuteInterval;
    protected final int labelHourInterval;
    private final int labelHourFallback;
    private int lastDayOfYear = -1;

    public TimeAxisRenderer(BarLineChartBase<?> chart, TimeRange timeRange, DateTime startDate, DateTime endDate) {
        super(chart, timeRange, startDate, endDate);

        // Choose the tick and label intervals for the time span
        timeSpan = timeRange;
        // WEEK ticks every 720 minutes (midnight and noon) and labels every 12 hours. DAY ticks
        // hourly and labels every 3 hours. Any other span ticks every 15 minutes and labels
        // hourly.
        switch (timeSpan) {
            case WEEK: {
                labelHourInterval = 12;
                labelHourFallback = 12;
                tickMinuteInterval = 60 * 12;
                break;
            }
            case DAY: {
                labelHourInterval = 3;
                labelHourFallback = 3;
                tickMinuteInterval = 60;
                break;
            }
            default: {
                labelHourInterval = 1;
                labelHourFallback = 1;
                tickMinuteInterval = 15;
                break;
            }
        }
    }

    @Override
    protected void computeAxisValues(float min, float max) {
        tickDates = new ArrayList<>();
        labelDates = new ArrayList<>();

        // Prepare to calculate the beginnings and ends of nights during the period
        ArrayList<DateTime> nightStartDates = new ArrayList<>();
        ArrayList<DateTime> nightEndDates = new ArrayList<>();

        // Calculate all of the grid tick boundaries between min and max, and night start/end boundaries
        // If the gap between days extends outside the start or end time, then add boundaries for it to the list
        // Align the time to the top of the hour
        DateTime currentDate = startDate.withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
        // WEEK starts the walk at midnight so that the 720-minute ticks land on 0:00 and 12:00.
        if (timeSpan == TimeRange.WEEK) {
            currentDate = currentDate.withTimeAtStartOfDay();
        }
        // Steps are 15 minutes for HOUR and 60 otherwise, and endDate itself is never visited.
        while (currentDate.isBefore(endDate)) {
            if (!currentDate.isAfter(startDate)) {
                timber.log.Timber.d("Time %s was outside bounds", currentDate);
            }
            // Add the grid value
            if (currentDate.getMinuteOfDay() % tickMinuteInterval == 0) {
                // Minute of day modulo the interval. For DAY, 14:00 gives 840 % 60 = 0, so it is a
                // tick. For WEEK it gives 840 % 720 = 120, so it is not.
                tickDates.add(currentDate);
            }
            // Add the label value
            if (currentDate.isAfter(startDate) && currentDate.hourOfDay().get() % labelHourInterval == 0) {
                // Labels skip times at or before startDate, so the first label can come later than
                // the first tick.
                labelDates.add(currentDate);
            }
            // For HOUR, the 21:15, 21:30 and 21:45 steps map back to 21:00, which is already
            // listed, so each night gets one start. The same holds for ends at 6:00.
            if (currentDate.getHourOfDay() == 21 && !nightStartDates.contains(currentDate.withMinuteOfHour(0))) {
                nightStartDates.add(currentDate);
            } else if (currentDate.getHourOfDay() == 6 && !nightEndDates.contains(currentDate.withMinuteOfHour(0))) {
                nightEndDates.add(currentDate);
            }
            currentDate = currentDate.plusMinutes(timeSpan == TimeRange.HOUR ? 15 : 60);
        }

        timber.log.Timber.d("Computed %d night-start dates", nightStartDates.size());
        timber.log.Timber.d("Computed %d night-end dates", nightEndDates.size());

        // If we're missing a start-night date or an end-night date only, then add those, because otherwise we will be missing that
        if (nightStartDates.isEmpty() ^ nightEndDates.isEmpty()) {
            timber.log.Timber.d("Only one side had boundaries.  %s -> %s", startDate, endDate);
            if (nightStartDates.isEmpty()) {
                // Add the start boundary
                nightStartDates.add(this.startDate);
            } else if (nightEndDates.isEmpty()) {
                // Add the end date
                nightEndDates.add(this.endDate);
            }
        } else if (nightStartDates.isEmpty() && nightEndDates.isEmpty()) {
            // Are we night?  If we are, then add the boundary
            timber.log.Timber.d("Had no boundaries.  Are we in the night or the day? %s -> %s", this.startDate, endDate);
            // With no boundaries, the range lies inside a single day or a single night. It counts
            // as day only if it starts at or after 6 and ends at or before 21.
            if (this.startDate.hourOfDay().get() >= 6 && endDate.hourOfDay().get() <= 21) {
                // Daytime boundaries.  Ignore it.
            } else {
                // Nighttime boundaries: add the whole range
                timber.log.Timber.d("I guess I'm at night");
                nightStartDates.add(this.startDate);
                nightEndDates.add(this.endDate);
            }
        } else {
            DateTime lastNightStartDate = nightStartDates.get(nightStartDates.size()-1);
            DateTime lastNightEndDate = nightEndDates.get(nightEndDates.size()-1);
            DateTime firstNightStartDate = nightStartDates.get(0);
            DateTime firstNightEndDate = nightEndDates.get(0);

            // The night ends before it starts.  It's a bad night.  guard against that
            if (firstNightEndDate.isBefore(firstNightStartDate)) {
                // The first end comes before the first start, so the range opened mid-night, and
                // startDate is prepended to pair with that end.
                timber.log.Timber.d("Needed to add a start date");
                nightStartDates.add(0, this.startDate);
            }
            // The last start comes after the last end, so the range closes mid-night, and endDate
            // is appended to pair with that start.
            if (lastNightStartDate.isAfter(lastNightEndDate)) {
                timber.log.Timber.d("Needed to add an end date");
                nightEndDates.add(this.endDate);
            }
        }

        setGridValues(tickDates);
        setLabelValues(labelDates);

        // Night bands are only replaced when both lists have entries; otherwise the values from
        // the previous call stay.
        if (nightStartDates.isEmpty() || nightEndDates.isEmpty()) {
            timber.log.Timber.d("Did not calculate night-start or night-end dates");
        } else {

            setNightBoundaries(nightStartDates, nightEndDates);
        }

        computeSize();

    }

    @Override
    protected int drawTimeLabel(Canvas canvas, float y, float xOffset, MPPointF labelStyle, float spaceWidth, DateTime dt, int lastMonth, int index) {

        String label;
        // On the hour the label reads like "3 pm"; otherwise it reads like "3:15". Both are
        // lower-cased in the default locale.
        if (dt.getMinuteOfHour() == 0) {
            label = HOUR_FORMAT.print(dt).toLowerCase(Locale.getDefault());
        } else {
            label = TIME_FORMAT.print(dt).toLowerCase(Locale.getDefault());
        }

        // Time text appears only on whole hours that are multiples of labelHourFallback. HOUR
        // spans are the exception and label every point.
        if (((dt.getHourOfDay() % labelHourFallback) == 0 && dt.getMinuteOfHour() == 0) || timeSpan == TimeRange.HOUR) {
            drawLabel(canvas, label, xOffset, y, labelStyle, spaceWidth);
        }

        // A full date is shown for the first label and on the 1st of a new month
        // that doesn't directly follow the last full date; otherwise at most the day number
        if (lastMonth != -1 && (dt.getDayOfMonth() != 1 || lastMonth == dt.getMonthOfYear() || dt.getDayOfYear() == lastDayOfYear + 1)) {

            // Only the day number is drawn here, and only at midnight, and never on the day right
            // after a full date.
            String marker = DAY_FORMAT.print(dt);

            // If we're at the beginning of the day, and it's a new day, then show the day
            if (dt.hourOfDay().get() == 0 && dt.getDayOfYear() != lastDayOfYear + 1) {
                float xValOffset = Utils.calcTextWidth(mAxisLabelPaint, marker)/2;
                drawLabel(canvas, marker, xOffset + xValOffset, y + Utils.calcTextHeight(mAxisLabelPaint, marker) + labelOffset, labelStyle, spaceWidth);
            }

        } else {

            // It's a new month!  show both the month and the day
            lastMonth = dt.getMonthOfYear();
            String marker = DATE_FORMAT.print(dt);
            // This is kept in a field so it carries across calls. Day of year wraps, so 1 January
            // never counts as following 31 December.
            lastDayOfYear = dt.getDayOfYear();

            float xValOffset = Utils.calcTextWidth(mAxisLabelPaint, marker)/2;
            drawLabel(canvas, marker, xOffset + xValOffset, y + Utils.calcTextHeight(mAxisLabelPaint, marker) + labelOffset, labelStyle, spaceWidth);

        }

        // The caller passes this back in as lastMonth for the next label.
        return lastMonth;
    }

    @Override
    protected List<DateTime> getLabelDates() {
        return labelDates;
    }

    @Override
    protected List<DateTime> getTickDates() {
        return tickDates;
    }
}
