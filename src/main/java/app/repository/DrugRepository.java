/*
 * Moves medication data (drugs, drug plans with their reminders, and drug logs) between a local
 * database and a remote web service, and exposes it all as RxJava streams. Obtaining the single
 * instance rebuilds its page fetchers and shared sync streams each time. Plan and log sync first
 * upload locally dirty rows and store what comes back, then download pages starting from a saved
 * continuation token. Each page is persisted before its token is saved, so an interrupted sync
 * resumes after the last stored page. Drug download pages the same way and sets a preference flag
 * on completion, which syncInitialDrugs checks. Searches merge stored drugs with custom drugs,
 * sorted by name.
 */
package app.repository;

import app.util2.DateTimeUtil;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.ErrorReporter;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.data.local.model.CustomDrugEntity;
import com.evdabex.data.models.Drug;
import com.evdabex.data.models.DrugLog;
import com.evdabex.data.models.DrugPlan;
import com.evdabex.data.models.DrugReminder;

import org.reactivestreams.Publisher;

import app.data.EcgCursorFactory;

import app.database.wrapper.AliveDaoFacade;

import app.util.Pair2;

import dagger.hilt.android.EntryPointAccessors;

import logging.Logger2;

import analytics.Optional2;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import retrofit2.adapter.rxjava2.Result;

import app.webapp.PageFetcher;
import app.webapp.WebAppService;
import app.webapp.StartTokenStore;
import app.webapp.Page;

public class DrugRepository {
    /**
     * Static and assigned by every constructor run; getInstance always passes the application
     * context here.
     */
    static Context appContext;

    /**
     * Each of these three stores keeps the continuation token for one resource under its own key,
     * so drugs, plans and logs resume paging independently.
     */
    private final StartTokenStore drugsToken;
    private final StartTokenStore drugPlansToken;
    private final StartTokenStore drugLogsToken;

    /**
     * Entry point used with EntryPointAccessors to reach the two database accessors;
     * getDbComponent resolves it against the application on every call.
     */
    public interface DbComponent {
        EcgCursorFactory getRepository();
        AliveDaoFacade dbRepository();
    }

    private static DrugRepository instance;

    /**
     * drugsFlow is first built here unshared; initStreams, which getInstance calls right after
     * construction, replaces it with a shared copy.
     */
    private DrugRepository(Context ctx) {
        drugsToken = new StartTokenStore("drugs last continuation token", ctx);
        drugPlansToken = new StartTokenStore("drug_plans last ct", ctx);
        drugLogsToken = new StartTokenStore("drug_logs last ct", ctx);

        appContext = ctx;
        drugsFlow = buildDrugsFlow();
    }

    /**
     * Synchronized so concurrent callers cannot create two instances. initStreams runs on every
     * call, not only the first, so each call replaces the fetchers and sync flows; streams
     * obtained from earlier calls keep their old instances.
     */
    public static synchronized DrugRepository getInstance(Context ctx) {
        if (instance == null) {
            instance = new DrugRepository(ctx.getApplicationContext());
        }

        instance.initStreams();
        return instance;
    }


    /**
     * Queries the stored range [startTime, endTime] and then keeps only logs whose recorded time
     * falls on the same day as date, so the range only has to cover that day.
     */
    private Flowable<DrugLog> getDrugLogsBetween(DateTime date,
                                                 DateTime startTime,
                                                 DateTime endTime) {
        return getBriteDatabase()
                .observeEcgRows(() -> queryLogsInRange(startTime, endTime))
                .map(DrugLog::fromCursor)
                .filter(log -> isLogInTime(date, log));
    }

    /**
     * The query window spans three UTC days, from the start of the day before date to the end of
     * the day after. isSameDay then narrows the rows to those recorded on date's own day.
     */
    public Flowable<DrugLog> getDrugLogsForDay(DateTime date) {
        return getDrugLogsBetween(date,
                DateTimeUtil.startOfYesterdayUtc(date),
                DateTimeUtil.endOfTomorrowUtc(date));
    }


    /**
     * Page fetchers built in initStreams: each takes a first-page request and a function that
     * requests the page after a given token.
     */
    private PageFetcher<List<Drug>> drugsCache;
    private PageFetcher<List<DrugPlan>> drugPlansCache;
    private PageFetcher<List<DrugLog>> drugLogsCache;

