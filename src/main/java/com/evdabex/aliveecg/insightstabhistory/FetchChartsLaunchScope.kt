/*
 * Runs loadWeekChart on the fragment's view model in a coroutine launched in the caller's scope.
 */
package com.evdabex.aliveecg.insightstabhistory

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun fetchChartsLaunchScope(fragment: InsightFragment, coroutineScope: CoroutineScope) {
    // launch returns at once, so the caller does not wait for loadWeekChart.
    coroutineScope.launch {
        InsightFragment.getInsightViewModel(fragment).loadWeekChart()
    }
}
