/*
 * Redraws the fragment's week chart by delegating to the fragment's refreshWeekChart.
 */
package com.evdabex.aliveecg.insightstabhistory

fun initViewsRefresh(fragment: InsightFragment) {
    InsightFragment.refreshWeekChart(fragment)
}
