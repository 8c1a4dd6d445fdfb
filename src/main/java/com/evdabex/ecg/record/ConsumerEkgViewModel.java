/*
 * Runs the ECG recording screen flow and tells the UI where to go next by posting ViewTask values
 * to taskState. The recording config, settings, results, record and event live in
 * SavedStateHandle-backed LiveData, so they are restored when the process is recreated. startFlow
 * saves a config, then resolves it and loads settings on io threads and moves to SHOW_RECORD or
 * SHOW_CHANGE_DEVICE. saveRecordResult stores the recording and moves to SHOW_RESULT;
 * startRecording or saveGuestRecord then update the row and may sync or upload it, which in turn
 * checks record counts, clinician review and auto overread. Upsell choices combine stored user
 * settings, preference counters and local record counts.
 */
package com.evdabex.ecg.record;

import analytics.AnalyticsTracker;
import com.evdabex.telekardia.utils.AppUtils;
import analytics.EcgContract;
import analytics.DeterminationMapper;
import analytics.CommonDatabaseHelper;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.evdabex.ai.AlgorithmDetermination;
import com.evdabex.ai.ClassifierData;
import com.evdabex.ai.EvaluationData;
import com.evdabex.ai.EvaluationResult;
import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.EcgRecord;
import com.evdabex.aliveecg.ErrorReporter;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.bluetooth.IxdadexDeviceManager;
import com.evdabex.data.local.model.EcgEntity;
import com.evdabex.data.local.model.EcgGuestUser;
import com.evdabex.data.models.AccountType;
import com.evdabex.data.models.EvdaBexModelsKt;
import com.evdabex.data.models.Event;
import com.evdabex.data.models.OverreadOrder;
import com.evdabex.data.models.OverreadState;
import com.evdabex.data.models.OverreadType;
import com.evdabex.data.models.UpsellShownTimeAndCount;
import com.evdabex.data.models.UserId;
import com.evdabex.data.models.UserSettings;
import com.evdabex.data.models.ai.IdentityData;
import com.evdabex.sync.AliveSyncAdapter;
import com.evdabex.sync.SyncManager;
import com.evdabex.telekardia.utils.ErrorDialogHandler;
import com.evdabex.api.FilterType;
import com.evdabex.universal_monitor.bluetooth.BluetoothDeviceProperties;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;

import app.data.EcgCursorFactory;
import app.data.RecordingRepository;

import app.database.wrapper.AliveDaoFacade;

import app.util2.DateTimeUtil;

import device.DeviceType;
import device.LeadsConfig;
import com.evdabex.ecgcore.MainsFrequency;

import dagger.hilt.android.EntryPointAccessors;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import app.attrs.UploadListener;

import logging.Logger2;

import app.ecg.manager.EcgRecordManager;
import app.ecg.manager.TelekardiaManager;

import app.model.PairedDeviceEntity;

import org.joda.time.DateTime;

import app.repository.OverreadRepository;
import app.repository.UserSettingsRepository;

import retrofit2.Response;
import retrofit2.adapter.rxjava2.Result;

import app.review.Pending;
import app.review.OverreadStateMapper;

import com.evdabex.ecg.record.EkgRecordFragment.ActionType;

import storage.FileStorage;

import app.util.Pair2;

import app.webapp.WebAppService;

/**
 * Collaborators are not passed to the constructor; each getter below resolves them again through
 * the Hilt entry point ViewModelDependencies on every call.
 */
public class ConsumerEkgViewModel extends ViewModel {

    /**
     * Class.toString() prefixes the name with "class ", so the tag reads "class
     * com.evdabex.ecg.record.ConsumerEkgViewModel".
     */
    public static final String TAG = ConsumerEkgViewModel.class.toString();

    /**
     * One handle per kind of async work. Most methods dispose the old handle before reassigning
     * it, so only the newest request of that kind keeps running. saveDisposable also serves as the
     * "save in progress" check in saveRecordResult.
     */
    private Disposable settingsDisposable;
    private Disposable eligibilityDisposable;
    private Disposable upsellDisposable;
    private Disposable pendingDisposable;
    private Disposable countDisposable;
    private Disposable loadDisposable;
    private Disposable saveDisposable;
    private Disposable clearDisposable;
    private Disposable firstRecordDisposable;
    private Disposable overreadDisposable;
    private Disposable shareDisposable;
    private Disposable overreadListDisposable;
    private Disposable overreadOrdersDisposable;

    /**
     * Holds the patient details (first name, last name, dob, gender) that copyPendingFields copies
     * onto the record before upload when privacy rules apply and the user is not the one recorded.
     * This value is not kept in saved state.
     */
    private final MutableLiveData<EcgRecord> pendingRecord = new MutableLiveData<>();
    /**
     * The first element is the success flag and the second the pending review state built from an
     * order. Failed or offline order attempts post (false, null).
     */
    private MutableLiveData<Pair2<Boolean, Pending>> overreadResult = new MutableLiveData<>();
    /**
     * Only logScreenEvent reads this, as the device name sent to analytics; the string "null" is
     * sent while it is unset.
     */
    public ActionType deviceType = null ;

    /**
     * These two flags limit instant-analysis analytics to once for the guest-labelled screen and
     * once for any other screen per ViewModel instance.
     */
    private boolean loggedFirst = false ;
    private boolean loggedOther = false ;
    public UserSettings userSettings = null ;

    /**
     * Only onUpsellCheckResult sets this to true, and it does so once, because it marks the
     * tooltip as shown at the same time.
     */
    private final MutableLiveData<Boolean> upsellPromptFlag = new MutableLiveData<>(false);
    public LiveData<Boolean> upsellPromptState = upsellPromptFlag;

    private final MutableLiveData<Boolean> toggleFlag = new MutableLiveData<>(false);
    public LiveData<Boolean> toggleFlagState = toggleFlag;

    /**
     * Set by updateUpsellFlag. When neither specific upsell applies, onOverreadSettings reads it
     * to decide whether to run checkUpsellSubscription.
     */
    private final MutableLiveData<Boolean> showUpsellFlag = new MutableLiveData<>(false);

    /**
     * Carries the outcome of an auto overread attempt. Most paths that set it also write the same
     * status string onto the stored record through markSent.
     */
    public final MutableLiveData<OverreadSendStatus> overreadStatus = new MutableLiveData<>();
    public final MutableLiveData<Boolean> showNormalResultHint = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> showOverreadHint = new MutableLiveData<>();
    public final MutableLiveData<Boolean> showConsentHint = new MutableLiveData<>(false);
    /** True when the record screen was re-entered from the clinician review details. */
    public final MutableLiveData<Boolean> returnedFromDetails = new MutableLiveData<>(false);

    /**
     * Kept in a field so unregisterDeviceListeners removes the same instance it registered. A
     * fresh method reference is a new object, and removeObserver would not find it.
     */
    private final Observer<BluetoothDeviceProperties> devicePropertiesObserver = this::onDevicePropertiesChanged;

    /**
     * Each string key passed to getLiveData below must stay unchanged: a renamed key gives an
     * empty LiveData after the process is recreated, and the saved value is lost.
     */
    private final SavedStateHandle stateHandle;

    //////////////////////
    // Stored State Vals
    private final MutableLiveData<RecordingSettings> recordingSettings;
    private final MutableLiveData<RecordingConfig> recordingConfig;
    private final MutableLiveData<RecordResult> recordResult;
    private final MutableLiveData<EvaluationResult> evaluationResult;
    private final MutableLiveData<EcgRecord> ecgRecord;
    private final MutableLiveData<Event> eventRecord;
    private final MutableLiveData<RecordException> errorSignal;
    /**
     * Holds the current navigation command. moveToTask writes it and clearTaskState resets it to
     * null.
     */
    private final MutableLiveData<ViewTask> taskState;
    public final MutableLiveData<Boolean> loading;
    public final MutableLiveData<Boolean> addCrPending;
    public final MutableLiveData<Boolean> isGuestEcg;
    public final MutableLiveData<Boolean> isUserChanged;


    /**
     * onOverreadSettings only ever posts false into these two, and observers take that post as the
     * signal to show the matching upsell.
     */
    private final MutableLiveData<Boolean> kcUpsellShown;
    private final MutableLiveData<Boolean> basicUpsellShown;
    private final MutableLiveData<Boolean> showNsrTooltip;

    /**
     * Loaded once at construction. isUsRecordAllowed, isAutoDeterminationNeeded and several others
     * load a fresh profile instead, so they can see newer data than this field.
     */
    private final UserProfile userProfile;

    /**
     * Navigation commands observed through getTaskState. Each value is posted by one of the small
     * public methods that call moveToTask.
     */
    public enum ViewTask {
        SHOW_RECORD,
        SHOW_CHANGE_DEVICE,
        SHOW_RECORD_SETTINGS,
        SHOW_SAKURA_UNLOCK_PROGRESS,
        SHOW_SAKURA_UNLOCK_ERROR,
        SHOW_SAKURA_UNLOCK_SUCCESS,
        CANCEL_RECORDING,
        SHOW_RESULT,
        SHOW_SHARE_RESULT,
        SHOW_OVERREAD_ORDER,
        SHOW_EDIT_EVENT,
        SHOW_UNRECOVERABLE_ERROR,
        SHOW_NOTIFY_INNER_CIRCLE,
        /**
         * User has finished with recording flow
         */
        DONE,
        SHOW_HISTORY,
        SHOW_BOOK_CONSULTATIOIN,
        CHANGE_DEVICE,
        TAG_NOTES_UPDATED,
        USER_TYPE
    }

    ///////////////////////////////
    // Creation
    ///////////////////////////////

    public interface ViewModelDependencies {
        /**
         * Hilt entry point. getComponent looks it up from the application context on each use, so
         * these providers need no constructor injection.
         */
        EcgCursorFactory cursorFactory();
        SupportSQLiteDatabase writableDatabase();
        OverreadRepository overreadRepository();
        AliveDaoFacade dbRepository();
    }

