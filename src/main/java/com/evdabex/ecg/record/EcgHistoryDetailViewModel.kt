/*
 * Backs the detail screen for one ECG recording. It holds the record and the screen state derived
 * from it in LiveData: determination text, overread order and overread status. It maps algorithm
 * and rhythm results to string resources and menu actions, uploads the record through RxJava, and
 * fetches overread orders on the io scheduler. Nothing here assigns ecgRecord, so it must be
 * filled from outside before syncEcgRecord or toggleRecordFlag can act on it. Each of the two Rx
 * disposables is replaced by a new call of its method, and both are disposed in onCleared.
 */
package com.evdabex.ecg.record

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.attrs.UploadListener
import app.data.RecordingRepository
import app.database.wrapper.AliveDaoFacade
import app.ecg.manager.EcgRecordManager
import app.ecg.manager.TelekardiaManager
import app.repository.OverreadRepository
import app.review.Complete
import app.review.OverreadStateMapper
import app.review.Pending
import app.util.Pair2
import app.webapp.WebAppService
import com.evdabex.telekardia.utils.AppUtils
import com.evdabex.ai.AlgorithmDetermination
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.RhythmClassification
import com.evdabex.aliveecg.EcgRecord
import com.evdabex.aliveecg.ErrorReporter
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.UserProfile
import com.evdabex.data.models.OverreadOrder
import com.evdabex.data.models.OverreadState
import com.evdabex.data.models.getOverreadState
import com.evdabex.ecg.record.MoreOptionsFragment.ActionType
import com.evdabex.ecg.record.MoreOptionsFragment.MoreOptions
import com.evdabex.telekardia.utils.ErrorDialogHandler
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EcgHistoryDetailViewModel : ViewModel() {
    /**
     * The record on screen. syncEcgRecord uploads its current value, and toggleRecordFlag changes
     * it in place; neither method posts a new value to it.
     */
    val ecgRecord: MutableLiveData<EcgRecord> = MutableLiveData()

    val normalDeterminationFlag: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    val overreadAllowedFlag: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    private val loadingFlag: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    /**
     * Holds a string resource id posted by setDeterminationLabel. Because that method uses
     * postValue, it may be called from any thread.
     */
    val determinationTextRes: MutableLiveData<Int> = MutableLiveData<Int>()
    /**
     * Holds the running upload from syncEcgRecord. A new sync disposes it first, so at most one
     * upload result reaches the callback.
     */
    private var subscription: Disposable? = null
    /**
     * Holds the running fetch from loadOverreadOrder. It is replaced the same way, so a stale
     * fetch cannot post after a newer one starts.
     */
    private var overreadSubscription: Disposable? = null

    val overreadOrder: MutableLiveData<OverreadOrder> = MutableLiveData<OverreadOrder>()

    val consultationBooked: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    /**
     * The first value is the awaiting flag and the second holds the pending details. Both are
     * nullable because postOverreadState with a null argument posts (null, null).
     */
    private val _awaitingOverreadState: MutableLiveData<Pair<Boolean?, Pending?>> = MutableLiveData<Pair<Boolean?, Pending?>>()
    val awaitingOverreadState: LiveData<Pair<Boolean?, Pending?>>
        get() = _awaitingOverreadState

    /**
     * Posted only by loadOverreadOrder, and always with true as the first value when the order's
     * state is COMPLETE.
     */
    private val _completeOverreadState: MutableLiveData<Pair<Boolean, Complete?>> = MutableLiveData<Pair<Boolean, Complete?>>()
    val completeOverreadState: LiveData<Pair<Boolean, Complete?>>
        get() = _completeOverreadState

    var selectedAction: ActionType? = null
        private set

    /**
     * A Hilt entry point. resolveDbRepositoryProvider asks the application component for it, so
     * this ViewModel can reach the DAO facade without constructor injection.
     */
    interface DbRepositoryProvider {
        fun dbRepository(): AliveDaoFacade
    }

    /**
     * Resolves the entry point again on every call; nothing is cached in the ViewModel.
     */
    private fun getDbRepository(): AliveDaoFacade {
        return resolveDbRepositoryProvider().dbRepository()
    }

    /**
     * Must be called from a coroutine. The count runs on the IO dispatcher, and the result is true
     * for any positive count: 0 gives false and 3 gives true.
     */
    suspend fun containsNormalDetermination(): Boolean {
        return withContext(Dispatchers.IO) {
            val count: Int = getDbRepository().countPendingItems()
            count > 0
        }
    }

    /**
     * The !! throws if the app context has no application context. Callers such as
     * containsNormalDetermination would see that exception.
     */
    private fun resolveDbRepositoryProvider(): DbRepositoryProvider {
        val app: Context = AliveECGApp.getAppContext()
        val context: Context? = app.applicationContext
        return dagger.hilt.android.EntryPointAccessors.fromApplication(context!!, DbRepositoryProvider::class.java)
    }

    /*
     * Manually update overread state for the current record
     */
    fun postOverreadState(pair: Pair2<Boolean, Pending>?) {
        _awaitingOverreadState.postValue(Pair<Boolean?, Pending?>(pair?.first, pair?.second))
    }

    /**
     * Only the listed determinations post a value. Any other value, such as LONG or NO_ANALYSIS,
     * is only logged, and determinationTextRes keeps whatever it held before.
     */
    fun setDeterminationLabel(determination: AlgorithmDetermination, algorithm: String) {
        if (determination == AlgorithmDetermination.AFIB) {
            // The match ignores case, so "kaiv2" and "KAIV2" also select the KAIv2 AFib text.
            if (algorithm.equals("KAIv2", ignoreCase = true)) {
                determinationTextRes.postValue(StringResources.afibKaiV2Determination)
            } else {
                determinationTextRes.postValue(StringResources.afibDetermination)
            }
        } else if (determination == AlgorithmDetermination.SHORT) {
            determinationTextRes.postValue(StringResources.shortDetermination)
        } else if (determination == AlgorithmDetermination.BRADYCARDIA) {
            determinationTextRes.postValue(StringResources.bradycardiaDetermination)
        } else if (determination == AlgorithmDetermination.TACHYCARDIA) {
            determinationTextRes.postValue(StringResources.tachycardiaDetermination)
        } else if (determination == AlgorithmDetermination.NORMAL) {
            determinationTextRes.postValue(StringResources.normalDetermination)
        } else if (determination == AlgorithmDetermination.SINUS_RHYTHM) {
            determinationTextRes.postValue(StringResources.sinusRhythmDetermination)
        } else if (determination == AlgorithmDetermination.SINUS_RHYTHM_PACS) {
            determinationTextRes.postValue(StringResources.sinusRhythmPacsDetermination)
        } else if (determination == AlgorithmDetermination.SINUS_RHYTHM_WIDE_QRS) {
            determinationTextRes.postValue(StringResources.sinusRhythmWideQrsDetermination)
        } else if (determination == AlgorithmDetermination.SINUS_RHYTHM_PVCS) {
            determinationTextRes.postValue(StringResources.sinusRhythmPvcsDetermination)
        } else if (determination == AlgorithmDetermination.UNCLASSIFIED) {
            determinationTextRes.postValue(StringResources.unclassifiedDetermination)
        } else if (determination == AlgorithmDetermination.UNREADABLE) {
            determinationTextRes.postValue(StringResources.unreadableDetermination)
        } else {
            timber.log.Timber.e("Other cases are not handled here")
        }
    }

    /**
     * Results and failures are reported through the callback, with errors wrapped in
     * ErrorDialogHandler and passed to onUploadStarted. If the callback is null, the upload still
     * runs but its outcome is dropped.
     */
    fun syncEcgRecord(tkInstantAnalysisRecordReferenceCallback: UploadListener?) {
        // Disposes any earlier upload before the network check, so even an offline call cancels a
        // pending sync.
        if (subscription != null && !subscription!!.isDisposed()) {
            subscription!!.dispose()
        }
        // When offline, the method reports HTTP_NO_CONNECTION at once and returns without creating
        // a subscription.
        if (!AliveECGApp.isNetworkValidated()) {
            tkInstantAnalysisRecordReferenceCallback?.onUploadStarted(
                ErrorDialogHandler(
                    ErrorDialogHandler.ErrorType.HTTP_NO_CONNECTION,
                    "Offline"
                )
            )
            return
        }

        // The upload runs on the io scheduler. Results are delivered on the main thread, so the
        // callback can touch UI.
        val observable: Observable<EcgRecord?> =
            WebAppService.getInstance().uploadEventAsync(ecgRecord.getValue(), RecordingRepository.getInstance(AliveECGApp.getAppContext()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        subscription = observable
            .subscribe(
                Consumer { record ->
                    if (tkInstantAnalysisRecordReferenceCallback != null) {
                        /**
                         * There are three outcomes. No record means not found. A record with a
                         * serverId is treated as synced and converted to a detail. A record
                         * without a serverId counts as a failed sync.
                         */
                        if (record == null) {
                            tkInstantAnalysisRecordReferenceCallback.onUploadStarted(
                                ErrorDialogHandler(
                                    ErrorDialogHandler.ErrorType.EKG_GRAPH_DATA_RECORD_NOT_FOUND,
                                    "Ecg not found"
                                )
                            )
                        } else if (record.serverId != null) {
                            tkInstantAnalysisRecordReferenceCallback.onDetailReady(EcgRecordManager.toRecordDetail(record))
                        } else {
                            tkInstantAnalysisRecordReferenceCallback.onUploadStarted(
                                ErrorDialogHandler(
                                    ErrorDialogHandler.ErrorType.SERVER_ERROR,
                                    "Ecg sync failed"
                                )
                            )
                        }
                    }
                },
                Consumer { t ->
                    if (tkInstantAnalysisRecordReferenceCallback != null) {
                        tkInstantAnalysisRecordReferenceCallback.onUploadStarted(
                            ErrorDialogHandler(
                                ErrorDialogHandler.ErrorType.HTTP_NO_CONNECTION,
                                "Request failed"
                            )
                        )
                    }
                })
    }

    /**
     * Returns 0 for classifications it does not list, so callers must treat 0 as meaning no text.
     */
    fun mapDeterminationToTextRes(determination: RhythmClassification, hr: Float): Int {
        var determinationText = 0
        when (determination) {
            // The 120 bpm threshold is inclusive. For example, 119.9 gives sinusRhythmResult and
            // 120.0 gives highHeartRateResult.
            RhythmClassification.SINUS_RHYTHM -> determinationText =
                if (hr >= 120f) StringResources.highHeartRateResult else StringResources.sinusRhythmResult

            RhythmClassification.ATRIAL_FIBRILLATION -> determinationText = StringResources.atrialFibrillationResult
            RhythmClassification.INCONCLUSIVE_OTHER -> determinationText = StringResources.inconclusiveOtherResult
            RhythmClassification.INCONCLUSIVE_POOR -> determinationText = StringResources.inconclusivePoorResult
            RhythmClassification.INCONCLUSIVE_LOW -> determinationText = StringResources.inconclusiveLowResult
            // The threshold is inclusive again: 150 gives veryHighHeartRateResult and 149 gives
            // highHeartRateResult.
            RhythmClassification.INCONCLUSIVE_HIGH -> determinationText =
                if (hr >= 150f) StringResources.veryHighHeartRateResult else StringResources.highHeartRateResult

            else -> timber.log.Timber.e("Other cases are not handled here")
        }
        return determinationText
    }

    /**
     * The order of the list matters because it is the order of the menu. SHARE_WITH_YOUR_DOCTOR
     * comes first for VA users, and DELETE_EKG is always last. For example, AFIB with overreads
     * allowed, no full access and no VA plan gives CLINICIAN_REVIEW, NOTIFY_EKG, DOWNLOAD_PDF,
     * DELETE_EKG.
     */
    fun getButtonBarOptionsForAlgorithm(ecgRecord: EcgRecord): MoreOptions {
        // A record with no algorithm result is treated as NO_ANALYSIS and so gets the routine
        // menu.
        val determination: AlgorithmDetermination = ecgRecord.algorithmDetermination
            ?: AlgorithmDetermination.NO_ANALYSIS
        val overreadsAllowed: Boolean = UserProfile.load().isAutoOverreadAllowed
        timber.log.Timber.d("getButtonBarOptions: overreadsAllowed? %b", overreadsAllowed)
        val moreOptions: MoreOptions = MoreOptions()
        moreOptions.menuItems = ArrayList<ActionType>()
        // Teleconsultation needs both a full-access plan and a record the user recorded
        // themselves.
        val isTelekardiaFullAccess: Boolean = TelekardiaManager().isFullAccess() && ecgRecord.isRecordedByUser
        // The profile is loaded again and its plan status is re-checked for null before the VA
        // check.
        if (UserProfile.load().planStatus != null) {
            val status = UserProfile.load().planStatus
            if (status != null && status.getIsVAUser()) {
                moreOptions.menuItems!!
                    .add(ActionType.SHARE_WITH_YOUR_DOCTOR)
            }
        }
        when (determination) {
            // For abnormal results, the actions that lead to a clinician are placed first and the
            // export actions last.
            AlgorithmDetermination.AFIB, AlgorithmDetermination.BRADYCARDIA, AlgorithmDetermination.TACHYCARDIA, AlgorithmDetermination.SINUS_RHYTHM_PACS, AlgorithmDetermination.SINUS_RHYTHM_WIDE_QRS, AlgorithmDetermination.SINUS_RHYTHM_PVCS -> {
                if (isTelekardiaFullAccess) {
                    moreOptions.menuItems!!
                        .add(ActionType.BOOK_TELE_CONSULTATION)
                }
                if (overreadsAllowed) {
                    moreOptions.menuItems!!
                        .add(ActionType.CLINICIAN_REVIEW)
                }
                moreOptions.menuItems!!.add(ActionType.NOTIFY_EKG)
                moreOptions.menuItems!!
                    .add(ActionType.DOWNLOAD_PDF)
            }

            // For routine results, the order is reversed: export actions come first and clinician
            // actions last.
            AlgorithmDetermination.SHORT, AlgorithmDetermination.NORMAL, AlgorithmDetermination.SINUS_RHYTHM, AlgorithmDetermination.UNCLASSIFIED, AlgorithmDetermination.UNREADABLE, AlgorithmDetermination.NO_ANALYSIS, AlgorithmDetermination.LONG -> {
                moreOptions.menuItems!!
                    .add(ActionType.DOWNLOAD_PDF)
                moreOptions.menuItems!!.add(ActionType.NOTIFY_EKG)
                if (overreadsAllowed) {
                    moreOptions.menuItems!!
                        .add(ActionType.CLINICIAN_REVIEW)
                }
                if (isTelekardiaFullAccess) {
                    moreOptions.menuItems!!
                        .add(ActionType.BOOK_TELE_CONSULTATION)
                }
            }

            else -> {}
        }
        moreOptions.menuItems!!.add(ActionType.DELETE_EKG)
        return moreOptions
    }

    /**
     * Uses the rhythm classification and heart rate instead of the algorithm result. Unlike
     * getButtonBarOptionsForAlgorithm, it never adds DELETE_EKG. A null or unlisted classification
     * returns an empty list. For example, SINUS_RHYTHM at 130 bpm with full access, overreads
     * allowed and no VA plan gives BOOK_TELE_CONSULTATION, CLINICIAN_REVIEW, NOTIFY_EKG,
     * DOWNLOAD_PDF.
     */
    fun getButtonBarOptionsForStatus(ecgRecord: EcgRecord): MoreOptions {
        val overreadsAllowed: Boolean = UserProfile.load().isAutoOverreadAllowed
        timber.log.Timber.d("getButtonBarOptions: overreadsAllowed? %b", overreadsAllowed)
        val moreOptions: MoreOptions = MoreOptions()
        moreOptions.menuItems = ArrayList<ActionType>()
        val isTelekardiaFullAccess: Boolean = TelekardiaManager().isFullAccess() && ecgRecord.isRecordedByUser
        val result: RhythmClassification? = ecgRecord.resolveDetermination()
        when (result) {
            RhythmClassification.SINUS_RHYTHM -> {
                // Uses the same inclusive 120 bpm threshold as mapDeterminationToTextRes, so a
                // high-rate sinus result gets the urgent ordering.
                if (ecgRecord.heartRate >= 120f) {
                    if (isTelekardiaFullAccess) {
                        moreOptions.menuItems!!
                            .add(ActionType.BOOK_TELE_CONSULTATION)
                    }
                    if (overreadsAllowed) {
                        moreOptions.menuItems!!
                            .add(ActionType.CLINICIAN_REVIEW)
                    }
                    // In the urgent ordering, the share entry comes after the clinician actions;
                    // in the routine ordering below, it comes first.
                    val status = UserProfile.load().planStatus
                    if (status != null && status.getIsVAUser()) {
                        moreOptions.menuItems!!
                            .add(ActionType.SHARE_WITH_YOUR_DOCTOR)
                    }
                    moreOptions.menuItems!!
                        .add(ActionType.NOTIFY_EKG)
                    moreOptions.menuItems!!
                        .add(ActionType.DOWNLOAD_PDF)
                } else {
                    val status = UserProfile.load().planStatus
                    if (status != null && status.getIsVAUser()) {
                        moreOptions.menuItems!!
                            .add(ActionType.SHARE_WITH_YOUR_DOCTOR)
                    }
                    moreOptions.menuItems!!
                        .add(ActionType.DOWNLOAD_PDF)
                    moreOptions.menuItems!!
                        .add(ActionType.NOTIFY_EKG)
                    if (overreadsAllowed) {
                        moreOptions.menuItems!!
                            .add(ActionType.CLINICIAN_REVIEW)
                    }
                    if (isTelekardiaFullAccess) {
                        moreOptions.menuItems!!
                            .add(ActionType.BOOK_TELE_CONSULTATION)
                    }
                }
            }

            // These classifications share the urgent ordering of the high-rate sinus branch.
            RhythmClassification.ATRIAL_FIBRILLATION, RhythmClassification.INCONCLUSIVE_LOW, RhythmClassification.INCONCLUSIVE_HIGH -> {
                if (isTelekardiaFullAccess) {
                    moreOptions.menuItems!!
                        .add(ActionType.BOOK_TELE_CONSULTATION)
                }
                if (overreadsAllowed) {
                    moreOptions.menuItems!!
                        .add(ActionType.CLINICIAN_REVIEW)
                }
                val status = UserProfile.load().planStatus
                if (status != null && status.getIsVAUser()) {
                    moreOptions.menuItems!!
                        .add(ActionType.SHARE_WITH_YOUR_DOCTOR)
                }
                moreOptions.menuItems!!.add(ActionType.NOTIFY_EKG)
                moreOptions.menuItems!!
                    .add(ActionType.DOWNLOAD_PDF)
            }

            // These classifications share the routine ordering of the normal-rate sinus branch.
            RhythmClassification.INCONCLUSIVE_OTHER, RhythmClassification.INCONCLUSIVE_POOR -> {
                val status = UserProfile.load().planStatus
                if (status != null && status.getIsVAUser()) {
                    moreOptions.menuItems!!
                        .add(ActionType.SHARE_WITH_YOUR_DOCTOR)
                }
                moreOptions.menuItems!!
                    .add(ActionType.DOWNLOAD_PDF)
                moreOptions.menuItems!!
                    .add(ActionType.NOTIFY_EKG)
                if (overreadsAllowed) {
                    moreOptions.menuItems!!
                        .add(ActionType.CLINICIAN_REVIEW)
                }
                if (isTelekardiaFullAccess) {
                    moreOptions.menuItems!!
                        .add(ActionType.BOOK_TELE_CONSULTATION)
                }
            }

            else -> timber.log.Timber.e("Other cases are not handled here")
        }
        return moreOptions
    }

    /**
     * Disposes both subscriptions so that no callback or postValue runs after the ViewModel is
     * gone.
     */
    override fun onCleared() {
        super.onCleared()
        if (subscription != null && !subscription!!.isDisposed()) {
            subscription!!.dispose()
        }
        if (overreadSubscription != null && !overreadSubscription!!.isDisposed()) {
            overreadSubscription!!.dispose()
        }
    }

    enum class ViewStep {
        VALUE_NONE, FROM_KPLUS, STEP_LAST, STEP_PREVIOUS, SHOW_KC_PROFILE, STEP_CLOSE
    }

    val viewStep: MutableLiveData<ViewStep> = MutableLiveData<ViewStep>()

    /**
     * Records without a serverId have no server-side orders, so they are skipped with no request.
     * Only the first order is read. An empty list posts nothing, and an order in any state other
     * than awaiting or complete updates only overreadOrder.
     */
    fun loadOverreadOrder(ecgRecord: EcgRecord?) {
        if (ecgRecord == null || TextUtils.isEmpty(ecgRecord.serverId)) {
            return
        }
        if (overreadSubscription != null && !overreadSubscription!!.isDisposed()) {
            overreadSubscription!!.dispose()
        }
        // The fetch runs on the io scheduler with no observeOn. That is fine because every update
        // uses postValue. An error passes through both DoOnErrorLogger and SubscribeErrorLogger.
        overreadSubscription = Flowable.fromCallable { fetchOverreadOrders(ecgRecord) }
            .doOnError(DoOnErrorLogger)
            .subscribeOn(Schedulers.io())
            .subscribe(
                { overreadOrders ->
                    if (!overreadOrders!!.isEmpty()) {
                        overreadOrder.postValue(overreadOrders.get(0))
                        val overreadState: OverreadState =
                            overreadOrders.get(0).getOverreadState()
                        // The state is compared by identity, which works for enum constants.
                        if (overreadState === OverreadState.AWAITING_OVERREAD) {
                            _awaitingOverreadState.postValue(
                                Pair<Boolean?, Pending?>(
                                    true,
                                    OverreadStateMapper.toPendingState(
                                        (overreadOrders.get(0))
                                    )
                                )
                            )
                        } else if (overreadState === OverreadState.COMPLETE) {
                            _completeOverreadState.postValue(
                                Pair<Boolean, Complete?>(
                                    true,
                                    OverreadStateMapper.toCompleteState(
                                        (overreadOrders.get(0))
                                    )
                                )
                            )
                        }
                    }
                },
                SubscribeErrorLogger
            )
    }

    /**
     * The terminal error handler. Without an onError consumer, RxJava would route failures to its
     * global handler as OnErrorNotImplementedException.
     */
    private object SubscribeErrorLogger : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            timber.log.Timber.e(throwable)
            ErrorReporter.recordException(throwable)
        }
    }

    private object DoOnErrorLogger : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            timber.log.Timber.e(throwable)
            ErrorReporter.recordException(throwable)
        }
    }

    /**
     * Flips the inversion flag on the object the LiveData already holds and saves it by rowId. No
     * new value is posted, so observers are not notified of the change.
     */
    fun toggleRecordFlag() {
        val ecg: EcgRecord? = ecgRecord.getValue()
        if (ecg == null) {
            timber.log.Timber.w("Tried to invert null Record")
            return
        }
        ecg.inverted = !ecg.inverted
        AppUtils.updateEcgRecord(ecg.rowId, ecg.toContentValues())
    }

    companion object {
        /**
         * Drops null entries so that loadOverreadOrder can read the first element directly. The
         * repository call blocks, so callers run it on the io scheduler.
         */
        private fun fetchOverreadOrders(ecgRecord: EcgRecord): List<OverreadOrder> {
            return OverreadRepository().getOrdersForEcg(ecgRecord.serverId).filterNotNull()
        }
    }
}
