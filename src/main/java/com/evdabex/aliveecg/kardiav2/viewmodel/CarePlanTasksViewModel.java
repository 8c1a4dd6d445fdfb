/*
 * Drives the care-plan task screens around one current task. submitCurrentTask, updateCurrentTask
 * and deleteCurrentTask mark that task dirty and pass it to CarePlanTaskRepo on the io scheduler,
 * reporting errors to ErrorReporter. Each success and error callback, and the branch where no task
 * is set, then reloads the repo's dirty tasks and posts them to carePlanTasks. loadCarePlanTasks
 * either keeps an observeTasks subscription, disposed in onCleared, or reads deleted tasks and
 * falls back to a server sync, and both paths end in the same reload. Daily tasks and reminder
 * times are separate LiveData streams.
 */
package com.evdabex.aliveecg.kardiav2.viewmodel;

import app.util2.CarePlanFormats;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.ErrorReporter;
import com.evdabex.data.models.CarePlanDailyTask;
import com.evdabex.data.models.CarePlanTask;
import com.evdabex.data.models.CarePlanTime;

import logging.Logger2;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

import app.repository.CarePlanRepository;
import app.repository.DrugRepository;
import app.repository.CarePlanTaskRepo;

public class CarePlanTasksViewModel extends ViewModel {
    private final MutableLiveData<List<CarePlanTask>> carePlanTasks;
    private final MutableLiveData<List<CarePlanDailyTask>> carePlanDailyTasks;
    private final MutableLiveData<int[]> reminderTimes = new MutableLiveData<>();
    public MutableLiveData<Integer> selectedIndex = new MutableLiveData<>();
    public boolean refreshRequested = false;
    private CarePlanTask currentCarePlanTask;
    private boolean editMode = false;
    /**
     * Only the observeTasks subscription is kept, so onCleared can dispose it; the other
     * subscriptions are not stored.
     */
    private Disposable observeTasksDisposable;

    public CarePlanTasksViewModel() {
        this.carePlanTasks = new MutableLiveData<>();
        this.carePlanDailyTasks = new MutableLiveData<>();
    }

    /**
     * postValue is used because the repo may emit off the main thread; a null list is logged as 0
     * tasks.
     */
    private void onCarePlanTasksLoaded(List tasks) throws Exception {
        Logger2.d("getCarePlanTasksFromDB : %s", tasks == null ? 0 : tasks.size());

        carePlanTasks.postValue(tasks);
    }

    /**
     * The delete, submit and update completion callbacks only log and do not reload.
     */
    private static void onDeleteTaskCompleted() throws Exception {
        Logger2.d("Delete CarePlanTask completed");
    }

    private void onDeleteTaskFailed(Throwable throwable) throws Exception {
        Logger2.e(throwable, "Delete CarePlanTask failed");
        // The list is reloaded even on failure, so observers get the stored list after every
        // attempt.
        refreshCarePlanTasks();
    }

    private void onDeleteTaskSucceeded(List tasksToDelete) throws Exception {
        Logger2.d("Delete CarePlanTask successful");
        refreshCarePlanTasks();
    }

    private void onFetchTaskCompleted() throws Exception {
        Logger2.d("Fetch CarePlanTasks completed");
        refreshCarePlanTasks();
    }

    private void onFetchTaskFailed(Throwable throwable) throws Exception {
        Logger2.e(throwable, "Fetch carePlanTasks from server failed");
        refreshCarePlanTasks();
    }

    private void onFetchTaskSucceeded(CarePlanTask task) throws Exception {
        Logger2.d("Fetch CarePlanTasks from server succeed");
        refreshCarePlanTasks();
    }

    private static void onSubmitTaskCompleted() throws Exception {
        Logger2.d("Submit CarePlanTask completed");
    }

    private void onSubmitTaskFailed(Throwable throwable) throws Exception {
        Logger2.e(throwable, "Submit CarePlanTask failed");
        refreshCarePlanTasks();
    }

    /**
     * When asked, the custom drug list is fetched before the reload; its result is only logged.
     */
    private void onSubmitTaskSucceeded(boolean refreshCustomList, CarePlanTask task) throws Exception {
        if (refreshCustomList) {
            fetchCustomList();
        }
        Logger2.d("Submit CarePlanTask succeed %s", task.getPublicId());
        refreshCarePlanTasks();
    }

