/*
 * Asks the fragment's view model to load its tags chart, via loadTagsChart.
 */
package com.evdabex.aliveecg.insightstabhistory

fun fetchChartsThird(fragment: InsightFragment) {
    InsightFragment.getInsightViewModel(fragment).loadTagsChart()
}
