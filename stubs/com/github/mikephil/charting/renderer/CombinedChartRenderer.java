// Stand-in for MPAndroidChart's CombinedChartRenderer (library not served): runs the line and scatter
// renderers in the chart's draw order.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.List;

public class CombinedChartRenderer extends DataRenderer {

    protected final CombinedChart mChart;

    public CombinedChartRenderer(CombinedChart chart) {
        super(chart.getAnimator(), chart.getViewPortHandler());
        mChart = chart;
    }

    private List<DataRenderer> renderers() {
        List<DataRenderer> list = new ArrayList<>();
        for (CombinedChart.DrawOrder order : mChart.getDrawOrder()) {
            if (order == CombinedChart.DrawOrder.LINE) {
                list.add(new LineChartRenderer(mChart, mAnimator, mViewPortHandler));
            } else if (order == CombinedChart.DrawOrder.SCATTER) {
                list.add(new ScatterChartRenderer(mChart, mAnimator, mViewPortHandler));
            }
        }
        return list;
    }

    @Override
    public void drawData(Canvas c) {
        for (DataRenderer r : renderers()) {
            r.drawData(c);
        }
    }

    @Override
    public void drawValues(Canvas c) {
        for (DataRenderer r : renderers()) {
            r.drawValues(c);
        }
    }

    /** Draws a line through each highlighted entry, in its data set's highlight colour. */
    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        for (Highlight h : indices) {
            DataSet<?> set = (DataSet<?>) mChart.getData().getDataSetByIndex(h.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) {
                continue;
            }
            float[] p = {h.getX(), h.getY()};
            mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(p);
            mHighlightPaint.setColor(set.getEntryType());
            c.drawLine(p[0], mViewPortHandler.contentTop(), p[0], mViewPortHandler.contentBottom(), mHighlightPaint);
        }
    }
}
