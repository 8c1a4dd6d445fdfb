// Stand-in for MPAndroidChart's LineChartRenderer (library not served): draws line data sets as
// straight or cubic curves, with optional circles at the points.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import chart.dataset.LineDataSet;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChartRenderer extends DataRenderer {

    protected final LineDataProvider mChart;
    private final Path mPath = new Path();

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    private float[] pixels(LineDataSet set) {
        float[] p = new float[set.getEntryCount() * 2];
        for (int j = 0; j < set.getEntryCount(); j++) {
            Entry e = set.getEntryForIndex(j);
            p[j * 2] = e.getX();
            p[j * 2 + 1] = e.getY() * mAnimator.getPhaseY();
        }
        mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(p);
        return p;
    }

    @Override
    public void drawData(Canvas c) {
        LineData data = mChart.getLineData();
        if (data == null) {
            return;
        }
        for (LineDataSet set : data.getDataSets()) {
            if (!set.isVisible() || set.getEntryCount() == 0) {
                continue;
            }
            float[] p = pixels(set);
            mPath.reset();
            mPath.moveTo(p[0], p[1]);
            boolean cubic = set.getMode() == com.github.mikephil.charting.data.LineDataSet.Mode.CUBIC_BEZIER;
            for (int j = 2; j < p.length; j += 2) {
                if (cubic) {
                    // Control points lie along the neighbours' slopes, scaled by the cubic intensity.
                    float prevDx = (p[j] - (j >= 4 ? p[j - 4] : p[j - 2])) * set.getCubicIntensity();
                    float prevDy = (p[j + 1] - (j >= 4 ? p[j - 3] : p[j - 1])) * set.getCubicIntensity();
                    float curDx = ((j + 2 < p.length ? p[j + 2] : p[j]) - p[j - 2]) * set.getCubicIntensity();
                    float curDy = ((j + 2 < p.length ? p[j + 3] : p[j + 1]) - p[j - 1]) * set.getCubicIntensity();
                    mPath.cubicTo(p[j - 2] + prevDx, p[j - 1] + prevDy, p[j] - curDx, p[j + 1] - curDy, p[j], p[j + 1]);
                } else {
                    mPath.lineTo(p[j], p[j + 1]);
                }
            }
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setColor(set.getColor(0));
            mRenderPaint.setStrokeWidth(set.getLineWidth());
            mRenderPaint.setPathEffect(set.getDashPathEffect());
            c.drawPath(mPath, mRenderPaint);
            mRenderPaint.setPathEffect(null);
            if (set.isDrawCirclesEnabled()) {
                mRenderPaint.setStyle(Paint.Style.FILL);
                for (int j = 0; j < p.length; j += 2) {
                    mRenderPaint.setColor(set.getCircleColor(j / 2));
                    c.drawCircle(p[j], p[j + 1], Utils.convertDpToPixel(set.getCircleRadius()) / 2f, mRenderPaint);
                }
            }
        }
    }

    @Override
    public void drawValues(Canvas c) {
        LineData data = mChart.getLineData();
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.getDataSetCount(); i++) {
            LineDataSet set = data.getDataSetByIndex(i);
            if (!set.isDrawValuesEnabled() || !set.isVisible()) {
                continue;
            }
            applyValueTextStyle(set);
            float[] p = pixels(set);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                drawValue(c, set, e.getY(), e, i, j, p[j * 2], p[j * 2 + 1] - Utils.convertDpToPixel(5f));
            }
        }
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        LineData data = mChart.getLineData();
        for (Highlight h : indices) {
            LineDataSet set = data == null ? null : data.getDataSetByIndex(h.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) {
                continue;
            }
            float[] p = {h.getX(), h.getY() * mAnimator.getPhaseY()};
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            trans.pointValuesToPixel(p);
            mHighlightPaint.setColor(set.getHighlightColor());
            mHighlightPaint.setStrokeWidth(set.getHighlightLineWidth());
            c.drawLine(p[0], mViewPortHandler.contentTop(), p[0], mViewPortHandler.contentBottom(), mHighlightPaint);
        }
    }
}
