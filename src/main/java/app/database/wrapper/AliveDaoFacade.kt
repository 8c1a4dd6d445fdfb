/*
 * Wraps one AppDao and exposes its queries, updates, inserts, counts and clear operations under
 * its own method names. Each method forwards to exactly one DAO call and passes its arguments in
 * the same order. The class keeps no state beyond that DAO, so results, threading and transactions
 * come wholly from the DAO methods. Cursor results go to the caller still open, and nothing here
 * reads or closes them. Single and Flow results pass through unchanged, except the two Flow
 * counts, which add distinctUntilChanged.
 */
package app.database.wrapper

import android.database.Cursor

import app.data.dao.AppDao

import app.premium.DeterminationData

import com.evdabex.aliveecg.stethio.model.StethIORecordingEntity
import com.evdabex.aliveecg.stethio.model.StethIoOverReadOrderEntity
import com.evdabex.data.local.model.CustomDrugEntity
import com.evdabex.data.local.model.EcgEntity
import com.evdabex.data.local.model.EventTagsEntity
import com.evdabex.data.local.model.EventsEntity
import com.evdabex.data.local.model.HealthDetailsProgressEntity
import com.evdabex.data.local.model.MedicationsEntity
import com.evdabex.data.local.model.OrdersEntity
import com.evdabex.data.models.UserSettings
import com.evdabex.data.models.soldatec.DeterminationFilterItem
import com.evdabex.data.models.soldatec.FilterItem
import com.evdabex.data.models.insightstabhistory.EkgByTimeData
import com.evdabex.data.models.insightstabhistory.EkgByTimeTrendData
import com.evdabex.data.models.insightstabhistory.EkgWithTagPairData
import com.evdabex.data.models.insightstabhistory.TagCountData

import io.reactivex.Single

import java.util.ArrayList

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * The only field is the DAO given at construction. Two facades built on the same AppDao therefore
 * see the same data, and no facade keeps its own state to fall out of step.
 */
class AliveDaoFacade(private val aliveDAO: AppDao) {

    fun clearStethIoRecordings() = aliveDAO.clearStethIoRecordings()

    /**
     * The Cursor comes back unread and unclosed. Whoever calls this owns it and must close it, as
     * with every Cursor method in this class.
     */
    fun queryDirtyMedicationAllergiesCursor(): Cursor = aliveDAO.queryDirtyMedicationAllergies()

    /**
     * The order public id comes first and the ECG public id second, matching queryOrderForEcg.
     * Swapping two Strings compiles, but it queries the wrong link.
     */
    fun queryOrderEcgLink(orderpublicID: String, ecgPublicID: String): Cursor =
        aliveDAO.queryOrderForEcg(orderpublicID, ecgPublicID)

    /**
     * Only the starred value and the row id are passed. Unlike updateEventStarred, no dirty flag,
     * sync status or modification time is set here.
     */
    fun updateStarred(starred: Int, id: Long) = aliveDAO.updateStarred(starred, id)

    fun clearOverreads() = aliveDAO.clearOverreads()

    fun queryDirtyNotesCursor(): Cursor = aliveDAO.queryDirtyNotes()

    fun queryOrderCursor(orderpublicID: String): Cursor =
        aliveDAO.queryOrder(orderpublicID)

    /**
     * Despite the count-style name, this forwards to updateEcgSync. The row is chosen by id,
     * and the Int returned is whatever that update call returns.
     */
    fun updateEcgSync(dirty: Int, ecgDeleted: Int, sync_status: Int, last_mod_time: Long, id: Long): Int =
        aliveDAO.updateEcgSync(dirty, ecgDeleted, sync_status, last_mod_time, id)

    fun clearEcgs() = aliveDAO.clearEcgs()

    fun querySurgicalHistoryCursor(): Cursor = aliveDAO.querySurgicalHistory()