    /**
     * drugPlansSync and drugLogsSync are shared in initStreams, so concurrent subscribers join one
     * running upload-then-download pass instead of starting another.
     */
    private Flowable<Drug> drugsFlow;
    private Flowable<DrugPlan> drugPlansSync;
    private Flowable<DrugLog> drugLogsSync;

    // Rebuilds the paged fetchers and the shared sync streams (upload dirty rows first, then download).
    private void initStreams() {
        // onErrorComplete turns a failed upload into completion, so the download through
        // syncDrugPlansFlow still runs when the dirty-plan upload fails.
        this.drugPlansCache =
                new PageFetcher<>(fetchRemoteDrugPlans(), this::fetchRemoteDrugPlansSince);
        this.drugPlansSync = syncPlans()
                .ignoreElements()
                .onErrorComplete()
                .andThen(syncDrugPlansFlow())
                .share();

        this.drugLogsCache = new PageFetcher<>(fetchRemoteDrugLogs(),this::fetchRemoteDrugLogsSince);
        // Logs follow the same order as plans. Dirty logs are uploaded first, upload errors are
        // swallowed, and then log pages are downloaded.
        this.drugLogsSync = syncDrugLogs()
                .ignoreElements()
                .onErrorComplete()
                .andThen(syncDrugLogsFlow())
                .share();

        // The first drug page is requested without a token; later pages go through
        // fetchDrugsFromServer with the previous page's token.
        this.drugsCache =
                new PageFetcher<>(WebAppService.getInstance().kardiaV2Service().getDrugs("RestController.autoAuthtoken"), DrugRepository::fetchDrugsFromServer);

        this.drugsFlow = buildDrugsFlow().share();
    }




    private static void logDeferredPlanToken(final Optional2<String> token) throws Exception {
        Logger2.d("Deferred loading drug plan token %s", token);
    }


    private static void logLogSyncError(Throwable t) throws Exception {
        Logger2.i(t,"Could not sync up drug logs");
    }


    private static void logListWritten(List<ContentValues> cv) throws Exception {
        Logger2.d("List Size %d written (content omitted)", cv.size());
    }

    /**
     * The plan is active when it starts on or before date and either has no end or ends on or
     * after date. For a plan running from day 3 to day 5, days 3, 4 and 5 pass and day 6 fails.
     */
    private static boolean isPlanActiveOn(LocalDate date, DrugPlan p)  throws Exception {
        return (p.getStartTime().toLocalDate().isBefore(date) ||
                p.getStartTime().toLocalDate().isEqual(date)) &&
                (p.getEndTime() == null || !date.isAfter(p.getEndTime().toLocalDate()));
    }

    private static void logLoadedLogToken(Optional2<String> token) throws Exception {
        Logger2.d("Loaded drug log token %s", token);
    }

    /**
     * A missing token (empty Optional2) makes fetchAllPagesFrom start from the first page;
     * otherwise paging resumes after the saved token.
     */
    private Publisher<Page<List<DrugLog>>> fetchLogPage(Optional2<String> token) throws Exception {
        return drugLogsCache.fetchAllPagesFrom(token.getValue());
    }

    private static void logDownloadedLogPage(Page<List<DrugLog>> p) throws Exception {
        Logger2.d("Downloaded drug log page %s", p);
    }


    /**
     * Writes every log of the page through persistLogs and re-emits the page only after all of
     * them are stored. The caller saves the page's token after that emission, so a token is never
     * stored for a page that failed to persist.
     */
    private Publisher<Page<List<DrugLog>>> processLogPage(Page<List<DrugLog>> page) throws Exception {
        return Flowable.just(page)
                .map(Page::getBody)
                .flatMap(Flowable::fromIterable)
                .compose(this::persistLogs)
                .ignoreElements()
                .andThen(Flowable.just(page));
    }

    private Publisher<Page<List<DrugPlan>>> fetchPlanPage(Optional2<String> token) throws Exception {
        return drugPlansCache.fetchAllPagesFrom(token.getValue());
    }

    /**
     * Mirrors processLogPage for plans: the page is emitted again only after savePlanRecord has
     * run for every plan in it.
     */
    private Publisher<Page<List<DrugPlan>>> processPlanPage(Page<List<DrugPlan>> page) throws Exception {
        return Flowable.just(page)
                .map(Page::getBody)
                .flatMap(Flowable::fromIterable)
                .compose(this::persistPlans)
                .ignoreElements()
                .andThen(Flowable.just(page));
    }

