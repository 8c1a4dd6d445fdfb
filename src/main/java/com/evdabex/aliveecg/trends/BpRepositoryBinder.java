package com.evdabex.aliveecg.trends;

import com.evdabex.aliveecg.trends.EcgRepository;

public final class BpRepositoryBinder {
    /**
     * Sets the repository that onTimeRangeChanged queries; it must be set before that runs.
     */
    public static void bindRepository(BpChartFragment2 fragment, EcgRepository repository) {
        fragment.repository = repository;
    }
}
