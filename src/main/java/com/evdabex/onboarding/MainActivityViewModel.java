/*
 * Backs the main home screen in two ways. It loads the latest EKG, blood pressure, resting heart
 * rate and weight records on IO threads into one list of home cards posted to homeCardList. It
 * also turns user actions into integer codes posted to taskID for the activity to act on. The
 * selected device, recording type and triangle scan flag are kept in the SavedStateHandle, while
 * dialog data (message id, feature id, requested review id) live in plain fields that are set
 * before the code is posted. Two Rx subscriptions and an optional video player are owned here and
 * released in onCleared.
 */
package com.evdabex.onboarding;

import cards.BpHomeCard;
import cards.EkgAiCard;
import cards.EkgHomeCard;
import cards.FooterCard;
import cards.HomeCard;
import com.evdabex.aliveecg.kardiav2.MainActivityViewModel.NagType;
import cards.RhrHomeCard;
import cards.WeightHomeCard;

import video.EkgVideoPlayer;

import android.database.Cursor;

import androidx.annotation.Keep;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.BooleanConstants;
import com.evdabex.aliveecg.EcgRecord;
import com.evdabex.aliveecg.LoggingConfig;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.bluetooth.IxdadexDeviceManager;
import com.evdabex.data.models.BpDatabaseItem;
import com.evdabex.data.models.Event;
import com.evdabex.data.models.RecordingType;
import com.evdabex.data.models.WeightItem;

import app.data.CursorParser;
import app.data.EcgCursorFactory;

import com.evdabex.telekardia.utils.AppUtils;
import analytics.Optional2;

import logging.Logger2;

import device.DeviceType;

import dagger.hilt.android.EntryPointAccessors;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

@Keep
public class MainActivityViewModel extends ViewModel {

    /**
     * Used with EntryPointAccessors to get the cursor factory from the application, since the
     * constructor receives only a SavedStateHandle.
     */
    public interface CursorFactoryEntryPoint {
        EcgCursorFactory getEcgCursorFactory();
    }

    /**
     * The observer reads fields such as alertDialogMessageId or featureDescID when a code arrives,
     * so those fields are always set before the code is posted.
     */
    public final MutableLiveData<Integer> taskID = new MutableLiveData<>();
    public final MutableLiveData<List<HomeCard<?>>> homeCardList = new MutableLiveData<>();

    private static final String SELECTED_DEVICE = "selectedDevice";
    private static final String RESTRICT_SCAN_TRIANGLE = "restrictScanTriangle";
    private static final String RECORDING_TYPE = "recordingType";

    /**
     * Each subscription is disposed before it is replaced and again in onCleared, so at most one
     * load of each kind stays live.
     */
    private Disposable associatedEkgSubcription;
    private Disposable listLoadSubscription;
    private NagType currentNag;
    private final SavedStateHandle savedStateHandle;

    private int alertDialogMessageId;
    private int featureDescID;
    private String requestedEcgcReviewID;
    private EkgVideoPlayer ekgVideoPlayer;

    /**
     * Set at the start of refreshHomeCards, so the list observer reads the flags that belong to
     * the list it receives.
     */
    private boolean homeCardSkipDiff;

    private boolean homeCardScrollToTop;

    public MainActivityViewModel(SavedStateHandle savedStateHandle) {
        this.savedStateHandle = savedStateHandle;
    }

    /**
     * Looked up through the entry point on every call; nothing is cached.
     */
    private EcgCursorFactory getEcgCursorFactory() {
        return getHiltEntryPoint().getEcgCursorFactory();
    }

    private CursorFactoryEntryPoint getHiltEntryPoint() {
        return EntryPointAccessors.fromApplication(AliveECGApp.getAppContext().getApplicationContext(), CursorFactoryEntryPoint.class);
    }

