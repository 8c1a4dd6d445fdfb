package com.evdabex.aliveecg.trends;

import com.evdabex.aliveecg.trends.EcgRepository;

public final class WeightChartBinder {

    /**
     * Sets the repository that onTimeRangeChanged queries; it must be set before that runs.
     */
    public static void bindRepository(WeightChartFragment fragment, EcgRepository repository) {
        fragment.repository = repository;
    }
}