    /**
     * True when the plan has no end time or its end day is today or later; a plan that ended
     * yesterday is excluded.
     */
    private static boolean isPlanNotEnded(DrugPlan drugPlan) throws Exception {
        return drugPlan.getEndTime() == null ||
                drugPlan.getEndTime().toLocalDate().isAfter(LocalDate.now()) ||
                drugPlan.getEndTime().toLocalDate().isEqual(LocalDate.now());
    }

    @NonNull
    private static boolean isReminderNotDeleted(final LocalDate date, final DrugReminder d)
            throws Exception {
        // A reminder with no deletion timestamp always passes. A deleted one still counts on its
        // deletion day and earlier, and is dropped from the following day on.
        return TextUtils.isEmpty(d.getDeletedAt()) ||
                !date.isAfter(d.getDeletedAtTime().toLocalDate());
    }

    private static boolean matchesReminderPeriod(String reminderPeriod, DrugReminder d) throws Exception {
        return reminderPeriod.equals(d.getReminderPeriod());
    }

    @NonNull
    private static boolean hasReminderOnDate(LocalDate date, DrugReminder reminder) throws Exception {
        return DrugReminder.hasReminderOnDate(reminder, date);
    }

    /**
     * Zip combiner for remindersForDate that discards the reminder and keeps the plan.
     */
    @NonNull
    private static DrugPlan selectPlan(DrugReminder reminder, DrugPlan plan)
            throws Exception {
        return plan;
    }


    private AliveDaoFacade getDatabase() {
        return getDbComponent().dbRepository();
    }

    private Flowable<Result<List<DrugLog>>> fetchRemoteDrugLogs() {
        return UserProfile
                .loadProfileAsync()
                .flatMapPublisher(DrugRepository::fetchDrugLogs);
    }

    /**
     * The profile is loaded first because the request needs the user's publicId together with the
     * continuation token.
     */
    private Flowable<Result<List<DrugLog>>> fetchRemoteDrugLogsSince(String lastToken) {
        return UserProfile
                .loadProfileAsync()
                .flatMapPublisher(p ->
                        fetchDrugLogsSince(lastToken, p));
    }

    private static Publisher fetchDrugLogs(UserProfile p) throws Exception {
        return WebAppService
                .getInstance()
                .kardiaV2Service()
                .getDrugLogs("RestController.autoAuthtoken", p.publicId);
    }

    private static Publisher fetchDrugLogsSince(String lastToken, UserProfile p) throws Exception {
        return WebAppService
                .getInstance()
                .kardiaV2Service()
                .getDrugLogs("RestController.autoAuthtoken", p.publicId, lastToken);
    }

    private Flowable<Result<List<DrugPlan>>> fetchRemoteDrugPlans() {
        return UserProfile
                .loadProfileAsync()
                .flatMapPublisher(DrugRepository::fetchDrugPlans);
    }

    private Flowable<Result<List<DrugPlan>>> fetchRemoteDrugPlansSince(String lastToken) {
        return UserProfile
                .loadProfileAsync()
                .flatMapPublisher(p ->
                        fetchDrugPlansSince(lastToken, p));
    }

    private static Publisher fetchDrugPlans(UserProfile profile) throws Exception {
        return WebAppService.getInstance().kardiaService()
                .getDrugPlans("RestController.autoAuthtoken", profile.publicId);
    }

    private static Publisher fetchDrugPlansSince(String token, UserProfile profile)
            throws Exception {
        return WebAppService.getInstance().kardiaService().getDrugPlans(
                "RestController.autoAuthtoken", profile.publicId, token);
    }

    /**
     * getStartToken supplies the saved token, and concatMap handles pages one at a time in order.
     * Each page's token is saved only after processPlanPage has stored its plans, and the plans
     * are then emitted one by one.
     */
    private Flowable<DrugPlan> syncDrugPlansFlow() {
        return drugPlansToken
                .getStartToken()
                .doOnSuccess(DrugRepository::logDeferredPlanToken)
                .flatMapPublisher(this::fetchPlanPage)
                .concatMap(this::processPlanPage)
                .doOnNext(drugPlansToken::saveContinuationToken).map(Page::getBody)
                .flatMap(Flowable::fromIterable);
    }


