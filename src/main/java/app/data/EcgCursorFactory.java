package app.data;

import app.util2.DateTimeUtil;

import dagger.hilt.android.EntryPointAccessors;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.EcgRecord;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.data.local.db.AliveRoomDatabase;
import com.evdabex.data.local.model.MedicationsEntity;
import com.evdabex.data.models.Event;
import com.evdabex.data.models.EventTag;
import com.evdabex.data.models.Tag;
import com.evdabex.data.models.TagCategory;
import com.evdabex.data.models.UserSettings;

import io.reactivex.Emitter;
import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import com.evdabex.telekardia.utils.AppUtils;
import analytics.CommonDatabaseHelper;

import app.database.wrapper.AliveDaoFacade;

import logging.Logger2;

import org.joda.time.DateTime;

/**
 * Static methods read through the Room cursor DAO. Instance methods go through DatabaseProvider:
 * its DAO facade for reads and its writable database for direct writes. Every returned Cursor
 * belongs to the caller, who must close it.
 */
public class EcgCursorFactory {

    public static Cursor queryActiveOrders() {
        return AliveRoomDatabase.Companion.getInstance(AliveECGApp.getAppContext()).appDao().queryDirtyBloodSugars();
    }

    public static Cursor queryEcgSyncCursor() {
        return AliveRoomDatabase.Companion.getInstance(AliveECGApp.getAppContext()).appDao().queryAllAudioFiles();
    }

    public static Cursor queryEcgDirtyCursor() {
        return AliveRoomDatabase.Companion.getInstance(AliveECGApp.getAppContext()).appDao().queryAllDeterminations();
    }

    public static Cursor queryPendingRecords() {
        return AliveRoomDatabase.Companion.getInstance(AliveECGApp.getAppContext()).appDao().queryAllDrafts();
    }

    public static Cursor queryCholesterolCursor() {
        return AliveRoomDatabase.Companion.getInstance(AliveECGApp.getAppContext()).appDao().queryAllTerms();
    }

    /**
     * Bounds are passed to the DAO as DateTime strings. getEcgByDay passes the same bounds as
     * epoch milliseconds instead.
     */
    public Cursor queryEcgsBetween(DateTime targetDate) {
        return AliveRoomDatabase.Companion.getInstance(AliveECGApp.getAppContext()).appDao().queryEcgsBetween(
                DateTimeUtil.startOfYesterdayUtc(targetDate).toString(),
                DateTimeUtil.endOfTomorrowUtc(targetDate).toString()
        );
    }

    public Cursor queryRecordsBetween(DateTime targetDate) {
        return AliveRoomDatabase.Companion.getInstance(AliveECGApp.getAppContext()).appDao().queryEcgDayRange(
                DateTimeUtil.startOfYesterdayUtc(targetDate).toString(),
                DateTimeUtil.endOfTomorrowUtc(targetDate).toString()
        );
    }

    public static Cursor queryFilteredCursor() {
        return AliveRoomDatabase.Companion.getInstance(AliveECGApp.getAppContext()).appDao().queryAllUserSettings();
    }

    public static Cursor queryOverreadCursor() {
        return AliveRoomDatabase.Companion.getInstance(AliveECGApp.getAppContext()).appDao().queryAllEntries();
    }

    public Cursor getBpRecordsBetween(String from, String to) {
        Logger2.d("getAllBloodPressureRecords()");
        Logger2.d("EcgCursorFactory getUserVisibleBpRecords");
        return getDbRepository().queryLowHighDateCursor(from, to);
    }

    public Cursor getAllBpRecordsCursor() {
        Logger2.d("getAllBloodPressureRecords()");
        Logger2.d("EcgCursorFactory getAllBloodPressureRecords");
        return getDbRepository().queryAllBpRecordsCursor();
    }

    public static Cursor queryUploadCursor() {
        return AliveRoomDatabase.Companion.getInstance(AliveECGApp.getAppContext()).appDao().queryAllSettings();
    }

    public Cursor getRhrEcgRecords() {
        Logger2.d("EcgCursorFactory getRhrEcgRecords");

        return getDbRepository().queryRhrEcgsCursor();
    }

    public Cursor getEcgByUuid(String uuid) {
        Logger2.d("EcgCursorFactory getEcgByUuid");

        return getDbRepository().queryByUuidCursor(uuid);
    }

    public Cursor getBasicLocalRecordings() {
        Logger2.d("EcgCursorFactory getBasicLocalRecordings");

        return getDbRepository().queryBasicLocalEcgsCursor();
    }

    public Cursor getAllEcgRows() {
        return getDbRepository().queryOutboxCursor();
    }

    public Cursor getAllRowsCursor() {
        return getDbRepository().queryDeletedCursor();
    }

    public Cursor getEcgByDay(DateTime day) {
        Logger2.d("EcgCursorFactory getEcgByDay");

        return getDbRepository().queryCursorInRange(
                DateTimeUtil.startOfYesterdayUtc(day).getMillis(),
                DateTimeUtil.endOfTomorrowUtc(day).getMillis()
        );

    }

    public Cursor getEcgRecord(long id) {
        Logger2.d("EcgCursorFactory getEcgRecord");

        return getDbRepository().queryByEventIdCursor(id);
    }

    public Cursor getCursorForId(String id) {
        return getDbRepository().queryEcgByServerIdCursor(id);
    }

    /**
     * Returns the _id of the first row for this uuid, or -1 when there is none. It throws if the
     * cursor has no _id column.
     */
    public long getEcgRowId(String localId) {
        Logger2.d("EcgCursorFactory getEcgRowId");

        try (Cursor c = getDbRepository().queryByUuidCursor(localId)) {
            if (c.moveToFirst()) return c.getLong(c.getColumnIndexOrThrow("_id"));
            return -1;
        }
    }

