/*
 * Declares the app's local data operations over its stored tables: raw Cursor queries, typed
 * entity and list reads, counts, table clears, inserts, and updates of sync flags. Only signatures
 * are given, so callers rely on the return types to know how to consume each result. A Cursor must
 * be closed by whoever receives it. A Single or Flow does its work only once subscribed or
 * collected, and suspend members must be called from a coroutine. Several reads come in both a
 * Cursor form and a typed form, and sync bookkeeping such as dirty, sync status and last
 * modification time is passed in as arguments to the update methods that take it.
 */
package app.data.dao

import android.database.Cursor
import com.evdabex.aliveecg.stethio.model.AudioFileEntity
import com.evdabex.aliveecg.stethio.model.DeviceConfig
import com.evdabex.aliveecg.stethio.model.StethIORecordingEntity
import com.evdabex.aliveecg.stethio.model.StethIoOverReadOrderEntity
import com.evdabex.data.local.model.AnalysisTermEntity
import com.evdabex.data.local.model.CustomDrugEntity
import com.evdabex.data.local.model.EcgEntity
import com.evdabex.data.local.model.EventTagsEntity
import com.evdabex.data.local.model.EventsEntity
import com.evdabex.data.local.model.HealthDetailsProgressEntity
import com.evdabex.data.local.model.MedicationsEntity
import com.evdabex.data.local.model.OrdersEntity
import com.evdabex.data.local.model.OverreadPartnersEntity
import com.evdabex.data.local.model.OverreadTypesEntity
import com.evdabex.data.models.UserSettings
import com.evdabex.data.models.soldatec.DeterminationFilterItem
import com.evdabex.data.models.soldatec.FilterItem
import com.evdabex.data.models.insightstabhistory.EkgByTimeData
import com.evdabex.data.models.insightstabhistory.EkgByTimeTrendData
import com.evdabex.data.models.insightstabhistory.EkgWithTagPairData
import com.evdabex.data.models.insightstabhistory.TagCountData
import io.reactivex.Single
import kotlinx.coroutines.flow.Flow
import app.premium.DeterminationData

/**
 * Non-suspend members that return a value hand it back before the call returns, so whatever work
 * they do runs on the calling thread; the suspend, Single and Flow members are the ones that defer
 * execution.
 */
interface AppDao {

    /**
     * The Cursor type is non-null, so a missing row cannot come back as null; check moveToFirst()
     * before reading columns, and close the Cursor when done, as with every Cursor returned here.
     */
    fun queryEventRow(id: Long): Cursor

    fun queryCarePlanDailyTasks(): Cursor

    /**
     * Five positional arguments, the first three all Int, with the row id last; a swapped pair of
     * flags still compiles, so match names at each call site. updateEventSync has the same shape.
     */
    fun updateEcgSync(
        dirty: Int,
        ecgDeleted: Int,
        sync_status: Int,
        last_mod_time: Long,
        id: Long
    ): Int

    /**
     * Date bounds here are String?, like the other String-range queries, while the EKG insight
     * reads take Long bounds; the types differ, so one form cannot be passed where the other is
     * expected.
     */
    fun countBpRecordsBetween(startDate: String?, endDate: String?): Int

    /**
     * A Single does nothing until subscribed and then delivers exactly one Int or an error, so the
     * count reflects the moment of subscription, not of this call.
     */
    fun countDirtyEcgs(): Single<Int>

    /**
     * Taking a Set means repeated order ids collapse before the query ever sees them.
     */
    fun queryOrdersExcluding(completedOrders: Set<String>): Cursor

    fun clearStethIoRecordings()

    fun insertOverreadType(overreadType: OverreadTypesEntity)

    fun getAllRecordings(): List<StethIORecordingEntity>

    fun countOrders(): Int

    fun countPendingRecordings(): Single<Int>

    fun queryOrder(orderpublicID: String?): Cursor

    fun queryOrderForEcg(orderpublicID: String?, ecgPublicID: String?): Cursor

    fun queryAllEntries(): Cursor

    fun queryDirtyBloodSugars(): Cursor

    fun getAllMedications(): List<MedicationsEntity>

    fun queryBpRecordsBetween(startDate: String?, endDate: String?): Cursor

