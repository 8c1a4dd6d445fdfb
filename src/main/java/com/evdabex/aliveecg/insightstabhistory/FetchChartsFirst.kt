/*
 * Asks the fragment's view model to load its time chart, via loadTimeChart.
 */
package com.evdabex.aliveecg.insightstabhistory

fun fetchChartsFirst(fragment: InsightFragment) {
    InsightFragment.getInsightViewModel(fragment).loadTimeChart()
}