    public Cursor getAllEcgRecords() {
        Logger2.d("EcgCursorFactory getAllEcgRecords");

        return getDbRepository().queryTagsCursorAll();
    }

    public Cursor getVisibleEcgs() {
        Logger2.d("EcgCursorFactory getVisibleEcgs");

        return getDbRepository().queryPendingSyncCursor();
    }

    /**
     * Builds a WHERE clause in which every word of the filter must occur somewhere in firstname,
     * lastname, patient_id or comment. For "ann smith" the result is (firstname like '%ann%' OR
     * lastname like '%ann%' OR patient_id like '%ann%' OR comment like '%ann%') AND (the same four
     * tests with '%smith%'). A null filter throws at trim(). An empty or all-space filter leaves
     * the selection empty.
     */
    public Cursor getEcgsWithOrdersFilter(String filter) {
        Logger2.d("EcgCursorFactory getEcgsWithOrdersFilter");
        StringBuilder selection = new StringBuilder(20);

        //todo: hardcoded column names
        String[] split = {"firstname", "lastname", "patient_id", "comment"};
        final int NUM_COLUMNS = split.length;
        BreakIterator wordIterator = BreakIterator.getWordInstance();
        filter = filter.trim();
        wordIterator.setText(filter);
        boolean firstWord = true;
        int start = wordIterator.first();
        for (int end = wordIterator.next(); end != BreakIterator.DONE; start = end, end = wordIterator.next()) {
            // start is always below end here, so charAt cannot go out of range. Only segments that
            // begin with a Unicode space separator are skipped. Punctuation segments, and tabs
            // inside the text, still become their own AND group.
            if (!Character.isSpaceChar(filter.charAt(start))) {
                // quotes are doubled so a word cannot end the SQL string literal
                String word = filter.substring(start, end).replace("'", "''");
                if (!firstWord) {
                    // After the first word, each later group is joined with AND, so adding words
                    // narrows the match and never widens it.
                    selection.append(" AND (");
                } else {
                    selection.append("(");
                    firstWord = false;
                }
                for (int i = 0; i < NUM_COLUMNS; i++) {
                    if (i > 0) {
                        selection.append(" OR ");
                    }
                    selection.append(split[i]);
                    selection.append(" like '%");
                    selection.append(word);
                    selection.append("%'");
                }
                selection.append(")");
            }
        }

        Logger2.d("selection" + "getEcgsWithOrdersFilter" + "=" + selection.toString());

        return getDbRepository().queryFilterCursor(selection.toString());
    }

    public Cursor getDirtyActivityRecords() {
        Logger2.d("getDirtyActivityRecords");
        Logger2.d("EcgCursorFactory getDirtyActivityRecords");

        return getDbRepository().queryDirtyActivityRecordsCursor();
    }

    public Cursor getDirtyNotesRecords() {
        Logger2.d("getDirtyNotesRecords");
        Logger2.d("EcgCursorFactory getDirtyNotesRecords");

        return getDbRepository().queryDirtyNotesCursor();
    }

    public Cursor getDirtySymptomRecords() {
        Logger2.d("getDirtySymptomRecords");
        Logger2.d("EcgCursorFactory getDirtySymptomRecords");

        return getDbRepository().queryDirtySymptomsCursor();
    }

    public Cursor weightRecordByUuid(String uuid) {
        Logger2.d("weightRecordWithUuid");
        Logger2.d("EcgCursorFactory weightRecordWithUuid");

        Cursor rows = getDbRepository().queryWeightByClientUuidCursor(uuid);

        // Reads every row of the cursor out to standard output before it is returned.
        // DatabaseUtils restores the cursor's position afterwards.
        DatabaseUtils.dumpCursor(rows);
        return rows;
    }

    public Cursor getDirtyWeightRecords() {
        Logger2.d("getDirtyWeightRecords");
        Logger2.d("EcgCursorFactory getDirtyWeightRecords");

        return getDbRepository().queryDirtyWeightsCursor();
    }

    public Cursor getVisibleWeightRecords() {
        Logger2.d("getAllVisibleRecords");
        Logger2.d("EcgCursorFactory getVisibleWeightRecords");

        return getDbRepository().queryWeightsCursor();
    }

    public Cursor getAllBpRecords() {
        Logger2.d("getAllBloodPressureRecords()");
        Logger2.d("EcgCursorFactory getUserVisibleBpRecords");

        return getDbRepository().queryRecentCursor();
    }

    public Cursor getBpRecordByUuid(String recordUuid) {
        Logger2.d("getBpRecordByUuid: %s", recordUuid);
        Logger2.d("EcgCursorFactory getBpRecordByUuid");

        return getDbRepository().queryBpRecordByClientUuidCursor(recordUuid);
    }


    ////////////////
    // Care Plans
    ////////////////

    public Cursor getCarePlanTasks() {
        Logger2.d("EcgCursorFactory getCarePlanTasks");

        return getDbRepository().queryActiveCarePlanTasksCursor();
    }
    public Cursor getMedicationCarePlanTasks() {
        Logger2.d("EcgCursorFactory getMedicationCarePlanTasks");

        return getDbRepository().queryMedicationCarePlanTasksCursor();
    }

    public Cursor getCursorForKey(String key) {
        return getDbRepository().queryBySnCursor(key);
    }

    public Cursor getCarePlanDailyTasks() {
        Logger2.d("EcgCursorFactory getCarePlanDailyTasks");

        return getDbRepository().queryCarePlanDailyTasksCursor();
    }