    /**
     * getLiveData binds each field to its key, so a value restored from saved state is visible
     * here. The profile is loaded on whatever thread creates the ViewModel.
     */
    public ConsumerEkgViewModel(SavedStateHandle savedStateInstance) {
        stateHandle = savedStateInstance;
        recordingSettings = stateHandle.getLiveData("rec settings");
        recordingConfig = stateHandle.getLiveData("rec config");
        recordResult = stateHandle.getLiveData("rec result");
        evaluationResult = stateHandle.getLiveData("eval result");
        ecgRecord = stateHandle.getLiveData("ecg record");
        eventRecord = stateHandle.getLiveData("event record");
        errorSignal = stateHandle.getLiveData("error exception");
        taskState = stateHandle.getLiveData("task ordinal");
        loading = stateHandle.getLiveData("loading");
        addCrPending = stateHandle.getLiveData("add penning cr");
        isGuestEcg = stateHandle.getLiveData("is_guest_ekg");
        isUserChanged = stateHandle.getLiveData("is_user_changed");
        kcUpsellShown = stateHandle.getLiveData("is_kc_user_upsell_shown") ;
        basicUpsellShown = stateHandle.getLiveData("is_basic_user_upsell_shown");
        showNsrTooltip = stateHandle.getLiveData("show_nsr_tool_tip");
        userProfile = new UserProfile().load2();
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        if (firstRecordDisposable != null && !firstRecordDisposable.isDisposed()) {
            firstRecordDisposable.dispose();
        }

        if (overreadDisposable != null && !overreadDisposable.isDisposed()) {
            overreadDisposable.dispose();
        }

        if (shareDisposable != null && !shareDisposable.isDisposed()){
            shareDisposable.dispose();
        }

        if (overreadListDisposable != null && !overreadListDisposable.isDisposed()){
            overreadListDisposable.dispose();
        }

        if(overreadOrdersDisposable != null && !overreadOrdersDisposable.isDisposed()){
            overreadOrdersDisposable.dispose();
        }

        if(upsellDisposable !=null && !upsellDisposable.isDisposed()){
            upsellDisposable.dispose();
        }

        if(pendingDisposable != null && !pendingDisposable.isDisposed()){
            pendingDisposable.dispose();
        }

        if (eligibilityDisposable != null && !eligibilityDisposable.isDisposed()) {
            eligibilityDisposable.dispose();
        }

        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }

        if (countDisposable != null && !countDisposable.isDisposed()) {
            countDisposable.dispose();
        }

