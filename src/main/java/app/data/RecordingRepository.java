/*
 * Turns a finished recording and its algorithm evaluation into a saved Event and a linked
 * EcgRecord. It also offers Rx wrappers for reading and saving events and records and for
 * replacing an event's tags. saveRecording builds the record from the RecordResult, the
 * EvaluationResult, the device config, the settings and the stored user profile. It saves a fresh
 * Event first, then gives the record that event's row id and saves the record. Saves and reads go
 * through an EcgCursorFactory looked up via Hilt on each call, while tag replacement goes through
 * the EventQueries singleton. The Single-returning methods use fromCallable, so work happens only
 * on subscription; only tagEvent picks its own scheduler.
 */
package app.data;

import app.util.Pair2;

import android.content.Context;

import com.evdabex.ai.AlgorithmDetermination;
import com.evdabex.ai.ClassifierData;
import com.evdabex.ai.EvaluationResult;
import com.evdabex.ai.InversionData;
import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.EcgRecord;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.data.models.Event;
import com.evdabex.data.models.EventTag;
import com.evdabex.data.models.RecordingType;
import com.evdabex.data.models.Tag;
import com.evdabex.data.models.TranscriptionStatus;
import com.evdabex.data.models.ai.AlgorithmData;
import com.evdabex.data.models.ai.IdentityData;
import com.evdabex.ecg.record.RecordResult;
import com.evdabex.ecg.record.RecordingConfig;
import com.evdabex.ecg.record.RecordingSettings;
import com.evdabex.api.FilterType;

import org.reactivestreams.Publisher;

import logging.Logger2;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import com.evdabex.telekardia.utils.AppUtils;
import analytics.KaiVersion;

import dagger.hilt.android.EntryPointAccessors;

import device.DeviceType;
import device.LeadsConfig;

public class RecordingRepository {

    private static RecordingRepository instance;
    private final Context app;
    /**
     * Source of replaceEventTags, used by saveEventTags. It is bound once, with the application
     * context, in the constructor.
     */
    private EventQueries store;

    private RecordingRepository(Context ctx) {
        this.app = ctx.getApplicationContext();
        this.store = EventQueries.getInstance(app);
    }

