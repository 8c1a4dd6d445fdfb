/*
 * Asks the fragment's view model to load its days chart, via loadDaysChart.
 */
package com.evdabex.aliveecg.insightstabhistory

fun fetchChartsSecond(fragment: InsightFragment) {
    InsightFragment.getInsightViewModel(fragment).loadDaysChart()
}