    public Cursor getCaregivers() {
        Logger2.d("EcgCursorFactory getCaregivers");

        return getDbRepository().queryCaregiversCursor();
    }

    public Cursor getAllCarePlanTasks() {
        Logger2.d("EcgCursorFactory getAllCarePlanTasks");

        return getDbRepository().queryAllCarePlanTasksCursor();
    }

    public Cursor getCarePlanTasksByType(String clientId, String careplanId) {
        Logger2.d("EcgCursorFactory getCarePlanTasksType");

        return getDbRepository().queryByTypeCursor(clientId, careplanId);
    }

    public Cursor getCaregiversByClientId(String clientId) {
        // clientId may be null. The log prints the word null in that case, while the query still
        // receives the null.
        Logger2.d(
                "getCaregivers by clientId %s",
                clientId == null
                        ? "null"
                        : clientId
        );
        Logger2.d("EcgCursorFactory getCarePlanTasks");

        return getDbRepository().queryCarePlanTasksCursor(clientId);
    }

    public Cursor getDirtyCarePlanTasks() {
        Logger2.d("getDirtyCaregivers");
        Logger2.d("EcgCursorFactory getDirtyCarePlanTasks");

        return getDbRepository().queryDirtyCarePlanTasksCursor();
    }

    public Cursor getDirtyCaregivers() {
        Logger2.d("EcgCursorFactory getDirtyCaregivers");

        return getDbRepository().queryDirtyCaregiversCursor();
    }

    public Cursor getExistingDirtyCarePlanTasks() {
        Logger2.d("getExistingDirtyCarePlanTasks");
        Logger2.d("EcgCursorFactory getExistingDirtyCarePlanTasks");

        return getDbRepository().queryExistingDirtyCarePlanTasksCursor();
    }

    public Cursor getNewDirtyCarePlanTasks() {
        Logger2.d("getNewDirtyCarePlanTasks");
        Logger2.d("EcgCursorFactory getNewDirtyCarePlanTasks");

        return getDbRepository().queryNewDirtyCarePlanTasksCursor();
    }

    /**
     * Fills the status and time columns with 0 when the caller left them absent or null. This also
     * applies on the update path: an existing row whose ContentValues omit these keys has them
     * reset to 0.
     */
    private void insertOrReplaceEcg(ContentValues ecgCV) {

        SupportSQLiteDatabase db = getDatabase();

        if (ecgCV.get("efilter_status") == null) {
            ecgCV.put("efilter_status", 0);
        }

        if (ecgCV.get("ecg_sync_status") == null) {
            ecgCV.put("ecg_sync_status", 0);
        }

        if (ecgCV.get("ecg_dirty") == null) {
            ecgCV.put("ecg_dirty", 0);
        }

        if (ecgCV.get("ecg_deleted") == null) {
            ecgCV.put("ecg_deleted", 0);
        }

        if (ecgCV.get("last_mod_time") == null) {
            ecgCV.put("last_mod_time", 0);
        }


        Logger2.d("EcgCursorFactory insertOrReplaceEcg");
        // Updates by uuid first and inserts only when no row matched. A uuid that matches several
        // rows updates all of them. A null uuid binds no usable key, so the row falls through to
        // insert.
        if (db.update("ecg", SQLiteDatabase.CONFLICT_ROLLBACK, ecgCV, "uuid = ?", new String[]{ecgCV.getAsString(
                "uuid")}) < 1) {
            // insert returns -1 on failure, which is why the check is < 0.
            if (db.insert("ecg", SQLiteDatabase.CONFLICT_ROLLBACK, ecgCV) < 0) {
                throw new SQLException(String.format("Could not insert ECG record %s", ecgCV));
            }
        }
    }

    /**
     * update does not report a row id, so the id is read back by uuid after the write. rowId
     * becomes -1 if that lookup finds nothing.
     */
    public EcgRecord saveEcgRecord(EcgRecord ecgRecord) {
        insertOrReplaceEcg(ecgRecord.toContentValues());
        ecgRecord.rowId = getEcgRowId(ecgRecord.uuid);
        return ecgRecord;
    }

    /**
     * Same update-then-insert pattern as the ECG write, keyed on ev_local_id. No default columns
     * are filled in here.
     */
    private void insertOrReplaceEvent(ContentValues ecgCV) {
        Logger2.d("EcgCursorFactory insertOrReplaceEvent");
        SupportSQLiteDatabase db = getDatabase();
        if (db.update("events", SQLiteDatabase.CONFLICT_ROLLBACK, ecgCV, "ev_local_id = ?", new String[]{ecgCV.getAsString(
                "ev_local_id")}) < 1) {
            if (db.insert("events", SQLiteDatabase.CONFLICT_ROLLBACK, ecgCV) < 0) {
                throw new SQLException(String.format("Could not insert ECG record %s", ecgCV));
            }
        }
    }

    /**
     * Returns the database id for a given event, or -1 if there is none.
     */
    public long getEventRowId(String evLocalId) {
        Logger2.d("EcgCursorFactory getEventRowId");

        try (Cursor c = getDbRepository().queryEventCursor(evLocalId)) {
            if (c.moveToFirst()) return c.getLong(c.getColumnIndexOrThrow("_id"));
        }
        return -1;
    }

    /**
     * The id is looked up again after the write, so it is -1 if the row cannot be found by its
     * local id.
     */
    public Event saveEvent(Event event) {
        insertOrReplaceEvent(event.getContentValues());
        event.setId(getEventRowId(event.getLocalId()));
        return event;
    }

