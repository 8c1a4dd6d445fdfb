/*
 * Synchronizes weight measurements between the local weight_records table and the server. A shared
 * flow first reads dirty rows, saves them, uploads them in one post and stores the server's copies
 * as clean, ignoring any failure. It then downloads all pages of the user's weights, saving each
 * page before recording its continuation token, so the next download resumes after it. Each
 * request is keyed by the profile's public id and a fixed string. Reads cover one day or one
 * record by client id, and database objects come from a Hilt entry point looked up on each use.
 */
package app.repository;

import app.data.EcgCursorFactory;
import app.database.wrapper.AliveDaoFacade;
import app.util2.DateTimeUtil;
import app.webapp.PageFetcher;
import app.webapp.Page;
import app.webapp.StartTokenStore;
import app.webapp.WebAppService;
import analytics.Optional2;

import android.content.Context;
import android.database.Cursor;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.ErrorReporter;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.data.models.WeightItem;
import com.evdabex.data.models.WeightJsonItem;

import dagger.hilt.android.EntryPointAccessors;

import logging.Logger2;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.joda.time.DateTime;
import org.reactivestreams.Publisher;

import retrofit2.adapter.rxjava2.Result;

public class WeightRepository {
    private static WeightRepository instance = null;
    private final Flowable<WeightItem> weightFlow;
    private final StartTokenStore tokenStore;
    private Context appContext;
    /**
     * Built from the first-page request and the continuation request; fetchPage asks it for every
     * page from a saved token.
     */
    private final PageFetcher<List<WeightJsonItem>> pendingPager;

    private WeightRepository(Context context) {
        this.tokenStore = new StartTokenStore("last token", context);
        this.pendingPager = new PageFetcher<>(fetchWeightsForUser(), this::fetchWeightsFrom);

        // Upload failures are swallowed so the download always runs after them, and share lets
        // concurrent subscribers reuse one pass.
        this.weightFlow =
                syncFromDb()
                        .ignoreElements()
                        .onErrorComplete()
                        .andThen(buildSyncFlow())
                        .share();
        this.appContext = context;

    }

    /**
     * Hilt entry point supplying the cursor factory and the database facade used here.
     */
    public interface WeightDbProvider {
        EcgCursorFactory dao();

        AliveDaoFacade dbRepository();
    }

    private Publisher<WeightItem> saveJsonPage(Page<List<WeightJsonItem>> page)
            throws Exception {
        return saveJsonItems(page.body);
    }

    private static String getFetchToken(UserProfile profile) throws Exception {
        return profile.publicId;
    }

    /**
     * Every weight request passes this same fixed string ahead of the profile's public id.
     */
    private static Publisher<Result<List<WeightJsonItem>>> fetchWeightsFor(
            String ootp) throws Exception {
        return WebAppService.getInstance().humanService().getWeights("RestController.autoAuthtoken", ootp);
    }

    private static String getUpdateToken(UserProfile profile) throws Exception {
        return profile.publicId;
    }

    private static Publisher<Result<List<WeightJsonItem>>> fetchWeightsSince(
            String continuationToken, String ootp) throws Exception {
        return WebAppService.getInstance()
                .humanService()
                .getWeights("RestController.autoAuthtoken", ootp, continuationToken);
    }

    private Cursor queryById(String clientId) throws Exception {
        return getDao().weightRecordByUuid(clientId);
    }

    private static Publisher<List<WeightJsonItem>> postWeights(
            String ootp, List<WeightJsonItem> weightJsonUploadList) throws Exception {
        return WebAppService.getInstance()
                .humanService()
                .postWeights("RestController.autoAuthtoken", ootp, weightJsonUploadList);
    }

    /**
     * Queries a window from the start of the day before to the end of the day after, in UTC;
     * getForDate then keeps only items on the same day as date.
     */
    private Cursor queryCursorByRange(DateTime date) throws Exception {
        return getDbRepository()
                .queryWeightsBetweenCursor(
                        DateTimeUtil.startOfYesterdayUtc(date).toString(),
                        DateTimeUtil.endOfTomorrowUtc(date).toString());
    }

    private static boolean isOnDay(DateTime date, WeightItem weightItem) throws Exception {
        return DateTimeUtil.isSameDay(weightItem.getDateTime(), date);
    }

    private static String getSyncToken(UserProfile profile) throws Exception {
        return profile.publicId;
    }

    private Publisher<WeightJsonItem> uploadWeights(List<WeightItem> dirtyEntries, String ootp)
            throws Exception {
        return uploadWeightList(ootp, dirtyEntries);
    }

    private static void markClean(WeightItem weightItem) throws Exception {
        weightItem.setDirty(false);
    }

    private static void logUploadError(Throwable error) throws Exception {
        Logger2.error( error, "Error uploading weight measurements" );
    }

    private void insertWeight(WeightItem weightItem) throws Exception {
        getDao().insertOrThrowByUuid("weight_records", weightItem.toContentValues());
    }


    public Flowable<WeightItem> getFlow() {
        return weightFlow;
    }

