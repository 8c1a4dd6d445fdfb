/*
 * Declares one inject method that takes a BpChartFragment target.
 */
package com.evdabex.aliveecg.trends;

public interface BpChartFragmentInjector {
    void inject(BpChartFragment target);
}
