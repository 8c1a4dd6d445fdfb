/*
 * Asks the fragment's view model to load its chart, via loadBpChart.
 */
package com.evdabex.aliveecg.insightstabhistory

fun fetchChartsFourth(fragment: InsightFragment) {
    InsightFragment.getInsightViewModel(fragment).loadBpChart()
}
