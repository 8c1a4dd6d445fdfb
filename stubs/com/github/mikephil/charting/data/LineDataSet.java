// Stand-in for MPAndroidChart's LineDataSet (library not served).
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IFillFormatter;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet extends DataSet<Entry> implements chart.dataset.LineDataSet {

    /** How the points of the line are joined. */
    public enum Mode {
        LINEAR, CUBIC_BEZIER
    }

    private Mode mMode = Mode.LINEAR;
    private final List<Integer> mCircleColors = new ArrayList<>();
    private int mCircleHoleColor = Color.WHITE;
    private float mCircleRadius = 8f;
    private float mCircleHoleRadius = 4f;
    private float mCubicIntensity = 0.2f;
    private boolean mDrawCircles = true;
    private boolean mDrawCircleHole = true;
    private final int mFillColor = Color.rgb(140, 234, 255);
    private final int mFillAlpha = 85;
    private boolean mDrawFilled;
    /** A filled line's area reaches down to 0, or to the set's minimum when it lies above 0. */
    private final IFillFormatter mFillFormatter = set -> set.getYMin() > 0 ? set.getYMin() : 0f;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
        mCircleColors.add(Color.rgb(140, 234, 255));
    }

    @Override
    public Mode getMode() {
        return mMode;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    @Override
    @Deprecated
    public boolean isDrawSteppedEnabled() {
        return false;
    }

    @Override
    public float getCircleRadius() {
        return mCircleRadius;
    }

    @Override
    public float getCircleHoleRadius() {
        return mCircleHoleRadius;
    }

    @Override
    public int getCircleColor(int index) {
        return mCircleColors.get(index % mCircleColors.size());
    }

    @Override
    public int getCircleColorCount() {
        return mCircleColors.size();
    }

    @Override
    public boolean isDrawCircleHole() {
        return mDrawCircleHole;
    }

    public int getCircleHoleColor() {
        return mCircleHoleColor;
    }

    @Override
    public float getCubicIntensity() {
        return mCubicIntensity;
    }

    @Override
    public IFillFormatter getFillFormatter() {
        return mFillFormatter;
    }

    @Override
    public int getFillAlpha() {
        return mFillAlpha;
    }

    @Override
    public int getFillColor() {
        return mFillColor;
    }

    @Override
    public Drawable getFillDrawable() {
        return null;
    }

    @Override
    public boolean isDrawFilled() {
        return mDrawFilled;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    @Override
    public DashPathEffect getDashPathEffectHighlighted() {
        return null;
    }

    @Override
    public float getHighlightLineWidth() {
        return mHighlightLineWidth;
    }

    @Override
    public int getHighlightColor() {
        return mHighLightColor;
    }

    @Override
    public boolean isDashedLine() {
        return mDashPathEffect != null;
    }
}
