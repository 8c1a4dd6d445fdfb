/*
 * Keeps blood-pressure recordings in the local bp_records table in step with the web API, Google
 * Fit and a paired Bluetooth monitor, and exposes each path as an RxJava Flowable of
 * BpDatabaseItem. Uploads, whether dirty local rows or readings pulled from the monitor, go
 * through BpSyncHelper.uploadAndMap as one POST, are marked clean and are upserted by writeDb.
 * Downloads page through the API from a continuation token kept in shared preferences, and each
 * page is stored before the token moves on. Transfers from startAutoTransfer share one replayed
 * stream whose field is read and cleared on the main thread. Database handles come from a Hilt
 * entry point that is looked up on every call.
 */
package app.repository;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteDatabase;

import app.data.EcgCursorFactory;
import app.database.wrapper.AliveDaoFacade;
import app.util2.DateTimeUtil;
import app.util2.GoogleFitRepository;
import app.webapp.Page;
import app.webapp.WebAppService;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.ErrorReporter;
import com.evdabex.aliveecg.bluetooth.IxdadexDeviceManager;
import com.evdabex.data.BpPostItem;
import com.evdabex.data.models.BloodPressureListPostBody;
import com.evdabex.data.models.BloodPressureListResponseBody;
import com.evdabex.data.models.BloodPressureTruRead;
import com.evdabex.data.models.BpDatabaseItem;
import com.evdabex.data.models.BpSyncSummary;
import com.evdabex.data.models.bluetooth.IxdadexDeviceEntry;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import logging.Logger2;

import dagger.hilt.android.EntryPointAccessors;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;
import org.reactivestreams.Publisher;

import retrofit2.HttpException;

public class BpRepository {

    /**
     * Lazily created by getInstance, so only the Context passed on the first call is used.
     */
    private static BpRepository instance = null;

    /**
     * Uploads dirty rows and then syncs down. share() multicasts one run to all current
     * subscribers, and the chain starts again once every subscriber has left and a new one
     * arrives.
     */
    private final Flowable<BpDatabaseItem> sharedRecords;
    /**
     * Non-null only while a monitor transfer is in flight. It is only read or written inside
     * main-thread deferrals or scheduled tasks, so it needs no lock.
     */
    private Flowable<BpDatabaseItem> autoTransfer;

    private final Context context;

    /**
     * Hilt entry point. Its bindings are resolved from the application component each time
     * dependencies() is called rather than being cached.
     */
    public interface BpDependencies {
        AliveDaoFacade dbRepository();
        SupportSQLiteDatabase getWritableDatabase();
        EcgCursorFactory getRepository();
    }
    
    private static BpDependencies dependencies() {
        return EntryPointAccessors.fromApplication(AliveECGApp.getAppContext().getApplicationContext(), BpDependencies.class);
    }

    private SharedPreferences preferences() {
        return AppPreferencesActivity.getDefaultPrefsForContext(context);
    }

    /**
     * Stores the application context so the singleton does not hold an Activity. Building
     * sharedRecords here only assembles the chain; no sync runs until something subscribes.
     */
    public BpRepository(Context context) {
        this.context = context.getApplicationContext();
        this.sharedRecords = this.createSourceFlowable().share();
    }

    /**
     * Synchronized so that two threads racing on the first call cannot create two repositories
     * with separate autoTransfer state.
     */
    public synchronized static BpRepository getInstance(Context context) {
        if (BpRepository.instance == null) {
            BpRepository.instance = new BpRepository(context);
        }
        return BpRepository.instance;
    }

    private SupportSQLiteDatabase getWritableDb() {
        return dependencies().getWritableDatabase();
    }

    private AliveDaoFacade getDbRepository() {
        return dependencies().dbRepository();
    }

    /**
     * Package-level static accessor so the static BpSyncHelper methods can reach the DAO without
     * an instance.
     */
    static EcgCursorFactory getDao() {
        return daoFromDependencies();
    }

    private static EcgCursorFactory daoFromDependencies() {
        return dependencies().getRepository();
    }

