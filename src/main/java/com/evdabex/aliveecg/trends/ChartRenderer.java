/*
 * Draws a date-based x axis for an MPAndroidChart bar or line chart, where every x value is an
 * epoch millisecond taken from a DateTime. A subclass fills the axis through setGridValues,
 * setLabelValues and setNightBoundaries, supplies the tick and label date lists, and draws each
 * label's text in drawTimeLabel. At draw time renderGridLines clips to the grid area, fills the
 * night bands first and then draws grid lines and label lines over them. drawLabels converts each
 * tick to pixels and passes only the on-screen ones on. The axis line is drawn along both the top
 * and the bottom of the content area.
 */
package com.evdabex.aliveecg.trends;

import com.evdabex.telecommunication.ColorIds;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

import com.evdabex.telekardia.utils.AppUtils;

import org.joda.time.DateTime;

public abstract class ChartRenderer extends XAxisRenderer {

    private static final int LINE_COLOR_RES = ColorIds.chartLine;
    private static final int HIGHLIGHT_COLOR_RES = ColorIds.chartHighlight;
    private static final int FILL_COLOR_RES = ColorIds.chartFill;

    /**
     * Epoch-millisecond x values of night starts and ends; they stay null until setNightBoundaries
     * runs, and until then drawNightRects draws nothing.
     */
    private float[] nightStartValues;
    private float[] nightEndValues;
    private float[] labelValues;
    private float[] labelPositions;
    private float[] rectStarts;
    private float[] rectEnds;
    private final int labelColor;
    private final int gridColor;
    private final Paint gridPaint = new Paint();
    private final Paint nightPaint = new Paint();

    protected final DateTime endDate;
    protected final DateTime startDate;
    protected final int labelOffset;

    public ChartRenderer(BarLineChartBase<?> chart, TimeRange timeRange, DateTime startDate, DateTime endDate) {
        super(chart.getViewPortHandler(), chart.getXAxis(), chart.getTransformer(YAxis.AxisDependency.LEFT));

        this.endDate = endDate;
        this.startDate = startDate;
        labelColor = chart.getContext().getResources().getColor(HIGHLIGHT_COLOR_RES);
        gridColor = chart.getContext().getResources().getColor(LINE_COLOR_RES);
        nightPaint.setColor(chart.getContext().getResources().getColor(FILL_COLOR_RES));
        gridPaint.setStrokeWidth(AppUtils.dpToPx(1f, chart.getContext()));

        // A 3dp gap, truncated to whole pixels, which subclasses add below the axis text when they
        // draw a second row of labels.
        labelOffset = (int)AppUtils.dpToPx(3f, chart.getContext());

    }

    /**
     * Copies each x value from positions into both slots of an x/y pair in the values buffer,
     * converts the buffer to pixels in place, and draws a content-high line at each resulting x;
     * the y slot is converted but never read. The buffer must be twice as long as the positions to
     * draw, e.g. 3 positions need 6 slots; a longer buffer indexes past positions and throws.
     */
    private void drawVerticalLines(Canvas canvas, float[] positions, float[] values, int color) {

        // Double-up the positions
        for (int i = 0; i < values.length; i += 2) {
            int pos = i / 2;
            values[i] = positions[pos];
            values[i+1] = positions[pos];
        }
        mTrans.pointValuesToPixel(values);

        // Go backwards through the pairs
        for (int i = values.length-2; i >= 0; i -= 2) {

            float start = values[i];

            gridPaint.setColor(color);
            canvas.drawLine(start, mViewPortHandler.contentTop(), start, mViewPortHandler.contentBottom(), gridPaint);
        }

    }

    /**
     * Fills one content-high rectangle per night, pairing the i-th start with the i-th end after
     * both are converted to pixels, so the end array must be at least as long as the start array.
     * For starts [s0, s1] the buffer becomes [s0, s0, s1, s1], and the rectangles span s0 to e0
     * and s1 to e1.
     */
    private void drawNightRects(Canvas canvas) {

        // This should draw the content if it's ready, but if not, don't draw it
        if (nightStartValues == null || nightStartValues.length == 0) {
            return;
        }
        if (nightEndValues == null || nightEndValues.length == 0) {
            return;
        }

        // Make the arrays if they're not ready, or don't match the size
        if (rectStarts == null || rectStarts.length != nightStartValues.length*2) {
            rectStarts = new float[nightStartValues.length*2];
        }
        if (rectEnds == null || nightEndValues.length != nightEndValues.length*2) {
            rectEnds = new float[nightEndValues.length*2];
        }

        duplicateIntoPairs(rectStarts, nightStartValues);
        duplicateIntoPairs(rectEnds, nightEndValues);

        // Transform them and then split the pairs out into individual instructions
        mTrans.pointValuesToPixel(rectStarts);
        mTrans.pointValuesToPixel(rectEnds);

        for (int i = 0; i < rectStarts.length; i += 2) {
            float start = rectStarts[i];
            float end = rectEnds[i];

            canvas.drawRect(start, mViewPortHandler.contentTop(), end, mViewPortHandler.contentBottom(), nightPaint);
        }


    }