    fun queryRhrEcgsCursor(): Cursor = aliveDAO.queryRhrEcgs()

    /**
     * Here dirty and sync_status are Strings, while updateEcgSync takes sync_status as an Int.
     * Callers must pass the form this DAO method expects.
     */
    fun updateFilterStatus(filter: Int, filter_status: Int, dirty: String, sync_status: String, last_mod_time: Long, id: Long) =
        aliveDAO.updateFilterState(filter, filter_status, dirty, sync_status, last_mod_time, id)

    fun clearHealthDetails() = aliveDAO.clearHealthProgress()

    fun queryDirtySymptomsCursor(): Cursor = aliveDAO.queryDirtySymptoms()

    /**
     * The count arrives through the RxJava Single. Subscribers get one value or an error, not a
     * stream of later changes.
     */
    fun countPendingSync(): Single<Int> = aliveDAO.countDirtyEcgs()

    /**
     * sync_status is a String here, but updateEventSync takes it as an Int. The five values reach
     * updateStarredSync in this same order, with the row id last.
     */
    fun updateEventStarred(dirty: Int, sync_status: String, last_mod_time: Long, starred: Int, id: Long) =
        aliveDAO.updateStarredSync(dirty, sync_status, last_mod_time, starred, id)

    fun clearDrugs() = aliveDAO.clearDrugs()

    fun queryUserSettingsList(): List<UserSettings> = aliveDAO.getAllUserSettings()

    /**
     * start and end are Longs passed unchanged to getRecordingsInRange. Whether the ends are
     * inclusive, and what happens when start is after end, is decided there.
     */
    fun queryRecordingsInRange(start: Long, end: Long): List<StethIORecordingEntity> =
        aliveDAO.getRecordingsInRange(start, end)

    /**
     * Marks one ECG by its local row id. The Int is whatever markEcgDirty returns.
     */
    fun markEcgDirty(ecg_rowId: Long): Int = aliveDAO.markEcgDirty(ecg_rowId)

    fun clearEventTags() = aliveDAO.clearEventTags()

    fun queryDirtyWeightsCursor(): Cursor = aliveDAO.queryDirtyWeights()

    fun queryRecordingsByTag(tagPublicId: String): List<StethIORecordingEntity> =
        aliveDAO.getRecordingsByTag(tagPublicId)

    /**
     * The new transcription status and the row id are forwarded in that order. The Int result
     * comes straight from updateTranscriptionStatus.
     */
    fun updateTranscriptionStatus(transcription_status: Int, ecg_rowId: Long): Int =
        aliveDAO.updateTranscriptionStatus(transcription_status, ecg_rowId)

    fun clearMedications() = aliveDAO.clearMedications()

    fun queryMedicationsList(): List<MedicationsEntity> = aliveDAO.getAllMedications()

    fun getOrderByEcgPublicId(ecgPublicId: String): OrdersEntity? = aliveDAO.getOrderByEcgId(ecgPublicId)

    fun findOverReadOrder(serverID: String): StethIoOverReadOrderEntity? =
        aliveDAO.getOverReadOrder(serverID)

    /**
     * Has the same shape and argument order as updateEcgSync, but writes through updateEventSync.
     * The deletion flag and sync_status are Ints here.
     */
    fun updateEventSync(dirty: Int, eventDeleted: Int, sync_status: Int, last_mod_time: Long, id: Long): Int =
        aliveDAO.updateEventSync(dirty, eventDeleted, sync_status, last_mod_time, id)

    fun clearStethIoOverreadOrders() = aliveDAO.clearStethIoOverreadOrders()

    /**
     * The date range is passed as Strings. Their format has to match what queryDrugLogsBetween
     * compares against, because nothing here parses or converts them.
     */
    fun queryDrugLogsBetweenCursor(startDate: String, endDate: String): Cursor =
        aliveDAO.queryDrugLogsBetween(startDate, endDate)

