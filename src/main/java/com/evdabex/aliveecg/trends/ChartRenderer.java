package com.evdabex.aliveecg.trends;

import X1.ColorIds;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.charts.a_2;

import java.util.List;

import analytics.AppUtils;

import org.joda.time.DateTime;

import q5.i_2;

import x5.n_2;

import z5.e_2;

/**
 * Base x-axis renderer for time charts. X values are epoch milliseconds stored as floats, drawn as
 * night bands, grid lines and label lines.
 */
public abstract class ChartRenderer extends n_2 {

    private static final int LINE_COLOR_RES = ColorIds.chartLine;
    private static final int HIGHLIGHT_COLOR_RES = ColorIds.chartHighlight;
    private static final int FILL_COLOR_RES = ColorIds.chartFill;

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

    public ChartRenderer(a_2<?> chart, TimeRange timeRange, DateTime startDate, DateTime endDate) {
        super(chart.getViewPortHandler(), chart.getXAxis(), chart.c(i_2.a_2.LEFT));

        this.endDate = endDate;
        this.startDate = startDate;
        labelColor = chart.getContext().getResources().getColor(HIGHLIGHT_COLOR_RES);
        gridColor = chart.getContext().getResources().getColor(LINE_COLOR_RES);
        nightPaint.setColor(chart.getContext().getResources().getColor(FILL_COLOR_RES));
        gridPaint.setStrokeWidth(AppUtils.dpToPx(1f, chart.getContext()));

        labelOffset = (int)AppUtils.dpToPx(3f, chart.getContext());

    }

    /**
     * values needs two slots per position. Each pair gets the same x, is transformed, and yields
     * one vertical line.
     */
    private void drawVerticalLines(Canvas canvas, float[] positions, float[] values, int color) {

        // Double-up the positions
        for (int i = 0; i < values.length; i += 2) {
            int pos = i / 2;
            values[i] = positions[pos];
            values[i+1] = positions[pos];
        }
        c.i(values);

        // Go backwards through the pairs
        for (int i = values.length-2; i >= 0; i -= 2) {

            float start = values[i];

            gridPaint.setColor(color);
            canvas.drawLine(start, a_5.j(), start, a_5.f(), gridPaint);
        }

    }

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
        c.i(rectStarts);
        c.i(rectEnds);

        // Starts and ends pair by index, so rectEnds must be at least as long as rectStarts.
        for (int i = 0; i < rectStarts.length; i += 2) {
            float start = rectStarts[i];
            float end = rectEnds[i];

            canvas.drawRect(start, a_5.j(), end, a_5.f(), nightPaint);
        }


    }

    /**
     * Draws the time labels along the axis.
     */
    @Override
    protected final void g(Canvas canvas, float yPosition, e_2 labelStyle) {

        float spaceWidth = res.dimens.W();
        boolean centeringEnabled = h.z();
        // There are two slots per entry, and only the even slots are filled and read.
        float[] positions = new float[h.n * 2];

        for (int i = 0; i < positions.length; i += 2) {

            if (centeringEnabled) {
                positions[i] = h.m[i / 2];
            } else {
                positions[i] = h.l[i / 2];
            }

        }
        c.i(positions);

        // -1 tells drawTimeLabel that no full date has been drawn yet in this pass.
        int lastMonth = -1;
        for (int i = 0; i < positions.length; i += 2) {
            float pos = positions[i];
            // The position is off-screen.  It's ok not to draw these
            if (!a_5.A(pos)) {
                continue;
            }

            // Tick dates are matched to positions by index i/2, so their count must cover every
            // position.
            DateTime dt = getTickDates().get(i/2);
            lastMonth = drawTimeLabel(canvas, yPosition, pos, labelStyle, spaceWidth, dt, lastMonth, i);
        }

    }

    /**
     * Renders a date label and returns the month of the last full date label.
     */
    protected abstract int drawTimeLabel(Canvas canvas, float y, float xOffset, e_2 labelStyle, float spaceWidth, DateTime dt, int lastMonth, int index);

    @Override
    public void j(Canvas canvas) {

        if (res.dimens.A() && h.f()) {
            f.setColor(h.n());
            f.setStrokeWidth(h.p());
            f.setPathEffect(h.o());
            canvas.drawLine(a_5.h(), a_5.j(), a_5.i(), a_5.j(), f);
            canvas.drawLine(a_5.h(), a_5.f(), a_5.i(), a_5.f(), f);
        }
    }

    @Override
    public void k(Canvas canvas) {

        // The canvas is saved and clipped so that bands and lines stay inside the clip rectangle,
        // then restored at the end.
        int savedCount = canvas.save();
        canvas.clipRect(h());

        // Night bands are drawn first so that grid and label lines paint over them.
        drawNightRects(canvas);

        // Draw the grid lines over the night bands

        if (j.length != b.n * 2) {
            j = new float[h.n * 2];
        }
        float[] positions = j;
        drawVerticalLines(canvas, b.l, positions, gridColor);

        // Draw the labels
        labelPositions = new float[getLabelDates().size()*2];
        drawVerticalLines(canvas, labelValues, labelPositions, labelColor);

        canvas.restoreToCount(savedCount);

    }

    protected abstract List<DateTime> getTickDates();
    protected abstract List<DateTime> getLabelDates();

    protected final void setNightBoundaries(List<DateTime> startDates, List<DateTime> endDates) {
        hd.a_2.d("addDayAndNightStartEntries: startDates %s, endDates %s", startDates, endDates);
        nightEndValues = new float[endDates.size()];
        nightStartValues = new float[startDates.size()];
        // The loop length comes from endDates, so startDates must have at least as many entries.
        for (int i = 0; i < nightEndValues.length; i++) {
            // Timestamps near 1.7e12 ms have a float step of 2^17 = 131072 ms, about two minutes.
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

    protected final void setGridValues(List<DateTime> gridDates) {
        // This replaces the axis entries so that grid lines fall exactly on the tick times.
        b.l = new float[gridDates.size()];
        b.n = gridDates.size();
        for (int i = 0; i < b.l.length; i++) {
            b.l[i] = gridDates.get(i).getMillis();
        }
    }

    // Copy the array to fill up all the double slots
    protected final void duplicateIntoPairs(float[] doubles, float[] regular) {
        for (int i = 0; i < doubles.length; i += 2) {
            int pos = i/2;
            doubles[i] = regular[pos];
            doubles[i+1] = regular[pos];
        }
    }

}
