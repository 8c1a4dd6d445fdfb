/*
 * Keeps care plan tasks in a local table, mirrors them to a web service and keeps each task's
 * alarms in step with what is stored. Writes happen locally first: tasks are flagged dirty,
 * written by client id and have their alarms updated, and only then uploaded, with the server's
 * returned tasks written back flagged clean. One shared sync stream, built per instance, first
 * pushes dirty rows (one query's rows by POST, another's by PUT), then downloads the user's task
 * list and stores it. A failed upload falls back to a local bulk insert of the tasks as given.
 */
package app.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import app.alarm.CarePlanAlarmScheduler;
import app.data.EcgCursorFactory;
import app.webapp.StartTokenStore;
import app.webapp.WebAppService;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.ErrorReporter;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.data.models.CarePlanTask;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;
import java.util.List;

import org.reactivestreams.Publisher;

import retrofit2.adapter.rxjava2.Result;

public class CarePlanTaskRepo {

    private final StartTokenStore tokenStore;
    /**
     * Built once in the constructor and shared, so concurrent subscribers to observeTasks join one
     * running sync instead of each starting the push and download again; a subscriber arriving
     * after it finished starts a fresh run.
     */
    private final Flowable<CarePlanTask> sharedTasks;

    public interface CarePlanDbProvider {
        SupportSQLiteDatabase getWritableDatabase();

        EcgCursorFactory getRepository();
    }

    private static Context appContext;
    private static CarePlanTaskRepo instance;

    /**
     * Building sharedTasks already calls getDao(), because a method reference such as
     * getDao()::getNewDirtyCarePlanTasks evaluates its receiver immediately, so the Hilt entry
     * point must be reachable when the first instance is created.
     */
    private CarePlanTaskRepo(Context context) {
        tokenStore = new StartTokenStore("key_care_plan_token", context);
        sharedTasks = syncTasksShared().share();
        CarePlanTaskRepo.appContext = context;
    }

    public static synchronized CarePlanTaskRepo getInstance(Context context) {
        if (instance == null) {
            instance = new CarePlanTaskRepo(context.getApplicationContext());
        }
        // Replaced on every call with the caller's application context, so no screen is kept.
        CarePlanTaskRepo.appContext = context.getApplicationContext();
        return instance;
    }

    private CarePlanDbProvider getDbProvider() {
        Context app = AliveECGApp.getAppContext().getApplicationContext();
        return dagger.hilt.android.EntryPointAccessors.fromApplication(app, CarePlanDbProvider.class);
    }

    private EcgCursorFactory getDao() {
        return getDbProvider().getRepository();
    }

    private SupportSQLiteDatabase getWritableDatabase() {
        return getDbProvider().getWritableDatabase();
    }

    public Single<List<CarePlanTask>> loadAllTasks() {
        return getDao()
                .observeEcgRows(getDao()::getMedicationCarePlanTasks)
                .map(CarePlanTask::fromCursor)
                .toList()
                .subscribeOn(Schedulers.io());
    }

    public Flowable<CarePlanTask> observeTasks() {
        return sharedTasks;
    }

    /**
     * Order matters: ignoreElements plus andThen waits until every task was flagged dirty, written
     * and had its alarms updated before the POST starts. The server's returned tasks are then
     * flagged clean and written over the same client ids. Any error, local or remote, switches to
     * fallbackToLocal with the original list, whose objects markAllDirty already set dirty, so the
     * subscriber still gets tasks and the stream completes normally.
     */
    public Flowable<CarePlanTask> saveTasks(List<CarePlanTask> tasks) {
        return Flowable.fromIterable(tasks)
                .compose(CarePlanTaskRepo::markAllDirty)
                .doOnNext(this::writeLocally)
                .doOnNext(CarePlanAlarmScheduler::updateScheduledAlarms)
                .ignoreElements()
                .andThen(WebAppService.getInstance().postCarePlan(tasks).flatMap(Flowable::fromIterable))
                .doOnNext(CarePlanTaskRepo::markClean)
                .doOnNext(this::writeLocally)
                .onErrorResumeNext(e -> {
                    return fallbackToLocal(tasks, e);
                });
    }

    /**
     * Requests the task list for the profile's publicId, stores it with one bulk insert, then
     * emits each task and updates its alarms. Errors are reported and still reach the subscriber.
     */
    public Flowable<CarePlanTask> syncFromServer() {
        return fetchTokenResponses()
                .flatMap(this::extractTaskList)
                .subscribeOn(Schedulers.io())
                .doOnError(ErrorReporter.INSTANCE::recordException)
                .flatMap(this::insertTasksLocally)
                .flatMap(Flowable::fromIterable)
                .doOnNext(CarePlanAlarmScheduler::updateScheduledAlarms);
    }

