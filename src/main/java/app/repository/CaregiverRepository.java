/*
 * Manages caregiver records kept both in a local caregivers table and on the server. A shared flow
 * uploads dirty local caregivers with a put, ignoring any upload failure. It then downloads the
 * user's caregivers, keyed by the profile's public id, and writes them by client id. Other entry
 * points post new caregivers, mark caregivers deleted before sending them, read the cached list,
 * fetch remotely with a fallback to that cache, and forward reports and recordings to caregivers.
 * Database objects come from a Hilt entry point looked up on each use; network calls go through
 * the WebAppService singleton.
 */
package app.repository;

import dagger.hilt.android.EntryPointAccessors;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import app.data.EcgCursorFactory;
import app.webapp.StartTokenStore;
import app.webapp.WebAppService;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.ErrorReporter;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.data.models.Caregiver;
import com.evdabex.data.models.SendRecording;
import com.evdabex.data.models.SendReport;

import logging.Logger2;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.reactivestreams.Publisher;

import retrofit2.adapter.rxjava2.Result;

public class CaregiverRepository {
    private static Context appContext = null;
    private final Flowable<List<Caregiver>> caregiversFlow;
    private final StartTokenStore tokenStore;
    private static CaregiverRepository instance = null;

    public CaregiverRepository(Context context) {
        this.tokenStore = new StartTokenStore("key_caregivers_token", context);
        // Shared so concurrent subscribers reuse one sync pass; each pass is the upload followed
        // by the download built in syncThenFetch.
        this.caregiversFlow = syncThenFetch().share();
        CaregiverRepository.appContext = context;
    }

    private Flowable<List<Caregiver>> syncThenFetch() {

        // onErrorComplete turns an upload failure into completion so the download after it still
        // runs.
        Flowable<List<Caregiver>> local =
                uploadDirtyCaregivers().ignoreElements().onErrorComplete().andThen(fetchRemoteCaregivers())
                        .share();
        return local;
    }

    /**
     * Returns the caregivers it wrote. A missing response or body gives an empty list, and an
     * insert failure is logged and ends the loop, returning only those written before it.
     */
    private List<Caregiver> saveResponseToDb(Result<List<Caregiver>> response) {
        List<Caregiver> list = new ArrayList<Caregiver>();

        try {
            if (response.response() == null || response.response().body() == null) {
                Logger2.debug(
                        "Error writeItems into Caregiver DB. Response body is null." );
                return list;
            }

            for (Caregiver caregiver : response.response().body()) {
                getDao().insertOrUpdateByClientId("caregivers", caregiver.toContentValues());
                list.add(caregiver);
            }
        } catch (Exception e) {
            Logger2.error( e, "Error writeItems into Caregiver DB" );
        }

        return list;
    }

    private Flowable<List<Caregiver>> postCaregivers(List<Caregiver> items) {
        return WebAppService.getInstance().postCaregivers(items);
    }

    private void bulkInsert(Collection<ContentValues> models) {
        getDao().bulkInsertCaregivers(models);
    }

    /**
     * A missing response or body completes without items, which lets getCaregivers switch to the
     * local cache. Otherwise the list is cached in the background, without waiting for the write,
     * and emitted at once.
     */
    private Flowable<List<Caregiver>> handleResponse(Result<List<Caregiver>> response) {
        if (response.response() == null) return Flowable.empty();

        List<Caregiver> items = response.response().body();
        if (items == null) return Flowable.empty();

        // Fire-and-forget: the subscription is not kept, and write errors are only printed.
        cacheCaregivers(items).subscribe(cached -> { }, Throwable::printStackTrace);
        return Flowable.just(items);
    }

    private Flowable<Result<List<Caregiver>>> requestWithToken() {
        return UserProfile.loadProfileAsync()
                .map(profile->getToken(profile))
                .flatMapPublisher(token->fetchCaregiversFor(token));
    }

    private Flowable<List<Caregiver>> fetchRemote() {

        return requestWithToken()
                .subscribeOn(Schedulers.io())
                .doOnError(Throwable::printStackTrace)
                .flatMap(response -> handleResponse(response));
    }

    private SupportSQLiteDatabase getDatabase() {
        return getProvider().database();
    }

    private EcgCursorFactory getDao() {
            return getProvider().dao();
    }

    /**
     * Looks the Hilt entry point up from the application on every call, so each getDao and
     * getDatabase call does a fresh lookup.
     */
    private CaregiverRepository.CaregiverDbProvider getProvider() {
        return EntryPointAccessors.fromApplication(
                AliveECGApp.getAppContext().getApplicationContext(),
                CaregiverRepository.CaregiverDbProvider.class);
    }

    /**
     * Hilt entry point that supplies the cursor factory and database used by this repository.
     */
    public interface CaregiverDbProvider {
        EcgCursorFactory dao();
        SupportSQLiteDatabase database();
    }

    /**
     * Synchronized lazy singleton built with the application context, which is also stored in the
     * static appContext.
     */
    public static synchronized CaregiverRepository getInstance(Context context) {
        if (instance == null) {
            instance = new CaregiverRepository( context.getApplicationContext());
            CaregiverRepository.appContext = context.getApplicationContext();
        }
        return instance;
    }

    private static String getToken(UserProfile profile) throws Exception {
        return profile.publicId;
    }

    private static Publisher<Result<List<Caregiver>>> fetchCaregiversFor(String token) throws Exception {
        return WebAppService.getInstance().getCaregivers(token);
    }

