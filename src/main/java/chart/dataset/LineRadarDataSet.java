/*
 * Adds fill, highlight color, circle hole radius and dashing queries, shared by line-style sets,
 * on top of stroke data sets.
 */
package chart.dataset;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;

public interface LineRadarDataSet<T extends Entry> extends StrokeDataSet<T> {

    float getCircleHoleRadius();

    int getHighlightColor();

    int getFillColor();

    Drawable getFillDrawable();

    boolean isDashedLine();

}
