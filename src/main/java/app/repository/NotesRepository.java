/*
 * Stores user notes locally and keeps them in step with the web service. Writes go to the local
 * table first, then the notes are uploaded; the server's returned notes are written back clean. On
 * failure, the caller's notes are stored locally instead. Reading a day either queries the local
 * database or first runs a sync that uploads dirty notes, then downloads remote pages from a
 * stored start token. getNotes sets the date fields that every remote notes request reads, so a
 * sync started before any getNotes call sends null dates.
 */
package app.repository;

import app.util2.DateTimeUtil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.ErrorReporter;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.data.models.Notes;

import app.data.EcgCursorFactory;
import app.database.wrapper.AliveDaoFacade;
import app.webapp.Page;
import app.webapp.PageFetcher;
import app.webapp.StartTokenStore;
import app.webapp.WebAppService;

import analytics.Optional2;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;
import org.reactivestreams.Publisher;

import retrofit2.adapter.rxjava2.Result;

public class NotesRepository {
    private static NotesRepository instance;
    Context context;
    /**
     * Set by getNotes from startOfYesterdayUtc and endOfTomorrowUtc of its date, and read by both
     * remote notes requests.
     */
    private String startDate;
    private String endDate;
    private final StartTokenStore store;
    /**
     * Built from the no-token first request and the token-based request. syncFromRemote asks it
     * for all pages from a start token.
     */
    private final PageFetcher<List<Notes>> cache;


    public NotesRepository(Context context) {
        this.store = new StartTokenStore("notes_", context);
        // fetchRemoteFirstPage only assembles a flow here. Its request is built once the profile
        // arrives, so it reads the date fields current at that moment.
        this.cache = new PageFetcher<>(fetchRemoteFirstPage(), this::fetchRemoteNotesFrom);
        this.context = context;
    }

    private AliveDaoFacade getDbRepository() {
        return getComponent().dbRepository();
    }

    private EcgCursorFactory getLocalStore() {
        return getComponent().getRepository();
    }

    /**
     * Looks up the Hilt entry point from the application on every call.
     */
    private NotesRepository.NotesComponent getComponent() {
        return dagger.hilt.android.EntryPointAccessors.fromApplication(AliveECGApp.getAppContext().getApplicationContext(), NotesComponent.class);
    }