    fun querySymptomsBetweenCursor(startDay: String, endDay: String): Cursor =
        aliveDAO.querySymptomsBetween(startDay, endDay)

    /**
     * Must be called from a coroutine. The dirty flag is stored as the caller passes it, so
     * passing true leaves the row dirty.
     */
    suspend fun markEcgSynced(publicID: String, dirty: Boolean, clientID: String) {
        aliveDAO.markDirtyByPublicId(publicID, dirty, clientID)
    }

    fun clearReminders() = aliveDAO.clearReminders()

    /**
     * All three keys go to queryReminder as given: plan id, reminder id, then date.
     */
    fun queryReminderCursor(planID: String, reminderID: String, date: String): Cursor =
        aliveDAO.queryReminder(planID, reminderID, date)

    /**
     * Returns DeterminationData rows between two Long bounds. The list is built entirely by
     * getDeterminations.
     */
    fun queryEventSummaries(startDate: Long, endDate: Long): List<DeterminationData> =
        aliveDAO.getDeterminations(startDate, endDate)

    /**
     * Takes the same three values as markEcgSynced, but calls updatePublicRow and does not
     * suspend.
     */
    fun updatePublicDirty(publicID: String, dirty: Boolean, clientID: String) =
        aliveDAO.updatePublicRow(publicID, dirty, clientID)

    fun clearSettings() = aliveDAO.clearUserSettings()

    fun queryByTranscriptionStatus(transcription_status: Int): Cursor =
        aliveDAO.queryByStatus(transcription_status)

    fun countBpRecords(): Int = aliveDAO.countBpRecords()

    /**
     * Six values go to updateMedication in this exact order, with the dirty flag last. The
     * updatedAt String is stored without conversion.
     */
    suspend fun saveDrugSync(drugName: String, dosage: String, unit: String, clientID: String, updatedAt: String, dirty: Boolean) {
        aliveDAO.updateMedication(drugName, dosage, unit, clientID, updatedAt, dirty)
    }

    fun clearTags() = aliveDAO.clearTags()

    /**
     * The query String is handed unchanged to search, so any matching rules or wildcards are those
     * of the DAO.
     */
    fun queryQueryCursor(query: String): Cursor =
        aliveDAO.search(query)

    fun countVisibleEcgs(): Int = aliveDAO.countVisibleEcgs()

    fun queryByState(state: String): Cursor = aliveDAO.queryByState(state)

    fun queryUnsyncedCursor(): Cursor = aliveDAO.queryAllReminders()

    fun queryPendingCursor(): Cursor = aliveDAO.queryAllMessages()

    /**
     * The DAO's observeCount result is passed through distinctUntilChanged before it is returned.
     * observeEventCount does the same for a start/end range.
     */
    fun observeEcgCount(): Flow<Int> =
        aliveDAO.observeCount().distinctUntilChanged()

    fun queryByStatusCursor(transcription_status: Int): Cursor =
        aliveDAO.queryByTranscriptionStatus(transcription_status)

    fun queryByClientUuid(client_uuid: String): Cursor =
        aliveDAO.queryTagByClientUuid(client_uuid)

    fun queryFilterCursor(queryFilter: String): Cursor =
        aliveDAO.queryWithFilter(queryFilter)

    /**
     * Tag counts for a Long start and end range come back as a List from getTagCounts.
     */
    fun queryTagCounts(startDate: Long, endDate: Long): List<TagCountData> =
        aliveDAO.getTagCounts(startDate, endDate)

    fun queryByPublicId(publicID: String): Cursor = aliveDAO.queryPublicRow(publicID)

    /**
     * Counts rows through countRecordingsBetween. countEventsInRange takes the same bounds but
     * calls countBetween.
     */
    fun countEcgsInRange(startDate: Long, endDate: Long): Int =
        aliveDAO.countRecordingsBetween(startDate, endDate)

    fun queryAllUserSettings(): List<UserSettings> = aliveDAO.getUserSettings()