    private void onRefreshTaskCompleted() throws Exception {
        Logger2.d("Fetch CarePlanTasks completed");
        refreshCarePlanTasks();
    }

    private void onRefreshTaskFailed(Throwable throwable) throws Exception {
        Logger2.e(throwable, "Fetch carePlanTasks from server failed");
        refreshCarePlanTasks();
    }

    private void onRefreshTaskSucceeded(CarePlanTask task) throws Exception {
        Logger2.d("Fetch CarePlanTasks from server succeed");
        refreshCarePlanTasks();
    }

    private static void onUpdateTaskCompleted() throws Exception {
        Logger2.d("Update CarePlanTask completed");
    }

    private void onUpdateTaskFailed(Throwable throwable) throws Exception {
        Logger2.w(throwable, "Update CarePlanTask failed");
        refreshCarePlanTasks();
    }

    private void onUpdateTaskSucceeded(boolean refreshCustomList, List tasks) throws Exception {
        if (refreshCustomList) {
            fetchCustomList();
        }
        Logger2.d("Update CarePlanTask updated");
        refreshCarePlanTasks();
    }

    private static void onCustomListFailed(Throwable err) throws Exception {
        Logger2.e(err, "CarePlanTaskViewModel: error in getting custom list");
    }

    private static void onCustomListLoaded(List drugEntities) throws Exception {
        Logger2.d("CarePlanTaskViewModel: got custom list %s ", drugEntities);
    }

    /**
     * Runs on the io scheduler and records errors with ErrorReporter before the error consumer
     * logs them; the returned subscription is not kept.
     */
    private void fetchCustomList() {
        DrugRepository.getInstance(AliveECGApp.getAppContext())
                .getCustomDrugEntities()
                .subscribeOn(Schedulers.io())
                .doOnError(ErrorReporter.INSTANCE::recordException)
                .subscribe(drugEntities -> onCustomListLoaded(drugEntities),
                        throwable -> onCustomListFailed(throwable));
    }

    private void refreshCarePlanTasks() {
        // Posts the repo's dirty tasks into carePlanTasks through onCarePlanTasksLoaded; every
        // action callback ends here.
        CarePlanTaskRepo.getInstance(AliveECGApp.getAppContext()).loadDirtyTasks()
                .subscribe(this::onCarePlanTasksLoaded);
    }

