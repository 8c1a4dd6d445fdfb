/*
 * Backs the main screen: it holds the LiveData the screen observes (selected date and section,
 * navigation events, prompt flags, nag state, summary counts, appointments) and runs the
 * background work that fills it. loadAllDiaries builds one Flowable per record type from
 * repositories, the cursor factory, the appointment manager and the database facade, then merges,
 * filters and sorts them into diaryItems. refreshAllDiaries clears the pending EKG, BP and weight
 * items and then refills them for their getters. Settings, user profile, nag status and locked
 * devices go through WebAppService and UserSettingsRepository; the Disposable fields hold
 * long-running subscriptions, which are disposed before a re-subscribe and in onCleared. Database
 * helpers are looked up through a Hilt entry point on every call.
 */
package com.evdabex.aliveecg.kardiav2;

import app.ecg.manager.TelekardiaManager;

import app.util2.SingleLiveEvent;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.EcgRecord;
import com.evdabex.aliveecg.ErrorReporter;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.deeplink.KardiaDeeplink;
import com.evdabex.aliveecg.kardiav2.model.diary.ActivityDiaryItem;
import com.evdabex.aliveecg.kardiav2.model.diary.BPDiaryItem;
import com.evdabex.aliveecg.kardiav2.model.diary.BloodSugarDiaryItem;
import com.evdabex.aliveecg.kardiav2.model.diary.CholesterolDiaryItem;
import com.evdabex.aliveecg.kardiav2.model.diary.DiaryItem;
import com.evdabex.aliveecg.kardiav2.model.diary.EKGDiaryItem;
import com.evdabex.aliveecg.kardiav2.model.diary.MedicationDiaryItem;
import com.evdabex.aliveecg.kardiav2.model.diary.NotesDiaryItem;
import com.evdabex.aliveecg.kardiav2.model.diary.SpotSoundDiaryItem;
import com.evdabex.aliveecg.kardiav2.model.diary.SymptonDiaryItem;
import com.evdabex.aliveecg.kardiav2.model.diary.WelnoNiaDiaryItem;
import com.evdabex.aliveecg.kardiav2.model.diary.WeightDiaryItem;
import com.evdabex.aliveecg.stethio.model.StethIORecordingEntity;
import com.evdabex.aliveecg.stethio.model.StethIoOverReadOrderEntity;
import com.evdabex.data.models.AccountType;
import com.evdabex.data.models.BpDatabaseItem;
import com.evdabex.data.models.Conditions;
import com.evdabex.data.models.DrugLog;
import com.evdabex.data.models.LockedDevices;
import com.evdabex.data.models.NagStatus;
import com.evdabex.data.models.PlanStatus;
import com.evdabex.data.models.ProductWrapper;
import com.evdabex.data.models.Tag;
import com.evdabex.data.models.UserId;
import com.evdabex.data.models.UserSettings;
import com.evdabex.data.models.WeightItem;
import com.evdabex.sync.HistoryConstants;
import com.evdabex.sync.SyncManager;
import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.models.network.ScheduledAppointmentInfo;

import app.data.EcgCursorFactory;

import app.model.PairedDeviceEntity;

import app.repository.ActivityRepository;
import app.repository.BloodSugarRepository;
import app.repository.BpRepository;
import app.repository.CholesterolRepository;
import app.repository.DrugRepository;
import app.repository.LockedDeviceRepository;
import app.repository.NotesRepository;
import app.repository.OverreadRepository;
import app.repository.SymptomsRepo;
import app.repository.UserSettingsRepository;
import app.repository.WeightRepository;

import app.database.wrapper.AliveDaoFacade;

import app.webapp.WebAppService;

import com.evdabex.telekardia.utils.AppUtils;
import analytics.AuthKitInitializer;
import analytics.CommonDatabaseHelper;

import app.util2.DateTimeUtil;

import org.reactivestreams.Publisher;

import logging.Logger2;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.joda.time.DateTime;

import dagger.hilt.android.EntryPointAccessors;

import device.DeviceType;

import nag.NagStatusConfig;

import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.adapter.rxjava2.Result;

public class MainActivityViewModel extends ViewModel {

    /**
     * Compared by exact double equality with the major.minor number that isKmcVersionValid parses
     * from the build version string.
     */
    private final double aiv2Version = 5.22;
    /**
     * Set by buildUserProfile from a flag on the freshly saved profile; the isKProUser() method
     * does not read this field and checks the profile's tier instead.
     */
    public boolean isKProUser;
    private final int retryCount = 2;
    /**
     * Starts at the construction time; loadAllDiaries reads it once per call, and
     * isSelectedDateValid requires it to be non-null.
     */
    private final MutableLiveData<DateTime> selectedDate = new MutableLiveData<>();
    /**
     * Written with setValue by the show/hide and setTab methods, so those must run on the main
     * thread; handleDeeplink uses postValue instead.
     */
    public MutableLiveData<MainActivityViewModel.NavigationEvent> navigationEvent = new MutableLiveData<>();
    /**
     * Holds one map that mergeSummaryCounts grows range by range; resetPaging sets it back to null
     * so the next result starts a new map.
     */
    public MutableLiveData<HashMap<String, Integer>> summaryCounts = new MutableLiveData<>();
    private final MutableLiveData<DeviceType> selectedSection = new MutableLiveData<>();
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();
    public MutableLiveData<NagType> nagState = new MutableLiveData<>();
    public MutableLiveData<NagStatus> nagStatus = new MutableLiveData<>();
    public MutableLiveData<Boolean> settingsUpdated = new MutableLiveData<>();
    public MutableLiveData<List<ScheduledAppointmentInfo>> scheduledAppointments = new MutableLiveData<>();
    public MutableLiveData<Boolean> migrationDone = new MutableLiveData<>();
    /**
     * Written with postValue so setDeeplink may be called from any thread; exposed only as
     * LiveData through getDeeplink.
     */
    private SingleLiveEvent<KardiaDeeplink> deeplink = new SingleLiveEvent<>();
    /**
     * Replaced wholesale on the main thread each time a loadAllDiaries run completes;
     * getDiaryItems hands out this same list.
     */
    private List<DiaryItem> diaryItems = new ArrayList<>();
    /**
     * The three pending items are null after clearPendingItems and stay null when their source
     * query yields no row.
     */
    private EKGDiaryItem pendingEkgItem;
    private BPDiaryItem pendingBpItem;
    private WeightDiaryItem pendingWeightItem;
    /**
     * Queried once per EKG row in pairWithWaveform, on the io thread of the EKG pipeline.
     */
    private final OverreadRepository waveformRepository = new OverreadRepository();
    private List<PairedDeviceEntity> pairedDevices;
    public LiveData<List<PairedDeviceEntity>> diaryItemsLiveData = new MutableLiveData<>();
    /**
     * Attached with observeForever in observeSummary, so it has no lifecycle owner and must be
     * removed in onCleared.
     */
    private final Observer<List<PairedDeviceEntity>> diaryObserver = this::setSummaryList;
    public MutableLiveData<StepValue> stepValue = new MutableLiveData<>();
    public MutableLiveData<Boolean> sampleRecordingRequest = new MutableLiveData<>(false);
    /**
     * Flags A to D are raised by showNewUserHint, shouldShowPromo, applyNagPreference and
     * onUserRefreshed respectively, each with postValue.
     */
    public MutableLiveData<Boolean> showPromptA = new MutableLiveData<>(false);
    public MutableLiveData<Boolean> showPromptB = new MutableLiveData<>(false);
    public MutableLiveData<Boolean> showPromptC = new MutableLiveData<>(false);
    public MutableLiveData<Boolean> loading2 = new MutableLiveData<>(null);
    public MutableLiveData<Boolean> showPromptD = new MutableLiveData<>(false);
    public MutableLiveData<Boolean> subscriptionReload = new MutableLiveData<>();
    public MutableLiveData<Boolean> showPromptZ = new MutableLiveData<>();
    /**
     * isStale compares the current time with this value; while it is still 0, isStale returns
     * true.
     */
    public long lastFetchMillis = 0L;
    /**
     * Must be non-null before refreshLockedDevices runs, since that method calls load2 on it;
     * setUserProfile and refreshPlanStatus assign it.
     */
    private UserProfile userProfile;
    /**
     * Starts at -11, so the first plan version above -11 triggers a locked-device refresh; after
     * that only a higher version does.
     */
    private int subscriptionLockedDevicesVersion = -11;
    /**
     * Held so loadScheduledAppointments can cancel a load still in flight before starting the next
     * one.
     */
    Disposable sessionDisposable;
    Disposable settingsSubscription;
    public MutableLiveData<ProductWrapper> productWrapper = new MutableLiveData<>();
    public MutableLiveData<Boolean> nagEnabled = new MutableLiveData<>();
    /**
     * Held so fetchSettingById can drop a previous lookup that has not finished.
     */
    Disposable settingPostSubscription;
    /**
     * Set by postKardiaCareSetting and disposed from inside its own success or failure callback.
     */
    private Disposable settingsPostDisposable;
    private Disposable userRefreshDisposable;
    private final MutableLiveData<Boolean> dirtyFlag = new MutableLiveData<>();
    /** Names of the DiaryItem.DiaryType values the diary shows; empty shows every type. */
    private Set<String> diaryFilter = Collections.emptySet();