    private Pair2<Event, EcgRecord>
    saveRecording(RecordResult res, EvaluationResult eval, RecordingConfig recordingConfig, RecordingSettings settings, boolean showDetermination) {
        Logger2.debug("doSaveRecording(): Recording Result: %s", res);
        Logger2.debug("doSaveRecording(): Evaluation Result: %s", eval);
        Logger2.debug("doSaveRecording(): RecordingConfig: %s", recordingConfig);
        Logger2.debug("doSaveRecording(): RecordingSettings: %s", settings);
        Logger2.debug("doSaveRecording(): saveDisplayResult: %b", showDetermination);

        // The device type and lead configuration together give the stored deviceType, through
        // AppUtils.resolveDeviceType.
        final DeviceType deviceType = recordingConfig.selectedDevice;
        final LeadsConfig leadsConfig = recordingConfig.deviceLeads;
        // The profile is loaded anew on every save. Its userType later chooses between the basic
        // flow and the full profile copy.
        UserProfile up = new UserProfile().load2();
        RecordingType recordingType = RecordingType.NORMAL;
        // Stored as an int flag: 1 for FilterType.ENHANCED, 0 for any other filter.
        final int filter = settings.previewFilter == FilterType.ENHANCED ? 1 : 0;
        // Integer math, truncating at each step. For example, lead1SampleCount 18000 gives 18000 * 1000
        // / 300 = 60000, then / 2 = 30000 ms. The product stays within int range only while
        // lead1SampleCount is at most 2,147,483.
        final int duration = (eval.lead1SampleCount * 1000 / 300) / 2;
        // Date and offset are copied from the RecordResult into the record. The Event made in
        // createEvent gets the same date but computes its own offset from the device time zone.
        final long dateRecorded = res.getDateTimeUtcMillis();
        final int tzOffset = res.getTimezoneOffset();

        /* Common ECG Metadata */
        EcgRecord ecgRecord = new EcgRecord();
        ecgRecord.dirty = true;
        ecgRecord.uuid = eval.recordingUuid;
        ecgRecord.dateRecorded = dateRecorded;
        ecgRecord.timeZoneOffset = tzOffset;
        ecgRecord.durationMs = duration;
        ecgRecord.deviceType = AppUtils.resolveDeviceType(deviceType, leadsConfig);
        ecgRecord.recordingDevice = res.getRecordingDeviceData();

        InversionData invrData = eval.getData(InversionData.class);
        // The inversion flag comes from InversionData when present, and true means its result
        // value is exactly 1. Otherwise the ClassifierData inverted value is used if there is one.
        // If neither exists, the record keeps its default.
        if (invrData != null) {
            boolean isInverted = invrData.getResult().getValue() == 1;
            ecgRecord.inverted = isInverted;
        } else {
            Logger2.warn("doSaveRecording(): No inversion result");
            ClassifierData cd = eval.getData(ClassifierData.class);
            if (cd != null && cd.getInverted() != null) {
                ecgRecord.inverted = cd.getInverted();
            }
        }

        /* Algorithm metadata */
        AlgorithmDetermination algoDetermination;

        // The determination is stored only when the classifier returned a result. When it did not,
        // NO_ANALYSIS is used here only to pick the heart rate, and the record keeps its default
        // determination.
        if (showDetermination) {
            Logger2.info("doSaveRecording(): Saving determination and HR");
            ClassifierData classifyData = eval.getData(ClassifierData.class);

            Logger2.debug("doSaveRecording(): Classify Result %s", classifyData);

            if (classifyData != null && classifyData.getResult() != null) {
                algoDetermination = classifyData.getResult().getDetermination();
                ecgRecord.algorithmDetermination = algoDetermination;
            } else {
                algoDetermination = AlgorithmDetermination.NO_ANALYSIS;
                Logger2.warn("doSaveRecording(): No/Bad Classify Result: %s", classifyData);
            }

            if (AppUtils.isAnyOf(algoDetermination, AlgorithmDetermination.UNREADABLE, AlgorithmDetermination.SHORT,
                    AlgorithmDetermination.LONG, AlgorithmDetermination.NO_ANALYSIS)) {
                // Don't store HR for these determinations
                Logger2.info("doSaveRecording(): Skipping HR for determination %s", algoDetermination);
                ecgRecord.heartRate = 0f;
            } else {
                // Any other determination stores the average heart rate from the evaluation. For
                // example, a normal result with an average of 72 is stored as 72.
                ecgRecord.heartRate = eval.averageHeartRate;
            }
        } else {
            Logger2.debug("doSaveRecording(): Algo Result data was not saved");
            ecgRecord.heartRate = 0f;
        }

        // Algorithm Data
        AlgorithmData algoData = new AlgorithmData();
        // All three algorithm data objects are stored whether or not showDetermination is set. Any
        // the evaluation lacks stay null.
        algoData.setClassifierData(eval.getData(ClassifierData.class));
        algoData.setIdentityData(eval.getData(IdentityData.class));
        algoData.setInversionData(eval.getData(InversionData.class));
        Logger2.debug("Final Algorithm Data is %s", algoData);

        ecgRecord.algorithmData = algoData;
        ecgRecord.filterType = filter;

        // A userType of 0 copies only the physician name and institution, each only when non-null.
        // Any other type gets the whole profile through applyUserProfile.
        boolean basicFlow = up.userType == 0;

        if (basicFlow) {
            if (up.physicianName != null) {
                ecgRecord.physicianName = up.physicianName;
            }
            if (up.physicianInstitution != null) {
                ecgRecord.physicianInstitution = up.physicianInstitution;
            }
        } else {
            ecgRecord.applyUserProfile(up);
        }
        ecgRecord.setRecordedByUser(true);

        if (AppPreferencesActivity.isEkgStorageDisabled()) {
            Logger2.debug("doSaveRecording(): Storage disabled.  Flagging for safety");
            // Set when EKG storage is turned off in preferences, so the saved record carries that
            // state.
            ecgRecord.gdprBlocked = true;
        }

        if (recordingType == RecordingType.RESTING_HEART_RATE) {
            ecgRecord.isRestingHeartRate = true;
        }

        if (settings.voiceEnabled) {
            // With voice enabled, the record is marked NEED_UPLOAD for transcription. Otherwise it
            // is marked NO_VOICE.
            ecgRecord.transcriptionStatus = TranscriptionStatus.NEED_UPLOAD;
        } else {
            ecgRecord.transcriptionStatus = TranscriptionStatus.NO_VOICE;
        }

        /* Set basic mode flags, if dealing with a Basic user */
        if (!basicFlow) {
            // Only reached outside the basic flow. Both basic-mode flags are set together when
            // AppUtils reports a basic user.
            if (AppUtils.isBasicUser()) {
                Logger2.debug("User is basic.  Setting the flags");
                ecgRecord.recordedOnBasic = true;
                ecgRecord.basicLocalStorage = true;
            }
        }

        /* Algorithm metadata */
        ecgRecord.algorithmPackage = KaiVersion.kaiVersion();
        // Needs ClassifierData in the evaluation. Without it the package version keeps its
        // default. For example, versions 1, 2 and 3 produce "1.2.3".
        ClassifierData cd = ecgRecord.algorithmData.getClassifierData();
        if (cd != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(cd.getKardiaAiVersionMajor()).append(".").append(cd.getKardiaAiVersionMinor()).append(".").append(cd.getKardiaAiVersionRev());
            ecgRecord.algorithmPackageVersion = sb.toString();
        }

        Logger2.debug("ecgRecord.algorithm_package %s", ecgRecord.algorithmPackage);

        // The event must be saved first, because the record needs the row id that the saved event
        // returns. The saved Event, not the local one, is used from here on.
        Event evt = createEvent(dateRecorded);
        evt = getDao().saveEvent(evt);
        Logger2.debug("doSaveRecording() saved Event %s", evt);

        ecgRecord.eventRowId = evt.getId();
        // The record returned by the DAO replaces the local one, so the pair carries the saved
        // copy.
        ecgRecord = getDao().saveEcgRecord(ecgRecord);
        Logger2.debug("doSaveRecording() saved EcgRecord %s", ecgRecord);

        return new Pair2(evt, ecgRecord);
    }

