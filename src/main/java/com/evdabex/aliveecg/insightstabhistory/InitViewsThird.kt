/*
 * Redraws the fragment's days chart by delegating to the fragment's refreshDaysChart.
 */
package com.evdabex.aliveecg.insightstabhistory

fun initViewsThird(fragment: InsightFragment) {
    InsightFragment.refreshDaysChart(fragment)
}
