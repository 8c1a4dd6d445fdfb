// Stand-in for MPAndroidChart's BarData (library not served).
package com.github.mikephil.charting.data;

public class BarData extends ChartData<chart.dataset.BarDataSet> {

    private float mBarWidth = 0.85f;

    public BarData() {
    }

    public BarData(chart.dataset.BarDataSet... dataSets) {
        super(dataSets);
    }

    /** Width of each bar in x-axis units. */
    public void setBarWidth(float width) {
        mBarWidth = width;
    }

    public float getBarWidth() {
        return mBarWidth;
    }
}