    /**
     * Builds the one active setting that postKardiaCareSetting sends: setting id 14 with the key
     * below and the string value "false".
     */
    private static UserSettings createKardiaCareSetting() {
        String keyName = "enable_shopify_client_android";
        UserSettings userSettings = new UserSettings(14, keyName, "false", "kardiacare",
                null, null, null, UserSettings.UserSettingStatus.Active.getValue(), false);
        List<UserSettings> userSettingsList = new ArrayList<>();
        userSettingsList.add(userSettings);
        return userSettings;
    }

    Disposable nagDisposable;

    /**
     * Seeding the date here means loadAllDiaries and isSelectedDateValid have a value before the
     * screen picks a day.
     */
    public MainActivityViewModel() {
        selectedDate.setValue(DateTime.now());
    }

    /**
     * Reads the first BP record and keeps it as the pending BP item.
     */
    private Completable fetchBpRecord() {
        // Completes without calling setBpItem when the query yields no row, so after
        // refreshAllDiaries has cleared the item it stays null.
        return getEcgCursorFactory()
                .observeEcgRows(getEcgCursorFactory()::getAllBpRecords)
                .firstElement()
                .map(BpDatabaseItem::from)
                .map(BPDiaryItem::fromBPRecord)
                .flatMapCompletable(this::setBpItem)
                .subscribeOn(Schedulers.io());
    }

    /**
     * pair.second is the list of over-read orders that pairWithWaveform fetched for the record's
     * server id.
     */
    private static EKGDiaryItem toEkgDiaryItem(Pair<EcgRecord, List> pair) throws Exception {
        return EKGDiaryItem.fromDbData(pair.first, pair.second);
    }

