package app.data.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import app.premium.DeterminationData
import com.evdabex.aliveecg.stethio.model.AudioFileEntity
import com.evdabex.aliveecg.stethio.model.DeviceConfig
import com.evdabex.aliveecg.stethio.model.StethIORecordingEntity
import com.evdabex.aliveecg.stethio.model.StethIoOverReadOrderEntity
import com.evdabex.aliveecg.stethio.model.SupportedScreenWithOrderTypeConverter
import com.evdabex.aliveecg.stethio.model.TagIdsTypeConverter
import com.evdabex.data.local.model.AnalysisTermEntity
import com.evdabex.data.local.model.CustomDrugEntity
import com.evdabex.data.local.model.EcgEntity
import com.evdabex.data.local.model.EventTagsEntity
import com.evdabex.data.local.model.EventsEntity
import com.evdabex.data.local.model.FamilyHistory
import com.evdabex.data.local.model.HealthDetailsProgressEntity
import com.evdabex.data.local.model.MedicalConditions
import com.evdabex.data.local.model.MedicationAllergies
import com.evdabex.data.local.model.Medications
import com.evdabex.data.local.model.MedicationsEntity
import com.evdabex.data.local.model.OrdersEntity
import com.evdabex.data.local.model.OverreadPartnersEntity
import com.evdabex.data.local.model.OverreadTypesEntity
import com.evdabex.data.local.model.SurgicalHistory
import com.evdabex.data.models.UserSettings
import com.evdabex.data.models.insightstabhistory.EkgByTimeData
import com.evdabex.data.models.insightstabhistory.EkgByTimeTrendData
import com.evdabex.data.models.insightstabhistory.EkgWithTagPairData
import com.evdabex.data.models.insightstabhistory.TagCountData
import com.evdabex.data.models.soldatec.DeterminationFilterItem
import com.evdabex.data.models.soldatec.FilterItem
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import io.reactivex.Single
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow

/**
 * The AppDao of AliveRoomDatabase, written out as Room would generate it: every member runs its
 * SQL against the tables that AliveRoomDatabase_Impl creates. Writes run in a Room transaction
 * so that observers of the changed tables are told.
 */
class RecordDaoImpl(private val db: RoomDatabase) : AppDao {

    private val gson = Gson()
    private val gsonWithNulls = GsonBuilder().serializeNulls().create()
    private val tagIds = TagIdsTypeConverter()
    private val screens = SupportedScreenWithOrderTypeConverter()

    // ---- Plumbing --------------------------------------------------------

    private fun q(sql: String, vararg args: Any?): Cursor = db.query(SimpleSQLiteQuery(sql, args))

    private fun <T> write(block: () -> T): T {
        db.beginTransaction()
        try {
            val result = block()
            db.setTransactionSuccessful()
            return result
        } finally {
            db.endTransaction()
        }
    }

    private fun exec(sql: String, vararg args: Any?): Int = write {
        db.compileStatement(sql).use { statement ->
            SimpleSQLiteQuery(sql, args).bindTo(statement)
            statement.executeUpdateDelete()
        }
    }

    private fun insert(table: String, values: ContentValues): Long = write {
        db.openHelper.writableDatabase.insert(table, SQLiteDatabase.CONFLICT_REPLACE, values)
    }

    private fun <T> list(cursor: Cursor, row: (Cursor) -> T): List<T> = cursor.use {
        val out = ArrayList<T>(it.count)
        while (it.moveToNext()) out.add(row(it))
        out
    }

    private fun <T> first(cursor: Cursor, row: (Cursor) -> T): T? = list(cursor, row).firstOrNull()

    private fun count(sql: String, vararg args: Any?): Int =
        q(sql, *args).use { if (it.moveToFirst() && !it.isNull(0)) it.getInt(0) else 0 }

    private fun Cursor.str(column: String): String? =
        getColumnIndex(column).let { if (it < 0 || isNull(it)) null else getString(it) }

    private fun Cursor.long(column: String): Long? =
        getColumnIndex(column).let { if (it < 0 || isNull(it)) null else getLong(it) }

    private fun Cursor.int(column: String): Int? = long(column)?.toInt()

    private fun Cursor.real(column: String): Double? =
        getColumnIndex(column).let { if (it < 0 || isNull(it)) null else getDouble(it) }

    private fun isNumber(type: Class<*>, name: String): Boolean {
        val field = runCatching { type.getDeclaredField(name).type }.getOrNull() ?: return false
        return Number::class.java.isAssignableFrom(field) || (field.isPrimitive && field != Boolean::class.javaPrimitiveType)
    }

    /** Reads the row into an entity whose property names are the column names. */
    private fun <T> entity(cursor: Cursor, type: Class<T>): T {
        val json = JsonObject()
        for (i in 0 until cursor.columnCount) {
            val name = cursor.getColumnName(i)
            when (cursor.getType(i)) {
                Cursor.FIELD_TYPE_INTEGER -> json.addProperty(name, cursor.getLong(i))
                Cursor.FIELD_TYPE_FLOAT -> json.addProperty(name, cursor.getDouble(i))
                // A text in a column that the entity holds as a number reads as SQLite's getters read it.
                Cursor.FIELD_TYPE_STRING -> if (isNumber(type, name)) json.addProperty(name, cursor.getDouble(i))
                    else json.addProperty(name, cursor.getString(i))
                else -> json.add(name, JsonNull.INSTANCE)
            }
        }
        return gson.fromJson(json, type)
    }

    /** The columns of an entity whose property names are the column names; a zero _id is left to the table. */
    private fun columns(entity: Any): ContentValues {
        val values = ContentValues()
        for ((name, value) in gsonWithNulls.toJsonTree(entity).asJsonObject.entrySet()) {
            when {
                value.isJsonNull -> values.putNull(name)
                value.asJsonPrimitive.isBoolean -> values.put(name, value.asBoolean)
                value.asJsonPrimitive.isNumber -> value.asNumber.toDouble().let {
                    if (it % 1.0 == 0.0) values.put(name, it.toLong()) else values.put(name, it)
                }
                else -> values.put(name, value.asString)
            }
        }
        if (values.getAsLong("_id") == 0L) values.remove("_id")
        return values
    }

    private fun placeholders(n: Int) = List(n) { "?" }.joinToString(",")

    private fun <T> flowOf(vararg tables: String, block: () -> T): Flow<T> =
        CoroutinesRoom.createFlow(db, false, arrayOf(*tables), Callable { block() })

    // ---- Row readers -----------------------------------------------------

    private fun medication(c: Cursor) = MedicationsEntity(
        c.int("_id") ?: 0, c.str("clientId") ?: "", c.str("createdAt"), c.str("deletedAt"),
        c.str("dosage"), c.str("dosageUnit"), c.str("drugName"), c.str("publicId"),
        c.str("updatedAt"), c.int("dirty") == 1
    )

    private fun customDrug(c: Cursor) = CustomDrugEntity(c.int("_id") ?: 0, c.str("drug_id"), c.str("drug_name"))

    private fun userSettings(c: Cursor) = UserSettings(
        c.int("id") ?: 0, c.str("setting"), c.str("value"), c.str("category"), c.str("created_at"),
        c.str("uploaded_at"), c.str("last_shown_at"), c.str("status"), c.int("is_dirty") == 1
    )

    private fun recording(c: Cursor) = StethIORecordingEntity(
        c.str("device_recording_id") ?: "", c.int("recorded_by") == 1,
        tagIds.fromJson(c.str("tags_id") ?: "[]"), c.str("public_recording_id"),
        c.long("recorded_at") ?: 0L, c.str("deleted_at"), c.str("updated_at"), c.str("notes") ?: "",
        c.str("guest_details") ?: "", c.int("is_dirty") == 1, c.int("offset") ?: 0,
        c.int("is_deleted") == 1, c.int("recorded_on_basic") == 1, c.int("basic_local_storage") == 1
    )