    fun queryDirtyNotes(): Cursor

    fun clearEvents()

    fun insertOverreadPartner(partner: OverreadPartnersEntity)

    fun clearTags()

    fun countByServerId(serverID: String?): Int

    fun queryWeights(): Cursor

    /**
     * Same return type as getAllMedications, but suspend: it can only be called from a coroutine
     * or another suspend function, while getAllMedications returns directly on the calling thread.
     */
    suspend fun loadMedications(): List<MedicationsEntity>

    fun clearOverreads()

    fun getActiveFilterItems(): List<FilterItem>

    fun queryAllTagRows(): Cursor

    fun queryMessageByUuid(uuid: String?): Cursor

    fun queryByTranscriptionStatus(transcription_status: Int): Cursor

    fun queryMedicationCarePlanTasks(): Cursor

    fun queryAllReminders(): Cursor

    fun clearReminders()

    /**
     * Nullable result: callers must handle the case with no partner, and the same holds for the
     * other single-entity getters declared with ?.
     */
    fun getDefaultPartner(): OverreadPartnersEntity?

    fun queryByState(state: String?): Cursor

    fun queryDrugLogsBetween(startDate: String?, endDate: String?): Cursor

    fun queryDateRange(startDate: String?, endDate: String?): Cursor

    fun clearPartners()

    /**
     * updateStarred takes starred before id, whereas updateStarredSync takes starred as its fourth
     * argument, after last_mod_time.
     */
    fun updateStarred(starred: Int, id: Long)

    fun getFilterItems(): List<FilterItem>

    /**
     * A Flow is cold: nothing is read until it is collected, and a collector may receive more than
     * one value over time.
     */
    fun observeCount(): Flow<Int>

    /**
     * getEkgByTime and getEkgByTimeData have identical parameter and result types, so the compiler
     * cannot catch calling one in place of the other; getEkgTrend and getEkgTrendData pair up the
     * same way.
     */
    fun getEkgByTime(startDate: Long, endDate: Long): List<EkgByTimeData>

    fun getEkgByTimeData(startDate: Long, endDate: Long): List<EkgByTimeData>

    /**
     * Returns a non-null Long, so an empty table cannot be signalled by null here, unlike
     * getFirstBpRecordTime, whose String? result can be null.
     */
    fun getFirstRecordingTime(): Long

    fun countRecordingsBetween(startDate: Long, endDate: Long): Int

    fun queryAllMessages(): Cursor

    fun queryByLocalId(localId: String?): Cursor

    /**
     * The id here is Long, while getUserSettingsById and isEcgGdprBlocked take an Int id;
     * converting with toInt() keeps only the low 32 bits of values above Int.MAX_VALUE.
     */
    fun updateGdprConsent(gdpr: Int, id: Long)

    fun queryRecentTags(limit: Int): Cursor

    fun queryCarePlanTasksByClientId(clientId: String?): Cursor

    fun queryOrderEcgs(orderpublicID: String?): Cursor

    fun queryAllOverreadOrders(): Cursor

    fun queryCaregivers(): Cursor

    fun clearTerms()

    fun insertAudioFile(audioFile: AudioFileEntity)

    fun getDeterminationFilterItems(): List<DeterminationFilterItem>

    fun getEkgWithTags(startDate: Long, endDate: Long): List<EkgWithTagPairData>

    suspend fun loadOverReadOrders(): List<StethIoOverReadOrderEntity>

    fun clearAudioFiles()

    fun queryByPublicId(publicID: String?): Cursor

    fun countAllRecordings(): Single<Int>

    fun queryAllTerms(): Cursor

    /**
     * Here dirty is a Boolean, while updateEcgSync and updateEventSync take it as Int and
     * updateFilterState and updateStarredSync as String?; each method needs its own form.
     */
    suspend fun markDirtyByPublicId(publicID: String?, dirty: Boolean, clientID: String?)

    fun clearEcgs()

    fun getAllAudioFiles(): List<AudioFileEntity>

    fun clearUserSettings()

    fun updateRecordingDirty(recordingId: String?, isDirty: Boolean): Int

    fun queryWithFilter(queryFilter: String?): Cursor