    public Flowable<BpDatabaseItem> getSharedRecords() {
        return sharedRecords;
    }

    /**
     * start a deferred bp transfer.  if there is already a transfer in progress,
     * return the result of that transfer to all calling threads.
     */
    public Flowable<BpDatabaseItem> startAutoTransfer() {
        Logger2.d("startAutoTransfer: Called %s", autoTransfer);
        // Defers to the main thread so that checking and assigning autoTransfer happens on one
        // thread. A second caller that arrives mid-transfer therefore gets the same stream and
        // does not start a new device sync.
        return Flowable.defer(this::getAutoTransfer).subscribeOn(AndroidSchedulers.mainThread());
    }

    private Publisher<BpDatabaseItem> getAutoTransfer() throws Exception {
        Logger2.d("startAutoTransfer: Deferred %s", autoTransfer);
        if (autoTransfer == null) {
            // replay().autoConnect() starts the device sync on the first subscriber and replays
            // every item already emitted to later ones. doAfterTerminate clears the field after
            // completion or error, so the next call starts a fresh transfer.
            autoTransfer = this.createSyncFlowable().replay().autoConnect().doAfterTerminate(this::onAutoTransferTerminated).subscribeOn(AndroidSchedulers.mainThread());
        }
        return autoTransfer;
    }

    /**
     * allow a new auto transfer to overwrite this one.
     */
    private void onAutoTransferTerminated() throws Exception {
        Logger2.d("startAutoTransfer: terminated");
        // Posted to the main thread rather than assigned directly because termination may happen
        // on an io thread, and the field is otherwise only touched on the main thread.
        AndroidSchedulers.mainThread().scheduleDirect(() -> autoTransfer = null);
    }

    /**
     * Collects every recording from the first paired device into a list before uploading, so they
     * travel in a single POST. Each result is then written locally and offered to Google Fit.
     */
    private Flowable<BpDatabaseItem> createSyncFlowable() {
        return IxdadexDeviceManager.getInstance()
                .syncFirstPairedDevice()
                .toList().flatMapPublisher(BpRepository::uploadTransferred)
                .doOnNext(this::writeDb)
                .compose(this::applyGfitUpload);
    }

    // On upload failure the transferred recordings are emitted unchanged so they still get stored locally.
    private static Publisher<BpDatabaseItem> uploadTransferred(List<BpDatabaseItem> list) throws Exception {
        // The fallback re-emits the original list, and those items never pass through mapClean, so
        // they keep whatever dirty flag they came with and syncUpDirty can pick them up later.
        return Flowable.fromIterable(list)
                .map(BpPostItem::new)
                .compose(BpSyncHelper::uploadAndMap)
                .compose(BpSyncHelper::mapClean)
                .doOnError(ErrorReporter.INSTANCE::recordException)
                .doOnError(BpRepository::logTransferError)
                .onErrorResumeNext(Flowable.fromIterable(list));
    }

    private static void logTransferError(Throwable error) throws Exception {
        Logger2.e(error, "error uploading transferred BP recording");
    }

    /**
     * The order matters. The saved token replaces the server's start token, pages are fetched only
     * when there is something new, and each page is written to the database before its
     * continuation token is saved. An interruption therefore resumes from the last stored page
     * instead of skipping one.
     */
    public Flowable<BpDatabaseItem> syncDownAll() {
        return BpSyncHelper.fetchSummary()
                .map(this::applyLastKnownToken)
                .concatMap(BpRepository::syncDownIfNew)
                .concatMap(this::fetchPage)
                .doOnNext(this::saveToken)
                .map(BpRepository::getItemsFromPage)
                .flatMap(Flowable::fromIterable);
    }