    private fun recordingValues(r: StethIORecordingEntity) = ContentValues().apply {
        put("device_recording_id", r.deviceRecordingID)
        put("recorded_by", r.recordedByUser)
        put("tags_id", tagIds.toJson(r.tagsID))
        put("public_recording_id", r.publicRecordingId)
        put("recorded_at", r.recordedAt)
        put("deleted_at", r.deletedAt)
        put("updated_at", r.updatedAt)
        put("notes", r.notes)
        put("guest_details", r.guestUser)
        put("is_dirty", r.isDirty)
        put("offset", r.recordedAtOffset)
        put("is_deleted", r.isDeleted)
        put("recorded_on_basic", r.recordedOnBasic)
        put("basic_local_storage", r.basicLocalStorage)
    }

    private fun audioFile(c: Cursor) = AudioFileEntity(
        c.long("_id"), c.str("uuid") ?: "", c.str("steth_io_file_id"), c.str("content_type") ?: "",
        c.long("recorded_at"), c.str("deleted_at"), c.int("duration"), c.str("file_name") ?: "",
        c.int("file_size"), c.str("recorded_area") ?: "", c.int("is_dirty") == 1
    )

    private fun audioValues(a: AudioFileEntity) = ContentValues().apply {
        if (a._id != null) put("_id", a._id)
        put("uuid", a.UUID)
        put("steth_io_file_id", a.stethAudioFileID)
        put("content_type", a.contentType)
        put("recorded_at", a.recordedAt)
        put("deleted_at", a.deletedAt)
        put("duration", a.duration)
        put("file_name", a.fileName)
        put("file_size", a.fileSize)
        put("recorded_area", a.recordedArea)
        put("is_dirty", a.dirty)
    }

    private fun overReadOrder(c: Cursor) = StethIoOverReadOrderEntity(
        c.str("public_id") ?: "", c.str("state"), c.str("total_price"), c.str("currency"),
        c.long("created_at"), c.str("overread_type_public_id"), c.str("recording_public_id"),
        c.int("is_overread_credit_used")?.let { it == 1 }, c.str("report_analysis"),
        c.str("diagnosed_severity"), c.long("report_completed_at")
    )

    private fun healthProgress(c: Cursor) = HealthDetailsProgressEntity(
        c.int("_id") ?: 0, c.str("public_id"), c.str("created_at") ?: "", c.str("updated_at") ?: "",
        c.str("client_id") ?: "",
        SurgicalHistory(c.str("surgical_historylast_viewed"), c.str("surgical_historylast_updated"), c.int("surgical_historytime_offset") ?: 0),
        Medications(c.str("medicationslast_viewed"), c.str("medicationslast_updated"), c.int("medicationstime_offset") ?: 0),
        MedicationAllergies(c.str("medication_allergieslast_viewed"), c.str("medication_allergieslast_updated"), c.int("medication_allergiestime_offset") ?: 0),
        FamilyHistory(c.str("family_historylast_viewed"), c.str("family_historylast_updated"), c.int("family_historytime_offset") ?: 0),
        MedicalConditions(c.str("medical_conditionslast_viewed"), c.str("medical_conditionslast_updated"), c.int("medical_conditionstime_offset") ?: 0),
        c.int("dirty") == 1
    )

    // ---- ECG determinations ----------------------------------------------

    private val visibleEcg = "ecg_deleted = 0"
    private val inWindow = "$visibleEcg AND date_recorded BETWEEN ? AND ?"
    // The determination's colour as DeterminationMapper gives it, over the AlgorithmDetermination names that a row keeps.
    private val color = "CASE WHEN afib_detected = 1 OR algorithm_determination LIKE '%afib%' OR algorithm_determination = 'SINUS_RHYTHM_WIDE_QRS' THEN 'ORANGE' " +
            "WHEN normal_sinus_rhythm = 1 OR algorithm_determination IN ('NORMAL', 'SINUS_RHYTHM') THEN 'GREEN' " +
            "WHEN noisy = 1 OR algorithm_determination IS NULL OR algorithm_determination IN ('UNREADABLE', 'SHORT', 'LONG', 'NO_ANALYSIS') THEN 'GREY' " +
            "ELSE 'YELLOW' END"
    private val hour = "CAST(strftime('%H', date_recorded / 1000, 'unixepoch', 'localtime') AS INTEGER)"
    private val weekDay = "CAST(strftime('%w', date_recorded / 1000, 'unixepoch', 'localtime') AS INTEGER)"
    private val determination = "COALESCE(NULLIF(apple_determination, ''), algorithm_determination, 'unclassified')"
    private val ecgTags = "ecg JOIN eventtags ON et_event_local_id = (SELECT ev_local_id FROM events WHERE events._id = ecg.event_row_id) " +
            "JOIN tags ON tags._id = et_tag_row_id"
    private val eventTagJoin = "SELECT eventtags._id AS et_join_id, et_event_local_id, et_tag_row_id, tags._id AS tg_join_id, tags.*, tc_name, tc_public_id " +
            "FROM eventtags JOIN tags ON tags._id = et_tag_row_id LEFT JOIN tagcategories ON tc_public_id = tg_category_public_id"

    /** Each ECG with its reported overread orders folded into the num_orders and analysis_* columns. */
    private fun ecgWithOrders(where: String) = "SELECT ecg.*, COUNT(oo_public_id) AS num_orders, " +
            "group_concat(oo_date_of_report) AS analysis_date, group_concat(oo_severity) AS analysis_severity, " +
            "group_concat(oo_statement, '@a@') AS analysis_statement, group_concat(oo_public_id) AS public_id, " +
            "MAX(unlock_type) AS unlock_type FROM ecg LEFT JOIN orders ON oo_ecg_id = ecg.server_id AND oo_statement IS NOT NULL " +
            "WHERE $where GROUP BY ecg._id ORDER BY date_recorded DESC"

    /** The events that have a recording, with the recording's storage flags and its first order. */
    private val eventList = "SELECT events.*, ecg.recorded_on_basic, ecg.basic_local_storage, ecg.server_id, " +
            "(SELECT oo_public_id FROM orders WHERE oo_ecg_id = ecg.server_id LIMIT 1) AS oo_public_id " +
            "FROM events JOIN ecg ON ecg.event_row_id = events._id WHERE ev_deleted = 0 AND $visibleEcg ORDER BY ev_date DESC"

    private fun byTime(group: String, start: Long, end: Long) = list(q(
        "SELECT $color AS colour, COUNT(*) AS n, $group AS slot FROM ecg WHERE $inWindow GROUP BY slot, colour", start, end
    )) { EkgByTimeData(it.getString(0), it.getInt(1), it.getInt(2)) }

    private fun topSlots(group: String, start: Long, end: Long, limit: Int) = list(q(
        "SELECT COUNT(*) AS n, $group AS slot FROM ecg WHERE $inWindow GROUP BY slot ORDER BY n DESC LIMIT ?", start, end, limit
    )) { EkgByTimeTrendData(it.getInt(0), it.getInt(1)) }

    // ---- ecg -------------------------------------------------------------

    override fun queryEventRow(id: Long): Cursor = q("SELECT * FROM ecg WHERE _id = ?", id)

    override fun queryEventById(eventID: Long): Cursor = q("SELECT * FROM ecg WHERE _id = ?", eventID)

    override fun queryByEventId(eventID: String?): Cursor = q("SELECT * FROM ecg WHERE event_row_id = ?", eventID)

