/*
 * Downloads one order's report file in the background and publishes how it went through a state
 * flow that the UI observes. The flow starts as Idle. Each downloadPDF call sets it to Loading. It
 * then ends as Success or as an Error carrying a message. The keysView flag picks one of two
 * download calls, each with its own file name built from the order id. Every call starts a new
 * coroutine in viewModelScope. Overlapping calls are not serialised, so whichever finishes last
 * sets the final state.
 */
package com.evdabex.aliveecg.kardiav2.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.sync.AccountHelper
import com.evdabex.telekardia.utils.AppUtils
import app.webapp.WebAppService
import logging.Logger2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class AnalysisReportViewModel : ViewModel() {

    /**
     * Holds only the latest state, so a collector that starts late sees the current outcome rather
     * than the earlier steps.
     */
    private val _state = MutableStateFlow<DownloadState>(DownloadState.Idle)

    fun getState(): StateFlow<DownloadState> {
        return _state
    }

    sealed class DownloadState {
        object Idle : DownloadState()
        data class Loading(val isLoading: Boolean) : DownloadState()
        data class Error(val error: String?) : DownloadState()
        object Success : DownloadState()
    }

    /**
     * When keysView is true, downloadReport is used with the stethoscope file name. When it is
     * false, downloadPdfReport is used with the EKG file name. Both get the account's auth token.
     */
    fun downloadPDF(orderPublicID: String, keysView: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            // Loading is emitted before the account lookup, so the UI shows progress even when the
            // lookup then fails with "No account found".
            _state.value = DownloadState.Loading(true)
            val account = AccountHelper.findAccount(AliveECGApp.getAppContext())
            account?.let {
                try {
                    if (keysView) {
                        WebAppService.getInstance().downloadReport(
                            account.authToken,
                            orderPublicID,
                            AppUtils.getStethoscopeReportFileName(orderPublicID)
                        )
                    } else {
                        WebAppService.getInstance().downloadPdfReport(
                            account.authToken,
                            orderPublicID,
                            AppUtils.getEKGReportFileName(orderPublicID)
                        )
                    }
                    // Success is set only if the chosen download call returns without throwing.
                    // Nothing from its return value is checked.
                    _state.value = DownloadState.Success
                } catch (e: Exception) {
                    Logger2.logException(e)
                    // localizedMessage can be null, which is why Error.error is nullable.
                    _state.value = DownloadState.Error(error = e.localizedMessage)
                }
            } ?: run {
                // Reached when findAccount returns null. No download call is made in that case.
                _state.value = DownloadState.Error(error = "No account found")
            }
        }
    }
}
