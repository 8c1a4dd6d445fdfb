/*
 * Redraws the fragment's chart by delegating to the fragment's refreshBpChart.
 */
package com.evdabex.aliveecg.insightstabhistory

fun initViewsFifth(fragment: InsightFragment) {
    InsightFragment.refreshBpChart(fragment)
}
