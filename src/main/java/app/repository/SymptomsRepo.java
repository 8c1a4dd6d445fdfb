/*
 * Stores symptom records in a local table, keeps them in step with a web service and serves the
 * records of one day from that table. getSymptoms sets the rangeStart and rangeEnd fields, which
 * downloadPage and downloadPageWithToken read only when a request actually runs, so downloads use
 * the window of the latest getSymptoms call. A refresh first uploads dirty rows, then downloads
 * pages from the stored start token through the PageFetcher, writing each page and saving its
 * token in turn. Uploads write records flagged dirty before sending and rewrite the server's
 * copies flagged clean.
 */
package app.repository;

import app.data.EcgCursorFactory;
import app.util2.DateTimeUtil;
import app.webapp.Page;
import app.webapp.PageFetcher;
import app.webapp.StartTokenStore;
import app.webapp.WebAppService;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import analytics.Optional2;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.ErrorReporter;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.data.models.Symptoms;

import app.database.wrapper.AliveDaoFacade;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;
import org.reactivestreams.Publisher;

import retrofit2.adapter.rxjava2.Result;

public class SymptomsRepo {

    private Context context;
    private final StartTokenStore prefs;
    private static SymptomsRepo instance;
    /**
     * Pages through the server: fetchFirstPage supplies the first request and fetchPageFromToken
     * each request that follows a page token.
     */
    private final PageFetcher<List<Symptoms>> cache;

    public interface SymptomsDbProvider {
        AliveDaoFacade dbRepository();

        EcgCursorFactory getRepository();
    }

    /**
     * Written by getSymptoms and read when a download request runs, not when the stream is built;
     * a later getSymptoms call changes the window for any download that has not started yet.
     */
    private String rangeStart, rangeEnd;

    /**
     * The constructor is public, so an instance made directly has its own cache and range fields,
     * apart from the one getInstance returns.
     */
    public SymptomsRepo(Context context) {
        prefs = new StartTokenStore("symptom_", AliveECGApp.getAppContext());
        cache = new PageFetcher<>(fetchFirstPage(), this::fetchPageFromToken);
        this.context = context;
    }

    private AliveDaoFacade getDbRepository() {
        return getDbProvider().dbRepository();
    }

    private EcgCursorFactory getDao() {
        return getDbProvider().getRepository();
    }

    private SymptomsDbProvider getDbProvider() {
        Context app = AliveECGApp.getAppContext().getApplicationContext();
        return dagger.hilt.android.EntryPointAccessors.fromApplication(app, SymptomsDbProvider.class);
    }

