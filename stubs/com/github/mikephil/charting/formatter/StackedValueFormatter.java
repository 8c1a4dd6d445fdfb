// Stand-in for MPAndroidChart's StackedValueFormatter (library not served): labels stacked bars, either
// every segment or only the top one with the whole bar's total.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class StackedValueFormatter implements IValueFormatter {

    private final boolean mDrawWholeStack;
    private final String mSuffix;
    private final DecimalFormat mFormat;

    public StackedValueFormatter(boolean drawWholeStack, String suffix, int decimals) {
        mDrawWholeStack = drawWholeStack;
        mSuffix = suffix;
        StringBuilder pattern = new StringBuilder("###,###,###,##0");
        for (int i = 0; i < decimals; i++) {
            pattern.append(i == 0 ? ".0" : "0");
        }
        mFormat = new DecimalFormat(pattern.toString());
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        if (!mDrawWholeStack && entry instanceof BarEntry && ((BarEntry) entry).getYVals() != null) {
            float[] vals = ((BarEntry) entry).getYVals();
            // Only the top segment is labelled, with the total of the bar.
            return vals[vals.length - 1] == value ? mFormat.format(entry.getY()) + mSuffix : "";
        }
        return mFormat.format(value) + mSuffix;
    }
}