    fun queryDrugByPublicIdCursor(publicID: String): Cursor =
        aliveDAO.queryDrugByPublicId(publicID)

    /**
     * The map's keys are whatever date Strings getCountsByDate produces. A day with no rows may be
     * absent rather than mapped to zero, depending on that query.
     */
    fun queryEcgCountsByDay(startDate: Long, endDate: Long): Map<String, Int> =
        aliveDAO.getCountsByDate(startDate, endDate)

    /**
     * Looks up one UserSettings row by its Int id. The Single delivers it, or an error if the DAO
     * reports one.
     */
    fun fetchUserSettingsSingle(id: Int): Single<UserSettings> =
        aliveDAO.getUserSettingsById(id)

    /**
     * The ArrayList of overread type public ids is passed as is. How an empty list is handled
     * depends on queryByOverreadTypes.
     */
    fun queryOverreadTypes(overreadTypePublicIDs: ArrayList<String>): Cursor =
        aliveDAO.queryByOverreadTypes(overreadTypePublicIDs)

    /**
     * Uses getEkgByTime. queryEkgsInRange takes the same bounds and element type but calls
     * getEkgByTimeData, so the two can return different rows.
     */
    fun queryDailyEkgs(startDate: Long, endDate: Long): List<EkgByTimeData> =
        aliveDAO.getEkgByTime(startDate, endDate)

    fun queryRecentCursor(): Cursor = aliveDAO.queryAllRecent()

    fun queryByUuid(uuid: String): Cursor = aliveDAO.queryByUuid(uuid)

    fun queryEkgsInRange(startDate: Long, endDate: Long): List<EkgByTimeData> =
        aliveDAO.getEkgByTimeData(startDate, endDate)

    fun queryLowHighDateCursor(lowDate: String, highDate: String): Cursor =
        aliveDAO.queryBetween(lowDate, highDate)

    fun queryDateRangeCursor(startDate: String, endDate: String): Cursor =
        aliveDAO.queryDateRange(startDate, endDate)

    /**
     * Uses getEkgTrend. queryTrendsInRange takes the same bounds but calls getEkgTrendData.
     */
    fun queryDailyTrends(startDate: Long, endDate: Long): List<EkgByTimeTrendData> =
        aliveDAO.getEkgTrend(startDate, endDate)

    fun countOrders(): Int = aliveDAO.countOrders()

    fun queryFilterItems(): List<DeterminationFilterItem> = aliveDAO.getDeterminationFilterItems()

    fun queryTrendsInRange(startDate: Long, endDate: Long): List<EkgByTimeTrendData> =
        aliveDAO.getEkgTrendData(startDate, endDate)

    fun queryPendingSyncCursor(): Cursor = aliveDAO.queryAllTagRows()

    fun queryAllBpRecordsCursor(): Cursor = aliveDAO.queryAllBpRecords()

    fun queryCursorInRange(start: Long, end: Long): Cursor =
        aliveDAO.queryRange(start, end)

    fun queryDirtyCursor(): Cursor = aliveDAO.queryAllDirtyRows()

    fun queryAllCarePlanTasksCursor(): Cursor = aliveDAO.queryAllCarePlanTasks()

    fun queryByUuidCursor(uuid: String): Cursor = aliveDAO.queryMessageByUuid(uuid)

    fun queryWeightsBetweenCursor(startDay: String, endDay: String): Cursor =
        aliveDAO.queryWeightsBetween(startDay, endDay)

    /**
     * Reads getActiveDeterminationFilterItems. queryFilterItems returns the same type through
     * getDeterminationFilterItems, with no active-only selection of its own.
     */
    fun queryDeterminationFilters(): List<DeterminationFilterItem> =
        aliveDAO.getActiveDeterminationFilterItems()

    fun queryOutboxCursor(): Cursor = aliveDAO.queryAllEcgs()

