/*
 * Formats y-axis values as whole numbers in the root locale, leaves negative values blank, and
 * adds the unit only to the last axis entry.
 */
package com.evdabex.aliveecg.trends;

import java.util.Locale;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class UnitAxisFormatter implements IAxisValueFormatter {

    private final String unit;

    public UnitAxisFormatter(String u) {
        unit = u;
    }

    @Override
    public int getDecimalDigits() {
        return 6;
    }

    @Override
    public String getFormattedValue(float value, AxisBase base) {
        // The axis needs at least one entry, because the last one is looked up below; 120.4
        // becomes 120, followed by a space and the unit when it is that last entry.
        if (value < 0f) {
            return "";
        }
        // The last axis entry also shows the unit
        if (value == base.mEntries[base.mEntryCount - 1]) {
            return String.format(Locale.ROOT, "%.0f %s", value, unit);
        }
        return String.format(Locale.ROOT, "%.0f", value);
    }

}
