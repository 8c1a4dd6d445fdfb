/*
 * Adds stroke-related queries to entry data sets: the dash effect, value drawing, horizontal
 * highlight and highlight circle width.
 */
package chart.dataset;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.data.Entry;

public interface StrokeDataSet<T extends Entry> extends EntryDataSet<T> {

    DashPathEffect getDashPathEffect();

    boolean isDrawValues();

    boolean isDrawHorizontalHighlight();

    float getHighlightCircleWidth();

}