    public Cursor getEventsSortedByDateDiff() {
        Logger2.d("getEventsSortedByDateDiff");
        Logger2.d("EcgCursorFactory getEventsSortedByDateDiff");

        return getDbRepository().queryEventsSyncCursor();
    }

    public List<TagCategory> readAllTagCategories() {
        Logger2.d("EcgCursorFactory readAllTagCategories");

        try (Cursor c = getDbRepository().queryTagCategoriesCursor()) {
            return CursorParser.parseTagCategories(c);
        }
    }

    /**
     * Returns null for an empty result. Otherwise it returns only the first parsed category, even
     * when several rows match.
     */
    public TagCategory readTagCategoryByServerId(String tagCategoryId) {
        Logger2.d("EcgCursorFactory readTagCategoryByServerId");

        try (Cursor c = getDbRepository().queryTagCategoryByServerIdCursor(tagCategoryId)) {
            // getCount() is checked first so that get(0) is never called on an empty list.
            if (c.getCount() == 0) return null;

            return CursorParser.parseTagCategories(c).get(0);
        }
    }

    /**
     * An empty result throws SQLiteException carrying the dumped cursor, rather than returning
     * null.
     */
    public Event readEventByPublicId(String publicId) {
        Logger2.d("EcgCursorFactory readEventByPublicId");

        try (Cursor c = getDbRepository().queryByPublicIdCursor(publicId)) {
            if (c.moveToFirst()) {
                return CursorParser.parseEventBasic(c);
            }
            // The dump in the message contains the column names and is empty of rows, which shows
            // which query came back with nothing.
            throw new SQLiteException("Could not parse Event Cursor " + DatabaseUtils.dumpCursorToString(c));
        }
    }

    public Event readEventByRowId(long id) {
        Logger2.d("EcgCursorFactory readEventByRowId");

        try (Cursor c = getDbRepository().queryByIdCursor(id)) {
            if (c.moveToFirst()) {
                return CursorParser.parseEventBasic(c);
            }
            throw new SQLiteException("Could not parse ECG Cursor " + DatabaseUtils.dumpCursorToString(c));
        }
    }

    public long saveTagCategory(TagCategory category) {
        return updateOrInsertTagCategory(category.getContentValues());
    }

    /**
     * The return value means two different things. It is the number of updated rows (for example
     * 1) when tc_public_id already matched, and the new row id (for example 42) after an insert.
     */
    private synchronized long updateOrInsertTagCategory(ContentValues values) {
        SupportSQLiteDatabase database = getDatabase();

        int count = database.update("tagcategories", SQLiteDatabase.CONFLICT_REPLACE, values,
                "tc_public_id=?", new String[]{
                        values.getAsString("tc_public_id")});

        if (count == 0) {
            try {
                long newId = database.insert("tagcategories", SQLiteDatabase.CONFLICT_ROLLBACK, values);
                if (newId <= 0) {
                    throw new SQLException("Failed to insert Tag Category");
                } else {
                    return newId;
                }
            } catch (Exception e) {
                // Also catches the SQLException thrown just above, so every insert failure reaches
                // the caller as an SQLException with the original as its cause.
                throw new SQLException("Failed to insert Tag Category", e);
            }
        }
        return count;
    }

    // Events Tags
    private void updateOrInsertEventTag(ContentValues values) {
        Logger2.d("EcgCursorFactory updateOrInsertEventTag");

        SupportSQLiteDatabase db = getDatabase();
        if (db.update(
                "eventtags",
                SQLiteDatabase.CONFLICT_ROLLBACK,
                values,
                "et_event_local_id=? AND et_tag_row_id=?",
                new String[]{
                        values.getAsString("et_event_local_id"),
                        values.getAsString("et_tag_row_id"),
                }
        ) == 0) {
            long id = db.insert("eventtags", SQLiteDatabase.CONFLICT_ROLLBACK, values);
            if (id <= 0) {
                throw new SQLException("Failed to insert row into eventtags");
            }
        }
    }

    public void writeEventTag(EventTag eventTag) {
        Logger2.d("writeEventTag: %s", eventTag);
        updateOrInsertEventTag(eventTag.getContentValues());
    }

    /**
     * Returns the number of event-tag rows removed. It is 0 when the event has no tags.
     */
    public int deleteEventTagsForEventId(String eventId) {
        SupportSQLiteDatabase db = getDatabase();
        Logger2.d("EcgCursorFactory deleteEventTagsForEventId");
        return db.delete(
                "eventtags",
                "et_event_local_id = ?",
                new String[]{eventId}
        );
    }

    private SupportSQLiteDatabase getDatabase() {
        return getDatabaseProvider().getWritableDatabase();
    }

    /**
     * A row counts as the same tag when its display name matches ignoring case, or when
     * tg_public_id matches if one is given. When both a name match and a public-id match exist on
     * different rows, both rows are updated. synchronized serialises calls only on this instance.
     */
    private synchronized void updateOrInsertTag(ContentValues values, String tableName) {
        Logger2.d("EcgCursorFactory updateOrInsertTag(");
        SupportSQLiteDatabase db = getDatabase();

        String where = "LOWER( tg_display_name) = LOWER(?)";
        String[] cols = {values.getAsString("tg_display_name")};

        // An empty public id is left out of the WHERE clause, so it cannot match every other tag
        // that has no public id.
        if (!TextUtils.isEmpty(values.getAsString("tg_public_id"))) {
            where += " OR tg_public_id=?";
            cols = new String[]{cols[0], values.getAsString("tg_public_id")};
        }

        // tg_ricent_use is forced to 0 when it is missing or null. Every write therefore carries a
        // value for it.
        if (values.containsKey("tg_ricent_use")) {
            if (values.getAsLong("tg_ricent_use") == null) {
                values.put("tg_ricent_use", 0L);
            }
        } else {
            values.put("tg_ricent_use", 0L);
        }

        if (db.update(tableName, SQLiteDatabase.CONFLICT_REPLACE, values, where, cols) == 0) {
            long numRowsUpdated = db.insert(tableName, SQLiteDatabase.CONFLICT_ROLLBACK, values);
            if (numRowsUpdated <= 0) {
                throw new SQLException("Failed to insert row into Tags table");
            }
        }
    }