    fun queryWeightByClientUuidCursor(clientUuid: String): Cursor =
        aliveDAO.queryWeightByClientUuid(clientUuid)

    fun queryFilterItemsList(): List<FilterItem> = aliveDAO.getActiveFilterItems()

    fun queryByEventIdCursor(eventID: Long): Cursor = aliveDAO.queryEventById(eventID)

    fun queryUnsyncedEventsCursor(): Cursor = aliveDAO.queryAllPending()

    fun queryTagsCursorAll(): Cursor = aliveDAO.queryAllDetails()

    fun queryEcgByServerIdCursor(uuid: String): Cursor = aliveDAO.queryEcgByServerId(uuid)

    /**
     * Inserts one CustomDrugEntity. The result is whatever insertCustomDrug returns.
     */
    fun saveCustomDrug(entity: CustomDrugEntity) = aliveDAO.insertCustomDrug(entity)

    fun queryCurrentCursor(): Cursor = aliveDAO.queryAllTagCounts()

    fun countMedications(): Int = aliveDAO.countPending()

    fun saveHealthDetailsProgress(healthDetailsProgressEntity: HealthDetailsProgressEntity) =
        aliveDAO.insertHealthProgress(healthDetailsProgressEntity)

    /**
     * Null comes through when getHealthProgress finds no stored progress, so callers must handle
     * it.
     */
    fun queryLatestHealthDetails(): HealthDetailsProgressEntity? =
        aliveDAO.getHealthProgress()

    fun countEventsInRange(startDate: Long, endDate: Long): Int =
        aliveDAO.countBetween(startDate, endDate)

    /**
     * Must be called from a coroutine. The entity goes to saveMedication unchanged.
     */
    suspend fun saveMedication(medicationsEntity: MedicationsEntity) {
        aliveDAO.saveMedication(medicationsEntity)
    }

    fun queryWeightsCursor(): Cursor = aliveDAO.queryWeights()

    fun queryWorkCursor(): Cursor = aliveDAO.queryAllOrders()

    /**
     * For example, if the DAO emits 5, 5, 7, 5 as rows change, collectors receive 5, 7, 5. Only
     * repeats in a row are dropped.
     */
    fun observeEventCount(startDate: Long, endDate: Long): Flow<Int> =
        aliveDAO.observeCountBetween(startDate, endDate).distinctUntilChanged()

    /**
     * The whole list goes to insertUserSettings in a single call. Conflicts with existing rows are
     * resolved by that method.
     */
    fun saveUserSettings(list: List<UserSettings>) = aliveDAO.insertUserSettings(list)

    fun clearActivityRecords() = aliveDAO.clearActivityRecords()

    fun queryMedicationAllergiesCursor(): Cursor = aliveDAO.queryMedicationAllergies()

    fun queryEventCursor(eventID: String): Cursor = aliveDAO.queryLocal(eventID)

    fun observeRecordCount(): Single<Int> = aliveDAO.countAllRecordings()

    fun clearTerms() = aliveDAO.clearTerms()

    fun queryActiveSurgicalHistoryCursor(): Cursor = aliveDAO.queryActiveSurgicalHistory()

    fun queryByLocalId(localId: String): Cursor = aliveDAO.queryOverreadByPublicId(localId)

    /**
     * Looks up the String by server id. countRecordRowsById takes the same String but matches it
     * by public id, so choose the method by which id the value holds.
     */
    fun countRecordRows(recordRowID: String): Int =
        aliveDAO.countByServerId(recordRowID)

    fun clearTagCategories() = aliveDAO.clearTagCategories()

    fun queryFilterItemsAll(): List<FilterItem> = aliveDAO.getFilterItems()

    fun queryPendingCountCursor(): Cursor = aliveDAO.queryAllRecords()

    fun countRecordRowsById(recordRowID: String): Int =
        aliveDAO.countByPublicId(recordRowID)