    public CarePlanTask getCurrentCarePlanTask() {
        // Logs the active times on every call, including the calls made by the submit, update and
        // delete actions.
        Logger2.d("getCurrentCarePlanTask(): CarePlan Active Times: %s", CarePlanFormats.getActiveTimes(currentCarePlanTask));
        return currentCarePlanTask;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void deleteCurrentTask() {
        CarePlanTask task = getCurrentCarePlanTask();
        if (task != null) {
            // The dirty flag is set on the shared current task object itself, so it stays set on
            // that object after the call.
            task.setDirty(true);

            CarePlanTaskRepo.getInstance(AliveECGApp.getAppContext())
                    .deleteTasks(Collections.singletonList(task))
                    .subscribeOn(Schedulers.io())
                    .doOnError(ErrorReporter.INSTANCE::recordException)
                    .subscribe(
                            this::onDeleteTaskSucceeded,
                            this::onDeleteTaskFailed,
                            () -> onDeleteTaskCompleted());
        } else {
            // With no current task nothing is sent, but the list is still reloaded.
            Logger2.e("Delete CarePlanTask failed");
            refreshCarePlanTasks();
        }
    }

    public void submitCurrentTask(boolean refreshCustomList) {
        CarePlanTask task = getCurrentCarePlanTask();
        if (task != null) {
            task.setDirty(true);

            // saveTasks passes a single CarePlanTask to the success callback, while saveAndUpload
            // below passes a list.
            CarePlanTaskRepo.getInstance(AliveECGApp.getAppContext())
                    .saveTasks(Collections.singletonList(task))
                    .subscribeOn(Schedulers.io())
                    .doOnError(ErrorReporter.INSTANCE::recordException)
                    .subscribe(
                            task1 -> onSubmitTaskSucceeded(refreshCustomList, task1),
                            throwable -> onSubmitTaskFailed(throwable),
                            () -> onSubmitTaskCompleted());
        } else {
            Logger2.e("Submit CarePlanTask failed");
            refreshCarePlanTasks();
        }
    }

    public void updateCurrentTask(boolean refreshCustomList) {
        CarePlanTask task = getCurrentCarePlanTask();
        if (task != null) {
            task.setDirty(true);

            // Unlike submit, this path goes through saveAndUpload, and its failures are logged as
            // warnings.
            CarePlanTaskRepo.getInstance(AliveECGApp.getAppContext())
                    .saveAndUpload(Collections.singletonList(task))
                    .subscribeOn(Schedulers.io())
                    .doOnError(ErrorReporter.INSTANCE::recordException)
                    .subscribe(
                            list -> onUpdateTaskSucceeded(refreshCustomList, list),
                            throwable -> onUpdateTaskFailed(throwable),
                            () -> onUpdateTaskCompleted());
        } else {
            Logger2.e("Update CarePlanTask failed");
            refreshCarePlanTasks();
        }
    }

    public void setCurrentCarePlanTask(CarePlanTask task) {
        currentCarePlanTask = task;
    }

    public void setReminderTimes(int[] reminderTimes) {
        // setValue requires the main thread, unlike the postValue calls used for the task lists.
        this.reminderTimes.setValue(reminderTimes);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void flipReminder(int index) {
        // The index counts only active times, e.g. with active times at 08:00 and 20:00, index 1
        // toggles the 20:00 reminder; an index outside that list throws IndexOutOfBoundsException.
        List<CarePlanTime> planTimes = CarePlanFormats.getActiveTimes(currentCarePlanTask);

        CarePlanTime planTime = planTimes.get(index);
        planTime.setReminder(!planTime.getReminder());

        // Persists and uploads the change without refreshing the custom drug list.
        updateCurrentTask(false);

        Logger2.d("flipSwitchReminder(): CarePlanTimes: %s", currentCarePlanTask.getTimes());
        Logger2.d("flipSwitchReminder(): CarePlan Active Times: %s", planTimes);
    }

    public MutableLiveData<int[]> getReminderTimes() {
        return reminderTimes;
    }

    public LiveData<List<CarePlanTask>> getCarePlanTasks() {
        return carePlanTasks;
    }

    public void loadCarePlanTasks(boolean refreshCustomList) {
        if (refreshCustomList) {
            // The observeTasks stream stays subscribed, and each emitted task, an error or
            // completion triggers a reload.
            observeTasksDisposable = CarePlanTaskRepo.getInstance(AliveECGApp.getAppContext())
                    .observeTasks()
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::onFetchTaskSucceeded,
                            this::onFetchTaskFailed,
                            this::onFetchTaskCompleted);
        } else {
            // Deleted tasks are flattened into single emissions, each triggering a reload, e.g.
            // two deleted tasks give two reloads plus one on completion. An empty list switches to
            // the server sync instead. syncFromServer() is called while the chain is built, but
            // its result is subscribed to only when no deleted task was emitted.
            CarePlanTaskRepo.getInstance(AliveECGApp.getAppContext())
                    .loadDeletedTasks()
                    .flatMapPublisher(Flowable::fromIterable)
                    .switchIfEmpty(CarePlanTaskRepo.getInstance(AliveECGApp.getAppContext()).syncFromServer())
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::onRefreshTaskSucceeded,
                            this::onRefreshTaskFailed,
                            this::onRefreshTaskCompleted);
        }
    }

    @Override
    protected void onCleared() {
        // Disposing ends the long-lived observeTasks subscription, so it stops calling back into
        // this cleared ViewModel.
        if (observeTasksDisposable != null) {
            observeTasksDisposable.dispose();
        }
        super.onCleared();
    }

    public LiveData<List<CarePlanDailyTask>> getCarePlanDailyTasks() {
        return carePlanDailyTasks;
    }

    public void loadDailyTasks() {
        // Results are posted with postValue, so an emission from any thread is delivered on the
        // main thread.
        CarePlanRepository.getInstance()
                .loadDailyTasks()
                .subscribe(carePlanDailyTasks::postValue);
    }
}
