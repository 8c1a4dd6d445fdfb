package chart.dataset;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.data.Entry;

import r5.FillFormatting;

import s5.ScatterShapeType;

/**
 * Line series: drawing mode, circles, cubic intensity, fill and highlight styling.
 */
public interface LineDataSet extends LineRadarDataSet<Entry> {

    ScatterShapeType getMode();

    /**
     * Deprecated; new callers should use getMode instead.
     */
    @Deprecated
    boolean isDrawSteppedEnabled();

    float getCircleRadius();

    int getCircleColor(int index);

    boolean isDrawCircleHole();

    float getCubicIntensity();

    FillFormatting.Style getFillFormatter();

    int getFillAlpha();

    boolean isDrawFilled();

    boolean isDrawCirclesEnabled();

    DashPathEffect getDashPathEffectHighlighted();

    int getCircleColorCount();

    float getHighlightLineWidth();

}
