/*
 * Keeps activity events in a local table in step with a web service, using RxJava streams. A
 * refresh first uploads locally dirty rows, then pages through the server from a stored token,
 * writing each page locally before its continuation token is saved. getActivities sets a shared
 * date window of three days in UTC. The server requests and cursor queries read that window when
 * they are built, so it must be set before a refresh. Saves flag events dirty, write them locally,
 * send them, clear the flag and write again, and bulk-write the list on failure.
 */
package app.repository;

import dagger.hilt.android.EntryPointAccessors;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import analytics.Optional2;

import app.data.EcgCursorFactory;
import app.database.wrapper.AliveDaoFacade;
import app.util2.DateTimeUtil;
import app.webapp.Page;
import app.webapp.PageFetcher;
import app.webapp.StartTokenStore;
import app.webapp.WebAppService;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.data.models.ActivityEvent;

import org.reactivestreams.Publisher;

import logging.Logger2;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;

import retrofit2.adapter.rxjava2.Result;

public class ActivityRepository {
    /**
     * Created lazily by getInstance and kept for the life of the process; only the first caller's
     * context is used.
     */
    private static ActivityRepository instance;
    /**
     * Pager built from two loaders: one requests the first page and the other requests the page
     * for a given token; syncFromServer walks its pages.
     */
    private final PageFetcher<List<ActivityEvent>> activitiesSource;
    /**
     * Window bounds stored as strings and written by getActivities. They are read only when a
     * request or cursor is built, so a later getActivities call changes the window for streams not
     * yet subscribed.
     */
    private String endDate;
    /**
     * Holds the sync token under the "activity_" prefix; syncFromServer reads it first and saves
     * the continuation token after each stored page.
     */
    private final StartTokenStore prefs;
    private String startDate;

    public ActivityRepository(Context context) {
        this.prefs = new StartTokenStore("activity_", context);
        this.activitiesSource = new PageFetcher<List<ActivityEvent>>(this.loadFromServer(), this::loadFromServerByKey);
    }

    private Flowable<ActivityEvent> fromList(List<ActivityEvent> list) {
        // Sends the list through saveActivityEvents and flattens each returned list into single
        // events, so the stream carries the server's copies.
        return WebAppService.getInstance().saveActivityEvents(list).flatMap(Flowable::fromIterable);
    }

    private AliveDaoFacade getDbRepository() {
        return this.getComponent().dbRepository();
    }

    private EcgCursorFactory getDao() {
        return this.getComponent().getRepository();
    }

    private ActivityComponent getComponent() {
        // Looks the entry point up on every call through the application context, so this
        // singleton keeps no DAO in a field.
        return EntryPointAccessors.fromApplication(AliveECGApp.getAppContext().getApplicationContext(), ActivityComponent.class);
    }

    public static synchronized ActivityRepository getInstance(Context context) {
        if (instance == null) {
            // Only the application context is passed on.
            instance = new ActivityRepository(context.getApplicationContext());
        }
        return instance;
    }

    private Publisher fetchPage(String userKey) throws Exception {
        // A null page token requests the first page. The window fields are read at call time and
        // stay null until getActivities has run.
        return WebAppService.getInstance().getActivitiesRecords(null, userKey, this.startDate, this.endDate);
    }

    private static String extractUserKey(UserProfile userProfile) throws Exception {
        // Both key extractors return the profile's publicId; this one feeds the first-page request
        // and the other feeds token requests.
        return userProfile.publicId;
    }

    private static String extractUserKeyFromProfile(UserProfile userProfile) throws Exception {
        return userProfile.publicId;
    }

    private Publisher fetchPageRange(String pageToken, String userKey) throws Exception {
        return WebAppService.getInstance().getActivitiesRecords(pageToken, userKey, this.startDate, this.endDate);
    }

    private static void logToken(Optional2 token) throws Exception {
        Logger2.debug("Loaded activities token %s", token);
    }

    private Publisher<Page<List<ActivityEvent>>> fetchNextPage(Optional2 token) throws Exception {
        // Casts the stored token's value to String and hands it to the pager, which emits every
        // page from that token onward.
        return this.activitiesSource.fetchAllPagesFrom((String)token.getValue());
    }