    fun updateState(state: String?, uuid: String?)

    fun deleteEventById(recordRowID: Long): Int

    /**
     * Takes the whole list in one call, so a batch of orders is handed over together rather than
     * one call per order.
     */
    suspend fun saveOrders(stethIoOverReadOrderEntity: List<StethIoOverReadOrderEntity>)

    fun queryAllAudioFiles(): Cursor

    fun clearHealthProgress()

    fun queryAllEcgs(): Cursor

    fun countUnsynced(): Int

    fun getAllUserSettings(): List<UserSettings>

    /**
     * Same parameter and result as the suspend getStethOverRead; this one returns directly and can
     * be called outside a coroutine.
     */
    fun getOverReadOrder(serverID: String?): StethIoOverReadOrderEntity?

    fun deleteEcgRow(ecg_rowId: Long): Int

    /**
     * Marks the ECG row for the next sync, as after an overread order was placed for it.
     */
    fun markEcgDirty(ecg_rowId: Long): Int

    fun clearSurgicalHistory()

    fun clearDrugs()

    fun updatePartner(partner: OverreadPartnersEntity)

    fun clearMedications()

    fun queryBetween(lowDate: String?, highDate: String?): Cursor

    fun insertHealthProgress(healthDetailsProgressEntity: HealthDetailsProgressEntity)

    fun getRecordingsByTag(tagPublicId: String?): List<StethIORecordingEntity>

    fun querySymptomsBetween(startDay: String?, endDay: String?): Cursor

    fun queryEcgsBetween(startDate: String?, endDate: String?): Cursor

    fun getAllEcgs(): List<EcgEntity>

    fun queryAllSettings(): Cursor

    fun queryAllFilters(): Cursor

    fun queryActiveCarePlanTasks(): Cursor

    /**
     * Takes a list, so several settings rows are passed in one call.
     */
    fun insertUserSettings(userSettingsList: List<UserSettings>)

    fun queryByDisplayName(displayName: String?): Cursor

    fun updateAudioFile(audioFile: AudioFileEntity)

    fun getFirstBpRecordTime(): String?

    fun getCustomDrugs(selection: String?): List<CustomDrugEntity>

    fun observeCountBetween(startDate: Long, endDate: Long): Flow<Int>

    fun queryDirtyTags(): Cursor

    fun queryWeightsBetween(startDay: String?, endDay: String?): Cursor

    fun updateEcg(ecg: EcgEntity): Int

    fun clearDeviceConfig()

    fun getAnalysisTerm(): AnalysisTermEntity?

    fun insertAnalysisTerm(analysisTermEntity: AnalysisTermEntity)

    fun countByPublicId(publicId: String?): Int

    fun updateOverreadType(overreadType: OverreadTypesEntity)

    fun updateAnalysisTerm(term: AnalysisTermEntity)

    fun getDeterminations(startDate: Long, endDate: Long): List<DeterminationData>

    fun countCustomDrugs(drugID: String?, name: String?): Int

    /**
     * Looking up a key missing from the returned Map gives null in Kotlin, so callers reading one
     * date's count need a default such as getOrDefault(key, 0).
     */
    fun getCountsByDate(startDate: Long, endDate: Long): Map<String, Int>

    fun queryByEventId(eventID: String?): Cursor

    fun queryAllOrders(): Cursor

    fun queryReminder(planID: String?, reminderID: String?, date: String?): Cursor

    fun queryAllPending(): Cursor

    fun getAllRecordingIds(): List<String>

    fun queryByUuid(uuid: String?): Cursor

    fun queryDirtyMedicationAllergies(): Cursor

    fun queryAllDetails(): Cursor

    fun clearStethIoOverreadOrders()

    fun queryDirtyCarePlanTasks(): Cursor

    fun queryNotesBetween(startDate: String?, endDate: String?): Cursor

    fun getTagsForRow(tagRowId: Long): List<EventTagsEntity>

    fun countPending(): Int

    fun queryTagByPublicId(publicID: String?): Cursor

    fun queryRange(start: Long, end: Long): Cursor

    fun clearCustomDrugs()

    fun queryAllBpRecords(): Cursor