    private BpSyncSummary applyLastKnownToken(BpSyncSummary summary) throws Exception {
        Logger2.d("Got sync summary %s", summary);
        // Copies the summary and then applies withStartToken, so the server's summary object is
        // not altered. An empty saved token, which is what clearLastToken writes, leaves the
        // server's start token in place.
        BpSyncSummary updatedSummary = new BpSyncSummary(summary);
        String lastToken = loadLastToken();
        if (!TextUtils.isEmpty(lastToken)) {
            Logger2.d("Loaded last-known token %s", lastToken);
            updatedSummary = updatedSummary.withStartToken(lastToken);
        }
        Logger2.d("Updated sync summary is %s", updatedSummary);
        return updatedSummary;
    }

    /**
     * Returns null when the key was never written, which is distinct from the empty string stored
     * by clearLastToken. Both cases count as no token for applyLastKnownToken.
     */
    private String loadLastToken() {
        SharedPreferences prefs = preferences();
        if (prefs.contains("last bp sync continuation token 2")) {
            return prefs.getString("last bp sync continuation token 2", "");
        }
        return null;
    }

    /**
     * commit() writes synchronously and returns whether it succeeded. The result is ignored by
     * both callers.
     */
    private boolean saveLastToken(String continuation_token) {
        Logger2.d("saveLastKnownToken: %s", continuation_token);
        return preferences()
                .edit()
                .putString("last bp sync continuation token 2", continuation_token)
                .commit();
    }

    private static Publisher<Page<BloodPressureListResponseBody>> syncDownIfNew(BpSyncSummary summary) throws Exception {
        // Example: with start "A" and end "A" there is nothing to fetch. With start "A" and end
        // "B", pages are fetched. A null end token is never treated as up to date unless the start
        // token is also empty.
        boolean upToDate = summary.getEndToken() != null && summary.getEndToken().equals(summary.getStartToken());
        // When neither token is present there is no server data to page through, so this returns
        // empty instead of issuing a request.
        boolean bothRecordsEmpty = TextUtils.isEmpty(summary.getEndToken()) && TextUtils.isEmpty(summary.getStartToken());
        if (upToDate || bothRecordsEmpty) {
            Logger2.d("syncDown(): No new data. Returning empty");
            return Flowable.empty();
        } else {
            Logger2.d("syncDown(): New data available.  Getting all pages");
            return BpSyncHelper.syncDownPages(summary);
        }
    }

    /**
     * Writes every item of the page as clean and then emits the page itself rather than the items.
     * This lets the next step save the page's token only after all of its rows have been upserted.
     */
    private Publisher<Page<BloodPressureListResponseBody>> fetchPage(Page<BloodPressureListResponseBody> page) throws Exception {
        return Flowable.just(page)
                .map(BpRepository::getPageItems)
                .flatMap(Flowable::fromIterable)
                .compose(BpSyncHelper::mapClean)
                .doOnNext(this::writeDb)
                .ignoreElements().andThen(Flowable.just(page));
    }

    private static List<BpDatabaseItem> getPageItems(Page<BloodPressureListResponseBody> page) throws Exception {
        return page.body.getItems();
    }

    /**
     * Saves the page's continuation token even when it is null, because putString with null
     * removes the key; loadLastToken then returns null on the next sync.
     */
    private void saveToken(Page<BloodPressureListResponseBody> page) throws Exception {
        this.saveLastToken(page.continuationToken);
    }

    private static List<BpDatabaseItem> getItemsFromPage(Page<BloodPressureListResponseBody> page) throws Exception {
        return page.body.getItems();
    }

    /**
     * Same shape as createSyncFlowable but for one chosen device entry. Because it uploads through
     * uploadAll, upload errors fall back to the raw readings without being reported.
     */
    public Flowable<BpDatabaseItem> uploadIxdadexEntry(IxdadexDeviceEntry entry) {
        return IxdadexDeviceManager.getInstance()
                .startDeferredTransfer(entry)
                .toList().flatMapPublisher(BpRepository::uploadAll)
                .doOnNext(this::writeDb)
                .doOnNext(item -> Logger2.d("uploadFromBpm: Uploading %s to gfit", item))
                .compose(this::applyGfitUpload);

    }

