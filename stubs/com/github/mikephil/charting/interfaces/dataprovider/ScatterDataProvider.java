// Stand-in for MPAndroidChart's ScatterDataProvider (library not served): a chart holding scatter data.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.ScatterData;

public interface ScatterDataProvider extends BarLineScatterCandleBubbleDataProvider {

    ScatterData getScatterData();
}