    private static void logPage(Page page) throws Exception {
        Logger2.debug("Downloaded activities page %s", page);
    }

    private Publisher<Page<List<ActivityEvent>>> storeAndContinue(Page<List<ActivityEvent>> page) throws Exception {
        // Inserts each event through saveEach and drops the events, then re-emits the page only
        // once all inserts have completed. As a result, syncFromServer saves the continuation
        // token only after its page is stored, and a failed insert ends the stream before the
        // token moves.
        return Flowable.just(page).map(Page::getBody).flatMap(Flowable::fromIterable).compose((Flowable<ActivityEvent> flowable) -> this.saveEach(flowable)).ignoreElements().andThen(Flowable.just(page));
    }

    private static void markClean(ActivityEvent activityEvent) throws Exception {
        activityEvent.setDirty(false);
    }

    private Publisher recoverWithCache(List list, Throwable throwable) throws Exception {
        // Called by saveItems on any error: it bulk-writes the given list locally and emits its
        // events, so saveItems completes normally unless this write also fails.
        throwable.printStackTrace();
        return this.persistAll((List<ActivityEvent>)list).flatMap(Flowable::fromIterable);
    }

    private Publisher recoverFromGetActivitiesError(DateTime dateTime, Throwable throwable) throws Exception {
        // Logs a localized message and falls back to the local query for the day, so a failed
        // refresh still yields cached rows.
        Logger2.warn("getActivities error %s", AliveECGApp.getAppContext().getString(StringResources.ACTIVITIES_ERROR));
        return this.queryByDay(dateTime);
    }

    private Cursor queryCursor() throws Exception {
        return this.getDbRepository().queryDateRangeCursor(this.startDate, this.endDate);
    }

    private static boolean isOnDay(DateTime dateTime, ActivityEvent activityEvent) throws Exception {
        return DateTimeUtil.isSameDay(activityEvent.getRecordedDateTime(), dateTime);
    }

    private static void markCleanAfterUpdate(ActivityEvent activityEvent) throws Exception {
        activityEvent.setDirty(false);
    }

    private Publisher recoverFromUpdateError(List list, Throwable throwable) throws Exception {
        // Same recovery as recoverWithCache, used by updateItems.
        throwable.printStackTrace();
        return this.persistAll((List<ActivityEvent>)list).flatMap(Flowable::fromIterable);
    }

    private static void markCleanAfterSave(ActivityEvent activityEvent) throws Exception {
        activityEvent.setDirty(false);
    }

    private static void logUploadError(Throwable throwable) throws Exception {
        Logger2.error(throwable, "Error uploading activities measurements");
    }

    private void saveRecord(ActivityEvent activityEvent) throws Exception {
        // Inserts keyed by uuid; an exception here fails the stream that carries the event.
        this.getDao().insertOrThrowByUuid("activity_records", activityEvent.toContentValues());
    }

    private void persistList(List list) throws Exception {
        this.writeContent(list);
    }

    private void saveLocal(ActivityEvent activityEvent) throws Exception {
        this.getDao().insertOrThrowByUuid("activity_records", activityEvent.toContentValues());
    }

    private Flowable<ActivityEvent> uploadItems(List<ActivityEvent> list) {
        return WebAppService.getInstance().postActivityEvents(list).flatMap(Flowable::fromIterable);
    }

    /**
     * The cursor covers the window from windowStart to windowEnd; the filter keeps only events
     * recorded on the same day as day.
     */
    private Flowable<ActivityEvent> queryItemsByDay(DateTime day, DateTime windowStart, DateTime windowEnd) {
        Logger2.debug("ActivityItemRepository queryItemsByDay");
        // observeEcgRows gets a supplier, so the cursor is opened on subscription and not here.
        // Rows from the three-day window are mapped to events, then narrowed to the requested day.
        // Example: for day D the window runs from the start of D-1 to the end of D+1, and a row
        // recorded on D+1 is dropped by the filter.
        return this.getDao().observeEcgRows(() -> this.getDbRepository().queryDateRangeCursor(windowStart.toString(), windowEnd.toString())).map(ActivityEvent::fromCursor).filter(activityEvent -> ActivityRepository.isOnDay(day, activityEvent));
    }

