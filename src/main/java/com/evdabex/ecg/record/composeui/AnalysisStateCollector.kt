/*
 * Stores each emitted overread summary on the view model, shows a one-time baseline-set snackbar
 * for instant-analysis views, and rebuilds the UI state whenever a summary is present.
 */
package com.evdabex.ecg.record.composeui

import com.evdabex.aliveecg.R
import kotlinx.coroutines.flow.FlowCollector
import navigation.EcgOpenedFrom
import overread.OverreadSummary

class AnalysisStateCollector(
    private val viewModel: EcgAnalysisDetailsViewModel,
) : FlowCollector<OverreadSummary?> {

    suspend fun handleAnalysis(analysis: OverreadSummary?) {
        viewModel.setOverreadSummary(analysis)
        // isFromSetBaseline, set just below, keeps the snackbar from showing again on later
        // emissions of a summary with the baseline set.
        if (viewModel.getEcgOpenedFrom() === EcgOpenedFrom.INSTANT_ANALYSIS &&
            viewModel.getOverreadSummary() != null && viewModel.getOverreadSummary()!!.isBaselineSet() &&
            !viewModel.isFromSetBaseline
        ) {
            viewModel.isFromSetBaseline = true
            viewModel.showSnackBar(
                EcgAnalysisDetailsViewModel.UiEvent.ShowSnackBar(
                    R.string.baseline_set_message,
                    R.drawable.ic_snackbar_positive,
                    R.color.snackbar_positive,
                    snackBarType = EcgAnalysisDetailsViewModel.SnackBarType.Positive,
                ),
            )
        }
        // A null summary leaves the existing UI state unchanged.
        if (viewModel.getOverreadSummary() != null) {
            viewModel.refreshUiStateFromAnalysis()
        }
    }

    override suspend fun emit(value: OverreadSummary?) {
        handleAnalysis(value)
    }
}
