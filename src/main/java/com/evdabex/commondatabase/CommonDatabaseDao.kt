package com.evdabex.commondatabase

import app.model.PendingActivityLevelEntity
import app.model.PendingEkgEntity
import app.model.PendingSymptom
import app.model.Symptom2
import app.model.ActivityLevelEntity
import app.model.PairedDeviceEntity

import androidx.annotation.Keep

interface CommonDatabaseDao {
    /**
     * Keep stops code shrinking from removing or renaming this method.
     */
    @get:Keep
    val pairedDevices: List<PairedDeviceEntity>

    /**
     * Returns the same element type as getPairedDevices, synchronously on the calling thread.
     */
    fun listPairedDevices(): List<PairedDeviceEntity>

    fun insertPairedDevice(pairedDeviceEntity: PairedDeviceEntity)

    fun clearAll()

    suspend fun deleteDevice(deviceSerial: String)

    suspend fun insertPendingRecords(records: List<ActivityLevelEntity>)

    suspend fun insertActivityLevelEntity(pendingEkgEntity: PendingEkgEntity)

    suspend fun deleteEcgRecording(ecgId: String)

    suspend fun insertSymptomRecords(records: List<Symptom2>)

    suspend fun insertActivityLevelRecords(records: List<PendingActivityLevelEntity>)

    suspend fun getActivityLevelLinksFor(id: String): List<PendingSymptom>

    suspend fun deleteSymptomsFor(id: String)

    suspend fun insertActivityLevelLinks(links: List<PendingSymptom>)

    suspend fun getSymptomRecordsFor(id: String): List<PendingActivityLevelEntity>

    /**
     * Synchronous, unlike the suspend getActivityLevelRecords.
     */
    fun getActivityLevelEntities(): List<PendingEkgEntity>

    suspend fun getActivityLevelRecords(): List<Symptom2>

    suspend fun countUnsyncedActivityLevels(): Int

    suspend fun countUnsyncedEkgs(): Int

    suspend fun countUnsyncedSymptoms(): Int

    suspend fun getPendingRecords(): List<ActivityLevelEntity>
}