    /**
     * Called through Flowable.defer, so the saved token is read at subscription time. A null token
     * makes the fetcher start from the first page.
     */
    private Publisher<Page<List<Drug>>> fetchDrugsPage() throws Exception {
        String lastToken = drugsToken.getSavedToken();
        if (lastToken == null) {
            Logger2.d("No last-token.  Starting from beginning");
        }

        return drugsCache.fetchAllPagesFrom(lastToken);
    }

    private static Flowable<Result<List<Drug>>> fetchDrugsFromServer(String lastToken) {
        return WebAppService.getInstance()
                .kardiaV2Service()
                .getDrugs("RestController.autoAuthtoken", lastToken);
    }

    private void saveDrugs(List<ContentValues> cv) throws Exception {
        getBriteDatabase().bulkInsertDrugs(cv);
    }

    private void saveDrugLog(DrugLog model) throws Exception {
        getBriteDatabase().insertOrThrowDrugLog(model.toContentValues());
    }

    private Cursor getAllDrugLogsCursor() throws Exception {
        return getDatabase().queryDirtyDrugLogsCursor();
    }


    /**
     * insertOrThrowByUuid on the plan table writes the plan's ContentValues keyed by its UUID.
     */
    private void savePlanRecord(DrugPlan model) throws Exception {
        getBriteDatabase().insertOrThrowByUuid(
                "drug_plan_records",
                model.toContentValues());
    }

    private static void logDeferredPage(Page<List<Drug>> page) throws Exception {
        Logger2.d("Defer emitted page %s : %b",
                page.continuationToken, page.hasNextPage);
    }


    private static void logPageComplete(Page<List<Drug>> page) throws Exception {
        Logger2.d("Page complete.  NextToken: %s", page.continuationToken);
    }

    /**
     * commit() writes synchronously; awaitInitialSync reads this flag to skip the full drug
     * download on later runs.
     */
    private static void markInitialSyncComplete()
            throws Exception {
        AppPreferencesActivity.getDefaultPrefs()
                .edit()
                .putBoolean("completed full drug-sync", true)
                .commit();
    }

    private static void logPlanSyncError(Throwable t)
            throws Exception {
        Logger2.i(t,"Could not sync up drug plans");
    }

    private Cursor getAllDrugPlansCursor() throws Exception {
        return getDatabase().queryUnsyncedCursor();
    }


    /**
     * Matches logs by plan UUID, reminder UUID and the day as LocalDate.toString(), which gives
     * the ISO form such as 2000-01-31.
     */
    private Cursor queryPlanLogsCursor(DrugPlan p, DrugReminder reminder, LocalDate date)
            throws Exception {
        return getDatabase().queryReminderCursor(p.getClientUuid(),
                reminder.getClientUuid(),
                date.toString());
    }

    private Cursor queryPlanByUuid(String uuid) throws Exception {
        return getDatabase().queryByClientUuid(uuid);
    }


    private Cursor queryDrugByPublicId(Drug d) throws Exception {
        return getDatabase().queryByPublicId(d.getPublicId());
    }

    private Cursor queryDrugsByName(String term) throws Exception {
        return getDatabase().queryBySelection(term);
    }

    private Cursor queryDrugCursor(String id) throws Exception {
        return getDatabase().queryDrugByPublicIdCursor(id);
    }

    private EcgCursorFactory getBriteDatabase() {
        return getDbComponent().getRepository();
    }

    /**
     * Same paging and ordering as syncDrugPlansFlow, with an extra debug line for each downloaded
     * page.
     */
    public Flowable<DrugLog> syncDrugLogsFlow() {
        return drugLogsToken
                .getStartToken()
                .doOnSuccess(DrugRepository::logLoadedLogToken)
                .flatMapPublisher(this::fetchLogPage)
                .doOnNext(DrugRepository::logDownloadedLogPage)
                .concatMap(this::processLogPage)
                .doOnNext(drugLogsToken::saveContinuationToken).map(Page::getBody)
                .flatMap(Flowable::fromIterable);
    }

    /**
     * Collects the current dirty rows into one list and uploads them in a single request. Errors
     * are reported and logged, then passed on; the sync stream built in initStreams turns them
     * into completion.
     */
    public Flowable<DrugLog> syncDrugLogs() {
        return getDirtyLogs()
                .toList()
                .flatMapPublisher(this::uploadDirtyLogs)
                .doOnError(ErrorReporter.INSTANCE::recordException)
                .doOnError(DrugRepository::logLogSyncError);
    }
    