    private Flowable<CholesterolDiaryItem> fetchCholesterolRecords(DateTime selectedDate) {
        // The second map returns its input unchanged; only the fromCholesterolRecord conversion
        // alters the stream.
        return CholesterolRepository.Companion.getInstance(AliveECGApp.getAppContext()).getEntitiesByDate(selectedDate)
                .map(CholesterolDiaryItem.Companion::fromCholesterolRecord)
                .map(MainActivityViewModel::identityCholesterol)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Swapping the error for an empty stream means a failing EKG query ends only that source; EKG
     * items emitted before the error stay in the merged diary.
     */
    private static Publisher<EKGDiaryItem> handleEkgFetchError(Throwable e) throws Exception {
        Logger2.report(e, "Error fetching EKGs from db");
        return Flowable.empty();
    }

    private Completable saveFirstEkg() {
        // Takes the first row in cursor order that passes all three filters, and converts it
        // without over-read orders (the order list passed is null).
        return getEcgCursorFactory()
                .observeEcgRows(getEcgCursorFactory()::getAllEcgRecords)
                .map(EcgRecord::fromCursor)
                .filter(MainActivityViewModel::isNotPendingUpload)
                .filter(MainActivityViewModel::isNotArchived)
                .filter(MainActivityViewModel::isNotDirty)
                .firstElement()
                .map(MainActivityViewModel::toEkgDiaryItemFromRecord)
                .flatMapCompletable(this::setEkgItem)
                .subscribeOn(Schedulers.io());

    }

    /**
     * Orders newest first: if A was recorded at 10:00 and B at 12:00, A is before B, so 1 is
     * returned and A sorts after B; equal times return 0.
     */
    private static int compareByRecordedAt(DiaryItem diaryA, DiaryItem diaryB) {
        if (diaryA.getRecordedAt().isBefore(diaryB.getRecordedAt())) {
            return 1;
        }
        if (diaryA.getRecordedAt().isAfter(diaryB.getRecordedAt())) {
            return -1;
        }
        return 0;
    }

    /**
     * Stores the sorted list and passes it on unchanged, so the Single in loadAllDiaries keeps its
     * value after the side effect.
     */
    private List setDiaryItems(List takes) throws Exception {
        diaryItems = takes;
        return takes;
    }


    /**
     * Remaps each set bit by condition name: if historyConditions[0] and historyOptions[3] name
     * the same condition, old bit 0 becomes new bit 3. Bits at indexes at or past
     * historyOptions.length keep their old value, because the input is modified in place.
     */
    private int migrateConditionBits(int conditions) {
        HashMap<String, Boolean> versionCheck = new HashMap<>();
        // Fetch values from old bit vector and save it to a Hash map
        for (int i = 0; i < HistoryConstants.historyConditions.length; i++) {
            // Java masks int shift counts to five bits (1 << 32 equals 1), so indexes from 32 up
            // are skipped rather than aliasing onto bit 0.
            if (i >= 32) {break;}
            if ((conditions & (1 << i)) != 0) {
                // If the condition is found to be TRUE put it inside a map based on identifiers
                versionCheck.put(HistoryConstants.historyConditions[i], true);
            }
        }
        // Convert HashMap to NewBitVector
        for (int i = 0; i < HistoryConstants.historyOptions.length; i++) {
            if (i >= 32) {break;}
            if (versionCheck.containsKey(HistoryConstants.historyOptions[i])) {
                conditions |= (1 << i);
            } else {
                // Clearing is needed as well as setting, because conditions still carries the old
                // layout; a stale old bit at this index must not survive.
                conditions &= ~(1 << i);
            }
        }
        return conditions;
    }

    private Flowable<SpotSoundDiaryItem> fetchSpotSoundRecords(DateTime selectedDate) {
        // The query covers the previous UTC day through the next in epoch seconds, and
        // addSpotSoundItem then keeps only recordings on the selected day.
        long min = DateTimeUtil.startOfYesterdayUtc(selectedDate).getMillis() / 1000;
        long max = DateTimeUtil.endOfTomorrowUtc(selectedDate).getMillis() / 1000;
        // This query runs when the method is called, on the caller's thread, and not when the
        // returned Flowable is subscribed.
        Iterable<StethIORecordingEntity> stethIORecordingEntityList = getDbRepository().queryRecordingsInRange(min, max);
        List<SpotSoundDiaryItem> diaryItemList = new ArrayList<>();
        stethIORecordingEntityList.forEach(recording -> addSpotSoundItem(selectedDate, diaryItemList, recording));
        return Flowable.just(diaryItemList)
                .flatMap(Flowable::fromIterable);
    }

    /**
     * Builds the item from the DrugLog, then copies name, quantity (as the user dose), drug id and
     * unit onto it explicitly.
     */
    private static MedicationDiaryItem fetchMedicationRecord(DrugLog medication) throws Exception {
        Logger2.tag("AcmeREST").info("MainActivityViewModel:fetchMedicationRecords GET MEDICATION FROM DB=%s", medication);
        MedicationDiaryItem item = MedicationDiaryItem.fromDrugLog(medication);
        item.setDrugName(medication.getDrugName());
        item.setUserDose(medication.getQuantity());
        item.setDrugId(medication.getDrugId());
        item.setUnits(medication.getDrugUnit());
        return item;
    }

    private List<Tag> findTagsForRecording(StethIORecordingEntity recordingEntity) {
        // Reads every non-deleted tag once per recording and keeps those whose public id is in the
        // recording's tag id list, in the order the tags were read.
        Collection<Tag> allTags = getEcgCursorFactory().readNonDeletedTags();
        List<String> tagIDList = recordingEntity.getTagsID();
        return allTags.stream()
                .filter(tag -> tagMatches(tagIDList, tag))
                .collect(Collectors.toList());
    }

    /**
     * Only the first status in a non-empty body is used; a missing response, missing body or empty
     * list changes nothing. It runs on the main thread, so setValue is allowed.
     */
    private void handleNagResponse(Result<List<NagStatus>> nagStatusListToGet) throws Exception {
        if (nagStatusListToGet.response() != null) {
            if (nagStatusListToGet.response().body() != null) {
                if (nagStatusListToGet.response().body().size() > 0) {
                    NagStatus userNagStatusFromServer = nagStatusListToGet.response().body().get(0);
                    nagStatus.setValue(userNagStatusFromServer);
                    AppPreferencesActivity.setKardiaCareNagStatus(userNagStatusFromServer);
                }
            }
        }
    }

    private Flowable<SymptonDiaryItem> fetchSymptomRecords(boolean fullSync, DateTime selectedDate) {
        return SymptomsRepo.getInstance(AliveECGApp.getAppContext()).getSymptoms(fullSync, selectedDate)
                .map(SymptonDiaryItem::fromSymptomsRecord)
                .map(MainActivityViewModel::identitySymptom)
                .subscribeOn(Schedulers.io());
    }

    private static NotesDiaryItem identityNotes(NotesDiaryItem item) throws Exception {
        return item;
    }

    private Flowable<WelnoNiaDiaryItem> fetchWelnoNiaAppointments(boolean fullSync, DateTime selectedDate) {
        // fromCallable defers the appointment lookup until subscription on the io thread;
        // flatMapIterable then emits the items one by one.
        return Flowable.fromCallable(() -> fetchScheduledAppointments(selectedDate))
                .flatMapIterable(MainActivityViewModel::asIterable)
                .subscribeOn(Schedulers.io());
    }

    private CompletableSource setBpItem(BPDiaryItem item) throws Exception {
        this.pendingBpItem = item;
        return Completable.complete();
    }

    private Flowable<WeightDiaryItem> fetchWeightRecords(DateTime selectedDate) {
        return WeightRepository.getInstance(AliveECGApp.getAppContext()).getForDate(selectedDate)
                .map(WeightDiaryItem::fromWeightRecord)
                .map(MainActivityViewModel::identityWeight)
                .subscribeOn(Schedulers.io());
    }

    private static CholesterolDiaryItem identityCholesterol(CholesterolDiaryItem item) throws Exception {
        return item;
    }

    /**
     * Keeps a record unless it was recorded on basic, is not in basic local storage and has no
     * valid server id.
     */
    private static boolean isNotPendingUpload(EcgRecord record) throws Exception {
        return !record.recordedOnBasic || record.basicLocalStorage || record.isServerIdValid();
    }

    private void markSettingSynced(List<UserSettings> results) {
        // Only the first setting with id 11 in the server's reply is marked clean and saved; any
        // other settings in the list are left as they are.
        for (UserSettings result : results) {
            if (result.getSettingId() == 11) {
                result.setDirty(false);
                UserProfile.saveAlgorithmSettings(result);
                break;
            }
        }
    }

    /**
     * Drops records whose gdprBlocked flag is set.
     */
    private static boolean isNotArchived(EcgRecord record) throws Exception {
        return !record.gdprBlocked;
    }

    private void onSettingsPosted(List<UserSettings> userSettings) {
        // Disposing the stored subscription from its own success callback releases it once the
        // single result has arrived.
        if (settingsPostDisposable != null) {
            settingsPostDisposable.dispose();
        }
        AppPreferencesActivity.setKcLostDialogShown(true);
    }

    /**
     * Drops records whose deleted flag is set.
     */
    private static boolean isNotDirty(EcgRecord record) throws Exception {
        return !record.deleted;
    }

    /**
     * Saves only the first returned setting with id 1, then posts true with postValue, since the
     * reply arrives on the io thread.
     */
    private void onSettingsSynced(List<UserSettings> result) {
        for (UserSettings res : result) {
            if (res.getSettingId() == 1) {
                UserProfile.saveAlgorithmSettings(res);
                break;
            }
        }
        this.settingsUpdated.postValue(true);
    }

    /**
     * Resolved from the application on every call, so getEcgCursorFactory and getDbRepository do
     * not cache what the component returns.
     */
    private AppComponent getAppComponent() {
        return EntryPointAccessors.fromApplication(
                AliveECGApp.getAppContext().getApplicationContext(),
                AppComponent.class
        );
    }

    private static EKGDiaryItem toEkgDiaryItemFromRecord(EcgRecord ecgRecord) throws Exception {
        return EKGDiaryItem.fromDbData(ecgRecord, null);
    }

    /**
     * Builds the condition bit vector from the server conditions; unknown options are left unset.
     */
    private int conditionsToBits(Conditions conditions) {
        int bitVector = 0;
        for (int i = 0; i < HistoryConstants.historyOptions.length; i++) {
            // Same 32-bit cap as in migrateConditionBits; since bitVector starts at 0, option
            // names without a matching case and indexes from 32 up stay 0.
            if (i >= 32) {break;}
            switch (HistoryConstants.historyOptions[i]) {

                case "cholesterol":
                    // Each case tests the server flag for the option at index i: if
                    // historyOptions[5] names this condition and the flag is true, bit 5 (value
                    // 32) is set.
                    bitVector = conditions.getCholesterol() ? setBit(bitVector, i) : clearBit(bitVector, i);
                    break;
                case "heart_failure":
                    bitVector = conditions.getHeartFailure() ? setBit(bitVector, i) : clearBit(bitVector, i);
                    break;
                case "atrial_fibrillation":
                    bitVector = conditions.getAtrialFibrillation() ? setBit(bitVector, i) : clearBit(bitVector, i);
                    break;
                case "atrial_flutter":
                    bitVector = conditions.getAtrialFlutter() ? setBit(bitVector, i) : clearBit(bitVector, i);
                    break;
                case "angina":
                    bitVector = conditions.getAngina() ? setBit(bitVector, i) : clearBit(bitVector, i);
                    break;
                case "valve_disease":
                    bitVector = conditions.getValveDisease() ? setBit(bitVector, i) : clearBit(bitVector, i);
                    break;
                case "myocardial_infarction":
                    bitVector = conditions.getMyocardialInfarction() ? setBit(bitVector, i) : clearBit(bitVector, i);
                    break;
                case "cardiomyopathy":
                    bitVector = conditions.getCardiomyopathy() ? setBit(bitVector, i) : clearBit(bitVector, i);
                    break;
                case "stroke":
                    bitVector = conditions.getStroke() ? setBit(bitVector, i) : clearBit(bitVector, i);
                    break;
                case "coronary_heart_disease":
                    bitVector = conditions.getCoronaryHeartDisease() ? setBit(bitVector, i) : clearBit(bitVector, i);
                    break;
                case "significant_palpitations":
                    bitVector = conditions.getSignificantPalpitations() ? setBit(bitVector, i) : clearBit(bitVector, i);
                    break;
                case "long_qt_syndrome":
                    bitVector = conditions.getLongAtSyndrome() ? setBit(bitVector, i) : clearBit(bitVector, i);
                    break;
                // The "none" option has its own bit and is set from the server flag like any
                // condition; it does not clear the others.
                case "none":
                    bitVector = conditions.getNone() ? setBit(bitVector, i) : clearBit(bitVector, i);
                    break;
                case "blood_pressure":
                    bitVector = conditions.getBloodPressure() ? setBit(bitVector, i) : clearBit(bitVector, i);
                    break;
                case "sleep_apnea":
                    bitVector = conditions.getSleepApnea() ? setBit(bitVector, i) : clearBit(bitVector, i);
                    break;
                case "other_arrhythmia":
                    bitVector = conditions.getOtherArrhythmia() ? setBit(bitVector, i) : clearBit(bitVector, i);
                    break;
                case "using_cpap":
                    bitVector = conditions.getUsingCpap() ? setBit(bitVector, i) : clearBit(bitVector, i);
                    break;
                case "diabetes_mellitus":
                    bitVector = conditions.getDiabetesMellitus() ? setBit(bitVector, i) : clearBit(bitVector, i);
                    break;
                case "other_cardiac":
                    bitVector = conditions.getOtherCardiac() ? setBit(bitVector, i) : clearBit(bitVector, i);
                    break;
                case "supraventricular_tachycardia":
                    bitVector = conditions.getSupraVentricularTachyKardia() ? setBit(bitVector, i) : clearBit(bitVector, i);
                    break;
                default:
                    // Do nothing for unsupported condition
                    break;
            }
        }
        return bitVector;
    }

    /**
     * For example, setBit(0b0100, 0) gives 0b0101.
     */
    private int setBit(int value, int bitIndex) {
        return value | (1 << bitIndex);
    }

    /**
     * For example, clearBit(0b0101, 2) gives 0b0001.
     */
    private int clearBit(int value, int bitIndex) {
        return value & ~(1 << bitIndex);
    }

    private CompletableSource setEkgItem(EKGDiaryItem item) throws Exception {
        this.pendingEkgItem = item;
        return Completable.complete();
    }

    private CompletableSource setWeightItem(WeightDiaryItem item) throws Exception {
        pendingWeightItem = item;
        return Completable.complete();
    }

    private void addSpotSoundItem(DateTime selectedDate, List<SpotSoundDiaryItem> diaryItemList, StethIORecordingEntity recording) {
        StethIoOverReadOrderEntity overReadOrderEntity = findOverReadOrder(recording.getPublicRecordingId());
        // True for a recording made on basic that is not in basic local storage and has no
        // over-read type; such a recording is left out of the diary.
        boolean allowUnsynced = recording.getRecordedOnBasic() && !recording.getBasicLocalStorage() && !hasOverReadType(overReadOrderEntity);
        // Skip unsynced
        if (allowUnsynced) {
            return;
        }
        // recordedAt is in seconds; the long multiplication gives milliseconds, e.g. 1700000000
        // becomes 1700000000000.
        DateTime actualStartTime = new DateTime().withMillis(recording.getRecordedAt() * 1000L);
        if (DateTimeUtil.isSameDay(actualStartTime, selectedDate)) {
            SpotSoundDiaryItem spotSoundDiaryItem = SpotSoundDiaryItem.Companion.getItem(recording, overReadOrderEntity, findTagsForRecording(recording));
            diaryItemList.add(spotSoundDiaryItem);
        }
    }

    private static boolean tagMatches(List<String> tagIDList, Tag tag) {
        return tagIDList.contains(tag.getPublicId());
    }

    private static SymptonDiaryItem identitySymptom(SymptonDiaryItem item) throws Exception {
        return item;
    }

    /**
     * A null result from the manager gives an empty list. Each item is dated by the appointment's
     * updated date, which is the time compareByRecordedAt sorts on.
     */
    private static List fetchScheduledAppointments(DateTime selectedDate) throws Exception {
        TelekardiaManager manager = new TelekardiaManager();
        List<ScheduledAppointmentInfo> allAppointmentsByDate = manager.getAppointmentsByDate(selectedDate.getMillis());
        List<WelnoNiaDiaryItem> items = new ArrayList<>();
        if (allAppointmentsByDate != null) {
            for (ScheduledAppointmentInfo item : allAppointmentsByDate) {
                WelnoNiaDiaryItem welnoNiaItem = new WelnoNiaDiaryItem(DiaryItem.DiaryType.TELE_CONSULTATION, new DateTime(item.getUpdatedDate()));
                welnoNiaItem.setAppointmentInfo(item);
                items.add(welnoNiaItem);
            }
        }
        return items;
    }

    /**
     * Bridges the raw List returned by fetchScheduledAppointments to the Iterable that
     * flatMapIterable expects.
     */
    private static Iterable asIterable(List list) throws Exception {
        return list;
    }


    private StethIoOverReadOrderEntity findOverReadOrder(String publicRecordingId) {
        // A recording without a public id has no order to look up, and hasOverReadType treats the
        // null result as false.
        return publicRecordingId != null ? getDbRepository().findOverReadOrder(publicRecordingId) : null;
    }

    private static WeightDiaryItem identityWeight(WeightDiaryItem item) throws Exception {
        return item;
    }

    private Single<HashMap<String, Integer>> fetchSummaryCounts(String startDate, String endDate) {
        // doOnError records the failure before the subscriber in fetchSummaryHistory logs it.
        return WebAppService.getInstance().getRecordSummary(startDate, endDate)
                .doOnError(ErrorReporter.INSTANCE::recordException);
    }

    private static void logSummaryError(Throwable e) throws Exception {
        Logger2.warn(e, "Get summary failed");
    }

    private static void reportSettingsError(Throwable error) throws Exception {
        Logger2.error(error);
        ErrorReporter.INSTANCE.recordException(error);
    }

    private void onLockedDevices(LockedDevices result) {
        // The refreshed result is not read; instead the locked devices are loaded again from the
        // database, and a failure there is only logged.
        LockedDeviceRepository.INSTANCE.getLockedDevices2()
                .doOnError(MainActivityViewModel::logLockedDbError)
                .subscribe();
    }

    private void showNewUserHint(UserSettings settings) throws Exception {
        // Shows the hint only for a setting that has never been shown; posts because the lookup
        // delivers on the io thread.
        if (settings != null && settings.getLastShownAt() == null) {
            showPromptA.postValue(true);
        }
    }

    private static void reportFetchError(Throwable error) throws Exception {
        Logger2.error(error);
        ErrorReporter.INSTANCE.recordException(error);
    }

    private static void logAliveKitInitError(Throwable error) throws Exception {
        Logger2.warn(error, "MainActivityViewModel: Error in initialising EvdaBexKit");
    }

    /**
     * Do one time migration of medical conditions on blocking operation.
     */
    private void migrateMedicalConditions() {
        // The flag is set only after the new value is saved, so a run that ends early is repeated
        // on the next call.
        boolean isAlreadyMigrated = AppPreferencesActivity.getAppBooleanSetting("is_medical_conditions_migrated");
        if (!isAlreadyMigrated) {
            UserProfile userProfile = UserProfile.load();
            int oldValue = userProfile.medicalConditions;
            Logger2.debug("Old medical condition value %s", oldValue);
            // Without a validated network, or with a profile marked dirty, the local bits are
            // remapped and the server is not asked.
            if (!AliveECGApp.isNetworkValidated() || userProfile.dirty) {
                oldValue = migrateConditionBits(oldValue);
            } else {
                try {
                    // execute() blocks the calling thread, which is why
                    // startMedicalConditionMigration runs this method on a new Thread.
                    Response<UserId> response = WebAppService.getInstance().getUserProfileByCall().execute();
                    if (response.isSuccessful() && response.body() != null) {
                        final Conditions conditions = response.body().getConditions();
                        if (conditions != null) {
                            Logger2.debug("New medical condition UserId from server %s", response.body());
                            // When the server has conditions, its values replace the stored bits
                            // entirely rather than being merged with them.
                            oldValue = conditionsToBits(conditions);
                        } else {
                            oldValue = migrateConditionBits(oldValue);
                        }
                    } else {
                        oldValue = migrateConditionBits(oldValue);
                    }
                } catch (Exception e) {
                    Logger2.warn(e, "migrateMedicalConditions: Error in getting blocking userProfile");
                    // Any failure, including a network exception, falls back to remapping the
                    // locally stored bits.
                    oldValue = migrateConditionBits(oldValue);
                }
            }
            synchronized (UserProfile.lock) { // read again under the lock: what the sync saved during the request above stays
                userProfile.load2().medicalConditions = oldValue;
                userProfile.save();
            }
            AppPreferencesActivity.setAppBooleanSetting("is_medical_conditions_migrated", true);
            Logger2.debug("New medical condition value %s", new UserProfile().load2().medicalConditions);
        }
    }

    private void setSummaryList(List<PairedDeviceEntity> diaryItems) {
        this.pairedDevices = diaryItems;
    }

    private static void logCholesterolPostError(Throwable error) throws Exception {
        Logger2.warn(error, "postUserSettings: Posting User settings failed");
    }

    private static void reportPostError(Throwable error) throws Exception {
        Logger2.error(error);
        ErrorReporter.INSTANCE.recordException(error);
    }

    private boolean hasOverReadType(StethIoOverReadOrderEntity overReadOrderEntity) {
        return overReadOrderEntity != null && !TextUtils.isEmpty(overReadOrderEntity.getOverReadTypePublicId());
    }

    /**
     * Stamps the setting with the current time as shown, marks it dirty and saves it through the
     * repository without waiting for the save to finish.
     */
    private static void markSettingShown(UserSettings response) throws Exception {
        if (response != null) {
            response.setLastShownAt(DateTime.now().toString());
            response.setDirty(true);
            List<UserSettings> userSettingsList = new ArrayList<>();
            userSettingsList.add(response);
            UserSettingsRepository.Companion.getInstance().updateSettings(userSettingsList).subscribe();
        }
    }

    private static void logSettingsError(Throwable error) throws Exception {
        Logger2.error(error);
        ErrorReporter.INSTANCE.recordException(error);
    }

    private void onPostSettingsFailed(Throwable throwable) throws Exception {
        // Posts false so an observer of settingsUpdated hears about the failure as well as the
        // success in onSettingsSynced.
        this.settingsUpdated.postValue(false);
        Logger2.warn(throwable, "postUserSettings: Posting User settings failed");
    }

    private EcgCursorFactory getEcgCursorFactory() {
        return getAppComponent().ecgCursorFactory();
    }

    /**
     * On failure the setting is marked dirty and saved to the local database, and the same
     * preference flag as on success is set.
     */
    private void persistFailedSetting(UserSettings setting, Throwable error) throws Exception {
        if (settingsPostDisposable != null) {
            settingsPostDisposable.dispose();
        }
        Logger2.warn(error, "postUserSettings: Posting User settings failed");
        AppPreferencesActivity.setKcLostDialogShown(true);
        setting.setDirty(true);
        getDbRepository().saveUserSettings(Collections.singletonList(setting));
    }

    private static void logLockedDevicesError(Throwable error) throws Exception {
        Logger2.warn(error, "getLockedDevices failed");
    }

    private void clearPendingItems() throws Exception {
        // Runs first in refreshAllDiaries, so a source that yields no row leaves its item null
        // instead of keeping a previous value.
        pendingBpItem = null;
        pendingEkgItem = null;
        pendingWeightItem = null;
    }

    /**
     * Merges into the held map in place. Keys from a new range overwrite matching keys, and other
     * keys are kept. setValue is used because this runs on the main thread.
     */
    private void mergeSummaryCounts(HashMap<String, Integer> summaryCounts) {
        HashMap<String, Integer> currentList = this.summaryCounts.getValue();
        if (currentList != null) {
            // For example, a held map of {a=1, b=2} and a new result of {b=5, c=1} give {a=1, b=5,
            // c=1}. Passing the same map instance to setValue still notifies observers.
            currentList.putAll(summaryCounts);
            this.summaryCounts.setValue(currentList);
        } else {
            this.summaryCounts.setValue(summaryCounts);
        }
    }

    private boolean isKmcVersionValid() {
        // Splitting on dots gives "5", "44" and the remainder, so the first two parts join to
        // "5.44", which is parsed as a double.
        String[] versionParts = "5.44.1-3c4c0ce0b4".split("\\.");
        if (versionParts.length >= 2) {
            try {
                double safeAppVersion = Double.parseDouble(versionParts[0] + "." + versionParts[1]);
                if (safeAppVersion == aiv2Version) {
                    return true;
                }
            } catch (Exception ex) {
                // A parse failure is logged and the method falls through to false.
                Logger2.warn(ex, "isValidAppVersionToShowKMC: Version parsing exception");
            }
        }
        return false;
    }

    private static void refreshAuthToken() throws Exception {
        // Every Throwable is caught and reported here, so the Completable built in refreshStatus
        // completes normally even when the call fails.
        try {
            WebAppService.getInstance().fetchConnectionStatus("RestController.autoAuthtoken");
        } catch (Throwable e) {
            Logger2.report(e, "refreshStatus exception");
        }
    }

    /**
     * Needs the account type checked below plus both a start date and an end date. For daysWindow
     * 14, a 30-day program with 10 days left passes (30 ≥ 19 and 10 ≤ 14); a 15-day program never
     * does (15 < 19).
     */
    private boolean isKardiaProActive(UserProfile profile, int daysWindow) {
        PlanStatus planStatus = profile.getPlanStatus();
        if (planStatus == null) return false;
        if (planStatus.getAccountType() != AccountType.KARDIA_PRO) {
            return false;
        }
        if (planStatus.getKProProgramStartDate() == null) {
            return false;
        }
        if (planStatus.getProgramEndsAt() == null) {
            return false;
        }
        int totalDays = AppUtils.daysBetween(planStatus.getKProProgramStartDate(), planStatus.getProgramEndsAt());
        int remainingDays = AppUtils.daysBetween(DateTime.now(), planStatus.getProgramEndsAt());

        return totalDays >= (daysWindow + 5) && remainingDays <= daysWindow;
    }

    private static void logConnectionStatusError(Throwable error) throws Exception {
        Logger2.report(error, "refreshStatus: Could not save connection status");
        ErrorReporter.INSTANCE.recordException(error);
    }

    /**
     * Extract the user out of a Result, or an error.
     */
    private static SingleSource<UserId> unwrapUserResult(Result<UserId> userResult) throws Exception {
        // Checks in order: a transport error, then a non-2xx reply (wrapped as HttpException),
        // then a missing body; only a 2xx reply with a body yields the user.
        if (userResult.error() != null) {
            return Single.error(userResult.error());
        } else if (userResult.response() != null) {
            if (!userResult.response().isSuccessful()) {
                return Single.error(new HttpException(userResult.response()));
            }
            UserId user = userResult.response().body();
            if (user != null) {
                return Single.just(user);
            }
            return Single.error(new NullPointerException("GET/user with no response body"));
        }
        return Single.error(new NullPointerException("Neither a response nor an error"));
    }

    /**
     * Updates and saves the stored UserProfile from the given UserId.
     */
    private UserProfile buildUserProfile(UserId userId) throws Exception {
        // Loads the stored profile, merges the server user into it and saves it before isKProUser
        // is updated, so the field matches what was just persisted.
        UserProfile newUserProfile = new UserProfile().load2().updateFromUserId(userId).save();
        isKProUser = Boolean.TRUE.equals(newUserProfile.shopifyEnabled);
        return newUserProfile;
    }

    private void onUserRefreshed(Result<UserId> userResult) throws Exception {
        // Only a response with a body is applied; the profile is merged and saved before
        // showPromptD is posted from the io thread.
        if (userResult.response() != null) {
            if (userResult.response().body() != null) {
                UserId userId = userResult.response().body();
                UserProfile newData = new UserProfile().load2();
                newData.updateFromUserId(userId).save();
                showPromptD.postValue(true);
            }
        }
    }

    private void disposeSession() {
        // Safe to call repeatedly: a null or already disposed subscription is skipped.
        if (sessionDisposable != null && !sessionDisposable.isDisposed()) {
            sessionDisposable.dispose();
        }
    }

    private void applyNagPreference(UserSettings settings) throws Exception {
        if (settings != null && settings.getLastShownAt() == null) {
            // Boolean.parseBoolean yields true only for the text "true" in any case; any other
            // value, or null, posts false.
            showPromptC.postValue(Boolean.parseBoolean(settings.getValue()));
        }
    }

    private void onMigrationComplete(List takes) throws Exception {
        // The appointment list is not read; any successful sync result sets migrationDone on the
        // main thread.
        migrationDone.setValue(true);
    }

    private void shouldShowPromo(UserSettings settings) throws Exception {
        // All four must hold: the setting is Active (case-insensitive), has never been shown, and
        // the stored profile is on the higher tier.
        if (settings != null && UserSettings.UserSettingStatus.Active.getValue().equalsIgnoreCase(settings.getStatus())
                && settings.getLastShownAt() == null && UserProfile.load().isKardiaCarePlusHigherTier()) {
            showPromptB.postValue(true);
        }
    }

    private static void logLockedDbError(Throwable error) throws Exception {
        Logger2.warn(error, "getAllLockedDevicesFromDB failed");
    }

    private static void onCountResult(Integer count) throws Exception {
        // A count of zero means nothing is pending sync; then the three first-run tooltip and hint
        // preferences are marked as shown.
        if (count < 1) {
            AppPreferencesActivity.setWhatIsThis(AliveECGApp.getAppContext(), true);
            AppPreferencesActivity.setEcgHistoryTooltipShown(true);
            AppPreferencesActivity.setEcgDetailsTooltipShown(true);
        }
    }

    private static List loadLockedDevices() throws Exception {
        // Returns every appointment the manager holds; loadScheduledAppointments publishes this
        // list as scheduledAppointments.
        TelekardiaManager manager = new TelekardiaManager();
        return manager.getAllAppointments();
    }

    private Flowable<com.evdabex.aliveecg.kardiav2.model.diary.ActivityDiaryItem> fetchActivityRecords(
            boolean fullSync, DateTime selectedDate) {
        return ActivityRepository.getInstance(AliveECGApp.getAppContext()).getActivities(fullSync, selectedDate)
                .map(com.evdabex.aliveecg.kardiav2.model.diary.ActivityDiaryItem::fromActivitiessRecord)
                .map(MainActivityViewModel::identityActivity)
                .subscribeOn(Schedulers.io());
    }

    private static com.evdabex.aliveecg.kardiav2.model.diary.ActivityDiaryItem identityActivity(com.evdabex.aliveecg.kardiav2.model.diary.ActivityDiaryItem item) throws Exception {
        return item;
    }


    private void postLockedDevices(List takes) throws Exception {
        // Called on the main thread via observeOn, so setValue is allowed here.
        scheduledAppointments.setValue(takes);
    }

    private Flowable<BPDiaryItem> fetchBpRecords(DateTime selectedDate) {
        return BpRepository.getInstance(AliveECGApp.getAppContext()).getBpByDay(selectedDate)
                .map(BPDiaryItem::fromBPRecord)
                .map(MainActivityViewModel::identityBp)
                .subscribeOn(Schedulers.io());
    }

    private static BPDiaryItem identityBp(BPDiaryItem item) throws Exception {
        return item;
    }

    private Flowable<BloodSugarDiaryItem> fetchBloodSugarRecords(DateTime selectedDate) {
        return BloodSugarRepository.getInstance(AliveECGApp.getAppContext()).getForDate(selectedDate)
                .map(BloodSugarDiaryItem.Companion::fromBloodSugarRecord)
                .map(MainActivityViewModel::identityBloodSugar)
                .subscribeOn(Schedulers.io());
    }

    private static BloodSugarDiaryItem identityBloodSugar(BloodSugarDiaryItem item) throws Exception {
        return item;
    }

    private Flowable<EKGDiaryItem> fetchEkgRecords(DateTime selectedDate) {
        // Each cursor row becomes an EcgRecord that must pass the sync and gdprBlocked checks and
        // fall on the selected day before its over-read orders are looked up.
        return getEcgCursorFactory()
                .observeEcgRows(() -> openEkgCursor(selectedDate))
                .map(EcgRecord::fromCursor)
                .filter(MainActivityViewModel::isSynced)
                .filter(MainActivityViewModel::isNotDeleted)
                .filter(record -> isInRange(selectedDate, record))
                .map(this::pairWithWaveform)
                .map(MainActivityViewModel::toEkgDiaryItem)
                .onErrorResumeNext(MainActivityViewModel::handleEkgFetchError)
                .subscribeOn(Schedulers.io());
    }

    private Cursor openEkgCursor(DateTime selectedDate) throws Exception {
        return getEcgCursorFactory().getEcgByDay(selectedDate);
    }

    private static boolean isSynced(EcgRecord record) throws Exception {
        // Same rule as isNotPendingUpload: drops records made on basic that are neither in basic
        // local storage nor have a valid server id.
        return !record.recordedOnBasic || record.basicLocalStorage || record.isServerIdValid();
    }

    private Flowable<MedicationDiaryItem> fetchMedicationRecords(DateTime selectedDate) {
        // With medications disabled the source is empty, so the merge in loadAllDiaries completes
        // without medication items.
        if (AppUtils.isMedicationsEnabled()) {
            return DrugRepository.getInstance(AliveECGApp.getAppContext()).getDrugLogsForDay(selectedDate)
                    .map(MainActivityViewModel::fetchMedicationRecord);
        } else {
            return Flowable.empty();
        }
    }

    private static boolean isNotDeleted(EcgRecord record) throws Exception {
        return !record.gdprBlocked;
    }

    private static boolean isInRange(DateTime selectedDate, EcgRecord record) throws Exception {
        // Compares the record's own date with the selected day, on top of the day used to open the
        // cursor.
        return DateTimeUtil.isSameDay(record.toDateTime(), selectedDate);
    }

    private Flowable<NotesDiaryItem> fetchNotesRecords(boolean fullSync, DateTime selectedDate) {
        return NotesRepository.getInstance(AliveECGApp.getAppContext()).getNotes(fullSync, selectedDate)
                .map(NotesDiaryItem::fromNotesRecord)
                .map(MainActivityViewModel::identityNotes)
                .subscribeOn(Schedulers.io());
    }

    private Pair<EcgRecord, List> pairWithWaveform(EcgRecord ecgRecord) throws Exception {
        return new Pair<>(ecgRecord, waveformRepository.getOrdersForEcg(ecgRecord.serverId));
    }

    public void fetchSettingById(int id) {
        if (settingPostSubscription != null && !settingPostSubscription.isDisposed()) {
            settingPostSubscription.dispose();
        }
        // Cancels any earlier lookup so only the latest id's setting gets stamped as shown.
        settingPostSubscription = UserSettingsRepository.Companion.getInstance().getSettingById(id)
                .subscribeOn(Schedulers.io())
                .doOnError(MainActivityViewModel::reportPostError)
                .subscribe(MainActivityViewModel::markSettingShown, MainActivityViewModel::logSettingsError);
    }

    public void postSettings(List<UserSettings> settingsToSend) {
        // The subscription is not stored, so it is not cancelled in onCleared; its result goes to
        // onSettingsSynced or onPostSettingsFailed.
        WebAppService.getInstance().postUserSettings(settingsToSend)
                .subscribeOn(Schedulers.io())
                .subscribe(results -> onSettingsSynced(results), error -> onPostSettingsFailed(error));

    }

    public void postKardiaCareSetting() {
        UserSettings kardiaCareSetting = createKardiaCareSetting();
        settingsPostDisposable = WebAppService.getInstance().postUserSettings(Collections.singletonList(kardiaCareSetting))
                .subscribeOn(Schedulers.io())
                .subscribe(userSettings -> onSettingsPosted(userSettings), error -> persistFailedSetting(kardiaCareSetting, error));
    }

    /**
     * Reads the latest visible weight record and keeps it as the pending weight item.
     */
    public Completable saveLatestWeight() {
        return getEcgCursorFactory()
                .observeEcgRows(getEcgCursorFactory()::getVisibleWeightRecords)
                .firstElement()
                .map(WeightItem::fromCursor)
                .map(WeightDiaryItem::fromWeightRecord)
                .flatMapCompletable(this::setWeightItem)
                .subscribeOn(Schedulers.io());
    }

    public void refreshLockedDevices() {
        // Reloads the profile before comparing, so a plan version saved elsewhere since the last
        // call is seen.
        userProfile = userProfile.load2();
        if (userProfile.getPlanStatus() != null) {
            int userVersion = userProfile.getPlanStatus().getSubscriptionLockedDevicesVersion();
            if (subscriptionLockedDevicesVersion < userVersion) {
                // The version is recorded before the request starts, so a failed refresh is not
                // retried until the plan version rises again.
                subscriptionLockedDevicesVersion = userVersion;
                LockedDeviceRepository.INSTANCE
                        .refreshLockedDevices()
                        .doOnError(MainActivityViewModel::logLockedDevicesError)
                        .subscribe(this::onLockedDevices);
            }
        }
    }

    public Completable refreshAllDiaries() {
        // The clear runs on subscription, before the three reads start; mergeArray runs them
        // concurrently and completes when all three have, while any error ends the whole
        // Completable.
        return Completable.fromAction(this::clearPendingItems)
                .andThen(Completable.mergeArray(
                        saveFirstEkg(),
                        fetchBpRecord(),
                        saveLatestWeight()
                ).doOnError(ErrorReporter.INSTANCE::recordException));
    }

    public Completable refreshStatus() {
        // The network call runs on the io thread; errors that escape refreshAuthToken are reported
        // by the doOnError below.
        return Completable.fromAction(MainActivityViewModel::refreshAuthToken)
                .subscribeOn(Schedulers.io())
                .doOnError(MainActivityViewModel::logConnectionStatusError);
    }

    /**
     * Fetches the user from the server, saves it to the UserProfile and initialises the kit with it.
     */
    public Completable refreshUser() {
        Logger2.debug("refreshUser: Called");
        // singleOrError requires the profile stream to emit exactly one Result; the user is
        // unwrapped, saved via buildUserProfile and then passed to AuthKitInitializer.
        return WebAppService.getInstance().getUserProfile()
                .singleOrError()
                .flatMap(MainActivityViewModel::unwrapUserResult) // convert into a single result
                .map(this::buildUserProfile)
                .flatMapCompletable(AuthKitInitializer.INSTANCE::initialize)
                .doOnError(ErrorReporter.INSTANCE::recordException);
    }

    public void subscribeUserRefresh() {
        if (userRefreshDisposable != null && !userRefreshDisposable.isDisposed()) {
            userRefreshDisposable.dispose();
        }
        // Disposes any earlier refresh first so only one request is active; success reaches
        // onUserRefreshed, failure is recorded and logged.
        userRefreshDisposable = WebAppService.getInstance().getUserProfile()
                .subscribeOn(Schedulers.io())
                .doOnError(ErrorReporter.INSTANCE::recordException)
                .subscribe(this::onUserRefreshed, Logger2::error);
    }

    public HashMap<String, Integer> fetchSummaryHistory(DateTime dateTime, int noOfMonths) {
        // The range runs from the start of the UTC day noOfMonths before dateTime to the end of
        // dateTime's UTC day; both ends are sent as ISO strings.
        DateTime toDate = DateTimeUtil.endOfDayUtc(dateTime);
        DateTime startRange = dateTime.minusMonths(noOfMonths);
        startRange = DateTimeUtil.startOfDayUtc(startRange);
        String endDate = toDate.toString();
        String startDate = startRange.toString();
        fetchSummaryCounts(startDate, endDate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::mergeSummaryCounts, MainActivityViewModel::logSummaryError);
        // Returns the map as it is now; this request's counts arrive later through
        // mergeSummaryCounts.
        return summaryCounts.getValue();
    }

    public RecordSaveState getSaveState(StethIORecordingEntity stethIORecordingEntity, String overReadPublicID) {
        // Order matters: a recording kept in basic local storage wins, then a known over-read id,
        // then a dirty recording without a public id counts as still saving.
        if (stethIORecordingEntity.getBasicLocalStorage() && stethIORecordingEntity.getRecordedOnBasic()) {
            return RecordSaveState.SAVED_TO_DEVICE;
        }
        if (!TextUtils.isEmpty(overReadPublicID)) {
            return RecordSaveState.SAVED;
        }
        if (stethIORecordingEntity.isDirty() && TextUtils.isEmpty(stethIORecordingEntity.getPublicRecordingId())) {
            return RecordSaveState.SAVING;
        }
        return RecordSaveState.SAVED;
    }

    public List<DiaryItem> getDiaryItems() {
        // Returns the list itself, so later loadAllDiaries runs replace it but never change one
        // already handed out.
        return diaryItems;
    }

    public boolean isAutoSyncEnabled() {
        // Returns the stored what-is-this preference for the app context.
        return AppPreferencesActivity.isWhatIsThis(AliveECGApp.getAppContext());
    }

    public LiveData<DateTime> getSelectedDateLiveData() {
        return selectedDate;
    }

    public List<PairedDeviceEntity> getSummaryList() {
        return pairedDevices;
    }

    public void setDiaryFilter(Set<String> diaryFilter) {
        // Must not be null, since loadAllDiaries calls isEmpty on it; it applies from the next
        // loadAllDiaries call.
        this.diaryFilter = diaryFilter;
    }

    /** Re-reads the plan status from the stored profile and refetches locked devices when its version rose. */
    public void refreshPlanStatus() {
        userProfile = UserProfile.load();
        refreshLockedDevices();
    }

    /** Drops the summary counts merged so far, so the next fetchSummaryHistory starts a fresh map. */
    public void resetPaging() {
        summaryCounts.setValue(null);
    }

    /** The diary's header cards: upcoming consultations and the higher-tier welcome prompt. */
    public void refreshHomeCards() {
        loadScheduledAppointments();
        fetchPromoSettings();
    }

    /** Joins a running sync of the recordings, or starts a full one. */
    public Completable syncRecordings() {
        return SyncManager.getInstance().startEverythingSync();
    }

    public void setSelectedSection(DeviceType sectionName) {
        // Uses setValue, so callers must be on the main thread.
        selectedSection.setValue(sectionName);
    }

    public BPDiaryItem getBpItem() {
        return pendingBpItem;
    }

    public EKGDiaryItem getEkgItem() {
        return pendingEkgItem;
    }

    public void setProductWrapper(ProductWrapper wrapper) {
        productWrapper.postValue(wrapper);
    }

    public void setDeeplink(KardiaDeeplink deeplink) {
        // postValue lets this be called off the main thread; the SingleLiveEvent holds the last
        // deeplink.
        this.deeplink.postValue(deeplink);
    }

    public WeightDiaryItem getWeightItem() {
        return pendingWeightItem;
    }

    public void setUserProfile(UserProfile profile) {
        this.userProfile = profile;
    }

    public void showCalendarView() {
        navigationEvent.setValue(NavigationEvent.SHOW_CALENDAR_VIEW);
    }

    public void subscribeNewUserSetting(int id) {
        if (settingsSubscription != null && !settingsSubscription.isDisposed()) {
            settingsSubscription.dispose();
        }
        settingsSubscription = UserSettingsRepository.Companion.getInstance().getSettingById(id)
                .subscribeOn(Schedulers.io())
                .doOnError(MainActivityViewModel::reportSettingsError)
                .subscribe(this::showNewUserHint, MainActivityViewModel::reportFetchError);
    }

    public void showNavView() {
        navigationEvent.setValue(NavigationEvent.SHOW_NAV_VIEW);
    }

    public void showNavViewDefault() {
        navigationEvent.setValue(NavigationEvent.SHOW_NAV_VIEW);
    }

    public void syncDevices() {
        TelekardiaManager manager = new TelekardiaManager();
        int accessLevel = manager.getAccessLevel();
        // Users at access level 3 sync only after onboarding is complete; every other level syncs
        // straight away.
        if (accessLevel != 3 || AppointmentManager.getInstance().isOnboardingComplete()) {
            new TelekardiaManager().getSyncAppointments()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onMigrationComplete, Logger2::error);
        }
    }