    /**
     * Used when posting fails: the submitted caregivers are written to the local cache so they are
     * kept, and the error still propagates to the subscriber.
     */
    private void cacheOnError(List<Caregiver> items, Throwable e) throws Exception {
        cacheCaregivers(items).subscribe(cached -> { }, Throwable::printStackTrace);
        e.printStackTrace();
    }

    /**
     * Skips the network call for an empty list, and sends the upload as a put rather than a post.
     */
    private Publisher<List<Caregiver>> uploadIfNotEmpty(List<Caregiver> items) throws Exception {
        return items.isEmpty() ? Flowable.empty() : updateCaregivers(items);
    }

    private static void logSyncError(Throwable e) throws Exception {
        Logger2.warn( e, "Caregiver syncUp error" );
    }
    public Flowable<Result<Void>> submitReport(SendReport model) {
        return WebAppService.getInstance().sendReportToCaregiver(model);
    }

    /**
     * Collects every caregiver row into a single list emission.
     */
    public Flowable<List<Caregiver>> loadFromDb() {
        return getDao().observeEcgRows(getDao()::getCaregivers)
                .map(Caregiver::fromCursor)
                .toList()
                .toFlowable();
    }

    public Flowable<Caregiver> submitCaregiverList(List<Caregiver> items) {
        // The first name is logged only for a non-empty list, so get(0) is never called on an
        // empty one.
        if (items.size() == 0) {
            Logger2.debug( "submitCaregiverListEntry (Save Caregivers to API): list length=0" );
        } else {
            Logger2.debug( "submitCaregiverListEntry (Save Caregivers to API): list length=%d first name=%s", items.size(), items.get( 0 ).name );
        }
        // Each caregiver returned by the server is upserted locally as it arrives.
        return postCaregivers(items)
                .flatMap(Flowable::fromIterable)
                .doOnNext(this::upsertCaregiver)
                .doOnError(e -> cacheOnError(items,e));

    }

    public Flowable<List<Caregiver>> fetchRemoteCaregivers() {

        // Unlike fetchRemote, this writes each downloaded caregiver row by row and emits a list,
        // empty when the response or body is missing; errors are printed and passed on.
        return requestWithToken()
                .subscribeOn(Schedulers.io())
                .doOnError(Throwable::printStackTrace)
                .map(response -> saveResponseToDb(response));
    }

    //Get dirty caregivers from db, upload them to server.
    public Flowable<List<Caregiver>> uploadDirtyCaregivers() {
        // Dirty rows go up in one put. Errors are reported, logged and passed on to the
        // subscriber, where syncThenFetch ignores them.
        return getDao().observeEcgRows(getDao()::getDirtyCaregivers)
                .map(Caregiver::fromCursor)
                .toList()
                .flatMapPublisher(items -> uploadIfNotEmpty(items))
                .subscribeOn(Schedulers.io())
                .doOnError(ErrorReporter.INSTANCE::recordException)
                .doOnError(e -> logSyncError(e));
    }

    /**
     * Writes a list of Caregivers to the server.
     *
     * @param caregivers List of Caregivers
     */
    public Flowable<List<Caregiver>> updateCaregivers(List<Caregiver> caregivers) {
        return WebAppService.getInstance().putCaregivers(caregivers);
    }

    public Flowable<List<Caregiver>> cacheCaregivers(
            List<Caregiver> caregivers) {
        // All rows are converted first so they reach the database in one bulk insert. The original
        // list is emitted only after the insert succeeds; a failure is printed and then passed on
        // in place of the list.
        return Flowable.fromIterable(caregivers)
                .map(Caregiver::toContentValues)
                .toList()
                .toFlowable()
                .doOnNext(models->bulkInsert(models))
                .ignoreElements()
                .doOnError(Throwable::printStackTrace)
                .andThen(Flowable.just(caregivers));
    }

    // Updates the row with the caregiver's client id, inserting it when no row was updated.
    public void upsertCaregiver(Caregiver caregiver) {
        final ContentValues model = caregiver.toContentValues();
        Logger2.debug( "Caregiverrepo writeDb" );

        // CONFLICT_ROLLBACK is the conflict rule for this update. Example: a caregiver whose
        // client id has no row updates zero rows, so the next step inserts it instead.
        final int updated = getDatabase()
                .update(
                        "caregivers",
                        SQLiteDatabase.CONFLICT_ROLLBACK,
                        model,
                        "client_id=?",
                        new String[]{caregiver.clientId});
        if (updated <= 0){
            getDao().insertIntoTable(model, "caregivers");
        }
    }

    // Marks the caregivers deleted and dirty locally, then sends them to the server.
    public Flowable<List<Caregiver>> deleteCaregivers(final List<Caregiver> caregivers
    ) {
        // The local rows are changed at call time, before any subscription, so they stay deleted
        // and dirty even if the put below fails or is never subscribed.
        for (Caregiver caregiver : caregivers) {
            caregiver.markDeletedNow();
            caregiver.setDirty(true);
            upsertCaregiver(caregiver);
        }

        return WebAppService
                .getInstance()
                .putCaregivers(caregivers);
    }

    // Fetches from the server, falling back to the local cache when nothing is emitted.
    public Flowable<List<Caregiver>> getCaregivers( ) {
        // The cache is used only when the remote call completes without items; an error from
        // fetchRemote is not replaced by it.
        return fetchRemote()
                .switchIfEmpty(loadFromDb());
    }

    public Flowable<List<Caregiver>> getCaregiverStream( ) {
        return caregiversFlow;
    }

    /**
     * Passes the recording straight to the server with no local storage.
     */
    public Flowable<Result<Void>> submitRecording(SendRecording recording) {
        return WebAppService.getInstance().sendRecordingToCaregiver(recording);
    }
}