    private Publisher prepareLogsForUpload(final List<DrugLog> drugLogs) throws Exception {
        return Flowable.fromIterable(drugLogs)
                .compose(this::persistLogs);
    }

    /**
     * An empty list returns an empty stream and makes no request. Otherwise every log is first
     * written locally, then the profile is loaded and the whole list is posted in one call.
     */
    public Flowable<DrugLog> uploadDirtyLogs(final List<DrugLog> l) {
        if (l.isEmpty()) {
            Logger2.w("updateDrugPlans called with empty list.  Skipping call");
            return Flowable.empty();
        }

        return Flowable.just(l)
                .flatMap(this::prepareLogsForUpload)
                .ignoreElements()
                .andThen(UserProfile.loadProfileAsync())
                .flatMapPublisher(profile-> uploadDrugLogs(l, profile));
    }

    /**
     * setDirty(false) changes the log object in place; the clean state reaches the database only
     * when persistLogs later writes it.
     */
    public Flowable<DrugLog> markLogsClean(Flowable<DrugLog> input) {
        return input.doOnNext(DrugRepository::markLogClean);
    }

    // On upload failure the original logs are stored again unchanged (still dirty).
    @NonNull
    private Publisher uploadDrugLogs(List<DrugLog> l, UserProfile profile) throws Exception {
        // On success, each log returned by the server is marked clean and then stored. The
        // server's response therefore decides which rows stop being dirty.
        return WebAppService.getInstance().kardiaV2Service()
                .postDrugLogs("RestController.autoAuthtoken", profile.publicId, l)
                .flatMap(Flowable::fromIterable)
                .compose(this::markLogsClean)
                .onErrorResumeNext(Flowable.fromIterable(l))
                .compose(this::persistLogs);
    }


    private static void logPlanUploadError(Throwable t) throws Exception {
        Logger2.i(t, "error attempting to upload drug plans");
    }
    
    @NonNull
    private Publisher uploadDrugPlans(
            final List<DrugPlan> l,
            UserProfile profile) throws Exception {
        // Same flow as uploadDrugLogs, but errors are also reported and logged before the
        // fallback. On failure the submitted plans are stored again without being marked clean.
        return WebAppService.getInstance().kardiaService()
                .postDrugPlans("RestController.autoAuthtoken", profile.publicId, l)
                .flatMap(Flowable::fromIterable)
                .compose(this::markPlansClean)
                .doOnError(ErrorReporter.INSTANCE::recordException)
                .doOnError(DrugRepository::logPlanUploadError)
                .onErrorResumeNext(Flowable.fromIterable(l))
                .compose(this::persistPlans);
    }

    /**
     * An empty list skips the network call. Unlike logs, plans are not written locally before the
     * upload.
     */
    public Flowable<DrugPlan> uploadDirtyPlans(final List<DrugPlan> l) {
        if (l.isEmpty()) {
            Logger2.w("updateDrugPlans called with empty list.  Skipping call");
            return Flowable.empty();
        }

        return UserProfile.loadProfileAsync()
                .flatMapPublisher(profile-> uploadDrugPlans(l, profile));
    }

    @NonNull
    public Flowable<DrugLog> persistLogs(final Flowable<DrugLog> inputStream) {
        return inputStream
                .doOnNext(this::saveDrugLog);
    }

    @NonNull
    public Flowable<DrugPlan> persistPlans(final Flowable<DrugPlan> inputStream) {
        return inputStream
                .doOnNext(this::savePlanRecord);
    }

    @NonNull
    public Flowable<List<Drug>> persistDrugs(final List<Drug> page) {
        return Flowable.fromIterable(page)
                .map(Drug::toContentValues)
                .toList()
                .toFlowable()
                .doOnNext(this::saveDrugs)
                .subscribeOn(Schedulers.io())
                .doOnNext(DrugRepository::logListWritten)
                .ignoreElements()
                .andThen(Flowable.just(page));
    }