    override fun queryAllEcgs(): Cursor = q("SELECT * FROM ecg ORDER BY date_recorded DESC")

    override fun queryAllDetails(): Cursor = q("SELECT * FROM ecg ORDER BY date_recorded DESC")

    override fun queryAllTagRows(): Cursor = q("SELECT * FROM ecg WHERE $visibleEcg ORDER BY date_recorded DESC")

    override fun queryAllMessages(): Cursor = q(ecgWithOrders(visibleEcg))

    override fun queryAllRecords(): Cursor = q(eventList)

    override fun queryAllOverreadOrders(): Cursor = q(eventList)

    override fun queryAllEkgData(): Cursor =
        q("SELECT * FROM ecg WHERE $visibleEcg ORDER BY date_recorded DESC")

    override fun queryRhrEcgs(): Cursor =
        q("SELECT * FROM ecg WHERE $visibleEcg AND is_resting_heart_rate = 1 ORDER BY date_recorded DESC")

    override fun queryBasicLocalEcgs(): Cursor = q("SELECT * FROM ecg WHERE basic_local_storage = 1")

    override fun queryAllSettings(): Cursor = q("SELECT * FROM ecg WHERE ecg_dirty = 1")

    override fun queryAllDirtyRows(): Cursor = q("SELECT * FROM ecg WHERE ecg_dirty = 1")

    override fun queryAllStethRecordings(): Cursor = q("SELECT * FROM ecg WHERE ecg_sync_status = 2")

    override fun queryMessageByUuid(uuid: String?): Cursor = q("SELECT * FROM ecg WHERE uuid = ?", uuid)

    override fun queryByUuid(uuid: String?): Cursor = q("SELECT * FROM ecg WHERE uuid = ?", uuid)

    override fun queryEcgByServerId(serverID: String?): Cursor = q("SELECT * FROM ecg WHERE server_id = ?", serverID)

    override fun queryRange(start: Long, end: Long): Cursor =
        q("SELECT * FROM ecg WHERE $inWindow ORDER BY date_recorded DESC", start, end)

    override fun queryRecordingsInRange(start: Long, end: Long): Cursor =
        q("SELECT * FROM ecg WHERE $inWindow ORDER BY date_recorded DESC", start, end)

    override fun queryWithFilter(queryFilter: String?): Cursor =
        q(ecgWithOrders(if (queryFilter.isNullOrEmpty()) visibleEcg else "$visibleEcg AND ($queryFilter)"))

    override fun search(query: String?): Cursor = q(
        "SELECT * FROM ecg WHERE $visibleEcg AND (firstname LIKE '%' || ?1 || '%' OR lastname LIKE '%' || ?1 || '%' " +
                "OR patient_id LIKE '%' || ?1 || '%' OR comment LIKE '%' || ?1 || '%') ORDER BY date_recorded DESC", query
    )

    override fun queryByTranscriptionStatus(transcription_status: Int): Cursor =
        q("SELECT * FROM ecg WHERE local_transcription_status = ?", transcription_status)

    override fun queryByStatus(transcription_status: Int): Cursor =
        q("SELECT * FROM ecg WHERE local_transcription_status = ?", transcription_status)

    override fun queryRecordingsByState(state: String?): Cursor =
        q("SELECT * FROM ecg WHERE auto_overread_status = ? AND $visibleEcg", state)

    override fun getAllEcgs(): List<EcgEntity> = list(q("SELECT * FROM ecg")) { entity(it, EcgEntity::class.java) }

    override fun updateEcg(ecg: EcgEntity): Int = write {
        db.openHelper.writableDatabase.update("ecg", SQLiteDatabase.CONFLICT_REPLACE, columns(ecg), "_id = ?", arrayOf(ecg._id))
    }

    override fun updateEcgSync(dirty: Int, ecgDeleted: Int, sync_status: Int, last_mod_time: Long, id: Long): Int =
        exec("UPDATE ecg SET ecg_dirty = ?, ecg_deleted = ?, ecg_sync_status = ?, last_mod_time = ? WHERE _id = ?",
            dirty, ecgDeleted, sync_status, last_mod_time, id)

    override fun markEcgDirty(ecg_rowId: Long): Int =
        exec("UPDATE ecg SET ecg_dirty = 1, ecg_sync_status = 2 WHERE _id = ?", ecg_rowId)

    override fun updateStarred(starred: Int, id: Long) {
        exec("UPDATE ecg SET starred = ? WHERE _id = ?", starred, id)
    }

    override fun updateStarredSync(dirty: Int, sync_status: String?, last_mod_time: Long, starred: Int, id: Long) {
        exec("UPDATE ecg SET ecg_dirty = ?, ecg_sync_status = ?, last_mod_time = ?, starred = ? WHERE _id = ?",
            dirty, sync_status, last_mod_time, starred, id)
    }

    override fun updateFilterState(filter: Int, filter_status: Int, dirty: String?, sync_status: String?, last_mod_time: Long, id: Long) {
        exec("UPDATE ecg SET filter_type = ?, efilter_status = ?, ecg_dirty = ?, ecg_sync_status = ?, last_mod_time = ? WHERE _id = ?",
            filter, filter_status, dirty, sync_status, last_mod_time, id)
    }

    override fun updateGdprConsent(gdpr: Int, id: Long) {
        exec("UPDATE ecg SET gdpr_blocked = ? WHERE _id = ?", gdpr, id)
    }

    override fun isEcgGdprBlocked(id: Int): Boolean = count("SELECT gdpr_blocked FROM ecg WHERE _id = ?", id) == 1

    override fun updateTranscriptionStatus(transcription_status: Int, ecg_rowId: Long): Int =
        exec("UPDATE ecg SET local_transcription_status = ? WHERE _id = ?", transcription_status, ecg_rowId)

    override fun updateState(state: String?, uuid: String?) {
        exec("UPDATE ecg SET auto_overread_status = ? WHERE uuid = ?", state, uuid)
    }

    override fun deleteEcgRow(ecg_rowId: Long): Int = exec("DELETE FROM ecg WHERE _id = ?", ecg_rowId)

    override fun countVisibleEcgs(): Int = count("SELECT COUNT(*) FROM ecg WHERE $visibleEcg")

    override fun countUnsynced(): Int = count(
        "SELECT COUNT(*) FROM ecg WHERE $visibleEcg AND (normal_sinus_rhythm = 1 OR algorithm_determination IN ('NORMAL', 'SINUS_RHYTHM'))"
    )

    override fun countRecordingsBetween(startDate: Long, endDate: Long): Int =
        count("SELECT COUNT(*) FROM ecg WHERE $inWindow", startDate, endDate)

    override fun countByServerId(serverID: String?): Int = count("SELECT COUNT(*) FROM ecg WHERE server_id = ?", serverID)

    override fun countRecordRow(recordRowID: Long): Int = count("SELECT COUNT(*) FROM ecg WHERE event_row_id = ?", recordRowID)

    override fun countDirtyEcgs(): Single<Int> = Single.fromCallable { count("SELECT COUNT(*) FROM ecg WHERE ecg_dirty = 1") }

    override fun countAllRecordings(): Single<Int> =
        Single.fromCallable { count("SELECT COUNT(*) FROM ecg WHERE $visibleEcg AND server_id IS NULL") }

    override fun getFirstRecordingTime(): Long =
        q("SELECT MIN(date_recorded) FROM ecg WHERE $visibleEcg").use { if (it.moveToFirst() && !it.isNull(0)) it.getLong(0) else 0L }

    override fun observeCount(): Flow<Int> = flowOf("ecg") { count("SELECT COUNT(*) FROM ecg WHERE $visibleEcg") }

