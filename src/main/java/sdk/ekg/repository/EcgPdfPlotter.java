/*
 * Renders an ECG-style chart onto an Android PDF page: a paper grid of small and large cells with
 * ruler markers, axis numbers and titles, then either timed sample points or a polyline. The
 * constructor calls setup, which moves the PlotConfig origin by the margin and derives the cell
 * counts, plot size and screen origin that toScreen and drawGrid read later. setValues stores an
 * optional unit and right-hand value column that change how the grid is drawn, so it must be
 * called before drawSamples or drawLines. Each draw call paints the grid first, then its data
 * through toScreen.
 */
package sdk.ekg.repository;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import com.evdabex.ecg.record.EcgUtils;
import com.evdabex.ecg.record.WaveformUtils;

import java.util.List;

public class EcgPdfPlotter {
    //dimensions initialized at setup
    private float gridSize;
    /**
     * Width of the plot counted in small cells; it is a float, and the grid loops stop at its
     * integer part.
     */
    private float horizontalScale;
    /**
     * Height of the plot in small cells, doubled when the config asks for double amplitude.
     */
    private float amplitudeScale;
    private float plotWidth;
    private float plotHeight;
    /**
     * Screen point that plot value (0,0) maps to: the bottom-left of the grid, or the left middle
     * when amplitude is doubled.
     */
    private PlotPoint origin;
    private PlotConfig config;
    private Paint paint;
    private GridStyle style;
    private final float strokeWidth = 2;
    private String unit;
    /**
     * Values printed along the right edge, one per large horizontal line from the top, read from
     * the last element backwards; null means no right column.
     */
    private float[] samples;
    private LabelFormat valueFormat;
    /**
     * Added to both config origin coordinates in setup, leaving room on the left and top for
     * markers, labels and titles.
     */
    private final float margin = 40;

    public EcgPdfPlotter(PlotConfig config, GridStyle style) {
        this.config= config;
        this.style = style;
        setup();
    }

    /**
     * Takes the center of a run that starts at sample sequence and lasts duration samples: for 100
     * and 30 the center is (200+30)/2 = 115, which WaveformUtils.sampleToMillis converts and the
     * division by 1000 turns into seconds.
     */
    private float sampleToSeconds(int sequence, int duration) {
        return WaveformUtils.sampleToMillis((sequence*2+duration)/2.0f)/1000;
    }

    /**
     * One xRange of plot units spans xDivisions small cells, so with xDivisions 5, xRange 0.2 and
     * gridSize 4 an x of 0.4 lands 40 units right of the origin; y is subtracted because canvas y
     * grows downward.
     */
    private PlotPoint toScreen(PlotPoint plot) {
        return new PlotPoint(origin.getX() + plot.getX() * (config.getXDivisions() / config.getXRange()) * gridSize,
                origin.getY() - plot.getY() * (config.getYDivisions() / config.getYScale()) * gridSize);
    }


    public enum LabelFormat {
        INT, FLOAT, INT_OR_FLOAT
    }


    private String formatLabel(float value, LabelFormat format) {
        switch (format) {
            case INT:
                return String.valueOf((int)value);
            case FLOAT:
                return String.valueOf(value);
            case INT_OR_FLOAT: {
                // Keeps a decimal only when the first digit after the point is non-zero: 2.0 and
                // 2.04 print as "2", while 2.5 prints as "2.5".
                if ((int)(value*10)%10==0) {
                    return String.valueOf((int)value);
                }else return String.valueOf(value);
            }
        }
        return String.valueOf(value);
    }