    // Pages through the remote drug list from the saved continuation token, storing each page locally.
    private Flowable<Drug> buildDrugsFlow() {
        // Flowable.defer delays reading the saved token until subscription. Pages are stored in
        // order by concatMap, and each page's token is saved only after its drugs are written. The
        // completion flag is set only when every page has arrived without error.
        return Flowable.defer(this::fetchDrugsPage)
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnNext(DrugRepository::logDeferredPage)

                .concatMap(this::processDrugPage)

                .doOnNext(DrugRepository::logPageComplete)
                .doOnNext(drugsToken::saveContinuationToken)
                .map(Page::getBody)
                .flatMap(Flowable::fromIterable)

                .doOnComplete(DrugRepository::markInitialSyncComplete);
    }

    /**
     * Reads every stored plan and keeps those whose start-to-end day range includes date.
     */
    public Flowable<DrugPlan> getPlansForDate(LocalDate date) {

        return getAllPlans()
                .map(DrugPlan::new)
                .filter(p -> isPlanActiveOn(date, p));
    }

    /**
     * Rows come from a lookup by the drug's publicId and are turned into plans; only plans that
     * have not ended before today are emitted.
     */
    public Flowable<DrugPlan> getActivePlansForDrug(Drug d) {

        return getBriteDatabase()
                .observeEcgRows(()->queryDrugByPublicId(d))
                .map(DrugPlan::new)
                .filter(DrugRepository::isPlanNotEnded);
    }


    /**
     * A plan with several matching reminders could come through more than once, so distinct on the
     * client UUID emits each plan only once.
     */
    public Flowable<DrugPlan> getRemindersForDate(LocalDate date, String period) {
        return getPlansForDate(date)
                .flatMap(p -> remindersForDate(date, period, p))
                .distinct(DrugPlan::getClientUuid);
    }

    public Flowable<DrugLog> getDrugLogsForPlan(DrugPlan p,
                                                DrugReminder reminder,
                                                LocalDate date) {
        return getBriteDatabase()
                .observeEcgRows(() -> queryPlanLogsCursor(p, reminder, date))
                .map(DrugLog::new);
    }

    private static Publisher<DrugPlan> remindersForDate(
            LocalDate date,
            String period,
            DrugPlan p) throws Exception {
        // Keeps the plan's reminders that are not deleted as of date, belong to the given period
        // and fall on date. Zipping with a one-item stream of the plan emits the plan at most
        // once, and only if at least one reminder passed all three filters.
        return Flowable.fromIterable(p.getDrugReminders())
                .filter(r -> isReminderNotDeleted(date, r))
                .filter(r -> matchesReminderPeriod(period, r))
                .filter(r -> hasReminderOnDate(date, r))
                .zipWith(Flowable.just(p),
                        DrugRepository::selectPlan,
                        false);
    }


    /**
     * Uploads the dirty plans as one batch. Errors are reported and logged, then rethrown to the
     * caller.
     */
    private Flowable<DrugPlan> syncPlans() {
        return getDirtyPlans()
                .toList()
                .flatMapPublisher(this::uploadDirtyPlans)
                .doOnError(ErrorReporter.INSTANCE::recordException)
                .doOnError(DrugRepository::logPlanSyncError);
    }

    public Flowable<DrugPlan> markPlansClean(Flowable<DrugPlan> input) {
        return input.doOnNext(DrugRepository::markPlanClean);
    }

    /**
     * concatMap waits for persistDrugs to finish storing the page before the page itself is
     * emitted again below.
     */
    private Publisher<Page<List<Drug>>> processDrugPage(Page<List<Drug>> page) throws Exception {
        return Flowable.just(page)
                .map(DrugRepository::extractList)
                .concatMap(this::persistDrugs)
                .ignoreElements()
                .andThen(Flowable.just(page));
    }

    private static boolean isLogInTime(DateTime dateTime, DrugLog items)
            throws Exception {
        return DateTimeUtil.isSameDay(items.getRecordedDateTime(), dateTime);
    }

    private static List<Drug> extractList(Page<List<Drug>> page) throws Exception {
        return page.body;
    }

    public Flowable<DrugPlan> getPlanSyncFlow() {
        return this.drugPlansSync;
    }

    public Flowable<DrugLog> getDrugLogsSyncFlow() {
        return this.drugLogsSync;
    }