    override fun observeCountBetween(startDate: Long, endDate: Long): Flow<Int> =
        flowOf("ecg", "events", "eventtags", "tags") { countBetween(startDate, endDate) }

    override fun countBetween(startDate: Long, endDate: Long): Int =
        count("SELECT COUNT(*) FROM $ecgTags WHERE $inWindow", startDate, endDate)

    override fun getCountsByDate(startDate: Long, endDate: Long): Map<String, Int> = list(q(
        "SELECT $color AS colour, COUNT(*) FROM ecg WHERE $inWindow GROUP BY colour", startDate, endDate
    )) { it.getString(0) to it.getInt(1) }.toMap()

    override fun getEkgByTime(startDate: Long, endDate: Long): List<EkgByTimeData> = byTime(hour, startDate, endDate)

    override fun getEkgByTimeData(startDate: Long, endDate: Long): List<EkgByTimeData> = byTime(weekDay, startDate, endDate)

    override fun getEkgTrend(startDate: Long, endDate: Long): List<EkgByTimeTrendData> = topSlots(hour, startDate, endDate, 3)

    override fun getEkgTrendData(startDate: Long, endDate: Long): List<EkgByTimeTrendData> = topSlots(weekDay, startDate, endDate, 7)

    override fun getDeterminations(startDate: Long, endDate: Long): List<DeterminationData> = list(q(
        "SELECT $determination AS d, COUNT(*) AS n, MAX(is_health_kit) FROM ecg WHERE $inWindow GROUP BY d ORDER BY n DESC",
        startDate, endDate
    )) { DeterminationData(it.getString(0), it.getInt(1), it.getInt(2) == 1) }

    override fun getTagCounts(startDate: Long, endDate: Long): List<TagCountData> = list(q(
        "SELECT tg_display_name, COUNT(*) AS n FROM $ecgTags WHERE $inWindow GROUP BY tg_display_name ORDER BY n DESC",
        startDate, endDate
    )) { TagCountData(it.getString(0) ?: "", it.getInt(1)) }

    override fun getEkgWithTags(startDate: Long, endDate: Long): List<EkgWithTagPairData> = list(q(
        "SELECT tg_display_name, COUNT(*) AS n, $determination AS d, MAX(is_health_kit) FROM $ecgTags WHERE $inWindow " +
                "GROUP BY tg_display_name, d ORDER BY n DESC", startDate, endDate
    )) { EkgWithTagPairData(it.getString(0) ?: "", it.getInt(1), it.getString(2), it.getInt(3) == 1) }

    override fun getFilterItems(): List<FilterItem> = list(q(
        "SELECT tg_display_name, COUNT(*) FROM $ecgTags GROUP BY tg_display_name ORDER BY tg_display_name"
    )) { FilterItem(it.getString(0) ?: "", it.getInt(1)) }

    override fun getActiveFilterItems(): List<FilterItem> = list(q(
        "SELECT tg_display_name, COUNT(*) FROM $ecgTags WHERE $visibleEcg AND tg_deleted = 0 GROUP BY tg_display_name ORDER BY tg_display_name"
    )) { FilterItem(it.getString(0) ?: "", it.getInt(1)) }

    override fun getDeterminationFilterItems(): List<DeterminationFilterItem> = list(q(
        "SELECT $determination AS d, COUNT(*) FROM ecg GROUP BY d ORDER BY d"
    )) { DeterminationFilterItem(it.getString(0), it.getInt(1)) }

    override fun getActiveDeterminationFilterItems(): List<DeterminationFilterItem> = list(q(
        "SELECT $determination AS d, COUNT(*) FROM ecg WHERE $visibleEcg GROUP BY d ORDER BY d"
    )) { DeterminationFilterItem(it.getString(0), it.getInt(1)) }

    override fun clearEcgs() {
        exec("DELETE FROM ecg")
    }

    // ---- events ----------------------------------------------------------

    override fun queryRecordRow(id: Long): Cursor = q("SELECT * FROM events WHERE _id = ?", id)

    override fun queryByPublicId(publicID: String?): Cursor = q("SELECT * FROM events WHERE ev_public_id = ?", publicID)

    override fun queryLocal(localId: String?): Cursor = q("SELECT * FROM events WHERE ev_local_id = ?", localId)

    override fun queryAllMedia(): Cursor = q("SELECT * FROM events WHERE ev_dirty = 1")

    override fun queryDirtyEventRows(): Cursor = q("SELECT * FROM events WHERE ev_dirty = 1")

    override fun queryAllDrafts(): Cursor = q("SELECT * FROM events WHERE ev_dirty = 1")

    override fun queryAllPending(): Cursor = q("SELECT * FROM events WHERE ev_sync_status != 0")

    override fun queryAllEcgFilters(): Cursor =
        q("SELECT * FROM events WHERE ev_deleted = 0 ORDER BY abs(ev_date - strftime('%s', 'now') * 1000)")

    override fun getEventById(rowID: Long): EventsEntity? =
        first(q("SELECT * FROM events WHERE _id = ?", rowID)) {
            EventsEntity(it.int("_id"), it.long("ev_date"), it.str("ev_sql_date"), it.int("ev_date_timezone_offset"),
                it.str("ev_public_id"), it.str("ev_local_id"), it.str("ev_note"), it.int("ev_sync_status") ?: 0,
                it.int("ev_dirty") ?: 0, it.int("ev_deleted") ?: 0, it.int("ev_last_modified") ?: 0)
        }

    override fun updateEventSync(dirty: Int, eventDeleted: Int, sync_status: Int, last_mod_time: Long, id: Long): Int =
        exec("UPDATE events SET ev_dirty = ?, ev_deleted = ?, ev_sync_status = ?, ev_last_modified = ? WHERE _id = ?",
            dirty, eventDeleted, sync_status, last_mod_time, id)

    override fun deleteEventById(recordRowID: Long): Int = exec("DELETE FROM events WHERE _id = ?", recordRowID)

    override fun countByPublicId(publicId: String?): Int = count("SELECT COUNT(*) FROM events WHERE ev_public_id = ?", publicId)

    override fun clearEvents() {
        exec("DELETE FROM events")
    }

    // ---- tags, categories and event tags ---------------------------------

    override fun queryTagCategories(): Cursor = q("SELECT * FROM tagcategories WHERE tc_deleted = 0 ORDER BY tc_display_index")

    override fun queryTagCategoryByServerId(serverID: String?): Cursor = q("SELECT * FROM tagcategories WHERE tc_public_id = ?", serverID)

    override fun getAllMedicationNames(): List<String> = list(q(
        "SELECT tc_public_id FROM tagcategories WHERE tc_deleted = 0 AND tc_add_tag_text IS NOT NULL ORDER BY tc_display_index"
    )) { it.getString(0) }

    override fun queryNonDeletedTags(): Cursor = q("SELECT * FROM tags WHERE tg_deleted = 0 ORDER BY tg_display_name")

    override fun queryDirtyTags(): Cursor = q("SELECT * FROM tags WHERE tg_dirty = 1")

    override fun queryByCategory(categoryId: String?): Cursor =
        q("SELECT * FROM tags WHERE tg_category_public_id = ? AND tg_deleted = 0 ORDER BY tg_display_name", categoryId)

    override fun queryByName(nameFragment: String?): Cursor =
        q("SELECT * FROM tags WHERE tg_deleted = 0 AND tg_display_name LIKE '%' || ? || '%' ORDER BY tg_display_name", nameFragment)

    override fun queryRecentTags(limit: Int): Cursor =
        q("SELECT * FROM tags WHERE tg_deleted = 0 AND tg_ricent_use > 0 ORDER BY tg_ricent_use DESC LIMIT ?", limit)

