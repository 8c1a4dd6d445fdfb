// Stand-in for MPAndroidChart's DataSet (library not served): a labelled series of entries with its
// styling and value range. It implements the tree's own data set interfaces (package chart.dataset).
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Typeface;

import chart.dataset.DataSetBase;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements DataSetBase<T> {

    /** Which entry a lookup by x value takes when no entry lies exactly at that x. */
    public enum Rounding {
        UP, DOWN, CLOSEST
    }

    protected final List<T> mValues;
    private final String mLabel;
    protected List<Integer> mColors = new ArrayList<>();
    private List<Integer> mValueColors = new ArrayList<>();
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    private IValueFormatter mValueFormatter;
    private Typeface mValueTypeface;
    private float mValueTextSize = 17f;
    private boolean mDrawValues = true;
    private boolean mHighlightEnabled = true;
    private boolean mVisible = true;
    protected int mHighLightColor = Color.rgb(255, 187, 115);
    protected float mLineWidth = 2.5f;
    protected float mHighlightLineWidth = 0.5f;
    protected DashPathEffect mDashPathEffect;
    protected float mYMax = -Float.MAX_VALUE;
    protected float mYMin = Float.MAX_VALUE;
    protected float mXMax = -Float.MAX_VALUE;
    protected float mXMin = Float.MAX_VALUE;

    public DataSet(List<T> values, String label) {
        mValues = values == null ? new ArrayList<>() : values;
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
        mValueColors.add(Color.BLACK);
        calcMinMax();
    }

    public void calcMinMax() {
        mYMax = -Float.MAX_VALUE;
        mYMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        mXMin = Float.MAX_VALUE;
        for (T e : mValues) {
            calcMinMax(e);
        }
    }

    protected void calcMinMax(T e) {
        mXMin = Math.min(mXMin, e.getX());
        mXMax = Math.max(mXMax, e.getX());
        mYMin = Math.min(mYMin, e.getY());
        mYMax = Math.max(mYMax, e.getY());
    }

    /** Recomputes the y range from the entries whose x lies between min and max. */
    @Override
    public void setXRange(float min, float max) {
        mYMax = -Float.MAX_VALUE;
        mYMin = Float.MAX_VALUE;
        for (T e : mValues) {
            if (e.getX() >= min && e.getX() <= max) {
                mYMin = Math.min(mYMin, e.getY());
                mYMax = Math.max(mYMax, e.getY());
            }
        }
    }

    public List<T> getValues() {
        return mValues;
    }

    @Override
    public List<Integer> getColors() {
        return mColors;
    }

    public int getColor() {
        return mColors.get(0);
    }

    @Override
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    @Override
    public int getColorAt(int index) {
        return getColor(index);
    }

    @Override
    public void setColor(int color) {
        mColors = new ArrayList<>();
        mColors.add(color);
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        mAxisDependency = dependency;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    /** Kept for the stroke data sets, the same setting as isDrawValuesEnabled. */
    public boolean isDrawValues() {
        return mDrawValues;
    }

    @Override
    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    @Override
    public T getEntryForIndex(int index) {
        return mValues.get(index);
    }

    @Override
    public int getEntryIndex(T entry) {
        return mValues.indexOf(entry);
    }

    @Override
    public int getEntryCount() {
        return mValues.size();
    }

    @Override
    public T getEntryForXY(float x, float closestToY) {
        return getEntryForPixels(x, closestToY, Rounding.CLOSEST);
    }

    /**
     * The entry nearest to the x value (taking the next one up or down as rounding says); among
     * entries sharing that x, the one nearest to closestToY. Null when the set is empty.
     */
    @Override
    public T getEntryForPixels(float x, float closestToY, Rounding rounding) {
        T best = null;
        for (T e : mValues) {
            if (rounding == Rounding.UP && e.getX() < x || rounding == Rounding.DOWN && e.getX() > x) {
                continue;
            }
            if (best == null) {
                best = e;
                continue;
            }
            float d = Math.abs(e.getX() - x);
            float bestD = Math.abs(best.getX() - x);
            if (d < bestD || d == bestD && Math.abs(e.getY() - closestToY) < Math.abs(best.getY() - closestToY)) {
                best = e;
            }
        }
        return best == null && rounding != Rounding.CLOSEST ? getEntryForPixels(x, closestToY, Rounding.CLOSEST) : best;
    }

    @Override
    public List<T> getEntriesForXValue(float x) {
        List<T> result = new ArrayList<>();
        for (T e : mValues) {
            if (e.getX() == x) {
                result.add(e);
            }
        }
        return result;
    }

    @Override
    public float getXMin() {
        return mXMin;
    }

    public float getXMax() {
        return mXMax;
    }

    @Override
    public float getYMax() {
        return mYMax;
    }

    @Override
    public float getYMin() {
        return mYMin;
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    @Override
    public IValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    @Override
    public void setValueFormatter(IValueFormatter f) {
        mValueFormatter = f;
    }

    @Override
    public int getValueTextColor() {
        return mValueColors.get(0);
    }

    public int getValueTextColor(int index) {
        return mValueColors.get(index % mValueColors.size());
    }

    public void setValueTextColor(int color) {
        mValueColors = new ArrayList<>();
        mValueColors.add(color);
    }

    public void setValueTextColors(List<Integer> colors) {
        mValueColors = colors;
    }

    @Override
    public float getValueTextSize() {
        return mValueTextSize;
    }

    /** Text size in dp. */
    public void setValueTextSize(float size) {
        mValueTextSize = com.github.mikephil.charting.utils.Utils.convertDpToPixel(size);
    }

    @Override
    public Typeface getValueTypeface() {
        return mValueTypeface;
    }

    public void setValueTypeface(Typeface tf) {
        mValueTypeface = tf;
    }

    @Override
    public boolean isHighlightEnabled() {
        return mHighlightEnabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }

    @Override
    public void setLineWidth(float width) {
        mLineWidth = com.github.mikephil.charting.utils.Utils.convertDpToPixel(Math.max(0.2f, Math.min(10f, width)));
    }

    @Override
    public boolean isDrawIconsEnabled() {
        return false;
    }

    /** The highlight colour (the interface in chart.dataset names it getEntryType). */
    public int getEntryType() {
        return mHighLightColor;
    }

    public DashPathEffect getDashPathEffect() {
        return mDashPathEffect;
    }

    public boolean isDrawHorizontalHighlight() {
        return true;
    }

    public float getHighlightCircleWidth() {
        return mHighlightLineWidth;
    }

    @Override
    public String toString() {
        return "DataSet, label: " + mLabel + ", entries: " + mValues.size();
    }
}
