package com.evdabex.aliveecg.trends;

import java.util.Locale;

import q5.a_2;

import s5.d_2;

public class UnitAxisFormatter implements d_2 {

    private final String unit;

    public UnitAxisFormatter(String u) {
        unit = u;
    }

    @Override
    public int a() {
        return 6;
    }

    @Override
    public String b(float value, a_2 base) {
        // Negative values get no label.
        if (value < 0f) {
            return "";
        }
        // The last axis entry also shows the unit
        if (value == base.l[base.n - 1]) {
            // Locale.ROOT keeps the digits and rounding the same on every device locale.
            return String.format(Locale.ROOT, "%.0f %s", value, unit);
        }
        return String.format(Locale.ROOT, "%.0f", value);
    }

}
