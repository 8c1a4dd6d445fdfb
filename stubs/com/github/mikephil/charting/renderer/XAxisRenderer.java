// Stand-in for MPAndroidChart's XAxisRenderer (library not served): draws the x axis's line, grid
// lines, limit lines and labels. On a horizontal bar chart the x axis runs down the left side.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRenderer extends AxisRenderer {

    protected final XAxis mXAxis;
    protected float[] mRenderGridLinesBuffer = new float[2];
    private final RectF mGridClippingRect = new RectF();

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, trans, xAxis);
        mXAxis = xAxis;
        mAxisLabelPaint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    protected void computeAxisValues(float min, float max) {
        super.computeAxisValues(min, max);
        computeSize();
    }

    /** Measures the widest label, which the chart reserves room for. */
    protected void computeSize() {
        mAxisLabelPaint.setTypeface(mXAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        int width = 1;
        int height = 1;
        for (int i = 0; i < mXAxis.mEntryCount; i++) {
            String label = mXAxis.getFormattedLabel(i);
            width = Math.max(width, Utils.calcTextWidth(mAxisLabelPaint, label));
            height = Math.max(height, Utils.calcTextHeight(mAxisLabelPaint, "Q"));
        }
        mXAxis.mLabelWidth = width;
        mXAxis.mLabelHeight = height;
    }

    /** Pixel positions along the axis of the given values. */
    private float[] toPixels(float[] values, int count) {
        float[] pts = new float[count * 2];
        for (int i = 0; i < count; i++) {
            pts[i * 2] = values[i];
        }
        mTrans.pointValuesToPixel(pts);
        float[] along = new float[count];
        for (int i = 0; i < count; i++) {
            along[i] = mTrans.isSwapped() ? pts[i * 2 + 1] : pts[i * 2];
        }
        return along;
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) {
            return;
        }
        mAxisLabelPaint.setTypeface(mXAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        if (mTrans.isSwapped()) {
            drawLabels(c, mViewPortHandler.contentLeft() - mXAxis.getXOffset(), MPPointF.getInstance(1f, 0.5f));
        } else if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP) {
            drawLabels(c, mViewPortHandler.contentTop() - mXAxis.getYOffset(), MPPointF.getInstance(0.5f, 1f));
        } else if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM_INSIDE) {
            drawLabels(c, mViewPortHandler.contentBottom() - mXAxis.getYOffset(), MPPointF.getInstance(0.5f, 1f));
        } else {
            drawLabels(c, mViewPortHandler.contentBottom() + mXAxis.getYOffset(), MPPointF.getInstance(0.5f, 0f));
        }
    }

    /** Draws every label in view at its entry's position; pos is the other coordinate. */
    protected void drawLabels(Canvas c, float pos, MPPointF anchor) {
        float[] values = mXAxis.isCenterAxisLabelsEnabled() ? mXAxis.mCenteredEntries : mXAxis.mEntries;
        float[] along = toPixels(values, mXAxis.mEntryCount);
        for (int i = 0; i < along.length; i++) {
            float p = along[i];
            if (mTrans.isSwapped() ? !mViewPortHandler.isInBoundsY(p) : !mViewPortHandler.isInBoundsX(p)) {
                continue;
            }
            String label = mXAxis.getValueFormatter().getFormattedValue(mXAxis.mEntries[i], mXAxis);
            if (mTrans.isSwapped()) {
                drawLabel(c, label, pos, p, anchor, mXAxis.getLabelRotationAngle());
                continue;
            }
            if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                float width = Utils.calcTextWidth(mAxisLabelPaint, label);
                if (i == along.length - 1 && along.length > 1 && p + width / 2 > mViewPortHandler.contentRight()) {
                    p = mViewPortHandler.contentRight() - width / 2;
                } else if (i == 0 && p - width / 2 < mViewPortHandler.contentLeft()) {
                    p = mViewPortHandler.contentLeft() + width / 2;
                }
            }
            drawLabel(c, label, p, pos, anchor, mXAxis.getLabelRotationAngle());
        }
    }

    /** Draws the text so that the anchor's fraction of its box lies at x, y. */
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        Paint.FontMetrics fm = mAxisLabelPaint.getFontMetrics();
        float width = mAxisLabelPaint.measureText(formattedLabel);
        float height = fm.descent - fm.ascent;
        float left = x - width * anchor.x;
        float top = y - height * anchor.y;
        if (angleDegrees != 0f) {
            c.save();
            c.rotate(angleDegrees, x, y);
        }
        c.drawText(formattedLabel, left, top - fm.ascent, mAxisLabelPaint);
        if (angleDegrees != 0f) {
            c.restore();
        }
    }

    public RectF getGridClippingRect() {
        mGridClippingRect.set(mViewPortHandler.getContentRect());
        mGridClippingRect.inset(-mAxis.getGridLineWidth(), -mAxis.getGridLineWidth());
        return mGridClippingRect;
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mXAxis.isDrawGridLinesEnabled() || !mXAxis.isEnabled()) {
            return;
        }
        int save = c.save();
        c.clipRect(getGridClippingRect());
        mGridPaint.setColor(mXAxis.getGridColor());
        mGridPaint.setStrokeWidth(mXAxis.getGridLineWidth());
        for (float p : toPixels(mXAxis.mEntries, mXAxis.mEntryCount)) {
            drawAcross(c, p, mGridPaint);
        }
        c.restoreToCount(save);
    }

    private void drawAcross(Canvas c, float p, Paint paint) {
        ViewPortHandler v = mViewPortHandler;
        if (mTrans.isSwapped()) {
            c.drawLine(v.contentLeft(), p, v.contentRight(), p, paint);
        } else {
            c.drawLine(p, v.contentTop(), p, v.contentBottom(), paint);
        }
    }

    @Override
    public void renderAxisLine(Canvas c) {
        if (!mXAxis.isDrawAxisLineEnabled() || !mXAxis.isEnabled()) {
            return;
        }
        ViewPortHandler v = mViewPortHandler;
        mAxisLinePaint.setColor(mXAxis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(mXAxis.getAxisLineWidth());
        mAxisLinePaint.setPathEffect(mXAxis.getAxisLineDashPathEffect());
        if (mTrans.isSwapped()) {
            c.drawLine(v.contentLeft(), v.contentTop(), v.contentLeft(), v.contentBottom(), mAxisLinePaint);
        } else if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP) {
            c.drawLine(v.contentLeft(), v.contentTop(), v.contentRight(), v.contentTop(), mAxisLinePaint);
        } else {
            c.drawLine(v.contentLeft(), v.contentBottom(), v.contentRight(), v.contentBottom(), mAxisLinePaint);
        }
    }

    public void renderLimitLines(Canvas c) {
        for (LimitLine l : mXAxis.getLimitLines()) {
            if (!l.isEnabled()) {
                continue;
            }
            mLimitLinePaint.setColor(l.getLineColor());
            mLimitLinePaint.setStrokeWidth(l.getLineWidth());
            mLimitLinePaint.setPathEffect(l.getDashPathEffect());
            drawAcross(c, toPixels(new float[] {l.getLimit()}, 1)[0], mLimitLinePaint);
        }
    }
}
