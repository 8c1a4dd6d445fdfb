/*
 * Backs the ECG analysis details screen. It loads one recording through a details flow, maps the
 * first emission into UiState.Success, and afterwards only patches that state as tags, notes,
 * correlation data, clinician review and tour steps change. Most public methods read or mutate the
 * shared lateinit ecgRecord and ecgOpenedFrom, so fetchEcgAnalysisDetails or updateKcTourStep must
 * run before them. Choosing who recorded the ECG drives the main pipeline: persist the recorder,
 * run change detection against the baseline, upload the event, redeem a free trial, request an
 * automatic or locked-user clinician review, then load the resulting order. Snackbars, the change
 * detection prompt and exit go out through eventFlow; loading, deletion and dialog flags are
 * separate StateFlows, and counters live in shared preferences.
 */
package com.evdabex.ecg.record.composeui

import android.app.Activity
import android.text.TextUtils
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import api.OverreadApi
import api.SettingsApi
import com.evdabex.ai.AlgorithmDetermination
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.AppColors
import com.evdabex.aliveecg.AppDrawables
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.AppStrings
import com.evdabex.aliveecg.EcgRecord
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.AskMessageSendAndReceiveResponse
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.ResponseMessage
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.data.AskKardiaQueryChip
import com.evdabex.data.local.model.EcgRecordedByData
import com.evdabex.data.models.AccountType
import com.evdabex.data.models.GuestEmailData
import com.evdabex.data.models.OverreadOrder
import com.evdabex.data.models.OverreadState
import com.evdabex.data.models.getOverreadState
import com.evdabex.ecg.record.ConsumerEkgViewModel
import com.evdabex.ecg.record.composeui.data.AskKardiaResult
import com.evdabex.ecg.record.composeui.data.AssistCardType
import com.evdabex.ecg.record.composeui.data.AssistCardUIState
import com.evdabex.ecg.record.composeui.data.EcgAnalysisDetailsUIState
import com.evdabex.ecg.record.composeui.data.buildClinicianReviewUIState
import com.evdabex.ecg.record.composeui.data.tourClinicianReviewUIState
import com.evdabex.sync.EcgSync
import com.evdabex.sync.SyncService
import com.evdabex.telekardia.ResultCallback
import com.evdabex.telekardia.utils.TeleKardiaError
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import correlation.CorrelationData
import db.DbRepository
import domain.CalculateCorrelationUseCase
import events.EventRepository
import files.EcgFiles
import helpers.EcgValidator
import helpers.TimeUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import navigation.EcgOpenedFrom
import network.ApiClient
import org.joda.time.DateTime
import overread.OverreadSummary
import repository.BaseLineEkgRepository
import repository.CorrelationDataRepository
import repository.KardiaGuardRepository
import review.EcgReviewPreferences
import timber.log.Timber
import tour.KcTour
import tour.TourRecords
import utils.AnalyticsLogger
import utils.ApiConstants
import utils.AppInfo
import utils.EcgRecordUtils
import java.io.IOException
import java.util.Calendar
import java.util.Deque
import java.util.LinkedList

/**
 * Use cases are invoked directly as functions, while dbRepository and correlationDataRepository
 * stay public so callers outside the view model can reach them.
 */
