// Stand-in for MPAndroidChart's LineData (library not served).
package com.github.mikephil.charting.data;

public class LineData extends ChartData<chart.dataset.LineDataSet> {

    public LineData() {
    }

    public LineData(chart.dataset.LineDataSet... dataSets) {
        super(dataSets);
    }
}
