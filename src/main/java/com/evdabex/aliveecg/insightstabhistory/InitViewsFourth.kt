/*
 * Redraws the fragment's tags chart by delegating to the fragment's refreshTagsChart.
 */
package com.evdabex.aliveecg.insightstabhistory

fun initViewsFourth(fragment: InsightFragment) {
    InsightFragment.refreshTagsChart(fragment)
}