    /**
     * An empty list returns an empty flow without calling the server. Otherwise all items go up in
     * one post and the server's returned list is emitted item by item.
     */
    public Flowable<WeightJsonItem> uploadWeightList(
            String token,
            List<WeightItem> weightList) {
        if (weightList.isEmpty()) {
            return Flowable.empty();
        }

        return Flowable.fromIterable(weightList)
                .map(WeightJsonItem::new)
                .toList()
                .flatMapPublisher(weightJsonUploadList -> postWeights(token, weightJsonUploadList))
                .flatMap(Flowable::fromIterable);
    }

    public Flowable<WeightItem> getForDate(DateTime date) {
        return getDao()
                .observeEcgRows(() -> queryCursorByRange(date))
                .map(WeightItem::fromCursor)
                .filter(item -> isOnDay(date,item));
    }

    public Flowable<WeightItem> uploadDirtyWeights(List<WeightItem> dirtyEntries) {
        // Each entry is saved locally first so it is stored even if the upload fails. The server's
        // copies are converted back, marked clean and saved over the local rows. On any error the
        // failure is logged and reported, and the original entries are emitted instead.
        return Flowable.fromIterable(dirtyEntries)
                .flatMap(this::saveItem)
                .ignoreElements()
                .andThen(UserProfile.loadProfileAsync())
                .map(WeightRepository::getSyncToken)
                .flatMapPublisher(ootp -> uploadWeights(dirtyEntries, ootp))
                .map(WeightJsonItem::toDbModel)
                .doOnNext(WeightRepository::markClean)
                .flatMap(this::saveItem)
                .doOnError(WeightRepository::logUploadError)
                .doOnError(ErrorReporter.INSTANCE::recordException)
                .onErrorResumeNext(Flowable.fromIterable(dirtyEntries))
                .subscribeOn(Schedulers.io());
    }

    public Flowable<WeightItem> saveItem(WeightItem item) {
        Logger2.tag( "EvdaBexREST" ).info(
                "WeightItemRepository:writeDb SAVE WEIGHT TO DB height=%s weight=%s",
                item.getHeightCm(),
                item.getWeightLb());

        // The insert runs only on subscription; the item is emitted after it, or an error if the
        // insert throws.
        return Completable.fromAction(() -> insertWeight(item))
                .andThen(Flowable.just(item));
    }

    public Flowable<WeightItem> saveJsonItems(List<WeightJsonItem> list) {
        return Flowable.fromIterable(list)
                .map(WeightJsonItem::toDbModel)
                .flatMap(this::saveItem);
    }

    /**
     * First-page request used by the pager, keyed by the profile's public id.
     */
    public Flowable<Result<List<WeightJsonItem>>> fetchWeightsForUser() {
        return UserProfile.loadProfileAsync()
                .map(WeightRepository::getFetchToken)
                .flatMapPublisher(ootp -> fetchWeightsFor(ootp));
    }

    /**
     * Later-page request, resuming from the given continuation token.
     */
    public Flowable<Result<List<WeightJsonItem>>> fetchWeightsFrom(String continuationToken) {

        return UserProfile.loadProfileAsync()
                .map(WeightRepository::getUpdateToken)
                .flatMapPublisher(ootp -> fetchWeightsSince(continuationToken, ootp));
    }

    private AliveDaoFacade getDbRepository() {
        return getDatabaseProvider().dbRepository();
    }

    private EcgCursorFactory getDao() {
        return getDatabaseProvider().dao();
    }

    private WeightDbProvider getDatabaseProvider() {
        return EntryPointAccessors.fromApplication(
                AliveECGApp.getAppContext().getApplicationContext(),
                WeightDbProvider.class);
    }

    public static synchronized WeightRepository getInstance(Context context) {
        if (instance == null) {
            instance = new WeightRepository(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Passes the stored token's value to the pager, which fetches every page from that point.
     */
    private Publisher<Page<List<WeightJsonItem>>> fetchPage(Optional2<String> token) throws Exception {
        return pendingPager.fetchAllPagesFrom(token.getValue());
    }

    /**
     * Fails with an error when the query emits no row or more than one.
     */
    public Single<WeightItem> getById(final String clientId) {
        return getDao()
                .observeEcgRows(() -> queryById(clientId))
                .map(WeightItem::fromCursor)
                .subscribeOn(Schedulers.io())
                .singleOrError();
    }

    /**
     * Only clears the stored continuation token, so a later download pass no longer resumes from
     * the last saved page.
     */
    public static void syncPending() {
        WeightRepository heightRepo = getInstance(AliveECGApp.getAppContext());
        heightRepo.tokenStore.clearToken();
    }

    private Flowable<WeightItem> buildSyncFlow() {
        // concatMap keeps pages in order, and a page's token is saved only after all its items are
        // stored. If saving fails part way, the stored token stays at the last fully saved page,
        // so the next pass fetches this page again.
        return tokenStore.getStartToken()
                .flatMapPublisher(this::fetchPage)
                .concatMap(page -> Flowable.fromPublisher(saveJsonPage(page))
                        .doOnComplete(() -> tokenStore.saveContinuationToken(page)))
                .subscribeOn(Schedulers.io());
    }

    private Flowable<WeightItem> syncFromDb() {
        // Collects all dirty rows into one list so uploadDirtyWeights sends them in a single post.
        return getDao().observeEcgRows(getDao()::getDirtyWeightRecords)
                .map(WeightItem::fromCursor)
                .toList()
                .flatMapPublisher(this::uploadDirtyWeights)
                .subscribeOn(Schedulers.io());
    }
}