    private Flowable<List<ActivityEvent>> persistAll(List<ActivityEvent> list) {
        // Converts every event first, then writes the whole batch with one bulk insert, and only
        // then emits the original list unchanged; an empty list still passes through as an empty
        // list.
        return Flowable.fromIterable(list).map(ActivityEvent::toContentValues).toList().toFlowable().doOnNext(values -> this.persistList(values)).ignoreElements().andThen(Flowable.just(list));
    }

    private Flowable<Result<List<ActivityEvent>>> loadFromServer() {
        // Loads the profile, takes its publicId and requests the first page with the current
        // window.
        return UserProfile.loadProfileAsync().map(ActivityRepository::extractUserKey).flatMapPublisher(this::fetchPage);
    }

    private Flowable<Result<List<ActivityEvent>>> loadFromServerByKey(String pageToken) {
        // Same as loadFromServer, but resumes at pageToken.
        return UserProfile.loadProfileAsync().map(ActivityRepository::extractUserKeyFromProfile).flatMapPublisher(userKey -> this.fetchPageRange(pageToken, userKey));
    }

    private void writeContent(Collection<ContentValues> collection) {
        this.getDao().bulkInsertActivities(collection);
    }

    private Flowable<ActivityEvent> syncFromServer() {
        // Reads the stored token, pages from it and stores each page in order; concatMap waits for
        // one page's inserts before it takes the next. It then saves that page's continuation
        // token and emits the page's events one by one. An error at any step ends the sync with
        // that error.
        return this.prefs.getStartToken().doOnSuccess(ActivityRepository::logToken).flatMapPublisher(this::fetchNextPage).doOnNext(ActivityRepository::logPage).concatMap(this::storeAndContinue).doOnNext(this.prefs::saveContinuationToken).map(Page::getBody).flatMap(Flowable::fromIterable);
    }

    public Flowable<ActivityEvent> loadUnsynced() {
        // Gathers all dirty rows into one list on the io scheduler and passes it to insertItems,
        // which uploads the rows and clears their flag. With no dirty rows nothing is emitted and
        // no upload is made.
        return this.getDao().observeEcgRows(this.getDao()::getDirtyActivityRecords).map(ActivityEvent::fromCursor).toList().flatMapPublisher(this::insertItems).subscribeOn(Schedulers.io());
    }

    public Completable saveItems(List<ActivityEvent> list) {
        // Flags each event dirty and inserts it, sends the list through saveActivityEvents, clears
        // the flag on each returned event and inserts it again. Any local or remote error goes to
        // recoverWithCache. Because elements are ignored, the Completable fails only when that
        // recovery fails.
        return Flowable.fromIterable(list).compose(DirtyMarker::markDirtyAll).flatMap((ActivityEvent activityEvent) -> this.saveItem(activityEvent)).ignoreElements().andThen(this.fromList(list)).doOnNext(ActivityRepository::markClean).flatMap((ActivityEvent activityEvent) -> this.saveItem(activityEvent)).onErrorResumeNext((Throwable throwable) -> ActivityRepository.this.recoverWithCache(list, throwable)).ignoreElements();
    }

    public Flowable<ActivityEvent> getActivities(boolean bl, DateTime dateTime) {
        // The window runs from the start of yesterday to the end of tomorrow in UTC, relative to
        // dateTime, and stays in the fields for server calls made later.
        this.startDate = DateTimeUtil.startOfYesterdayUtc(dateTime).toString();
        this.endDate = DateTimeUtil.endOfTomorrowUtc(dateTime).toString();
        if (bl) {
            // Clearing the token makes the next sync start over instead of resuming.
            this.prefs.clearToken();
            // Refresh errors are swallowed so the local query still runs and returns whatever the
            // refresh managed to store. A query error falls back through
            // recoverFromGetActivitiesError.
            Flowable<ActivityEvent> flowable = this.refreshFromServer().ignoreElements().onErrorComplete().andThen(this.queryByDay(dateTime));
            return flowable.onErrorResumeNext((Throwable throwable) -> ActivityRepository.this.recoverFromGetActivitiesError(dateTime, throwable));
        }
        // Without a refresh only local data is read: the first query's events are discarded and
        // the second query supplies the result.
        Flowable<ActivityEvent> flowable = this.queryByDay(dateTime).ignoreElements().onErrorComplete().andThen(this.queryByDay(dateTime));
        return flowable.onErrorResumeNext((Throwable throwable) -> ActivityRepository.this.recoverFromGetActivitiesError(dateTime, throwable));
    }