    /**
     * Reads the BP rows at subscription time, keeps the first row that is not deleted and maps it
     * to a BpHomeCard; an empty cursor yields a card holding null. The item is already read when
     * the try-with-resources closes the cursor.
     */
    private Flowable<HomeCard<BpDatabaseItem>> getLatestBPCard() {
        return Flowable.<Optional2<BpDatabaseItem>>defer(() -> {
                    try (Cursor bpItemCursor = getEcgCursorFactory().getAllBpRecordsCursor()) {
                        BpDatabaseItem item = null;
                        // skip deleted entries; if every entry is deleted the last one read is kept
                        while (bpItemCursor.moveToNext()) {
                            item = BpDatabaseItem.from(bpItemCursor);
                            if (!item.isDeleted()) {
                                break;
                            }
                        }
                        return item != null ? Flowable.just(new Optional2<>(item)) : Flowable.just(new Optional2<>(null));
                    }
                }
        ).map(f -> new BpHomeCard(f.getValue()));
    }

    /**
     * Builds the EKG card lazily. Each paid-events row is parsed into an event, and each event's
     * record is loaded in order through concatMap. Resting-heart-rate and GDPR-blocked records are
     * dropped, and firstElement keeps only the first record left. The Optional2 wrapper's value,
     * which may be null, goes to the card. BP availability is read once when this chain is built,
     * not when it runs.
     */
    private Flowable<HomeCard<EcgRecord>> getLatestEkgCard() {
        boolean tempIsBPAvailable = IxdadexDeviceManager.getInstance().findSupportedBpEntry() != null;
        final EcgCursorFactory factory = getEcgCursorFactory();
        boolean isBPAvailable = tempIsBPAvailable;
        Flowable<HomeCard<EcgRecord>> cardFlowable = Flowable.defer(() -> factory.observeEcgRows(factory::getEventsPaidOnly))
                .map(c -> CursorParser.parseEventMaybeClose(c, false))
                .concatMap(event -> factory.observeEcgRows(() -> factory.getEcgRecord(event.getId())))
                .map(EcgRecord::fromCursor)
                .filter(r -> !r.isRestingHeartRate)
                .filter(r -> !r.gdprBlocked)
                .firstElement()
                .doAfterSuccess(record -> Logger2.debug("getEventsPaidOnly: %s", record.serverId))
                .compose(Optional2::wrap)
                .doAfterSuccess(ecgRecord -> Logger2.debug("getEventsPaidOnly: %s", ecgRecord))
                .toFlowable()
                .map(ecgRecord -> {
                    // The AI card is used only when mockPaymentsEnabled is set and a supported BP
                    // entry was found; otherwise the plain EKG card is used.
                    if (LoggingConfig.mockPaymentsEnabled && isBPAvailable) {
                        return new EkgAiCard(ecgRecord.getValue());
                    } else {
                        return new EkgHomeCard(ecgRecord.getValue());
                    }
                });
        return cardFlowable;

    }

    /**
     * Emits a filled RhrHomeCard only when rows exist and the stored lock status is 2; an empty
     * cursor or any other status gives an empty card. The first row is read before the
     * try-with-resources closes the cursor.
     */
    private Flowable<HomeCard<EcgRecord>> getLatestRhrCard() {
        return Flowable.defer(() -> {
            // get rhr card model
            try (Cursor cursor = getEcgCursorFactory().getRhrEcgRecords();) {
                if (cursor.getCount() > 0) {
                    if (UserProfile.getStoredLockStatus() == 2) {
                        cursor.moveToFirst();
                        EcgRecord record = new EcgRecord();
                        record.readFromCursor(cursor);
                        return Flowable.just(new RhrHomeCard(record));
                    }
                }
                return Flowable.just(new RhrHomeCard());
            }
        });
    }

    /**
     * Uses the first visible weight row; an empty cursor gives a card holding null.
     */
    private Flowable<HomeCard<WeightItem>> getLatestWeightCard() {
        return Flowable.<Optional2<WeightItem>>defer(() -> {
                    try (Cursor weightItemCursor = getEcgCursorFactory().getVisibleWeightRecords()) {
                        if (weightItemCursor.getCount() > 0) {
                            weightItemCursor.moveToFirst();
                            return Flowable.just(new Optional2<>(WeightItem.fromCursor(weightItemCursor)))
                                    .doOnNext(f -> {
                                        if (f.getValue() != null) {
                                            // A height of zero or below is replaced with the
                                            // profile height before the card is built, so the card
                                            // never shows a non-positive height read from the row.
                                            if (f.getValue().getHeightCm() <= 0.0F) {
                                                UserProfile profile = new UserProfile().load2();
                                                f.getValue().setHeight(profile.height);
                                            }
                                        }
                                    });
                        } else {
                            return Flowable.just(new Optional2<>(null));
                        }
                    }
                }
        ).map(f -> new WeightHomeCard(f.getValue()));
    }

