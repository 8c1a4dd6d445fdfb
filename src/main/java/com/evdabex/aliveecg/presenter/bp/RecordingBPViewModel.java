/*
 * Holds state for the blood pressure recording flow: the next screen to show, a BP record loaded
 * by UUID, a connectivity-based save flag and the selected date. startRecording picks the step
 * from connectivity, from whether the selected date is today, and from the newest stored record
 * read on an IO thread, posting each result to navigationState as a Resource. loadBpItem reads one
 * record by UUID into bpItemState. checkSaveComplete keeps one connectivity check alive at a time
 * in loadSubscription, which onCleared disposes.
 */
package com.evdabex.aliveecg.presenter.bp;

import app.util2.DateTimeUtil;
import logging.Logger2;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.evdabex.telekardia.utils.AppUtils;
import analytics.LoadState;
import analytics.Resource;

import app.data.EcgCursorFactory;

import com.evdabex.aliveecg.ErrorReporter;
import com.evdabex.data.models.BpDatabaseItem;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.joda.time.DateTime;

public class RecordingBPViewModel extends ViewModel {

    /**
     * Screens that startRecording and routeToNextStep post to navigationState.
     */
    public enum RecordingStep {
        FragmentEnterBloodPressure,
        FragmentBpIxdadexTransfer,
        FragmentBpRecordingMethod
    }

    /**
     * Both states start as a NONE resource, so observers receive a non-null initial value.
     */
    private final MutableLiveData<Resource<RecordingStep>> navigationState;
    private final MutableLiveData<Resource<BpDatabaseItem>> bpItemState;
    /**
     * Written only by setSaveComplete and read through getSaveCompleteState; saveComplete below is
     * a separate public value that checkSaveComplete writes.
     */
    private final MutableLiveData<Boolean> saveCompleteState = new MutableLiveData<>();
    public final MutableLiveData<Boolean> saveComplete;
    private Disposable loadSubscription = null;
    EcgCursorFactory repository;
    /**
     * Defaults to now; startRecording reads stored records only while this date is today.
     */
    DateTime selectedDate;

    public RecordingBPViewModel(EcgCursorFactory r) {
        super();
        navigationState = new MutableLiveData<>(new Resource<>(LoadState.NONE, null, null));
        bpItemState = new MutableLiveData<>(new Resource<>(LoadState.NONE, null, null));
        saveComplete = new MutableLiveData<>();
        this.repository = r;
        selectedDate = DateTime.now();
    }

    private Cursor queryBpItemByUuid(String uuid) throws Exception {
        return repository.getBpRecordByUuid(uuid);
    }

    public DateTime getSelectedDate() {
        return selectedDate;
    }