    /**
     * The POST step's outcome is ignored, so a failed POST still lets the PUT step run; only
     * errors from the PUT step reach the subscriber.
     */
    public Flowable<List<CarePlanTask>> syncAll() {
        return syncDirtyTasks()
                .ignoreElements()
                .onErrorComplete()
                .andThen(syncDeletedTasks())
                .share();
    }

    /**
     * The download starts only after both upload steps ended, successfully or not, so local edits
     * are sent before the server's list is stored locally.
     */
    public Flowable<CarePlanTask> syncTasksShared() {
        return syncAll()
                .ignoreElements()
                .onErrorComplete()
                .andThen(syncFromServer())
                .share();
    }

    /**
     * All rows from getNewDirtyCarePlanTasks go out as one POST; pushDirtyTasks turns an empty
     * list into an empty stream so no request is made.
     */
    public Flowable<List<CarePlanTask>> syncDirtyTasks() {
        return getDao()
                .observeEcgRows(getDao()::getNewDirtyCarePlanTasks)
                .map(CarePlanTask::fromCursor)
                .toList()
                .flatMapPublisher(CarePlanTaskRepo::pushDirtyTasks)
                .subscribeOn(Schedulers.io())
                .doOnError(ErrorReporter.INSTANCE::recordException)
                .doOnError(CarePlanTaskRepo::logSyncUpError);
    }

    public Flowable<List<CarePlanTask>> syncDeletedTasks() {
        return getDao()
                .observeEcgRows(getDao()::getExistingDirtyCarePlanTasks)
                .map(CarePlanTask::fromCursor)
                .toList()
                .flatMapPublisher(CarePlanTaskRepo::pushTasks)
                .subscribeOn(Schedulers.io())
                .doOnError(ErrorReporter.INSTANCE::recordException)
                .doOnError(CarePlanTaskRepo::logUploadError);
    }

    /**
     * Stores the tasks and updates their alarms before the PUT; unlike saveTasks there is no
     * fallback, so a failed upload reaches the subscriber while the local rows stay as written.
     */
    public Flowable<List<CarePlanTask>> saveAndUpload(List<CarePlanTask> carePlanTasks) {
        return insertTasksLocally(carePlanTasks)
                .flatMap(Flowable::fromIterable)
                .doOnNext(CarePlanAlarmScheduler::updateScheduledAlarms)
                .ignoreElements()
                .andThen(WebAppService.getInstance().putCarePlan(carePlanTasks));
    }