    private boolean isRecordingComplete() {
        int milestone = AppPreferencesActivity.getOnboardingMilestone();
        // Milestone 2 or -1 counts as complete; 0, 1 and any other value do not.
        return milestone == 2 || milestone == -1;
    }

    /**
     * Always false when the stored lock status is 1. Otherwise it is true for an UNSPECIFIED
     * device, or when mockPaymentsEnabled is set and no supported BP entry exists; because &&
     * binds tighter than ||, that BP case applies to any device.
     */
    private boolean needDeviceSetup(DeviceType device) {
        return UserProfile.getStoredLockStatus() != 1 && (device == DeviceType.UNSPECIFIED || LoggingConfig.mockPaymentsEnabled && IxdadexDeviceManager.getInstance().findSupportedBpEntry() == null);
    }

    public int getAlertDialogMessageId() {
        return alertDialogMessageId;
    }

    public NagType getCurrentNag() {
        return null;
    }

    public void setCurrentNag(NagType currentNag) {
    }

    public EkgVideoPlayer getEkgVideoPlayer() {
        return ekgVideoPlayer;
    }

    public int getFeatureDescID() {
        return featureDescID;
    }

    public RecordingType getRecordingType() {
        return savedStateHandle.get(RECORDING_TYPE);
    }

    public String getRequestedEcgcReviewID() {
        return requestedEcgcReviewID;
    }

    /**
     * getPlanStatus is called before the profile is loaded; the insights flag then picks code 13
     * or 14.
     */
    public void goToInsights() {
        AliveECGApp.getInstance().getPlanStatus();
        if (UserProfile.load().ekgAndBpInsights) {
            taskID.setValue(13);
        } else {
            taskID.setValue(14);
        }
    }

    /**
     * Only these four types map to codes; any other type posts nothing.
     */
    public void goToJournal(RecordingType recordingType) {
        switch (recordingType) {
            case NORMAL:
                taskID.setValue(8);
                break;
            case WEIGHT:
                taskID.setValue(11);
                break;
            case BLOOD_PRESSURE:
                taskID.setValue(9);
                break;
            case RESTING_HEART_RATE:
                taskID.setValue(10);
                break;
        }
    }

    public void goToMedication() {
        taskID.setValue(18);
    }

    public void goToRecord(RecordingType recordingType) {
        // The type is stored before branching, so getRecordingType returns it even when no code is
        // posted.
        savedStateHandle.set(RECORDING_TYPE, recordingType);
        switch (recordingType) {
            case NORMAL:
            case RESTING_HEART_RATE: {
                DeviceType device = AppPreferencesActivity.getDebugEkgDevice();
                if (device == DeviceType.UNSPECIFIED && UserProfile.getStoredLockStatus() == 1) {
                    // no device chosen yet: default to KDM for this lock status
                    device = DeviceType.KDM;
                    AppPreferencesActivity.setDebugEkgDevice(device);
                }
                // Example, when the lock status is 0 and the BP case does not apply: UNSPECIFIED
                // posts 0; TRIANGLE at milestone 1 posts 3; TRIANGLE at milestone 2, or any other
                // device, posts 1 for SAKURA_ONE and 2 otherwise.
                if (needDeviceSetup(device)) {
                    taskID.setValue(0);
                } else if (isRecordingComplete() || device != DeviceType.TRIANGLE) {
                    if (device == DeviceType.SAKURA_ONE) {
                        taskID.setValue(1);
                    } else {
                        taskID.setValue(2);
                    }
                } else {
                    taskID.setValue(3);
                }
                break;
            }
            case WEIGHT:
                taskID.setValue(4);
                break;
            case BLOOD_PRESSURE:
                taskID.setValue(5);
                break;
        }
    }

