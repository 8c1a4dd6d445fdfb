// Stand-in for MPAndroidChart's Transformer (library not served): maps chart values to pixels.
package com.github.mikephil.charting.utils;

public class Transformer {

    protected final ViewPortHandler mViewPortHandler;
    private float mXMin;
    private float mXRange = 1f;
    private float mYMin;
    private float mYRange = 1f;
    /** True for horizontal bar charts: x values run down the content, y values across it. */
    private boolean mSwapped;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        mXMin = xChartMin;
        mXRange = deltaX == 0f ? 1f : deltaX;
        mYMin = yChartMin;
        mYRange = deltaY == 0f ? 1f : deltaY;
    }

    public void setSwapped(boolean swapped) {
        mSwapped = swapped;
    }

    public boolean isSwapped() {
        return mSwapped;
    }

    /** Converts x,y value pairs in place into pixel positions. */
    public void pointValuesToPixel(float[] pts) {
        ViewPortHandler v = mViewPortHandler;
        for (int i = 0; i + 1 < pts.length; i += 2) {
            float fx = (pts[i] - mXMin) / mXRange;
            float fy = (pts[i + 1] - mYMin) / mYRange;
            if (mSwapped) {
                pts[i] = v.contentLeft() + fy * v.contentWidth();
                pts[i + 1] = v.contentTop() + fx * v.contentHeight();
            } else {
                pts[i] = v.contentLeft() + fx * v.contentWidth();
                pts[i + 1] = v.contentBottom() - fy * v.contentHeight();
            }
        }
    }
}