    fun clearCaregivers() = aliveDAO.clearCaregivers()

    fun queryRecordingsByStateCursor(state: String): Cursor =
        aliveDAO.queryRecordingsByState(state)

    fun queryByLocalIdCursor(localId: String): Cursor =
        aliveDAO.queryByLocalId(localId)

    fun queryEventLinksCursor(): Cursor = aliveDAO.queryAllProfiles()

    fun clearCarePlanDailyTasks() = aliveDAO.clearCarePlanDailyTasks()

    fun queryByRangeCursor(start: Long, end: Long): Cursor =
        aliveDAO.queryRecordingsInRange(start, end)

    fun queryByIdCursor(id: Long): Cursor = aliveDAO.queryRecordRow(id)

    fun queryTagCategoriesCursor(): Cursor = aliveDAO.queryTagCategories()

    fun clearEvents() = aliveDAO.clearEvents()

    fun queryBasicLocalEcgsCursor(): Cursor = aliveDAO.queryBasicLocalEcgs()

    fun queryByTagIds(tagRowId: Long): List<EventTagsEntity> =
        aliveDAO.getTagsForRow(tagRowId)

    fun queryDirtyTagsCursor(): Cursor = aliveDAO.queryDirtyTags()

    fun clearOverreadTypes() = aliveDAO.clearOverreadTypes()

    fun queryDeletedCursor(): Cursor = aliveDAO.queryAllFilters()

    fun queryDrugCursor(): Cursor = aliveDAO.queryAllEkgData()

    fun queryByRowIdCursor(id: Long): Cursor = aliveDAO.queryEventRow(id)

    /**
     * Only clearDevices is called. None of the other clear methods in this class run here.
     */
    fun resetDatabase() = aliveDAO.clearDevices()

    fun countBpRecordsBetween(startDate: String, endDate: String): Int =
        aliveDAO.countBpRecordsBetween(startDate, endDate)

    fun queryDirtyEventsCursor(): Cursor = aliveDAO.queryAllOverreadOrders()

    fun queryByPublicIdCursor(publicID: String): Cursor =
        aliveDAO.queryByPublicId(publicID)

    fun clearAudioFiles() = aliveDAO.clearAudioFiles()

    fun queryIdsByDateRange(startDate: String, endDate: String): List<String> =
        aliveDAO.getIdsInRange(startDate, endDate)

    fun queryEventsSyncCursor(): Cursor = aliveDAO.queryAllEcgFilters()

    fun fetchEventById(rowID: Long): EventsEntity? = aliveDAO.getEventById(rowID)

    fun clearCarePlanTasks() = aliveDAO.clearCarePlanTasks()

    fun queryBpRecordsBetweenCursor(startDate: String, endDate: String): Cursor =
        aliveDAO.queryBpRecordsBetween(startDate, endDate)

    fun queryExistingDirtyCarePlanTasksCursor(): Cursor = aliveDAO.queryExistingDirtyCarePlanTasks()

    fun queryNonDeletedTagsCursor(): Cursor = aliveDAO.queryNonDeletedTags()

    fun clearDrugLogs() = aliveDAO.clearDrugLogs()

    fun queryBpRecordByClientUuidCursor(clientUuid: String): Cursor =
        aliveDAO.queryBpRecordByClientUuid(clientUuid)

    fun queryEkgTagPairs(startDate: Long, endDate: Long): List<EkgWithTagPairData> =
        aliveDAO.getEkgWithTags(startDate, endDate)

    /**
     * The limit goes to queryRecentTags unchanged. queryRecentUsedTagsCursor passes its limit the
     * same way to a different query.
     */
    fun queryRecentTagsCursor(limit: Int): Cursor = aliveDAO.queryRecentTags(limit)

    fun clearNotes() = aliveDAO.clearNotes()

    fun queryCarePlanDailyTasksCursor(): Cursor = aliveDAO.queryCarePlanDailyTasks()

