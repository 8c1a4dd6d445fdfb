/*
 * Starts one child coroutine per fragment view-model stream in the caller's scope, so each stream
 * is rendered independently and all stop when that scope is cancelled.
 */
package com.evdabex.aliveecg.insightstabhistory

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal class InitViewsLauncher(
    private val fragment: InsightFragment,
) {
    internal fun CoroutineScope.launchInitViews() {
        launch { CollectUiStateLaunch(fragment) }

            launch {
                // collectLatest cancels an unfinished handler when a newer value arrives, so only
                // the latest value finishes rendering.
                fragment.insightViewModel.uiState.collectLatest(UpdateUiStateCollectorTwo(fragment))

            }
        launch {
                fragment.insightViewModel.ekgWeekState.collectLatest {
                    fragment.renderEkgWeekState(it)
                }
        }
        launch {
                fragment.insightViewModel.ekgTagsState.collectLatest { fragment.renderEkgTagsState(it) }
        }
        launch {
                // Events from uiEvents are passed to renderBpState.
                fragment.insightViewModel.uiEvents.collectLatest { fragment.renderBpState(it) }
            }
    }
}
