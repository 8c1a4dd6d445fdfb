// Stand-in for MPAndroidChart's BarChartRenderer (library not served): draws plain and stacked bars
// and their value texts. With a swapped transformer the bars run horizontally.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import chart.dataset.BarDataSet;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChartRenderer extends DataRenderer {

    protected final BarDataProvider mChart;
    private final RectF mBarRect = new RectF();

    public BarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    /** Pixel rectangle of the bar part from y0 to y1 at x. */
    private RectF barRect(Transformer trans, float x, float y0, float y1, float barWidth) {
        float[] p = {x - barWidth / 2f, y0 * mAnimator.getPhaseY(), x + barWidth / 2f, y1 * mAnimator.getPhaseY()};
        trans.pointValuesToPixel(p);
        mBarRect.set(Math.min(p[0], p[2]), Math.min(p[1], p[3]), Math.max(p[0], p[2]), Math.max(p[1], p[3]));
        return mBarRect;
    }

    @Override
    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        for (BarDataSet set : data.getDataSets()) {
            if (!set.isVisible()) {
                continue;
            }
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                float[] vals = e.getYVals();
                if (vals == null) {
                    mRenderPaint.setColor(set.getColor(j));
                    c.drawRect(barRect(trans, e.getX(), 0f, e.getY(), data.getBarWidth()), mRenderPaint);
                    continue;
                }
                float bottom = 0f;
                for (int k = 0; k < vals.length; k++) {
                    mRenderPaint.setColor(set.getColor(k));
                    c.drawRect(barRect(trans, e.getX(), bottom, bottom + vals[k], data.getBarWidth()), mRenderPaint);
                    bottom += vals[k];
                }
            }
        }
    }

    /** Each value is drawn just past the end of its bar part; stacked bars give one text per part. */
    @Override
    public void drawValues(Canvas c) {
        BarData data = mChart.getBarData();
        float offset = Utils.convertDpToPixel(4.5f);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            BarDataSet set = data.getDataSetByIndex(i);
            if (!set.isDrawValuesEnabled() || !set.isVisible()) {
                continue;
            }
            applyValueTextStyle(set);
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            mValuePaint.setTextAlign(trans.isSwapped() ? Paint.Align.LEFT : Paint.Align.CENTER);
            float textHeight = Utils.calcTextHeight(mValuePaint, "8");
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                float[] vals = e.getYVals() == null ? new float[] {e.getY()} : e.getYVals();
                float top = 0f;
                for (float v : vals) {
                    top += v;
                    RectF r = barRect(trans, e.getX(), 0f, top, data.getBarWidth());
                    if (trans.isSwapped()) {
                        drawValue(c, set, v, e, i, j, r.right + offset, r.centerY() + textHeight / 2f);
                    } else {
                        drawValue(c, set, v, e, i, j, r.centerX(), r.top - offset);
                    }
                }
            }
        }
    }

    /** Lays the highlight colour, with the set's highlight alpha, over each highlighted bar. */
    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        BarData data = mChart.getBarData();
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (Highlight h : indices) {
            BarDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) {
                continue;
            }
            BarEntry e = set.getEntryForXY(h.getX(), h.getY());
            if (e == null) {
                continue;
            }
            mRenderPaint.setColor(set.getEntryType());
            mRenderPaint.setAlpha(set.getHighLightAlpha());
            c.drawRect(barRect(mChart.getTransformer(set.getAxisDependency()), e.getX(), 0f, e.getY(), data.getBarWidth()), mRenderPaint);
            mRenderPaint.setAlpha(255);
        }
    }
}
