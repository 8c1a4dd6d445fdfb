/*
 * Declares a single method that injects a WeightChartFragment instance.
 */
package com.evdabex.aliveecg.trends;

public interface WeightChartFragmentInjector {
    void injectWeightChartFragment(WeightChartFragment fragment);
}