    override fun queryRecentUsedTags(limit: Int): Cursor =
        q("SELECT * FROM recent_used_tags WHERE tg_deleted = 0 ORDER BY tg_ricent_use DESC LIMIT ?", limit)

    override fun queryByTagRowIds(tagRowIds: List<Long>): Cursor =
        q("SELECT * FROM tags WHERE _id IN (${placeholders(tagRowIds.size)})", *tagRowIds.toTypedArray())

    override fun queryByDisplayName(displayName: String?): Cursor = q("SELECT * FROM tags WHERE LOWER(tg_display_name) = LOWER(?)", displayName)

    override fun queryTagByPublicId(publicID: String?): Cursor = q("SELECT * FROM tags WHERE tg_public_id = ?", publicID)

    override fun queryAllTagCounts(): Cursor = q(eventTagJoin)

    override fun queryByLocalId(localId: String?): Cursor = q("$eventTagJoin WHERE et_event_local_id = ?", localId)

    override fun queryOverreadByPublicId(publicID: String?): Cursor =
        q("SELECT * FROM eventtags WHERE et_event_local_id = ?", publicID)

    override fun getTagsForRow(tagRowId: Long): List<EventTagsEntity> =
        list(q("SELECT * FROM eventtags WHERE et_tag_row_id = ?", tagRowId)) { entity(it, EventTagsEntity::class.java) }

    override fun clearTags() {
        exec("DELETE FROM tags")
    }

    override fun clearTagCategories() {
        exec("DELETE FROM tagcategories")
    }

    override fun clearEventTags() {
        exec("DELETE FROM eventtags")
    }

    // ---- overread orders, types and partners -----------------------------

    private val orderWithEcg = "SELECT ecg._id, oo_public_id, oo_ecg_id, firstname, lastname, date_recorded, timezone_offset " +
            "FROM orders JOIN ecg ON ecg.server_id = oo_ecg_id"

    override fun queryAllOrders(): Cursor = q("SELECT * FROM orders")

    override fun queryOrdersByDate(): Cursor = q("SELECT * FROM orders ORDER BY oo_date_of_order DESC")

    override fun queryOrder(orderpublicID: String?): Cursor = q("SELECT * FROM orders WHERE oo_public_id = ?", orderpublicID)

    override fun queryByState(state: String?): Cursor = q("SELECT * FROM orders WHERE oo_state = ?", state)

    override fun queryOrderEcgs(orderpublicID: String?): Cursor =
        q("SELECT orders.* FROM orders JOIN ecg ON ecg.server_id = oo_ecg_id WHERE ecg.uuid = ?", orderpublicID)

    override fun queryOrderForEcg(orderpublicID: String?, ecgPublicID: String?): Cursor =
        q("$orderWithEcg WHERE oo_public_id = ? AND oo_ecg_id = ?", orderpublicID, ecgPublicID)

    override fun queryOrdersExcluding(completedOrders: Set<String>): Cursor = q(
        "$orderWithEcg WHERE oo_state = 4 AND oo_public_id NOT IN (${placeholders(completedOrders.size)})",
        *completedOrders.toTypedArray()
    )

    override fun getAllNames(): List<String> = list(q("SELECT oo_public_id FROM orders")) { it.getString(0) }

    override fun countOrders(): Int = count("SELECT COUNT(*) FROM orders")

    override fun countPendingRecordings(): Single<Int> = Single.fromCallable { count("SELECT COUNT(*) FROM orders") }

    override fun clearOverreads() {
        exec("DELETE FROM orders")
    }

    override fun queryByOverreadTypes(overreadTypePublicIDs: List<String>): Cursor = q(
        "SELECT * FROM overread_types WHERE ot_public_id IN (${placeholders(overreadTypePublicIDs.size)})",
        *overreadTypePublicIDs.toTypedArray()
    )

    override fun getOverreadType(): OverreadTypesEntity? =
        first(q("SELECT * FROM overread_types LIMIT 1")) { entity(it, OverreadTypesEntity::class.java) }

    override fun getOrderByEcgId(ecgId: String?): OrdersEntity? =
        first(q("SELECT * FROM orders WHERE oo_ecg_id = ? LIMIT 1", ecgId)) { entity(it, OrdersEntity::class.java) }

    override fun insertOverreadType(overreadType: OverreadTypesEntity) {
        insert("overread_types", columns(overreadType))
    }

    override fun updateOverreadType(overreadType: OverreadTypesEntity) {
        write { db.openHelper.writableDatabase.update("overread_types", SQLiteDatabase.CONFLICT_REPLACE, columns(overreadType), "_id = ?", arrayOf(overreadType._id)) }
    }

    override fun clearOverreadTypes() {
        exec("DELETE FROM overread_types")
    }

    override fun getDefaultPartner(): OverreadPartnersEntity? =
        first(q("SELECT * FROM overread_partners ORDER BY _id LIMIT 1")) { entity(it, OverreadPartnersEntity::class.java) }

    override fun insertOverreadPartner(partner: OverreadPartnersEntity) {
        insert("overread_partners", columns(partner))
    }

    override fun updatePartner(partner: OverreadPartnersEntity) {
        write { db.openHelper.writableDatabase.update("overread_partners", SQLiteDatabase.CONFLICT_REPLACE, columns(partner), "_id = ?", arrayOf(partner._id)) }
    }

    override fun clearPartners() {
        exec("DELETE FROM overread_partners")
    }

    override fun getAnalysisTerm(): AnalysisTermEntity? =
        first(q("SELECT * FROM analysis_terms LIMIT 1")) { entity(it, AnalysisTermEntity::class.java) }

    override fun insertAnalysisTerm(analysisTermEntity: AnalysisTermEntity) {
        insert("analysis_terms", columns(analysisTermEntity))
    }

    override fun updateAnalysisTerm(term: AnalysisTermEntity) {
        write { db.openHelper.writableDatabase.update("analysis_terms", SQLiteDatabase.CONFLICT_REPLACE, columns(term), "_id = ?", arrayOf(term._id)) }
    }

    override fun clearTerms() {
        exec("DELETE FROM analysis_terms")
    }

    // ---- blood pressure --------------------------------------------------

    override fun queryAllBpRecords(): Cursor = q("SELECT * FROM bp_records ORDER BY recorded_at DESC")

    override fun queryAllRecent(): Cursor = q("SELECT * FROM bp_records WHERE deleted = 0 ORDER BY recorded_at DESC")

    override fun queryBpRecordByClientUuid(clientUuid: String?): Cursor = q("SELECT * FROM bp_records WHERE client_uuid = ?", clientUuid)

    override fun queryBetween(lowDate: String?, highDate: String?): Cursor =
        q("SELECT * FROM bp_records WHERE deleted = 0 AND recorded_at BETWEEN ? AND ? ORDER BY recorded_at DESC", lowDate, highDate)

    override fun queryBpRecordsBetween(startDate: String?, endDate: String?): Cursor =
        q("SELECT * FROM bp_records WHERE deleted = 0 AND recorded_at BETWEEN ? AND ? ORDER BY recorded_at DESC", startDate, endDate)

    override fun countBpRecordsBetween(startDate: String?, endDate: String?): Int =
        count("SELECT COUNT(*) FROM bp_records WHERE deleted = 0 AND recorded_at BETWEEN ? AND ?", startDate, endDate)

    override fun countBpRecords(): Int = count("SELECT COUNT(*) FROM bp_records WHERE deleted = 0")

    override fun getIdsInRange(startDate: String?, endDate: String?): List<String> = list(q(
        "SELECT json_data FROM bp_records WHERE deleted = 0 AND recorded_at BETWEEN ? AND ? ORDER BY recorded_at", startDate, endDate
    )) { it.getString(0) }