    /**
     * The DAO is looked up through EntryPointAccessors on every call rather than cached.
     */
    private EcgCursorFactory getDao() {
        return getDaoProvider().getRepository();
    }

    private DaoProvider getDaoProvider() {
        // A new entry point lookup on the application context is made for every DAO access.
        return EntryPointAccessors.fromApplication(AliveECGApp.getAppContext().getApplicationContext(), DaoProvider.class);
    }

    /**
     * Created once, lazily. Only the first caller's context is used, and only its application
     * context is kept.
     */
    public synchronized static RecordingRepository getInstance(Context context) {
        if (instance == null) {
            instance = new RecordingRepository(context);
        }
        return instance;
    }

    private Event createEvent(long date) {
        Event event = new Event();
        event.setDirty(true);
        event.setDate(date);
        // TimeZone offsets are in milliseconds, so dividing by 1000 gives seconds. For example,
        // UTC+2 gives 7,200,000 / 1000 = 7200. The offset is taken at the current moment, not at
        // the recording date.
        event.setTimezoneoffset(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000);
        // Each new event gets a fresh random UUID as its local id, which later keys its tag links.
        event.setLocalId(UUID.randomUUID().toString());
        return event;
    }

    private Publisher<EventTag> saveEventTags(Event event, List<Long> tagIds) throws Exception {
        // Tag links are written through EventQueries, keyed by the event's local id, and the
        // resulting EventTags are returned as a Publisher.
        return store.replaceEventTags(event.getLocalId(), tagIds);
    }

    private static Event setEventTags(Event event, List<EventTag> tags) throws Exception {
        // generateTagString runs after setTags, so the string is built from the new tag list.
        event.setTags(tags);
        event.generateTagString();
        return event;
    }

    private Event loadEventById(long eventId) throws Exception {
        return getDao().readEventByRowId(eventId);
    }

    private Event loadEventByLocalId(String eventLocalId) throws Exception {
        return getDao().readEventByPublicId(eventLocalId);
    }

    private Pair2
    saveRecordingCall(RecordResult res, EvaluationResult evalResult, RecordingConfig recordingConfig, RecordingSettings settings, boolean showDisplay) throws Exception {
        return saveRecording(res, evalResult, recordingConfig, settings, showDisplay);
    }


    private EcgRecord saveRecord(EcgRecord record) throws Exception {
        return getDao().saveEcgRecord(record);
    }

    private Event saveEvent(Event event) throws Exception {
        return getDao().saveEvent(event);
    }


    // ------------------------ PUBLIC API ---------------------

    public Single<Event> tagEvent(final Event event, List<Tag> tags) {
        // All tag ids are collected into one list and passed to saveEventTags in a single call.
        // For example, tags with ids 3 and 7 give [3, 7]. The EventTags that come back are set on
        // the same Event object that was passed in. An empty tag list still makes one call, with
        // an empty id list.
        return Flowable.fromIterable(tags)
                .map(Tag::getId)
                .toList()
                .flatMapPublisher(
                        longs -> saveEventTags(event, longs)
                )
                .toList()
                .map(eventTags -> setEventTags(event, eventTags))
                .subscribeOn(Schedulers.io());
    }

    public Single<Event> getEvent(long eventId) {
        // No scheduler is set, so the read runs on whatever thread subscribes. If the DAO returns
        // null, RxJava's fromCallable signals a NullPointerException.
        return Single.fromCallable(
                () -> loadEventById(eventId)
        );
    }

    public Single<Event> getEventByLocalId(String eventLocalId) {
        return Single.fromCallable(
                () -> loadEventByLocalId(eventLocalId)
        );
    }

    public Single<Pair2<Event, EcgRecord>>
    saveRecordingAsync(RecordResult res, EvaluationResult eval, boolean showDisplay, RecordingConfig recordingConfig, RecordingSettings settings) {
        // The whole save runs on the subscribing thread when subscribed, and its exceptions arrive
        // as the Single's error.
        return Single.fromCallable(
                () -> saveRecordingCall(res, eval, recordingConfig, settings, showDisplay)
        );
    }

    public Event saveEventSync(Event event) {
        // Runs right away on the calling thread, with no Rx wrapping.
        return getDao().saveEvent(event);
    }

    public Single<EcgRecord> saveRecordAsync(EcgRecord record) {
        return Single.fromCallable(
                () -> saveRecord(record)
        );
    }

    public Single<Event> saveEventAsync(Event event) {

        return Single.fromCallable(
                () -> saveEvent(event)
        );
    }

    /**
     * Hilt entry point that gives this class its EcgCursorFactory.
     */
    public interface DaoProvider {
        EcgCursorFactory getRepository();
    }
}