    fun queryByName(nameFragment: String?): Cursor

    fun queryByStatus(transcription_status: Int): Cursor

    fun getIdsForUuid(uuid: String?): List<String>

    fun getRecordingsInRange(start: Long, end: Long): List<StethIORecordingEntity>

    fun queryTagCategories(): Cursor

    fun clearNotes()

    fun queryEventById(eventID: Long): Cursor

    fun queryMedicationAllergies(): Cursor

    /**
     * A List, unlike the Set taken by queryOrdersExcluding, so duplicate ids reach the query as
     * given; queryByTagRowIds takes Long row ids the same way.
     */
    fun queryByOverreadTypes(overreadTypePublicIDs: List<String>): Cursor

    fun clearOverreadTypes()

    suspend fun saveMedication(medicationsEntity: MedicationsEntity)

    fun queryNonDeletedTags(): Cursor

    fun queryByTagRowIds(tagRowIds: List<Long>): Cursor

    fun clearActivityRecords()

    /**
     * dirty and sync_status are String? here, though the ECG and event sync updates take them as
     * Int; the row id again comes last, and the call returns Unit, so no result count can be
     * checked.
     */
    fun updateFilterState(
        filter: Int,
        filter_status: Int,
        dirty: String?,
        sync_status: String?,
        last_mod_time: Long,
        id: Long
    )

    suspend fun getStethOverRead(serverID: String?): StethIoOverReadOrderEntity?

    fun queryAllProfiles(): Cursor

    fun insertAudioFiles(audioFiles: List<AudioFileEntity>)

    fun queryEcgByServerId(serverID: String?): Cursor

    fun queryBpRecordByClientUuid(clientUuid: String?): Cursor

    fun updateTranscriptionStatus(transcription_status: Int, ecg_rowId: Long): Int

    fun queryDrugByPublicId(publicID: String?): Cursor

    /** The drug plans, not deleted, of the drug with this public id. */
    fun queryPublicRow(publicID: String?): Cursor

    fun clearBpRecords()

    /**
     * Three String? arguments come first; swapping updatedAt and deletedAt still compiles, so name
     * the arguments at call sites.
     */
    suspend fun markDeleted(updatedAt: String?, deletedAt: String?, clientID: String?, dirty: Boolean)

    fun getOverreadType(): OverreadTypesEntity?

    fun getOrderByEcgId(ecgId: String?): OrdersEntity?

    fun getActiveDeterminationFilterItems(): List<DeterminationFilterItem>

    fun getEkgTrend(startDate: Long, endDate: Long): List<EkgByTimeTrendData>

    fun insertCustomDrug(customDrug: CustomDrugEntity)

    fun getAudioFileById(fileId: String?): AudioFileEntity?

    fun clearCarePlanDailyTasks()

    fun queryWeightByClientUuid(client_uuid: String?): Cursor

    fun queryAllCarePlanTasks(): Cursor

    fun queryNewDirtyCarePlanTasks(): Cursor

    fun clearEventTags()

    fun queryEcgDayRange(startDay: String?, endDay: String?): Cursor

    fun clearSymptoms()

    fun getAllNames(): List<String>

    fun clearCarePlanTasks()

    fun queryDirtyActivityRecords(): Cursor

    fun insertRecording(stethIOrecord: StethIORecordingEntity)

    fun queryAllDrafts(): Cursor

    fun queryRecordingsInRange(start: Long, end: Long): Cursor

    fun updateRecordingTags(recordingId: String?, tags: List<String>, isDirty: Boolean)

    fun queryExistingDirtyCarePlanTasks(): Cursor

    fun queryDirtyWeights(): Cursor

    /**
     * Five String? arguments come before the Boolean; named arguments guard against a silent swap,
     * as with markDeleted.
     */
    suspend fun updateMedication(
        drugName: String?,
        dosage: String?,
        unit: String?,
        clientID: String?,
        updatedAt: String?,
        dirty: Boolean
    )

    fun markAllNonBasic(): Int

    fun search(query: String?): Cursor

    fun queryTagCategoryByServerId(serverID: String?): Cursor

    fun getUserSettings(): List<UserSettings>

    fun queryRowById(id: String?): Cursor