    /**
     * Draws the time labels along the axis.
     */
    @Override
    protected final void drawLabels(Canvas canvas, float yPosition, MPPointF labelStyle) {

        float spaceWidth = mXAxis.getLabelRotationAngle();
        boolean centeringEnabled = mXAxis.isCenterAxisLabelsEnabled();
        // The transformer works on interleaved x/y points, so only the even slots are filled and
        // read.
        float[] positions = new float[mXAxis.mEntryCount * 2];

        for (int i = 0; i < positions.length; i += 2) {

            if (centeringEnabled) {
                positions[i] = mXAxis.mCenteredEntries[i / 2];
            } else {
                positions[i] = mXAxis.mEntries[i / 2];
            }

        }
        mTrans.pointValuesToPixel(positions);

        // Reset to -1 on every draw, so the first visible label has no previous month; each
        // drawTimeLabel result is passed into the next call.
        int lastMonth = -1;
        for (int i = 0; i < positions.length; i += 2) {
            float pos = positions[i];
            // The position is off-screen.  It's ok not to draw these
            if (!mViewPortHandler.isInBoundsX(pos)) {
                continue;
            }

            // The tick date is looked up by entry index, so getTickDates must list the same dates
            // in the same order as the axis entries; setGridValues keeps that order when it is
            // given the same list.
            DateTime dt = getTickDates().get(i/2);
            lastMonth = drawTimeLabel(canvas, yPosition, pos, labelStyle, spaceWidth, dt, lastMonth, i);
        }

    }

    /**
     * Renders a date label and returns the month of the last full date label.
     */
    protected abstract int drawTimeLabel(Canvas canvas, float y, float xOffset, MPPointF labelStyle, float spaceWidth, DateTime dt, int lastMonth, int index);

    @Override
    public void renderAxisLine(Canvas canvas) {

        if (mXAxis.isDrawAxisLineEnabled() && mXAxis.isEnabled()) {
            mAxisLinePaint.setColor(mXAxis.getAxisLineColor());
            mAxisLinePaint.setStrokeWidth(mXAxis.getAxisLineWidth());
            mAxisLinePaint.setPathEffect(mXAxis.getAxisLineDashPathEffect());
            // The line is drawn twice, along the top and bottom edges of the content area, and
            // only when both the axis and its line are enabled.
            canvas.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(), mViewPortHandler.contentRight(), mViewPortHandler.contentTop(), mAxisLinePaint);
            canvas.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(), mViewPortHandler.contentRight(), mViewPortHandler.contentBottom(), mAxisLinePaint);
        }
    }

    @Override
    public void renderGridLines(Canvas canvas) {

        int savedCount = canvas.save();
        canvas.clipRect(getGridClippingRect());

        // Night bands go first so that the grid lines and label lines drawn next sit on top of
        // them.
        drawNightRects(canvas);

        // Draw the grid lines over the night bands

        if (mRenderGridLinesBuffer.length != mAxis.mEntryCount * 2) {
            // The buffer is replaced only when the entry count has changed, so it is reused across
            // frames.
            mRenderGridLinesBuffer = new float[mXAxis.mEntryCount * 2];
        }
        float[] positions = mRenderGridLinesBuffer;
        drawVerticalLines(canvas, mAxis.mEntries, positions, gridColor);

        // Draw the labels
        labelPositions = new float[getLabelDates().size()*2];
        drawVerticalLines(canvas, labelValues, labelPositions, labelColor);

        canvas.restoreToCount(savedCount);

    }

    protected abstract List<DateTime> getTickDates();
    protected abstract List<DateTime> getLabelDates();

    /**
     * The loop runs over endDates and reads startDates at the same index, so startDates needs at
     * least as many entries; any extra start slots stay 0.
     */
    protected final void setNightBoundaries(List<DateTime> startDates, List<DateTime> endDates) {
        timber.log.Timber.d("addDayAndNightStartEntries: startDates %s, endDates %s", startDates, endDates);
        nightEndValues = new float[endDates.size()];
        nightStartValues = new float[startDates.size()];
        for (int i = 0; i < nightEndValues.length; i++) {
            nightEndValues[i] = endDates.get(i).getMillis();
            nightStartValues[i] = startDates.get(i).getMillis();
        }
    }

    protected final void setLabelValues(List<DateTime> labelDates) {
        labelValues = new float[labelDates.size()];
        for (int i = 0; i < labelValues.length; i++) {
            labelValues[i] = labelDates.get(i).getMillis();
        }
    }

    /**
     * Overwrites the axis entries and their count directly, so the axis then draws its ticks at
     * exactly these dates.
     */
    protected final void setGridValues(List<DateTime> gridDates) {
        mAxis.mEntries = new float[gridDates.size()];
        mAxis.mEntryCount = gridDates.size();
        for (int i = 0; i < mAxis.mEntries.length; i++) {
            mAxis.mEntries[i] = gridDates.get(i).getMillis();
        }
    }

    // Copy the array to fill up all the double slots
    protected final void duplicateIntoPairs(float[] doubles, float[] regular) {
        // doubles must be exactly twice as long as regular: [a, b] becomes [a, a, b, b].
        for (int i = 0; i < doubles.length; i += 2) {
            int pos = i/2;
            doubles[i] = regular[pos];
            doubles[i+1] = regular[pos];
        }
    }

}
