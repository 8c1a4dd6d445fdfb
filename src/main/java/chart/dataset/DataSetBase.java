/*
 * Defines the contract that every chart data set interface here shares, typed by its entry class.
 * It covers colors, axis side, label and value-text styling, and finding entries by index, x
 * value, x/y pair or pixel position. It also gives the y range and entry count, plus setters for
 * the formatter, value drawing, color, line width and x range.
 */
package chart.dataset;

import android.graphics.Typeface;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

import com.github.mikephil.charting.components.YAxis;

import com.github.mikephil.charting.data.DataSet;

import com.github.mikephil.charting.formatter.IValueFormatter;

public interface DataSetBase<T extends Entry> {

    List<Integer> getColors();

    int getColor(int index);

    /**
     * AxisDependency tells whether values are scaled against the left or the right y axis.
     */
    YAxis.AxisDependency getAxisDependency();

    String getLabel();

    boolean isDrawValuesEnabled();

    T getEntryForIndex(int index);

    T getEntryForXY(float x, float y);

    List<T> getEntriesForXValue(float x);

    T getEntryForPixels(float pixelX, float pixelY, DataSet.Rounding rounding);

    float getXMin();

    float getYMax();

    float getYMin();

    int getEntryCount();

    int getColorAt(int index);

    boolean isVisible();

    IValueFormatter getValueFormatter();

    int getValueTextColor();

    float getValueTextSize();

    Typeface getValueTypeface();

    boolean isHighlightEnabled();

    float getLineWidth();

    boolean isDrawIconsEnabled();

    int getEntryIndex(T entry);

    void setValueFormatter(IValueFormatter f);

    void setDrawValues(boolean enabled);

    void setColor(int color);

    void setLineWidth(float width);

    void setXRange(float min, float max);
}