    /**
     * The ECG id is an Int here, while updateGdprFlag takes a Long id.
     */
    fun isEcgGdprBlocked(ecgId: Int): Boolean = aliveDAO.isEcgGdprBlocked(ecgId)

    fun queryRecentUsedTagsCursor(limit: Int): Cursor = aliveDAO.queryRecentUsedTags(limit)

    /**
     * Counts by a Long row id, unlike countRecordRows and countRecordRowsById, which take a
     * String.
     */
    fun countRowsById(recordRowID: Long): Int = aliveDAO.countRecordRow(recordRowID)

    fun queryActiveCarePlanTasksCursor(): Cursor = aliveDAO.queryActiveCarePlanTasks()

    fun queryEcgEntities(): List<EcgEntity> = aliveDAO.getAllEcgs()

    fun queryByDisplayNameCursor(displayName: String): Cursor =
        aliveDAO.queryByDisplayName(displayName)

    fun clearPartners() = aliveDAO.clearPartners()

    fun queryCarePlanTasksCursor(clientId: String): Cursor =
        aliveDAO.queryCarePlanTasksByClientId(clientId)

    fun queryOrderIds(): List<String> = aliveDAO.getAllNames()

    fun queryTagCategoryByServerIdCursor(serverID: String): Cursor =
        aliveDAO.queryTagCategoryByServerId(serverID)

    fun clearCholesterol() = aliveDAO.clearCholesterol()

    fun queryByTypeCursor(type: String, times_clint_id: String): Cursor =
        aliveDAO.queryByType(type, times_clint_id)

    fun queryBySnCursor(sn: String): Cursor = aliveDAO.queryRowById(sn)

    fun queryTagByPublicIdCursor(publicID: String): Cursor =
        aliveDAO.queryTagByPublicId(publicID)

    fun clearSymptoms() = aliveDAO.clearSymptoms()

    fun queryCaregiversCursor(): Cursor = aliveDAO.queryCaregivers()

    fun queryMedicationCarePlanTasksCursor(): Cursor = aliveDAO.queryMedicationCarePlanTasks()

    /**
     * The list of tag row ids goes to queryByTagRowIds as given.
     */
    fun queryByTagRowIds(tagRowIds: List<Long>): Cursor =
        aliveDAO.queryByTagRowIds(tagRowIds)

    fun deleteEventById(recordRowID: Long): Int =
        aliveDAO.deleteEventById(recordRowID)

    fun queryUuidList(): List<String> = aliveDAO.getAllMedicationNames()

    /**
     * Must be called from a coroutine and reads loadMedications. queryMedicationsList returns the
     * same type without suspending, through getAllMedications.
     */
    suspend fun fetchMedications(): List<MedicationsEntity> = aliveDAO.loadMedications()

    fun queryByCategoryCursor(categoryId: String): Cursor =
        aliveDAO.queryByCategory(categoryId)

    fun clearBpRecords() = aliveDAO.clearBpRecords()

    fun queryDirtyActivityRecordsCursor(): Cursor = aliveDAO.queryDirtyActivityRecords()

    /**
     * The Long is returned exactly as getFirstRecordingTime gives it, with no conversion of units or time
     * zone.
     */
    fun fetchFirstRecordingTime(): Long = aliveDAO.getFirstRecordingTime()

    fun queryByNameFragment(nameFragment: String): Cursor =
        aliveDAO.queryByName(nameFragment)

    fun clearWeights() = aliveDAO.clearWeights()

    fun queryDirtyCarePlanTasksCursor(): Cursor = aliveDAO.queryDirtyCarePlanTasks()

    /**
     * This may be null.
     */
    fun fetchFirstBpRecordTime(): String? = aliveDAO.getFirstBpRecordTime()

