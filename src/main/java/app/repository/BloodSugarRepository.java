/*
 * Keeps local blood sugar rows and the server in step. A shared sync flow first uploads entries
 * read from the local database, ignoring any upload failure. It then downloads the user's entries,
 * using the profile's public id, and writes each one into the blood_sugar table by client id.
 * submitList saves entries locally, posts them, and stores the server's copies as clean, while
 * getForDate reads local rows for one day. Database work goes through new EcgCursorFactory
 * instances and network work through the WebAppService singleton.
 */
package app.repository;

import app.data.EcgCursorFactory;
import app.util2.DateTimeUtil;
import app.webapp.StartTokenStore;
import app.webapp.WebAppService;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evdabex.aliveecg.ErrorReporter;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.data.local.model.BloodSugarEntity;

import logging.Logger2;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.reactivestreams.Publisher;

import retrofit2.adapter.rxjava2.Result;

public class BloodSugarRepository {
    private static BloodSugarRepository instance = null;
    /**
     * Built once in the constructor and shared, so subscribers that join while it runs reuse one
     * upload-then-download pass instead of each starting their own.
     */
    private final Flowable<List<BloodSugarEntity>> bloodSugarFlow;
    private final StartTokenStore tokenStore;

    public BloodSugarRepository(Context context) {
        this.tokenStore = new StartTokenStore("key_bloodsugar_token", context);
        this.bloodSugarFlow = buildSyncFlow().share();
    }

    /**
     * Returns only the entities it wrote. A missing response or body gives an empty list. If an
     * insert throws part way, the error is logged and the entities written before it are returned,
     * so with five items and a failure on the third the caller gets two.
     */
    private List<BloodSugarEntity> saveResponseToDb(Result<List<BloodSugarEntity>> response) {
        List<BloodSugarEntity> list = new ArrayList<>();

        EcgCursorFactory ecgCursorFactory = new EcgCursorFactory();
        try {
            if (response.response() == null || response.response().body() == null) {
                Logger2.debug(
                        "Error writeItems into BloodSugar DB. Response body is null." );
                return list;
            }

            for (BloodSugarEntity bloodSugar : response.response().body()) {
                ecgCursorFactory.insertOrUpdateByClientId("blood_sugar", bloodSugar.toContentValues());
                list.add(bloodSugar);
            }
        } catch (Exception e) {
            Logger2.error( e, "Error writeItems into BloodSugar DB" );
        }

        return list;
    }

    private Flowable<List<BloodSugarEntity>> postBloodSugars(List<BloodSugarEntity> items) {
        return WebAppService.getInstance().postBloodSugars(items);
    }

    /**
     * The profile's public id is the value sent to the server as the token for the download.
     */
    private Flowable<Result<List<BloodSugarEntity>>> requestWithToken() {
        return UserProfile.loadProfileAsync()
                .map(profile->getToken(profile))
                .flatMapPublisher(token->fetchFromApi(token));
    }

    /**
     * Builds the single instance with the application context; synchronized so concurrent first
     * calls cannot create two.
     */
    public static synchronized BloodSugarRepository getInstance(Context context) {
        if (instance == null) {
            instance = new BloodSugarRepository( context.getApplicationContext());
        }
        return instance;
    }

    private static String getToken(UserProfile profile) throws Exception {
        return profile.publicId;
    }

    private static Publisher<? extends Result<List<BloodSugarEntity>>> fetchFromApi(String token) throws Exception {
        return WebAppService.getInstance().getBloodSugars(token);
    }

    private static Cursor queryCursorByTime(EcgCursorFactory dao, DateTime time) throws Exception {
        return dao.queryRecordsBetween(time);
    }

    /**
     * The day compared is the recorded date time derived from the entity's updatedAt value.
     */
    private static boolean matchesDate(DateTime time, BloodSugarEntity item) throws Exception {
        return DateTimeUtil.isSameDay(
                item.getRecordedDateTime(item.getUpdatedAt()),
                time);
    }

    private static void markClean(BloodSugarEntity bloodSugarEntity) throws Exception {
        bloodSugarEntity.setDirty(false);
    }

