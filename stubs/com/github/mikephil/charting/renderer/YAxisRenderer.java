// Stand-in for MPAndroidChart's YAxisRenderer (library not served): draws a y axis's line, grid lines
// and labels at the left or right edge of the content.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class YAxisRenderer extends AxisRenderer {

    protected final YAxis mYAxis;

    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, trans, yAxis);
        mYAxis = yAxis;
    }

    /** Width the labels need outside the content, 0 when they are drawn inside or not at all. */
    public float getRequiredWidthSpace() {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawLabelsEnabled() || mYAxis.getLabelPosition() != YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            return 0f;
        }
        mAxisLabelPaint.setTextSize(mYAxis.getTextSize());
        mAxisLabelPaint.setTypeface(mYAxis.getTypeface());
        float width = 0f;
        for (int i = 0; i < mYAxis.mEntryCount; i++) {
            width = Math.max(width, Utils.calcTextWidth(mAxisLabelPaint, mYAxis.getFormattedLabel(i)));
        }
        return width + mYAxis.getXOffset() * 2 + Utils.convertDpToPixel(4f);
    }

    private float[] toPixels() {
        float[] pts = new float[mYAxis.mEntryCount * 2];
        for (int i = 0; i < mYAxis.mEntryCount; i++) {
            pts[i * 2 + 1] = mYAxis.mEntries[i];
        }
        mTrans.pointValuesToPixel(pts);
        return pts;
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawLabelsEnabled()) {
            return;
        }
        mAxisLabelPaint.setTextSize(mYAxis.getTextSize());
        mAxisLabelPaint.setTypeface(mYAxis.getTypeface());
        mAxisLabelPaint.setColor(mYAxis.getTextColor());
        boolean left = mYAxis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        boolean outside = mYAxis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
        float gap = mYAxis.getXOffset() + Utils.convertDpToPixel(2f);
        float x = left ? mViewPortHandler.contentLeft() + (outside ? -gap : gap) : mViewPortHandler.contentRight() + (outside ? gap : -gap);
        mAxisLabelPaint.setTextAlign(left == outside ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float[] pts = toPixels();
        float half = Utils.calcTextHeight(mAxisLabelPaint, "A") / 2f;
        for (int i = 0; i < mYAxis.mEntryCount; i++) {
            c.drawText(mYAxis.getFormattedLabel(i), x, pts[i * 2 + 1] + half, mAxisLabelPaint);
        }
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawGridLinesEnabled()) {
            return;
        }
        mGridPaint.setColor(mYAxis.getGridColor());
        mGridPaint.setStrokeWidth(mYAxis.getGridLineWidth());
        float[] pts = toPixels();
        for (int i = 0; i < mYAxis.mEntryCount; i++) {
            float y = pts[i * 2 + 1];
            c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mGridPaint);
        }
    }

    @Override
    public void renderAxisLine(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawAxisLineEnabled()) {
            return;
        }
        mAxisLinePaint.setColor(mYAxis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(mYAxis.getAxisLineWidth());
        float x = mYAxis.getAxisDependency() == YAxis.AxisDependency.LEFT ? mViewPortHandler.contentLeft() : mViewPortHandler.contentRight();
        c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mAxisLinePaint);
    }
}