    override fun getFirstBpRecordTime(): String? =
        q("SELECT MIN(recorded_at) FROM bp_records WHERE deleted = 0").use { if (it.moveToFirst()) it.getString(0) else null }

    override fun clearBpRecords() {
        exec("DELETE FROM bp_records")
    }

    // ---- diary records ---------------------------------------------------

    override fun queryDirtyNotes(): Cursor = q("SELECT * FROM notes_records WHERE dirty = 1")

    override fun queryNotesBetween(startDate: String?, endDate: String?): Cursor =
        q("SELECT * FROM notes_records WHERE deleted_at IS NULL AND recorded_at BETWEEN ? AND ? ORDER BY recorded_at DESC", startDate, endDate)

    override fun clearNotes() {
        exec("DELETE FROM notes_records")
    }

    override fun queryDirtySymptoms(): Cursor = q("SELECT * FROM symptoms_records WHERE dirty = 1")

    override fun querySymptomsBetween(startDay: String?, endDay: String?): Cursor =
        q("SELECT * FROM symptoms_records WHERE deleted_at IS NULL AND recorded_at BETWEEN ? AND ? ORDER BY recorded_at DESC", startDay, endDay)

    override fun clearSymptoms() {
        exec("DELETE FROM symptoms_records")
    }

    override fun queryDirtyActivityRecords(): Cursor = q("SELECT * FROM activity_records WHERE dirty = 1")

    override fun queryDateRange(startDate: String?, endDate: String?): Cursor =
        q("SELECT * FROM activity_records WHERE deleted_at IS NULL AND recorded_at BETWEEN ? AND ? ORDER BY recorded_at DESC", startDate, endDate)

    override fun clearActivityRecords() {
        exec("DELETE FROM activity_records")
    }

    override fun queryDirtyWeights(): Cursor = q("SELECT * FROM weight_records WHERE dirty = 1")

    override fun queryWeights(): Cursor = q("SELECT * FROM weight_records WHERE deleted_at IS NULL ORDER BY recorded_at DESC")

    override fun queryWeightByClientUuid(client_uuid: String?): Cursor = q("SELECT * FROM weight_records WHERE client_uuid = ?", client_uuid)

    override fun queryWeightsBetween(startDay: String?, endDay: String?): Cursor =
        q("SELECT * FROM weight_records WHERE deleted_at IS NULL AND recorded_at BETWEEN ? AND ? ORDER BY recorded_at DESC", startDay, endDay)

    override fun clearWeights() {
        exec("DELETE FROM weight_records")
    }

    override fun queryAllTerms(): Cursor = q("SELECT * FROM cholesterol WHERE dirty = 1")

    override fun queryAllUserSettings(): Cursor = q("SELECT * FROM cholesterol WHERE deleted_at IS NULL ORDER BY created_at DESC")

    override fun queryAllDeterminations(): Cursor =
        q("SELECT * FROM cholesterol WHERE deleted_at IS NULL ORDER BY COALESCE(updated_at, created_at) DESC")

    override fun queryEcgsBetween(startDate: String?, endDate: String?): Cursor =
        q("SELECT * FROM cholesterol WHERE deleted_at IS NULL AND updated_at BETWEEN ? AND ? ORDER BY updated_at DESC", startDate, endDate)

    override fun clearCholesterol() {
        exec("DELETE FROM cholesterol")
    }

    override fun queryAllEntries(): Cursor = q("SELECT * FROM blood_sugar WHERE deleted_at IS NULL ORDER BY created_at DESC")

    override fun queryDirtyBloodSugars(): Cursor = q("SELECT * FROM blood_sugar WHERE dirty = ?", 1)

    override fun queryAllAudioFiles(): Cursor =
        q("SELECT * FROM blood_sugar WHERE deleted_at IS NULL AND updated_at IS NOT NULL ORDER BY updated_at DESC")

    override fun queryEcgDayRange(startDay: String?, endDay: String?): Cursor =
        q("SELECT * FROM blood_sugar WHERE deleted_at IS NULL AND updated_at BETWEEN ? AND ? ORDER BY updated_at DESC", startDay, endDay)

    override fun clearBloodSugar() {
        exec("DELETE FROM blood_sugar")
    }

    override fun queryDirtyMedicationAllergies(): Cursor = q("SELECT * FROM medication_allergies_record WHERE dirty = 1")

    override fun queryMedicationAllergies(): Cursor = q("SELECT * FROM medication_allergies_record ORDER BY recordedAt DESC")

    override fun clearMedicationAllergies() {
        exec("DELETE FROM medication_allergies_record")
    }

    override fun querySurgicalHistory(): Cursor = q("SELECT * FROM surgical_history")

    override fun queryActiveSurgicalHistory(): Cursor = q("SELECT * FROM surgical_history WHERE deleted_at IS NULL")

    override fun clearSurgicalHistory() {
        exec("DELETE FROM surgical_history")
    }

    override fun getHealthProgress(): HealthDetailsProgressEntity? =
        first(q("SELECT * FROM health_detail_progress ORDER BY _id DESC LIMIT 1"), ::healthProgress)

    override fun insertHealthProgress(healthDetailsProgressEntity: HealthDetailsProgressEntity) {
        val e = healthDetailsProgressEntity
        insert("health_detail_progress", ContentValues().apply {
            if (e._id != 0) put("_id", e._id)
            put("public_id", e.publicId)
            put("created_at", e.createdAt)
            put("updated_at", e.updateAt)
            put("client_id", e.clientId)
            put("dirty", e.dirty)
            for ((prefix, part) in listOf(
                "surgical_history" to e.surgicalHistory?.let { Triple(it.lastViewed, it.lastUpdated, it.timeOffset) },
                "medications" to e.medications?.let { Triple(it.lastViewed, it.lastUpdated, it.timeOffset) },
                "medication_allergies" to e.medicalAllergies?.let { Triple(it.lastViewed, it.lastUpdated, it.timeOffset) },
                "family_history" to e.familyHistory?.let { Triple(it.lastViewed, it.lastUpdated, it.timeOffset) },
                "medical_conditions" to e.medicalConditions?.let { Triple(it.lastViewed, it.lastUpdated, it.timeOffset) }
            )) {
                put("${prefix}last_viewed", part?.first)
                put("${prefix}last_updated", part?.second)
                put("${prefix}time_offset", part?.third)
            }
        })
    }

    override fun clearHealthProgress() {
        exec("DELETE FROM health_detail_progress")
    }

    // ---- care plan and caregivers ----------------------------------------

    override fun queryAllCarePlanTasks(): Cursor = q("SELECT * FROM careplantasks")

    override fun queryActiveCarePlanTasks(): Cursor = q("SELECT * FROM careplantasks WHERE deleted_at IS NULL")

    override fun queryMedicationCarePlanTasks(): Cursor = q("SELECT * FROM careplantasks WHERE deleted_at IS NULL AND type = 'medication'")

    override fun queryDirtyCarePlanTasks(): Cursor = q("SELECT * FROM careplantasks WHERE dirty = 1")

    override fun queryExistingDirtyCarePlanTasks(): Cursor = q("SELECT * FROM careplantasks WHERE dirty = 1 AND public_id IS NOT NULL")

    override fun queryNewDirtyCarePlanTasks(): Cursor = q("SELECT * FROM careplantasks WHERE dirty = 1 AND public_id IS NULL")

    override fun clearCarePlanTasks() {
        exec("DELETE FROM careplantasks")
    }

    override fun queryCarePlanDailyTasks(): Cursor = q("SELECT * FROM careplan_daily_tasks WHERE deleted_at IS NULL")