    /**
     * On any upload error all items from the original list are emitted unchanged, including any
     * that the server may already have accepted, so they can still be written locally.
     */
    private static Publisher<BpDatabaseItem> uploadAll(List<BpDatabaseItem> list) throws Exception {
        return Flowable.fromIterable(list)
                .map(BpPostItem::new)
                .compose(BpSyncHelper::uploadAndMap)
                .compose(BpSyncHelper::mapClean)
                .onErrorResumeNext(Flowable.fromIterable(list));
    }

    /**
     * Reads rows flagged dirty, posts them in one request, and upserts the server's returned items
     * with the dirty flag cleared. If there are no dirty rows, postBody skips the request.
     */
    public Flowable<BpDatabaseItem> syncUpDirty() {
        return BpSyncHelper.loadDirtyRecords()
                .doOnNext(item -> Logger2.d("syncUp(): Dirty Recording: %s", item))
                .map(BpPostItem::new)
                .compose(BpSyncHelper::uploadAndMap)
                .doOnNext(item -> Logger2.d("Synced up %s", item))
                .compose(BpSyncHelper::mapClean)
                .doOnNext(this::writeDb);
    }

    /**
     * Runs sync-up to completion before sync-down starts, so locally edited rows reach the server
     * before server data is written over them.
     */
    Flowable<BpDatabaseItem> createSourceFlowable() {
        return syncUpDirty().concatWith(syncDownAll());
    }

    /**
     * concatMapEager lets the Google Fit uploads for several items start at once but emits the
     * items in their original order. subscribeOn(io) keeps the blocking Tasks.await in
     * uploadToGoogleFit off the main thread, where it would throw.
     */
    public Flowable<BpDatabaseItem> applyGfitUpload(Flowable<BpDatabaseItem> source) {
        return source.concatMapEager(this::uploadToGoogleFit)
                .subscribeOn(Schedulers.io());
    }

    private Publisher<BpDatabaseItem> uploadToGoogleFit(BpDatabaseItem item) throws Exception {
        GoogleFitRepository gfit = GoogleFitRepository.INSTANCE;
        if (gfit.hasFitPermissions(context)) {
            // Builds a blood-pressure data set from the item's diastolic, systolic and
            // epoch-millisecond timestamp. This is skipped entirely when Fit permissions are
            // missing.
            Task<Void> task = gfit.insertData(gfit.getHistoryClient(context), gfit.buildBloodPressureSet(context, item.getDiastolic(), item.getSystolic(), item.getDateTime().getMillis()));
            try {
                // Blocks until the Fit insert finishes. A failure is only logged and the item is
                // still emitted, so a Fit problem never fails the sync.
                Tasks.await(task);
                Logger2.d("uploadToGfit: GoogleFit: Uploaded item %f/%f", item.getSystolic(), item.getDiastolic());
            } catch (Exception e) {
                Logger2.i(e, "uploadToGfit: GoogleFit: error uploading BP data");
            }
        }
        return Flowable.just(item);
    }


    /**
     * Unlike startAutoTransfer, this never begins a transfer. It joins a running one, receiving
     * the replayed items, or completes at once when none is running.
     */
    public Flowable<BpDatabaseItem> waitForAutoTransfer() {
        Logger2.d("waitForAutoTransfer: Called %s", autoTransfer);
        return Flowable.defer(this::awaitAutoTransfer).subscribeOn(AndroidSchedulers.mainThread());
    }

    private Publisher<BpDatabaseItem> awaitAutoTransfer() throws Exception {
        Logger2.d("waitForAutoTransfer: Deferred %s", autoTransfer);
        if (autoTransfer != null) {
            return autoTransfer;
        } else {
            return Flowable.empty();
        }
    }


    /**
     * Upserts by client_uuid: it first tries an update, then inserts through the DAO when no row
     * matched. Running it twice with the same item therefore leaves one row.
     */
    public void writeDb(BpDatabaseItem item) throws SQLException {
        Logger2.d("BpItemRepo writeDb");
        String CLIENT_UUID = item.getClientUuid();
        ContentValues values = item.toContentValues();

        // conflict algorithm 1 is CONFLICT_ROLLBACK; insert when no row was updated
        int rowsChanged = getWritableDb().update("bp_records", 1, values, "client_uuid=?", new String[]{CLIENT_UUID});
        // A count of zero means no existing row has this client_uuid. A negative value is handled
        // the same way.
        if (rowsChanged <= 0) {
            daoFromDependencies().insertBloodPressure(values);
        }
    }