    /**
     * An empty list completes at once without any network call.
     */
    private Publisher<List<BloodSugarEntity>> uploadIfNotEmpty(List<BloodSugarEntity> items) throws Exception {
        return items.isEmpty() ? Flowable.empty() : postBloodSugars(items);
    }

    private static void logSyncError(Throwable e) throws Exception {
        Logger2.warn( e, "BloodSugar syncUp error" );
    }
    private static void insertEntity(BloodSugarEntity bloodSugarEntity) throws Exception {
        EcgCursorFactory ecgCursorFactory = new EcgCursorFactory();
        ContentValues val = bloodSugarEntity.toContentValues();
        ecgCursorFactory.insertOrUpdateByClientId("blood_sugar", val);
    }

    /**
     * onErrorComplete turns an upload failure into completion, so a failed upload never blocks the
     * download that follows; download errors still reach subscribers.
     */
    private Flowable<List<BloodSugarEntity>> buildSyncFlow() {
        return syncDirtyEntries()
                .ignoreElements()
                .onErrorComplete()
                .andThen(fetchRemote())
                .share();
    }

    /**
     * The insert runs only when the result is subscribed, and the same entity is emitted after it
     * succeeds; if the insert throws, an error is emitted instead.
     */
    public Flowable<BloodSugarEntity> saveEntity(BloodSugarEntity bloodSugarEntity) {
        return Completable.fromAction(() -> insertEntity(bloodSugarEntity))
                .andThen(Flowable.just(bloodSugarEntity));
    }

    public Flowable<BloodSugarEntity> getForDate(DateTime date) {
        EcgCursorFactory ecgCursorFactory = new EcgCursorFactory();
        // Rows from queryRecordsBetween are narrowed by the filter to entries on the same day as
        // date.
        return ecgCursorFactory.observeEcgRows(() -> queryCursorByTime(ecgCursorFactory, date))
                .map(BloodSugarEntity.Companion::fromCursor)
                .filter(item -> matchesDate(date, item));
    }

    public Flowable<List<BloodSugarEntity>> getFlow() {
        return bloodSugarFlow;
    }

    public Flowable<BloodSugarEntity> submitList(List<BloodSugarEntity> entityList) {
        if (entityList.size() == 0) {
            Logger2.debug( "submitBloodSugarListEntry (Save BloodSugars to API): list length=0" );
        } else {
            Logger2.debug( "submitBloodSugarListEntry (Save BloodSugars to API): list length=%d", entityList.size());
        }
        // Each entry is saved locally before upload, so it is stored even if the post fails. The
        // server's returned copies are marked clean and saved over the local rows. On any error
        // the exception is reported and the original entries are emitted, so the caller gets them
        // back rather than an error.
        return Flowable.fromIterable(entityList)
                .flatMap(this::saveEntity)
                .ignoreElements()
                .andThen(postBloodSugars(entityList))
                .flatMap(Flowable::fromIterable)
                .doOnNext(BloodSugarRepository::markClean)
                .flatMap(this::saveEntity)
                .doOnError(ErrorReporter.INSTANCE::recordException)
                .onErrorResumeNext(Flowable.fromIterable(entityList))
                .subscribeOn(Schedulers.io());
    }

    public Flowable<List<BloodSugarEntity>> fetchRemote() {

        // Unlike buildSyncFlow, errors here are reported and then passed on to the subscriber.
        return requestWithToken()
                .subscribeOn(Schedulers.io())
                .doOnError(ErrorReporter.INSTANCE::recordException)
                .map(response -> saveResponseToDb(response));
    }

    public Flowable<List<BloodSugarEntity>> syncDirtyEntries() {
        // Rows from queryActiveOrders are gathered into one list so they go up in a single post;
        // failures are reported, logged and then passed on.
        return new EcgCursorFactory().observeEcgRows(EcgCursorFactory::queryActiveOrders)
                .map(BloodSugarEntity.Companion::fromCursor)
                .toList()
                .flatMapPublisher(items -> uploadIfNotEmpty(items))
                .subscribeOn(Schedulers.io())
                .doOnError(ErrorReporter.INSTANCE::recordException)
                .doOnError(e -> logSyncError(e));
    }
}
