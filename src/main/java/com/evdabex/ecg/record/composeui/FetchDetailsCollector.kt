/*
 * Receives each fetched ECG analysis and stores its record on the view model. On the first result
 * it builds the success UI state, then triggers follow-up loads chosen by where the ECG was opened
 * from. Later results, which arrive once the state is already Success, only pass through
 * popUpStack instead of being rebuilt.
 */
package com.evdabex.ecg.record.composeui

import kotlinx.coroutines.flow.FlowCollector
import navigation.EcgOpenedFrom

class FetchDetailsCollector(
    private val viewModel: EcgAnalysisDetailsViewModel,
    private val fetchType: EcgOpenedFrom,
) : FlowCollector<EcgAnalysisData> {
    suspend fun handleState(state: EcgAnalysisData) {
        viewModel.setEcgRecord(state.ecgRecord)
        // The Success check makes the full build and the follow-up work run once per load, and any
        // emission after that goes to popUpStack.
        if (viewModel.loadingState.value is LoadingState.Success<*>) {
            viewModel.popUpStack(state)
        } else {
            viewModel.loadingState.value = LoadingState.Success(
                viewModel.uiStateMapper.buildStringForUi(
                    state,
                    viewModel.getCrResult(),
                    viewModel.getOverreadSummary(),
                    viewModel.getOverreadOrder(),
                    fetchType,
                    viewModel.isBaselineEkg(),
                    viewModel.checkCorrelation(),
                    viewModel.kardiaFlag(),
                    viewModel.correlationFlag(),
                    viewModel.canShareEcg(),
                    viewModel.guardFlag(),
                    viewModel.getKcTourStep(),
                    viewModel.freeTrial(),
                    viewModel.assistCards,
                ),
            )
            if (fetchType === EcgOpenedFrom.INSTANT_ANALYSIS || fetchType === EcgOpenedFrom.ECG_HISTORY) {
                viewModel.getAssistCards()
                viewModel.getCRForEcg()
            }
            // LoadCompleted is emitted after the success state is set, so observers already see
            // the built UI state when they react.
            viewModel.eventFlowOf.emit(EcgAnalysisDetailsViewModel.UiEvent.LoadCompleted)
            if (fetchType === EcgOpenedFrom.INSTANT_ANALYSIS) {
                viewModel.checkWhetherEcgValidForCorrelation()
                viewModel.fetchOverreadSummary()
                viewModel.correlationInserted()
                viewModel.scheduleReminder(state.ecgRecord.recordedAt)
            }
            if (fetchType === EcgOpenedFrom.ECG_HISTORY) {
                viewModel.sendEkgForLockedUsers()
            }
            // This runs for every origin except the tour, including instant analysis and history.
            if (fetchType !== EcgOpenedFrom.ECG_TOUR) {
                viewModel.validateEcgFiles()
            }
        }
    }

    override suspend fun emit(value: EcgAnalysisData) {
        handleState(value)
    }
}
