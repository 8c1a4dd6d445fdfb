/*
 * Gives a static helper for assigning the repository that BpChartFragment2 queries.
 */
package com.evdabex.aliveecg.trends;

import app.data.EcgCursorFactory;

public final class BpRepositoryBinder {
    /**
     * Writes straight to the public field; call it before the fragment's first time range change.
     */
    public static void bindRepository(BpChartFragment2 fragment, EcgCursorFactory repository) {
        fragment.repository = repository;
    }
}
