/*
 * Declares a single method that injects a BpChartFragment2 instance.
 */
package com.evdabex.aliveecg.trends;

public interface BpChartFragmentInjector2 {
    void injectBpChartFragment(BpChartFragment2 fragment);
}
