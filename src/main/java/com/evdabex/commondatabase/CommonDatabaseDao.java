package com.evdabex.commondatabase;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import app.model.PendingActivityLevelEntity;
import app.model.PendingEkgEntity;
import app.model.PendingSymptom;
import app.model.Symptom2;
import app.model.ActivityLevelEntity;
import app.model.PairedDeviceEntity;

import androidx.annotation.Keep;

import java.util.List;

public interface CommonDatabaseDao {
    /**
     * Keep stops code shrinking from removing or renaming this method.
     */
    @Keep
    List<PairedDeviceEntity> getPairedDevices();

    /**
     * Returns the same element type as getPairedDevices, synchronously on the calling thread.
     */
    List<PairedDeviceEntity> listPairedDevices();

    void insertPairedDevice(PairedDeviceEntity pairedDeviceEntity);

    void clearAll();

    /**
     * Methods taking a Continuation and returning Object are Kotlin suspend functions. Call them
     * from a coroutine; results arrive through the continuation.
     */
    Object deleteDevice(String deviceSerial, Continuation<? super Unit> continuation);

    Object insertPendingRecords(List<ActivityLevelEntity> records, Continuation<? super Unit> continuation);

    Object insertActivityLevelEntity(PendingEkgEntity pendingEkgEntity, Continuation<? super Unit> continuation);

    Object deleteEcgRecording(String ecgId, Continuation<? super Unit> continuation);

    Object insertSymptomRecords(List<Symptom2> records, Continuation<? super Unit> continuation);

    Object insertActivityLevelRecords(List<PendingActivityLevelEntity> records, Continuation<? super Unit> continuation);

    Object getActivityLevelLinksFor(String id, Continuation<? super List<PendingSymptom>> continuation);

    Object deleteSymptomsFor(String id, Continuation<? super Unit> continuation);

    Object insertActivityLevelLinks(List<PendingSymptom> links, Continuation<? super Unit> continuation);

    Object getSymptomRecordsFor(String id, Continuation<? super List<PendingActivityLevelEntity>> continuation);

    /**
     * Synchronous, unlike the suspend getActivityLevelRecords.
     */
    List<PendingEkgEntity> getActivityLevelEntities();

    Object getActivityLevelRecords(Continuation<? super List<Symptom2>> continuation);

    /**
     * The count is delivered as a boxed Integer through the continuation.
     */
    Object countPairedDevices(Continuation<? super Integer> continuation);

    Object countEcgRecordings(Continuation<? super Integer> continuation);

    Object countSymptoms(Continuation<? super Integer> continuation);

    Object getPendingRecords(Continuation<? super List<ActivityLevelEntity>> continuation);
}