        userSettings = null;
        unregisterDeviceListeners();
    }

    private static void reportSaveSettingsError(Throwable e) throws Exception {
        Logger2.logThrowable(e);
        ErrorReporter.INSTANCE.recordException(e);
    }

    /**
     * Stores the show count with the current time. The first call stores 1, and each later call
     * stores the previous count plus one. The count starts over when the last show fell in an
     * earlier month; isMaxBasicUpsellShown only caps it while the last show falls in the current month.
     */
    private void increaseBasicUpsellCount() {
        try {
            UpsellShownTimeAndCount upsellShownTimeAndCount = com.evdabex.aliveecg.AppPreferencesActivity.getBasicUserPostEkgUpsellShownCount();
            if (upsellShownTimeAndCount == null) {
                com.evdabex.aliveecg.AppPreferencesActivity.setBasicUserPostEkgUpsellShownCount(new UpsellShownTimeAndCount(DateTimeUtil.nowUtc().getMillis(), 1));

            } else {
                // Example: last shown this month with count 1, so 2 is stored. Last shown in an
                // earlier month with count 2, so counting restarts at 0 and 1 is stored.
                int count = DateTimeUtil.isInCurrentMonth(upsellShownTimeAndCount.getLastShownAt())
                        ? upsellShownTimeAndCount.getNoOfTimeUpsellShown() : 0;
                count ++;
                com.evdabex.aliveecg.AppPreferencesActivity.setBasicUserPostEkgUpsellShownCount(new UpsellShownTimeAndCount(DateTimeUtil.nowUtc().getMillis(), count));
            }
        } catch (Exception e) {
            // Preference errors are logged and swallowed, so updateSetting still goes on to update
            // the setting itself.
            Logger2.logError(e, "Error in increaseBasicUserPostEkgUpsellShownCount");
        }
    }

    /**
     * saveEventDate makes blocking repository calls, so it runs on a new thread. The record is set
     * back into ecgRecord on the main thread afterwards, which notifies observers.
     */
    private void updateEcgRecordAsync(EcgRecord ecg) {

        Observable.just(ecg)
                .doOnNext(next -> saveEventDate(ecg, next))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next -> postEcgRecord(ecg, next));
    }


    /**
     * pair.first comes from countPendingEcgs and pair.second from countUnsyncedEcgs, as zipped in
     * isMaxUpsellEligible; both must be Integers or the casts throw. Example: (5, 2) gives true,
     * (3, 0) gives true, (3, 1) gives false, (2, 0) gives false.
     */
    private static Boolean isOverreadEligible(Pair2 pair) throws Exception {
        Integer countOrders = (Integer) pair.second;
        boolean unsynced = countOrders > 0;
        if ((Integer) pair.first >= 5) {
            return true;

        } else if ((Integer) pair.first >= 3 && !unsynced) {
            return true;

        } else {
            return false;
        }
    }

    ////////////////
    // Async Functions
    //////////////////////////

    private static void deliverEcgResult(UploadListener listener, EcgRecord result) throws Exception {
        if (listener == null) {
            return;
        }
        if (result == null) {
            listener.onUploadStarted(new ErrorDialogHandler(ErrorDialogHandler.ErrorType.EKG_GRAPH_DATA_RECORD_NOT_FOUND, "Ecg not found"));
            return;
        }
        if (!TextUtils.isEmpty(result.serverId)) {
            listener.onDetailReady(EcgRecordManager.INSTANCE.toRecordDetail(result, null));
        } else {
            listener.onUploadStarted(new ErrorDialogHandler(ErrorDialogHandler.ErrorType.SERVER_ERROR, "Ecg sync failed"));
        }

    }

    /**
     * Every failure from the share pipeline is reported as no connection, whatever the actual
     * cause.
     */
    private static void deliverRequestError(UploadListener listener, Throwable throwable) throws Exception {
        listener.onUploadStarted(new ErrorDialogHandler(ErrorDialogHandler.ErrorType.HTTP_NO_CONNECTION, "Request failed"));
    }

    private static void logRecordSettings(RecordingSettings settings) throws Exception {
        Logger2.debug("Loaded Record Settings %s", settings);
    }

    private static void reportUserConfirmError(Throwable throwable) throws Exception {
        Logger2.logError(throwable, "Error while updating user confirmation");
    }

    /**
     * Call this only after onRecordSaved's postValue calls have reached the main thread; otherwise
     * the evaluation or the record may still be null and requireNonNull throws. True when the user
     * type is not 0, identity is enabled, no confirmation is stored, and the classifier result is
     * neither SHORT nor UNREADABLE. The identity part also has to hold: there is no identity
     * result, or it did not match, or it matched while identity training is still running.
     */
    public boolean isAutoDeterminationNeeded() {

            UserProfile userProfile = new UserProfile().load2();
            EvaluationResult evaluation = evaluationResult.getValue();
            Objects.requireNonNull(evaluation);
            ClassifierData classifierData = evaluation.getData(ClassifierData.class);
            EvaluationResult identityEvaluation = evaluationResult.getValue();
            Objects.requireNonNull(identityEvaluation);
            EvaluationData evaluationData = identityEvaluation.getData(IdentityData.class);
            EcgRecord ecg = ecgRecord.getValue();
            Objects.requireNonNull(ecg);

            // Example: a classifier NORMAL result with an identity match and no training in
            // progress gives false; the same result with no identity data gives true.
            return userProfile.userType != 0 && userProfile.identityEnabled && ecg.recordedByUserConfirmation == null &&
                    classifierData != null &&
                    (classifierData.getResult().getDetermination() != AlgorithmDetermination.SHORT) &&
                    (classifierData.getResult().getDetermination() != AlgorithmDetermination.UNREADABLE) &&
                    (evaluationData == null || evaluationData.getResult() == null || !((IdentityData.Result) evaluationData.getResult()).isMatchedUser() ||
                            (((IdentityData.Result) evaluationData.getResult()).isMatchedUser() && userProfile.identityTrainingInProgress));
        }

    /**
     * The visible ECG count is read synchronously on the calling thread before the sync starts,
     * and SyncManager uses it. doOnComplete reloads the row from the database into ecgRecord
     * before the success callback runs.
     */
    private void syncRecord(EcgRecord record) {
        loading.setValue(true);
        int lastCount = getDbRepository().countVisibleEcgs() ;
        SyncManager.getInstance().startEcgEventsSync(record ,getWritableDatabase() , lastCount )
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(this::loadEcgRecordFromDb)
                .subscribe(()  -> onEventsUploadSuccess(record), this::onEventsUploadFailure);
    }

    /**
     * After events sync, this runs the first-record check and the clinician review refresh. Users
     * on the higher tier who are not allowed US recordings also get the ECG itself uploaded.
     * loading is cleared later, by refreshClinicianReview or by the upload path.
     */
    private void onEventsUploadSuccess(EcgRecord result) throws Exception {
        Logger2.debug("updateEventsAndEventTagsUpload Success" + result.toString());
        subscribeRecordCount();
        refreshClinicianReview();

        if(userProfile.isKardiaCarePlusHigherTier() && !isUsRecordAllowed()){
            uploadEcgAsync(result);
        }
    }

    private void onEventsUploadFailure(Throwable throwable) throws Exception {
        // Only a failure clears loading directly; success leaves it to the follow-up calls.
        loading.setValue(false);
        Logger2.logError(throwable, "updateEventsAndEventTagsUpload Failed" + throwable.getMessage());
    }

    private static void reportRecordError(Throwable throwable) throws Exception {
        Logger2.logError(throwable, "Error while updating user confirmation");
    }

    ///////////////////////////
    // Functions
    ///////////////////////////

    public void checkUpsellSubscription() {

        // Single.just reads the tooltip flag right here, while the chain is built, not on the io
        // thread. The zip only emits after both database counts have arrived.
        upsellDisposable = Single.zip(
                isMaxUpsellEligible(),
                Single.just(userProfile.isClinicianReviewTooltipShown()).subscribeOn(Schedulers.io()),
                Pair2::new).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(this::onUpsellCheckResult);

    }

    /**
     * Marking the tooltip as shown before posting means the next check gets second == true, so the
     * prompt appears at most once.
     */
    private void onUpsellCheckResult(Pair2 result) throws Exception {
        if((Boolean)result.first && !(Boolean)result.second){
            userProfile.setClinicianReviewTooltipShown(true);
            upsellPromptFlag.postValue(true);
        }
    }

    private Single<Integer> countPendingEcgs() {
        // Its result is the first element of the pair that isOverreadEligible reads.
        return getDbRepository().countPendingSync()
                .subscribeOn(Schedulers.io());
    }

    private Single<Integer> countUnsyncedEcgs() {
        // Its result is the second element of the pair that isOverreadEligible reads.
        return getDbRepository().observeRecordCount()
                .subscribeOn(Schedulers.io());
    }

    private Single<Boolean> isMaxUpsellEligible() {
        return Single.zip(countPendingEcgs(), countUnsyncedEcgs(), Pair2::new)
                .map(pair -> isOverreadEligible(pair));
    }

    private static void reportOverreadListError(Throwable e) throws Exception {
        Logger2.logThrowable(e);
        ErrorReporter.INSTANCE.recordException(e);
    }

    /**
     * Runs on an io thread (there is no observeOn in subscribeOverreadList), which is why it uses
     * postValue. The checks run in priority order: the advanced upsell, then the basic upsell,
     * then the generic subscription prompt. Both needs* methods can also create and save a missing
     * setting as a side effect.
     */
    private void onOverreadSettings(List<UserSettings> userSettings) throws Exception {
        if(needsAdvancedUpsell(userSettings)){
            kcUpsellShown.postValue(false);

        }else if(needsBasicUpsell(userSettings)) {
            basicUpsellShown.postValue(false);

        }else if(showUpsellFlag.getValue() != null && showUpsellFlag.getValue()) {
            checkUpsellSubscription();
        }
    }

    private Integer countOverreadOrders() throws Exception {
        return getDbRepository().countOrders();
    }

    private SupportSQLiteDatabase getWritableDatabase() {
        return getComponent().writableDatabase();
    }

    private AliveDaoFacade getDbRepository(){
        return getComponent().dbRepository();
    }


    private void handleUnrecoverableError(Throwable err) {
        Logger2.logError(err, "Unrecoverable error");
        // Exceptions that are not already RecordException get wrapped, so observers of errorSignal
        // always receive a RecordException.
        RecordException recordException = err instanceof RecordException ? (RecordException) err : new RecordException(err);
        // The error is posted before the task, and both posts run on the main thread in posting
        // order, so errorSignal already holds the error when SHOW_UNRECOVERABLE_ERROR arrives.
        errorSignal.postValue(recordException);
        FirebaseCrashlytics.getInstance().recordException(recordException);
        moveToTask(ViewTask.SHOW_UNRECOVERABLE_ERROR);
    }

    private void moveToTask(ViewTask task) {
        Logger2.debug("Moving to task %s", task);
        // postValue makes this callable from any thread. If several tasks are posted before the
        // main thread runs, observers only see the last one.
        taskState.postValue(task);
    }


    private static void reportSettingsError(Throwable e) throws Exception {
        Logger2.logThrowable(e);
        ErrorReporter.INSTANCE.recordException(e);
    }

    private static void reportOverreadListFailure(Throwable e) throws Exception {
        Logger2.logThrowable(e);
        ErrorReporter.INSTANCE.recordException(e);
    }

    private static void reportOverreadOrdersFailure(Throwable e) throws Exception {
        Logger2.logThrowable(e);
        ErrorReporter.INSTANCE.recordException(e);
    }

    private static void reportOverreadOrderError(Throwable e) throws Exception {
        Logger2.logThrowable(e);
        ErrorReporter.INSTANCE.recordException(e);
    }

    private static void onRatingTaskComplete(Task task) {
        // The timestamp is stored whether or not the flow succeeded, which starts the 30-day wait
        // in requestInAppReview.
        AppPreferencesActivity.setInAppReviewTimestamp(DateTime.now().getMillis());
        Logger2.info(TAG, "Rating bar task completed " + task.isSuccessful() + " at " + DateTime.now().getMillis() );
    }

    private static void markFirstRecordTime(Integer count) throws Exception {
        // Acts only when exactly one visible ECG exists and ECG storage is not disabled. It then
        // stores the first-record time and turns on the first-record nag.
        if (count == 1 && !AppPreferencesActivity.isEkgStorageDisabled()) {
            AppPreferencesActivity.setAppLongSetting("save first ekg record time", System.currentTimeMillis());
            AppPreferencesActivity.setFirstEkgRecordShowNag(true);
        }
    }

    private Integer countEcgRecords() throws Exception {
        return getDbRepository().countVisibleEcgs();
    }

    /**
     * Restarts the count check: the previous one is disposed, and a single count is read on io and
     * passed to markFirstRecordTime.
     */
    private void subscribeRecordCount() {
        if (firstRecordDisposable != null && !firstRecordDisposable.isDisposed()) {
            firstRecordDisposable.dispose();
        }
        firstRecordDisposable = Flowable.fromCallable(this::countEcgRecords)
                .subscribeOn(Schedulers.io())
                .subscribe(ConsumerEkgViewModel::markFirstRecordTime);
    }

    public boolean isKdmRecordingPending() {
        RecordingConfig config = getRecordingConfigLive().getValue();
        if (config == null) {
            return false;
        }
        // True when KDM is the selected device and its recording tutorial has not been shown. It
        // is false whenever no config has been set.
        return config.selectedDevice == DeviceType.KDM && !AppPreferencesActivity.isKm1lRecordTutorialShown();
    }

    public boolean isTriangleRecordingPending() {
        RecordingConfig config = getRecordingConfigLive().getValue();
        if (config == null) {
            return false;
        }
        // Same rule as isKdmRecordingPending, for the TRIANGLE device and its own tutorial flag.
        return !AppPreferencesActivity.isKm6lRecordTutorialShown() && config.selectedDevice == DeviceType.TRIANGLE;
    }

    private void resetUserAutoOverread(){
        try {
            // Increments the monthly counter of consumed auto overreads, which sendAutoOverread
            // compares against maxAutoOverRead.
            int autoOverRead =  AppPreferencesActivity.getDefaultPrefs().getInt("consumeAutoOverRead",0);
            long lastEcgTime = AppPreferencesActivity.getKcchtEcgRecordedTime();
            Calendar calendarLastTime = Calendar.getInstance();
            calendarLastTime.setTimeInMillis(lastEcgTime);

            int lastTimeMonth = calendarLastTime.get(Calendar.MONTH);

            Calendar calendar = Calendar.getInstance();
            int currentMonth = calendar.get(Calendar.MONTH);
            int currentYear = calendar.get(Calendar.YEAR);

            // The consumed counter starts over once the month has changed
            if(currentMonth != lastTimeMonth || currentYear != calendarLastTime.get(Calendar.YEAR)){
                autoOverRead = 0;
            }
            // The current time is stored as the new last-recorded time, so the next call compares
            // against this month. Example: stored counter 2 from an earlier month, so it resets to
            // 0 and 1 is written.
            AppPreferencesActivity.setKcchtEcgRecordedTime(Calendar.getInstance().getTimeInMillis());
            AppPreferencesActivity.getDefaultPrefs()
                    .edit()
                    .putInt("consumeAutoOverRead", ++autoOverRead)
                    .apply();
        } catch (Exception e) {
            Logger2.info("Rest not happened %s", e.toString());
        }
    }

    public void updateUpsellFlag(){
        // True only when the tooltip has not been shown, auto overread is allowed, at least one
        // overread credit remains and the user is a KardiaCare user.
        showUpsellFlag.postValue(!userProfile.isClinicianReviewTooltipShown() &&
                userProfile.isAutoOverreadAllowed() &&
                userProfile.getOverreadCredits() > 0 &&
                userProfile.isKardiaCare());
    }

    private void fallbackAutoOverread(Throwable error) throws Exception {
        // When the profile request fails, the consumed counter is still advanced locally.
        resetUserAutoOverread();
    }

    private void handleUserIdResponse(Result result) throws Exception {
        // A response with a body updates and saves the profile from the server. A missing response
        // or body (for example a network error, where the Result carries no response) falls back
        // to the local counter instead.
        if(result.response() != null && result.response().body() != null){
            UserId userId = (UserId) result.response().body();
            UserProfile userProfile = new UserProfile().load2();
            userProfile.updateFromUserId(userId).save();

        }else{
            resetUserAutoOverread();
        }
    }

    private void registerDeviceListeners() {
        // startFlow calls this each time; adding the same forever observer again is ignored by
        // LiveData, so repeated flows do not stack observers.
        DeviceConnectionManager.getInstance().getDeviceProperties().observeForever(devicePropertiesObserver);

        // Tells the connection manager whether a particular package is installed on the device.
        DeviceConnectionManager.getInstance().setInterferenceAppInstalled(AppUtils.isAppInstalled("com.fitbit.FitbitMobile", AliveECGApp.getAppContext().getPackageManager()));
    }

    public void unregisterDeviceListeners() {
        DeviceConnectionManager.getInstance().getDeviceProperties().removeObserver(devicePropertiesObserver);
    }

    private void loadRecordingAndConfig(RecordingConfig recordingConfig ) {

        // Cancels an earlier load, so a quick restart cannot deliver stale settings after newer
        // ones.
        if(loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }

        Single<RecordingConfig> configSingle = Single
                .fromCallable( () -> resolveRecordingConfig(recordingConfig) )
                .subscribeOn(Schedulers.io());
        // The settings and the resolved config load in parallel on io threads. loadRecordSettings
        // receives the config as passed, not the resolved one. Any exception, including a
        // non-numeric stored duration, goes to handleUnrecoverableError.
        loadDisposable = Single
                .zip(
                        Single.fromCallable(() -> loadRecordSettings(recordingConfig))
                                .doOnSuccess(ConsumerEkgViewModel::logRecordSettings)
                                .subscribeOn(Schedulers.io()),
                        configSingle,
                        Pair2::new
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRecordSettingsLoaded, this::handleUnrecoverableError)
        ;
    }


    //////////////////////////////////////////////////////////////////////////
    // "Observers"
    //////////////////////////////

    private void onDevicePropertiesChanged(BluetoothDeviceProperties props) {
        // Called for each device-properties change while registered. Null values are skipped, and
        // the rest are written to the database together with the current recording config.
        if (props == null) return;
        ConsumerRecordHelper.INSTANCE.updateDevicePropsInDb(props, getRecordingConfig());

    }

    /**
     * The resolved config replaces the one startFlow saved. A device that resolves to UNSPECIFIED,
     * including a Sakura with no paired entry, sends the user to device selection.
     */
    private void onRecordSettingsLoaded(Pair2<RecordingSettings, RecordingConfig> settings) {
        Logger2.debug("onRecordSettingsLoaded: Loaded %s.", settings);
        saveRecordingConfig(settings.second);
        recordingSettings.postValue(settings.first);
        if (settings.second.selectedDevice != DeviceType.UNSPECIFIED) {
            moveToTask(ViewTask.SHOW_RECORD);
        } else {
            moveToTask(ViewTask.SHOW_CHANGE_DEVICE);
        }

    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    /**
     * The isDivorced check comes first and returns true before any plan checks; a null profile
     * returns false.
     */
    public boolean isUpsellUser() {
        if(userProfile == null) return false;
        if(userProfile.isDivorced())
            return true;

        return (userProfile.isKardiaCare() || userProfile.isKardiaCarePlusHigherTier() ||  userProfile.isKardiaCarePlus());
    }

    public boolean hasSubscription(){
        return  UserProfile.load().isAutoOverreadAllowed();
    }

    //////////////////////////////////////////////////////////////////
    // Exposed Data
    //////////////////////////////////////////////////////////////////

    public void startFlow(DeviceType deviceType, boolean autoConnect) {
        Logger2.debug("Starting flow with %s,%b", deviceType, autoConnect);
        RecordingConfig config = new RecordingConfig(deviceType, null, autoConnect);
        saveRecordingConfig(config);
        loadRecordingAndConfig( config);
        registerDeviceListeners();
    }

    public void shareEcgRecord(Context context,UploadListener uploadListener) {
        // A new share cancels a running one. The early checks report through the listener
        // directly, before any upload work starts.
        if(shareDisposable != null && !shareDisposable.isDisposed()){
            shareDisposable.dispose();
        }
        if(ecgRecord.getValue() == null){
            uploadListener.onUploadStarted(new ErrorDialogHandler(ErrorDialogHandler.ErrorType.EKG_GRAPH_DATA_RECORD_NOT_FOUND, "Ecg not found"));
            return;
        }

        if(!AliveECGApp.isNetworkValidated()){
                uploadListener.onUploadStarted(new ErrorDialogHandler(ErrorDialogHandler.ErrorType.HTTP_NO_CONNECTION, "Offline"));
                return;
        }

        shareDisposable = new TelekardiaManager().prepareRecordForUpload(ecgRecord.getValue(), context)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> deliverEcgResult(uploadListener, result),
                        error-> deliverRequestError(uploadListener, error));
    }

    public void showHistory() {
        moveToTask(ViewTask.SHOW_HISTORY);
    }

    public void startOver() {
        if (getRecordingConfig() == null) {
            Logger2.warn("startOver(): No recording config available. Are you sure you started?");
            return;
        }
        // startFlow's autoConnect argument becomes the third RecordingConfig argument, which
        // resolveRecordingConfig passes on as restrictTriangleConnection, so this replays the
        // original flow's value.
        DeviceType deviceType = getRecordingConfig().selectedDevice;
        startFlow(deviceType, getRecordingConfig().restrictTriangleConnection );
    }

    ///////////////////////
    // Flag a Record
    //////////////////////////////

    public void toggleRecordFlag() {
        EcgRecord ecgRecord = this.ecgRecord.getValue();
        if (ecgRecord == null) {
            Logger2.warn("Tried to invert null Record");
            return;
        }

        // Flips the flag on the same object the LiveData holds, so observers are not notified;
        // only the database row is written.
        ecgRecord.inverted = ecgRecord.inverted ^ true;
        ContentValues values = ecgRecord.toContentValues();
        AppUtils.updateEcgRecord(ecgRecord.rowId, values);
    }

    public LiveData<ViewTask> getTaskState() {
        return taskState;
    }

    /////////////////////////
    // Status checks
    ///////////////////////////////////////

    public boolean isCardOrTriangleDevice(DeviceType deviceType){
        return deviceType == DeviceType.CARD || deviceType == DeviceType.TRIANGLE;
    }

    /**
     * True only when the record comes from the six-lead triangle device and is marked inverted.
     */
    public boolean isRecordComplete() {
        EcgRecord ecgRecord = this.ecgRecord.getValue();
        if (ecgRecord == null) {
            return false;
        }
        return  ecgRecord.isTriangleSixDevice() && ecgRecord.isInverted();
    }

    public void postOverreadOrder(OverreadOrder order){
        // Uses setValue, so it must be called on the main thread.
        overreadResult.setValue(new Pair2<>(true, OverreadStateMapper.toPendingState(order)));
    }

    public boolean isAutoCrEnabled(){
        return AppPreferencesActivity.isSettingEnabled("save_auto_cr_toggle");
    }

    public LiveData<Boolean> getBasicUpsellShown(){
        return basicUpsellShown;
    }

    public void updateSetting(int settingId){

        if(settingsDisposable != null && !settingsDisposable.isDisposed()){
            settingsDisposable.dispose();
        }

        // Setting 4 is the id needsBasicUpsell creates for the post-EKG basic upsell. Showing it
        // raises the monthly count that isMaxBasicUpsellShown caps.
        if (settingId == 4) {
            increaseBasicUpsellCount();
        }

        // The setting is fetched on io and saved again with the current time as last shown.
        settingsDisposable = UserSettingsRepository.Companion.getInstance().getSettingById(settingId)
                .subscribeOn(Schedulers.io())
                .doOnError(e -> reportSaveSettingsError(e))
                .subscribe(userSettings -> saveUserSettings(userSettings),
                        error -> reportSettingsError(error));
    }

    /**
     * Marks the setting dirty with the current time and saves it; the update is fire-and-forget,
     * and a null setting is ignored.
     */
    private static void saveUserSettings(UserSettings userSetting) throws Exception {
        if(userSetting != null){
            userSetting.setLastShownAt(DateTime.now().toString());
            userSetting.setDirty(true);
            List<UserSettings> userSettings = new ArrayList<>();
            userSettings.add(userSetting);
            UserSettingsRepository.Companion.getInstance().updateSettings(userSettings).subscribe();
        }
    }

    public void setToggleFlag(boolean enable) {
        toggleFlag.postValue(enable);
    }

    public LiveData<Pair2<Boolean, Pending>> getOverreadResult() {
        return overreadResult;
    }

    public LiveData<Boolean> getAdvancedUpsellShown() {
        return kcUpsellShown;
    }

    private static void reportReviewError(Throwable throwable) throws Exception {
        Logger2.error(TAG, throwable.getMessage());

    }

    /**
     * Asks for a review only after more than 3 overread orders, and only if no review was ever
     * stored (timestamp 0) or the last one was more than 30 days ago. Example: 4 orders with the
     * last review 31 days ago asks; 3 orders never asks.
     */
    private static void requestInAppReview(Activity activity, Integer overreadOrders) throws Exception {
        long timelapse = AppUtils.daysBetween(new DateTime(AppPreferencesActivity.getInAppReviewTimestamp()), DateTime.now());
        if (overreadOrders > 3 && ((timelapse > 30 )|| AppPreferencesActivity.getInAppReviewTimestamp() == 0)) {
            ReviewManager manager = ReviewManagerFactory.create(AliveECGApp.getAppContext());
            Task<ReviewInfo> reviewInfoTask = manager.requestReviewFlow();
            reviewInfoTask.addOnCompleteListener(info -> onReviewInfo(manager, activity, info));

        }
    }

    public void showNotifyInnerCircle() {
        moveToTask(ViewTask.SHOW_NOTIFY_INNER_CIRCLE);
    }

    public void checkRatingEligibility(Activity activity) {
        if (countDisposable != null && !countDisposable.isDisposed()) {
            countDisposable.dispose();
        }
        // Counts orders on an io thread, then decides in requestInAppReview.
        countDisposable = Flowable.fromCallable(this::countOverreadOrders)
                .subscribeOn(Schedulers.io())
                .subscribe(count -> requestInAppReview(activity, count),
                        ConsumerEkgViewModel::reportReviewError);
    }

    ////////////////////////////
    /// Event handlers
    ///////////////////////////////

    public void setPendingRecord(EcgRecord record){
        // setValue requires the main thread. The value must be set before an upload that needs
        // copyPendingFields.
        pendingRecord.setValue(record);
    }


    public void changeDevice(DeviceType deviceType) {
        // The chosen device is stored as the debug device, which resolveRecordingConfig uses when
        // a flow starts with UNSPECIFIED.
        AppPreferencesActivity.setDebugEkgDevice(deviceType);
        moveToTask(ViewTask.CHANGE_DEVICE);
    }

    public void showShareResult() {
        moveToTask(ViewTask.SHOW_SHARE_RESULT);
    }

    public void showRecordSettings() {
        moveToTask(ViewTask.SHOW_RECORD_SETTINGS);
    }

    public void cancelRecording() {
        moveToTask(ViewTask.CANCEL_RECORDING);
    }


    public void refreshEcgRecord() {
        // The record is captured before the query, so onOverreadCount checks the record as it was
        // at call time.
        EcgRecord ecg = getEcgLiveRecord().getValue();

        if (eligibilityDisposable != null && !eligibilityDisposable.isDisposed()) {
            eligibilityDisposable.dispose();
        }

        eligibilityDisposable = getDbRepository().observeUnsyncedCount().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count ->  onOverreadCount(ecg, count));
    }

    private void checkUserConfirmation(EcgRecord record) {
        // Applies only to higher-tier users whose auto-overread types include this determination.
        // Online, the server profile decides; offline, the local consumed counter is advanced.
        if(userProfile.isKardiaCarePlusHigherTier() && isSettingEnabled(record.algorithmDetermination)){
            if(AliveECGApp.isNetworkValidated()) {
                WebAppService.getInstance().getUserProfile()
                        .subscribeOn(Schedulers.io())
                        .doOnError(ErrorReporter.INSTANCE::recordException)
                        .subscribe(result -> handleUserIdResponse(result),
                                error -> fallbackAutoOverread(error));
            }else {
                resetUserAutoOverread();
            }
        }
    }

    public void clearGdprBlock() {
        // Reloads the record from the database on a plain thread, clears gdpr_blocked in the
        // stored row, then sets the reloaded record on the main thread through a Handler, because
        // setValue is main-thread only.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final EcgRecord record = loadPendingEcg();
                record.gdprBlocked = false;
                ContentValues values = new ContentValues();
                values.put("gdpr_blocked", false);
                getWritableDatabase().update("ecg", SQLiteDatabase.CONFLICT_ROLLBACK, values,
                        "_id = ?", new String[]{String.valueOf(record.rowId)});
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ecgRecord.setValue(record);
                    }
                });
            }
        }).start();
    }

    public void saveGuestRecord(boolean recordedByUser, String confirmation){
        // createGuestEcgRecord touches the database, so it runs on a new thread; the upload
        // decision happens on the main thread.
        Observable.fromCallable(() -> {return createGuestEcgRecord(recordedByUser, confirmation);})
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> uploadIfOnline(result),
                        error -> reportRecordError(error));
    }

    private void uploadIfOnline(EcgRecord result) throws Exception {
        // Offline, nothing is uploaded here. Online, a GDPR-blocked record is skipped, and so is a
        // record from a pro user who is not allowed US recordings.
        if(AliveECGApp.isNetworkValidated()){
            boolean isKardiaPro = UserProfile.load().isKardiaPro();
            if(!result.gdprBlocked && !(isKardiaPro && !isUsRecordAllowed())){
                uploadEcgAsync(result);
            }
        }
    }

    public void saveRecordResult(RecordResult recordResult, EvaluationResult evaluationResult) {

        // A finished Single observer reports itself as disposed, so this check only rejects calls
        // while a save is still running.
        if (saveDisposable != null && !saveDisposable.isDisposed()) {
            Logger2.warn("onRecordResult(): Already saving");
            return;
        }

        saveDisposable = RecordingRepository.getInstance(getApplication())
                .saveRecordingAsync(recordResult, evaluationResult, true ,getRecordingConfig()  ,recordingSettings.getValue())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> onRecordSaved(recordResult, evaluationResult , pair),
                        error -> handleUnrecoverableError(error));
    }

    /**
     * All four results are posted before the confirmation check, and SHOW_RESULT is posted last.
     */
    private void onRecordSaved(RecordResult result, EvaluationResult evaluation, Pair2<Event, EcgRecord> eventEcgRecordPair) throws Exception {
        Logger2.debug("Saved ECGRecord %s", eventEcgRecordPair);

        eventRecord.postValue(eventEcgRecordPair.first);
        ecgRecord.postValue(eventEcgRecordPair.second);
        recordResult.postValue(result);
        evaluationResult.postValue(evaluation);

        checkUserConfirmation(eventEcgRecordPair.second);

        moveToTask(ViewTask.SHOW_RESULT);
    }

    /**
     * Without a config the flow restarts with UNSPECIFIED, which resolves to the debug device.
     * autoConnect is always false here.
     */
    public void restartRecording() {
        if (getRecordingConfig() != null) {
            startFlow(getRecordingConfig().selectedDevice, false);
        }else {
            startFlow(DeviceType.UNSPECIFIED, false);
        }
    }

    public void startRecording(boolean recordedByUser, String confirmation, boolean showGdprWarning, EcgGuestUser guestUser) {
        // The pro flag is read once on the calling thread and reused by both the record creation
        // and the result handler.
        boolean isKardiaPro = UserProfile.load().isKardiaPro();
        Observable.fromCallable(() -> { return createEcgRecord(recordedByUser, confirmation, guestUser, showGdprWarning, isKardiaPro);})
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onEcgRecordCreated(isKardiaPro, result),
                        error -> reportUserConfirmError(error));

    }

    /**
     * Online, the record syncs unless it is GDPR-blocked or comes from a pro user not allowed US
     * recordings. Offline higher-tier users outside the US rule get OFFLINE when auto clinician
     * review is enabled (createEcgRecord already stored that status on the row). Otherwise they
     * get NOT_ELIGIBLE, which is also written to the row.
     */
    private void onEcgRecordCreated(boolean isKardiaPro, EcgRecord result) throws Exception {
        if(AliveECGApp.isNetworkValidated()){
            if(!result.gdprBlocked && !(isKardiaPro && !isUsRecordAllowed())){
                syncRecord(result);

            }

        }else if(userProfile.isKardiaCarePlusHigherTier() && !isUsRecordAllowed()){
            if (isAutoCrEnabled()) {
                overreadStatus.setValue(OverreadSendStatus.OFFLINE);

            } else {
                overreadStatus.setValue(OverreadSendStatus.NOT_ELIGIBLE);
                getDbRepository().markSent(OverreadSendStatus.NOT_ELIGIBLE.toString(), Objects.requireNonNull(result.uuid));
            }
        }
    }

    /**
     * The result screen is posted before the reload. On success the record is reread off the main
     * thread and set again with its GDPR block cleared.
     */
    public void onBackFromOverread(boolean isSuccessful) {
        Logger2.debug("backFromOverreadOrder: Successful? %s", isSuccessful);
        moveToTask(ViewTask.SHOW_RESULT);
        if (isSuccessful) {
            new Thread(this::postRecordToMain).start();
        }
    }
    private void postRecordToMain() {
        // loadPendingEcg reads the database, which is why this runs on a separate thread.
        // PostRecordRunnable then writes the value on the main thread.
        EcgRecord record = loadPendingEcg();
        record.gdprBlocked = false;
        new Handler(Looper.getMainLooper()).post(new PostRecordRunnable(this, record));
    }

    public void finishRecordFlow() {
        EcgRecord ecg = ecgRecord.getValue();
        // Only a GDPR-blocked record needs cleanup before finishing. onErrorComplete makes sure
        // the flow reaches DONE even when the cleanup throws.
        if (ecg != null && ecg.gdprBlocked) {
            clearDisposable = Completable.fromAction(() -> finishUserRecord(ecg))
                    .subscribeOn(Schedulers.io())
                    .onErrorComplete()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::finishDone);
        } else {
            moveToTask(ViewTask.DONE);
        }
    }

    /**
     * Deletes the event and ECG rows when the stored row is still blocked. Example: memory says
     * blocked but the row says 0 after clearGdprBlock, so the record is kept and posted with the
     * flag cleared. In both cases the local raw and enhanced files are removed when a uuid exists.
     */
    private void finishUserRecord(EcgRecord ecg) throws Exception {
        String uuid = ecg.uuid;
        Cursor cursor = getDbRepository().queryByUuidCursor(uuid == null ? "" : uuid);
        boolean gdprBlocked = ecg.gdprBlocked;
        // The stored flag wins over the in-memory one when the row exists
        boolean blocked = cursor.moveToFirst()
                ? cursor.getInt(cursor.getColumnIndexOrThrow("gdpr_blocked")) != 0
                : gdprBlocked;
        cursor.close();
        boolean deleted = false;
        if (blocked) {
            deleted = AppUtils.deleteEventRecord(ecg.eventRowId, ecg.rowId);
        } else {
            ecg.gdprBlocked = false;
            ecgRecord.postValue(ecg);
        }
        Logger2.debug("userDone(): deleteEventRecord success? %b", deleted);
        if (ecg.uuid != null && FileStorage.getRawAtcFile(ecg.uuid).exists()) {
            Logger2.debug("userDone(): isLocalRawAtcFileDeleted %b", FileStorage.getRawAtcFile(ecg.uuid).delete());
        }
        if (ecg.uuid != null && FileStorage.getEnhancedAtcFile(ecg.uuid).exists()) {
            Logger2.debug("userDone(): isLocalEnhancedAtcFileDeleted %b", FileStorage.getEnhancedAtcFile(ecg.uuid).delete());
        }
    }

    private void finishDone() throws Exception {
        moveToTask(ViewTask.DONE);
    }

    /**
     * A single exception type for errorSignal, so observers handle one class whatever failed
     * underneath.
     */
    public static final class RecordException extends Exception {
        public RecordException(Throwable err) {
            super(err);
        }
    }

    public void showOverreadOrder() {
        moveToTask(ViewTask.SHOW_OVERREAD_ORDER);
    }

    public LiveData<RecordingConfig> getRecordingConfigLive() {
        return recordingConfig;
    }
    public LiveData<RecordingSettings> getRecordingSettingsLive() {
        return recordingSettings;
    }

    /**
     * The guest-labelled screen is logged once, through loggedFirst. Any other call, including a
     * repeat of the guest screen, falls to the loggedOther branch, which logs once. Example: a
     * guest view followed by a result view logs both; a second result view logs nothing.
     */
    public void logScreenEvent(String screenName){
        if(getEcgLiveRecord() != null) {
            EcgRecord ecgRecord = getEcgLiveRecord().getValue();
            if(ecgRecord == null) return;
            String device = "null";
            if(deviceType != null)
                device = deviceType.name();

            if(screenName.equalsIgnoreCase(AnalyticsTracker.guestUserLabel) && !this.loggedFirst) {
                this.loggedFirst = true ;
                AnalyticsTracker.trackInstantAnalysisViewed(ecgRecord.algorithmDetermination.getSerializedName(), screenName, device);
            }
            else  if(!this.loggedOther)  {
                this.loggedOther = true ;
                AnalyticsTracker.trackInstantAnalysisViewed(ecgRecord.algorithmDetermination.getSerializedName(), screenName, device);

            }

        }

    }
        /**
         * Load the pending value, always getting the up to date from the database.
         */
        public EcgRecord loadPendingEcg () {

            // Rereads the row by uuid so callers get the stored flags rather than the in-memory
            // copy. It returns null when no record is set, and it blocks on the database, so
            // callers run it off the main thread.
            if (ecgRecord.getValue() != null) {
                EcgRecord ecg = ecgRecord.getValue();
                try ( Cursor cursor = getEcgCursorFactory().getEcgByUuid(ecg.uuid);) {
                    cursor.moveToFirst();
                    return EcgRecord.fromCursor(cursor);
                }

            }
            return null;

        }

    public void clearTaskState() {
        taskState.postValue(null);
    }

    public LiveData<Boolean> getAddCrPending() {
        return addCrPending;
    }

    public LiveData<EvaluationResult> getEvaluationResult() {
        return evaluationResult;
    }

    public LiveData<EcgRecord> getEcgLiveRecord() {
        return ecgRecord;
    }
    public LiveData<RecordResult> getRecordResultLive() {
        return recordResult;
    }

    public LiveData<Event> getEventLive() {
        return eventRecord;
    }

    public void sendAutoOverread() {
        // Both limits default to 0, so with nothing stored no auto overread is sent. Example: max
        // 5 with 4 consumed sends; 5 consumed marks NOT_ELIGIBLE.
        int maxOverreadCount = AppPreferencesActivity.getDefaultPrefs().getInt("maxAutoOverRead", 0);
        int userAutoOverreadCount = AppPreferencesActivity.getDefaultPrefs().getInt("consumeAutoOverRead", 0);

        if (userProfile.isKardiaCarePlusHigherTier() && isAutoCrEnabled() && userAutoOverreadCount < maxOverreadCount) {
            // The database copy looked up by event row is sent, not the in-memory record.
            startAutoOverread(getLatestEcg());

        } else {
            overreadStatus.setValue(OverreadSendStatus.NOT_ELIGIBLE);
            getDbRepository().markSent(OverreadSendStatus.NOT_ELIGIBLE.toString(), Objects.requireNonNull(Objects.requireNonNull(ecgRecord.getValue()).uuid));
        }
    }

    /**
     * Reads by the event row id and returns null when no record is set or the cursor is missing or
     * empty. The cursor is closed on every path that has one.
     */
    public EcgRecord getLatestEcg() {
        EcgRecord ecg = ecgRecord.getValue();
        if (ecg != null) {
            Cursor cursor = getEcgCursorFactory().getEcgRecord(ecg.eventRowId);

            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null) cursor.close();
                return null;
            }

            cursor.moveToFirst();
            EcgRecord record = EcgRecord.fromCursor(cursor);
            cursor.close();
            return record;
        }
        return null ;
    }

    /**
     * Maps the determination to a label string and returns true when any of the user's
     * auto-overread types contains that label, ignoring case. Containment is a substring match, so
     * a longer setting name that includes the label also matches.
     */
    public boolean isSettingEnabled(AlgorithmDetermination algorithmDetermination) {

        DeterminationMapper ecgMapper = DeterminationMapper.INSTANCE;
        int detStringResId =  ecgMapper.getEcgAnalysisTag(algorithmDetermination , null );
        UserProfile userProfile = UserProfile.load();
        for(String setting : userProfile.getAutoOverreadTypes()){
            if(setting.toLowerCase().contains(AliveECGApp.getAppContext().getString(detStringResId).toLowerCase())){
                return true;
            }
        }
        return false;
    }

    /**
     * The record passed in and the emitted value are the same object, so either could be set.
     */
    private void postEcgRecord(EcgRecord ecg, EcgRecord next) throws Exception {
        ecgRecord.setValue(ecg);
    }

    /**
     * Blocking repository calls; updateEcgRecordAsync runs this on a new thread. In a GDPR country
     * with EKG storage disabled, the event is stored as deleted, with sync status 0, its local id
     * as public id and dirty cleared. Otherwise it is only marked dirty for sync.
     */
    private void saveEventDate(EcgRecord record, EcgRecord ecgRecord) throws Exception {
        RecordingRepository recRepo = RecordingRepository.getInstance(getApplication());
        Event event = recRepo.getEvent(record.eventRowId).blockingGet();
        event.setDate(DateTime.now().getMillis());

        if(AppUtils.isGdprCountry(new UserProfile().load2().country) && AppPreferencesActivity.getDefaultPrefs().getBoolean("disable_ekg_storage", false)) {
            event.setDeleted(true);
            event.setSyncStatus(0);
            event.setPublicId("" + event.getId());
            event.setDirty(false);
        }else {
            event.setDirty(true);
        }
        recRepo.saveEventAsync(event).blockingGet();
    }

    /**
     * Example: KDM or SAKURA_ONE with stored SIX leads becomes SINGLE; CARD is always SINGLE;
     * TRIANGLE keeps SIX. An UNSPECIFIED device is replaced by the stored debug device first. A
     * Sakura with no supported paired entry becomes UNSPECIFIED, and the leads chosen for it are
     * kept.
     */
    private static RecordingConfig resolveRecordingConfig(RecordingConfig config) throws Exception {
        DeviceType actualDevice = config.selectedDevice;
        if(actualDevice == DeviceType.UNSPECIFIED) {
            actualDevice = AppPreferencesActivity.getDebugEkgDevice();
        }
        Logger2.debug("Continuing with %s", actualDevice);
        LeadsConfig storedConfig = new EcgSession().getLeadsConfig();
        Logger2.debug("Stored LeadsConfig was %s", storedConfig);
        // Leads given in the config win over the stored session leads; startFlow always passes
        // null, so stored leads are used then.
        LeadsConfig leads = config.deviceLeads != null ? config.deviceLeads : storedConfig;

        if (    (leads == LeadsConfig.SIX && (actualDevice == DeviceType.KDM || actualDevice == DeviceType.SAKURA_ONE))
                || actualDevice == DeviceType.CARD)
        {
            leads = LeadsConfig.SINGLE;
        }

        if (actualDevice == DeviceType.SAKURA_ONE) {
            if (IxdadexDeviceManager.getInstance().findSupportedBpEntry() == null) {
                Logger2.warn("%s was selected but no sakura was paired.  Changing to UNSPECIFIED", actualDevice);

                actualDevice = DeviceType.UNSPECIFIED;
            }
        }

        return new RecordingConfig(actualDevice, leads , config.restrictTriangleConnection );
    }

    private RecordingSettings loadCurrentRecordSettings() throws Exception {
        RecordingConfig config = getRecordingConfig();
        return loadRecordSettings(config);
    }

    /**
     * Example: a stored duration of "60" gives 60000 ms; a Sakura with lock status 0 always gets
     * 30000 ms. A non-numeric stored duration makes Integer.valueOf throw. Voice recording is off
     * for every SAKURA_ONE recording, whatever the preference says.
     */
    static RecordingSettings loadRecordSettings(RecordingConfig config) {
        Logger2.debug("loadRecordSettings: Loading with RecordingConfig %s", config);
        boolean voiceRecording = AppPreferencesActivity.getDefaultPrefs().getBoolean("voice_recording", false);
        boolean noiseDetector = AppPreferencesActivity.getDefaultPrefs().getBoolean("noise_detector", true);
        // Sakura recordings with lock status 0 always use the default duration
        boolean forceDefaultDuration = new UserProfile().load2().getLockStatus() == 0 && config.selectedDevice == DeviceType.SAKURA_ONE;
        String duration = AppPreferencesActivity.getDefaultPrefs().getString("recording_duration", "30").trim();
        int durationMs = (forceDefaultDuration ? Integer.valueOf("30") : Integer.valueOf(duration)) * 1000;
        int mainsFrequency = AppPreferencesActivity.getDefaultPrefs().getInt("mains_freq", 50);
        // Any stored filter value other than "enhanced" selects ORIGINAL.
        FilterType filter = AppPreferencesActivity.getDefaultPrefs().getString("ekg_preview_filter", "enhanced").equals("enhanced")
                ? FilterType.ENHANCED : FilterType.ORIGINAL;
        return new RecordingSettings(MainsFrequency.fromHz(mainsFrequency), filter, 10000, durationMs, noiseDetector,
                voiceRecording && !forceDefaultDuration && config.selectedDevice != DeviceType.SAKURA_ONE);
    }

    private RecordingConfig getRecordingConfig() {
        return recordingConfig.getValue();
    }

    /**
     * When there are unsynced records and the record qualifies, the NSR tooltip is shown for
     * NORMAL or SINUS_RHYTHM results. That path returns early and skips the upsell settings check;
     * every other path loads the settings.
     */
    private void onOverreadCount(EcgRecord ecg, Integer count) throws Exception {
        if (count > 0 && ecg != null && !ecg.isHealthKit && !AppPreferencesActivity.isInstantAnalysisTooltipShown()) {
            AlgorithmDetermination determination = ecg.algorithmDetermination;
            if (determination == AlgorithmDetermination.NORMAL || determination == AlgorithmDetermination.SINUS_RHYTHM) {
                showNsrTooltip.setValue(true);
                return;
            }
        }
        subscribeOverreadList();
    }
    public void showChangeDevice(){
        moveToTask(ViewTask.SHOW_CHANGE_DEVICE);
    }
    public void showEditEvent(){
        moveToTask(ViewTask.SHOW_EDIT_EVENT);
    }

    private void subscribeOverreadList() {
        // Settings arrive on an io thread, so onOverreadSettings must use postValue.
        overreadListDisposable = UserSettingsRepository.Companion.getInstance().getSettingsWithFallback()
                .doOnError(error -> reportOverreadListError(error))
                .subscribeOn(Schedulers.io())
                .subscribe(this::onOverreadSettings, error -> reportOverreadListFailure(error));
    }

    public void loadOverreadOrders(EcgRecord ecg) {
        // Orders can only be looked up for a record that has a server id, so unsynced records are
        // skipped.
        if (ecg != null && !TextUtils.isEmpty(ecg.serverId)) {
            if (overreadOrdersDisposable != null && !overreadOrdersDisposable.isDisposed()) {
                overreadOrdersDisposable.dispose();
            }
            overreadOrdersDisposable = Flowable.fromCallable(() -> fetchOverreadOrders(ecg))
                    .doOnError(error -> reportOverreadOrdersFailure(error))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onOverreadOrders, error -> reportOverreadOrderError(error));
        }
    }

    private static List fetchOverreadOrders(EcgRecord ecg) throws Exception {
        return new OverreadRepository().getOrdersForEcg(ecg.serverId);
    }

    /**
     * Only the first order is checked. A pending result is posted only when that order is still
     * awaiting overread.
     */
    private void onOverreadOrders(List orders) throws Exception {
        if (!orders.isEmpty()
                && EvdaBexModelsKt.getOverreadState((OverreadOrder) orders.get(0)) == OverreadState.AWAITING_OVERREAD) {
            overreadResult.setValue(new Pair2<>(true, OverreadStateMapper.toPendingState((OverreadOrder) orders.get(0))));
        }
    }

    public boolean isPrivacyRestricted() {
        return userProfile != null && userProfile.isKardiaCarePlusHigherTier();
    }

    public void onTagNotesUpdated(){
        moveToTask(ViewTask.TAG_NOTES_UPDATED);
    }

    /**
     * Loads a fresh profile. Requires a plan status that is not BASIC, the aiv2 flag, lock status
     * v2 of 0 and the country "us" in any case. Example: a non-basic "US" user with aiv2 and lock
     * 0 gives true; any lock value other than 0 gives false.
     */
    public boolean isUsRecordAllowed(){
        UserProfile userProfile = new UserProfile().load2();

        if (userProfile.getPlanStatus() != null) {
            return (userProfile.getPlanStatus() != null
                    && userProfile.getPlanStatus().getAccountType() != AccountType.BASIC)
                    && userProfile.aiv2 && userProfile.getLockStatusV2() == 0
                    && userProfile.country.equalsIgnoreCase("us");
        }

        return false;
    }

    /**
     * Applies only to basic aiv2 users with a current record, and only while the monthly show cap
     * has not been reached. An active setting 4 shows the upsell when it was never shown and there
     * are at least 3 flagged records this month, or when the flagged count is exactly 3, 6, 9 or
     * 12. If no setting 4 exists, one is created and saved, and true is returned.
     */
    public boolean needsBasicUpsell(List<UserSettings> userSettings) {
        EcgRecord ecgRecord = getEcgLiveRecord().getValue();

        if (ecgRecord != null && getUserProfile().isBasic() && getUserProfile().aiv2) {
            try {
                if(!isMaxBasicUpsellShown()) {
                    boolean isAnyUpsellSetting = false;
                    for (UserSettings userSetting : userSettings) {
                        if (userSetting.getSettingId() == 4) {
                            if (userSetting.getStatus() != null && userSetting.getStatus().equalsIgnoreCase(UserSettings.UserSettingStatus.Active.getValue())) {
                                int count = countFlaggedRecords();

                                boolean shownOnce = userSetting.getLastShownAt() == null && count >= 3;

                                // Example: last shown already set with 4 flagged records gives
                                // false; with 6 it gives true again.
                                if (shownOnce || count == 3 || count == 6 || count == 9 || count == 12) {
                                    return true;
                                }
                            }
                            isAnyUpsellSetting = true;
                        }
                    }
                    // Reached only when the loop saw no setting 4 at all; an inactive or
                    // already-shown one still counts as existing.
                    if (!isAnyUpsellSetting) {
                        List<UserSettings> userSettingList = new ArrayList<>();
                        UserSettings postEkgNagUpsellSetting = createUpsellSettings(4, "post_ekg_basic_upsell", "upsell");
                        userSettingList.add(postEkgNagUpsellSetting);
                        UserSettingsRepository.Companion.getInstance().updateSettings(userSettingList).subscribe();
                        return true;
                    }
                }
            } catch (Exception e) {
                Logger2.logThrowable(e);
            }
        }
        return false;
    }

    /**
     * True only when the stored count was last updated in the current month and has reached 2; a
     * count from an earlier month never blocks. Errors give false.
     */
    private boolean isMaxBasicUpsellShown() {
        try {
            UpsellShownTimeAndCount upsellShownTimeAndCount = com.evdabex.aliveecg.AppPreferencesActivity.getBasicUserPostEkgUpsellShownCount();
            if (upsellShownTimeAndCount == null) {
                return false;
            } else {
                boolean isInCurrentMonth = DateTimeUtil.isInCurrentMonth(upsellShownTimeAndCount.getLastShownAt());

                if (isInCurrentMonth && upsellShownTimeAndCount.getNoOfTimeUpsellShown() >= 2) {
                    return true;
                }
                return false;
            }

        } catch (Exception e) {
            Logger2.logError(e, "Error in isMaxBasicUserPostEkgUpsellShown");
        }
        return false;
    }


        /**
         * Counts records in the range from the start of the current month to the end of tomorrow
         * that have basicLocalStorage set. The cursor is read row by row into a fresh EcgRecord.
         */
        private int countFlaggedRecords() {
            DateTime startOfMonth = DateTimeUtil.startOfCurrentMonthUtc();
            DateTime endOfMonth = DateTimeUtil.endOfTomorrowUtc(DateTime.now());

            Cursor cursor = getDbRepository().queryByRangeCursor(startOfMonth.getMillis(), endOfMonth.getMillis());
            int flaggedecgCount = 0;
            boolean moved = cursor.moveToFirst();
            if (moved) {
                do {
                    EcgRecord ecg = new EcgRecord();
                    ecg.readFromCursor(cursor);
                    if (ecg.basicLocalStorage) {
                        flaggedecgCount++;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            return flaggedecgCount;
        }

    /**
     * Applies to KardiaCare users with aiv2 when isKaiV2 holds, and only when they are outside the
     * US or have a lock status v2 other than 0. An active setting 3 with no last-shown time
     * returns true. With no setting 3 at all, one is created, saved and true is returned.
     */
    public boolean needsAdvancedUpsell(List<UserSettings> userSettings){
        UserProfile userProfile = getUserProfile();
        if (userProfile.isKardiaCare() && userProfile.aiv2 && UserProfile.isKaiV2()) {
            if (!userProfile.country.equalsIgnoreCase("us") || userProfile.getLockStatusV2() != 0) {

                boolean isAnyUpsellSetting = false;
                for (UserSettings userSetting : userSettings) {
                    if (userSetting.getSettingId() == 3) {
                        if (userSetting.getStatus() != null && userSetting.getStatus().equalsIgnoreCase(UserSettings.UserSettingStatus.Active.getValue())) {
                            if (userSetting.getLastShownAt() == null || TextUtils.isEmpty(userSetting.getLastShownAt())) {
                                return true;
                            }
                        }
                        isAnyUpsellSetting = true;
                    }
                }
                if (!isAnyUpsellSetting) {
                    List<UserSettings> userSettingList = new ArrayList<>();
                    UserSettings postEkgUpsellSetting = createUpsellSettings(3,"post_ekg_advanced_determination_upsell", "upsell") ;
                    userSettingList.add(postEkgUpsellSetting);

                    UserSettingsRepository.Companion.getInstance().updateSettings(userSettingList).subscribe();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * New settings start Active, with no last-shown time, so the next needs* check finds them
     * never shown.
     */
    private UserSettings createUpsellSettings(int id, String key, String settingType) {
        UserSettings userSetting = new UserSettings(
                id,
                key,
                null,
                settingType,
                null,
                null, null,
                UserSettings.UserSettingStatus.Active.getValue(), true);
        return userSetting;
    }

    public List<EcgEntity> getEcgEntities(){
        return getDbRepository().queryEcgEntities();
    }

    public LiveData<List<PairedDeviceEntity>> getDeviceList() {
        return CommonDatabaseHelper.INSTANCE.getPairedDevices();
    }

    /**
     * The cardiologist type is fetched on io and delivered on the main thread.
     */
    public Single<OverreadType> getOverreadType() {
        return Single.fromCallable(this::fetchOverreadType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private EcgCursorFactory getEcgCursorFactory() {
        return getComponent().cursorFactory();
    }

    private OverreadRepository getOverreadApi() {
        return getComponent().overreadRepository();
    }

    private Application getApplication() {
        return AliveECGApp.getInstance();
    }

    /**
     * Resolved from the application context each time it is called.
     */
    private ViewModelDependencies getComponent() {
        return EntryPointAccessors.fromApplication(AliveECGApp.getAppContext().getApplicationContext(), ViewModelDependencies.class);
    }

    /**
     * The review flow is launched only when the request succeeded; a failed request leaves the
     * stored timestamp unchanged.
     */
    private static void onReviewInfo(ReviewManager manager, Activity activity, Task<ReviewInfo> info) {
        if (info.isSuccessful()) {
            Task<Void> flow = manager.launchReviewFlow(activity, info.getResult());
            flow.addOnCompleteListener(ConsumerEkgViewModel::onRatingTaskComplete);
        }
    }

    private void saveRecordingConfig(RecordingConfig rcfg) {
        // Uses postValue, so getRecordingConfig returns the new value only after the main thread
        // has processed the post.
        recordingConfig.postValue(rcfg);
    }

    private static void onAutoOverreadSent(OverreadType overreadType) throws Exception {
        Logger2.debug("sendEkgToAutoClinicianReview: Finished!");
    }

    /**
     * Besides being posted to overreadStatus, each value's toString() is stored on the record
     * through markSent.
     */
    public enum OverreadSendStatus {
        SENT, OFFLINE, NOT_ELIGIBLE
    }


    private void onAutoOverreadType(EcgRecord ecgRecord, OverreadType overreadType) throws Exception {
        requestOverreadOrder(ecgRecord, overreadType);
    }

    /**
     * Runs on an io thread inside startAutoOverread and makes blocking network calls. A record
     * without a uuid or server id is ignored. On success the order is saved, the ECG is marked
     * dirty, SENT is posted and stored, and the pending state is published. A 400 whose body
     * contains the not-eligible flag becomes NOT_ELIGIBLE; any other failure posts (false, null).
     */
    private void requestOverreadOrder(EcgRecord ecgRecord, OverreadType overreadType) {
        EcgRecord ecg = ecgRecord ;

        if (ecg == null || ecg.uuid == null || ecg.serverId == null) {
            return;
        }

        if (AliveECGApp.isNetworkValidated()) {
            Response<OverreadOrder> response = getOverreadApi().placeAutoOverread(ecg.serverId, overreadType.getPublicId());
            if (response.isSuccessful() && response.body() != null) {
                OverreadOrder order = response.body();
                order.setEcgPublicId(ecg.serverId);
                getOverreadApi().saveOrder(order);
                getDbRepository().markEcgDirty(ecgRecord.rowId);
                overreadStatus.postValue(OverreadSendStatus.SENT);
                getDbRepository().markSent(OverreadSendStatus.SENT.toString(), ecg.uuid);
                overreadResult.postValue(new Pair2<>(true, OverreadStateMapper.toPendingState(order)));
            } else {
                try {
                    // The error body is read once here; an IOException while reading it is only
                    // logged, and no status is posted in that case.
                    if (response.code() == 400 && response.errorBody().string().contains(EcgContract.OverreadFlags.notAutoOverreadEligible)) {
                        overreadStatus.postValue(OverreadSendStatus.NOT_ELIGIBLE);
                        getDbRepository().markSent(OverreadSendStatus.NOT_ELIGIBLE.toString(), ecg.uuid);
                    } else {
                        overreadResult.postValue(new Pair2<>(false, null));
                    }
                } catch (IOException e) {
                    Logger2.logException(e);
                }
            }

        } else {
            overreadStatus.postValue(OverreadSendStatus.OFFLINE);
            getDbRepository().markSent(OverreadSendStatus.OFFLINE.toString(), ecg.uuid);
            overreadResult.postValue(new Pair2<>(false, null));
        }
    }

    /**
     * A new request replaces any running overread request; both share overreadDisposable.
     */
    public void startAutoOverread(EcgRecord ecg) {
        if(overreadDisposable != null && !overreadDisposable.isDisposed()){
            overreadDisposable.dispose();
        }
        overreadDisposable = Flowable.fromCallable(this::fetchOverreadTypeForAuto)
                .doOnNext(type -> onAutoOverreadType(ecg, type))
                .subscribeOn(Schedulers.io())
                .subscribe(ConsumerEkgViewModel::onAutoOverreadSent, Logger2::logThrowable);
    }

    private OverreadType fetchOverreadTypeForAuto() throws Exception {
        OverreadRepository api = getOverreadApi();
        return api.findCardiologistType();
    }

    /**
     * Reloads the record first, then places the unlock order. A status code of 1 counts as
     * success; null or any other value is false. loading is cleared on every return path.
     */
    private Boolean sendToClinicianReview() throws Exception {
        EcgRecord ecg = loadEcgRecordFromDb();
        if(ecg == null) loading.postValue(false);

        try {
            Integer statusCode = AliveSyncAdapter.placeUnlockOverreadOrder(ecg, "KAIv2");

            if (statusCode == null) {
                loading.postValue(false);
                return false;
            } else {
                loading.postValue(false);
                return statusCode == 1;
            }
        } catch (WebAppService.ApiException2 e) {
            Logger2.logError(e, "sendEkgToClinicianReview: Error");
            loading.postValue(false);
            return false;
        }
    }

    public void requestClinicianReview(){
        // Users who are neither allowed US recordings nor on the higher tier get only a local
        // pending flag, and nothing is sent.
        if(!isUsRecordAllowed() && !userProfile.isKardiaCarePlusHigherTier()){
            loading.setValue(false);
            addCrPending.setValue(true);
        }else {
            if(overreadDisposable != null && !overreadDisposable.isDisposed()){
                overreadDisposable.dispose();
            }
            overreadDisposable = Flowable.fromCallable(this::sendToClinicianReview)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onClinicianReviewResult, this::onClinicianReviewError);
        }
    }

    public void refreshClinicianReview(){
        // Sends a review only when online, US recordings are allowed and none is pending yet; any
        // other case just clears loading.
        boolean isPending = addCrPending.getValue() != null && addCrPending.getValue();

        if(AliveECGApp.isNetworkValidated() && isUsRecordAllowed() && !isPending){
            requestClinicianReview();
        }else {
            loading.setValue(false);
        }
    }

    private void onClinicianReviewResult(Boolean success) throws Exception {
        Logger2.debug("sendEkgToClinicianReview: Finished!");
        loading.setValue(false);
        // Storing the result means a successful send marks the review pending, so later refreshes
        // will not send it again.
        addCrPending.setValue(success);

    }

    private void onClinicianReviewError(Throwable throwable) throws Exception {
        Logger2.logThrowable(throwable);
        loading.setValue(false);
    }

    /**
     * Rereads the row by event row id and posts it to ecgRecord. It returns the fresh copy, or
     * null when there is no record or no cursor.
     */
    public EcgRecord loadEcgRecordFromDb() {
        EcgRecord ecg = ecgRecord.getValue();

        if (ecg != null) {
            Cursor cursor = getEcgCursorFactory().getEcgRecord(ecg.eventRowId);
            if (cursor == null) {
                return null;
            }
            cursor.moveToFirst();
            EcgRecord record = EcgRecord.fromCursor(cursor);
            ecgRecord.postValue(record);
            cursor.close();
            return record;
        }
        return null;
    }

    private OverreadType fetchOverreadType() throws Exception {
        OverreadRepository api = getOverreadApi();
        return api.findCardiologistType();
    }

    /**
     * Records that already have a server id get their timeZoneOffset multiplied by 1000 before
     * upload, changing the object passed in (3600 becomes 3600000).
     */
    private EcgRecord uploadEcgRecord(EcgRecord ecg) throws Exception {

        if (!TextUtils.isEmpty(ecg.serverId)) {
            ecg.timeZoneOffset = ecg.timeZoneOffset * 1000;
        }
        int lastCount = getDbRepository().countVisibleEcgs() ;
        RecordingRepository recRepo = RecordingRepository.getInstance(AliveECGApp.getAppContext());
        Event event = recRepo.getEvent(ecg.eventRowId).blockingGet();

        ecg = copyPendingFields(ecg);
        JsonObject result =  WebAppService.getInstance().uploadEvent(event, ecg);

        // A non-null upload result marks both the ECG row and its event row as synced and updates
        // the first-ECG nag using the count taken before upload. A null result only clears loading
        // and logs.
        if(result != null) {
            // Mark the ECG row as synced
            ContentValues values = new ContentValues();
            values.put("ecg_sync_status", "1");
            Logger2.debug("ConsumerEKGViewModel uploadEcg");
            int updatedEcgRows = getWritableDatabase().update("ecg", SQLiteDatabase.CONFLICT_ROLLBACK, values,
                    "_id=" + ecg.rowId, null) ;

            // The number of updated rows only affects logging.
            if (updatedEcgRows != 1) {
                Logger2.debug("ConsumerEKGViewModelEcg Status Updated");

            }
            // Mark the event row as synced

            ContentValues valuesy = new ContentValues();
            valuesy.put("ev_sync_status", "1");
            Logger2.debug("ConsumerEKGViewModel uploadEvent");
            int updatedEventRows = getWritableDatabase().update("events", SQLiteDatabase.CONFLICT_ROLLBACK, valuesy,
                    "_id=" + event.getId(), null) ;

            if(updatedEventRows != 1) {
                Logger2.debug("ConsumerEKGViewModelEvent Status Updated");
            }

            SyncManager.getInstance().updateFirstEcgNagStatus(lastCount);
        }else {
            loading.postValue(false);
            Logger2.error("Upload event failed. Null response." );

       }
        // Runs whether or not the upload returned a result, then reloads the record into
        // ecgRecord.
        AliveSyncAdapter.saveEventAndRecording(ecg.eventRowId, ecg, result, DateTimeUtil.nowUtc().getMillis());
        loadEcgRecordFromDb();
        return ecg;
    }

    /**
     * When privacy rules apply and someone else was recorded, the patient details come from
     * pendingRecord, which must have been set through setPendingRecord.
     */
    private EcgRecord copyPendingFields(EcgRecord ecg){
        if(isPrivacyRestricted() && !ecg.isRecordedByUser()){
            EcgRecord recordData = pendingRecord.getValue();
            ecg.firstName = recordData.firstName;
            ecg.lastName = recordData.lastName;
            ecg.dob = recordData.dob;
            ecg.gender = recordData.gender;
        }
        return ecg;
    }

    private void uploadEcgAsync(EcgRecord ecg) {
        // setValue here requires a main-thread caller; the upload itself runs on a new thread.
        loading.setValue(true);

        Observable.fromCallable(() -> uploadEcgRecord(ecg))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onUploadSuccess(ecg, result),
                        error -> onUploadFailure(error));

    }

    /**
     * After upload, this runs the first-record check and the review refresh. Higher-tier users not
     * allowed US recordings also try an auto overread.
     */
    private void onUploadSuccess(EcgRecord r, EcgRecord result) throws Exception {
        Logger2.debug("ConsumerEKGViewModelUpload Success" + r.toString());
        subscribeRecordCount();
        refreshClinicianReview();
        if(userProfile.isKardiaCarePlusHigherTier() && !isUsRecordAllowed()){
            sendAutoOverread();
        }
    }

    private void onUploadFailure(Throwable throwable) throws Exception {
        loading.setValue(false);
        Logger2.logError(throwable, "ConsumerEKGViewModelUpload Failed" + throwable.getMessage());

    }

    /**
     * Changes the record held in ecgRecord directly. Guest data or the profile is applied
     * depending on who was recorded, and the row is written unless a GDPR warning is shown, though
     * pro users are written even then. Higher-tier users outside the US rule start with OFFLINE
     * stored, which sendAutoOverread may replace later. The event date is saved asynchronously
     * after this returns.
     */
    private EcgRecord createEcgRecord(boolean recordedByUser, String croverreadNo, EcgGuestUser guestUser, boolean showGdprWarning, boolean isKardiaPro) throws Exception {
        EcgRecord ecgRecord = this.ecgRecord.getValue();
        Objects.requireNonNull(ecgRecord).setRecordedByUser(recordedByUser);
        ecgRecord.recordedByUserConfirmation = croverreadNo ;

        if(!recordedByUser){
            ecgRecord.applyGuestUser(guestUser);
        }else {
            ecgRecord.applyUserProfile(new UserProfile().load2());
        }
        applyGdprBlock(ecgRecord, showGdprWarning);
        ecgRecord.dirty = true;
        if(!showGdprWarning){
            AppUtils.updateEcgRecord(ecgRecord.rowId, ecgRecord.toContentValues());
        }else if(isKardiaPro){
            AppUtils.updateEcgRecord(ecgRecord.rowId, ecgRecord.toContentValues());
        }

        if (userProfile.isKardiaCarePlusHigherTier() && !isUsRecordAllowed() && ecgRecord.uuid != null) {
            getDbRepository().markSent(OverreadSendStatus.OFFLINE.toString(), ecgRecord.uuid);
        }

        updateEcgRecordAsync(ecgRecord);
        return ecgRecord;
    }

    /**
     * The requested flag is set first, but a stored row whose gdpr_blocked is 0 overrides it.
     * Example: showGdprWarning true with a stored row of 0 gives false; with no stored row the
     * requested value stays.
     */
    private void applyGdprBlock(EcgRecord ecg, boolean gdprBlocked) {
        ecg.gdprBlocked = gdprBlocked;
        try (Cursor cursor = getDbRepository().queryByUuidCursor( ecg.uuid == null ? "" : ecg.uuid)) {
            if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow("gdpr_blocked")) == 0) {
                ecg.gdprBlocked = false;
            }
        }

    }

    /**
     * Unlike createEcgRecord, the GDPR block comes from the country and the storage preference,
     * not from the caller, and no guest or profile data is applied.
     */
    private EcgRecord createGuestEcgRecord(boolean recordedByUser, String crOverReadNo) throws Exception{
        EcgRecord ecgRecord = this.ecgRecord.getValue();
        Objects.requireNonNull(ecgRecord).setRecordedByUser(recordedByUser);
        ecgRecord.recordedByUserConfirmation = crOverReadNo;

        boolean showGdprWarning = (AppUtils.isGdprCountry(new UserProfile().load2().country) &&  AppPreferencesActivity.getDefaultPrefs().getBoolean("disable_ekg_storage", false));

        ecgRecord.gdprBlocked = showGdprWarning;
        ecgRecord.dirty = true;
        if(!showGdprWarning){
            AppUtils.updateEcgRecord(ecgRecord.rowId, ecgRecord.toContentValues());
        }

        updateEcgRecordAsync(ecgRecord);
        return ecgRecord ;
    }

}