    public Flowable<ActivityEvent> refreshFromServer() {
        // Uploads dirty rows first and ignores errors there, so a failed upload does not block the
        // download. share lets concurrent subscribers use one run.
        return this.loadUnsynced().ignoreElements().onErrorComplete().andThen(this.syncFromServer()).share();
    }

    public Flowable<ActivityEvent> queryByDay(DateTime dateTime) {
        // Uses the same three-day window that getActivities stores.
        return this.queryItemsByDay(dateTime, DateTimeUtil.startOfYesterdayUtc(dateTime), DateTimeUtil.endOfTomorrowUtc(dateTime));
    }

    public Completable updateItems(List<ActivityEvent> list) {
        // Same flow as saveItems, but the list is sent through postActivityEvents and recovered
        // through recoverFromUpdateError.
        return Flowable.fromIterable(list).compose(DirtyMarker::markDirtyAll).flatMap((ActivityEvent activityEvent) -> this.saveItem(activityEvent)).ignoreElements().andThen(this.uploadItems(list)).doOnNext(ActivityRepository::markCleanAfterUpdate).flatMap((ActivityEvent activityEvent) -> this.saveItem(activityEvent)).onErrorResumeNext((Throwable throwable) -> ActivityRepository.this.recoverFromUpdateError(list, throwable)).ignoreElements();
    }

    public Flowable<ActivityEvent> insertItems(List<ActivityEvent> list) {
        // An empty list returns an empty stream at once, so no upload call is made.
        if (list.size() == 0) {
            return Flowable.fromIterable(list);
        }
        // Inserts the events without changing their dirty flag, uploads them, clears the flag and
        // inserts them again. On any error it logs and emits the original events instead, so
        // callers never see the failure.
        return Flowable.fromIterable(list).flatMap((ActivityEvent activityEvent) -> this.saveItem(activityEvent)).ignoreElements().andThen(this.uploadItems(list)).doOnNext(ActivityRepository::markCleanAfterSave).flatMap((ActivityEvent activityEvent) -> this.saveItem(activityEvent)).doOnError(ActivityRepository::logUploadError).onErrorResumeNext(Flowable.fromIterable(list)).subscribeOn(Schedulers.io());
    }

    public Flowable<ActivityEvent> saveEach(Flowable<ActivityEvent> flowable) {
        // Inserts each event as a side effect while passing it downstream.
        return flowable.doOnNext(this::saveRecord);
    }

    public Flowable<ActivityEvent> saveItem(ActivityEvent activityEvent) {
        Logger2.withTag("AcmeREST").log("ActivityItemRepository:writeItem SAVE activity TO DB");
        // The insert is deferred until subscription; the same event is emitted after it succeeds.
        return Completable.fromAction(() -> this.saveLocal(activityEvent)).andThen(Flowable.just(activityEvent));
    }

    /**
     * Resolved by getComponent through EntryPointAccessors; supplies the cursor DAO and the
     * database facade.
     */
    public static interface ActivityComponent {
        public EcgCursorFactory getRepository();

        public AliveDaoFacade dbRepository();
    }

    public static class DirtyMarker {
        /**
         * Mutates the event in place and returns the same instance.
         */
        private static ActivityEvent markDirty(ActivityEvent activityEvent) throws Exception {
            activityEvent.setDirty(true);
            return activityEvent;
        }

        public static Flowable<ActivityEvent> markDirtyAll(Flowable<ActivityEvent> flowable) {
            return flowable.map(DirtyMarker::markDirty);
        }
    }
}