    /**
     * A null uuid does nothing. Each cursor is mapped to an item, take(1) and singleElement keep
     * only the first, and either onBpItemLoaded or onLoadError posts once; if nothing is emitted,
     * nothing is posted.
     */
    public void loadBpItem(String uuid) {
        if (uuid != null) {
            repository.observeEcgRows(() -> queryBpItemByUuid(uuid))
                    .subscribeOn(Schedulers.io())
                    .map(BpDatabaseItem::from)
                    .take(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .singleElement()
                    .subscribe(bpDatabaseItem -> onBpItemLoaded(bpDatabaseItem),
                            error -> onLoadError(error));
        }
    }

    private void onLoadError(Throwable throwable) throws Exception {
        Logger2.error(throwable);
        ErrorReporter.INSTANCE.recordException(throwable);
        // Observers receive an error resource with null data.
        bpItemState.postValue(Resource.Companion.error("Error in getting BpItem by UUID", null));
    }

    private void onBpItemLoaded(BpDatabaseItem bpDatabaseItem) throws Exception {
        bpItemState.postValue(Resource.Companion.success(bpDatabaseItem));
    }

    public LiveData<Resource<BpDatabaseItem>> getBpItemState() {
        return this.bpItemState;
    }

    public LiveData<Resource<RecordingBPViewModel.RecordingStep>> getNavigationState() {
        return this.navigationState;
    }

    /**
     * Disposes any pending check first, so only the latest connectivity result reaches
     * saveComplete.
     */
    public void checkSaveComplete() {
        if (loadSubscription != null && !loadSubscription.isDisposed()) {
            loadSubscription.dispose();
        }

        loadSubscription = Single.fromCallable(AppUtils::isConnected).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(result -> onSaveCompleteChanged(result));
    }

    /**
     * Posts the connectivity result unchanged: true when connected, false otherwise.
     */
    private void onSaveCompleteChanged(Boolean result) throws Exception {
        if (result) {
            saveComplete.postValue(true);
        } else {
            saveComplete.postValue(false);
        }
    }

    /**
     * Reads the first Blood Pressure record from the local DB, or an empty item if there is none.
     *
     * @return BpDatabaseItem
     */
    private BpDatabaseItem loadLatestBpItem() throws Exception {
        // Only the first row is read; the cursor is closed on both the found and empty paths.
        Cursor cursor = repository.getAllBpRecords();
        if (cursor.moveToFirst()) {
            BpDatabaseItem item = BpDatabaseItem.from(cursor);
            if (!cursor.isClosed()) {
                cursor.close();
            }
            return item;
        } else {
            if (!cursor.isClosed()) {
                cursor.close();
            }
            // An item without a client UUID is what routeToNextStep treats as no stored record.
            return new BpDatabaseItem();
        }
    }

    /**
     * If the stored item was recorded manually, route to the manual entry screen,
     * otherwise to the Ixdadex transfer screen. Without a stored item, fall back to the recording method.
     *
     * @param bpItem
     * @throws Exception
     */
    private void routeToNextStep(BpDatabaseItem bpItem) throws Exception {
        // The client UUID tells a stored record apart from the empty item that loadLatestBpItem
        // returns.
        if (bpItem.getClientUuid() != null) {
            if (bpItem.isManualRecording()) {
                navigationState.postValue(Resource.Companion.success(RecordingBPViewModel.RecordingStep.FragmentEnterBloodPressure));
            } else {
                navigationState.postValue(Resource.Companion.success(RecordingBPViewModel.RecordingStep.FragmentBpIxdadexTransfer));
            }
        } else {
            // A missing record is logged and reported as an error, yet the recording method step
            // is still posted as a success.
            routeToRecordingMethod(new Throwable("No data found in local db"));
        }
    }

    /**
     * Only today's date qualifies; a date from yesterday sends startRecording to manual entry.
     */
    public boolean isSelectedDateValid() {
        return DateTimeUtil.isToday(selectedDate);
    }

    /**
     * Routes the User to the Recording Method screen and reports the error.
     */
    private void routeToRecordingMethod(Throwable onError) {
        navigationState.postValue(Resource.Companion.success(RecordingBPViewModel.RecordingStep.FragmentBpRecordingMethod));
        Logger2.i(onError, "Error in getting BP Last recorded entry");
        ErrorReporter.INSTANCE.recordException(onError);
    }

    /**
     * Checks in order: offline goes to the recording method, a date other than today goes to
     * manual entry, and only otherwise is the latest record read. Example: online with yesterday
     * selected posts FragmentEnterBloodPressure without any database read.
     */
    public void startRecording() {
        if (!AppUtils.isConnected()) {
            navigationState.postValue(Resource.Companion.success(RecordingBPViewModel.RecordingStep.FragmentBpRecordingMethod));
        } else if (!isSelectedDateValid()) {
            navigationState.postValue(Resource.Companion.success(RecordingBPViewModel.RecordingStep.FragmentEnterBloodPressure));
        } else {
            // Loading is posted first so an observer can show progress while the record is read
            // off the main thread.
            navigationState.postValue(Resource.Companion.loading(null));
            // The error consumer calls routeToRecordingMethod, so a failure publishes that step
            // and reports the throwable once.
            Observable.fromCallable(() -> loadLatestBpItem())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            next -> routeToNextStep(next),
                            error -> routeToRecordingMethod(error));
        }
    }

    public MutableLiveData<Boolean> getSaveCompleteState() {
        return this.saveCompleteState;
    }

    /**
     * Only the connectivity check is tracked; the loads started by loadBpItem and startRecording
     * keep no Disposable here.
     */
    @Override
    protected void onCleared() {
        if (loadSubscription != null && !loadSubscription.isDisposed()) {
            loadSubscription.dispose();
        }

        super.onCleared();
    }

    public void setSaveComplete(Boolean value) {
        this.saveCompleteState.postValue(value);
    }

    public void setSelectedDate(DateTime dateTime) {
        this.selectedDate = dateTime;
    }
}