    /**
     * Stores an empty string rather than removing the key. Because of TextUtils.isEmpty, the next
     * syncDownAll uses the server's own start token.
     */
    public void clearLastToken() {
        saveLastToken("");
    }

    /**
     * The database query bounds the rows to the day's start and end strings, and the filter then
     * checks each parsed item again with DateTimeUtil.isSameDay against the requested day.
     */
    public Flowable<BpDatabaseItem> getBpByDay(DateTime time) {
        Logger2.d("BpItemRepo getBPByDay");
        return daoFromDependencies()
                .observeEcgRows(() -> queryBpForDay(time))
                .map(BpDatabaseItem::from)
                .filter(item -> DateTimeUtil.isSameDay(item.getDateTime(), time));
    }

    private Cursor queryBpForDay(DateTime time) throws Exception {
        return getDbRepository().queryLowHighDateCursor(DateTimeUtil.startOfDay(time).toString(), DateTimeUtil.endOfDay(time).toString());
    }

    /**
     * Static stream operators shared by the sync paths. They hold no state, so they can be
     * composed into any repository chain.
     */
    public static class BpSyncHelper {

        /**
         * upload the distinct items in a single POST and emit the items of the response.
         * HTTP errors are reported before being passed on.
         */
        public static Flowable<BpDatabaseItem> uploadAndMap(Flowable<BpPostItem> source) {
            // distinct keeps the first item for each client uuid, so duplicates within one batch
            // are posted once. toList gathers the whole stream, so nothing is sent until the
            // source completes.
            return source
                    .distinct(BpPostItem::getClientUuid)
                    .toList().toFlowable()
                    .map(BloodPressureListPostBody::new)
                    .concatMap(BpSyncHelper::postBody)
                    .doOnError(BpSyncHelper::logHttpError)
                    .map(BloodPressureListResponseBody::getItems)
                    .flatMap(Flowable::fromIterable);
        }

        /**
         * mark every recording in values as dirty.
         */
        public static Flowable<BpDatabaseItem> mapDirty(Flowable<BpDatabaseItem> values) {
            return values.map(BpSyncHelper::markDirty);
        }

        public static Flowable<BpDatabaseItem> mapClean(Flowable<BpDatabaseItem> values) {
            return values.map(BpSyncHelper::markClean);
        }