    public boolean isHomeCardScrollToTop() {
        return homeCardScrollToTop;
    }

    public boolean isHomeCardSkipDiff() {
        return homeCardSkipDiff;
    }

    public boolean isNeedDevicePrompt() {
        // True only when setupEKGDevice last stored KDM and the welcomed flag is not set.
        return savedStateHandle.get(SELECTED_DEVICE) == DeviceType.KDM && !AppPreferencesActivity.isKardiaWelcomed();
    }

    /**
     * Defaults to true when the key is absent; only the milestone-2 triangle path in
     * setupEKGDevice stores false.
     */
    public boolean isRestrictScanTriangle() {
        if (!savedStateHandle.contains(RESTRICT_SCAN_TRIANGLE)) {
            return true;
        }
        return savedStateHandle.get(RESTRICT_SCAN_TRIANGLE);
    }

    @Override
    public void onCleared() {
        if (associatedEkgSubcription != null && !associatedEkgSubcription.isDisposed()) {
            associatedEkgSubcription.dispose();
        }

        // The list subscription is read into a local; the field is set to null only when that
        // subscription was still live.
        Disposable lastLoadSubscription = listLoadSubscription;

        if (lastLoadSubscription != null && !lastLoadSubscription.isDisposed()) {
            lastLoadSubscription.dispose();
            listLoadSubscription = null;
        }
        releaseEkgVideoPlayer();
        // reset restrictScanTriangle flag
        savedStateHandle.remove(RESTRICT_SCAN_TRIANGLE);
        super.onCleared();
    }

    /**
     * Each card loader subscribes on the IO scheduler, and concat subscribes to them one after
     * another, so concat order is card order. BP comes first when mockPaymentsEnabled is set and
     * no BP entry is found, and EKG comes first otherwise, followed by RHR, weight and a footer.
     * toList gathers all cards into one list posted on the main thread. An error in any loader
     * drops the whole list and is only logged.
     */
    public void refreshHomeCards(boolean skipDiff, boolean scrollToTop) {

        homeCardSkipDiff = skipDiff;
        homeCardScrollToTop = scrollToTop;

        boolean isBPAvailable = IxdadexDeviceManager.getInstance().findSupportedBpEntry() != null;
        Flowable<HomeCard<EcgRecord>> latestRhrCard = getLatestRhrCard().subscribeOn(Schedulers.io());
        Flowable<HomeCard<EcgRecord>> latestEkgCard = getLatestEkgCard().subscribeOn(Schedulers.io());
        Flowable<HomeCard<WeightItem>> latestWeightCard = getLatestWeightCard().subscribeOn(Schedulers.io());
        Flowable<HomeCard<BpDatabaseItem>> latestBpCard = getLatestBPCard().subscribeOn(Schedulers.io());
        Flowable<HomeCard<?>> latestCards = Flowable.empty();
        if (LoggingConfig.mockPaymentsEnabled && !isBPAvailable) {
            latestCards = latestCards.concatWith(Flowable.concat(latestBpCard, latestEkgCard, latestRhrCard, latestWeightCard));
        } else {
            latestCards = latestCards.concatWith(Flowable.concat(latestEkgCard, latestBpCard, latestRhrCard, latestWeightCard));
        }
        latestCards = latestCards.concatWith(Flowable.just(new FooterCard()));

        // Disposing the previous load stops a slower earlier refresh from overwriting the result
        // of this one.
        if (listLoadSubscription != null && !listLoadSubscription.isDisposed()) {
            listLoadSubscription.dispose();
        }
        listLoadSubscription = latestCards
                .toList()
                .toFlowable()
                .doOnNext((z) -> Logger2.debug("refreshList: threadid %d | member %s", Thread.currentThread().getId(), z))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(homeCardList::setValue, e -> Logger2.info(e, "oops"), () -> {
                });
    }

    public void releaseEkgVideoPlayer() {
        if (ekgVideoPlayer != null) {
            ekgVideoPlayer.release();
            ekgVideoPlayer = null;
        }
    }

    public void setEkgVideoPlayer(EkgVideoPlayer ekgVideoPlayer) {
        this.ekgVideoPlayer = ekgVideoPlayer;
    }

