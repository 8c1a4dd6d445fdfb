/*
 * Backs a screen that lists stored ECG recordings grouped by day, tracks one chosen recording, and
 * sends a recording for a free review. loadEkgs reads ECG events on the IO dispatcher, resolves
 * each to an EcgRecord, optionally filters them by free-review eligibility, and publishes Loading,
 * Empty or Loaded through uiState. orderEcgForReviewFree uploads the recording if it has no public
 * id, then requests an overread and posts the resulting ReviewStatus to uploadStatus. An upload
 * failure instead posts ECG_UPLOAD_FAILED and emits a snackbar event through snackBarEvents.
 */
package com.evdabex.aliveecg.kardiav2.ui.ekgselection

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.AppColors
import com.evdabex.aliveecg.AppDrawables
import com.evdabex.aliveecg.AppStrings
import com.evdabex.aliveecg.EcgRecord
import com.evdabex.aliveecg.UserProfile
import com.evdabex.data.local.model.OrdersEntity
import com.evdabex.data.models.Event
import com.evdabex.sync.AliveSyncAdapter
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import com.evdabex.telekardia.utils.AppUtils
import analytics.EcgContract
import app.util2.DateTimeUtil
import util.FreeReviewEligibilityChecker
import app.repository.OverreadRepository
import logging.Logger2
import app.database.wrapper.AliveDaoFacade
import app.data.RecordingRepository
import app.webapp.WebAppService

