// Stand-in for MPAndroidChart's BarLineScatterCandleBubbleDataProvider (library not served).
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;

public interface BarLineScatterCandleBubbleDataProvider {

    Transformer getTransformer(YAxis.AxisDependency axis);
}
