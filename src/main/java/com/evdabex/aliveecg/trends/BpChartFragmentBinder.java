/*
 * Stores the given EcgCursorFactory in the target BpChartFragment's database field.
 */
package com.evdabex.aliveecg.trends;

import app.data.EcgCursorFactory;

public final class BpChartFragmentBinder {

    public static void setRepository(BpChartFragment target, EcgCursorFactory service) {
        target.database = service;
    }
}
