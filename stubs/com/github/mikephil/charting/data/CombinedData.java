// Stand-in for MPAndroidChart's CombinedData (library not served): line and scatter data of one chart.
package com.github.mikephil.charting.data;

import chart.dataset.DataSetBase;

public class CombinedData extends ChartData<DataSetBase<? extends Entry>> {

    private LineData mLineData;
    private ScatterData mScatterData;

    public void setData(LineData data) {
        mLineData = data;
        notifyDataChanged();
    }

    public void setData(ScatterData data) {
        mScatterData = data;
        notifyDataChanged();
    }

    public LineData getLineData() {
        return mLineData;
    }

    public ScatterData getScatterData() {
        return mScatterData;
    }

    /** The data sets of every part, lines first, then scatter sets. */
    @Override
    public void calcMinMax() {
        mDataSets.clear();
        for (ChartData<?> part : new ChartData<?>[] {mLineData, mScatterData}) {
            if (part != null) {
                mDataSets.addAll(part.getDataSets());
            }
        }
        super.calcMinMax();
    }
}
