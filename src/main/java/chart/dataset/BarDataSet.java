/*
 * Declares bar-only appearance queries (border, stacking, highlight alpha and shadow color) on top
 * of a data set of BarEntry values.
 */
package chart.dataset;

import com.github.mikephil.charting.data.BarEntry;

public interface BarDataSet extends EntryDataSet<BarEntry> {

    float getBarBorderWidth();

    boolean isStacked();

    int getHighLightAlpha();

    int getBarShadowColor();

    int getStackSize();

    int getBarBorderColor();

}