    fun clearDrugLogs()

    fun queryActiveSurgicalHistory(): Cursor

    fun queryAllDeterminations(): Cursor

    fun updatePublicRow(publicID: String?, dirty: Boolean, clientID: String?)

    fun clearCaregivers()

    fun queryDirtyDrugLogs(): Cursor

    fun countBetween(startDate: Long, endDate: Long): Int

    fun queryAllMedia(): Cursor

    /**
     * Emits a non-null UserSettings. isEcgGdprBlocked takes the same Int id but returns directly.
     */
    fun getUserSettingsById(id: Int): Single<UserSettings>

    fun queryOrdersByDate(): Cursor

    fun countBpRecords(): Int

    fun clearWeights()

    fun getIdsInRange(startDate: String?, endDate: String?): List<String>

    fun queryLocal(localId: String?): Cursor

    fun queryAllStethRecordings(): Cursor

    fun queryAllEkgData(): Cursor

    fun queryBasicLocalEcgs(): Cursor

    fun clearCholesterol()

    fun getAudioFilesByPublicId(publicId: String?): List<AudioFileEntity>

    fun updateGuestInfo(id: String?, guestInfo: String?)

    fun getHealthProgress(): HealthDetailsProgressEntity?

    fun queryDirtyEventRows(): Cursor

    fun queryCustomDrugs(selection: String?): Cursor

    fun getTagCounts(startDate: Long, endDate: Long): List<TagCountData>

    fun queryAllDirtyRows(): Cursor

    fun queryDirtySymptoms(): Cursor

    fun clearBloodSugar()

    fun getRecordingById(recordingId: String?): StethIORecordingEntity?

    fun updateEventSync(
        dirty: Int,
        eventDeleted: Int,
        sync_status: Int,
        last_mod_time: Long,
        id: Long
    ): Int

    fun queryRhrEcgs(): Cursor

    fun queryAllRecent(): Cursor

    fun countVisibleEcgs(): Int

    fun queryByType(type: String?, times_clint_id: String?): Cursor

    fun getEkgTrendData(startDate: Long, endDate: Long): List<EkgByTimeTrendData>

    fun getAllMedicationNames(): List<String>

    fun queryRecordingsByState(state: String?): Cursor

    fun updateAudioFileId(fileName: String?, fileId: String?)

    fun updateRecordingPublicId(recordingId: String?, publicRecordingId: String?): Int

    fun updateSpotSoundConfirmOrder(publicRecordingId: String?)

    fun updateStethIORecording(stethIOrecord: StethIORecordingEntity)

    /**
     * Paired with loadDeviceConfig, which returns DeviceConfig?, so readers must handle null.
     */
    suspend fun saveDeviceConfig(deviceConfig: DeviceConfig)

    suspend fun loadDeviceConfig(): DeviceConfig?

    fun getEventById(rowID: Long): EventsEntity?

    fun queryAllEcgFilters(): Cursor

    fun queryOverreadByPublicId(publicID: String?): Cursor

    fun queryTagByClientUuid(clientUuid: String?): Cursor

    fun queryByCategory(categoryId: String?): Cursor

    fun updateStarredSync(dirty: Int, sync_status: String?, last_mod_time: Long, starred: Int, id: Long)

    fun countRecordRow(recordRowID: Long): Int

    fun isEcgGdprBlocked(id: Int): Boolean

    fun clearTagCategories()

    fun queryAllRecords(): Cursor

    fun queryRecordRow(id: Long): Cursor

    fun queryAllTagCounts(): Cursor

    fun clearMedicationAllergies()

    /**
     * Same limit contract as queryRecentTags, applied to the recently used tags.
     */
    fun queryRecentUsedTags(limit: Int): Cursor

    fun queryDirtyCaregivers(): Cursor

    fun querySurgicalHistory(): Cursor

    fun updateRecordingNote(recordingId: String?, note: String?, isDirty: Boolean)

    fun clearDevices()

    fun getUnsyncedRecordings(): List<StethIORecordingEntity>

    /**
     * A Cursor counterpart to the List-returning settings reads; the caller must close this
     * Cursor, which the List form does not require.
     */
    fun queryAllUserSettings(): Cursor
}
