// Stand-in for MPAndroidChart's ScatterData (library not served).
package com.github.mikephil.charting.data;

public class ScatterData extends ChartData<chart.dataset.ScatterDataSet> {

    public ScatterData() {
    }

    public ScatterData(chart.dataset.ScatterDataSet... dataSets) {
        super(dataSets);
    }
}
