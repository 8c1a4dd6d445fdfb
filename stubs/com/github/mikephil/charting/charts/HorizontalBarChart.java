// Stand-in for MPAndroidChart's HorizontalBarChart (library not served): bars grow rightwards, x values
// run down the chart.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

public class HorizontalBarChart extends BarChart {

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mLeftAxisTransformer.setSwapped(true);
        mRightAxisTransformer.setSwapped(true);
    }
}