    public void setupBPDevice() {
        // The BP feature being enabled while the Ixdadex manager is unavailable leads to code 12.
        // Otherwise it records BP directly, which also saves the recording type.
        if (LoggingConfig.mockPaymentsEnabled && !IxdadexDeviceManager.getInstance().isRegionEligible()) {
            taskID.setValue(12);
        } else {
            goToRecord(RecordingType.BLOOD_PRESSURE);
        }
    }

    /**
     * The device is stored before branching, and isNeedDevicePrompt reads it later. KDM posts 2.
     * TRIANGLE posts 2, 3 or 6 for milestone 2, 1 or any other value. SAKURA_ONE posts 7 when no
     * supported BP entry is found and 1 when one is. Other devices post nothing and throw only
     * when BooleanConstants.DISABLED is true.
     */
    public void setupEKGDevice(DeviceType device) {
        savedStateHandle.set(SELECTED_DEVICE, device);
        switch (device) {
            case KDM:
                AppPreferencesActivity.setDebugEkgDevice(DeviceType.KDM);
                taskID.setValue(2);
                break;
            case TRIANGLE:
                if (AppPreferencesActivity.getOnboardingMilestone() == 2) {
                    AppPreferencesActivity.setDebugEkgDevice(DeviceType.TRIANGLE);
                    savedStateHandle.set(RESTRICT_SCAN_TRIANGLE, false);
                    taskID.setValue(2);
                } else if (AppPreferencesActivity.getOnboardingMilestone() == 1) {
                    taskID.setValue(3);
                } else {
                    taskID.setValue(6);
                }
                break;
            case SAKURA_ONE:
                if (IxdadexDeviceManager.getInstance().findSupportedBpEntry() == null) {
                    taskID.setValue(7);
                } else {
                    taskID.setValue(1);
                }
                break;
            default:
                if (BooleanConstants.DISABLED) {
                    throw new IllegalArgumentException("Invalid selected device");
                }
                break;
        }
    }

    /**
     * The id is stored before loading so it can be read when 21 or 22 arrives, and any earlier
     * load is disposed first. The result is handled on the main thread: a deleted record posts 21
     * with the unavailable message. A record made on basic without local storage and with no
     * events posts 21 with the not-stored message. Any other record posts 22, and any error falls
     * back to the unavailable message with 21.
     */
    public void showEkgAssociatedWithBp(String ecgId) {
        this.requestedEcgcReviewID = ecgId;
        if (associatedEkgSubcription != null && !associatedEkgSubcription.isDisposed()) {
            associatedEkgSubcription.dispose();
        }
        associatedEkgSubcription = AppUtils.loadEcgWithEvents(ecgId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        pair -> {
                            EcgRecord ekg = pair.first;
                            List<Event> eventList = pair.second;
                            if (ekg.deleted) {
                                // deleted ECG: show the alert dialog
                                alertDialogMessageId = StringResources.ekg_unavailable;
                                taskID.setValue(21);
                            } else if (ekg.recordedOnBasic
                                    && !ekg.basicLocalStorage
                                    && (eventList == null || eventList.isEmpty())) {
                                alertDialogMessageId = StringResources.ekg_not_stored_locally;
                                taskID.setValue(21);
                            } else {
                                taskID.setValue(22);
                            }
                        },
                        error -> {
                            Logger2.info(error, "Error getting EKG object");
                            alertDialogMessageId = StringResources.ekg_unavailable;
                            taskID.setValue(21);
                        }
                );
    }

    public void showLearnMoreDeterminationsDialog() {
        taskID.setValue(20);
    }

    public void showMedsOnboarding() {
        taskID.setValue(19);
    }

    public void showPremiumFeatureDialog(int featureDescID) {
        // Stored before code 15 is posted, so the dialog reads the new id.
        this.featureDescID = featureDescID;
        taskID.setValue(15);
    }

    public void showPremiumInfo() {
        taskID.setValue(13);
    }

    public void startSubscriptionPaymentFlow() {
        taskID.setValue(17);
    }

    public void startUpdatePaymentFlow() {
        taskID.setValue(16);
    }
}