class EkgSelectionViewModel(
    private val dbRepository: AliveDaoFacade
) : ViewModel() {

    /**
     * Outcome of a review request. requestOverread stores most of these in the database via
     * toString, so renaming a constant changes the stored text.
     */
    enum class ReviewStatus {
        ECG_UPLOAD_FAILED, SENT, OFFLINE, NOT_ELIGIBLE
    }

    sealed class UiEvent {
        data class ShowSnackBar(
            val message: Int,
            val icon: Int? = null,
            val drawableTint: Int? = null,
            val customColorResId: Int? = null,
            val snackBarType: SnackBarType
        ) : UiEvent()
    }

    enum class SnackBarType {
        Positive, Error, Warning, Offline
    }

    // UI state of the EKG list
    private val _uiState = MutableStateFlow<EkgSelectionState>(EkgSelectionState.Loading)
    val uiState: StateFlow<EkgSelectionState> = _uiState.asStateFlow()

    /**
     * Has no replay or buffer, so an event emitted while nothing collects snackBarEvents is lost.
     */
    private val mutableSnackBarChannel: MutableSharedFlow<UiEvent> = MutableSharedFlow()
    val snackBarEvents: SharedFlow<UiEvent> = mutableSnackBarChannel.asSharedFlow()

    // StateFlow for selected EKG
    private val _selectedEkg = MutableStateFlow<EcgRecord?>(null)
    val selectedEkg: StateFlow<EcgRecord?> = _selectedEkg.asStateFlow()

    fun isFreeReviewEligible(ecgRecord: EcgRecord): Boolean {
        return FreeReviewEligibilityChecker().isEligible(ecgRecord)
    }
    
    /**
     * Written with postValue because orderEcgForReviewFree sets it from an IO thread.
     */
    val uploadStatus = MutableLiveData<ReviewStatus>()
    
    fun getOrderForEcg(ecgRecord: EcgRecord): OrdersEntity? {
        // Returns null without querying the repository when the record has no public id yet.
        return ecgRecord.serverId?.let { dbRepository.getOrderByEcgPublicId(it) }
    }

    fun loadEkgs() {
        viewModelScope.launch {
            _uiState.value = EkgSelectionState.Loading
            val profile = UserProfile.load()
            val currentEcgCount = profile.getOverreadCredits()
            val onlyAutoReviewApprovedDevices = profile.clinicianReviewCreditsEligible
            // A free-review user with a count of 0 or less counts as exhausted. A user who is not
            // a free-review user is never exhausted, whatever the count.
            val allFreeReviewsExhausted = onlyAutoReviewApprovedDevices && currentEcgCount <= 0

            val ekgs = withContext(Dispatchers.IO) {
                val list = mutableListOf<EcgRecord>()
                // Events whose uuid does not resolve to a record are skipped.
                dbRepository.queryEcgEntities().forEach { event ->
                    AppUtils.findEcgRecord(event.uuid)?.let { list.add(it) }
                }

                // With no free reviews left, only ECGs eligible for a free review are listed
                list.filter { !allFreeReviewsExhausted || isFreeReviewEligible(it) }
            }
            if (ekgs.isEmpty()) {
                _uiState.value = EkgSelectionState.Empty
            } else {
                // mutableMapOf keeps insertion order, so day groups appear in the order their
                // first recording comes from the repository. Two recordings from the same day
                // share one label key and one list.
                val grouped = mutableMapOf<String, MutableList<EcgRecord>>()
                ekgs.forEach { ecg ->
                    val dateTime = DateTimeUtil.fromRecord(ecg)
                    val label = if (DateTimeUtil.isToday(dateTime)) {
                        AliveECGApp.getInstance().getString(AppStrings.today)
                    } else {
                        DateTimeUtil.formatDate(dateTime)
                    }
                    grouped.getOrPut(label) { mutableListOf() }.add(ecg)
                }
                _uiState.value = EkgSelectionState.Loaded(grouped)
            }
        }
    }

    fun toggleSelectedEkg(ekg: EcgRecord) {
        // Compares by uuid. Tapping the selected recording again clears the selection, and tapping
        // another recording replaces it.
        _selectedEkg.value = if (_selectedEkg.value?.uuid == ekg.uuid) null else ekg
    }

    fun orderEcgForReviewFree(ecgRecord: EcgRecord) {
        // Runs on IO because the upload and requestOverread make blocking network and database
        // calls.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // A null uuid throws here, and the catch block handles it like a failed upload.
                // The upload runs only when the stored record has no public id.
                val record = AppUtils.findEcgRecord(ecgRecord.uuid!!)
                if (record.serverId.isNullOrEmpty()) {
                    uploadEvent(record)
                }
                uploadStatus.postValue(requestOverread(AppUtils.findEcgRecord(ecgRecord.uuid!!)))
            } catch (error: Exception) {
                Logger2.error(error, "Error uploading ECG or sending for auto review")
                uploadStatus.postValue(
                    EkgSelectionViewModel.ReviewStatus.ECG_UPLOAD_FAILED
                )
                // Shows the no-connection message when the device is offline, otherwise the
                // generic upload-failure message.
                showSnackBar(
                    EkgSelectionViewModel.UiEvent.ShowSnackBar(
                        message = if (AliveECGApp.isNetworkValidated()) AppStrings.ecg_upload_failed else AppStrings.no_internet_connection,
                        icon = AppDrawables.ic_warning,
                        drawableTint = AppColors.warning_tint,
                        snackBarType = SnackBarType.Warning
                    )
                )
                // Stops here so an overread is never requested after a failed upload.
                return@launch
            }
        }
    }

    suspend fun uploadEvent(ecgRecord: EcgRecord) {
        withContext(Dispatchers.IO) {
            val context = AliveECGApp.getInstance()
            // blockingGet holds the IO thread until the event store returns the event.
            val event: Event = RecordingRepository.getInstance(context).getEvent(ecgRecord.eventRowId).blockingGet()
            val body: JsonObject = WebAppService.getInstance().uploadEvent(event, ecgRecord)
            // The upload is stamped with the current time in milliseconds.
            AliveSyncAdapter.saveEventAndRecording(event.id, ecgRecord, body, DateTimeUtil.now().millis)
        }
    }

    private fun requestOverread(ecgRecord: EcgRecord): EkgSelectionViewModel.ReviewStatus {
        // With no overread type, the code skips straight to the final NOT_ELIGIBLE return without
        // writing a status.
        val user = OverreadRepository().findCardiologistType()
        if (user != null) {
            if (AliveECGApp.isNetworkValidated()) {
                val response = OverreadRepository().placeAutoOverread(ecgRecord.serverId!!, user.publicId)
                // On success, the order is tagged with the ECG's public id and a placeholder
                // statement and saved. The order is then marked placed, and SENT is stored against
                // the uuid.
                if (response.isSuccessful && response.body() != null) {
                    val order = response.body()!!
                    order.ecgPublicId = ecgRecord.serverId
                    order.statement = "Analysis in progress..."

                    OverreadRepository().saveOrder(order)

                    dbRepository.markEcgDirty(ecgRecord.rowId)
                    val status = EkgSelectionViewModel.ReviewStatus.SENT
                    dbRepository.markSent(status.toString(), ecgRecord.uuid!!)
                    return status
                } else if (response.code() == 400 && response.errorBody()!!.string().contains(
                        EcgContract.OverreadFlags.notAutoOverreadEligible
                    )
                ) {
                    // Reached only for a 400 response whose error body contains the not-eligible
                    // code. Any other failed response falls through to the final return.
                    val status = EkgSelectionViewModel.ReviewStatus.NOT_ELIGIBLE
                    dbRepository.markSent(status.toString(), ecgRecord.uuid!!)
                    return status
                }
            } else {
                // Offline is checked only after an overread type is found, and the result is
                // stored like the other statuses.
                val status = EkgSelectionViewModel.ReviewStatus.OFFLINE
                dbRepository.markSent(status.toString(), ecgRecord.uuid!!)
                return status
            }
        }
        // This fallback status is returned without being written to the database.
        return EkgSelectionViewModel.ReviewStatus.NOT_ELIGIBLE
    }

    private fun showSnackBar(event: EkgSelectionViewModel.UiEvent.ShowSnackBar) {
        // emit is a suspend call, so it is launched in viewModelScope, which lets the
        // non-suspending caller in the catch block send the event.
        viewModelScope.launch {
            mutableSnackBarChannel.emit(event)
        }
    }
}