    /**
     * The provider is resolved through EntryPointAccessors on each call and is not kept in a field.
     */
    private DatabaseProvider getDatabaseProvider() {
        return EntryPointAccessors.fromApplication(AliveECGApp.getAppContext().getApplicationContext(), DatabaseProvider.class);
    }

    private AliveDaoFacade getDbRepository() {
        return getDatabaseProvider().dBRepository();
    }

    public long insertActivityRow(ContentValues activityRow) {
        Logger2.d("EcgCursorFactory insertActivityWithDb");

        SupportSQLiteDatabase db = getDatabase();
        long row = db.insert("activity_records", SQLiteDatabase.CONFLICT_ROLLBACK, activityRow);
        if (row <= 0) {
            throw new SQLException(String.format("Failed to insert activities row %s", activityRow));
        }
        return row;
    }

    public long insertBloodPressure(ContentValues bpRow) throws SQLException {
        Logger2.d("EcgCursorFactory insertBloodPressure");

        SupportSQLiteDatabase db = getDatabase();
        long row = db.insert("bp_records", SQLiteDatabase.CONFLICT_ROLLBACK, bpRow);
        if (row <= 0) {
            throw new SQLException("Failed to insert row into BP Table");
        }
        return row;
    }

    /**
     * Runs all rows in one transaction. If any row throws, endTransaction runs without
     * setTransactionSuccessful, so every row already inserted in this call is rolled back and the
     * exception propagates. The count is only returned after all rows succeed.
     */
    public int bulkInsertActivities(Collection<ContentValues> valuesCollection) {
        Logger2.d("bulkInsertActivityOrThrow: Inserting %d rows", valuesCollection.size());
        Logger2.d("EcgCursorFactory bulkInsertActivityOrThrow");

        int count = 0;
        SupportSQLiteDatabase db = getDatabase();

        try {
            db.beginTransaction();
            for (ContentValues values : valuesCollection) {
                insertActivityRow(values);
                count++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    public long insertNoteRow(ContentValues noteRecord) {
        Logger2.d("EcgCursorFactory insertNoteWithDb");
        SupportSQLiteDatabase db = getDatabase();
        long row = db.insert("notes_records", SQLiteDatabase.CONFLICT_ROLLBACK, noteRecord);
        if (row <= 0) {
            throw new SQLException(String.format("Failed to insert notes row %s", noteRecord));
        }
        return row;
    }

    public int bulkInsertNotes(Collection<ContentValues> valuesCollection) {
        Logger2.d("bulkInsertNotesOrThrow: Inserting %d rows", valuesCollection.size());
        Logger2.d("EcgCursorFactory bulkInsertNotesOrThrow");

        int count = 0;
        SupportSQLiteDatabase db = getDatabase();

        try {
            db.beginTransaction();
            for (ContentValues values : valuesCollection) {
                insertNoteRow(values);
                count++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }


    /**
     * Despite the name, any failure is logged and swallowed here. The caller gets no exception and
     * no status. Rows are matched on client_uuid.
     */
    public void insertOrThrowByUuid(String table, ContentValues values) {
        Logger2.d("EcgCursorFactory insertOrThrow");

        SupportSQLiteDatabase db = getDatabase();
        try {
            if (
                    db.update(
                            table,
                            SQLiteDatabase.CONFLICT_ROLLBACK,
                            values,
                            "client_uuid = ?",
                            new String[]{values.getAsString("client_uuid")}
                    ) < 1
            ) {
                if (db.insert(table, SQLiteDatabase.CONFLICT_ROLLBACK, values) < 0) {
                    throw new SQLException(String.format("Could not insert record %s", values));
                }
            }
        } catch (Exception e) {
            Logger2.error(e, "insert failed for " + table);
        }
    }

    /**
     * Same swallow-and-log behaviour as the uuid variant, but matched on client_id. A failed
     * insert is detected with <= 0 instead of < 0.
     */
    public void insertOrUpdateByClientId(String table, ContentValues values) {
        Logger2.d("EcgCursorFactory insertOrUpdateWithCLientID");

        SupportSQLiteDatabase db = getDatabase();
        try {
            if (
                    db.update(
                            table,
                            SQLiteDatabase.CONFLICT_ROLLBACK,
                            values,
                            "client_id = ?",
                            new String[]{values.getAsString("client_id")}
                    ) < 1
            ) {
                if (db.insert(table, SQLiteDatabase.CONFLICT_ROLLBACK, values) <= 0) {
                    throw new SQLException(String.format("Could not insert record %s", values));
                }
            }
        } catch (Exception e) {
            Logger2.error(e, "insert failed for " + table);
        }
    }

    /**
     * Every row goes through a REPLACE insert inside one transaction. One failing row rolls back
     * the whole batch.
     */
    public int bulkInsertIntoTable(String table, Collection<ContentValues> valuesCollection) {
        Logger2.d("bulkInsertNotesOrThrow: Inserting %d rows", valuesCollection.size());
        Logger2.d("EcgCursorFactory bulkInsertOrThrow");

        int count = 0;
        SupportSQLiteDatabase db = getDatabase();

        try {
            db.beginTransaction();
            for (ContentValues values : valuesCollection) {
                insertIntoNamedTable(table, values);
                count++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * CONFLICT_REPLACE removes any row that clashes on a unique constraint before inserting. A
     * duplicate therefore replaces the old row instead of failing.
     */
    public long insertIntoTable(ContentValues values, String tableName) {
        Logger2.d("EcgCursorFactory insertWithDb");
        SupportSQLiteDatabase db = getDatabase();
        long row = db.insert(tableName, SQLiteDatabase.CONFLICT_REPLACE, values);
        if (row <= 0) {
            throw new SQLException(String.format("Failed to insert activities row %s", values));
        }
        return row;
    }

    public long insertIntoNamedTable(String table, ContentValues values) {
        Logger2.d("EcgCursorFactory insertWithDb(");
        SupportSQLiteDatabase db = getDatabase();
        long row = db.insert(table, SQLiteDatabase.CONFLICT_REPLACE, values);
        if (row <= 0) {
            throw new SQLException(String.format("Failed to insert notes row %s", values));
        }
        return row;
    }

    // carePlanTasks
    public int bulkInsertCarePlanTasks(Collection<ContentValues> valuesCollection) {
        Logger2.d("EcgCursorFactory bulkInsertCarePlanTasksOrThrow");
        Logger2.d("bulkInsertActivityOrThrow: Inserting %d rows", valuesCollection.size());

        int count = 0;
        SupportSQLiteDatabase db = getDatabase();

        try {
            db.beginTransaction();
            for (ContentValues values : valuesCollection) {
                if (values.containsKey("client_id")) {
                    int rows = getDatabase().update(
                            "careplantasks",
                            SQLiteDatabase.CONFLICT_ROLLBACK,
                            values,
                            "client_id=?",
                            new String[]{
                                    values.getAsString("client_id")
                            });

                    if (rows <= 0) {
                        insertIntoTable(values, "careplantasks");
                        count++;
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * Each caregiver row is a REPLACE insert. Duplicates overwrite, and one failure rolls back the
     * batch.
     */
    public int bulkInsertCaregivers(Collection<ContentValues> valuesCollection) {
        Logger2.d("bulkInsertActivityOrThrow: Inserting %d rows", valuesCollection.size());
        Logger2.d("EcgCursorFactory bulkInsertCaregiversOrThrow");

        int count = 0;
        SupportSQLiteDatabase db = getDatabase();

        try {
            db.beginTransaction();
            for (ContentValues values : valuesCollection) {
                insertIntoTable(values, "caregivers");
                count++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * Upsert keyed on client_uuid. Failures are logged, not thrown.
     */
    public void insertOrThrowDrugLog(ContentValues values) {
        Logger2.d("EcgCursorFactory insertOrThrow");

        SupportSQLiteDatabase db = getDatabase();
        try {
            if (db.update("drug_log_records", SQLiteDatabase.CONFLICT_ROLLBACK, values, "client_uuid = ?", new String[]{
                    values.getAsString("client_uuid")
            }) < 1) {
                if (db.insert("drug_log_records", SQLiteDatabase.CONFLICT_ROLLBACK, values) < 0) {
                    throw new SQLException(String.format("Could not insert record %s", values));
                }
            }
        } catch (Exception e) {
            Logger2.error(e, "insert failed for DrugLogRecords");
        }
    }

    /**
     * Upsert keyed on clientId, note the spelling without an underscore. Failures are logged, not
     * thrown.
     */
    public void insertOrThrowMedicationAllergy(ContentValues values) {
        Logger2.d("EcgCursorFactory insertOrThrow");

        SupportSQLiteDatabase db = getDatabase();
        try {
            if (db.update("medication_allergies_record", SQLiteDatabase.CONFLICT_ROLLBACK, values, "clientId = ?", new String[]{
                    values.getAsString("clientId")
            }) < 1) {
                if (db.insert("medication_allergies_record", SQLiteDatabase.CONFLICT_ROLLBACK, values) < 0) {
                    throw new SQLException(String.format("Could not insert record %s", values));
                }
            }
        } catch (Exception e) {
            Logger2.error(e, "insert failed for MedicationAllergy");
        }
    }


    // Rx related ...

    public Cursor getDirtyDrugLogs() {
        Logger2.d("getDirtyDrugLogs");
        Logger2.d("EcgCursorFactory getDirtyDrugLogs");

        return getDbRepository().queryDirtyDrugLogsCursor();
    }

    public void updateMedicationHistory(MedicationsEntity medication) {
        Logger2.d("getDirtyMedicationHistoryRecord");
        Logger2.d("EcgCursorFactory getDirtyMedicationHistoryRecord");

        // The dirty value is passed as false for the row identified by both the public id and the
        // client id.
        getDbRepository().updatePublicDirty(
                medication.getPublicId(),
                false,
                medication.getClientId()
        );
    }

    public List<MedicationsEntity> getDirtyMedicationHistory() {
        Logger2.d("getDirtyMedicationHistoryRecord");
        Logger2.d("EcgCursorFactory getDirtyMedicationHistoryRecord");

        return getDbRepository().queryMedicationsList();
    }


    // MyTags ...

    public List<Tag> readNonDeletedTags() {
        Logger2.d("EcgCursorFactory readNonDeletedTags");

        try (Cursor c = getDbRepository().queryNonDeletedTagsCursor()) {
            return AppUtils.cursorToList(
                    c,
                    ArrayList::new,
                    EcgCursorFactory::mapNonDeletedTagRow
            );
        }
    }

    public List<Tag> readDirtyTags() {
        Logger2.d("EcgCursorFactory readDirtyTags");

        try (Cursor c = getDbRepository().queryDirtyTagsCursor()) {
            return AppUtils.cursorToList(
                    c,
                    ArrayList::new,
                    EcgCursorFactory::mapTagRow
            );
        }
    }

    public List<Tag> readTagsInCategory(String categoryId) {
        Logger2.d("EcgCursorFactory readTagsInCategory");

        try (Cursor c = getDbRepository().queryByCategoryCursor(categoryId)) {
            return AppUtils.cursorToList(
                    c,
                    ArrayList::new,
                    EcgCursorFactory::mapTagInCategoryRow
            );
        }
    }

    public List<Tag> readTagsLikeName(String name) {
        Logger2.d("EcgCursorFactory readTagsLikeName");

        try (Cursor c = getDbRepository().queryByNameFragment(name)) {
            return AppUtils.cursorToList(
                    c,
                    ArrayList::new,
                    EcgCursorFactory::mapTagLikeNameRow
            );
        }
    }

    public List<Tag> readRecentTags(int limit) {
        Logger2.d("EcgCursorFactory readRecentTags");

        try (Cursor c = getDbRepository().queryRecentTagsCursor(limit)) {
            return AppUtils.cursorToList(
                    c,
                    ArrayList::new,
                    EcgCursorFactory::mapRecentTagRow
            );
        }
    }

    public List<Tag> readRecentUsedTags(int limit) {
        Logger2.d("EcgCursorFactory readRecentUsedTags");

        try (Cursor c = getDbRepository().queryRecentUsedTagsCursor(limit)) {
            return AppUtils.cursorToList(
                    c,
                    ArrayList::new,
                    EcgCursorFactory::mapRecentUsedTagRow
            );
        }
    }

    public List<Tag> readTagsByRowIds(List<Long> ids) {
        // unboxes every id, so a null entry throws here
        for (int i = 0; i < ids.size(); i++) {
            ids.get(i).longValue();
            ids.size();
        }

        Logger2.d("EcgCursorFactory readTagsByRowIds");

        try (Cursor c = getDbRepository().queryByTagRowIds(ids)) {
            return AppUtils.cursorToList(
                    c,
                    ArrayList::new,
                    cursor -> mapTagRowByIndex(c, cursor)
            );
        }
    }

    /**
     * Parses position 0 of the result. The lookup passes publicId to the display-name query.
     */
    public Tag readTagByPublicId(String publicId) {
        try (Cursor c = getDbRepository().queryByDisplayNameCursor(publicId)) {
            return CursorParser.parseTagAt(c, 0, false);
        }
    }

    public void saveTag(Tag tag) {
        ContentValues values = tag.getContentValues();
        updateOrInsertTag(values, "tags");
    }

    public void saveRecentUsedTag(Tag tag) {
        ContentValues values = tag.getContentValues();
        updateOrInsertTag(values, "recent_used_tags");
    }

    // Generics ...

    public Flowable<Cursor> observeEcgRows(Callable<Cursor> query) {
        return Flowable.generate(
                query,
                EcgCursorFactory::emitCursorRows,
                Cursor::close
        );
    }

    /**
     * Same row-by-row contract as observeEcgRows, but as an Observable, so emissions follow the
     * generator without backpressure.
     */
    public Observable<Cursor> observeCursorRows(Callable<Cursor> query) {
        return Observable.generate(
                query,
                EcgCursorFactory::emitCursorRowsSafe,
                Cursor::close
        );
    }

    /**
     * Closes the cursor both here and again through the generator's disposer. Any exception is
     * wrapped in a new Exception before reaching onError.
     */
    private static void emitCursorRows(Cursor cursor, Emitter<Cursor> emitter)
            throws Exception {
        try {
            if (cursor.moveToNext()) {
                emitter.onNext(cursor);
            } else {
                cursor.close();
                emitter.onComplete();
            }
        } catch (Exception e) {
            Logger2.i(e, "iterableQuery(): exception caught");
            cursor.close();
            emitter.onError(new Exception(e));
        }
    }

    private static void emitCursorRowsSafe(Cursor cursor, Emitter<Cursor> emitter)
            throws Exception {
        try {
            if (cursor.moveToNext()) {
                emitter.onNext(cursor);
            } else {
                cursor.close();
                emitter.onComplete();
            }
        } catch (Exception e) {
            Logger2.i(e, "iterableQuery(): exception caught");
            cursor.close();
            emitter.onError(new Exception(e));
        }
    }

    /**
     * All the tag mappers parse the row at the cursor's current position with the same false flag.
     * They differ only in name.
     */
    private static Tag mapTagRow(Cursor cursor) throws Exception {
        return CursorParser.parseTagAt(cursor, cursor.getPosition(), false);
    }

    private static Tag mapNonDeletedTagRow(Cursor cursor) throws Exception {
        return CursorParser.parseTagAt(cursor, cursor.getPosition(), false);
    }

    private static Tag mapTagInCategoryRow(Cursor cursor) throws Exception {
        return CursorParser.parseTagAt(cursor, cursor.getPosition(), false);
    }

    private static Tag mapTagLikeNameRow(Cursor cursor) throws Exception {
        return CursorParser.parseTagAt(cursor, cursor.getPosition(), false);
    }

    private static Tag mapRecentTagRow(Cursor cursor) throws Exception {
        return CursorParser.parseTagAt(cursor, cursor.getPosition(), false);
    }

    private static Tag mapRecentUsedTagRow(Cursor cursor) throws Exception {
        return CursorParser.parseTagAt(cursor, cursor.getPosition(), false);
    }

    private static Tag mapTagRowByIndex(Cursor c, Cursor cursor) throws Exception {
        return CursorParser.parseTagAt(cursor, c.getPosition(), false);
    }

    /**
     * Supplies the writable database used by the update and insert helpers, and the DAO facade
     * used for every read in this class.
     */
    public interface DatabaseProvider {
        SupportSQLiteDatabase getWritableDatabase();

        AliveDaoFacade dBRepository();
    }

    public Cursor getAllEventTagsWithTags() {
        Logger2.d("getEventsWithTagsForEvent");
        Logger2.d("EcgCursorFactory getAllEventTagsWithTags");

        return getDbRepository().queryCurrentCursor();
    }

    /**
     * One EventTag per row. The list is empty when the event has no tags.
     */
    public List<EventTag> getEventTagsByEventId(String eventId) {
        Logger2.d("EcgCursorFactory getEventTagByEventId");

        try (Cursor c = getDbRepository().queryByLocalId(eventId)) {
            return AppUtils.cursorToList(
                    c,
                    ArrayList::new,
                    EventTag::fromCursor
            );
        }
    }

    public Cursor getOverreadOrdersForEcg(String ecgUuid) {
        Logger2.d("EcgCursorFactory getOverreadOrdersForEcg");

        return getDbRepository().queryByOrderCursor(ecgUuid);
    }

    public Cursor getEnabledOverreadTypes(UserProfile userProfile) {
        Logger2.d("enabledOverreadTypes");

        if (!userProfile.overreadTypePublicIds.isEmpty()) {
            boolean isFirst = true;
            for (String s : userProfile.overreadTypePublicIds) {
                if (isFirst) {
                    isFirst = false;
                }
            }
        }

        Logger2.d("EcgCursorFactory enabledOverreadTypes");

        return getDbRepository().queryOverreadTypes(userProfile.overreadTypePublicIds);
    }

    public Cursor getEventsPaidOnly() {
        Logger2.d("EcgCursorFactory getEventsPaidOnly");

        return getDbRepository().queryDrugCursor();
    }

    /**
     * Uses the database handed in, so each insert joins the caller's open transaction.
     */
    private long insertDrug(ContentValues drugValues, SupportSQLiteDatabase db) {
        long row = db.insert("drug_records", SQLiteDatabase.CONFLICT_REPLACE, drugValues);
        if (row <= 0) {
            throw new SQLException(String.format("Failed to insert drug row %s", drugValues));
        }
        return row;
    }

    /**
     * One transaction for all drug rows. Any failed insert rolls the batch back and rethrows.
     */
    public int bulkInsertDrugs(Collection<ContentValues> valuesCollection) {
        Logger2.d("EcgCursorFactory bulkInsertDrugsOrThrow");
        Logger2.d("bulkInsertDrugsOrThrow: Inserting %d rows", valuesCollection.size());

        int count = 0;
        SupportSQLiteDatabase db = getDatabase();

        try {
            db.beginTransaction();
            for (ContentValues values : valuesCollection) {
                insertDrug(values, db);
                count++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * Clears the local tables.
     */
    public synchronized boolean deleteAllTables() {
        try {
            CommonDatabaseHelper.INSTANCE.deletePairedDeviceTable();
            AliveDaoFacade repo = getDbRepository();
            repo.clearActivityRecords();
            repo.clearTerms();
            repo.clearCaregivers();
            repo.clearCarePlanDailyTasks();
            // The recordings go before their events, which they reference.
            repo.clearEcgs();
            repo.clearEvents();
            repo.clearOverreadTypes();
            repo.clearCarePlanTasks();
            repo.clearDrugLogs();
            repo.clearNotes();
            repo.clearPartners();
            repo.clearSymptoms();
            repo.clearCholesterol();
            repo.clearBloodSugar();
            repo.clearMedicationAllergies();
            repo.clearCustomDrugs();
            repo.clearSurgicalHistory();
            repo.clearMedications();
            repo.clearStethIoOverreadOrders();
            repo.clearReminders();
            repo.clearTags();
            repo.clearEventTags();
            repo.clearWeights();
            repo.clearTagCategories();
            repo.resetDatabase();
            repo.clearBpRecords();
            repo.clearDeviceConfig();
            repo.clearAudioFiles();
            repo.clearSettings();
            repo.clearStethIoRecordings();
            repo.clearHealthDetails();
            repo.clearDrugs();
            repo.clearOverreads();
            return true;
        } catch (Exception e) {
            Logger2.i(e, "Delete Table");
        }
        return false;
    }

    /**
     * True when any of the six dirty sets has a row or any user settings row is returned. All
     * queries run before the check, so the || short-circuit saves no query work. The cursors are
     * closed only after every count has been read.
     */
    public boolean hasPendingChanges() {
        Cursor notes = getDirtyNotesRecords();
        Cursor activities = getDirtyActivityRecords();
        Cursor symptoms = getDirtySymptomRecords();
        Cursor carePlan = getDirtyCarePlanTasks();
        Cursor weights = getDirtyWeightRecords();
        Cursor drugLogs = getDirtyDrugLogs();
        List<UserSettings> userSettings = getDbRepository().queryUserSettingsList();

        boolean hasChanges = notes.getCount() > 0
                || activities.getCount() > 0
                || symptoms.getCount() > 0
                || carePlan.getCount() > 0
                || weights.getCount() > 0
                || drugLogs.getCount() > 0
                || !userSettings.isEmpty();

        notes.close();
        activities.close();
        symptoms.close();
        carePlan.close();
        weights.close();
        drugLogs.close();
        return hasChanges;
    }

}