    override fun queryByType(type: String?, times_clint_id: String?): Cursor =
        q("SELECT * FROM careplan_daily_tasks WHERE client_id = ? AND reminder_client_id = ?", type, times_clint_id)

    override fun clearCarePlanDailyTasks() {
        exec("DELETE FROM careplan_daily_tasks")
    }

    override fun queryCaregivers(): Cursor = q("SELECT * FROM caregivers WHERE deleted_at IS NULL")

    override fun queryDirtyCaregivers(): Cursor = q("SELECT * FROM caregivers WHERE dirty = 1")

    override fun queryCarePlanTasksByClientId(clientId: String?): Cursor = q("SELECT * FROM careplantasks WHERE client_id = ?", clientId)

    override fun clearCaregivers() {
        exec("DELETE FROM caregivers")
    }

    // ---- drugs -----------------------------------------------------------

    override fun queryDrugByPublicId(publicID: String?): Cursor = q("SELECT * FROM drug_records WHERE public_id = ?", publicID)

    override fun queryCustomDrugs(selection: String?): Cursor =
        q("SELECT * FROM drug_records WHERE deprecated_at IS NULL AND name LIKE '%' || ? || '%' ORDER BY name", selection)

    override fun clearDrugs() {
        exec("DELETE FROM drug_records")
    }

    override fun queryAllReminders(): Cursor = q("SELECT * FROM drug_plan_records WHERE dirty = 1")

    override fun queryAllProfiles(): Cursor = q("SELECT * FROM drug_plan_records WHERE deleted_at IS NULL")

    override fun queryPublicRow(publicID: String?): Cursor =
        q("SELECT * FROM drug_plan_records WHERE drug_id = ? AND deleted_at IS NULL", publicID)

    override fun queryTagByClientUuid(clientUuid: String?): Cursor = q("SELECT * FROM drug_plan_records WHERE client_uuid = ?", clientUuid)

    override fun clearReminders() {
        exec("DELETE FROM drug_plan_records")
    }

    override fun queryDirtyDrugLogs(): Cursor = q("SELECT * FROM drug_log_records WHERE dirty = 1")

    override fun queryReminder(planID: String?, reminderID: String?, date: String?): Cursor = q(
        "SELECT * FROM drug_log_records WHERE drug_plan_client_uuid = ? AND drug_reminder_client_uuid = ? AND recorded_at LIKE ? || '%'",
        planID, reminderID, date
    )

    override fun queryDrugLogsBetween(startDate: String?, endDate: String?): Cursor =
        q("SELECT * FROM drug_log_records WHERE deleted_at IS NULL AND recorded_at BETWEEN ? AND ? ORDER BY recorded_at", startDate, endDate)

    override fun clearDrugLogs() {
        exec("DELETE FROM drug_log_records")
    }

    override fun getCustomDrugs(selection: String?): List<CustomDrugEntity> =
        list(q("SELECT * FROM custom_drug WHERE drug_name LIKE '%' || ? || '%' ORDER BY drug_name", selection), ::customDrug)

    override fun countCustomDrugs(drugID: String?, name: String?): Int =
        count("SELECT COUNT(*) FROM custom_drug WHERE drug_id = ? AND drug_name = ?", drugID, name)

    override fun insertCustomDrug(customDrug: CustomDrugEntity) {
        insert("custom_drug", ContentValues().apply {
            if (customDrug.rowId != 0) put("_id", customDrug.rowId)
            put("drug_id", customDrug.id)
            put("drug_name", customDrug.name)
        })
    }

    override fun clearCustomDrugs() {
        exec("DELETE FROM custom_drug")
    }

    // ---- medications -----------------------------------------------------

    override fun getAllMedications(): List<MedicationsEntity> = list(q("SELECT * FROM medications WHERE dirty = 1"), ::medication)

    override suspend fun loadMedications(): List<MedicationsEntity> =
        list(q("SELECT * FROM medications WHERE deletedAt IS NULL ORDER BY createdAt DESC"), ::medication)

    override suspend fun saveMedication(medicationsEntity: MedicationsEntity) {
        val m = medicationsEntity
        insert("medications", ContentValues().apply {
            if (m._id != 0) put("_id", m._id)
            put("clientId", m.clientId)
            put("createdAt", m.createdAt)
            put("deletedAt", m.deletedAt)
            put("dosage", m.dosage)
            put("dosageUnit", m.dosageUnit)
            put("drugName", m.drugName)
            put("publicId", m.publicId)
            put("updatedAt", m.updatedAt)
            put("dirty", m.dirty)
        })
    }

    override suspend fun markDirtyByPublicId(publicID: String?, dirty: Boolean, clientID: String?) {
        updatePublicRow(publicID, dirty, clientID)
    }

    override fun updatePublicRow(publicID: String?, dirty: Boolean, clientID: String?) {
        exec("UPDATE medications SET publicId = ?, dirty = ? WHERE clientId = ?", publicID, dirty, clientID)
    }

    override suspend fun updateMedication(drugName: String?, dosage: String?, unit: String?, clientID: String?, updatedAt: String?, dirty: Boolean) {
        exec("UPDATE medications SET drugName = ?, dosage = ?, dosageUnit = ?, updatedAt = ?, dirty = ? WHERE clientId = ?",
            drugName, dosage, unit, updatedAt, dirty, clientID)
    }

    override suspend fun markDeleted(updatedAt: String?, deletedAt: String?, clientID: String?, dirty: Boolean) {
        exec("UPDATE medications SET updatedAt = ?, deletedAt = ?, dirty = ? WHERE clientId = ?", updatedAt, deletedAt, dirty, clientID)
    }

    override fun countPending(): Int = count("SELECT COUNT(*) FROM medications WHERE dirty = 1")

    override fun clearMedications() {
        exec("DELETE FROM medications")
    }

    // ---- user settings ---------------------------------------------------

    override fun getAllUserSettings(): List<UserSettings> = list(q("SELECT * FROM user_settings WHERE is_dirty = 1"), ::userSettings)

    override fun getUserSettings(): List<UserSettings> = list(q("SELECT * FROM user_settings"), ::userSettings)

    override fun getUserSettingsById(id: Int): Single<UserSettings> = Single.fromCallable {
        first(q("SELECT * FROM user_settings WHERE id = ?", id), ::userSettings)
            ?: throw NoSuchElementException("No user setting $id")
    }

    override fun insertUserSettings(userSettingsList: List<UserSettings>) {
        write {
            for (s in userSettingsList) {
                db.openHelper.writableDatabase.insert("user_settings", SQLiteDatabase.CONFLICT_REPLACE, ContentValues().apply {
                    put("id", s.settingId)
                    put("setting", s.setting)
                    put("value", s.value)
                    put("category", s.category)
                    put("created_at", s.createdAt)
                    put("uploaded_at", s.updatedAt)
                    put("last_shown_at", s.lastShownAt)
                    put("status", s.status)
                    put("is_dirty", s.isDirty)
                })
            }
        }
    }

    override fun clearUserSettings() {
        exec("DELETE FROM user_settings")
    }

    // ---- locked devices --------------------------------------------------

    override fun queryAllFilters(): Cursor = q("SELECT * FROM sn_locked_devices")

    override fun queryRowById(id: String?): Cursor = q("SELECT * FROM sn_locked_devices WHERE sn = ?", id)

    override fun clearDevices() {
        exec("DELETE FROM sn_locked_devices")
    }

    // ---- spot sound recordings -------------------------------------------

    override fun getAllRecordings(): List<StethIORecordingEntity> =
        list(q("SELECT * FROM steth_io_recordings ORDER BY recorded_at DESC"), ::recording)

