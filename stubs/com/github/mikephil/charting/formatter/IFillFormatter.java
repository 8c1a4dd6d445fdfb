// Stand-in for MPAndroidChart's IFillFormatter (library not served): where a filled line's area ends.
package com.github.mikephil.charting.formatter;

import chart.dataset.LineDataSet;

public interface IFillFormatter {

    float getFillLinePosition(LineDataSet dataSet);
}