    public LiveData<KardiaDeeplink> getDeeplink() {
        return deeplink;
    }

    public void handleDeeplink(KardiaDeeplink kardiaDeeplink) {
        // Only the renew-subscription deeplink leads anywhere; other deeplink types are ignored
        // here.
        if (kardiaDeeplink instanceof KardiaDeeplink.KcRenewSubscription) {
            navigationEvent.postValue(NavigationEvent.SHOW_YOUR_ACCOUNT_SCREEN);
        }
    }

    /**
     * Loads the scheduled appointments, disposing any previous load first.
     */
    public void loadScheduledAppointments() {
        disposeSession();
        sessionDisposable = Flowable.fromCallable(MainActivityViewModel::loadLockedDevices)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::postLockedDevices, Logger2::error);
    }

    public void hideJoinCard() {
        navigationEvent.setValue(NavigationEvent.HIDE_JOIN_KARDIA_CARE_CARD);
    }

    public void hideWhatIsThis() {
        navigationEvent.setValue(NavigationEvent.HIDE_WHAT_IS_THIS);
    }

    public Completable saveProfile() {
        // Loads the stored profile and hands it to AuthKitInitializer; failures are logged as
        // warnings and still reach the caller.
        UserProfile profile = new UserProfile();
        return AuthKitInitializer.INSTANCE.initialize(profile.load2())
                .doOnError(MainActivityViewModel::logAliveKitInitError);
    }

    public boolean isAutoRenewFailed() {
        PlanStatus status = UserProfile.load().getPlanStatus();
        if (status != null) {
            // A missing plan status counts as no failed renewal.
            return status.isAutomaticSubscriptionRenewFailed();
        }
        return false;
    }

    public boolean hasProgramEndDate(UserProfile profile) {
        return profile.getPlanStatus() != null && profile.getPlanStatus().getProgramEndsAt() != null;
    }

    /** Once, while the program has not ended yet. */
    public boolean shouldShowProgramEndNotice(UserProfile profile) {
        return hasProgramEndDate(profile) && profile.getPlanStatus().getProgramEndsAt().isAfterNow()
                && !AppPreferencesActivity.isProgramEndNoticeShown();
    }

    /** Once, after the program has ended. */
    public boolean shouldShowProgramEndedNotice(UserProfile profile) {
        return hasProgramEndDate(profile) && !profile.getPlanStatus().getProgramEndsAt().isAfterNow()
                && !AppPreferencesActivity.isProgramEndFinalNoticeShown();
    }

    public boolean needsKardiaCareNag(UserProfile profileNag) {
        // Either window qualifies. A 10-day program with 2 days left fails the 14-day test (10 <
        // 19) but passes the 3-day one (10 ≥ 8 and 2 ≤ 3).
        return isKardiaProActive(profileNag, 14) || isKardiaProActive(profileNag, 3);
    }

    public boolean isKardiaCareNagEligible() {
        PlanStatus planStatus = UserProfile.load().getPlanStatus();

        // A null care status makes the user ineligible even when the account type alone would
        // match one of the listed types.
        boolean isEligible = planStatus != null &&
                planStatus.getKardiaCareStatus() != null &&
                (
                        planStatus.getKardiaCareStatus().equalsIgnoreCase("kardia_care_inactive") ||
                                planStatus.getKardiaCareStatus().equalsIgnoreCase("basic") ||
                                planStatus.getAccountType() == AccountType.KARDIA_PRO ||
                                planStatus.getAccountType() == AccountType.PPP ||
                                planStatus.getAccountType() == AccountType.GRANDFATHER_PPP ||
                                planStatus.getAccountType() == AccountType.BASIC
                );

        return isEligible && !UserProfile.load().isDivorced();
    }

    /**
     * Whether more than 800 ms have passed since {@link #lastFetchMillis}.
     */
    public boolean isStale() {
        // For example, with lastFetchMillis at 1000 this stays false until the clock passes 1800.
        return System.currentTimeMillis() > lastFetchMillis + 800;
    }

    public boolean isSelectedDateValid() {
        DateTime date = selectedDate.getValue();
        // Throws NullPointerException when no date is set; otherwise true only for today's date.
        Objects.requireNonNull(date);
        return DateTimeUtil.isToday(date);
    }

    public AliveDaoFacade getDbRepository() {

        // Resolved through the entry point on each call, like getEcgCursorFactory.
        return getAppComponent().dBRepository();
    }

    public boolean shouldShowWhatsNew() {
        // All four must hold: a basic profile, the notice not yet shown, the version test in
        // isKmcVersionValid, and the profile's card flag.
        UserProfile profile = new UserProfile().load2();
        return profile.isBasic() &&
                !AppPreferencesActivity.isKcMobileWhatsNewShown() &&
                isKmcVersionValid() && profile.kardiaCardEnabled;
    }

    public boolean isKProUser() {
        UserProfile profile = new UserProfile().load2();
        // Reads the stored profile's tier; the public isKProUser field is a separate value.
        return profile.isKardiaCarePlusHigherTier();
    }

    public boolean isKCareUser() {
        UserProfile profile = new UserProfile().load2();
        return profile.isKardiaCarePlus();
    }

    public void checkWhatsNewScreen() {
        // Parses major.minor as in isKmcVersionValid; versions below 5.14 return early, while a
        // parse failure is logged and the check continues.
        String[] versionParts = "5.44.1-3c4c0ce0b4".split("\\.");
        if (versionParts.length >= 2) {
            try {
                double appVersion = Double.parseDouble(versionParts[0] + "." + versionParts[1]);
                if (appVersion < 5.14) {
                    return;
                }
            } catch (Exception ex) {
                Logger2.warn(ex, "checkForAiv2WhatsNewScreen: Version parsing exception");
            }
            UserProfile profile = new UserProfile().load2();
            // Only non-basic users without the lower care tier who have both the aiv2 flag and the
            // aiv2 feature fetch setting 107, which then feeds applyNagPreference.
            if (!profile.isBasic() && !profile.isKardiaCarePlus() && profile.aiv2 && profile.hasAiv2Feature()) {
                UserSettingsRepository.Companion.getInstance().getSettingById(107)
                        .subscribeOn(Schedulers.io())
                        .doOnError(ErrorReporter.INSTANCE::recordException)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::applyNagPreference, ErrorReporter.INSTANCE::recordException);
            }
        }
    }

    public boolean isAliveCloudLoggedIn() {
        // Needs both a non-empty validated code in preferences and a validated network.
        return !TextUtils.isEmpty(AppPreferencesActivity.getValidatedCode()) && AliveECGApp.isNetworkValidated();
    }

    public boolean shouldShowPrompt(UserProfile userProfile) {
        // Once the 14-day tooltip has been marked shown, this always returns false.
        boolean isKproTooltipDone = AppPreferencesActivity.isFourteenDayKproTooltipShown();
        if (!isKproTooltipDone) {
            return isKardiaProActive(userProfile, 14);
        }
        return false;
    }

    public void fetchPromoSettings() {
        // Setting 10 is delivered to shouldShowPromo on the main thread; errors are recorded both
        // in doOnError and in the error consumer.
        UserSettingsRepository.Companion.getInstance().getSettingById(10)
                .subscribeOn(Schedulers.io())
                .doOnError(ErrorReporter.INSTANCE::recordException)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::shouldShowPromo, ErrorReporter.INSTANCE::recordException);
    }

    public boolean shouldShowNagPrompt(UserProfile userProfile) {
        // Same pattern as shouldShowPrompt, with the 3-day tooltip flag and a 3-day window.
        boolean isKproTooltipDone = AppPreferencesActivity.isThreeDayKproTooltipShown();
        if (!isKproTooltipDone) {
            return isKardiaProActive(userProfile, 3);
        }
        return false;
    }

    public void refreshStaticData() {
        // getInstance is called with the app context before the static syncPending; the BP
        // repository's last token is then cleared.
        WeightRepository.getInstance(AliveECGApp.getAppContext());
        WeightRepository.syncPending();
        BpRepository.getInstance(AliveECGApp.getAppContext()).clearLastToken();
    }

    public boolean isBackgroundSyncOn() {
        // Tied to the build type through AppUtils.isDebugBuild rather than to a user preference.
        return AppUtils.isDebugBuild();
    }

    @Override
    protected void onCleared() {
        // Disposes the subscriptions the fields still hold and removes the forever observer, which
        // would otherwise keep this view model referenced.
        super.onCleared();
        if (nagDisposable != null && !nagDisposable.isDisposed()) {
            nagDisposable.dispose();
        }
        disposeSession();
        if (diaryItemsLiveData != null) {
            diaryItemsLiveData.removeObserver(diaryObserver);
        }
        if (settingsSubscription != null && !settingsSubscription.isDisposed()) {
            settingsSubscription.dispose();
        }
        if (settingPostSubscription != null && !settingPostSubscription.isDisposed()) {
            settingPostSubscription.dispose();
        }
        if (userRefreshDisposable != null && !userRefreshDisposable.isDisposed()) {
            userRefreshDisposable.dispose();
        }
    }

    public void refreshDbCount() {
        // The pending-sync count is read on the io thread and handled by onCountResult.
        getDbRepository().countPendingSync()
                .subscribeOn(Schedulers.io())
                .subscribe(MainActivityViewModel::onCountResult);
    }

    public LiveData<DeviceType> getSelectedTabLiveData() {
        return selectedSection;
    }

    public void setSelectedDate(DateTime dateTime) {
        // setValue requires the main thread; loadAllDiaries reads this value when it is next
        // called.
        selectedDate.setValue(dateTime);
    }

    public void toggleAutoSync() {
        // Writes the inverse of the disabled flag: when isEkgStorageDisabled returns true,
        // setEnableEkgStorage(true) is called.
        AppPreferencesActivity.setEnableEkgStorage(!AppPreferencesActivity.isEkgStorageDisabled());
    }

    public void migrateLegacyPreferences() {
        // The debug device moves from the default preferences into the app's own store, and the
        // default is reset to UNSPECIFIED so a later call finds nothing to move.
        if (AppPreferencesActivity.getDebugEkgDeviceFromDefaultPrefs() != DeviceType.UNSPECIFIED) {
            AppPreferencesActivity.setDebugEkgDevice(AppPreferencesActivity.getDebugEkgDeviceFromDefaultPrefs());
            AppPreferencesActivity.setDebugEkgDeviceDefault(DeviceType.UNSPECIFIED);
        }
        if (AppPreferencesActivity.getPairedTriangleAddress() != null) {
            AppPreferencesActivity.setPairedTriangleAddress(AppPreferencesActivity.getPairedTriangleAddress());
            AppPreferencesActivity.setPairedTriangleAddressDefault(null);
        }
    }

    public void startMedicalConditionMigration() {
        // A plain thread because migrateMedicalConditions makes a blocking network call; the
        // thread is not tracked or cancelled.
        new Thread(this::migrateMedicalConditions).start();
    }

    public Completable loadAllDiaries(boolean fullSync) {
        // The date is read once here, so changing the selection during a load does not affect it;
        // every source is built now, and the spot-sound query also runs now.
        DateTime selectedDate = this.selectedDate.getValue();
        List<Flowable<? extends DiaryItem>> sources = Arrays.asList(
                fetchEkgRecords(selectedDate),
                fetchMedicationRecords(selectedDate),
                fetchBpRecords(selectedDate),
                fetchWeightRecords(selectedDate),
                fetchNotesRecords(fullSync, selectedDate),
                fetchSymptomRecords(fullSync, selectedDate),
                fetchActivityRecords(fullSync, selectedDate),
                fetchCholesterolRecords(selectedDate),
                fetchBloodSugarRecords(selectedDate),
                fetchWelnoNiaAppointments(fullSync, selectedDate),
                fetchSpotSoundRecords(selectedDate)
        );

        // mergeDelayError lets every source finish before an error is delivered; toList then fails
        // and diaryItems keeps its previous list.
        return Flowable.mergeDelayError(sources)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(item -> diaryFilter.isEmpty() || diaryFilter.contains(item.getType().name()))
                .sorted(MainActivityViewModel::compareByRecordedAt)
                .toList()
                .map(this::setDiaryItems)
                .ignoreElement();
    }

    public void handleNagStatus(NagStatus nagStatus) {

        // A null status changes neither LiveData.
        if (nagStatus == null) {
            return;
        }

        NagStatusConfig.StatusValues status = NagStatusConfig.statuses;

        // Compared with the configured nag-one, nag-two and nag-three status strings in turn; an
        // unmatched status leaves nagState unchanged.
        if (status.getNagOneStatus().equals(nagStatus.getStatus())) {
            this.nagState.setValue(NagType.SHOW_KARDIA_CARE_NAG_ONE);
        } else if (status.getNagTwoStatus().equals(nagStatus.getStatus())) {
            this.nagState.setValue(NagType.SHOW_KARDIA_CARE_NAG_TWO);
        } else if (status.getNagThreeStatus().equals(nagStatus.getStatus())) {
            this.nagState.setValue(NagType.SHOW_KARDIA_CARE_NAG_THREE);
        }

        // Cleared after every non-null status, whether or not a nag type was chosen; uses
        // setValue, so it needs the main thread.
        this.nagStatus.setValue(null);
    }

    public void setTab(DiaryTab diaryTab) {
        // DiaryTab.WEBVIEW has no case, so it sends no navigation event.
        switch (diaryTab) {
            case DIARY:
                navigationEvent.setValue(NavigationEvent.SHOW_DIARY_SCREEN);
                break;
            case HISTORY:
                navigationEvent.setValue(NavigationEvent.SHOW_HISTORY_SCREEN);
                break;
            case CARE:
                navigationEvent.setValue(NavigationEvent.SHOW_CARE_SCREEN);
                break;
            case PROFILE:
                navigationEvent.setValue(NavigationEvent.SHOW_PROFILE_SCREEN);
                break;
            case INSIGHTS:
                navigationEvent.setValue(NavigationEvent.SHOW_INSIGHTS_SCREEN);
                break;
        }
    }

    public void checkNagEligibility() {
        UserProfile profile = new UserProfile().load2();
        PlanStatus planStatus = profile.getPlanStatus();

        // Any non-null account type other than BASIC stops here; a missing plan status or account
        // type goes on to the nag check.
        if (planStatus != null && planStatus.getAccountType() != null &&
                planStatus.getAccountType() != AccountType.BASIC) {
            Logger2.debug("KPro/KCare user - Do nothing (no nag)");
            return;
        }

        NagStatus nagStatus = AppPreferencesActivity.getKardiaCareNagStatus();
        // A stored status equal to the configured complete status stops further requests.
        if (nagStatus != null && NagStatusConfig.statuses.getCompleteStatus().equals(nagStatus.getStatus())) {
            Logger2.debug("Nag is complete - Do nothing");
            return;
        }
        if (nagDisposable != null && !nagDisposable.isDisposed()) {
            nagDisposable.dispose();
        }
        // Fetch Nag status from backend and handle the response
        nagDisposable = WebAppService.getInstance()
                .getUserNagStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleNagResponse);
    }


    /**
     * setTab maps every constant to a screen event except WEBVIEW.
     */
    public enum DiaryTab {DIARY, HISTORY, CARE, PROFILE, WEBVIEW, INSIGHTS}

    /**
     * Returned by getSaveState, which tests the cases in a fixed order.
     */
    public enum RecordSaveState {SAVED_TO_DEVICE, SAVING, SAVED}

    public void observeSummary() {
        // Replaces the field with the helper's LiveData and observes it forever; onCleared removes
        // the observer from whichever LiveData the field holds then.
        this.diaryItemsLiveData = CommonDatabaseHelper.INSTANCE.getPairedDevices();
        diaryItemsLiveData.observeForever(this.diaryObserver);
    }

    public void saveSettings(List<UserSettings> list) {
        // The list is saved locally before posting; on success only setting id 11 is marked clean
        // via markSettingSynced, and failures are logged only.
        getDbRepository().saveUserSettings(list);
        WebAppService.getInstance().postUserSettings(list).subscribeOn(Schedulers.io()).subscribe(this::markSettingSynced, MainActivityViewModel::logCholesterolPostError);
    }

    /**
     * Nag type to show on main ui.
     */
    public enum NagType {SHOW_NONE, SHOW_KARDIA_CARE_NAG_ONE, SHOW_KARDIA_CARE_NAG_TWO, SHOW_KARDIA_CARE_NAG_THREE}

    /**
     * Values for the stepValue LiveData; nothing in this class sets them.
     */
    public enum StepValue {STEP_VALUE_NONE, STEP_VALUE_2_BACK, STEP_VALUE_3_BACK, STEP_VALUE_4_BACK, STEP_VALUE_5_BACK,
        STEP_VALUE_5_BACK_TK, STEP_VALUE_6_BACK, STEP_VALUE_6_BACK_TK, STEP_VALUE_7_BACK, STEP_VALUE_3_NEXT,
        STEP_VALUE_4_NEXT, STEP_VALUE_5_NEXT, STEP_VALUE_8_NEXT, STEP_VALUE_9_NEXT, STEP_VALUE_9_BACK, STEP_VALUE_10_BACK}

    /**
     * Events sent through navigationEvent by the show, hide, setTab and handleDeeplink methods.
     */
    public enum NavigationEvent {
        SHOW_CALENDAR_VIEW, HIDE_WHAT_IS_THIS, SHOW_NAV_VIEW, HIDE_JOIN_KARDIA_CARE_CARD, SHOW_EKG_HISTORY,
        SHOW_BP_HISTORY, SHOW_RESTING_HEART_HISTORY, SHOW_WEIGHT_HISTORY, SHOW_DIARY_SCREEN, SHOW_HISTORY_SCREEN,
        SHOW_CARE_SCREEN, SHOW_PROFILE_SCREEN, SHOW_YOUR_ACCOUNT_SCREEN, SHOW_INSIGHTS_SCREEN
    }

    /**
     * Resolved through EntryPointAccessors in getAppComponent; supplies the cursor factory and the
     * database facade.
     */
    public interface AppComponent {
        EcgCursorFactory ecgCursorFactory();

        AliveDaoFacade dBRepository();
    }

}