    override fun getRecordingById(recordingId: String?): StethIORecordingEntity? =
        first(q("SELECT * FROM steth_io_recordings WHERE device_recording_id = ? OR public_recording_id = ?", recordingId, recordingId), ::recording)

    override fun getRecordingsByTag(tagPublicId: String?): List<StethIORecordingEntity> = list(q(
        "SELECT * FROM steth_io_recordings WHERE is_deleted = 0 AND tags_id LIKE '%\"' || ? || '\"%' ORDER BY recorded_at DESC", tagPublicId
    ), ::recording)

    override fun getRecordingsInRange(start: Long, end: Long): List<StethIORecordingEntity> = list(q(
        "SELECT * FROM steth_io_recordings WHERE is_deleted = 0 AND recorded_at BETWEEN ? AND ? ORDER BY recorded_at DESC", start, end
    ), ::recording)

    override fun getUnsyncedRecordings(): List<StethIORecordingEntity> =
        list(q("SELECT * FROM steth_io_recordings WHERE is_dirty = 1"), ::recording)

    override fun getAllRecordingIds(): List<String> =
        list(q("SELECT device_recording_id FROM steth_io_recordings")) { it.getString(0) }

    override fun insertRecording(stethIOrecord: StethIORecordingEntity) {
        insert("steth_io_recordings", recordingValues(stethIOrecord))
    }

    override fun updateStethIORecording(stethIOrecord: StethIORecordingEntity) {
        write {
            db.openHelper.writableDatabase.update("steth_io_recordings", SQLiteDatabase.CONFLICT_REPLACE,
                recordingValues(stethIOrecord), "device_recording_id = ?", arrayOf(stethIOrecord.deviceRecordingID))
        }
    }

    override fun updateRecordingDirty(recordingId: String?, isDirty: Boolean): Int =
        exec("UPDATE steth_io_recordings SET is_deleted = 1, is_dirty = ? WHERE device_recording_id = ?", isDirty, recordingId)

    override fun updateRecordingPublicId(recordingId: String?, publicRecordingId: String?): Int =
        exec("UPDATE steth_io_recordings SET public_recording_id = ?, is_dirty = 0 WHERE device_recording_id = ?", publicRecordingId, recordingId)

    override fun updateRecordingTags(recordingId: String?, tags: List<String>, isDirty: Boolean) {
        exec("UPDATE steth_io_recordings SET tags_id = ?, is_dirty = ? WHERE device_recording_id = ?", tagIds.toJson(tags), isDirty, recordingId)
    }

    override fun updateRecordingNote(recordingId: String?, note: String?, isDirty: Boolean) {
        exec("UPDATE steth_io_recordings SET notes = ?, is_dirty = ? WHERE device_recording_id = ?", note ?: "", isDirty, recordingId)
    }

    override fun updateGuestInfo(id: String?, guestInfo: String?) {
        exec("UPDATE steth_io_recordings SET guest_details = ?, recorded_by = 0, is_dirty = 1 WHERE device_recording_id = ?", guestInfo ?: "", id)
    }

    override fun updateSpotSoundConfirmOrder(publicRecordingId: String?) {
        exec("UPDATE steth_io_recordings SET basic_local_storage = 0 WHERE public_recording_id = ?", publicRecordingId)
    }

    override fun markAllNonBasic(): Int = exec("UPDATE steth_io_recordings SET recorded_on_basic = 0 WHERE recorded_on_basic = 1")

    override fun clearStethIoRecordings() {
        exec("DELETE FROM steth_io_recordings")
    }

    override fun getAllAudioFiles(): List<AudioFileEntity> = list(q("SELECT * FROM audio_files"), ::audioFile)

    override fun getAudioFilesByPublicId(publicId: String?): List<AudioFileEntity> =
        list(q("SELECT * FROM audio_files WHERE uuid = ?", publicId), ::audioFile)

    override fun getAudioFileById(fileId: String?): AudioFileEntity? =
        first(q("SELECT * FROM audio_files WHERE steth_io_file_id = ?", fileId), ::audioFile)

    override fun getIdsForUuid(uuid: String?): List<String> =
        list(q("SELECT steth_io_file_id FROM audio_files WHERE uuid = ? AND steth_io_file_id IS NOT NULL", uuid)) { it.getString(0) }

    override fun insertAudioFile(audioFile: AudioFileEntity) {
        insert("audio_files", audioValues(audioFile))
    }

    override fun insertAudioFiles(audioFiles: List<AudioFileEntity>) {
        write { audioFiles.forEach { insertAudioFile(it) } }
    }

    override fun updateAudioFile(audioFile: AudioFileEntity) {
        write {
            val id = audioFile._id
            db.openHelper.writableDatabase.update("audio_files", SQLiteDatabase.CONFLICT_REPLACE, audioValues(audioFile),
                if (id != null) "_id = ?" else "file_name = ?", arrayOf(id ?: audioFile.fileName))
        }
    }

    override fun updateAudioFileId(fileName: String?, fileId: String?) {
        exec("UPDATE audio_files SET steth_io_file_id = ?, is_dirty = 0 WHERE file_name = ?", fileId, fileName)
    }

    override fun clearAudioFiles() {
        exec("DELETE FROM audio_files")
    }

    override suspend fun loadOverReadOrders(): List<StethIoOverReadOrderEntity> =
        list(q("SELECT * FROM stethio_overread_order ORDER BY created_at DESC"), ::overReadOrder)

    override fun getOverReadOrder(serverID: String?): StethIoOverReadOrderEntity? =
        first(q("SELECT * FROM stethio_overread_order WHERE recording_public_id = ? ORDER BY created_at DESC", serverID), ::overReadOrder)

    override suspend fun getStethOverRead(serverID: String?): StethIoOverReadOrderEntity? = getOverReadOrder(serverID)

    override suspend fun saveOrders(stethIoOverReadOrderEntity: List<StethIoOverReadOrderEntity>) {
        write {
            for (o in stethIoOverReadOrderEntity) {
                db.openHelper.writableDatabase.insert("stethio_overread_order", SQLiteDatabase.CONFLICT_REPLACE, ContentValues().apply {
                    put("public_id", o.publicId)
                    put("state", o.state)
                    put("total_price", o.totalPrice)
                    put("currency", o.currency)
                    put("created_at", o.createdAt)
                    put("overread_type_public_id", o.overReadTypePublicId)
                    put("recording_public_id", o.stethRecordingPublicId)
                    put("is_overread_credit_used", o.isOverReadCreditUsed)
                    put("report_analysis", o.reportAnalysis)
                    put("diagnosed_severity", o.diagnosedSeverity)
                    put("report_completed_at", o.reportCompletedAt)
                })
            }
        }
    }

    override fun clearStethIoOverreadOrders() {
        exec("DELETE FROM stethio_overread_order")
    }

    override suspend fun saveDeviceConfig(deviceConfig: DeviceConfig) {
        insert("device_config", ContentValues().apply {
            put("device", deviceConfig.deviceName)
            put("clinician_review_completion_time_in_hour", deviceConfig.clinicianReviewCompletionTimeInHour)
            put("supported_screen_with_order", screens.toJson(deviceConfig.supportedScreenWithOrder))
        })
    }

    override suspend fun loadDeviceConfig(): DeviceConfig? = first(q("SELECT * FROM device_config LIMIT 1")) {
        DeviceConfig(it.str("device") ?: "", it.real("clinician_review_completion_time_in_hour"),
            screens.fromJson(it.str("supported_screen_with_order") ?: "[]"))
    }

    override fun clearDeviceConfig() {
        exec("DELETE FROM device_config")
    }

    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
