/*
 * Stores care-plan daily tasks in a local table. loadDailyTasks reads every row into one list on
 * the io scheduler. saveDailyTask stamps a task as updated and writes it in the background,
 * updating by client id and inserting when no row matched. The singleton looks up its database
 * objects through a Hilt entry point on every call.
 */
package app.repository;

import dagger.hilt.android.EntryPointAccessors;

import android.content.ContentValues;

import androidx.sqlite.db.SupportSQLiteDatabase;

import app.data.EcgCursorFactory;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.data.models.CarePlanDailyTask;

import logging.Logger2;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class CarePlanRepository {
    private static CarePlanRepository instance;
    private final Flowable<List<CarePlanDailyTask>> dailyTasks;

    private CarePlanRepository() {
        // Built once per singleton; share is applied here and again in createDailyTasksStream.
        this.dailyTasks = this.createDailyTasksStream().share();
    }

    private SupportSQLiteDatabase getDatabase() {
        return this.getComponent().getWritableDatabase();
    }

    private EcgCursorFactory getDao() {
        return this.getComponent().getRepository();
    }

    private CarePlanComponent getComponent() {
        return EntryPointAccessors.fromApplication(AliveECGApp.getAppContext().getApplicationContext(), CarePlanComponent.class);
    }

    /**
     * Lazily creates the single instance under the class lock.
     */
    public static synchronized CarePlanRepository getInstance() {
        if (instance == null) {
            instance = new CarePlanRepository();
        }
        return instance;
    }

    private static CarePlanDailyTask markUpdated(CarePlanDailyTask carePlanDailyTask) throws Exception {
        carePlanDailyTask.markUpdatedNow();
        return carePlanDailyTask;
    }

    private Flowable<List<CarePlanDailyTask>> createDailyTasksStream() {
        return this.loadDailyTasks().share();
    }

    public void saveDailyTask(CarePlanDailyTask carePlanDailyTask) {
        // A null task is ignored.
        if (carePlanDailyTask != null) {
            try {
                // The try block covers only building and subscribing; the update itself runs later
                // on an io thread.
                Flowable.just(carePlanDailyTask).compose(CarePlanRepository.getInstance()::markUpdatedFlow).doOnNext(CarePlanRepository.getInstance()::updateOrInsert).subscribeOn(Schedulers.io()).subscribe();
            }
            catch (Exception exception) {
                Logger2.error(exception, "Checking Daily Task in Db failed");
            }
        }
    }

    public Flowable<List<CarePlanDailyTask>> loadDailyTasks() {
        return this.getDao().observeEcgRows(this.getDao()::getCarePlanDailyTasks).map(CarePlanDailyTask::fromCursor).toList().toFlowable().subscribeOn(Schedulers.io());
    }

    public Flowable<CarePlanDailyTask> markUpdatedFlow(Flowable<CarePlanDailyTask> flowable) {
        return flowable.map(task -> CarePlanRepository.markUpdated(task));
    }

    public void updateOrInsert(CarePlanDailyTask carePlanDailyTask) {
        ContentValues contentValues = carePlanDailyTask.toContentValues();
        // update returns the number of rows changed. When no row has this client id, it returns 0
        // and the task is inserted as a new row.
        if (this.getDatabase().update("careplan_daily_tasks", 1, contentValues, "client_id=?", new String[]{carePlanDailyTask.getClientId()}) <= 0) {
            this.getDao().insertIntoTable(contentValues, "careplan_daily_tasks");
        }
    }

    public static interface CarePlanComponent {
        public EcgCursorFactory getRepository();

        public SupportSQLiteDatabase getWritableDatabase();
    }
}
