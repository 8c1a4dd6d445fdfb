/*
 * Adds line-chart drawing queries for sets of plain Entry values: drawing mode, circle markers and
 * their colors, cubic intensity, fill formatter, fill alpha and on/off, and highlight dashing and
 * line width.
 */
package chart.dataset;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.data.Entry;

import com.github.mikephil.charting.formatter.IFillFormatter;

import com.github.mikephil.charting.data.LineDataSet.Mode;

public interface LineDataSet extends LineRadarDataSet<Entry> {

    Mode getMode();

    @Deprecated
    boolean isDrawSteppedEnabled();

    float getCircleRadius();

    int getCircleColor(int index);

    boolean isDrawCircleHole();

    float getCubicIntensity();

    IFillFormatter getFillFormatter();

    int getFillAlpha();

    boolean isDrawFilled();

    boolean isDrawCirclesEnabled();

    DashPathEffect getDashPathEffectHighlighted();

    int getCircleColorCount();

    float getHighlightLineWidth();

}