    public static synchronized NotesRepository getInstance(Context context) {
        if (instance == null) {
            // Only the first call's context is used, and only its application context.
            instance = new NotesRepository(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Each note is marked dirty and written locally, then the list is sent through the service's
     * saveNotes. Every returned note is marked clean and written again. Any error, local or
     * remote, switches to one bulk insert of the caller's notes. Because markAllDirty changed
     * those same objects, the notes are stored dirty.
     */
    public Completable pushNotes(List<Notes> notes) {
        return Flowable.fromIterable(notes)
                .compose(DirtyMarker::markAllDirty)
                .flatMap(this::writeItem)
                .ignoreElements()
                .andThen(postNotes(notes))
                .doOnNext(NotesRepository::markClean)
                .flatMap(this::writeItem)
                .onErrorResumeNext(e -> {
                    return fallbackToLocal(notes, e);
                })
                .ignoreElements();
    }

    private static void markClean(Notes notes) throws Exception {
        notes.setDirty(false);
    }

    private Flowable<Notes> fallbackToLocal(List<Notes> list, Throwable e) throws Exception {
        e.printStackTrace();
        return storeNotes(list).flatMap(Flowable::fromIterable);
    }

    /**
     * Sets the date fields first, because a refresh downloads with them. On refresh, the token is
     * cleared so the download does not resume from a saved token. Sync output and errors are
     * dropped, and the result is the local query for the day. Without refresh, a first local query
     * is run and discarded, then queried again. An error from the final query is answered by one
     * more local query.
     */
    public Flowable<Notes> getNotes(boolean refresh, DateTime date) {
        startDate = DateTimeUtil.startOfYesterdayUtc(date).toString();
        endDate = DateTimeUtil.endOfTomorrowUtc(date).toString();

        Flowable<Notes> from;
        if (refresh) {
            store.clearToken();
            from = syncNotes()
                    .ignoreElements()
                    .onErrorComplete()
                    .andThen(getLocalNotes(date));
        } else {
            from = getLocalNotes(date)
                    .ignoreElements()
                    .onErrorComplete()
                    .andThen(getLocalNotes(date));
        }

        return from.onErrorResumeNext((Function<Throwable, Publisher<Notes>>) e -> {
            return fallbackToCache(date, e);
        });
    }

    private Flowable<Notes> fallbackToCache(DateTime date, Throwable throwable) throws Exception {
        timber.log.Timber.w("getNotes error %s", AliveECGApp.getAppContext().getString(StringResources.notesErrorMessage));

        return getLocalNotes(date);
    }

    /**
     * Upload failures are swallowed so they do not block the download. share() lets subscribers
     * that overlap in time use one run.
     */
    public Flowable<Notes> syncNotes() {
        return loadAllNotes()
                .ignoreElements()
                .onErrorComplete()
                .andThen(syncFromRemote())
                .share();
    }

    /**
     * For each page, the notes are written locally before the page's continuation token is stored.
     * concatMap waits for each page's save, so a failure leaves the earlier token for the next
     * run.
     */
    private Flowable<Notes> syncFromRemote() {
        return store.getStartToken()
                .doOnSuccess(NotesRepository::logToken)
                .flatMapPublisher(this::fetchPage)
                .doOnNext(NotesRepository::logPage)
                .concatMap(this::savePage)
                .doOnNext(store::saveContinuationToken)
                .map(Page::getBody)
                .flatMap(Flowable::fromIterable);
    }

    private static void logToken(Optional2<String> startToken) throws Exception {
        timber.log.Timber.d("Loaded notes token %s", startToken);
    }

    private Publisher<Page<List<Notes>>> fetchPage(Optional2<String> startToken) throws Exception {
        return cache.fetchAllPagesFrom(startToken.getValue());
    }

    private static void logPage(Page<List<Notes>> page) throws Exception {
        timber.log.Timber.d("Downloaded notes page %s", page);
    }

    /**
     * Writes every note of the page, and re-emits the page only after all the writes complete.
     */
    private Publisher<Page<List<Notes>>> savePage(Page<List<Notes>> page) throws Exception {
        return Flowable.just(page)
                .map(Page::getBody)
                .flatMap(Flowable::fromIterable)
                .compose(this::recordNotes)
                .ignoreElements()
                .andThen(Flowable.just(page));
    }

    /**
     * The query covers the window from startOfYesterdayUtc to endOfTomorrowUtc of the date. The
     * filter then keeps only notes for which isSameDay with the date holds, so a note recorded on
     * a neighbouring day inside the window is dropped.
     */
    public Flowable<Notes> getLocalNotes(DateTime date) {
        DateTime yesterDay = DateTimeUtil.startOfYesterdayUtc(date);
        DateTime tomorrow = DateTimeUtil.endOfTomorrowUtc(date);

        return queryNotesInRange(date, yesterDay, tomorrow);
    }

    private Flowable<Notes> queryNotesInRange(DateTime date, DateTime yesterDay, DateTime tomorrow) {
        return this.getLocalStore()
                .observeEcgRows(() -> queryNotesCursor(yesterDay, tomorrow))
                .map(Notes::fromCursor)
                .filter(notes -> isOnDay(date, notes));
    }

    private Cursor queryNotesCursor(DateTime yesterDay, DateTime tomorrow) throws Exception {
        return getDbRepository().queryNotesBetweenCursor(yesterDay.toString(), tomorrow.toString());
    }

    private static boolean isOnDay(DateTime date, Notes notes) throws Exception {
        return DateTimeUtil.isSameDay(notes.getRecordedDateTime(), date);
    }

    /**
     * Same flow as pushNotes, except that the upload goes through the service's postNotes.
     */
    public Completable pushNotesWithFallback(List<Notes> notes) {
        return Flowable.fromIterable(notes)
                .compose(DirtyMarker::markAllDirty)
                .flatMap(this::writeItem)
                .ignoreElements()
                .andThen(uploadNotes(notes))
                .doOnNext(NotesRepository::markUpdated)
                .flatMap(this::writeItem)
                .onErrorResumeNext(e -> {
                    return recoverUpload(notes, e);
                })
                .ignoreElements();
    }

    private static void markUpdated(Notes notes) throws Exception {
        notes.setDirty(false);
    }

    private Flowable<Notes> recoverUpload(List<Notes> list, Throwable e) throws Exception {
        e.printStackTrace();
        return storeNotes(list).flatMap(Flowable::fromIterable);
    }

    /**
     * An empty list returns an empty flow with no upload. Otherwise each note is written as it is,
     * uploaded with postNotes, and each returned note is written again as clean. On error, the
     * failure is reported and logged, and the caller's notes are emitted after anything already
     * emitted. Subscription happens on an I/O thread.
     */
    public Flowable<Notes> saveNotes(List<Notes> notesList) {
        if (notesList.size() == 0) {
            return Flowable.fromIterable(notesList);
        }
        return Flowable.fromIterable(notesList)
                .flatMap(this::writeItem)
                .ignoreElements()
                .andThen(uploadNotes(notesList))
                .doOnNext(NotesRepository::markSaved)
                .flatMap(this::writeItem)
                .doOnError(ErrorReporter.INSTANCE::recordException)
                .doOnError(NotesRepository::logUploadError)
                .onErrorResumeNext(Flowable.fromIterable(notesList))
                .subscribeOn(Schedulers.io());
    }

    private static void markSaved(Notes notes) throws Exception {
        notes.setDirty(false);
    }

    private static void logUploadError(Throwable e) throws Exception {
        timber.log.Timber.e(e, "Error uploading notes measurements");
    }

    public Flowable<Notes> writeItem(Notes item) {
        timber.log.Timber.tag("EvdaBexREST").d("NotesItemRepository:writeItem SAVE note TO DB");
        // fromAction delays the insert until subscription. The note is emitted only after the
        // insert succeeds, and an exception from the insert becomes the flow's error.
        return Completable.fromAction(() -> writeNote(item))
                .andThen(Flowable.just(item));
    }

    private void writeNote(Notes item) throws Exception {
        getLocalStore().insertOrThrowByUuid("notes_records", item.toContentValues());
    }

    /**
     * Gathers the dirty rows into one list, waiting for the row flow to complete, and hands that
     * list to saveNotes for upload and clean rewrite.
     */
    public Flowable<Notes> loadAllNotes() {
        return this.getLocalStore()
                .observeEcgRows(this.getLocalStore()::getDirtyNotesRecords)
                .map(Notes::fromCursor)
                .toList()
                .flatMapPublisher(this::saveNotes)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Resolves the user's public id and requests the first notes page with no token, using the
     * current date fields.
     */
    private Flowable<Result<List<Notes>>> fetchRemoteFirstPage() {
        return UserProfile.loadProfileAsync()
                .map(NotesRepository::getUserId)
                .flatMapPublisher(this::fetchRemoteNotes);
    }

    private static String getUserId(UserProfile profile) throws Exception {
        return profile.publicId;
    }

    private Publisher<Result<List<Notes>>> fetchRemoteNotes(String userId) throws Exception {
        return WebAppService.getInstance().getNotesRecords(null, userId, startDate, endDate);
    }

    private Flowable<Result<List<Notes>>> fetchRemoteNotesFrom(String startToken) {
        return UserProfile.loadProfileAsync()
                .map(NotesRepository::getProfileUserId)
                .flatMapPublisher(userId -> fetchRemoteNotesRange(startToken, userId));
    }

    private static String getProfileUserId(UserProfile profile) throws Exception {
        return profile.publicId;
    }

    private Publisher<Result<List<Notes>>> fetchRemoteNotesRange(String startToken, String userId) throws Exception {
        return WebAppService.getInstance().getNotesRecords(startToken, userId, startDate, endDate);
    }

    /**
     * The raw list reaches bulkInsertNotes as ContentValues because storeNotes passes only those.
     */
    private void writeNotes(List list) throws Exception {
        insertNotes(list);
    }

    private void insertNotes(Collection<ContentValues> collection) {
        getLocalStore().bulkInsertNotes(collection);
    }

    /**
     * Converts the whole list and inserts it in a single bulk call, then emits the caller's list
     * unchanged.
     */
    private Flowable<List<Notes>> storeNotes(List<Notes> list) {
        return Flowable.fromIterable(list)
                .map(Notes::toContentValues)
                .toList()
                .toFlowable()
                .doOnNext(this::writeNotes)
                .ignoreElements()
                .andThen(Flowable.just(list));
    }

    private Flowable<Notes> postNotes(List<Notes> notesList) {
        return WebAppService.getInstance().saveNotes(notesList)
                .flatMap(Flowable::fromIterable);
    }

    private Flowable<Notes> uploadNotes(List<Notes> notesList) {
        return WebAppService.getInstance().postNotes(notesList)
                .flatMap(Flowable::fromIterable);
    }

    private Flowable<Notes> recordNotes(Flowable<Notes> belowNotes) {
        return belowNotes.doOnNext(this::writeNoteRecord);
    }

    private void writeNoteRecord(Notes note) throws Exception {
        getLocalStore().insertOrThrowByUuid("notes_records", note.toContentValues());
    }

    /**
     * Hilt entry point that provides the local cursor store and the DAO facade.
     */
    public interface NotesComponent {
        EcgCursorFactory getRepository();

        AliveDaoFacade dbRepository();
    }

    public static class DirtyMarker {
        public static Flowable<Notes> markAllDirty(Flowable<Notes> notesFlowable) {
            return notesFlowable.map(DirtyMarker::markDirty);
        }

        /**
         * Sets the flag on the same object and returns it, so the caller's list items are changed
         * as well.
         */
        private static Notes markDirty(Notes notes) throws Exception {
            notes.setDirty(true);
            return notes;
        }
    }
}
