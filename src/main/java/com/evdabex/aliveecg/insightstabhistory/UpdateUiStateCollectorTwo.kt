/*
 * Hands one given InsightUiState value to the fragment's renderEkgTimeState for drawing.
 */
package com.evdabex.aliveecg.insightstabhistory

suspend fun updateUiStateCollectorTwo(fragment: InsightFragment, value: InsightViewModel.InsightUiState) {
    InsightFragment.renderEkgTimeState(fragment, value)
}
