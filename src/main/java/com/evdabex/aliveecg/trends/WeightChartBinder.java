/*
 * Gives a static helper for assigning the repository that WeightChartFragment queries.
 */
package com.evdabex.aliveecg.trends;

import app.data.EcgCursorFactory;

public final class WeightChartBinder {

    /**
     * Writes straight to the public field; call it before the fragment's first time range change.
     */
    public static void bindRepository(WeightChartFragment fragment, EcgCursorFactory repository) {
        fragment.repository = repository;
    }
}
