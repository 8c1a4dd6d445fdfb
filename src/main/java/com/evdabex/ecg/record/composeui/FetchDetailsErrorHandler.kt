/*
 * Handles a failed record fetch by logging the throwable and moving the view model's loading state
 * to an error that carries it.
 */
package com.evdabex.ecg.record.composeui

import kotlinx.coroutines.flow.FlowCollector
import logging.Logger2

class FetchDetailsErrorHandler(
    private val viewModel: EcgAnalysisDetailsViewModel,
) {
    suspend fun handleError(
        collector: FlowCollector<in EcgAnalysisData>,
        error: Throwable,
    ) {
        Logger2.error(error, "Failed to get ecg record and load UI state")
        viewModel.loadingState.value = LoadingState.Error(error)
    }
}