        /**
         * Makes a synchronous web call wrapped in fromCallable, so it runs on an io thread once
         * per subscription.
         */
        public static Flowable<BpSyncSummary> fetchSummary() {
            return Flowable.fromCallable(WebAppService.getInstance()::getBloodPressureSummary)
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Reads the whole bp_records table through the DAO's observable cursor and keeps only rows
         * whose dirty flag is set.
         */
        public static Flowable<BpDatabaseItem> loadDirtyRecords() {
            return BpRepository.getDao()
                    .observeEcgRows(BpRepository.getDao()::getAllBpRecordsCursor)
                    .map(BpDatabaseItem::from)
                    .filter(BpDatabaseItem::isDirty);
        }

        /**
         * Requests the page at the summary's start token and then continues recursively until the
         * continuation token reaches the end token or runs out.
         */
        public static Flowable<Page<BloodPressureListResponseBody>> syncDownPages(BpSyncSummary tokens) {
            return firstPage(tokens).concatMap(page -> syncPageRecursive(tokens, page));
        }

        /**
         * Folds one monitor reading into completedRecordings. The consecutive-measurement key
         * decides whether the reading starts a recording, joins the last one, or stands alone.
         * Numeric values must be boxed as Long, otherwise the casts throw.
         */
        public static void collectIxdadexItem(LinkedList<BpDatabaseItem> completedRecordings, HashMap<String, Object> model) throws Exception {
            Logger2.d("collecting item " + model);
            // When the key is absent it stays 0, which sends the reading to the plain, stand-alone
            // branch.
            long consecutiveMeasurementKey = 0L;
            if (model.containsKey("IXDADEXVitalDataConsecutiveMeasurementKey")) {
                consecutiveMeasurementKey = (Long) model.get("IXDADEXVitalDataConsecutiveMeasurementKey");
            }

            // Key 1 begins a multi-reading sample. The new recording carries its own values and
            // also records them as its first TruRead, so averageTruReads later includes them.
            if (consecutiveMeasurementKey == 1) {
                // create a new recording which will become the first truRead for this reading
                Logger2.d("Adding first TruRead");
                BpDatabaseItem newItem = new BpDatabaseItem(model);

                BloodPressureTruRead truRead = new BloodPressureTruRead(newItem.getSystolic(), newItem.getDiastolic(), newItem.getPulse(), newItem.getRecordedAt(), (int) consecutiveMeasurementKey);
                newItem.getTruReads().add(truRead);
                completedRecordings.add(newItem);
            } else if (consecutiveMeasurementKey > 1) { // truRead
                // this is a subsequent tru read in the current sample
                Logger2.d("Adding Subsequent TruRead");
                // Assumes a key-1 reading was collected earlier; on an empty list getLast throws
                // NoSuchElementException.
                BpDatabaseItem newItem = completedRecordings.getLast();
                // Each field is read as Long and widened to float. A missing key unboxes null and
                // throws a NullPointerException.
                float systolic = (Long) model.get("IXDADEXVitalDataSystolicKey");
                float diastolic = (Long) model.get("IXDADEXVitalDataDiastolicKey");
                float pulse = (Long) model.get("IXDADEXVitalDataPulseKey");
                long createdAt = (Long) model.get("IXDADEXVitalDataMeasurementStartDateKey");

                // A non-zero flag on any later reading sets the flag on the whole recording. A
                // zero flag never clears one that is already set.
                boolean irregularHeartbeat = (Long) model.get("IXDADEXVitalDataIrregularFlagKey") != 0;
                boolean movement = (Long) model.get("IXDADEXVitalDataMovementFlagKey") != 0;

                BloodPressureTruRead truRead = new BloodPressureTruRead(systolic, diastolic, pulse, DateTimeUtil.formatUtcTimestamp(createdAt), (int) consecutiveMeasurementKey);
                if (irregularHeartbeat) newItem.setIrregularHeartbeat(irregularHeartbeat);
                if (movement) newItem.setMovementError(movement);
                newItem.getTruReads().add(truRead);
            } else {
                // Any key of 0 or below lands here, including the default used when the key is
                // absent.
                Logger2.d("Adding");
                // this is not a truRead reading.  always add it to the completed list
                BpDatabaseItem dbItem = new BpDatabaseItem(model);
                completedRecordings.add(dbItem);
            }
        }

        /**
         * Replaces the recording's systolic, diastolic and pulse with the rounded mean of its
         * TruReads. A recording with no TruReads is left unchanged.
         */
        public static void averageTruReads(BpDatabaseItem dbItem) {
            if (dbItem.getTruReads() == null || dbItem.getTruReads().isEmpty()) {
                Logger2.d("averageTruReads(): Nothing to do for recording %s", String.valueOf(dbItem));
                return;
            }
            Logger2.d("averageTruReads(): Averaging for recording %s", String.valueOf(dbItem));
            // Held as a float so the divisions below are floating point and do not truncate.
            float divisor = dbItem.getTruReads().size();
            int diastolicSum = 0;
            int systolicSum = 0;
            int pulseSum = 0;
            // The compound += narrows each running sum back to int, dropping any fraction of a
            // float reading.
            for ( BloodPressureTruRead bpTruRead : dbItem.getTruReads()) {
                Logger2.d("averageTruReads() tr #%d is %f/%f at %f", bpTruRead.getMeasurementNumber(), bpTruRead.getSystolic(), bpTruRead.getDiastolic(), bpTruRead.getPulse());
                diastolicSum += bpTruRead.getDiastolic();
                systolicSum += bpTruRead.getSystolic();
                pulseSum += bpTruRead.getPulse();
            }

            // Example: systolic readings 120, 124 and 125 sum to 369, and 369 / 3.0 = 123.0, which
            // rounds to 123. Readings 120 and 125 give 122.5, which Math.round turns into 123.
            float averageDiastolic = Math.round(diastolicSum / divisor);
            float averageSystolic = Math.round(systolicSum / divisor);
            float averagePulse = Math.round(pulseSum / divisor);

            dbItem.setPulse(averagePulse);
            dbItem.setSystolic(averageSystolic);
            dbItem.setDiastolic(averageDiastolic);
            Logger2.d("averageTruReads(): Averaged recording %s", String.valueOf(dbItem));
        }

        /**
         * Fetches one page using the tokens' start token and wraps the response as a Page. The
         * Page exposes a body and a continuationToken.
         */
        public static Flowable<Page<BloodPressureListResponseBody>> firstPage(BpSyncSummary tokens) {
            return Flowable.just(tokens)
                    .flatMap(WebAppService.getInstance()::getBloodPressuresWithSync)
                    .map(Page::new);
        }

        private static BpDatabaseItem markDirty(BpDatabaseItem record) throws Exception {
            record.setDirty(true);
            return record;
        }

        private static BpDatabaseItem markClean(BpDatabaseItem record) throws Exception {
            record.setDirty(false);
            return record;
        }

        /**
         * POST the provided entity to the API.
         * @param postBody the entity to POST
         * @return the response body, or an empty flowable when there is nothing to POST
         */
        private static Publisher<BloodPressureListResponseBody> postBody(BloodPressureListPostBody postBody) throws Exception {
            // An empty body arises when the source had no items, for example when no rows are
            // dirty. Emitting nothing lets the chain complete without a request.
            if (postBody.getBloodPressures().isEmpty()) {
                Logger2.d("No recordings were emitted. Skipping POST");
                return Flowable.empty();
            }

            Logger2.d("POSTing %d recordings", postBody.getBloodPressures().size());
            return Flowable.just(postBody)
                    .map(WebAppService.getInstance()::postBloodPressures)
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Only HTTP errors go to the error reporter. Every error, reported or not, still travels
         * downstream to the caller.
         */
        private static void logHttpError(Throwable error) throws Exception {
            if (error instanceof HttpException) {
                ErrorReporter.INSTANCE.recordException(error);
            }
        }

        /**
         * Emits the current page and then, unless it is the last, the pages that follow it. Each
         * further page comes from a new firstPage request made through syncDownPages.
         */
        private static Publisher<Page<BloodPressureListResponseBody>> syncPageRecursive(BpSyncSummary tokens, Page<BloodPressureListResponseBody> page) throws Exception {
            String nextContinuationToken = page.continuationToken;
            String oldEndToken = tokens.getEndToken();
            Logger2.d("Got sync page with continuation token %s. Current endToken is %s", nextContinuationToken, oldEndToken);
            // Example: with end token "E", a continuation of "E" or null stops here. Any other
            // value, such as "C", fetches again starting from "C".
            boolean done = nextContinuationToken == null || nextContinuationToken.equals(oldEndToken);
            if (done) {
                Logger2.d("Got last page.  Completing.");
                return Flowable.just(page);
            }
            else {
                // Only the start token moves forward. The end token stays fixed for the whole walk
                // and serves as the stopping point.
                BpSyncSummary nextTokens = tokens.withStartToken(nextContinuationToken);
                Logger2.d("Updated start_token: %s", nextTokens.getStartToken());
                Logger2.d("Existing end_token: %s", nextTokens.getEndToken());
                return Flowable.just(page)
                        .concatWith(BpSyncHelper.syncDownPages(nextTokens));
            }
        }

    }
}