class EcgAnalysisDetailsViewModel(
    private val baseLineEkgRepository: BaseLineEkgRepository,
    val dbRepository: DbRepository,
    val correlationDataRepository: CorrelationDataRepository,
    private val getClinicianReviewForEcgUseCase: GetClinicianReviewForEcgUseCase,
    private val updateEcgEnhancedFilterUseCase: UpdateEcgEnhancedFilterUseCase,
    private val updateEcgInvertedUseCase: UpdateEcgInvertedUseCase,
    private val updateEcgFavoriteStatusUseCase: UpdateEcgFavoriteStatusUseCase,
    private val getEcgTagsAndNotesUseCase: GetEcgTagsAndNotesUseCase,
    private val buildEcgDetailCardsUseCase: BuildEcgDetailCardsUseCase,
    private val updateFirstTimeEkgNagUseCase: UpdateFirstTimeEkgNagUseCase,
    private val getEcgDetailsFlowUseCase: GetEcgDetailsFlowUseCase,
    private val mapToInitialDetailsUiStateUseCase: MapToInitialDetailsUiStateUseCase,
    private val getKardiaAssistCardToDisplayUseCase: GetKardiaAssistCardToDisplayUseCase,
    private val calculateCorrelationUseCase: CalculateCorrelationUseCase,
    private val kardiaGuardRepository: KardiaGuardRepository
) : ViewModel() {
    /* ---------------------- Public States ---------------------- */
    private val _uiState = MutableStateFlow<UiState<EcgAnalysisDetailsUIState>>(UiState.Loading)
    /**
     * Starts as Loading and becomes Success only after the first details emission. Every mutation
     * helper copies the Success data and returns Loading unchanged, so updates requested before
     * loading completes are dropped.
     */
    val uiState: StateFlow<UiState<EcgAnalysisDetailsUIState>> = _uiState.asStateFlow()

    private val _loadingState = MutableStateFlow(false)
    /**
     * Raised around recorder selection, deletion, manual review requests and correlation updates;
     * each job sets it back to false when it finishes, regardless of other jobs still running.
     */
    val loadingState: StateFlow<Boolean> = _loadingState.asStateFlow()

    private val _isEcgDeleted = MutableStateFlow(false)
    /**
     * Becomes true in deleteECG's finally block, so it is set even when the deletion throws.
     */
    val isEcgDeleted: StateFlow<Boolean> = _isEcgDeleted.asStateFlow()

    private val _dialogVisibility = MutableStateFlow(false)
    /**
     * Toggled by showDialog and hideDialog, and cleared by deleteECG when it finishes.
     */
    val dialogVisibility: StateFlow<Boolean> = _dialogVisibility.asStateFlow()

    /**
     * Assigned from the first details emission, replaced by tour records, and refetched after
     * uploads and deletion. Reading it earlier throws UninitializedPropertyAccessException, which
     * userDone checks for explicitly.
     */
    lateinit var ecgRecord: EcgRecord
    lateinit var ecgOpenedFrom: EcgOpenedFrom                        // How ECG was opened (history, instant analysis, etc.)
    /**
     * pushPopUp rejects duplicates, so each type appears at most once; the head is the popup
     * returned by getTopPopUp.
     */
    private val popUpStack: Deque<PopUpType> = LinkedList()         // Handles stacked popups (guest email, inversion, baseline)
    /**
     * Becomes true only when the repository reports a successful insert, so a failed insert can be
     * retried.
     */
    private var correlationInserted = false                         // Prevents duplicate DB inserts
    var isFromSetBaselineEkg = false                                // True if the screen was opened to set a baseline EKG
        private set
    /**
     * Checked by redeemFreeTrialIfEligible, which holds back the automatic review while a
     * significant change is still unanswered.
     */
    private var changeDetectionRequested = false                    // True once the change detection prompt was handled
    private var isDetailsLoaded = false                             // True after the first details emission was mapped
    private var assistCardShown = false                             // True once the user acted on an Assist card
    /**
     * Set only after a successful redeem response; it then switches off the locked-user path in
     * isEligibleForUpload and redeemFreeTrialIfEligible.
     */
    private var freeTrialClaimed = false                            // Prevents double redemption

    /**
     * Null until performChangeDetection or getCorrelationData supplies a value; an empty uuid or a
     * failed calculation also leaves it null.
     */
    var correlationData: CorrelationData? = null                    // Result of the change detection
        private set
    /**
     * A summary with an overread in progress blocks overread and baseline eligibility while no
     * order is loaded.
     */
    var overreadSummary: OverreadSummary? = null

    /**
     * Kept so the initial mapping in fetchEcgAnalysisDetails includes the banner when the campaign
     * response arrives before the details.
     */
    private var emberCampaignCard: Pair<ResponseMessage, ResponseMessage.PromotionImageCard>? = null
    /**
     * Replaced only when the ingress message yields at least one query chip, so a response without
     * chips keeps the earlier result.
     */
    private var askKardiaResult: AskKardiaResult? = null
    /**
     * Filled by getCRForEcg from the clinician review flow; its state decides overread, instant
     * analysis and baseline eligibility.
     */
    var overreadOrder: OverreadOrder? = null
    /**
     * Passed to the details flow on fetch and replaced by updateKcTourStep.
     */
    var kcTourStep: KcTour.Step? = null
        private set
    /**
     * Null until checkWhetherEcgValidForCorrelation finds metrics; getBaselineEkgAction treats
     * null the same as false.
     */
    private var isValidForCorrelation: Boolean? = null

    /**
     * Has no replay or buffer, so emit suspends until every current collector takes the event, and
     * events sent while nothing collects are lost.
     */
    private val eventChannel = MutableSharedFlow<UiEvent>()         // Emits UI events (snackbars, navigation)
    val eventFlow: SharedFlow<UiEvent> = eventChannel.asSharedFlow()

    /** Marks the event as edited; restricted temporary records are deleted instead. */
    private fun updateEventRecord(ecgRecord: EcgRecord) {
        // Both lookups block the calling thread through blockingGet; onUserSelected calls this
        // from an IO coroutine.
        val eventRepository = EventRepository.getInstance(AliveECGApp.getInstance())
        val event = eventRepository.findEvent(ecgRecord.eventId).blockingGet()
        // The event's date is refreshed in both branches.
        event.date = DateTime.now().millis
        // Uses the same condition as isTrialEligibleAccount. Restricted-country users with
        // temporary recording get the event marked deleted, with sync status 0, its public id set
        // to the local id as text, and dirty cleared. Every other event is flagged dirty.
        if (AppInfo.isRestrictedCountry(UserProfile().load().countryCode) && AppPreferencesActivity.isTemporaryRecordingEnabled()) {
            event.deleted = true
            event.syncStatus = 0
            event.publicId = "" + event.id
            event.dirty = false
        } else {
            event.dirty = true
        }
        eventRepository.updateEvent(event).blockingGet()
    }

    /**
     * Sends one analytics event describing the record; any failure, including an uninitialized
     * ecgRecord, is only logged.
     */
    private fun mixPanelEKGDetailsMetrics() {
        try {
            val accountType = UserProfile.load().getPlanStatus()?.accountType?.toString() ?: ""
            // Six-lead records report 6 leads, all others 1.
            val leadCount = if (ecgRecord.isSixLead()) 6 else 1
            val userType = if (ecgRecord.isRecordedByUser()) AnalyticsLogger.USER_TYPE_OWNER else AnalyticsLogger.USER_TYPE_UNKNOWN
            AnalyticsLogger.trackEkgDetails(
                EcgRecordUtils.getHeartRate(ecgRecord).toString(),
                userType,
                "null",
                leadCount,
                ecgRecord.isFavorite,
                accountType
            )
        } catch (e: Exception) {
            Timber.e(e, "mixPanelEKGDetailsMetrics failed")
        }
    }

    /**
     * The correlation changes only when this record is the stored baseline: its match state
     * becomes the baseline state, and the baseline flag is set on both the object and the record.
     * The detail cards are rebuilt either way.
     */
    private fun markCorrelationAsBaseline() {
        if (correlationData != null && isBaselineSetup()) {
            correlationData!!.setBaselineMatchState(calculateCorrelationUseCase.getBaselineMatchState(true))
            correlationData!!.setBaseline(true)
            calculateCorrelationUseCase.updateBaselineFlag(true, ecgRecord)
        }
        refreshDetailCards()
    }

    /** Compares the current ECG with the baseline ECG. */
    private fun performChangeDetection(): CorrelationData? {
        // Returns null without calling the use case when the uuid is null or empty, and null when
        // reading the baseline or calculating throws, so callers treat null as no comparison.
        Timber.tag(EcgAnalysisDetailsViewModel::class.java.simpleName).d("runChangeDetection()")
        return try {
            if (TextUtils.isEmpty(ecgRecord.uuid)) {
                Timber.tag(EcgAnalysisDetailsViewModel::class.java.simpleName)
                    .d("runChangeDetection() returned with invalid EcgRecord")
                return null
            }
            val baselineEcgRecord = baseLineEkgRepository.getBaselineEcgRecord()
            Timber.i("baselineEcgRecord:%s", baselineEcgRecord)
            Timber.i("currentEKGUUID:%s", ecgRecord.uuid)
            val result = calculateCorrelationUseCase.calculate(ecgRecord, baselineEcgRecord)
            Timber.tag(EcgAnalysisDetailsViewModel::class.java.simpleName).d("performChangeDetection() %s", result)
            result
        } catch (e: Exception) {
            Timber.e(e, "Error while performing change detection")
            null
        }
    }

    /** Determines if Kardia Assist card is eligible for this ECG. */
    private fun isAssistCardEligible(): Boolean {
        // Review mode 3 disables the card regardless of credits.
        if (EcgReviewPreferences().getReviewMode() == 3) return false
        // Guest recordings never qualify. Otherwise the user needs at least one assist credit or
        // an account without limited credits; for example, 0 credits with limited credits gives
        // false.
        if (!ecgRecord.isRecordedByUser()) return false
        return UserProfile.load().getAssistCredits() > 0 || !UserProfile.load().hasLimitedCredits()
    }

    /** Determines if the ECG can be sent for an overread. */
    private fun isOverreadEligible(): Boolean {
        // Checks run in order: clinician review must be available; an in-progress summary without
        // a loaded order, or an order awaiting overread or complete, blocks it; last come credits
        // above 0 or unlimited credits. Example: order null and summary in progress gives false
        // before credits are read.
        if (!UserProfile.load().isClinicianReviewAvailable()) return false

        if (overreadOrder == null && overreadSummary?.isOverreadInProgress() == true)
            return false

        if (overreadOrder?.getOverreadState() == OverreadState.AWAITING_OVERREAD) return false
        if (overreadOrder?.getOverreadState() == OverreadState.COMPLETE) return false
        return UserProfile.load().getClinicianReviewCredits() > 0 || !UserProfile.load().hasLimitedCredits()
    }

    private fun isInstantAnalysisEligible(): Boolean {
        // Offered only on the instant analysis screen, and only for records not attributed to the
        // user, not awaiting an overread and not temporary.
        if (ecgOpenedFrom != EcgOpenedFrom.INSTANT_ANALYSIS) return false
        if (ecgRecord.isRecordedByUser()) return false
        if (overreadOrder?.getOverreadState() == OverreadState.AWAITING_OVERREAD) return false
        return !ecgRecord.isTemporaryRecord
    }

    /** Enables baseline EKG toggle in card. */
    private fun isBaselineEkgEligible(): Boolean {
        // Temporary records, the record already saved as baseline, and records whose public id has
        // a review requested are excluded; a null public id skips that check. An in-progress
        // overread without a loaded order, or an order awaiting overread, also excludes the
        // record; a null order passes the final check.
        if (ecgRecord.isTemporaryRecord) return false
        if (isBaselineSetup()) return false              // baseline already saved
        val publicId = ecgRecord.publicId
        if (publicId != null && EcgReviewPreferences().isReviewRequested(publicId)) return false

        if (overreadOrder == null && overreadSummary?.isOverreadInProgress() == true) return false

        return overreadOrder?.getOverreadState() != OverreadState.AWAITING_OVERREAD
    }

    private fun checkForChangeDetectionEligibilityAndPerform() {
        // Stores the comparison, rebuilds the cards, and prompts the UI only for a significant
        // change. redeemFreeTrialIfEligible then waits for onChangeDetectionHandled before sending
        // an automatic review.
        Timber.tag(EcgAnalysisDetailsViewModel::class.java.simpleName)
            .d("checkForChangeDetectionEligibilityAndPerform()")
        correlationData = performChangeDetection()
        refreshDetailCards()
        if (correlationData?.hasSignificantChange() == true) {
            viewModelScope.launch {
                eventChannel.emit(UiEvent.ShowChangeDetection)
            }
        }
    }

    private fun claimFreeTrial() {
        try {
            // Executes the redeem call synchronously on the caller's thread. The welcome
            // preference is set only when the trial is active or subscribed, while the plan status
            // is stored for any successful body. A failed or empty response leaves
            // freeTrialClaimed false.
            val response = ApiClient.getInstance().redeemFreeTrial().execute()
            if (response.isSuccessful && response.body() != null) {
                val status = response.body()!!
                if (status.freeTrialStatus != null && status.freeTrialStatus.isTrialActiveOrSubscribed()) {
                    AppPreferencesActivity.setIntSetting("welcome_free_trial_shown_status", 1)
                }

                AliveECGApp.getInstance().setPlanStatus(status)
                // Mark as redeemed after successful response
                freeTrialClaimed = true
                Timber.d("Redeemed KC Free Trial successfully: %s", status)
            } else {
                Timber.w("Failed to redeem KC Free Trial, response: %s", response)
            }
        } catch (e: Exception) {
            Timber.e(e, "claimFreeTrial failed")
        }
    }

    /**
     * Acts only for upload-eligible records and claims a trial first when one is offered. Then,
     * only while no order is loaded, locked users without a claimed trial get the locked-user
     * review. Otherwise, with automatic overread supported and the toggle on, sendAutoCRForKCHT
     * runs once the record has a public id. Example: trial just claimed and automatic review on
     * leads to the second branch.
     */
    private fun redeemFreeTrialIfEligible() {
        try {
            if (isEligibleForUpload()) {
                if (isFreeTrialEligible()) {
                    claimFreeTrial()
                }
                if (overreadOrder == null) {
                    if (isLockedUser() && !freeTrialClaimed) {
                        if (ecgRecord.publicId != null) {
                            sendEcgToClinicianReviewForLockedUsers()
                            return
                        }
                    } else if (AppInfo.isAutoOverreadSupported() && isAutoCrEnabled()) {
                        // Wait until the change detection prompt was handled
                        val data = correlationData
                        // A significant change whose prompt is still unanswered postpones the
                        // automatic review; returning here leaves sending to a later call.
                        if (data != null && data.hasSignificantChange() && !changeDetectionRequested) return

                        if (ecgRecord.publicId != null) {
                            sendAutoCRForKCHT()
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            Timber.e(e, "Failed to redeem KC Free Trial")
        }
    }

    /** Resets the monthly auto overread counter when a new month has started. */
    private fun resetAutoOverReadCount() {
        // Only the month and year fields are compared: the consumed count is zeroed when the month
        // differs and the current year is not earlier than the stored one. Example: stored time in
        // month 4 and now month 5 of the same year gives 0; both in month 5 keeps the count.
        try {
            if (AppInfo.isAutoOverreadSupported()) {
                var oldCount: Int =
                    AppPreferencesActivity.getDefaultPrefs().getInt("consumeAutoOverRead", 0)
                val dateMs: Long = AppPreferencesActivity.getAutoOverReadResetTime()
                val cal = Calendar.getInstance()
                cal.timeInMillis = dateMs

                val currentDate = Calendar.getInstance()
                if (currentDate.get(Calendar.MONTH) != cal.get(Calendar.MONTH) && currentDate.get(
                        Calendar.YEAR
                    ) >= cal.get(Calendar.YEAR)
                ) {
                    oldCount = 0
                }

                // The reset time is overwritten with now on every call, so the next comparison is
                // against the latest visit rather than the last actual reset.
                AppPreferencesActivity.setAutoOverReadResetTime(Calendar.getInstance().timeInMillis)

                AppPreferencesActivity.getDefaultPrefs().edit().putInt("consumeAutoOverRead", oldCount)
                    .apply()
            }
        } catch (e: Exception) {
            Timber.i("Rest not happened %s", e.toString())
        }
    }

    /** Schedules an AFib reminder for the next day if none is set yet. */
    private fun scheduleAfibReminder(determination: AlgorithmDetermination?) {

        // Applies only to AFIB determinations of subscribers with no stored reminder (0); the
        // reminder is set one day ahead of now, so an existing reminder is never moved.
        if (determination == AlgorithmDetermination.AFIB && UserProfile.load().isKardiaCareSubscriber() && AppPreferencesActivity.getAfibReminderTime() == 0L) {
            val date: Calendar = Calendar.getInstance()
            date.add(Calendar.DAY_OF_MONTH, 1)
            AppPreferencesActivity.setAfibReminderTime(date.timeInMillis)
        }

    }

    //region send to clinician review
    /** Sends the ECG for review for locked users. */
    @Throws(IOException::class)
    private fun sendEcgToClinicianReviewForLockedUsers() {
        try {
            // Only a result of 1 clears the pending locked-user review flag; null or any other
            // value leaves it set. Only ApiException is caught here, so other exceptions reach the
            // caller's handler.
            val result: Int? = EcgSync.sendForReview(ecgRecord, "KAIv2")
            if (result != null && result == 1) {
                AppPreferencesActivity.setLockedUserReviewPending(false)
            }
        } catch (e: ApiClient.ApiException) {
            Timber.e(e, "sendEkgToClinicianReviewForLockedUsers: Error")
        }
    }
    //endregion

    private fun showSnackBar(snackBar: UiEvent.ShowSnackBar) {
        // Emits on viewModelScope so callers on any thread need not suspend; the event is lost if
        // no collector is active.
        viewModelScope.launch {
            eventChannel.emit(snackBar)
        }
    }

    /** True if more than one ECG exists, or the screen was opened to set a baseline EKG. */
    private fun hasMultipleEcgs(): Boolean {
        // With a baseline, or without one and not opened to set a baseline, more than one stored
        // ECG is required. Without a baseline but opened to set one, a single ECG is enough.
        // Example: no baseline, isFromSetBaselineEkg true and 1 ECG gives true.
        if (baseLineEkgRepository.hasBaselineEkg()) {
            return dbRepository.getEcgCount() > 1
        }
        if (isFromSetBaselineEkg) {
            return true
        }
        return dbRepository.getEcgCount() > 1
    }

    private fun updateChangeDetectionCounter() {
        // Skipped for missing correlation data or guest recordings. A change status of 2 is sent
        // as 0 and other values unchanged, under setting 16. blockingLast waits for the request on
        // the IO thread, and failures are only logged.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                if (correlationData == null || !ecgRecord.isRecordedByUser()) return@launch
                var max = correlationData!!.getChangeStatus()
                if (max == 2) {
                    max = 0
                }
                SettingsApi.getInstance()
                    .updateSetting(max.toString(), 16)
                    .blockingLast()
            } catch (e: Exception) {
                Timber.e(e, "updateChangeDetectionCounter failed")
            }
        }
    }

    /** Sets who recorded the ECG and persists it. */
    private fun applyRecordedByUser(selectedUser: EcgRecordedByData): EcgRecord {
        // Mutates the shared ecgRecord in place, storing the guest for guest selections and the
        // freshly loaded profile otherwise. The record is temporary exactly when
        // isTrialEligibleAccount holds, and isRecordedBySet marks that a choice was made. The
        // recorded-by data is persisted before the entity is written back, and the same instance
        // is returned for updateEventRecord.
        val recordedByGuest = selectedUser.isRecordedByGuest
        ecgRecord.setRecordedByUser(!recordedByGuest)
        ecgRecord.recordingMode = "training"
        if (recordedByGuest) {
            ecgRecord.setGuestUser(selectedUser.ecgGuestUser)
        } else {
            ecgRecord.setUser(UserProfile().load())
        }
        ecgRecord.isTemporaryRecord = isTrialEligibleAccount()
        ecgRecord.isRecordedBySet = true
        AppInfo.updateRecordedBy(ecgRecord.id, ecgRecord.getRecordedByData())
        refreshEcgEntity()
        return ecgRecord
    }

    private fun updateIncompleteDeterminationCount() {
        try {
            val determination = ecgRecord.determination
            // SHORT and UNREADABLE results increase a persisted counter; any other determination
            // reports the accumulated count to analytics and resets it. Example: SHORT, then
            // UNREADABLE, then NORMAL tracks 2 and stores 0.
            if (determination == AlgorithmDetermination.SHORT || ecgRecord.determination == AlgorithmDetermination.UNREADABLE) {
                AppPreferencesActivity.setIntSetting(
                    "save incomplete ekg count before complete",
                    AppPreferencesActivity.getIntSetting("save incomplete ekg count before complete") + 1
                )
            }
            if (ecgRecord.determination != AlgorithmDetermination.SHORT && ecgRecord.determination != AlgorithmDetermination.UNREADABLE) {
                AnalyticsLogger.trackIncompleteEkgCount(
                    AppPreferencesActivity.getIntSetting("save incomplete ekg count before complete")
                )
                AppPreferencesActivity.setIntSetting("save incomplete ekg count before complete", 0)
            }
        } catch (e: Exception) {
            Timber.e(e, "updateIncompleteDeterminationCount failed")
        }
    }

    private fun updateTagsAndNotes(ecgDetails: EcgDetails) {
        // Runs for every details emission after the first. Header and graph fields come from the
        // in-memory ecgRecord rather than details.ecgRecord, while tags and notes come from the
        // emission, with null display names dropped. Assist, baseline and instant analysis
        // eligibility are recomputed against the current fields.
        _uiState.update { state ->
            if (state is UiState.Success) {
                val header = state.data.ecgHeader.copy(
                    isFavorite = ecgRecord.isFavorite,
                    isRecordedByUser = ecgRecord.isRecordedByUser(),
                    recordedByName = ecgRecord.recordedByName,
                    recordedByDetails = ecgRecord.recordedByDetails
                )
                val enhancedFilterOn = ecgRecord.isEnhancedFilterOn()
                val graph = state.data.ecgGraph.copy(
                    isInverted = ecgRecord.isInverted(),
                    isEnhancedFilterOn = enhancedFilterOn,
                    displaySettings = ecgRecord.displaySettings
                )
                val assistCardEligible = isAssistCardEligible()
                val baselineEkgEligible = isBaselineEkgEligible()
                val instantAnalysisEligible = isInstantAnalysisEligible()
                state.copy(
                    data = state.data.copy(
                        ecgHeader = header,
                        tags = ecgDetails.tags.mapNotNull { it.tg_display_name },
                        notes = ecgDetails.event.ev_note,
                        ecgGraph = graph,
                        isAssistCardEligible = assistCardEligible,
                        isBaselineEkgEligible = baselineEkgEligible,
                        isInstantAnalysisEligible = instantAnalysisEligible
                    )
                )
            } else {
                state
            }
        }
    }

    /** Uploads the ECG event and marks it as synced. */
    private fun uploadEvent() {
        // Blocking: reads the event, uploads it and writes sync status on the calling thread.
        try {
            val record = ecgRecord
            if (!TextUtils.isEmpty(record.publicId)) {
                // Records that already have a public id get recordedTime multiplied by 1000 in
                // place before upload; the object is replaced by a fresh fetch afterwards.
                record.recordedTime *= 1000
            }
            val pendingSyncCount = dbRepository.getPendingSyncCount()
            val event = EventRepository.getInstance(AliveECGApp.getAppContext()).getEvent(record.eventId).blockingGet()
            val response = ApiClient.getInstance().uploadEvent(event, record)
            // Only a non-null response marks the ECG entity and its event as synced (status 1) and
            // republishes the pending count captured before the upload.
            if (response != null) {
                val entity = dbRepository.getEcgByUuid(record.uuid!!)
                if (entity != null) {
                    entity.ecg_sync_status = 1
                    dbRepository.updateEcg(entity)
                }
                val eventsEntity = dbRepository.getEventById(record.eventId)
                eventsEntity.ev_sync_status = 1
                dbRepository.updateEvent(eventsEntity)
                SyncService.getInstance().setPendingSyncCount(pendingSyncCount)
            } else {
                Timber.e("Upload event failed. Null response.")
            }
            // Sync status is recorded whether or not the response was null. The refetched record
            // may now carry a public id, which getCRForEcg needs to load the order.
            EcgSync.updateSyncStatus(record.eventId, record, response, TimeUtils.now().millis)
            ecgRecord = AppInfo.fetchEcgRecord(record.uuid)
            getCRForEcg()
        } catch (e: Exception) {
            Timber.e(e, "Upload event failed.")
        }
    }

    /**
     * Temporary records and demo users never qualify. Free trial eligibility wins even for guest
     * recordings. Otherwise the recording must belong to the user and either come from a locked
     * user without a claimed trial or have automatic overread supported and enabled. Example: the
     * user's own record, not locked, automatic toggle off gives false.
     */
    private fun isEligibleForUpload(): Boolean {
        if (!ecgRecord.isTemporaryRecord && !UserProfile.load().isDemoUser()) {
            if (isFreeTrialEligible()) return true
            if (!ecgRecord.isRecordedByUser()) return false
            if (isLockedUser() && !freeTrialClaimed) return true
            if (AppInfo.isAutoOverreadSupported() && isAutoCrEnabled()) return true
        }
        return false
    }

    private fun isFreeTrialEligible(): Boolean {
        return try {
            // True only for subscribers with a free trial offer whose stored user ECG count is
            // exactly 1; any exception yields false.
            UserProfile.load().hasFreeTrialOffer && UserProfile.load()
                .isKardiaCareSubscriber() && (dbRepository.getUserEcgCount()) == 1
        } catch (_: Exception) {
            false
        }
    }

    private fun isUserSelected(): Boolean {
        // False while the state is still Loading.
        val state = _uiState.value
        return state is UiState.Success && state.data.ecgHeader.isUserSelected
    }

    fun isLockedUser(): Boolean {
        // A missing plan status gives false. Otherwise the account must not be BASIC, the profile
        // must be locked with no subscriptions, and the country code must be "us" in any letter
        // case.
        val profile = UserProfile().load()
        if (profile.getPlanStatus() == null) return false
        val status = profile.getPlanStatus()!!
        return status.accountType != AccountType.BASIC && profile.isLocked && profile.getSubscriptionCount() == 0 &&
                profile.countryCode.equals("us", ignoreCase = true)
    }

    /** Rebuilds the detail cards and eligibility flags of the current UI state. */
    fun refreshDetailCards() {
        // Cards and clinician review are built once, outside update. Eligibility and the assist
        // card are computed inside the lambda, which MutableStateFlow.update may run more than
        // once under concurrent writes. Requires ecgRecord and ecgOpenedFrom to be set; before
        // Success the built cards are discarded.
        val detailCards = buildEcgDetailCardsUseCase(
            ecgRecord, overreadSummary, correlationData, overreadOrder, isBaselineSetup(), ecgOpenedFrom
        )
        val overreadInProgress = overreadSummary?.isOverreadInProgress() == true
        val clinicianReview = buildClinicianReviewUIState(overreadOrder, overreadInProgress)
        _uiState.update { state ->
            if (state is UiState.Success) {
                val header = state.data.ecgHeader.copy(
                    topCards = detailCards.topCards,
                    bottomCards = detailCards.bottomCards
                )
                val overreadEligible = isOverreadEligible()
                val baselineEkgEligible = isBaselineEkgEligible()
                val instantAnalysisEligible = isInstantAnalysisEligible()
                state.copy(
                    data = state.data.copy(
                        ecgHeader = header,
                        isOverreadEligible = overreadEligible,
                        isBaselineEkgEligible = baselineEkgEligible,
                        clinicianReview = clinicianReview,
                        assistCard = getAssistCards(state.data.assistCard, isUserSelected()),
                        isInstantAnalysisEligible = instantAnalysisEligible
                    )
                )
            } else {
                state
            }
        }
    }

    fun onDisabledGdpr() {
        // Sets gdpr_blocked to 0 on the stored entity; a null uuid or a missing entity does
        // nothing, and the UI state is not touched.
        viewModelScope.launch(Dispatchers.IO) {
            val uuid = ecgRecord.uuid
            if (uuid != null) {
                val entity = dbRepository.getEcgByUuid(uuid)
                if (entity != null) {
                    entity.gdpr_blocked = 0
                    dbRepository.updateEcg(entity)
                }
            }
        }
    }

    /** Inserts popup into the stacked structure */
    fun pushPopUp(popUpType: PopUpType, atTop: Boolean) {
        // Duplicates are ignored even when atTop is true, so an existing entry keeps its position.
        // atTop puts the popup at the head, where getTopPopUp sees it next; otherwise it waits
        // behind those already queued.
        if (popUpStack.contains(popUpType)) {
            return
        }

        if (atTop) {
            popUpStack.addFirst(popUpType)
        } else {
            popUpStack.add(popUpType)
        }
    }

    fun clearPromotionCard() {
        // Only the state is cleared; emberCampaignCard keeps its value and is used again by a
        // later initial mapping.
        _uiState.update { state ->
            if (state is UiState.Success) state.copy(data = state.data.copy(promotionCard = null)) else state
        }
    }

    fun onEmberCampaignDataFetched(response: AskMessageSendAndReceiveResponse?) {
        // Needs a module, which exists only for history and instant analysis, and a non-null
        // response; otherwise nothing changes.
        val module = getEmberModule()
        if (module != null && response != null) {
            try {
                emberCampaignCard = getPromotionCard(response, module)
                val queryChips = ArrayList<AskKardiaQueryChip>()
                var ingressMessage: ResponseMessage? = null
                // Every AskKardiaIngress message of the module adds its non-null button texts as
                // chips; when several match, the last one becomes the ingress message.
                for (message in response.messages) {
                    if (message != null && message.module == module && message.contentType == "AskKardiaIngress") {
                        val buttons = message.imageResponseCard?.buttons
                        if (buttons != null) {
                            for (button in buttons) {
                                val text = button?.text
                                if (text != null) {
                                    queryChips.add(AskKardiaQueryChip(text))
                                }
                            }
                        }
                        ingressMessage = message
                    }
                }
                if (queryChips.isNotEmpty()) {
                    askKardiaResult = AskKardiaResult(queryChips, ingressMessage)
                }
                // Both values are written even when no chips were found, in which case
                // askKardiaResult is whatever an earlier call left.
                _uiState.update { state ->
                    if (state is UiState.Success) {
                        state.copy(
                            data = state.data.copy(
                                askKardiaQueries = askKardiaResult,
                                promotionCard = emberCampaignCard
                            )
                        )
                    } else {
                        state
                    }
                }
            } catch (e: Exception) {
                Timber.e(e, "onEmberCampaignDataFetched failed")
            }
        }
    }

    fun onEnhancedFilterChanged(checked: Boolean) {
        // Persists the toggle by record id; the in-memory ecgRecord is not changed here.
        updateEcgEnhancedFilterUseCase(ecgRecord.id, checked)
    }

    fun onExpandEkgClicked() {
        try {
            // Six-lead records report 6 leads and return early; all others report 1.
            if (ecgRecord.isSixLead()) {
                AnalyticsLogger.trackEvent("Expand ECG View", AppInfo.createProperties("number of leads", 6))
                return
            }
            AnalyticsLogger.trackEvent("Expand ECG View", AppInfo.createProperties("number of leads", 1))
        } catch (e: Exception) {
            Timber.e(e, "send event onExpandEkgClicked failed")
        }
    }

    fun onInvertedChanged(checked: Boolean) {
        updateEcgInvertedUseCase(ecgRecord.id, checked)
    }

    /** Records the user's action on an Assist card and refreshes the card shown. */
    fun onKardiaAssistCardAction(assistCardUIState: AssistCardUIState) {
        // The flag is set before recomputing, so getAssistCards returns null and the card stays
        // hidden for the rest of this view model's life. The use case is told about the action
        // afterwards.
        assistCardShown = true
        _uiState.update { state ->
            if (state is UiState.Success) {
                state.copy(data = state.data.copy(assistCard = getAssistCards(state.data.assistCard, isUserSelected())))
            } else {
                state
            }
        }
        getKardiaAssistCardToDisplayUseCase.onCardActioned(
            ecgRecord,
            assistCardUIState
        )
    }

    /** Called once the change detection prompt was handled; uploads the ECG when eligible. */
    fun onChangeDetectionHandled() {
        changeDetectionRequested = true
        viewModelScope.launch(Dispatchers.IO) {
            if (isEligibleForUpload()) {
                _loadingState.value = true
                uploadEvent()
                _loadingState.value = false
            }
        }
    }

    fun onKardiaAssistCardViewed(assistCardUIState: AssistCardUIState) {
        // Views are reported only when the screen was opened from instant analysis.
        if (ecgOpenedFrom != EcgOpenedFrom.INSTANT_ANALYSIS) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            getKardiaAssistCardToDisplayUseCase.onCardViewed(ecgRecord, assistCardUIState)
        }
    }

    fun hideDialog() {
        _dialogVisibility.value = false
    }

    fun checkWhetherEcgValidForCorrelation() {
        try {
            // Runs synchronously and requires a non-null uuid. Missing metrics leave the previous
            // value, initially null, and exceptions are only logged; getBaselineEkgAction needs
            // the result to be true.
            val metrics = kardiaGuardRepository.getEcgMetrics(ecgRecord.uuid!!, ecgRecord.metricsKey)
            if (metrics != null) {
                isValidForCorrelation = kardiaGuardRepository.isValidForCorrelation(metrics)
            }
        } catch (e: Exception) {
            Timber.e(e, "checkWhetherEcgValidForCorrelation failed")
        }
    }

    fun showDialog() {
        _dialogVisibility.value = true
    }

    fun deleteECG() {
        // A null or empty uuid returns without touching any flag.
        if (TextUtils.isEmpty(ecgRecord.uuid)) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            // The finally block sets the deleted flag, closes the dialog and shows the
            // confirmation even when deletion threw.
            _loadingState.value = true
            try {
                AppInfo.deleteEcg(ecgRecord.eventId, ecgRecord.id, true)
                ecgRecord = AppInfo.fetchEcgRecord(ecgRecord.uuid)
            } catch (e: Exception) {
                Timber.e(e, "Error while deleting ECG")
            } finally {
                _loadingState.value = false
                _dialogVisibility.value = false
                _isEcgDeleted.value = true
                showSnackBar(
                    UiEvent.ShowSnackBar(
                        AppStrings.ecgDeletedMessage,
                        AppDrawables.deleteIcon,
                        AppColors.iconTint,
                        AppColors.deleteBackground,
                        SnackBarType.Positive
                    )
                )
                // After a one-second pause, Default follows the snackbar; emit waits until current
                // collectors receive it.
                delay(1000L)
                eventChannel.emit(UiEvent.Default)
            }
        }
    }

    fun onFavoriteChanged(checked: Boolean) {
        updateEcgFavoriteStatusUseCase(ecgRecord, checked, ecgOpenedFrom)
    }

    /** Rebuilds the popup queue for this ECG. */
    fun preparePopUps() {
        // Clears the queue first, so repeated calls do not accumulate. The inverted six-lead
        // popup, when its preference allows, is queued before the baseline popup. The baseline
        // popup is queued whenever getBaselineEkgAction returns anything but NONE, including
        // CANNOT_SET_BASELINE_EKG.
        popUpStack.clear()
        if (isSixLeadInverted() && AppPreferencesActivity.shouldShowInvertedEkgPopUp(AliveECGApp.getAppContext())) {
            pushPopUp(PopUpType.INVERTED_EKG, false)
        }
        if (getBaselineEkgAction() != BaselineEkgAction.NONE) {
            pushPopUp(PopUpType.BASELINE_EKG, false)
        }
    }

    fun onTagsNotesUpdated() {
        // Rereads tags and notes for the event directly rather than waiting for the details flow;
        // other fields are left untouched.
        viewModelScope.launch(Dispatchers.IO) {
            val tagsAndNotes: EcgTagsAndNotes =
                getEcgTagsAndNotesUseCase(ecgRecord.eventId)
            _uiState.update { state ->
                if (state is UiState.Success) {
                    state.copy(data = state.data.copy(tags = tagsAndNotes.tags, notes = tagsAndNotes.notes))
                } else {
                    state
                }
            }
        }
    }

    /**
     * Both arguments are stored before launching because the collector and every eligibility check
     * read them. For instant analysis, the first-time nag and the monthly automatic review counter
     * are handled in a separate job.
     */
    fun fetchEcgAnalysisDetails(ecgRecordUUID: String, ecgOpenedFrom: EcgOpenedFrom, isFromSetBaselineEkg: Boolean) {
        this.ecgOpenedFrom = ecgOpenedFrom
        this.isFromSetBaselineEkg = isFromSetBaselineEkg
        if (ecgOpenedFrom == EcgOpenedFrom.INSTANT_ANALYSIS) {
            viewModelScope.launch(Dispatchers.IO) {
                updateFirstTimeEkgNagUseCase()
                resetAutoOverReadCount()
            }
        }
        viewModelScope.launch(Dispatchers.IO) {
            // The catch operator logs and completes the flow, so a failure before the first
            // emission leaves the state at Loading.
            _uiState.value = UiState.Loading
            getEcgDetailsFlowUseCase(ecgRecordUUID, ecgOpenedFrom, kcTourStep)
                .catch { e -> Timber.e(e, "fetchEcgAnalysisDetails failed") }
                .collect { details ->
                    if (!isDetailsLoaded) {
                        // The first emission assigns ecgRecord before the eligibility checks,
                        // which all read it, then maps the full state. Analytics, the AFib
                        // reminder and the incomplete counter fire only on this emission.
                        isDetailsLoaded = true
                        ecgRecord = details.ecgRecord
                        _uiState.value = UiState.Success(
                            mapToInitialDetailsUiStateUseCase(
                                details,
                                ecgOpenedFrom,
                                isAssistCardEligible(),
                                isOverreadEligible(),
                                isBaselineEkgEligible(),
                                isInstantAnalysisEligible(),
                                askKardiaResult,
                                emberCampaignCard
                            )
                        )
                        mixPanelEKGDetailsMetrics()
                        scheduleAfibReminder(ecgRecord.determination)
                        updateIncompleteDeterminationCount()
                    } else {
                        updateTagsAndNotes(details)
                    }
                }
        }
    }

    /** Stores who recorded the ECG, then runs change detection, upload and review requests. */
    fun onUserSelected(selectedUser: EcgRecordedByData?) {
        // Null selections are ignored.
        if (selectedUser == null) return
        viewModelScope.launch(Dispatchers.IO) {
            // Runs the whole pipeline in one IO job with the loading flag raised: persist the
            // recorder, update the event, run change detection, which may prompt, and upload when
            // eligible. Once a public id exists, it redeems a trial or requests a review and loads
            // the order.
            _loadingState.value = true

            updateEventRecord(applyRecordedByUser(selectedUser))

            checkForChangeDetectionEligibilityAndPerform()
            if (isEligibleForUpload()) {
                uploadEvent()
                if (ecgRecord.publicId != null) {
                    redeemFreeTrialIfEligible()
                    getCRForEcg()
                }
            }

            // The assist card is resolved with isUserSelected true explicitly, because
            // isUserSelected() still reads the old header inside this update.
            _uiState.update { state ->
                if (state is UiState.Success) {
                    state.copy(
                        data = state.data.copy(
                            ecgHeader = state.data.ecgHeader.copy(isUserSelected = true),
                            assistCard = getAssistCards(state.data.assistCard, true)
                        )
                    )
                } else {
                    state
                }
            }

            _loadingState.value = false
        }
    }

    /**
     * Returns null once the user acted on a card or while no recorder is selected. Otherwise it
     * keeps the card already shown and asks the use case only when there is none. Exceptions yield
     * null, which hides the card.
     */
    fun getAssistCards(currentUiState: AssistCardUIState?, isUserSelected: Boolean): AssistCardUIState? {
        return try {
            if (!assistCardShown && isUserSelected) {
                currentUiState ?: getKardiaAssistCardToDisplayUseCase.getCardToDisplay(
                    ecgRecord, correlationData,
                    overreadSummary, ecgOpenedFrom
                )
            } else {
                null
            }
        } catch (e: Exception) {
            Timber.e(e, "getAssistCards failed")
            null
        }
    }

    /** called when user tap on card */
    fun onAssistCardTapped() {
        // Only ASSIST_KARDIA_ADVANCE_DET_BASIC cards count as actioned by a tap; other types and a
        // missing card do nothing.
        val state = _uiState.value
        val assistCard = if (state is UiState.Success) state.data.assistCard else null
        if (assistCard != null && assistCard.type == AssistCardType.ASSIST_KARDIA_ADVANCE_DET_BASIC) {
            onKardiaAssistCardAction(assistCard)
        }
    }

    /** Decides which baseline EKG action to offer. */
    fun getBaselineEkgAction(): BaselineEkgAction {
        // A missing classifier result counts as neither normal nor sinus rhythm.
        val classifierData = ecgRecord.algorithmData?.classifierData
        val isNormalOrSinusRhythm = (classifierData?.let {
            it.result.determination == AlgorithmDetermination.NORMAL || it.result.determination == AlgorithmDetermination.SINUS_RHYTHM
        } ?: false)

        // The prompt branch needs a normal or sinus result recorded by the user, the baseline
        // preference on, multiple ECGs, network access, and isValidForCorrelation exactly true.
        return when {
            isNormalOrSinusRhythm &&
                    ecgRecord.isRecordedByUser() &&
                    AppPreferencesActivity.isBaselineEkgEnabled() &&
                    hasMultipleEcgs() &&
                    AliveECGApp.isNetworkValidated() &&
                    isValidForCorrelation == true -> {
                when {
                    // With a baseline stored, a reset is offered only when the skip rule applies
                    // with a set time, or when the baseline is outdated; otherwise the result is
                    // NONE.
                    baseLineEkgRepository.hasBaselineEkg() -> when {
                        shouldSkipCr() && baseLineEkgRepository.getBaselineSetTime() > 0L -> BaselineEkgAction.RESET_BASELINE_EKG
                        baseLineEkgRepository.isBaselineOutdated() -> BaselineEkgAction.RESET_BASELINE_EKG
                        else -> BaselineEkgAction.NONE
                    }

                    // Without a baseline, a user who never set one (time 0 or less) gets nothing
                    // unless the screen was opened to set a baseline. Example: set time 0 and
                    // isFromSetBaselineEkg false gives NONE; the same with the flag true gives
                    // SET_BASELINE_EKG.
                    !isFromSetBaselineEkg && baseLineEkgRepository.getBaselineSetTime() <= 0L -> BaselineEkgAction.NONE
                    else -> BaselineEkgAction.SET_BASELINE_EKG
                }
            }

            // When the prompt conditions fail, opening to set a baseline with none stored yields
            // CANNOT_SET_BASELINE_EKG.
            !baseLineEkgRepository.hasBaselineEkg() && isFromSetBaselineEkg -> BaselineEkgAction.CANNOT_SET_BASELINE_EKG
            else -> BaselineEkgAction.NONE
        }
    }

    fun dismissPopUp() {
        // Removes the head; on an empty queue poll returns null and nothing changes.
        popUpStack.poll()
    }

    /** Loads the clinician review for the ECG once it has a public id. */
    fun getCRForEcg() {
        // Skipped once an order is loaded or while the record has no public id. Each emission
        // overwrites overreadOrder, but cards are not rebuilt here, so they show the order on the
        // next refreshDetailCards.
        if (overreadOrder == null) {
            val publicId = ecgRecord.publicId
            if (publicId != null) {
                viewModelScope.launch(Dispatchers.IO) {
                    getClinicianReviewForEcgUseCase(publicId).collect { res ->
                        overreadOrder = res
                    }
                }
            }
        }
    }

    fun refreshEcgEntity() {
        // Reads the stored entity by uuid and writes it back unchanged through updateEcg; a null
        // uuid or a missing entity does nothing.
        val uuid = ecgRecord.uuid
        if (uuid != null) {
            val entity = dbRepository.getEcgByUuid(uuid)
            if (entity != null) {
                dbRepository.updateEcg(entity)
            }
        }
    }

    fun registerInstantAnalysisScreenShownEvent() {
        try {
            val userType: String = if (!ecgRecord.isRecordedByUser()) {
                AnalyticsLogger.USER_TYPE_UNKNOWN
            } else {
                AnalyticsLogger.USER_TYPE_SELF
            }
            if (userType.equals(AnalyticsLogger.USER_TYPE_UNKNOWN, ignoreCase = true)) {
                AnalyticsLogger.trackInstantAnalysisShown(ecgRecord.determination.serializedName, userType, null)
                return
            }
            AnalyticsLogger.trackInstantAnalysisShown(ecgRecord.determination.serializedName, userType, null)
        } catch (e: Exception) {
            Timber.e(e, "registerInstantAnalysisScreenShownEvent failed")
        }
    }

    fun getCorrelationData() {
        // Collects the repository LiveData as a flow on viewModelScope, so every later emission
        // replaces correlationData and rebuilds the cards until the view model is cleared.
        // Requires a non-null uuid.
        viewModelScope.launch {
            correlationDataRepository.getCorrelationData(ecgRecord.uuid!!).asFlow().collect { data ->
                correlationData = data
                refreshDetailCards()
            }
        }
    }

    fun resetBaselineEkg() {
        // Reuses setBaselineEkg, which emits its own confirmation, so the reset message is emitted
        // after it.
        setBaselineEkg()
        showSnackBar(
            UiEvent.ShowSnackBar(
                AppStrings.baselineResetMessage,
                AppDrawables.baselineIcon,
                AppColors.iconTint,
                AppColors.baselineBackground,
                SnackBarType.Positive
            )
        )
    }

    fun snoozeBaselineEkgPrompt() {
        // When shouldSkipCr holds, the baseline is cleared instead of snoozed; otherwise the
        // prompt time is set to now.
        if (shouldSkipCr()) {
            clearBaselineEkg()
            return
        }
        baseLineEkgRepository.setBaselinePromptTime(System.currentTimeMillis())
    }

    /** Sends an automatic clinician review while the monthly limit is not reached. */
    fun sendAutoCRForKCHT() {
        try {
            // Example: max 3 and consumed 2 sends a request, and SENT or OFFLINE raises consumed
            // to 3, so the next call stores NOT_ELIGIBLE for the record. A missing max preference
            // defaults to 0, so no request is made.
            val maxCount = AppPreferencesActivity.getDefaultPrefs().getInt("maxAutoOverRead", 0)
            val consumedCount = AppPreferencesActivity.getDefaultPrefs().getInt("consumeAutoOverRead", 0)
            if (AppInfo.isAutoOverreadSupported() && isAutoCrEnabled() && consumedCount < maxCount) {
                val status = requestAutoOverread()
                // A NOT_ELIGIBLE result returns without counting; requestAutoOverread has already
                // stored that status when the server reported it.
                if (status != AutoOverreadStatus.SENT && status != AutoOverreadStatus.OFFLINE) {
                    return
                }
                incrementAutoOverReadCount()
                return
            }
            dbRepository.updateAutoCrStatus(AutoOverreadStatus.NOT_ELIGIBLE.toString(), ecgRecord.uuid!!)
        } catch (e: Exception) {
            Timber.e(e, "sendAutoCRForKCHT failed")
        }
    }

    /** Returns the unread promotion banner of the given module, if any. */
    fun getPromotionCard(
        response: AskMessageSendAndReceiveResponse,
        module: String
    ): Pair<ResponseMessage, ResponseMessage.PromotionImageCard>? {
        // Keeps the last Banner message of the module. No banner, a read banner, or a banner
        // without card data gives null.
        var bannerMessage: ResponseMessage? = null
        for (message in response.messages) {
            if (message != null && module == message.module && "Banner" == message.contentType) {
                bannerMessage = message
            }
        }
        val card = if ((bannerMessage != null && true == bannerMessage.readStatus) || bannerMessage == null) {
            null
        } else {
            bannerMessage.banner
        }
        if (card != null && bannerMessage != null) {
            return Pair(bannerMessage, card)
        }
        return null
    }

    /** Requests an automatic overread and stores the outcome. */
    fun requestAutoOverread(): AutoOverreadStatus {
        // Makes blocking network calls. Without an overread type, the result is NOT_ELIGIBLE and
        // nothing is stored.
        val type = OverreadApi().getAutoOverreadType()
        if (type != null) {
            // Offline yields OFFLINE, which is stored on the record and shown to the user;
            // sendAutoCRForKCHT still counts it against the monthly limit.
            if (!AliveECGApp.isNetworkValidated()) {
                val status = AutoOverreadStatus.OFFLINE
                dbRepository.updateAutoCrStatus(status.toString(), ecgRecord.uuid!!)
                showSnackBar(
                    UiEvent.ShowSnackBar(
                        AppStrings.offlineMessage,
                        AppDrawables.offlineIcon,
                        snackBarType = SnackBarType.Offline
                    )
                )
                return status
            }
            // Requires a public id. A successful order gets the ECG id and an in-progress
            // statement, is saved locally, and the record is flagged as requested; overreadOrder
            // itself is loaded later by getCRForEcg.
            val response = OverreadApi().requestOverread(ecgRecord.publicId!!, type.publicId)
            if (response.isSuccessful && response.body() != null) {
                val order = response.body()!!
                order.ecgPublicId = ecgRecord.publicId
                order.statement = "Analysis in progress..."
                OverreadApi().saveOverreadOrder(order)
                dbRepository.setOverreadRequested(ecgRecord.id)
                val status = AutoOverreadStatus.SENT
                dbRepository.updateAutoCrStatus(status.toString(), ecgRecord.uuid!!)
                showSnackBar(
                    UiEvent.ShowSnackBar(
                        AppStrings.autoCrSentMessage,
                        AppDrawables.autoCrIcon,
                        AppColors.iconTint,
                        AppColors.autoCrBackground,
                        SnackBarType.Positive
                    )
                )
                return status
            }
            // Only a 400 whose body names the not-eligible code stores NOT_ELIGIBLE; other
            // failures return it without storing anything.
            if (response.code() == 400) {
                val body = response.errorBody()!!.string()
                if (body.contains(ApiConstants.ErrorCodes.NOT_AUTO_OVERREAD_ELIGIBLE)) {
                    val status = AutoOverreadStatus.NOT_ELIGIBLE
                    dbRepository.updateAutoCrStatus(status.toString(), ecgRecord.uuid!!)
                    return status
                }
            }
        }
        return AutoOverreadStatus.NOT_ELIGIBLE
    }

    fun getEmberModule(): String? {
        // Modules exist only for history and instant analysis; any other origin returns null,
        // which stops campaign processing in onEmberCampaignDataFetched.
        return when (ecgOpenedFrom) {
            EcgOpenedFrom.ECG_HISTORY -> "EKGDetail"
            EcgOpenedFrom.INSTANT_ANALYSIS -> "InstantAnalysis"
            else -> null
        }
    }

    fun sendECGToReviewForKCHTUser() {
        // Uploads first when there is no public id, because uploadEvent refetches the record and
        // may supply one. The overread is then requested directly, so the monthly counter used by
        // sendAutoCRForKCHT is not increased.
        viewModelScope.launch(Dispatchers.IO) {
            _loadingState.value = true
            if (ecgRecord.publicId.isNullOrBlank()) {
                uploadEvent()
            }
            if (ecgRecord.publicId != null) {
                requestAutoOverread()
                getCRForEcg()
            }
            _loadingState.value = false
        }
    }

    fun sendGuestEmail(email: String?, recordingConsent: Boolean, marketingConsent: Boolean) {
        // Requires a non-empty uuid and email. The email and both consents are saved through the
        // preferences helper and the message is shown; otherwise only a warning is logged.
        if (!TextUtils.isEmpty(ecgRecord.uuid) && !TextUtils.isEmpty(email)) {
            AppPreferencesActivity.saveGuestEmailData(
                GuestEmailData(ecgRecord.uuid!!, email!!, recordingConsent, marketingConsent)
            )
            showSnackBar(
                UiEvent.ShowSnackBar(
                    AppStrings.guestEmailSentMessage,
                    AppDrawables.emailIcon,
                    snackBarType = SnackBarType.Positive
                )
            )
            return
        }
        Timber.w("sendGuestEmail: Invalid ECG record or email")
    }

    fun getTopPopUp(): PopUpType? {
        // Peeks without removing, returning null when the queue is empty; dismissPopUp removes the
        // entry.
        return popUpStack.peek()
    }

    fun setBaselineEkg() {
        // Stores this record's uuid as the baseline before markCorrelationAsBaseline runs, because
        // its isBaselineSetup check depends on that order.
        baseLineEkgRepository.setBaselineEkg(ecgRecord.uuid)
        markCorrelationAsBaseline()
        showSnackBar(
            UiEvent.ShowSnackBar(
                AppStrings.baselineSetMessage,
                AppDrawables.baselineIcon,
                AppColors.iconTint,
                AppColors.baselineBackground,
                SnackBarType.Positive
            )
        )
    }

    fun clearBaselineEkg() {
        baseLineEkgRepository.clearBaselineEkg()
    }

    fun incrementAutoOverReadCount() {
        // The count is zeroed only by resetAutoOverReadCount when a new month is seen.
        val count = AppPreferencesActivity.getDefaultPrefs().getInt("consumeAutoOverRead", 0) + 1
        AppPreferencesActivity.getDefaultPrefs().edit().putInt("consumeAutoOverRead", count).apply()
    }

    /** Persists the correlation data once. */
    fun insertCorrelationDataIntoDatabase() {
        // Returns early once an earlier insert succeeded or when there is no correlation data. The
        // counter update is launched before the insert on each attempt, and correlationInserted
        // takes the repository's result, so a false result allows another try.
        if (correlationInserted) return
        val result = correlationData ?: return
        Timber.d("insertCorrelationDataIntoDatabase:%s", result)
        try {
            updateChangeDetectionCounter()
            val isInserted = correlationDataRepository.insertCorrelationData(correlationData!!)
            Timber.d("Inserted data successfully")
            correlationInserted = isInserted
        } catch (e: Exception) {
            Timber.e(e, "insertCorrelationDataIntoDatabase failed")
        }
    }

    /** Shows the demo record and highlights of the given tour step. */
    fun updateKcTourStep(kcTourStep: KcTour.Step?) {
        // Replaces ecgRecord with the demo record for the step, then updates heart rate and
        // duration from it. The tour clinician review shows for the IA_AUTO_CR step, or for
        // CLINICIAN_REVIEW when the tour is enabled; every other step clears it.
        this@EcgAnalysisDetailsViewModel.kcTourStep = kcTourStep

        val reviewForTour = if (UserProfile.load().isKardiaCareTourEnabled() &&
            kcTourStep == KcTour.Step.EcgDetailsStep.CLINICIAN_REVIEW
        ) tourClinicianReviewUIState() else null
        val clinicianReview = if (kcTourStep == KcTour.Step.InstantAnalysisStep.IA_AUTO_CR) {
            tourClinicianReviewUIState()
        } else {
            reviewForTour
        }
        ecgRecord = TourRecords.createEcgRecord(kcTourStep)
        _uiState.update { state ->
            if (state is UiState.Success) {
                state.copy(
                    data = state.data.copy(
                        ecgHeader = state.data.ecgHeader.copy(
                            heartRate = EcgRecordUtils.getHeartRate(ecgRecord),
                            duration = EcgRecordUtils.getDuration(ecgRecord)
                        ),
                        clinicianReview = clinicianReview,
                        kcTourStep = kcTourStep
                    )
                )
            } else {
                state
            }
        }
    }

    fun isBaselineEkgAvailable(): Boolean {
        return baseLineEkgRepository.isBaselineEkgAvailable()
    }

    fun isSixLeadInverted(): Boolean {
        return ecgRecord.isSixLead() && ecgRecord.isInverted()
    }

    /** Triggers Play Store in-app rating prompt if thresholds met. */
    fun showPlayStoreRatingDialog(activity: Activity) {
        // Prompts only with more than three saved ECGs and either no earlier prompt (time 0) or
        // more than 30 days since the last one. Example: 4 ECGs with the last prompt 31 days ago
        // prompts; 3 ECGs never prompts.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val ecgCount = dbRepository.getSavedEcgCount()
                val days = AppInfo.daysBetween(
                    DateTime(AppPreferencesActivity.getLastRatingPromptTime()),
                    DateTime.now()
                ).toLong()
                if (ecgCount > 3 &&
                    (days > 30 || AppPreferencesActivity.getLastRatingPromptTime() == 0L)
                ) {
                    val mgr = ReviewManagerFactory.create(AliveECGApp.getAppContext())
                    val task = mgr.requestReviewFlow()
                    // The review flow is launched only if the review info request succeeds, and
                    // the prompt time is stored only when the launched flow completes.
                    task.addOnCompleteListener { realTask ->
                        if (realTask.isSuccessful) {
                            val task1 = mgr.launchReviewFlow(activity, realTask.getResult() as ReviewInfo)
                            task1.addOnCompleteListener { task ->
                                onRatingCompleted(
                                    task
                                )
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.e(e, "showPlayStoreRatingDialog failed")
            }
        }
    }

    /**
     * Stores now as the last prompt time whether or not the task succeeded, which restarts the
     * 30-day wait.
     */
    private fun onRatingCompleted(task: Task<*>) {
        AppPreferencesActivity.setLastRatingPromptTime(DateTime.now().millis)
        Timber.tag(ConsumerEkgViewModel.TAG)
            .i(
                "Rating bar task completed %s at %s",
                DateTime.now().millis, task.isSuccessful
            )
    }

    fun isAutoCrEnabled(): Boolean {
        // Reads the automatic review toggle that gates automatic requests in isEligibleForUpload,
        // redeemFreeTrialIfEligible and sendAutoCRForKCHT.
        return AppPreferencesActivity.isSettingEnabled("save_auto_cr_toggle")
    }

    fun isBaselineSetup(): Boolean {
        // True when the repository identifies ecgRecord as the stored baseline.
        return baseLineEkgRepository.isBaselineEkg(ecgRecord)
    }

    fun syncEcgRecord(callback: ResultCallback?) {
        // Offline fails immediately on the caller's thread. Errors during the blocking sync are
        // reported from the IO thread with a request-failed error, while success is delivered on
        // the main thread. A null callback discards the result.
        if (!AliveECGApp.isNetworkValidated()) {
            callback?.onError(TeleKardiaError(TeleKardiaError.ErrorType.HTTP_NO_CONNECTION, "Offline"))
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            val syncedRecord: EcgRecord
            try {
                syncedRecord = ApiClient.getInstance()
                    .syncEcgRecord(ecgRecord, EventRepository.getInstance(AliveECGApp.getAppContext()))
                    .blockingLast()
            } catch (e: Exception) {
                callback?.onError(TeleKardiaError(TeleKardiaError.ErrorType.HTTP_NO_CONNECTION, "Request failed"))
                return@launch
            }
            withContext(Dispatchers.Main) {
                callback?.onSuccess(syncedRecord)
            }
        }
    }

    fun shouldSkipCr(): Boolean {
        return false
    }

    fun resetBaselineEkgReminder() {
        baseLineEkgRepository.resetBaselineEkgReminder()
    }

    fun isEcgRecordValid(): Boolean {
        return EcgValidator().isValid(ecgRecord)
    }

    fun updateCorrelationDataForChangeDetection() {
        // Without an overread type, nothing is inserted or uploaded. With one, a non-empty type id
        // is attached to the correlation before the cards are rebuilt, then the correlation is
        // persisted and the event uploaded. The loading flag is cleared in finally, even on
        // failure.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                _loadingState.value = true
                val type = OverreadApi().getAutoOverreadType()
                if (type != null) {
                    if (!TextUtils.isEmpty(type.publicId)) {
                        if (correlationData != null) {
                            correlationData!!.setOverreadTypeId(type.publicId)
                        }
                        refreshDetailCards()
                        Timber.i("correlationData %s", correlationData)
                    }

                    insertCorrelationDataIntoDatabase()
                    uploadEvent()
                }
            } catch (e: Exception) {
                Timber.e(e, "updateCorrelationDataForChangeDetection failed")
            } finally {
                _loadingState.value = false
            }
        }
    }

    /** True when the record of a restricted region user is kept only temporarily. */
    fun isTrialEligibleAccount(): Boolean {
        // updateEventRecord uses the same condition to delete events, and applyRecordedByUser
        // copies the result into isTemporaryRecord.
        return AppInfo.isRestrictedCountry(UserProfile().load().countryCode) && AppPreferencesActivity.isTemporaryRecordingEnabled()
    }

    /** Finishes the screen; temporary records are deleted, otherwise correlation data is saved. */
    fun userDone(isFromSetBaseline: Boolean = false) {
        // If no record was ever loaded, only Default is emitted.
        if (!this::ecgRecord.isInitialized) {
            viewModelScope.launch {
                eventChannel.emit(UiEvent.Default)
            }
            return
        }
        if (ecgRecord.isTemporaryRecord) {
            // Runs in a new CoroutineScope rather than viewModelScope, so the work is not
            // cancelled when the view model is cleared. The record is refetched and deleted only
            // if it is still temporary, then its raw and enhanced local files are removed. Default
            // is emitted in finally unless the call came from setting a baseline.
            CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO) {
                try {
                    try {
                        ecgRecord = AppInfo.fetchEcgRecord(ecgRecord.uuid)
                        var deleted = false
                        if (ecgRecord.isTemporaryRecord) {
                            deleted = AppInfo.deleteEventRecord(ecgRecord.eventId, ecgRecord.id)
                        }
                        Timber.d("userDone(): deleteEventRecord success? %b", deleted)
                        if (ecgRecord.uuid != null && EcgFiles.getRawAtcFile(ecgRecord.uuid).exists()) {
                            deleted = EcgFiles.getRawAtcFile(ecgRecord.uuid).delete()
                            Timber.d("userDone(): isLocalRawAtcFileDeleted %b", deleted)
                        }
                        if (ecgRecord.uuid != null && EcgFiles.getEnhancedAtcFile(ecgRecord.uuid).exists()) {
                            deleted = EcgFiles.getEnhancedAtcFile(ecgRecord.uuid).delete()
                            Timber.d("userDone(): isLocalEnhancedAtcFileDeleted %b", deleted)
                        }
                    } catch (e: Exception) {
                        Timber.e(e, "Failed to delete record")
                    }
                } finally {
                    if (!isFromSetBaseline) {
                        eventChannel.emit(UiEvent.Default)
                    }
                }
            }
            return
        }
        Timber.tag(EcgAnalysisDetailsViewModel::class.java.simpleName)
            .i("Calling insertCorrelationDataIntoDatabase()")
        // Non-temporary records persist their correlation data once before Default is emitted,
        // again on a scope that outlives the view model.
        CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO) {
            insertCorrelationDataIntoDatabase()
            if (!isFromSetBaseline) {
                eventChannel.emit(UiEvent.Default)
            }
        }
    }

    fun validateEcgFiles() {
        viewModelScope.launch(Dispatchers.IO) {
            // Records without a public id are skipped. After validation, the graph's ecgUuid is
            // set from the current record, which requires a non-null uuid.
            if (ecgRecord.publicId == null) return@launch

            AppInfo.validateEcgFiles(ecgRecord.publicId)
            _uiState.update { state ->
                if (state is UiState.Success) {
                    state.copy(
                        data = state.data.copy(
                            ecgGraph = state.data.ecgGraph.copy(ecgUuid = ecgRecord.uuid!!)
                        )
                    )
                } else {
                    state
                }
            }
        }
    }

    /**
     * SENT and OFFLINE both count toward the monthly limit in sendAutoCRForKCHT; the name is
     * stored as text with the record.
     */
    enum class AutoOverreadStatus {
        SENT,
        OFFLINE,
        NOT_ELIGIBLE
    }

    /**
     * Values held in popUpStack, each present at most once.
     */
    enum class PopUpType {
        BASELINE_EKG,
        INVERTED_EKG,
        GUEST_EMAIL
    }

    /**
     * Result of getBaselineEkgAction; any value except NONE queues the baseline popup in
     * preparePopUps.
     */
    enum class BaselineEkgAction {
        SET_BASELINE_EKG,
        CANNOT_SET_BASELINE_EKG,
        RESET_BASELINE_EKG,
        NONE
    }

    /**
     * Carried in ShowSnackBar; the offline snackbar passes no tint or background colour.
     */
    enum class SnackBarType {
        Positive,
        Error,
        Warning,
        Offline
    }

    /**
     * One-shot events on eventFlow: Default follows deletion and userDone, and ShowChangeDetection
     * follows a significant change.
     */
    sealed class UiEvent {
        object Idle : UiEvent()

        object Default : UiEvent()

        object ShowChangeDetection : UiEvent()

        /**
         * All fields are Int values from AppStrings, AppDrawables and AppColors. The icon, tint
         * and background are optional, so the offline and guest email snackbars pass only a
         * message and an icon.
         */
        data class ShowSnackBar(
            val message: Int,
            val icon: Int? = null,
            val drawableTint: Int? = null,
            val customColorResId: Int? = null,
            val snackBarType: SnackBarType
        ) : UiEvent()
    }
}
