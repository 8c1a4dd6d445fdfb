/*
 * Runs the app's data sync and logout as RxJava streams, coordinated on one single-thread
 * "control" scheduler. Three entry paths (full sync, ECG-event upload, tags-and-notes upload) each
 * build a merged stream of repository and upload jobs, connect it at once and store it in
 * syncCompletable, while the connect Disposable in connection marks a sync as running. A start
 * made while one runs gets the running stream back instead of a new one. Cancellation is a shared
 * flag checked by the adapters and the per-source logging, and joinSync and runAfterJoin let
 * callers wait for the running sync, or cancel it and then follow it. Logout is built once and
 * replayed to every caller until clearLogout resets it, and a WorkManager job triggers the
 * periodic background sync.
 */
package com.evdabex.sync;

import app.util2.DateTimeUtil;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.OperationCanceledException;
import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.ErrorReporter;
import com.evdabex.aliveecg.EcgRecord;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.stethio.repository.SpotSoundDetailsRepositoryImpl;
import com.evdabex.aliveecg.stethio.repository.StethIOOverReadRepositoryImpl;
import com.evdabex.data.local.db.AliveRoomDatabase;
import com.evdabex.data.models.Event;
import com.google.gson.JsonObject;

import app.data.BigSyncManager;
import app.data.EcgCursorFactory;
import app.data.EventQueries;
import app.data.RecordingRepository;

import app.webapp.WebAppService;

import logging.Logger2;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import com.evdabex.telekardia.utils.AppUtils;
import analytics.CommonDatabaseHelper;

import app.repository.MedicationAllergySync;
import app.repository.MedicationsSync;
import app.repository.SyncAdapter;
import app.repository.ActivityRepository;
import app.repository.DrugRepository;
import app.repository.FamilyHistoryRepository;
import app.repository.BpRepository;
import app.repository.UserSettingsRepository;
import app.repository.CaregiverRepository;
import app.repository.BloodSugarRepository;
import app.repository.SurgicalHistoryRepository;
import app.repository.HealthProgressRepository;
import app.repository.CholesterolRepository;
import app.repository.WeightRepository;
import app.repository.NotesRepository;
import app.repository.BpDeviceSyncRepository;
import app.repository.CarePlanTaskRepo;
import app.repository.SymptomsRepo;

public class SyncManager {
    /**
     * WorkManager runs the periodic sync only while the device is charging and has a connected
     * network.
     */
    private static final Constraints syncConstraints = new Constraints.Builder().setRequiresCharging(true)
                                                                                .setRequiredNetworkType(NetworkType.CONNECTED)
                                                                                .build();

    /**
     * The stream of the most recent sync of any kind. The start and join methods hand it back
     * while connection still holds a live Disposable, so a caller may join a sync of a different
     * kind than the one it asked for.
     */
    private Completable syncCompletable;
    /**
     * Filled lazily by getInstance and then reused for every later call.
     */
    private static SyncManager sharedInstance;

    /**
     * One worker thread with an unbounded queue, so every deferred start, join and logout step
     * runs one at a time. This keeps the check of connection and the write of syncCompletable from
     * interleaving.
     */
    private final Scheduler scheduler;

    /**
     * Read through isRecording. While true, the full and tags-and-notes syncs finish at once
     * without doing work.
     */
    private boolean recording = false;

    /**
     * Holds the replayed logout stream after the first logout. Null means the next logout call
     * builds a new one.
     */
    private final AtomicReference<Completable> logoutCompletable = new AtomicReference<>();
    /**
     * The Disposable handed over when a sync stream connects. Non-null and not disposed means a
     * sync is running, and the terminate callbacks set it back to null.
     */
    private final AtomicReference<Disposable> connection         = new AtomicReference<>();
    /**
     * Numbers the control threads, giving the names control-0, control-1 and so on.
     */
    private final AtomicInteger threadCount = new AtomicInteger(0);
    /**
     * Passed to every AliveSyncAdapter and read in checkCanceled. It is set by cancelSync and
     * runAfterJoin, and cleared when a sync terminates or a new one is built.
     */
    private final AtomicBoolean cancelRequested = new AtomicBoolean(false);

