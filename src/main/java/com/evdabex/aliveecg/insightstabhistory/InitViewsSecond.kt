/*
 * Redraws the fragment's time chart by delegating to the fragment's refreshTimeChart.
 */
package com.evdabex.aliveecg.insightstabhistory

fun initViewsSecond(fragment: InsightFragment) {
    InsightFragment.refreshTimeChart(fragment)
}