    public static synchronized SymptomsRepo getInstance(Context context) {
        if (instance == null) {
            instance = new SymptomsRepo(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Gets symptoms for a date, optionally syncing with the server first.
     *
     * @param forceRefresh whether to refresh from network or not
     * @param date         the date to load symptoms for
     * @return a flowable of symptoms
     */
    public Flowable<Symptoms> getSymptoms(boolean forceRefresh, DateTime date) {
        // The bounds come from the same startOfYesterdayUtc and endOfTomorrowUtc pair that
        // getSymptomsForDate queries with, so the download and the local query use one window.
        rangeStart = DateTimeUtil.startOfYesterdayUtc(date).toString();
        rangeEnd = DateTimeUtil.endOfTomorrowUtc(date).toString();

        Flowable<Symptoms> source;
        if (forceRefresh) {
            // Cleared before loadFromDb runs, so the following getStartToken read does not see a
            // token saved by earlier downloads.
            prefs.clearToken();
            // Either branch ignores the first step's items and errors, so the caller receives only
            // the day query that follows; without forceRefresh nothing is uploaded or downloaded.
            source = loadFromDb()
                    .ignoreElements()
                    .onErrorComplete()
                    .andThen(getSymptomsForDate(date));
        } else {
            source = getSymptomsForDate(date)
                    .ignoreElements()
                    .onErrorComplete()
                    .andThen(getSymptomsForDate(date));
        }

        // If the final query fails, fallbackSymptoms logs a localized message and runs the same
        // day query once more; a second failure reaches the subscriber.
        return source
                .onErrorResumeNext(error -> {
                    return fallbackSymptoms(date, error);
                });
    }

    /**
     * Uploads dirty symptoms, then loads symptoms from a paged source and saves them to the database
     *
     * @return shared flowable of symptom records
     */
    public Flowable<Symptoms> loadFromDb() {
        // The download starts after uploading dirty rows whatever the upload's outcome; share lets
        // concurrent subscribers join one run.
        return refreshAll()
                .ignoreElements()
                .onErrorComplete()
                .andThen(loadFromCache())
                .share();
    }

    /**
     * Gets all symptoms from the database for a single day.
     *
     * @param date date to load symptoms for
     * @return a cold flowable of symptoms for that day
     */
    public Flowable<Symptoms> getSymptomsForDate(DateTime date) {
        // The query returns every row in the three-day window, and isSameDay then keeps only those
        // matching date.
        return queryRange(date,
                DateTimeUtil.startOfYesterdayUtc(date),
                DateTimeUtil.endOfTomorrowUtc(date)
        );
    }

    /**
     * Each record is flagged dirty and written before the upload starts; the server's copies are
     * then flagged clean and written again. On any error the original records, still flagged
     * dirty, are bulk inserted through saveAllLocal and the Completable completes instead of
     * failing. This path uploads through WebAppService.saveSymptoms, while saveSymptoms below uses
     * postSymptoms.
     */
    public Completable uploadSymptomsCompletable(List<Symptoms> symptoms) {
        return Flowable.fromIterable(symptoms)
                .compose(SymptomsDirtyMarker::markDirtyStream)
                .flatMap(this::saveSymptom)
                .ignoreElements()
                .andThen(uploadSymptoms(symptoms))
                .doOnNext(SymptomsRepo::markSynced)
                .flatMap(this::saveSymptom)
                .onErrorResumeNext(error -> {
                    return fallbackOnUploadError(symptoms, error);
                })
                .ignoreElements();
    }

    public Completable saveSymptoms(List<Symptoms> symptoms) {
        return Flowable.fromIterable(symptoms)
                .compose(SymptomsDirtyMarker::markDirtyStream)
                .flatMap(this::saveSymptom)
                .ignoreElements()
                .andThen(uploadList(symptoms))
                .doOnNext(SymptomsRepo::markSyncedLocal)
                .flatMap(this::saveSymptom)
                .onErrorResumeNext(error -> {
                    return fallbackOnUploadError(symptoms, error);
                })
                .ignoreElements();
    }

    /**
     * Used by refreshAll for rows that are already dirty, so they are not flagged again. An empty
     * list returns at once without a request. Errors are logged and reported, then the input
     * records are emitted unchanged, so the stream completes normally.
     */
    public Flowable<Symptoms> saveSymptomsBatch(List<Symptoms> symptoms) {
        if (symptoms.size() == 0) return Flowable.fromIterable(symptoms);
        return Flowable.fromIterable(symptoms)
                .flatMap(this::saveSymptom)
                .ignoreElements()
                .andThen(uploadList(symptoms))
                .doOnNext(SymptomsRepo::markSyncedAfterUpload)
                .flatMap(this::saveSymptom)
                .doOnError(SymptomsRepo::logUploadError)
                .doOnError(ErrorReporter.INSTANCE::recordException)
                .onErrorResumeNext(Flowable.fromIterable(symptoms))
                .subscribeOn(Schedulers.io());
    }

    /**
     * fromAction delays the write until subscription, so each flatMap call writes its record only
     * when the inner stream is subscribed.
     */
    public Flowable<Symptoms> saveSymptom(Symptoms symptoms) {
        timber.log.Timber.tag("SampleREST").d("SymptomsItemRepository:writeItem SAVE symptoms TO DB");
        return Completable.fromAction(() -> writeSymptom(symptoms))
                .andThen(Flowable.just(symptoms));
    }

    public Flowable<Symptoms> persistStream(Flowable<Symptoms> stream) {
        return stream.doOnNext(this::writeRecord);
    }

    private void writeSymptom(Symptoms symptoms) throws Exception {
        getDao().insertOrThrowByUuid("symptoms_records", symptoms.toContentValues());
    }

    public Flowable<Symptoms> refreshAll() {
        return getDao()
                .observeEcgRows(getDao()::getDirtySymptomRecords)
                .map(Symptoms::fromCursor)
                .toList()
                .flatMapPublisher(this::saveSymptomsBatch)
                .subscribeOn(Schedulers.io());
    }

    private void writeRecord(Symptoms record) throws Exception {
        getDao().insertOrThrowByUuid("symptoms_records", record.toContentValues());
    }

    private void insertRecords(List<ContentValues> records) throws Exception {
        insertContentValues(records);
    }

    private Flowable<Symptoms> uploadSymptoms(List<Symptoms> symptoms) {
        return WebAppService.getInstance()
                .saveSymptoms(symptoms)
                .flatMap(Flowable::fromIterable);
    }

    private Flowable<Symptoms> uploadList(List<Symptoms> list) {
        return WebAppService.getInstance()
                .postSymptoms(list)
                .flatMap(Flowable::fromIterable);
    }

    private Flowable<Result<List<Symptoms>>> fetchFirstPage() {
        return UserProfile.loadProfileAsync()
                .map(SymptomsRepo::extractSessionToken)
                .flatMapPublisher(this::downloadPage);
    }

    private Flowable<Result<List<Symptoms>>> fetchPageFromToken(String sessionToken) {
        return UserProfile.loadProfileAsync()
                .map(SymptomsRepo::extractSessionToken)
                .flatMapPublisher(token -> downloadPageWithToken(sessionToken, token));
    }

    private Publisher<Result<List<Symptoms>>> downloadPage(String id) throws Exception {
        return WebAppService.getInstance().getSymptomsRecords(null, id, rangeStart, rangeEnd);
    }

    private static String extractSessionToken(UserProfile profileFromDataStore) throws Exception {
        return profileFromDataStore.publicId;
    }

    /**
     * sessionToken is the page token passed in by the PageFetcher and token is the profile's
     * publicId; downloadPage sends null in that first position for the first page.
     */
    private Publisher<Result<List<Symptoms>>> downloadPageWithToken(String sessionToken, String token) throws Exception {
        return WebAppService.getInstance().getSymptomsRecords(sessionToken, token, rangeStart, rangeEnd);
    }

    private Publisher<Symptoms> fallbackOnUploadError(List<Symptoms> symptoms, Throwable error) throws Exception {
        error.printStackTrace();
        return saveAllLocal(symptoms).flatMap(Flowable::fromIterable);
    }

    private static boolean isSameDay(DateTime date, Symptoms symptoms) throws Exception {
        return DateTimeUtil.isSameDay(symptoms.getRecordedDateTime(), date);
    }

    private Publisher<Symptoms> fallbackSymptoms(DateTime date, Throwable error) throws Exception {
        Context context = AliveECGApp.getAppContext();
        String errorMessage = context.getString(StringResources.symptoms_error);
        timber.log.Timber.w("getSymptoms error %s", errorMessage);
        return getSymptomsForDate(date);
    }

    private Cursor queryByRange(DateTime start, DateTime end) throws Exception {
        AliveDaoFacade repository = getDbRepository();
        String startIso = start.toString();
        String endIso = end.toString();
        return repository.querySymptomsBetweenCursor(startIso, endIso);
    }

    private Flowable<Symptoms> queryRange(DateTime date, DateTime start, DateTime end) {
        return getDao()
                .observeEcgRows(() -> queryByRange(start, end))
                .map(Symptoms::fromCursor)
                .filter(symptoms -> isSameDay(date, symptoms));
    }

    /**
     * Converts every record and passes them as one collection to bulkInsertIntoTable, then emits
     * the original list as one item; an empty list still calls the bulk insert with no values.
     */
    private Flowable<List<Symptoms>> saveAllLocal(List<Symptoms> symptoms) {
        return Flowable.fromIterable(symptoms)
                .map(Symptoms::toContentValues)
                .toList()
                .toFlowable()
                .doOnNext(records -> insertRecords(records))
                .ignoreElements()
                .andThen(Flowable.just(symptoms));
    }

    private void insertContentValues(Collection<ContentValues> records) {
        getDao().bulkInsertIntoTable("symptoms_records", records);
    }

    /**
     * concatMap writes one page fully before handling the next, and a page reaches
     * saveContinuationToken only after its records were written, so the stored token moves forward
     * page by page behind the written data.
     */
    private Flowable<Symptoms> loadFromCache() {
        return prefs
                .getStartToken()
                .doOnSuccess(SymptomsRepo::logLoadedToken)
                .flatMapPublisher(SymptomsRepo.this::fetchPage)
                .doOnNext(SymptomsRepo::logDownloadedPage)
                .concatMap(SymptomsRepo.this::saveDownloadedPage)
                .doOnNext(prefs::saveContinuationToken)
                .map(Page::getBody)
                .flatMap(Flowable::fromIterable);
    }

    private static void logLoadedToken(Optional2<String> it) throws Exception {
        timber.log.Timber.d("Loaded symptoms token %s", it);
    }

    private Publisher<Page<List<Symptoms>>> fetchPage(Optional2<String> token) throws Exception {
        return cache.fetchAllPagesFrom(token.getValue());
    }

    private static void logDownloadedPage(Page<List<Symptoms>> it) throws Exception {
        timber.log.Timber.d("Downloaded symptoms page %s", it);
    }

    /**
     * Writes every record of the page through persistStream, then emits the page itself so the
     * token and body steps downstream still receive it.
     */
    private Publisher<Page<List<Symptoms>>> saveDownloadedPage(Page<List<Symptoms>> page) throws Exception {
        return Flowable.just(page)
                .map(Page::getBody)
                .flatMap(Flowable::fromIterable)
                .compose(this::persistStream)
                .ignoreElements()
                .andThen(Flowable.just(page));
    }

    private static void markSyncedLocal(Symptoms s) throws Exception {
        s.setDirty(false);
    }

    private static void markSyncedAfterUpload(Symptoms s) throws Exception {
        s.setDirty(false);
    }

    private static void logUploadError(Throwable e) throws Exception {
        timber.log.Timber.e(e, "Error uploading symptoms measurements");
    }

    private static void markSynced(Symptoms s) throws Exception {
        s.setDirty(false);
    }

    public static class SymptomsDirtyMarker {

        /**
         * Sets the flag on the same object and returns it, so the caller's list is changed too;
         * the upload fallbacks therefore store the records flagged dirty.
         */
        public static Flowable<Symptoms> markDirtyStream(Flowable<Symptoms> upstream) {
            return upstream.map(SymptomsDirtyMarker::markDirty);
        }

        private static Symptoms markDirty(Symptoms symptom) throws Exception {
            symptom.setDirty(true);
            return symptom;
        }
    }
}
