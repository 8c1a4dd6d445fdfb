/*
 * Asynchronous operations the recording module needs from the host app: reading symptoms and
 * activity levels, reporting events, and checking and uploading unsynced data, pending symptoms,
 * activity levels and ECG results. Results come back through Callback2, with a separate error
 * callback where one is declared.
 */
package com.evdabex.ecg.record;

import com.evdabex.ai.EvaluationResult;

import java.util.List;

import app.model.ActivityLevelEntity;
import app.model.PendingActivityLevelEntity;
import app.model.PendingSymptom;
import app.model.Symptom2;

public interface RecordSyncApi {
    /**
     * Has a single method, so a lambda can implement it.
     */
    public interface Callback2<T> {
        void onResult(T result);
    }

    void getSymptoms(Callback2<List<Symptom2>> symptoms);
    void getActivityLevels(Callback2<List<ActivityLevelEntity>> activityLevels);
    void reportEvent(String event);
    void checkUnsyncedData(Callback2<Boolean> success, Callback2<Throwable> error);
    void uploadUnsyncedData(Callback2<Void> success, Callback2<Throwable> error);
    void uploadPendingSymptoms(List<PendingSymptom> syncItems, String name, Callback2<List<PendingSymptom>> success, Callback2<Throwable> error);
    void uploadPendingActivityLevels(List<PendingActivityLevelEntity> syncItems, String name, Callback2<List<PendingActivityLevelEntity>> success, Callback2<Throwable> error);

    void uploadPendingEkg(RecordResult result, EvaluationResult aiResult, Callback2<String> completed, Callback2<Throwable> failed);
}
