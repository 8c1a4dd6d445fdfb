/*
 * Downloads an appointment's over-read report in a coroutine and exposes loading, error, file path
 * and file events to the screen as LiveData. The repository callback stores the local path in
 * filePath, then publishFilePath pushes it to observers. Later, loadPdfFile turns the same path
 * into a File for sharing. Both publishing methods do nothing until a download has succeeded,
 * because filePath stays null before that.
 */
package com.evdabex.telekardia.ui.download

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.OverReadReportCallback
import com.evdabex.telekardia.AppointmentManager
import com.evdabex.telekardia.models.network.DownloadOverReadReportResult
import com.evdabex.telekardia.utils.ErrorDialogHandler
import java.io.File
import kotlinx.coroutines.launch
import logging.Logger2
import app.appointment.api.ReportRepository
import app.appointment.api.ServiceAccessor
import app.util2.SingleLiveEvent

class DownloadReportViewModel : ViewModel() {
    // Local path of the downloaded report, set once the download succeeded
    private var filePath: String? = null
    /**
     * Built once per view model from the session that AppointmentManager holds when the view model
     * is constructed.
     */
    private var serviceAccessor = ServiceAccessor(AppointmentManager.getInstance().session)
    private val loading = MutableLiveData<Boolean>()
    private val errorResult = SingleLiveEvent<ErrorDialogHandler>()
    private val filePathData = MutableLiveData<String>()
    private val pdfFile = SingleLiveEvent<File>()

    fun downloadAndPreviewAppointmentOverReadReport(
        appointmentId: String,
        password: String = "",
        fromHome: Boolean = true
    ) {
        viewModelScope.launch {
            // postValue is used throughout because the repository callbacks may run off the main
            // thread. The flag is cleared in both callback branches.
            loading.postValue(true)
            val reportService = serviceAccessor.reportService
            ReportRepository(reportService).downloadReportFile(
                AppointmentManager.getInstance().session.accessToken,
                appointmentId,
                password,
                fromHome,
                object : OverReadReportCallback {
                    override fun onOverReadReport(result: DownloadOverReadReportResult) {
                        val status = result.success
                        loading.postValue(false)
                        if (status) {
                            filePath = result.fileUrl
                            publishFilePath()
                        } else {
                            // A result that reports failure without an exception posts an
                            // exception-type dialog with an empty message.
                            errorResult.postValue(ErrorDialogHandler(ErrorDialogHandler.ErrorType.EXCEPTION, ""))
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        Logger2.tag("downloadReport").d("Response failed%s", throwable.localizedMessage)
                        loading.postValue(false)
                        errorResult.postValue(
                            ErrorDialogHandler(ErrorDialogHandler.ErrorType.EXCEPTION, throwable.localizedMessage)
                        )
                    }
                }
            )
        }
    }

    val resultLiveData: LiveData<ErrorDialogHandler>
        get() = errorResult

    val filePathLiveData: LiveData<String>
        get() = filePathData

    val loadingLiveData: LiveData<Boolean>
        get() = loading

    val pdfFileLiveData: LiveData<File>
        get() = pdfFile

    fun publishFilePath() {
        // Reposting the same path lets a fragment that closed its renderer reopen the PDF, since
        // each post reaches the path observer again.
        filePath?.let { filePathData.postValue(it) }
    }

    fun loadPdfFile() {
        filePath?.let {
            val file = File(it)
            // If the file no longer exists, no event is produced, so the share action does
            // nothing.
            if (file.exists()) {
                pdfFile.postValue(file)
            }
        }
    }
}