    public SyncManager() {
        this.scheduler = Schedulers.from(new ThreadPoolExecutor(1, 1, 1L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), this::newThread));
    }

    /**
     * Not synchronized. The first call creates the instance and later calls return that same one.
     */
    public static SyncManager getInstance() {
       if (sharedInstance == null) {
            sharedInstance = new SyncManager();
        }
        return sharedInstance;
    }

    /**
     * KEEP leaves an already queued "bg sync" job as it is, so calling this again doesn't reset
     * its 9-hour period. The "sync trigger" tag is what cancelBackgroundSync removes.
     */
    public void scheduleBackgroundSync() {
        WorkManager.getInstance().enqueueUniquePeriodicWork("bg sync",
                                                            ExistingPeriodicWorkPolicy.KEEP,
                                                            new PeriodicWorkRequest.Builder(SyncWorker.class, 9L, TimeUnit.HOURS).setConstraints(
                                                                    syncConstraints).addTag("sync trigger").build());
    }

    /**
     * Wraps one sync source so that its failure is logged under source_tag and reported, its
     * completion is logged, and each item it emits first checks the cancel flag. The cancel check
     * sits after the error handlers, so an OperationCanceledException thrown there goes downstream
     * without reaching them. Sources converted from a Completable emit no items, so for them the
     * check never runs.
     */
    private <T> Flowable<T> withSyncLogging(final Flowable<T> source, final String source_tag) {
        return source.doOnError(throwable -> logSyncError(source_tag, throwable)).doOnError(ErrorReporter.INSTANCE::recordException)
                     .doOnComplete(() -> logSyncComplete(source_tag)).doOnNext(it -> {
                    checkCanceled(source_tag, it);
                });
    }

    /**
     * Runs the adapter's overread-orders upload on the io scheduler and exposes it as an item-less
     * Flowable, so it can join the merged lists.
     */
    private Flowable<Object> createAutoCrsSync(final AliveSyncAdapter syncAdapter) {
        return syncAdapter.overreadOrdersCompletable().subscribeOn(Schedulers.io()).toFlowable();
    }

    /**
     * Same shape as createAutoCrsSync, but for the event upload; used by the tags-and-notes sync.
     */
    private Flowable<Object> createEventsUpload(final AliveSyncAdapter syncAdapter) {
        return syncAdapter.eventUploadCompletable().subscribeOn(Schedulers.io()).toFlowable();
    }

    /**
     * fromCallable defers uploadEcg until subscription and runs it on whichever thread subscribes,
     * since no scheduler is set here. The emitted item is the same ecgRecord.
     */
    private Flowable<EcgRecord> createEventSyncFlowable(EcgRecord ecgRecord, SupportSQLiteDatabase db, int nagStatus) {
        return Flowable.fromCallable(() -> uploadEcg(ecgRecord, db, nagStatus));
    }

    /**
     * Uploads one ECG event that the server doesn't hold yet. On a non-null response it marks the
     * ecg and events rows as synced and updates the nag status. saveEventAndRecording runs either way, possibly with a null
     * response. This mutates ecgRecord, so a second call on the same object scales timeZoneOffset
     * again.
     */
    private EcgRecord uploadEcg(EcgRecord ecgRecord, SupportSQLiteDatabase db, int firstEKGNagStatus) throws Exception {
        // The event row this recording belongs to is looked up through its eventRowId, not its own
        // rowId.
        RecordingRepository recordingRepository = RecordingRepository.getInstance(AliveECGApp.getAppContext());
        final Event e = recordingRepository.getEvent(ecgRecord.eventRowId).blockingGet();
        // getEvent(...).blockingGet() above blocks the calling thread until the event row is read.
        // An event that the server holds (it has a public id) is not posted again: its edits go
        // out as changes with the sync that follows.
        if (!TextUtils.isEmpty(e.getPublicId())) {
            return ecgRecord;
        }
        // records that already have a server id get their offset scaled by 1000
        if (!TextUtils.isEmpty(ecgRecord.serverId)) {
            ecgRecord.timeZoneOffset *= 1000;
        }

        // Upload the event
        final JsonObject newRecordingJson = WebAppService.getInstance()
                                                         .uploadEvent(e, ecgRecord);
        // A null response means the upload failed. In that case neither row is marked and the nag
        // status is left alone.
        if (newRecordingJson != null) {
            ContentValues recordCv = new ContentValues();
            recordCv.put("ecg_sync_status", "1");
            Logger2.debug("AliveSyncManager uploadEcg");

            // Marks the local ecg row as synced by rowId; the returned count is used only for a
            // log line.
            if (db.update("ecg", 1, recordCv, "_id=" + ecgRecord.rowId, null) !=1)
            {

                Logger2.debug("AliveSyncManagerEcg Status Updated");

            }

            ContentValues eventCv = new ContentValues();
            eventCv.put("ev_sync_status", "1");
            Logger2.debug("AliveSyncManager uploadEvent");

            // The events row is keyed by the event's own id, not by ecgRecord.rowId.
            if (db.update("events", 1, eventCv, "_id=" + e.getId(), null) != 1) {
                Logger2.debug("AliveSyncManagerEvent Status Updated");
            }

            // Only reached after a non-null response, so the first-ECG nag is recorded only for an
            // accepted upload.
            updateFirstEcgNagStatus(firstEKGNagStatus);
        }
        else

            {
                Logger2.warn("Upload event failed. Null response.");
            }

        // Called for both outcomes, with the current UTC time in milliseconds as the save time.
        AliveSyncAdapter.saveEventAndRecording(ecgRecord.eventRowId, ecgRecord, newRecordingJson, DateTimeUtil.nowUtc().getMillis());
        return ecgRecord;
    }

    /**
     * Connect callback of the ECG sync. The first compareAndSet stores d only when no sync is
     * recorded. If one is, the second compareAndSet succeeds only when the stored Disposable is d
     * itself and writes it back unchanged, so its result only feeds the log.
     */
    private void onEcgSyncConnected(final Disposable d) throws Exception {
        boolean previouslySet = connection.compareAndSet(null, d);
        if (!previouslySet) {
            boolean sameSize = connection.compareAndSet(d, d);
            Logger2.info("startOrJoinSyncEcgEventsTagsAndNotes::autoConnect: was not null.  Was same? %b", sameSize);

        } else { Logger2.info("startOrJoinSyncEcgEventsTagsAndNotes::autoConnect: WAS null."); }
    }

    /**
     * Hooked with doOnTerminate after the replay, so it runs for each subscriber whose copy
     * completes or errors. Each run clears connection and the cancel flag.
     */
    private void onEcgSyncTerminated() throws Exception {
        Disposable current = connection.getAndSet(null);
        cancelRequested.set(false);
        Logger2.debug("startOrJoinSyncEcgEventsTagsAndNotes::onTerminate: Removed Connection object %s", current);
        Logger2.debug("startOrJoinSyncEcgEventsTagsAndNotes::onTerminate: thread %s", Thread.currentThread());
    }

    /**
     * Runs inside Completable.defer on the control thread. It waits for the Room database to
     * finish initializing and returns the running sync if there is one; otherwise it builds and
     * connects the ECG event sync and returns it.
     */
    private CompletableSource startOrJoinSyncEcgEvents(final EcgRecord syncRecord, final SupportSQLiteDatabase db, final int firstEKGNagStatus) throws Exception {
        Context ctx = AliveECGApp.getAppContext();
        Logger2.debug("startOrJoinSyncEcgEventsTagsAndNotes:: defer: thread %s", Thread.currentThread());

        // don't do anything while initializing
        AliveRoomDatabase roomDb = AliveRoomDatabase.Companion.getInstance(ctx);
        if (!roomDb.isReady()) {
            // Blocks the control thread, and with it every other queued start or join, until the
            // database init latch opens.
            AliveRoomDatabase.Companion.getInitLatch().await();
        }

        // allow us to smoothly handle multiple concurrent calls to startSync()
        Disposable current = connection.get();
        if (current != null && !current.isDisposed()) {
            Logger2.debug("startOrJoinSyncEcgEventsTagsAndNotes::defer: Current connection still live.  Returning Completable %s", syncCompletable);
            return syncCompletable;
        }

        // autoConnect with a count of -1 connects the replayed stream right away. The upload
        // therefore starts here, and onEcgSyncConnected stores the Disposable before this method
        // returns. replay(1) lets later joiners still see the end of the stream, and
        // ignoreElements reduces it to completion or error.
        syncCompletable = createEventSync(ctx, syncRecord, new AliveSyncAdapter(ctx, cancelRequested), db, firstEKGNagStatus).replay(1).autoConnect(-1, this::onEcgSyncConnected).doOnTerminate(this::onEcgSyncTerminated).subscribeOn(scheduler).ignoreElements();

        cancelRequested.set(false);  // make sure to reset cancel flag for the new sync
        return syncCompletable;
    }

    /**
     * Runs inside Completable.defer on the control thread, so it sees connection only after any
     * earlier queued start has stored its Disposable.
     */
    private CompletableSource joinSyncEverything() throws Exception {
        // capture the current sync connection.
        final Disposable current = connection.get();

        if (current != null && !current.isDisposed()) {

            Logger2.debug("joinSyncEverything::defer: Current connection still live.  Returning Completable %s", syncCompletable);
            return syncCompletable;
        }

        // If there's no sync (or it just coincidentally completed while this method was running) return a Completable.complete().
        Logger2.debug("joinSyncEverything::defer: No active sync.  Completing");
        // With nothing to wait for, the joiner completes at once.
        return Completable.complete();
    }

    /**
     * Lets a caller wait for the running sync, whatever kind it is, without starting one.
     */
    public Completable joinSync() {
        return Completable.defer(this::joinSyncEverything)
                          .subscribeOn(scheduler);
    }

    private static void logSyncError(final String source_tag, final Throwable throwable) throws Exception {
        Logger2.error(throwable, "%s encountered an error delayed during sync", source_tag);
    }

    private static void logSyncComplete(final String source_tag) throws Exception {
        Logger2.debug("%s sync complete", source_tag);
    }

    /**
     * The item is ignored; only the flag decides. Throwing here ends that one source with an
     * error, which mergeDelayError holds until the other sources finish.
     */
    private void checkCanceled(final String tag, final Object it) throws Exception {
        if (cancelRequested.get()) {
            Logger2.debug("%s canceled", tag);
            throw new OperationCanceledException();
        }
    }

    /**
     * Same connect bookkeeping as onEcgSyncConnected, for the full sync.
     */
    private void onEverythingConnected(final Disposable d) throws Exception {
        boolean previouslySet = connection.compareAndSet(null, d);
        if (!previouslySet) {
            boolean sameSize = connection.compareAndSet(d, d);
            Logger2.info("startOrJoinSyncEverything::autoConnect: was not null.  Was same? %b", sameSize);
        } else {
            Logger2.info("startOrJoinSyncEverything::autoConnect: WAS null.");
        }
    }

    /**
     * Runs per subscriber of the full-sync stream on completion or error. Afterwards connection is
     * null, so the next start builds a new sync.
     */
    private void onEverythingTerminated() throws Exception {
        Disposable current = connection.getAndSet(null);
        cancelRequested.set(false);
        Logger2.debug("startOrJoinSyncEverything::onTerminate: Removed Connection object %s", current);
        Logger2.debug("startOrJoinSyncEverything::onTerminate: thread %s", Thread.currentThread());
    }

    /**
     * Order matters: the database wait comes first, then the recording check, then the join check.
     * A recording in progress therefore blocks even joining a running sync, and the caller gets
     * plain completion. With no sync running, the full sync is built with the given date range,
     * connected at once and stored.
     */
    private CompletableSource deferredSyncEverything(Context ctx, final String dateStart, final String dateEnd) throws Exception {
        Logger2.debug("startOrJoinSyncEverything:: defer: thread %s", Thread.currentThread());
        // don't do anything while initializing
        AliveRoomDatabase db = AliveRoomDatabase.Companion.getInstance(ctx);
        if (!db.isReady()) {
            AliveRoomDatabase.Companion.getInitLatch().await();
        }

        if (isRecording()) {
            Logger2.info("startOrJoinSyncEverything::defer: currently recording! can't sync right now");
            return Completable.complete();
        }

        // allow us to smoothly handle multiple concurrent calls to startSync()
        Disposable current = connection.get();
        if (current != null && !current.isDisposed()) {
            Logger2.debug("startOrJoinSyncEverything::defer: Current connection still live.  Returning Completable %s", syncCompletable);
            return syncCompletable;
        }

        // A fresh AliveSyncAdapter is made for each sync, but it shares cancelRequested with this
        // manager.
        syncCompletable = createSyncEverything(ctx, new AliveSyncAdapter(ctx, cancelRequested), dateStart, dateEnd).replay(1)
                .autoConnect(-1, this::onEverythingConnected).doOnTerminate(this::onEverythingTerminated).subscribeOn(scheduler)
                .ignoreElements();

        cancelRequested.set(false);  // make sure to reset cancel flag for the new sync
        return syncCompletable;
    }

    /**
     * Connect bookkeeping for the tags-and-notes sync. The stored Disposable is what makes later
     * starts of any kind join this one.
     */
    private void onTagsConnected(final Disposable d) throws Exception {
        boolean previouslySet = connection.compareAndSet(null, d);
        if (!previouslySet) {
            boolean sameSize = connection.compareAndSet(d, d);
            Logger2.info("startOrJoinSyncTagsAndNotes::autoConnect: was not null.  Was same? %b", sameSize);
        } else {
            Logger2.info("startOrJoinSyncTagsAndNotes::autoConnect: WAS null.");
        }
    }

    /**
     * Per-subscriber terminate hook for the tags-and-notes sync; it clears connection and the
     * cancel flag.
     */
    private void onTagsTerminated() throws Exception {
        Disposable current = connection.getAndSet(null);
        cancelRequested.set(false);
        Logger2.debug("startOrJoinSyncTagsAndNotes::onTerminate: Removed Connection object %s", current);
        Logger2.debug("startOrJoinSyncTagsAndNotes::onTerminate: thread %s", Thread.currentThread());
    }

    /**
     * Unlike the other two start paths, this one doesn't wait for the database init latch before
     * checking for a running sync.
     */
    private CompletableSource startOrJoinSyncTagsAndNotes(Context ctx) throws Exception {
        Logger2.debug("startOrJoinSyncTagsAndNotes:: defer: thread %s", Thread.currentThread());

        if (isRecording()) {
            Logger2.info("startOrJoinSyncTagsAndNotes::defer: currently recording! can't sync right now");
            return Completable.complete();
        }

        // allow us to smoothly handle multiple concurrent calls to startSync()
        Disposable current = connection.get();
        if (current != null && !current.isDisposed()) {
            Logger2.debug("startOrJoinSyncTagsAndNotes::defer: Current connection still live.  Returning Completable %s", syncCompletable);
            return syncCompletable;
        }

        syncCompletable = createTagsAndNotesSync(ctx, new AliveSyncAdapter(ctx, cancelRequested), AliveRoomDatabase.Companion.getInstance(ctx)).replay(1)
                .autoConnect(-1, this::onTagsConnected).doOnTerminate(this::onTagsTerminated).subscribeOn(scheduler)
                .ignoreElements();

        cancelRequested.set(false);  // make sure to reset cancel flag for the new sync
        return syncCompletable;
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    /**
     * True from the connect callback of any sync until the first subscriber's terminate hook
     * clears connection.
     */
    public synchronized boolean isSyncing() {
        Disposable disposable = connection.get();
        Logger2.debug("isSyncing? %s", disposable);
        return disposable != null && !disposable.isDisposed();
    }

    /**
     * Builds the ECG event sync: the single-record upload, followed by one big-sync or range-sync
     * entry from addBigSync.
     */
    private Flowable<?> createEventSync(Context ctx, final EcgRecord syncRecord, final AliveSyncAdapter syncAdapter, final SupportSQLiteDatabase db, final int firstEKGNagStatus) {
        final List<Flowable<?>> syncs = new ArrayList<>();

        Logger2.debug("AliveSyncManager createEventSync");

        final List<Flowable<?>> afterSyncs = new ArrayList<>();
        // addBigSync is then passed null dates, so hasDateRange is false there and syncs always
        // gets the big sync chained after this upload.
        afterSyncs.add(createEventSyncFlowable(syncRecord, db, firstEKGNagStatus));

        // big sync is added last, after the upload
        addBigSync(ctx, syncs, afterSyncs, null, null);

        // syncs holds exactly one entry here, so the merge only adapts its type.
        return Flowable.mergeDelayError(syncs);
    }

    /**
     * Adds exactly one entry to syncs. It is a range sync only when both dates are non-empty and
     * neither the profile nor any ECG has pending changes. Otherwise it is the big sync, which
     * starts only after all of the given uploads complete.
     */
    private void addBigSync(Context context, final List<Flowable<?>> syncs, final List<Flowable<?>> afterSyncs, String dateStart, String dateEnd) {
        // Built before the decision below, so it is created whether or not it is used.
        final Flowable<Object> bigSyncFlowable = BigSyncManager.getInstance(context).refreshAllData().toFlowable();
        // ignoreElements drops the upload items, and andThen starts the refresh only after every
        // upload has finished. If any upload errors, mergeDelayError holds the error until all
        // uploads finish; the refresh is then skipped and the error passes on.
        final Flowable<Object> bigsync = Flowable.mergeDelayError(afterSyncs).ignoreElements().andThen(bigSyncFlowable);

        int needsUpload;
        boolean isDirty = false;

        try (Cursor cursor = EcgCursorFactory.queryPendingRecords()) {
            isDirty = cursor.getCount() > 0;
        }

        try (Cursor cursor = EcgCursorFactory.queryUploadCursor()) {
            // Example: both dates are given and the profile is clean, but queryUploadCursor
            // returns 2 rows. needsUpload becomes 1, isRecordingChanges is true, and the big sync
            // runs instead of the range sync.
            needsUpload = cursor.getCount() > 0 ? 1 : 0;
        }

        boolean hasDateRange = (!TextUtils.isEmpty(dateStart) && !TextUtils.isEmpty(dateEnd));
        boolean isChanges = UserProfile.isDirty();
        boolean isRecordingChanges = (needsUpload > 0) || isDirty;

        // a range sync only runs when a date range is given and nothing local is pending
        if (hasDateRange && !isChanges && !isRecordingChanges) {
            syncs.add(SyncAdapter.Companion.getInstance(context).syncRange(dateStart, dateEnd));
        } else {
            syncs.add(bigsync);
        }
    }

    /**
     * Hands the caller the full-sync Completable, so unlike startSync the caller sees its errors
     * and decides when to subscribe.
     */
    public Completable startCompletableSync() {
        Logger2.debug("startCompletableSync()");

        return startEverythingSync();
    }

    /**
     * Fire-and-forget: errors are dropped and the subscription isn't kept, so it can't be disposed
     * from here.
     */
    public void startSync() {
        Logger2.debug("startSync()");
        startEverythingSync()
                .onErrorComplete()
                .subscribe();
    }

    /**
     * Cancels any running sync, waits for it to end, then starts a new full sync.
     */
    public void restartSync() {
        Logger2.debug("restartSync()");
        runAfterJoin(startEverythingSync())
                .onErrorComplete()
                .subscribe();
    }

    /**
     * Fire-and-forget start of the tags-and-notes upload. If another sync is running, it joins
     * that one instead.
     */
    public void startSaveNotesAndTags() {
        Logger2.debug("startSaveNotesAndTags()");

        startTagsAndNotesSync()
                .onErrorComplete()
                .subscribe();
    }

    /**
     * Logout waits for the running sync to be canceled and finish, then runs the shared logout.
     * Errors at every stage end in completion.
     */
    public Completable scheduleLogout() {
        Logger2.debug("scheduleLogout");
        return runAfterJoin(sharedLogoutCompletable())
                .onErrorComplete()
                .subscribeOn(Schedulers.io());
    }

    /**
     * cancelSyncThen runs as the returned Completable is subscribed, before the deferred join
     * checks connection, so the join waits for a sync that has been told to stop. A failure of
     * that sync is turned into completion, so completable still runs.
     */
    public Completable runAfterJoin(Completable completable) {
        return joinSync().onErrorComplete()
                           .andThen(completable)
                           .doOnSubscribe(this::cancelSyncThen);
    }


    /**
     * The database and nag status travel through to uploadEcg, and the deferred start runs on the
     * control thread.
     */
    public Completable startEcgEventsSync(final EcgRecord syncRecord, final SupportSQLiteDatabase db, final int firstEKGNagStatus) {
        return Completable.defer(() -> startOrJoinSyncEcgEvents(syncRecord, db, firstEKGNagStatus)).subscribeOn(scheduler);
    }

    /**
     * Only the event upload and the tag upload run, side by side. There is no big sync and no
     * check of the date range or pending rows.
     */
    private Flowable<?> createTagsAndNotesSync(Context ctx, final AliveSyncAdapter syncAdapter, final AliveRoomDatabase db) {
        final List<Flowable<?>> syncs = new ArrayList<>();
        final List<Flowable<?>> afterSyncs = new ArrayList<>();
        // add after-sync uploads
        afterSyncs.add(withSyncLogging(createEventsUpload(syncAdapter), "events upload"));
        afterSyncs.add(withSyncLogging(EventQueries.getInstance(ctx).uploadTags(), "tags upload"));
        syncs.addAll(afterSyncs);
        return Flowable.mergeDelayError(syncs);
    }

    /**
     * Null dates make hasDateRange false in addEverythingSync, so this always asks for the big
     * sync.
     */
    public Completable startEverythingSync() {
        return startOrJoinSyncEverything(null, null);
    }

    /**
     * The context is read now, but the sync decision, including the date-range choice, is made
     * later when the Completable is subscribed.
     */
    public Completable startOrJoinSyncEverything(String dateStart, String dateEnd) {
        Logger2.debug("AliveSyncAdapter startOrJoinSyncEverything");
        Context ctx = AliveECGApp.getAppContext();
        return Completable.defer(() -> deferredSyncEverything(ctx, dateStart, dateEnd)).subscribeOn(scheduler);
    }

    public Completable startTagsAndNotesSync() {
        Logger2.debug("AliveSyncAdapter startOrJoinSyncTagsAndNotes");
        Context ctx = AliveECGApp.getAppContext();
        return Completable.defer(() -> startOrJoinSyncTagsAndNotes(ctx)).subscribeOn(scheduler);
    }

    /**
     * Adds one stream per data kind, each on the io scheduler and logged under its own tag, then
     * the uploads-then-refresh or range entry from addEverythingSync. mergeDelayError runs them
     * all at once and reports errors only after every one has ended.
     */
    private Flowable<?> createSyncEverything(Context ctx, final AliveSyncAdapter syncAdapter, String dateStart, String dateEnd) {
        final List<Flowable<?>> syncs = new ArrayList<>();

        Logger2.debug("AliveSyncAdapter createSyncEverything");

        // async all important items
        syncs.add(withSyncLogging(BpRepository.getInstance(ctx).getSharedRecords().subscribeOn(Schedulers.io()), "bp"));
        syncs.add(withSyncLogging(BpDeviceSyncRepository.getInstance(ctx).getEntries().subscribeOn(Schedulers.io()), "bp device"));
        syncs.add(withSyncLogging(DrugRepository.getInstance(ctx).getDrugsFlow().subscribeOn(Schedulers.io()), "drugs"));
        syncs.add(withSyncLogging(DrugRepository.getInstance(ctx).getPlanSyncFlow().subscribeOn(Schedulers.io()), "drug plans"));
        syncs.add(withSyncLogging(DrugRepository.getInstance(ctx).getDrugLogsSyncFlow().subscribeOn(Schedulers.io()), "drug logs"));
        syncs.add(withSyncLogging(WeightRepository.getInstance(ctx).getFlow().subscribeOn(Schedulers.io()), "weight"));
        syncs.add(withSyncLogging(MedicationAllergySync.INSTANCE.getCachedAllergies().subscribeOn(Schedulers.io()), "medication allergies"));
        syncs.add(withSyncLogging(BloodSugarRepository.getInstance(ctx).getFlow().subscribeOn(Schedulers.io()), "blood sugar"));
        syncs.add(withSyncLogging(CholesterolRepository.Companion.getInstance(ctx).getCholesterolFlowable().subscribeOn(Schedulers.io()), "cholesterol"));
        syncs.add(withSyncLogging(HealthProgressRepository.Companion.getInstance().getProgress().subscribeOn(Schedulers.io()), "user_health_progress"));
        syncs.add(withSyncLogging(CaregiverRepository.getInstance(ctx).getCaregiverStream().subscribeOn(Schedulers.io()), "caregivers"));
        syncs.add(withSyncLogging(SurgicalHistoryRepository.Companion.getInstance().getHistory().subscribeOn(Schedulers.io()), "surgical history"));
        syncs.add(withSyncLogging(CarePlanTaskRepo.getInstance(ctx).observeTasks().subscribeOn(Schedulers.io()), "careplantasks"));
        syncs.add(withSyncLogging(NotesRepository.getInstance(ctx).loadAllNotes().subscribeOn(Schedulers.io()), "notes"));
        syncs.add(withSyncLogging(ActivityRepository.getInstance(ctx).loadUnsynced().subscribeOn(Schedulers.io()), "activities"));
        syncs.add(withSyncLogging(SymptomsRepo.getInstance(ctx).loadFromDb().subscribeOn(Schedulers.io()), "symptoms"));
        syncs.add(withSyncLogging(FamilyHistoryRepository.INSTANCE.uploadAsync().subscribeOn(Schedulers.io()), "family disease history"));
        syncs.add(withSyncLogging(MedicationsSync.INSTANCE.syncMedicationsAsync().subscribeOn(Schedulers.io()), "medications"));
        syncs.add(withSyncLogging(DrugRepository.getInstance(ctx).getCustomDrugs().subscribeOn(Schedulers.io()), "custom drug"));
        // fromAction keeps these blocking helper calls from running until the merged stream
        // subscribes, and puts each one on an io thread.
        syncs.add(withSyncLogging(Completable.fromAction(() -> CommonDatabaseHelper.INSTANCE.syncUpAndDown()).toFlowable().subscribeOn(Schedulers.io()), "Paired Devices Entity"));
        syncs.add(withSyncLogging(UserSettingsRepository.Companion.getInstance().getSettings().subscribeOn(Schedulers.io()), "user settings"));

        //Recordings sync
        syncs.add(withSyncLogging(Completable.fromAction(SyncManager::syncRecordings).toFlowable().subscribeOn(Schedulers.io()), "steth_io recordings sync"));

        //Over read orders sync
        syncs.add(withSyncLogging(Completable.fromAction(SyncManager::syncOverReadOrders).toFlowable().subscribeOn(Schedulers.io()), "steth_io over_read"));

        //status/nn/mailing address async
        syncs.add(withSyncLogging(Completable.fromAction(() -> refreshAutoAuthToken(ctx)).toFlowable().subscribeOn(Schedulers.io()), "status/nn/mailing address"));

        // add other items
        addEverythingSync(ctx, syncAdapter, syncs, dateStart, dateEnd);
        return Flowable.mergeDelayError(syncs);
    }

    /**
     * Like addBigSync, but every upload and the refresh are wrapped in withSyncLogging, the
     * uploads also include audio and overread orders, and the range sync is logged as "get sync
     * api".
     */
    private void addEverythingSync(Context context, final AliveSyncAdapter syncAdapter, final List<Flowable<?>> syncs, String dateStart, String dateEnd) {
        final List<Flowable<?>> afterSyncs = new ArrayList<>();
        // add after-sync uploads
        afterSyncs.add(withSyncLogging(syncAdapter.audioUploadCompletable().subscribeOn(Schedulers.io()).toFlowable(), "audio upload"));

        afterSyncs.add(withSyncLogging(syncAdapter.eventUploadCompletable().subscribeOn(Schedulers.io()).toFlowable(), "events upload"));

        afterSyncs.add(withSyncLogging(EventQueries.getInstance(context).uploadTags(), "tags upload"));

        // add auto CRS sync
        afterSyncs.add(withSyncLogging(createAutoCrsSync(syncAdapter), "auto crs"));


        // big sync runs after the uploads
        final Flowable<Object> bigSyncFlowable = withSyncLogging(BigSyncManager.getInstance(context).refreshAllData().toFlowable(), "big sync");

        // The refresh waits for all four uploads, and one failing upload stops it.
        final Flowable<Object> bigsync = Flowable.mergeDelayError(afterSyncs).ignoreElements()
                                                 .andThen(bigSyncFlowable);

        int needsUpload;
        boolean isDirty = false;

        try (Cursor cursor = EcgCursorFactory.queryPendingRecords()) {
            isDirty = cursor.getCount() > 0;
        }

        try (Cursor cursor = EcgCursorFactory.queryUploadCursor()) {
            needsUpload = cursor.getCount() > 0 ? 1 : 0;
        }

        // Example: dateStart is set but dateEnd is empty, so hasDateRange is false and the big
        // sync runs even with no pending changes.
        boolean hasDateRange = (!TextUtils.isEmpty(dateStart) && !TextUtils.isEmpty(dateEnd));
        boolean isChanges = UserProfile.isDirty();
        boolean isRecordingChanges = (needsUpload > 0) || isDirty;
        // a range sync only runs when a date range is given and nothing local is pending
        if (hasDateRange && !isChanges && !isRecordingChanges) {
            // hasDateRange already requires both dates to be non-empty, so both ternaries pass the
            // dates through as given.
            syncs.add(withSyncLogging(SyncAdapter.Companion.getInstance(context)
                            .syncRange(TextUtils.isEmpty(dateStart) ? "" : dateStart, TextUtils.isEmpty(dateEnd) ? "" : dateEnd),
                    "get sync api"));
        } else {
            syncs.add(bigsync);
        }
    }

    /**
     * Runs on an io thread through fromAction in createSyncEverything; any exception fails only
     * its own source.
     */
    private static void syncRecordings() throws Exception {
        new SpotSoundDetailsRepositoryImpl().syncUpDownRecordings();
    }

    /**
     * Downloads overread orders through a new repository object on each call.
     */
    private static void syncOverReadOrders() throws Exception {
        new StethIOOverReadRepositoryImpl().syncDownOverReadOrders();
    }

    /**
     * Refresh status, connected status, mail status and autoAuth token
     */
    private static void refreshAutoAuthToken(Context ctx) throws Exception {
        // The three calls run in order under one log tag. An exception from one skips the rest and
        // fails this sync source.
        String refTag = "RestController.autoAuthtoken";
        WebAppService.getInstance().fetchConnectionStatus(refTag);
        WebAppService.getInstance().checkIdentityModel(refTag, ctx);
        WebAppService.getInstance().checkMailingAddress(refTag);
    }

    /**
     * Runs on the control thread through sharedLogoutCompletable, so only one caller at a time
     * reaches the null check.
     */
    private CompletableSource sharedLogout() throws Exception {
        Completable completable = logoutCompletable.get();
        Logger2.debug("sharedLogout::defer: sharedLogout Completable is %s", completable);

        // if this is the first caller, create a new logout Completable.  compareAndSet() stores it only once
        if (completable == null) {
            // autoConnect() connects on the first subscriber, so doLogout runs once and replay(1)
            // hands its result to later subscribers.
            Flowable<Boolean> flowable = Flowable.fromCallable(this::doLogout).replay(1).autoConnect();

            // The stored and the returned Completables are separate ignoreElements wrappers over
            // the same connected flowable, so both see the one doLogout result.
            boolean wasSet = logoutCompletable.compareAndSet(null, flowable.ignoreElements());
            Logger2.debug("sharedLogout::defer: did compareAndSet succeed? %b", wasSet);
            completable = flowable.ignoreElements();
        }
        // Until clearLogout runs, every later call returns the stored Completable and gets the
        // replayed result without logging out again.
        return completable;
    }

    private Completable sharedLogoutCompletable() {
        return Completable.defer(this::sharedLogout).onErrorComplete().subscribeOn(scheduler);
    }

    /**
     * The server logout is tried only when an account exists, and any failure there is logged and
     * ignored. Local user data is deleted and the logout broadcast is sent in every case, so the
     * result is always true.
     */
    private boolean doLogout() {
        Context context = AliveECGApp.getAppContext();
        try {
            Logger2.debug("doLogout(): Logging out");

            if (AccountHelper.hasAccount(context)) {
                // The response is closed at once, since only the request's effect is used.
                WebAppService.getInstance().downloadResponse(AppUtils.createRequest(ServerUrls.getApiV1Builder() + "logout")).close();
                Logger2.debug("doLogout(): backend token deleted probably");
            } else {
                Logger2.debug("doLogout(): No token");
            }
        } catch (Exception e) {
            Logger2.error(e, "doLogout(): Unable to revoke user auth token :\\");
        }

        // remove user data
        AliveECGApp.deleteUserData(context);

        // Tell the world we logged out
        AliveECGApp.getInstance().broadcastAction("com.evdabex.aliveecg.ACTION_LOGOUT");

        return true;
    }

    /**
     * Only a status of 1 stores the current time and turns the nag on; for example, 0 leaves both
     * settings untouched.
     */
    public void updateFirstEcgNagStatus(int nagStatus) {
        int firstEKGRecord = nagStatus;
        if (firstEKGRecord == 1) {
            AppPreferencesActivity.setAppLongSetting("save first ekg record time", System.currentTimeMillis());
            Logger2.debug("updateFirstTimeEKGNagStatus completed");
            AppPreferencesActivity.setFirstEkgRecordShowNag(true);
        }
    }

    /**
     * Cancels the active sync, if there is one.
     */
    public void cancelSync() {
        // With no live connection there is nothing to cancel, and the flag stays as it is.
        if (isSyncing()) {

            cancelRequested.set(true);
            BigSyncManager.getInstance(AliveECGApp.getInstance()).requestRefresh();
        }
    }

    /**
     * Cancel any pending background sync.
     */
    public void cancelBackgroundSync() {
        // Removes all work tagged "sync trigger", which includes the periodic job from
        // scheduleBackgroundSync.
        WorkManager.getInstance().cancelAllWorkByTag("sync trigger");
    }

    /**
     * After this, the next logout builds a new stream and runs doLogout again.
     */
    public void clearLogout() {
        logoutCompletable.set(null);
    }

    // marks the current sync as canceled when a joined completable is subscribed
    private void cancelSyncThen(final Disposable subscription) throws Exception {
        // Sets the flag even when no sync is running. Building the next sync clears it again, so a
        // stale cancel doesn't carry over.
        Logger2.debug("cancelSyncThen: setting canceled");
        cancelRequested.set(true);
        BigSyncManager.getInstance(AliveECGApp.getInstance()).requestRefresh();
    }

    /**
     * Thread factory for the control scheduler's single-thread pool.
     */
    private Thread newThread(Runnable r) {
        return new Thread(r, "control-" + threadCount.getAndIncrement());
    }
}