    /**
     * Converts all tasks first and inserts them as one collection, then emits the original list as
     * a single item; an empty list still calls the bulk insert with no values and emits the empty
     * list.
     */
    public Flowable<List<CarePlanTask>> insertTasksLocally(List<CarePlanTask> list) {
        return Flowable.fromIterable(list)
                .map(CarePlanTask::toContentValues)
                .toList()
                .toFlowable()
                .doOnNext(this::bulkInsertCarePlanTasks)
                .ignoreElements()
                .doOnError(ErrorReporter.INSTANCE::recordException)
                .andThen(Flowable.just(list))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Runs eagerly: each task is stamped deleted, flagged dirty, written and has its alarms
     * cancelled when this method is called, even if the returned PUT stream is never subscribed.
     */
    public Flowable<List<CarePlanTask>> deleteTasks(List<CarePlanTask> tasks) {
        for (CarePlanTask task : tasks) {
            task.markDeletedNow();
            task.setDirty(true);
            writeLocally(task);
            CarePlanAlarmScheduler.cancelAllAlarms(task);
        }
        return WebAppService.getInstance().putCarePlan(tasks);
    }

    public Single<List<CarePlanTask>> loadDirtyTasks() {
        return getDao()
                .observeEcgRows(getDao()::getCarePlanTasks)
                .map(CarePlanTask::fromCursor)
                .toList()
                .subscribeOn(Schedulers.io());
    }

    public Single<List<CarePlanTask>> loadDeletedTasks() {
        return getDao()
                .observeEcgRows(getDao()::getAllCarePlanTasks)
                .map(CarePlanTask::fromCursor)
                .toList()
                .subscribeOn(Schedulers.io());
    }

    public Maybe<CarePlanTask> findByClientId(String id) {
        return getDao()
                .observeEcgRows(() -> queryById(id))
                .map(CarePlanTask::fromCursor)
                .firstElement()
                .subscribeOn(Schedulers.io());
    }

    public Flowable<CarePlanTask> searchByClientId(String id, String query) {
        return getDao()
                .observeEcgRows(() -> searchTasks(id, query))
                .map(CarePlanTask::fromCursor)
                .subscribeOn(Schedulers.io());
    }

    private Cursor queryById(String id) throws Exception {
        return getDao().getCaregiversByClientId(id);
    }

    /**
     * Puts % on both sides of the query, so "ab" becomes "%ab%"; a null query is concatenated as
     * the text null.
     */
    private Cursor searchTasks(String id, String query) throws Exception {
        String pattern = "%" + query + "%";
        return getDao().getCarePlanTasksByType(id, pattern);
    }

    private void bulkInsertCarePlanTasks(Collection<ContentValues> caregivers) {
        getDao().bulkInsertCarePlanTasks(caregivers);
    }

    private void writeLocally(CarePlanTask task) {
        ContentValues contentValues = task.toContentValues();
        timber.log.Timber.d("CareplanTaskRepo writeDbCarePlanTask");
        // Update the row for this client id, or insert it when none was updated
        int result = getWritableDatabase().update(
                "careplantasks",
                SQLiteDatabase.CONFLICT_ROLLBACK,
                contentValues,
                "client_id=?",
                new String[]{task.getClientId()}
        );
        // update reports how many rows changed; 0 for an unknown client id leads to the insert, so
        // writing the same task twice updates the row made by the first write.
        if (result <= 0) {
            getDao().insertIntoTable(contentValues, "careplantasks");
        }
    }

    /**
     * Sets the flag on each task object in place and passes that same object on, so the caller's
     * list is changed too.
     */
    public static Flowable<CarePlanTask> markAllDirty(Flowable<CarePlanTask> tasks) {
        return tasks.map(CarePlanTaskRepo::markDirty);
    }

    private static CarePlanTask markDirty(CarePlanTask task) throws Exception {
        task.setDirty(true);
        return task;
    }

    private static void markClean(CarePlanTask task) throws Exception {
        task.setDirty(false);
    }

    private static Publisher<List<CarePlanTask>> pushDirtyTasks(List<CarePlanTask> tasks) throws Exception {
        return tasks.isEmpty()
                ? Flowable.empty()
                : WebAppService.getInstance().postCarePlan(tasks);
    }

    /**
     * Prints the failure, stores the original tasks with one bulk insert and emits them one by
     * one.
     */
    private Publisher<CarePlanTask> fallbackToLocal(List<CarePlanTask> tasks, Throwable ex) throws Exception {
        ex.printStackTrace();
        return insertTasksLocally(tasks).flatMap(Flowable::fromIterable);
    }

    private static void logSyncUpError(Throwable error) throws Exception {
        timber.log.Timber.w(error, "CPData - CarePlanTask syncUp error");
    }

    private static Publisher<List<CarePlanTask>> pushTasks(List<CarePlanTask> tasks) throws Exception {
        return tasks.isEmpty()
                ? Flowable.empty()
                : WebAppService.getInstance().putCarePlan(tasks);
    }

    private static void logUploadError(Throwable error) throws Exception {
        timber.log.Timber.w(error, "CPData - CarePlanTask syncUp error");
    }

    /**
     * Retrofit's Result has no response when the call itself failed, and the body is null for an
     * unsuccessful status; both cases give no list instead of an error.
     */
    private Flowable<List<CarePlanTask>> extractTaskList(Result<List<CarePlanTask>> response) {
        if (response.response() != null) {
            List<CarePlanTask> body = response.response().body();
            if (body != null) {
                return Flowable.just(body);
            }
        }
        return Flowable.empty();
    }

    private Flowable<Result<List<CarePlanTask>>> fetchTokenResponses() {
        return UserProfile.loadProfileAsync()
                .map(CarePlanTaskRepo::extractToken)
                .flatMapPublisher(CarePlanTaskRepo::fetchCarePlanTasks);
    }

    private static String extractToken(UserProfile profileFromDataStore) throws Exception {
        return profileFromDataStore.publicId;
    }

    private static Publisher<Result<List<CarePlanTask>>> fetchCarePlanTasks(String id) throws Exception {
        return WebAppService.getInstance().getCarePlan(id);
    }
}