    /**
     * singleOrError fails unless the observed stream emits exactly one plan and then completes.
     */
    public Single<DrugPlan> getPlanByUuid(String uuid) {
        return getBriteDatabase()
                .observeEcgRows(() -> queryPlanByUuid(uuid))
                .map(DrugPlan::new)
                .singleOrError();
    }

    private static void markLogClean(DrugLog l) throws Exception {
        l.setDirty(false);
    }


    private static void markPlanClean(DrugPlan plan) throws Exception {
        plan.setDirty(false);
    }

    /**
     * Rows come from the unsynced-plans cursor and are read on the io scheduler.
     */
    public Flowable<DrugPlan> getDirtyPlans() {
        return getBriteDatabase()
                .observeEcgRows(this::getAllDrugPlansCursor)
                .subscribeOn(Schedulers.io())
                .map(DrugPlan::new);
    }

    public  Flowable<DrugLog> getDirtyLogs() {
        return  getBriteDatabase()
                .observeEcgRows(this::getAllDrugLogsCursor)
                .subscribeOn(Schedulers.io())
                .map(DrugLog::new);
    }

    /**
     * The component is looked up through EntryPointAccessors on every database access. None is cached
     * here.
     */
    private DbComponent getDbComponent() {
        return EntryPointAccessors.fromApplication(AliveECGApp.getAppContext().getApplicationContext(),
                DbComponent.class);
    }

    /**
     * The shared flow set by initStreams. Subscribers that arrive while it is running join the
     * same download instead of starting a second one.
     */
    public Flowable<Drug> getDrugsFlow() {
        return this.drugsFlow;
    }


    public Completable syncInitialDrugs() {
        // defer postpones the preference check until subscription. Only completion or error
        // reaches the caller; the downloaded drugs themselves are discarded.
        return Flowable.defer(this::awaitInitialSync)
                .ignoreElements()
                .subscribeOn(Schedulers.io());
    }

    private Publisher awaitInitialSync() throws Exception {
        SharedPreferences prefs = AppPreferencesActivity.getDefaultPrefs();

        boolean hasCompleted = prefs.getBoolean("completed full drug-sync", false);
        Logger2.d("awaitInitialDrugSync: has already completed? %b", hasCompleted);

        // With the flag already set, the stream completes at once and no drug page is requested.
        if (hasCompleted) {
            return Flowable.empty();
        }

        return getDrugsFlow();
    }

    /**
     * firstOrError takes the first matching row and fails with NoSuchElementException if the
     * stream completes without one.
     */
    public Single<Drug> getDrugByPublicId(String id) {
        return getBriteDatabase()
                .observeEcgRows(() -> queryDrugCursor(id))
                .subscribeOn(Schedulers.io())
                .map(Drug::fromCursor)
                .firstOrError();
    }

    public Single<Drug> getDrugForPlan(DrugPlan plan) {
        return getDrugByPublicId(plan.getDrugId());
    }

    /**
     * Every plan read here comes from the cursor returned by queryEventLinksCursor.
     */
    public Flowable<DrugPlan> getAllPlans() {
        return getBriteDatabase()
                .observeEcgRows(this::queryDirtyCursor)
                .map(DrugPlan::new);
    }

    /**
     * flatMap runs the drug lookups concurrently, so the pairs may come out in a different order
     * from the plans.
     */
    public Flowable<Pair2<Drug, DrugPlan>> pairPlansWithDrugs(Flowable<DrugPlan> planFlowable) {
        return planFlowable
                .flatMap(this::buildPlanWithDrug);
    }

    private Publisher buildPlanWithDrug(DrugPlan plan) throws Exception {
        // Pairs the drug looked up from the plan's drug id with the plan itself. A missing drug
        // makes the pair fail with the error from firstOrError.
        return Single.zip(
                getDrugForPlan(plan),
                Flowable.just(plan).singleOrError(),
                Pair2::new)
                .toFlowable();
    }

    private Cursor queryLogsInRange(DateTime startTime, DateTime endTime) throws Exception {
        return getDatabase().queryDrugLogsBetweenCursor(startTime.toString(), endTime.toString());
    }

    private Cursor queryDirtyCursor() throws Exception {
        return getDatabase().queryEventLinksCursor();
    }


