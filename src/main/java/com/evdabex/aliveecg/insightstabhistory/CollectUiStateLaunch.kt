/*
 * Passes each uiState value from the fragment's view model to renderEkgMonthState, cancelling
 * unfinished renders.
 */
package com.evdabex.aliveecg.insightstabhistory

import kotlinx.coroutines.flow.collectLatest

suspend fun collectUiStateLaunch(fragment: InsightFragment) {
    InsightFragment.getInsightViewModel(fragment).uiState.collectLatest { state ->
        InsightFragment.renderEkgMonthState(fragment, state)
    }
}
