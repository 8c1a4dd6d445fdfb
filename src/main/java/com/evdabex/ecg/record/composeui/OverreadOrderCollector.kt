/*
 * Stores each emitted overread order on the view model and rebuilds the UI state from the analysis
 * only when the stored order is non-null.
 */
package com.evdabex.ecg.record.composeui

import com.evdabex.data.models.OverreadOrder
import kotlinx.coroutines.flow.FlowCollector

class OverreadOrderCollector(
    private val viewModel: EcgAnalysisDetailsViewModel,
) : FlowCollector<OverreadOrder?> {
    suspend fun handleOrder(order: OverreadOrder?) {
        viewModel.setOverreadOrder(order)
        if (viewModel.getOverreadOrder() != null) {
            viewModel.refreshUiStateFromAnalysis()
        }
    }

    override suspend fun emit(value: OverreadOrder?) {
        handleOrder(value)
    }
}
