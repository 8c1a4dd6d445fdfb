// Stand-in for MPAndroidChart's BarDataProvider (library not served): a chart holding bar data.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.BarData;

public interface BarDataProvider extends BarLineScatterCandleBubbleDataProvider {

    BarData getBarData();
}