    /**
     * The selection String goes to queryCustomDrugs and the rows come back as a Cursor.
     * queryCustomDrugs in this class takes the same argument but returns entities through
     * getCustomDrugs.
     */
    fun queryBySelection(selection: String): Cursor =
        aliveDAO.queryCustomDrugs(selection)

    /**
     * Four values reach markDeleted in this order: updatedAt, deletedAt, clientID, dirty. Both
     * timestamps are Strings stored as given.
     */
    suspend fun markUpdated(updatedAt: String, deletedAt: String, clientID: String, dirty: Boolean) {
        aliveDAO.markDeleted(updatedAt, deletedAt, clientID, dirty)
    }

    fun queryDirtyCaregiversCursor(): Cursor = aliveDAO.queryDirtyCaregivers()

    fun queryNewDirtyCarePlanTasksCursor(): Cursor = aliveDAO.queryNewDirtyCarePlanTasks()

    fun queryCustomDrugs(selection: String): List<CustomDrugEntity> =
        aliveDAO.getCustomDrugs(selection)

    fun clearDeviceConfig() = aliveDAO.clearDeviceConfig()

    fun queryDirtyDrugLogsCursor(): Cursor = aliveDAO.queryDirtyDrugLogs()

    /**
     * As with observeRecordCount, the Single yields one count per subscription and does not track
     * later changes.
     */
    fun observeUnsyncedCount(): Single<Int> = aliveDAO.countPendingRecordings()

    /**
     * The set of completed order ids goes to queryOrdersExcluding, so the Cursor holds orders
     * outside that set.
     */
    fun queryByCompletedOrders(completedOrders: Set<String>): Cursor =
        aliveDAO.queryOrdersExcluding(completedOrders)

    fun clearBloodSugar() = aliveDAO.clearBloodSugar()

    fun queryAllEventsCursor(): Cursor = aliveDAO.queryAllSettings()

    fun countPendingItems(): Int = aliveDAO.countUnsynced()

    /**
     * The whole entity goes to updateEcg, which decides which row to overwrite. The Int result is
     * passed back unchanged.
     */
    fun updateEcg(ecg: EcgEntity): Int = aliveDAO.updateEcg(ecg)

    fun clearMedicationAllergies() = aliveDAO.clearMedicationAllergies()

    fun queryHeaderCursor(): Cursor = aliveDAO.queryAllStethRecordings()

    fun queryNotesBetweenCursor(startDay: String, endDay: String): Cursor =
        aliveDAO.queryNotesBetween(startDay, endDay)

    /**
     * The sent value is written as the state for the row with the given uuid. The state comes
     * first and the uuid second.
     */
    fun markSent(sent: String, uuid: String) = aliveDAO.updateState(sent, uuid)

    fun clearSurgicalHistory() = aliveDAO.clearSurgicalHistory()

    fun queryRowsCursor(): Cursor = aliveDAO.queryAllMedia()

    fun queryOrdersByDateCursor(): Cursor = aliveDAO.queryOrdersByDate()

    /**
     * Forwards to countCustomDrugs with the id first and the name second. The Int is the number of
     * stored custom drugs with both that id and that name.
     */
    fun countDrugByName(drugID: String, name: String): Int =
        aliveDAO.countCustomDrugs(drugID, name)

    fun clearCustomDrugs() = aliveDAO.clearCustomDrugs()

    fun queryDirtyEventRowsCursor(): Cursor = aliveDAO.queryDirtyEventRows()

    /**
     * Reads through queryOrderEcgs by order public id. queryOrderCursor takes the same argument
     * but calls queryOrder.
     */
    fun queryByOrderCursor(orderpublicID: String): Cursor =
        aliveDAO.queryOrderEcgs(orderpublicID)

    /**
     * The consent value and the row id are forwarded in that order. isEcgGdprBlocked reads the
     * result back by an Int id.
     */
    fun updateGdprFlag(gdpr: Int, id: Long) = aliveDAO.updateGdprConsent(gdpr, id)

}
