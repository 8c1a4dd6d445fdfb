// Stand-in for MPAndroidChart's DataRenderer (library not served): draws a chart's data, value texts
// and highlighted entries.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import chart.dataset.DataSetBase;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public abstract class DataRenderer {

    protected final ChartAnimator mAnimator;
    protected final ViewPortHandler mViewPortHandler;
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat mDefaultFormat = new DecimalFormat("###,###,##0.#");

    public DataRenderer(ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
        mRenderPaint.setStyle(Paint.Style.FILL);
        mHighlightPaint.setStyle(Paint.Style.STROKE);
        mHighlightPaint.setStrokeWidth(2f);
        mHighlightPaint.setColor(Color.rgb(255, 187, 115));
        mValuePaint.setTextAlign(Paint.Align.CENTER);
    }

    public abstract void drawData(Canvas c);

    public abstract void drawValues(Canvas c);

    public abstract void drawHighlighted(Canvas c, Highlight[] indices);

    /** Sets the value paint from the data set's value text settings. */
    protected void applyValueTextStyle(DataSetBase<?> dataSet) {
        mValuePaint.setTypeface(dataSet.getValueTypeface());
        mValuePaint.setTextSize(dataSet.getValueTextSize());
    }

    /** Draws an entry's value text, centred on x with its baseline at y. */
    protected void drawValue(Canvas c, DataSetBase<?> dataSet, float value, Entry entry, int dataSetIndex, int entryIndex, float x, float y) {
        IValueFormatter formatter = dataSet.getValueFormatter();
        String text = formatter == null ? mDefaultFormat.format(value) : formatter.getFormattedValue(value, entry, dataSetIndex, mViewPortHandler);
        if (text == null || text.isEmpty()) {
            return;
        }
        mValuePaint.setColor(((DataSet<?>) dataSet).getValueTextColor(entryIndex));
        c.drawText(text, x, y, mValuePaint);
    }
}