    /**
     * combineLatest emits a merged, sorted list once both the stored drugs and the custom drugs
     * have produced a list. An error from either source is reported before being passed on.
     */
    public Flowable<List<Drug>> searchDrugs(String term) {
        Logger2.d("searchterms=" + term);
        return Flowable.combineLatest(
                Arrays.asList(searchDrugsInDb(term), searchCustomDrugs(term)),
                DrugRepository::mergeAndSortDrugs)
                .doOnError(ErrorReporter.INSTANCE::recordException)
                .subscribeOn(Schedulers.io());
    }


    @SuppressWarnings("unchecked")
    private static List<Drug> mergeAndSortDrugs(Object[] objects) throws Exception {
        final List<Drug> drugs = new ArrayList<>();
        for (Object o : objects) {
            // Only ArrayList instances are added; both sources produce ArrayLists, from toList and
            // from toDrugs.
            if (o instanceof ArrayList) {
                drugs.addAll((List<Drug>)o);
            }
        }
        // Sorting by name interleaves stored and custom drugs into one alphabetical list.
        drugs.sort(Comparator.comparing(Drug::getName));
        return drugs;
    }

    @NonNull
    private Flowable<List<Drug>> searchDrugsInDb(String term) {
        return getBriteDatabase()
                .observeEcgRows(() -> queryDrugsByName(term))
                .subscribeOn(Schedulers.io())
                .map(Drug::fromCursor)
                .toList().toFlowable();
    }

    @NonNull
    private Flowable<List<Drug>> searchCustomDrugs(String term) {
        // fromCallable runs the custom-drug query once per subscription on the io scheduler.
        return Flowable.fromCallable(() -> queryCustomDrugs(term))
                .map(DrugRepository::toDrugs)
                .subscribeOn(Schedulers.io());
    }

    @NonNull
    private static List<Drug> toDrugs(List<CustomDrugEntity> drugs)
            throws Exception {
        final List<Drug> results = new ArrayList<>();
        for (CustomDrugEntity e : drugs) {
            // A custom drug becomes a Drug built from its name and id only.
            Drug drug = new Drug(e.getName(), e.getId());
            results.add(drug);
        }
        return results;
    }

    private List<CustomDrugEntity> queryCustomDrugs(String term) throws Exception {
        return getDatabase().queryCustomDrugs(term);
    }


    public Flowable<List<CustomDrugEntity>> getCustomDrugs() {
        return getCustomDrugEntities();
    }

    /**
     * Each list fetched from the service is stored locally and passed on unchanged; getCustomDrugs
     * returns this same stream.
     */
    public Flowable<List<CustomDrugEntity>> getCustomDrugEntities() {
        return WebAppService.getInstance()
                .getCustomDrugs()
                .map(this::storeCustomDrugs)
                .subscribeOn(Schedulers.io())
                .doOnError(ErrorReporter.INSTANCE::recordException);
    }

    private List<CustomDrugEntity> storeCustomDrugs(List<CustomDrugEntity> entities) throws Exception {
        saveCustomDrugs(entities);
        return entities;
    }

    /**
     * A null or empty list returns at once. Otherwise the save runs as its own io subscription, so
     * storeCustomDrugs returns before the rows are written, and a save error is only reported and
     * logged.
     */
    private void saveCustomDrugs(List<CustomDrugEntity> entities) {
        if (entities == null || entities.size() == 0) {
            return;
        }

        Flowable.fromCallable(() -> saveCustomDrugsLocally(entities))
                .subscribeOn(Schedulers.io())
                .doOnError(ErrorReporter.INSTANCE::recordException)
                .subscribe(DrugRepository::logCustomDrugsSaved,
                        DrugRepository::logCustomDrugsError);
    }

    // Inserts only the entities not already stored locally.
    private List<CustomDrugEntity> saveCustomDrugsLocally(List<CustomDrugEntity> entities)
            throws Exception {

        // countDrugByName checks by id and name, so an entity is inserted only when no row with
        // both already exists. Sending the same list twice therefore adds nothing the second time.
        for (CustomDrugEntity e : entities) {
            if (getDatabase().countDrugByName(e.getId(), e.getName()) <= 0) {
                getDatabase().saveCustomDrug(e);
            }
        }
        return entities;
    }

    private static void logCustomDrugsSaved(List<CustomDrugEntity> e) throws Exception {
        Logger2.d("Custom Drugs saved %s", e);
    }

    private static void logCustomDrugsError(Throwable t) throws Exception {
        Logger2.i(t, "Error in saving custom drugs");
    }


}