    private void setup() {
        // The margin is written back into the shared config, so drawGrid sees the shifted origin
        // too, and a config handed to a second plotter is shifted again.
        config.setOriginX(config.getOriginX()+margin);
        config.setOriginY(config.getOriginY()+margin);
        gridSize = config.getGridSize();
        // With xScale 10, xRange 1 and xDivisions 5 this gives 50 small cells; at gridSize 5 the
        // plot is 250 units wide.
        horizontalScale = (config.getXScale() /config.getXRange()) * config.getXDivisions();
        amplitudeScale = ((config.getYRange() / config.getYScale()) * config.getYDivisions());
        if (config.isDoubleAmplitude()) {
            amplitudeScale *= 2;
        }
        plotWidth = horizontalScale * gridSize;
        plotHeight =amplitudeScale*gridSize;
        // The screen origin sits on the bottom grid line, because plot y values grow upward from
        // there.
        this.origin = new PlotPoint(config.getOriginX(), plotHeight + config.getOriginY());
        if (config.isDoubleAmplitude()) {
            // With double amplitude the zero line moves to the middle, so negative values fit
            // below it.
            this.origin.setY(config.getOriginY() + gridSize * amplitudeScale / 2);
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(10);
    }

    private void drawSegment(PlotPoint start, PlotPoint end, PdfDocument.Page page, int color, float strokeWidth) throws Exception {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setDither(true);
        paint.setAntiAlias(true);
        // Both points are mirrored here, so callers pass unmirrored values; the PlotPoint objects
        // passed in are changed in place.
        if (config.isReversed()) {
            start.setY(-start.getY());
            end.setY(-end.getY());
        }
        PlotPoint start_i = toScreen(start);
        PlotPoint end_i = toScreen(end);
        page.getCanvas().drawLine(start_i.getX(), start_i.getY(), end_i.getX(), end_i.getY(), paint);
    }

    private void drawGrid(PdfDocument.Page page) throws Exception {
        Paint cellPaint = new Paint();
        cellPaint.setColor(style.minorColor);
        cellPaint.setStrokeWidth(style.minorWidth);
        cellPaint.setStyle(Paint.Style.STROKE);
        cellPaint.setStrokeCap(Paint.Cap.BUTT);
        cellPaint.setStrokeJoin(Paint.Join.MITER);
        cellPaint.setDither(true);
        cellPaint.setAntiAlias(true);
        Paint gridPaint = new Paint();
        gridPaint.setColor(style.minorColor);
        gridPaint.setStrokeWidth(style.minorWidth);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeCap(Paint.Cap.BUTT);
        gridPaint.setStrokeJoin(Paint.Join.MITER);
        gridPaint.setDither(true);
        gridPaint.setAntiAlias(true);

        float xLabel = 0;


        // Vertical lines run left to right over every small cell; those on a multiple of
        // xDivisions are large-cell lines that also get a marker and a time label.
        for (int i = 0; i <= (int) horizontalScale; i++) {
            if (i % config.getXDivisions() != 0) {//draw smaller cells
                page.getCanvas().drawLine(config.getOriginX() + i * gridSize, config.getOriginY(),
                        config.getOriginX() + i * gridSize, config.getOriginY() + amplitudeScale * gridSize, cellPaint);
            } else {//draw larger cells
                // The left edge, and the right edge only when a value column is set, take the
                // border style.
                if (i == 0 || (i == (int) horizontalScale && samples != null)) {
                    gridPaint.setColor(style.borderColor);
                    gridPaint.setStrokeWidth(style.borderWidth);
                } else {
                    gridPaint.setColor(style.majorColor);
                    gridPaint.setStrokeWidth(style.majorWidth);
                }
                page.getCanvas().drawLine(config.getOriginX() + i * gridSize, config.getOriginY(),
                        config.getOriginX() + i * gridSize, config.getOriginY() + amplitudeScale * gridSize, gridPaint);

                //draw the ruler markers on top of the large cell lines
                gridPaint.setColor(style.markerColor);
                gridPaint.setStrokeWidth(style.markerWidth);
                // The marker extends markerLength below the bottom edge of the grid.
                page.getCanvas().drawLine((config.getOriginX() + i * gridSize), (config.getOriginY() + amplitudeScale * gridSize),
                        (config.getOriginX() + i * gridSize), config.getOriginY() + style.markerLength + amplitudeScale * gridSize, gridPaint);

                //label the grid lines
                TextLabel label = new TextLabel(config.getLabelTypeface());
                label.setText(formatLabel(xLabel, config.getXFormat()));
                label.setPosition(config.getOriginX() + i * gridSize - label.getWidth() / 2, config.getOriginY() + 2 + style.markerLength + label.getHeight() + amplitudeScale * gridSize);
                label.draw(page);
                // Labels count up by xRange per large cell: with xRange 0.2 they read 0, 0.2, 0.4
                // and so on.
                xLabel += config.getXRange();
            }
        }


        // Y labels start at the top at yRange and step by yScale per large line; when reversed
        // they start at -yRange and count up. For example, yRange 2, yScale 0.5 and yDivisions 5
        // with double amplitude give 40 rows labelled 2, 1.5 and so on down to -2.
        float yLabel = config.getYRange();
        if (config.isReversed()) {
            yLabel = -yLabel;
        }
        int valueLabel = 0;
        if (samples != null) {
            valueLabel = samples.length;
        }
        // Horizontal lines run top to bottom; i equal to the integer part of amplitudeScale is the
        // bottom edge.
        for (int i = 0; i <= (int) amplitudeScale; i++) {
            if (i % config.getYDivisions() != 0) {//draw smaller cells
                cellPaint.setColor(style.minorColor);
                cellPaint.setStrokeWidth(style.minorWidth);
                page.getCanvas().drawLine(config.getOriginX(), config.getOriginY() + i * gridSize,
                        config.getOriginX() + horizontalScale * gridSize, config.getOriginY() + i * gridSize, cellPaint);
            } else {//draw larger cells

                gridPaint.setColor(style.majorColor);
                // Only the bottom edge gets the border width; the top line keeps the major width.
                if (i == (int) amplitudeScale) {
                    gridPaint.setStrokeWidth(style.borderWidth);
                } else {
                    gridPaint.setStrokeWidth(style.majorWidth);
                }
                page.getCanvas().drawLine((config.getOriginX()), (config.getOriginY() + i * gridSize),
                        (config.getOriginX() + (horizontalScale) * gridSize), (config.getOriginY() + i * gridSize), gridPaint);
                //draw the ruler markers on top of the large line
                gridPaint.setColor(style.markerColor);
                gridPaint.setStrokeWidth(style.markerWidth);
                page.getCanvas().drawLine((config.getOriginX() - style.markerLength), (config.getOriginY() + i * gridSize),
                        (config.getOriginX()), (config.getOriginY() + i * gridSize), gridPaint);
                if (samples != null) {//draw ruler marker on the right
                    page.getCanvas().drawLine((config.getOriginX() + (horizontalScale) * gridSize), (config.getOriginY() + i * gridSize),
                            (config.getOriginX() + style.markerLength + (horizontalScale) * gridSize), (config.getOriginY() + i * gridSize), gridPaint);
                }
                //label the grid lines on the left
                TextLabel label = new TextLabel(config.getLabelTypeface());
                label.setText(formatLabel(EcgUtils.roundFloat(yLabel , 1), config.getYFormat()));
                label.setPosition((config.getOriginX() - style.markerLength - label.getWidth()) - label.getWidth() * 0.3f, (config.getOriginY() + i * gridSize) + label.getHeight() / 3.0f);
                label.draw(page);

                // valueLabel is decremented before use, so with three values the top line shows
                // samples[2], the next samples[1], then samples[0]; the bottom line and lines past
                // the last value show none.
                if (i!=(int) amplitudeScale && samples != null && valueLabel>0) {
                    valueLabel--;
                    label = new TextLabel(config.getLabelTypeface());
                    label.setText(formatLabel(EcgUtils.roundFloat(samples[valueLabel],1), valueFormat));
                    label.setPosition((config.getOriginX() + style.markerLength + horizontalScale * gridSize) + label.getWidth() * 0.3f, (config.getOriginY() + i * gridSize) + label.getHeight() / 3.0f);
                    label.draw(page);
                }

                if (config.isReversed()) {
                    yLabel += config.getYScale();
                } else {
                    yLabel -= config.getYScale();
                }
            }

        }

        TextLabel label = new TextLabel(config.getTitleTypeface());
        label.setText(config.getXLabel());
        // Axis titles sit 35 units outside the grid; the y title is turned 270 degrees to read
        // upward, and the unit, only when set, is turned 90 degrees on the right.
        label.setPosition(config.getOriginX() + plotWidth / 2f - label.getWidth() / 2f, config.getOriginY() + plotHeight + 35);
        label.draw(page);

        label = new TextLabel(config.getTitleTypeface());
        label.setText(config.getYLabel());
        label.setPosition(config.getOriginX() - 35, config.getOriginY() + plotHeight / 2f + label.getWidth() / 2f);
        label.setRotationDegrees(270);
        label.draw(page);

        if (unit != null) {
            label = new TextLabel(config.getTitleTypeface());
            label.setText(unit);
            label.setPosition(config.getOriginX() + plotWidth + 35, config.getOriginY() + plotHeight / 2f - label.getWidth() / 2f);
            label.setRotationDegrees(90);
            label.draw(page);
        }
    }

    public void drawPoint(float x, float y, PdfDocument.Page page, float r, int color) throws Exception {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        // No mirroring happens here: drawSamples negates y itself before calling.
        PlotPoint point = toScreen(new PlotPoint(x, y));
        page.getCanvas().drawCircle(point.getX(), point.getY(), r, paint);
    }

    public void setValues(String unit, float[] values, LabelFormat valueFormat) {
        this.unit = unit;
        this.samples = values;
        this.valueFormat = valueFormat;
    }

    public void drawSamples(List<List<Integer>> rsPoints, TraceStyle adapter, PdfDocument.Page page) throws Exception {
        // With fewer than two entries nothing is drawn, not even the grid.
        if(rsPoints.size()<2){return;}
        // Every x is measured from the center time of the first entry, so the first point sits at
        // x 0.
        float initialStartTime =sampleToSeconds(rsPoints.get(0).get(0), rsPoints.get(0).get(1));
        drawGrid(page);
        float[][] points = new float[rsPoints.size()-1][2];
        // Entries from the first up to the second-to-last are plotted.
        for (int i = 0; i<rsPoints.size()-1; i++) {
            float pointStart = sampleToSeconds(rsPoints.get(i).get(0), rsPoints.get(i).get(1));
            pointStart -= initialStartTime;
            // y is the entry's second value divided by 300, so 150 gives 0.5.
            float pointEnd = rsPoints.get(i).get(1) / 300f;
            points[i] = new float[]{pointStart, pointEnd};
            drawPoint(points[i][0], config.isReversed() ? -points[i][1] : points[i][1], page, adapter.pointRadius, adapter.pointColor);
            // A segment joins two points only when the previous run ends exactly where this one
            // starts: (100, 30) followed by a start of 130 is joined, but a start of 140 is not.
            if (i>0&&rsPoints.get(i-1).get(0) + rsPoints.get(i-1).get(1) ==  rsPoints.get(i).get(0)) {
                // Unmirrored values are passed here, since drawSegment mirrors them itself.
                drawSegment(new PlotPoint(points[i - 1][0], points[i - 1][1]), new PlotPoint(points[i][0], points[i][1]),
                        page, adapter.lineColor, adapter.lineWidth);
            }

        }
    }

    /**
     * draws the grid, then connects consecutive points with line segments
     *
     * @param points array containing [x,y] pairs in plot units
     * @param page the PDF page to draw on
     */

    public void drawLines(float[][] points, PdfDocument.Page page, Dimension dim) throws Exception {
            drawGrid(page);
            for (int i = 0; i < points.length; i++) {
                float pStart = points[i][0];
                float yStart = points[i][1];
                // With fewer than two points only the grid appears.
                if (i + 1 < points.length) {
                    float pEnd = points[i + 1][0];
                    float yEnd = points[i + 1][1];
                    // dim.count is passed as the line color and dim.scale as the stroke width.
                    drawSegment(new PlotPoint(pStart, yStart), new PlotPoint(pEnd, yEnd), page ,dim.count, dim.scale);
                }
        }

    }
}
