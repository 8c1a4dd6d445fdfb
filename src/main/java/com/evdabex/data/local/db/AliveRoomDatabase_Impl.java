/*
 * Builds the Room database layer for the app's local SQLite store: 34 tables at schema version 51,
 * reached through a single lazily built DAO. Room calls createOpenHelper() to get an open helper
 * whose callback does four things. It creates the tables and indexes on a new file. It drops them
 * on a destructive fallback. On every open it turns on foreign keys and change tracking. After
 * migrations it compares each table's live structure with the expected one and stops at the first
 * mismatch. clearAllTables() empties the same tables in one transaction and then compacts the
 * file, and createInvalidationTracker() names them so that observers hear of changes.
 */
package com.evdabex.data.local.db;

import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.data.dao.AppDao;
import app.data.dao.RecordDaoImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

/**
 * Concrete AliveRoomDatabase over 34 tables and a single DAO. The table list appears in clearAllTables(), createInvalidationTracker(),
 * createAllTables(), dropAllTables() and onValidateSchema(). Adding, removing or renaming a table means changing all five, or clearing,
 * change tracking, creation or validation no longer cover the same set.
 */
public final class AliveRoomDatabase_Impl extends AliveRoomDatabase {

    /**
     * Holds the one AppDao that appDao() builds on first use. Because the field is volatile, the
     * unlocked null check in appDao() sees an instance written under the lock by another thread
     * only after its construction is visible. Without it, the double-checked pattern could hand
     * out a reference to a half-built object.
     */
    private volatile AppDao dao;

    // Deletes every row of every table, then checkpoints and vacuums the database.
    @Override
    public void clearAllTables() {
        // Room throws here when it is called on the main thread and the builder did not allow
        // main-thread queries. Clearing 34 tables and then vacuuming can take long enough to stall
        // the UI, so the check runs before any database work starts.
        super.assertNotMainThread();
        // The connection is taken before the transaction so that the finally block can still run
        // the checkpoint and VACUUM on it. This happens even when one of the DELETE statements
        // throws.
        SupportSQLiteDatabase writableDatabase = super.getOpenHelper().getWritableDatabase();
        try {
            // The transaction goes through RoomDatabase rather than straight to the SQLite
            // connection, so Room's own transaction bookkeeping and its invalidation tracking stay
            // in step. Either all 34 tables end up empty, or none changes if a statement fails
            // before setTransactionSuccessful().
            super.beginTransaction();
            writableDatabase.execSQL("PRAGMA defer_foreign_keys = TRUE");
            // The 34 DELETEs must name exactly the tables created in createAllTables(). A table added there but
            // not here keeps its rows when everything else is cleared. DELETE does not reset
            // AUTOINCREMENT counters, which SQLite keeps in sqlite_sequence. If bp_records last
            // used _id 500, the first row inserted after clearing gets 501, not 1.
            writableDatabase.execSQL("DELETE FROM `activity_records`");
            writableDatabase.execSQL("DELETE FROM `analysis_terms`");
            // bp_records keeps its payload in one json_data column, so a single DELETE clears all
            // of its data. No other table references it through a foreign key, so its place in
            // this list does not matter.
            writableDatabase.execSQL("DELETE FROM `bp_records`");
            writableDatabase.execSQL("DELETE FROM `caregivers`");
            writableDatabase.execSQL("DELETE FROM `careplan_daily_tasks`");
            writableDatabase.execSQL("DELETE FROM `careplantasks`");
            writableDatabase.execSQL("DELETE FROM `drug_log_records`");
            writableDatabase.execSQL("DELETE FROM `drug_plan_records`");
            writableDatabase.execSQL("DELETE FROM `drug_records`");
            // Deleting ecg rows cascades to orders, whose oo_ecg_id references ecg.server_id with
            // ON DELETE CASCADE. By the time the DELETE of orders runs further down, it usually
            // finds no rows left. Cascades fire at once, even while foreign-key checks are
            // deferred.
            writableDatabase.execSQL("DELETE FROM `ecg`");
            // events is the parent of ecg, which uses NO ACTION, and of eventtags, which uses
            // CASCADE. Its rows go after ecg has been emptied, and each deleted events row also
            // removes the eventtags rows whose et_event_local_id matches its ev_local_id.
            writableDatabase.execSQL("DELETE FROM `events`");
            writableDatabase.execSQL("DELETE FROM `eventtags`");
            writableDatabase.execSQL("DELETE FROM `notes_records`");
            writableDatabase.execSQL("DELETE FROM `orders`");
            writableDatabase.execSQL("DELETE FROM `overread_partners`");
            writableDatabase.execSQL("DELETE FROM `overread_types`");
            writableDatabase.execSQL("DELETE FROM `symptoms_records`");
            // Deleting categories cascades through tags.tg_category_public_id into tags, and from
            // there through eventtags.et_tag_row_id into eventtags. A single category row can
            // therefore remove rows in three tables before the tags and eventtags DELETEs run.
            writableDatabase.execSQL("DELETE FROM `tagcategories`");
            writableDatabase.execSQL("DELETE FROM `tags`");
            writableDatabase.execSQL("DELETE FROM `weight_records`");
            writableDatabase.execSQL("DELETE FROM `cholesterol`");
            writableDatabase.execSQL("DELETE FROM `blood_sugar`");
            writableDatabase.execSQL("DELETE FROM `medication_allergies_record`");
            writableDatabase.execSQL("DELETE FROM `surgical_history`");
            writableDatabase.execSQL("DELETE FROM `medications`");
            writableDatabase.execSQL("DELETE FROM `health_detail_progress`");
            writableDatabase.execSQL("DELETE FROM `custom_drug`");
            writableDatabase.execSQL("DELETE FROM `user_settings`");
            // recent_used_tags has the same columns as tags but no foreign key, so no cascade
            // reaches it. It keeps its rows unless this explicit DELETE runs.
            writableDatabase.execSQL("DELETE FROM `recent_used_tags`");
            writableDatabase.execSQL("DELETE FROM `device_config`");
            writableDatabase.execSQL("DELETE FROM `audio_files`");
            writableDatabase.execSQL("DELETE FROM `steth_io_recordings`");
            writableDatabase.execSQL("DELETE FROM `stethio_overread_order`");
            writableDatabase.execSQL("DELETE FROM `sn_locked_devices`");
            // The transaction is marked successful only after all 34 DELETEs return. If any one
            // throws, this line is skipped and endTransaction() rolls every table back to its
            // earlier contents.
            super.setTransactionSuccessful();
        } finally {
            // This call commits or rolls back. When the outermost transaction ends, Room also lets
            // its invalidation tracker refresh, so observers of the cleared tables are told their
            // data changed.
            super.endTransaction();
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction. If a caller invoked clearAllTables()
            // inside its own transaction, endTransaction() above closed only the inner level,
            // inTransaction() stays true, and the VACUUM is skipped rather than failing.
            if (!writableDatabase.inTransaction()) {
                // VACUUM rebuilds the database file without the free pages left by the deleted
                // rows, so the file shrinks after a clear. It runs outside the transaction and
                // cannot be rolled back. Row counts are unaffected.
                writableDatabase.execSQL("VACUUM");
            }
        }
    }

    /**
     * Room reads this map to learn which type converter classes each DAO needs. It pairs those
     * with the converters supplied to the builder when the database is set up.
     */
    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // A new map with one entry is built on each call. AppDao is the only DAO class listed, and
        // its converter list comes from RecordDaoImpl. A DAO added to this database needs its own
        // entry here, or Room does not check its converters.
        HashMap hashMap = new HashMap();
        hashMap.put(AppDao.class, RecordDaoImpl.getRequiredConverters());
        return hashMap;
    }

    /**
     * The tracker watches the table names given here. Queries that observe data, such as LiveData
     * or Flow results, are re-run when Room records writes to one of these tables.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap hashMap = new HashMap(0);
        HashMap hashMap2 = new HashMap(0);
        // The names must match the tables created in createAllTables(). A table missing here is never reported
        // to observers even though its rows change. The list holds the same 34 tables as clearAllTables(), with
        // events and ecg in the other order, and both maps are empty.
        InvalidationTracker invalidationTracker = new InvalidationTracker(this, hashMap, hashMap2, "activity_records", "analysis_terms", "bp_records", "caregivers", "careplan_daily_tasks", "careplantasks", "drug_log_records", "drug_plan_records", "drug_records", "events", "ecg", "eventtags", "notes_records", "orders", "overread_partners", "overread_types", "symptoms_records", "tagcategories", "tags", "weight_records", "cholesterol", "blood_sugar", "medication_allergies_record", "surgical_history", "medications", "health_detail_progress", "custom_drug", "user_settings", "recent_used_tags", "device_config", "audio_files", "steth_io_recordings", "stethio_overread_order", "sn_locked_devices");
        // The tracker is returned without being started. It gets its connection later, in the open
        // callback, through internalInitInvalidationTracker(), so that it works on the same
        // connection that onOpen() configures.
        return invalidationTracker;
    }

    /**
     * RoomOpenHelper wraps the Delegate below and decides, by comparing the stored version with
     * the one passed to Delegate, whether to create, migrate or open the database as it is. After
     * migrations it runs onValidateSchema().
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // The methods of this callback hold the full schema: creation in createAllTables(), dropping in dropAllTables(), and
        // validation in onValidateSchema(). The hash strings passed after its body belong with the hash written
        // in createAllTables().
        RoomOpenHelper roomOpenHelper = new RoomOpenHelper(databaseConfiguration, new RoomOpenHelper.Delegate(51) {
            // Creates all tables and indices of schema version 51.
            @Override
            public void createAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // The _id column is declared INTEGER PRIMARY KEY AUTOINCREMENT, so it aliases
                // SQLite's rowid. New ids keep rising past every id ever used in this table, even
                // after rows are deleted. IF NOT EXISTS lets the same statement run against a file
                // that already has the table without raising an error.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `activity_records` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `client_uuid` TEXT, `public_id` TEXT, `recorded_at` TEXT, `created_at` TEXT, `deleted_at` TEXT, `name` TEXT, `duration` INTEGER, `intensity` TEXT, `note` TEXT, `time_offset` INTEGER, `updated_at` TEXT, `dirty` INTEGER)");
                // client_uuid is nullable, and SQLite treats NULLs as distinct in a UNIQUE index.
                // Any number of rows may leave it null, but two rows with the same non-null value
                // conflict. For example, a second row with client_uuid 'a' is rejected, while a
                // second row with NULL is accepted. The same rule applies to every unique index
                // below that sits on a nullable column.
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `activity_records_client_uuid_IDX` ON `activity_records` (`client_uuid`)");
                // Unlike activity_records, this _id is declared NOT NULL as well as AUTOINCREMENT.
                // That difference is recorded separately in onValidateSchema(), so the text here
                // and the Column flags there must agree.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `analysis_terms` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `at_token` TEXT, `at_title` TEXT, `at_def` TEXT)");
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `analysis_terms_at_token_IDX` ON `analysis_terms` (`at_token`)");
                // bp_records keeps its reading inside the json_data text column, together with a
                // deleted integer flag, rather than one column per value. The schema cannot
                // enforce any structure inside that JSON.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `bp_records` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `public_id` TEXT, `client_uuid` TEXT, `recorded_at` TEXT, `recorded_at_offset` INTEGER, `deleted` INTEGER, `json_data` TEXT)");
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `bp_records_client_uuid_IDX` ON `bp_records` (`client_uuid`)");
                // This unique index covers the pair of columns, not each column alone. Rows (p1,
                // c1) and (p1, c2) may coexist, a second (p1, c1) is rejected, and any row with
                // NULL in either column escapes the uniqueness check.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `caregivers` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `public_id` TEXT, `client_id` TEXT, `email` TEXT, `name` TEXT, `report_interval_days` INTEGER, `share_fields` TEXT, `share_state` INTEGER, `time_offset` INTEGER, `user_id` TEXT, `created_at` TEXT, `updated_at` TEXT, `deleted_at` TEXT, `token` TEXT, `dirty` INTEGER)");
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `caregivers_public_id_client_id_IDX` ON `caregivers` (`public_id`, `client_id`)");
                // The pair client_id and reminder_client_id must be unique together, so for one
                // client_id at most one row exists per reminder_client_id. Rows with a NULL in
                // either column are not limited.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `careplan_daily_tasks` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `client_id` TEXT, `reminder_client_id` TEXT, `is_checked` INTEGER, `updated_at` TEXT, `deleted_at` TEXT)");
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `careplan_daily_tasks_client_id_reminder_client_id_IDX` ON `careplan_daily_tasks` (`client_id`, `reminder_client_id`)");
                // careplantasks uses the same composite public_id plus client_id uniqueness as
                // caregivers, with the columns in that order. The column order has to match the
                // Index entry in onValidateSchema() exactly.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `careplantasks` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `public_id` TEXT, `client_id` TEXT, `end_at` TEXT, `frequency` TEXT, `frequency_type` TEXT, `medication` TEXT, `n_days_frequency` TEXT, `reminder_offset` INTEGER, `start_at` TEXT, `times` TEXT, `type` TEXT, `created_at` TEXT, `updated_at` TEXT, `deleted_at` TEXT, `dirty` INTEGER)");
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `careplantasks_public_id_client_id_IDX` ON `careplantasks` (`public_id`, `client_id`)");
                // quantity is the one REAL column in this table. Its declared type must stay REAL
                // to match the Column entry checked in onValidateSchema().
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `drug_log_records` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `client_uuid` TEXT, `deleted_at` TEXT, `drug_plan_client_uuid` TEXT, `drug_plan_public_id` TEXT, `drug_reminder_client_uuid` TEXT, `drug_reminder_public_id` TEXT, `note` TEXT, `public_id` TEXT, `recorded_at` TEXT, `time_offset` INTEGER, `dirty` INTEGER, `drug_name` TEXT, `drug_id` TEXT, `quantity` REAL, `drug_unit` TEXT, `updated_at` TEXT)");
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `drug_log_records_client_uuid_IDX` ON `drug_log_records` (`client_uuid`)");
                // drug_reminders is a single TEXT column, so whatever reminder structure it holds
                // is not checked by SQLite. Uniqueness is on public_id and client_uuid taken
                // together.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `drug_plan_records` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `deleted_at` TEXT, `drug_id` TEXT, `drug_reminders` TEXT, `end_at` TEXT, `note` TEXT, `primary_color` TEXT, `public_id` TEXT, `client_uuid` TEXT, `secondary_color` TEXT, `shape` TEXT, `start_at` TEXT, `dirty` INTEGER)");
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `drug_plan_records_public_id_client_uuid_IDX` ON `drug_plan_records` (`public_id`, `client_uuid`)");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `drug_records` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `public_id` TEXT, `deprecated_at` TEXT, `dosage_form` TEXT, `ingredients` TEXT, `name` TEXT, `primary_color` TEXT, `shape` TEXT)");
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `drug_records_public_id_IDX` ON `drug_records` (`public_id`)");
                // The four status and timestamp columns are NOT NULL with no DEFAULT. An insert
                // that leaves out ev_sync_status, ev_dirty, ev_deleted or ev_last_modified fails
                // with a constraint error instead of storing NULL.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `events` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `ev_date` INTEGER, `ev_sql_date` TEXT, `ev_date_timezone_offset` INTEGER, `ev_public_id` TEXT, `ev_local_id` TEXT, `ev_note` TEXT, `ev_sync_status` INTEGER NOT NULL, `ev_dirty` INTEGER NOT NULL, `ev_deleted` INTEGER NOT NULL, `ev_last_modified` INTEGER NOT NULL)");
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `events_ev_public_id_IDX` ON `events` (`ev_public_id`)");
                // Besides preventing duplicate local ids, this unique index is what lets eventtags
                // reference ev_local_id. SQLite requires a foreign key's parent column to be the
                // primary key or covered by a unique index. Without it, statements on eventtags
                // fail with a foreign key mismatch once foreign_keys is on.
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `events_ev_local_id_IDX` ON `events` (`ev_local_id`)");
                // With foreign_keys on, NO ACTION means two things. Deleting an events row that an
                // ecg row still points at fails, and so does inserting an ecg row whose
                // event_row_id names no events row. The error comes at statement end, or at commit
                // when checks are deferred. A NULL event_row_id always satisfies the constraint.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `ecg` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `uuid` TEXT, `server_id` TEXT, `date_recorded` INTEGER, `sql_date` TEXT, `patient_id` TEXT, `firstname` TEXT, `lastname` TEXT, `comment` TEXT, `timezone_offset` INTEGER, `user_type` INTEGER, `pro_name` TEXT, `pro_institution` TEXT, `dob` INTEGER, `duration_ms` INTEGER, `heart_rate` INTEGER, `inverted` INTEGER, `recorded_by_user` INTEGER, `afib_detected` INTEGER, `afib_version` TEXT, `normal_sinus_rhythm` INTEGER, `nsr_version` TEXT, `noisy` INTEGER, `noise_version` TEXT, `undetermined` INTEGER, `bradycardia` INTEGER, `tachycardia` INTEGER, `kardia_ai_determination` INTEGER, `afib_result` INTEGER, `normal_sinus_rhythm_result` INTEGER, `noise_result` INTEGER, `filter_type` INTEGER, `efilter_status` INTEGER NOT NULL, `ecg_sync_status` INTEGER NOT NULL, `ecg_dirty` INTEGER NOT NULL, `ecg_deleted` INTEGER NOT NULL, `height` REAL, `weight` REAL, `gender` INTEGER, `smoker` INTEGER, `activity_level` INTEGER, `medications` TEXT, `medical_conditions` INTEGER, `symptoms` INTEGER, `activities` INTEGER, `bp_sys` INTEGER, `bp_dia` INTEGER, `total_cholesterol` INTEGER, `hdl` INTEGER, `other_cardiac_desc` TEXT, `other_arrhyth_desc` TEXT, `last_mod_time` INTEGER NOT NULL, `event_row_id` INTEGER, `hrv` INTEGER, `hrv_version` TEXT, `starred` INTEGER NOT NULL, `local_transcription_status` INTEGER, `has_audio_file` INTEGER, `has_audio_transcription` INTEGER, `is_resting_heart_rate` INTEGER, `algorithm_results` TEXT, `algorithm_results_v2` TEXT, `recorded_by_user_confirmation` INTEGER, `recorded_on_basic` INTEGER, `basic_local_storage` INTEGER, `gdpr_blocked` INTEGER, `algorithm_determination` TEXT, `device_type` TEXT, `recording_device` TEXT, `is_health_kit` INTEGER, `apple_determination` TEXT, `symptom_status` TEXT, `algorithm_package` TEXT, `algorithm_package_version` TEXT, `auto_overread_status` TEXT, FOREIGN KEY(`event_row_id`) REFERENCES `events`(`_id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
                // The uniqueness of server_id also makes it a valid parent key for
                // orders.oo_ecg_id. Removing this index, or making it non-unique, would break that
                // foreign key.
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `ecg_server_id_IDX` ON `ecg` (`server_id`)");
                // The six plain indexes here only speed up lookups and sorting on single columns
                // and allow duplicates. Only server_id and uuid carry uniqueness.
                supportSQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS `ecg_date_recorded_IDX` ON `ecg` (`date_recorded`)");
                supportSQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS `ecg_firstname_IDX` ON `ecg` (`firstname`)");
                supportSQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS `ecg_lastname_IDX` ON `ecg` (`lastname`)");
                supportSQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS `ecg_comment_IDX` ON `ecg` (`comment`)");
                supportSQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS `ecg_patient_id_IDX` ON `ecg` (`patient_id`)");
                // An index on the child column lets SQLite find the ecg rows that refer to an
                // events row when that row is deleted or its _id changes. Without it, every such
                // foreign-key check would scan the whole ecg table.
                supportSQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS `ecg_event_row_id_IDX` ON `ecg` (`event_row_id`)");
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `ecg_uuid_IDX` ON `ecg` (`uuid`)");
                // Both foreign keys cascade on delete. Removing an events row removes the
                // eventtags rows whose et_event_local_id equals its ev_local_id, and removing a
                // tags row removes the rows with that et_tag_row_id. The tags table is created
                // further down, which SQLite allows, because it resolves foreign-key targets when
                // rows change, not at CREATE time.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `eventtags` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `et_event_local_id` INTEGER, `et_tag_row_id` INTEGER, FOREIGN KEY(`et_event_local_id`) REFERENCES `events`(`ev_local_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`et_tag_row_id`) REFERENCES `tags`(`_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                supportSQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS `eventtags_et_event_local_id_IDX` ON `eventtags` (`et_event_local_id`)");
                supportSQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS `eventtags_et_tag_row_id_IDX` ON `eventtags` (`et_tag_row_id`)");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `notes_records` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `client_uuid` TEXT, `public_id` TEXT, `recorded_at` TEXT, `created_at` TEXT, `deleted_at` TEXT, `title` TEXT, `note` TEXT, `time_offset` INTEGER, `updated_at` TEXT, `dirty` INTEGER)");
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `notes_records_client_uuid_IDX` ON `notes_records` (`client_uuid`)");
                // oo_ecg_id points at ecg.server_id, not at ecg._id. Deleting an ecg row whose
                // server_id is 'S' therefore cascades to every orders row whose oo_ecg_id is 'S'.
                // An order whose oo_ecg_id is NULL is linked to no recording.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `orders` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `oo_public_id` TEXT, `oo_ecg_id` TEXT, `oo_overread_id` TEXT, `oo_state` INTEGER, `oo_statement` TEXT, `oo_severity` INTEGER NOT NULL, `oo_analysis_tokens` TEXT, `oo_date_of_order` INTEGER, `oo_date_of_report` INTEGER, `unlock_type` TEXT, `oo_is_auto_overread` INTEGER, FOREIGN KEY(`oo_ecg_id`) REFERENCES `ecg`(`server_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `orders_oo_public_id_IDX` ON `orders` (`oo_public_id`)");
                supportSQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS `orders_oo_ecg_id_IDX` ON `orders` (`oo_ecg_id`)");
                supportSQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS `orders_oo_overread_id_IDX` ON `orders` (`oo_overread_id`)");
                // Like analysis_terms, this _id is AUTOINCREMENT NOT NULL. op_id is nullable but
                // unique when present.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `overread_partners` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `op_id` TEXT, `op_logo_url` TEXT)");
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `overread_partners_op_id_IDX` ON `overread_partners` (`op_id`)");
                // ot_price is REAL and ot_currency is a separate TEXT column, so the amount and
                // its currency are stored side by side without being tied together in the schema.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `overread_types` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ot_public_id` TEXT, `ot_partner_id` TEXT, `ot_display_name` TEXT, `ot_description` TEXT, `ot_price` REAL, `ot_currency` TEXT, `ot_marketing_label` TEXT)");
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `overread_types_ot_public_id_IDX` ON `overread_types` (`ot_public_id`)");
                // duration is TEXT here but INTEGER in activity_records. Columns with the same
                // name are typed per table, and each table is checked on its own in
                // onValidateSchema().
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `symptoms_records` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `client_uuid` TEXT, `public_id` TEXT, `recorded_at` TEXT, `created_at` TEXT, `deleted_at` TEXT, `name` TEXT, `duration` TEXT, `severity` INTEGER, `note` TEXT, `time_offset` INTEGER, `updated_at` TEXT, `dirty` INTEGER)");
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `symptoms_records_client_uuid_IDX` ON `symptoms_records` (`client_uuid`)");
                // tc_deleted is the only NOT NULL column besides the key being implied, so inserts
                // must give it a value. The unique index created next on tc_public_id is the
                // parent key that tags depends on.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `tagcategories` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `tc_display_index` INTEGER, `tc_name` TEXT, `tc_public_id` TEXT, `tc_add_tag_text` TEXT, `tc_deleted` INTEGER NOT NULL)");
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `tagcategories_tc_public_id_IDX` ON `tagcategories` (`tc_public_id`)");
                // Deleting a tagcategories row cascades to every tags row with a matching
                // tg_category_public_id, and from those on to eventtags. A tag whose
                // tg_category_public_id is NULL belongs to no category and is never removed by
                // that cascade.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `tags` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `tg_display_name` TEXT, `tg_category_public_id` TEXT, `tg_public_id` TEXT, `tg_local_id` TEXT, `tg_user_generated` INTEGER NOT NULL, `tg_ricent_use` INTEGER NOT NULL, `tg_sync_status` INTEGER NOT NULL, `tg_dirty` INTEGER NOT NULL, `tg_deleted` INTEGER NOT NULL, `tg_last_modified` INTEGER NOT NULL, FOREIGN KEY(`tg_category_public_id`) REFERENCES `tagcategories`(`tc_public_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `tags_tg_public_id_IDX` ON `tags` (`tg_public_id`)");
                supportSQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS `tags_tg_category_public_id_IDX` ON `tags` (`tg_category_public_id`)");
                // weight and height are TEXT here, while ecg stores columns of the same names as
                // REAL. Any numeric handling of these values happens outside SQLite.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `weight_records` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `client_uuid` TEXT, `source` TEXT, `weight` TEXT, `height` TEXT, `notes` TEXT, `recorded_at` TEXT, `recorded_at_offset` INTEGER, `is_healthkit` INTEGER, `is_google_fit` INTEGER, `deleted_at` TEXT, `public_id` TEXT, `dirty` INTEGER, `starred` INTEGER)");
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `weight_records_client_uuid_IDX` ON `weight_records` (`client_uuid`)");
                // The numeric columns are NOT NULL with no DEFAULT, so every insert must supply
                // low_dl, high_dl, total, triglycerides, time_offset and dirty. client_id is NOT
                // NULL and also unique, so each row needs its own non-null client_id.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `cholesterol` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `public_id` TEXT, `client_id` TEXT NOT NULL, `created_at` TEXT, `updated_at` TEXT, `deleted_at` TEXT, `time_offset` INTEGER NOT NULL, `low_dl` REAL NOT NULL, `high_dl` REAL NOT NULL, `total` REAL NOT NULL, `triglycerides` REAL NOT NULL, `dirty` INTEGER NOT NULL)");
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `cholesterol_client_id_IDX` ON `cholesterol` (`client_id`)");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `blood_sugar` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `public_id` TEXT, `client_id` TEXT NOT NULL, `created_at` TEXT, `updated_at` TEXT, `deleted_at` TEXT, `time_offset` INTEGER NOT NULL, `total` REAL NOT NULL, `hb_a1c` REAL NOT NULL, `dirty` INTEGER NOT NULL)");
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `blood_sugar_client_id_IDX` ON `blood_sugar` (`client_id`)");
                // This table, like medications, uses camelCase column names such as clientId and
                // timeOffset, while most other tables use snake_case. The index name copies the
                // column's exact spelling, so renaming the column means renaming the index here
                // and in onValidateSchema().
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `medication_allergies_record` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clientId` TEXT NOT NULL, `publicId` TEXT, `createdAt` TEXT, `updatedAt` TEXT, `deletedAt` TEXT, `recordedAt` TEXT, `timeOffset` INTEGER NOT NULL, `medication_allergies` TEXT, `dirty` INTEGER NOT NULL)");
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `medication_allergies_record_clientId_IDX` ON `medication_allergies_record` (`clientId`)");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `surgical_history` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `client_id` TEXT NOT NULL, `public_id` TEXT, `user_id` TEXT, `created_at` TEXT, `updated_at` TEXT, `deleted_at` TEXT, `time_offset` INTEGER NOT NULL, `surgery_name` TEXT, `surgery_date` TEXT, `dirty` INTEGER NOT NULL)");
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `surgical_history_client_id_IDX` ON `surgical_history` (`client_id`)");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `medications` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clientId` TEXT NOT NULL, `createdAt` TEXT, `deletedAt` TEXT, `dosage` TEXT, `dosageUnit` TEXT, `drugName` TEXT, `publicId` TEXT, `updatedAt` TEXT, `dirty` INTEGER NOT NULL)");
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `medications_clientId_IDX` ON `medications` (`clientId`)");
                // Each section has three columns whose names join the section name and the field
                // with no separator. For example surgical_history plus last_viewed gives
                // surgical_historylast_viewed. New sections need the same spelling here and in the
                // check in onValidateSchema().
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `health_detail_progress` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `public_id` TEXT, `created_at` TEXT NOT NULL, `updated_at` TEXT NOT NULL, `client_id` TEXT NOT NULL, `dirty` INTEGER NOT NULL, `surgical_historylast_viewed` TEXT, `surgical_historylast_updated` TEXT, `surgical_historytime_offset` INTEGER, `medicationslast_viewed` TEXT, `medicationslast_updated` TEXT, `medicationstime_offset` INTEGER, `medication_allergieslast_viewed` TEXT, `medication_allergieslast_updated` TEXT, `medication_allergiestime_offset` INTEGER, `family_historylast_viewed` TEXT, `family_historylast_updated` TEXT, `family_historytime_offset` INTEGER, `medical_conditionslast_viewed` TEXT, `medical_conditionslast_updated` TEXT, `medical_conditionstime_offset` INTEGER)");
                // client_id is NOT NULL in this table, so the unique index allows one progress row
                // per client_id value and no rows without one.
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `health_detail_progress_client_id_IDX` ON `health_detail_progress` (`client_id`)");
                // drug_id is nullable but unique, so at most one custom drug row exists per
                // drug_id, and any number may have none.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `custom_drug` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `drug_id` TEXT, `drug_name` TEXT)");
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `custom_drug_drug_id_IDX` ON `custom_drug` (`drug_id`)");
                // PRIMARY KEY(id), declared as a table constraint on an INTEGER column, still
                // makes id the rowid alias, but without AUTOINCREMENT. A row inserted without an
                // id gets one more than the current largest, so after the highest row is deleted
                // its id can be handed out again.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `user_settings` (`id` INTEGER NOT NULL, `setting` TEXT, `value` TEXT, `category` TEXT, `created_at` TEXT, `uploaded_at` TEXT, `last_shown_at` TEXT, `status` TEXT, `is_dirty` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `user_settings_id_IDX` ON `user_settings` (`id`)");
                // The column list copies tags exactly, but there is no foreign key and no index.
                // Deleting a category leaves these rows in place, and tg_category_public_id may
                // name a category that no longer exists.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `recent_used_tags` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `tg_display_name` TEXT, `tg_category_public_id` TEXT, `tg_public_id` TEXT, `tg_local_id` TEXT, `tg_user_generated` INTEGER NOT NULL, `tg_ricent_use` INTEGER NOT NULL, `tg_sync_status` INTEGER NOT NULL, `tg_dirty` INTEGER NOT NULL, `tg_deleted` INTEGER NOT NULL, `tg_last_modified` INTEGER NOT NULL)");
                // device is a TEXT primary key. SQLite lets a non-integer primary key hold NULL
                // unless NOT NULL is declared, so that declaration is what rejects a missing
                // device. The key is not a rowid alias, so there is nothing to autoincrement.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `device_config` (`device` TEXT NOT NULL, `clinician_review_completion_time_in_hour` REAL, `supported_screen_with_order` TEXT NOT NULL, PRIMARY KEY(`device`))");
                // uuid, content_type, file_name and recorded_area are NOT NULL. No index covers
                // uuid, so the schema does not stop two rows from sharing one.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `audio_files` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `uuid` TEXT NOT NULL, `steth_io_file_id` TEXT, `content_type` TEXT NOT NULL, `recorded_at` INTEGER, `deleted_at` TEXT, `duration` INTEGER, `file_name` TEXT NOT NULL, `file_size` INTEGER, `recorded_area` TEXT NOT NULL, `is_dirty` INTEGER NOT NULL)");
                // device_recording_id is the TEXT key, declared NOT NULL. Inserting a second row
                // with an existing id is a conflict. Most columns here are NOT NULL, including the
                // JSON-like guest_details and the offset column.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `steth_io_recordings` (`device_recording_id` TEXT NOT NULL, `recorded_by` INTEGER NOT NULL, `tags_id` TEXT NOT NULL, `public_recording_id` TEXT, `recorded_at` INTEGER NOT NULL, `deleted_at` TEXT, `updated_at` TEXT, `notes` TEXT NOT NULL, `guest_details` TEXT NOT NULL, `is_dirty` INTEGER NOT NULL, `offset` INTEGER NOT NULL, `is_deleted` INTEGER NOT NULL, `recorded_on_basic` INTEGER NOT NULL, `basic_local_storage` INTEGER NOT NULL, PRIMARY KEY(`device_recording_id`))");
                // Keyed by public_id, with no foreign key to the overread type or recording it
                // names. Rows can refer to public ids that exist in no other table.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `stethio_overread_order` (`public_id` TEXT NOT NULL, `state` TEXT, `total_price` TEXT, `currency` TEXT, `created_at` INTEGER, `overread_type_public_id` TEXT, `recording_public_id` TEXT, `is_overread_credit_used` INTEGER, `report_analysis` TEXT, `diagnosed_severity` TEXT, `report_completed_at` INTEGER, PRIMARY KEY(`public_id`))");
                // The serial number is the key. allowed_plans is a nullable TEXT value per serial
                // number, with no further structure enforced by SQLite.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `sn_locked_devices` (`sn` TEXT NOT NULL, `allowed_plans` TEXT, PRIMARY KEY(`sn`))");
                // room_master_table is not in the lists in clearAllTables(), dropAllTables() or createInvalidationTracker(). Clearing all tables or
                // dropping them leaves it, and the hash stored in it, in place.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Using INSERT OR REPLACE on a fixed id keeps exactly one row even if creation
                // runs again. On later opens, RoomOpenHelper reads identity_hash back and compares
                // it with the hashes passed to its constructor. If none match, Room refuses to
                // open the database rather than work against an unknown schema.
                supportSQLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '001155e2fee767c4338ff03328a13b89')");
            }

            // Drops all tables and notifies the registered callbacks.
            @Override
            public void dropAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // IF EXISTS lets the drop succeed on a file where some of these tables were never
                // created. Each table's indexes go with it, so no separate DROP INDEX statements
                // are needed. Room follows this with createAllTables() when it falls back to a
                // destructive migration.
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `activity_records`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `analysis_terms`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `bp_records`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `caregivers`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `careplan_daily_tasks`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `careplantasks`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `drug_log_records`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `drug_plan_records`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `drug_records`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `events`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `ecg`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `eventtags`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `notes_records`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `orders`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `overread_partners`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `overread_types`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `symptoms_records`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `tagcategories`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `tags`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `weight_records`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `cholesterol`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `blood_sugar`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `medication_allergies_record`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `surgical_history`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `medications`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `health_detail_progress`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `custom_drug`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `user_settings`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `recent_used_tags`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `device_config`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `audio_files`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `steth_io_recordings`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `stethio_overread_order`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `sn_locked_devices`");
                // mCallbacks holds the callbacks added on the Room builder and is null when none
                // were added. The field is a raw List, hence the cast in the loop.
                List list = AliveRoomDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    for (RoomDatabase.Callback callback : (List<RoomDatabase.Callback>) list) {
                        // Each callback learns that the old data has been discarded. This runs
                        // after all 34 tables are gone and before they are created again, so a
                        // callback here sees an empty schema.
                        callback.onDestructiveMigration(supportSQLiteDatabase);
                    }
                }
            }

            // Runs once for a new database file, after createAllTables(), and forwards the event
            // to the builder's callbacks in the order they were registered. It does not run for a
            // file that is simply reopened.
            @Override
            public void onCreate(SupportSQLiteDatabase supportSQLiteDatabase) {
                List list = AliveRoomDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    for (RoomDatabase.Callback callback : (List<RoomDatabase.Callback>) list) {
                        callback.onCreate(supportSQLiteDatabase);
                    }
                }
            }

            // The steps below run in a fixed order. First the connection is stored, then foreign
            // keys and change tracking are set up, and only then are callbacks run, so a
            // callback's own writes are already checked and observed.
            @Override
            public void onOpen(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Stores the open connection on the database object, so that Room's later queries
                // and transactions use this configured connection.
                AliveRoomDatabase_Impl.this.mDatabase = supportSQLiteDatabase;
                supportSQLiteDatabase.execSQL("PRAGMA foreign_keys = ON");
                // Prepares change tracking on this connection. Writes made afterwards to the
                // tables listed in createInvalidationTracker() can then reach observers.
                AliveRoomDatabase_Impl.this.internalInitInvalidationTracker(supportSQLiteDatabase);
                List list = AliveRoomDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    for (RoomDatabase.Callback callback : (List<RoomDatabase.Callback>) list) {
                        callback.onOpen(supportSQLiteDatabase);
                    }
                }
            }

            // Before migrations run, Room removes any triggers it created to keep FTS tables in
            // sync, so that migration SQL does not fire them. The schema created here declares no
            // FTS tables.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
                DBUtil.dropFtsSyncTriggers(supportSQLiteDatabase);
            }

            // Nothing needs restoring after a migration, because no FTS sync triggers are created
            // by this schema. The validation that follows migrations is done separately in
            // onValidateSchema().
            @Override
            public void onPostMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
            }

            // Compares each table's expected schema with the one found in the database.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Each table is checked in the same pattern. A map of expected columns is built,
                // then a set of foreign keys and a set of indexes, all compared as one TableInfo
                // against what SQLite reports. The capacity given to each HashMap matches its
                // column count, 13 here, but it is only a sizing hint.
                HashMap hashMap = new HashMap(13);
                // In each of these entries the third argument is true exactly where createAllTables() declares
                // the column NOT NULL, and the fourth is 1 only on the primary-key column. Here
                // _id is the key but not declared NOT NULL, so the third argument is false. A
                // change to the CREATE statement needs the matching change here, or this check no
                // longer matches the table createAllTables() creates.
                hashMap.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
                hashMap.put("client_uuid", new TableInfo.Column("client_uuid", "TEXT", false, 0, null, 1));
                hashMap.put("public_id", new TableInfo.Column("public_id", "TEXT", false, 0, null, 1));
                hashMap.put("recorded_at", new TableInfo.Column("recorded_at", "TEXT", false, 0, null, 1));
                hashMap.put("created_at", new TableInfo.Column("created_at", "TEXT", false, 0, null, 1));
                hashMap.put("deleted_at", new TableInfo.Column("deleted_at", "TEXT", false, 0, null, 1));
                hashMap.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                hashMap.put("duration", new TableInfo.Column("duration", "INTEGER", false, 0, null, 1));
                hashMap.put("intensity", new TableInfo.Column("intensity", "TEXT", false, 0, null, 1));
                hashMap.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, 1));
                hashMap.put("time_offset", new TableInfo.Column("time_offset", "INTEGER", false, 0, null, 1));
                hashMap.put("updated_at", new TableInfo.Column("updated_at", "TEXT", false, 0, null, 1));
                hashMap.put("dirty", new TableInfo.Column("dirty", "INTEGER", false, 0, null, 1));
                // The first set holds the expected foreign keys. It is empty for activity_records,
                // and because TableInfo equality covers foreign keys, an extra constraint in the
                // live table would also fail the check.
                HashSet hashSet = new HashSet(0);
                HashSet hashSet2 = new HashSet(1);
                // An Index entry gives the name, the unique flag, the columns in order, and one
                // sort order per column. A live index on the same column under another name, or
                // without UNIQUE, counts as a mismatch.
                hashSet2.add(new TableInfo.Index("activity_records_client_uuid_IDX", true, Arrays.asList(new String[]{"client_uuid"}), Arrays.asList(new String[]{"ASC"})));
                TableInfo tableInfo = new TableInfo("activity_records", hashMap, hashSet, hashSet2);
                TableInfo found = TableInfo.read(supportSQLiteDatabase, "activity_records");
                // The method returns on the first table that differs, so later tables are not
                // checked in that run. A mismatch in bp_records, for example, means caregivers and
                // the rest are not examined, and only the first difference is reported.
                if (!tableInfo.equals(found)) {
                    StringBuilder sb = new StringBuilder();
                    // The class name inside the message is plain text for whoever reads the
                    // failure. Nothing here loads or checks that class, so renaming the entity
                    // does not change this check.
                    sb.append("activity_records(com.evdabex.data.local.model.ActivityEntity).\n Expected:\n");
                    sb.append(tableInfo);
                    sb.append("\n Found:\n");
                    sb.append(found);
                    return new RoomOpenHelper.ValidationResult(false, sb.toString());
                }
                HashMap hashMap2 = new HashMap(4);
                // The true flag here, unlike the false used for activity_records, follows the NOT
                // NULL in this table's _id declaration. Both columns are keys at position 1.
                hashMap2.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                hashMap2.put("at_token", new TableInfo.Column("at_token", "TEXT", false, 0, null, 1));
                hashMap2.put("at_title", new TableInfo.Column("at_title", "TEXT", false, 0, null, 1));
                hashMap2.put("at_def", new TableInfo.Column("at_def", "TEXT", false, 0, null, 1));
                HashSet hashSet3 = new HashSet(0);
                HashSet hashSet4 = new HashSet(1);
                hashSet4.add(new TableInfo.Index("analysis_terms_at_token_IDX", true, Arrays.asList(new String[]{"at_token"}), Arrays.asList(new String[]{"ASC"})));
                TableInfo tableInfo2 = new TableInfo("analysis_terms", hashMap2, hashSet3, hashSet4);
                TableInfo found2 = TableInfo.read(supportSQLiteDatabase, "analysis_terms");
                if (!tableInfo2.equals(found2)) {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("analysis_terms(com.evdabex.data.local.model.AnalysisTermEntity).\n Expected:\n");
                    sb2.append(tableInfo2);
                    sb2.append("\n Found:\n");
                    sb2.append(found2);
                    return new RoomOpenHelper.ValidationResult(false, sb2.toString());
                }
                HashMap hashMap3 = new HashMap(7);
                hashMap3.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
                hashMap3.put("public_id", new TableInfo.Column("public_id", "TEXT", false, 0, null, 1));
                hashMap3.put("client_uuid", new TableInfo.Column("client_uuid", "TEXT", false, 0, null, 1));
                hashMap3.put("recorded_at", new TableInfo.Column("recorded_at", "TEXT", false, 0, null, 1));
                hashMap3.put("recorded_at_offset", new TableInfo.Column("recorded_at_offset", "INTEGER", false, 0, null, 1));
                // deleted is declared as an INTEGER column with no NOT NULL, so false is expected.
                // Any change to that declaration in createAllTables() would have to appear here
                // too.
                hashMap3.put("deleted", new TableInfo.Column("deleted", "INTEGER", false, 0, null, 1));
                hashMap3.put("json_data", new TableInfo.Column("json_data", "TEXT", false, 0, null, 1));
                HashSet hashSet5 = new HashSet(0);
                HashSet hashSet6 = new HashSet(1);
                hashSet6.add(new TableInfo.Index("bp_records_client_uuid_IDX", true, Arrays.asList(new String[]{"client_uuid"}), Arrays.asList(new String[]{"ASC"})));
                TableInfo tableInfo3 = new TableInfo("bp_records", hashMap3, hashSet5, hashSet6);
                TableInfo found3 = TableInfo.read(supportSQLiteDatabase, "bp_records");
                if (!tableInfo3.equals(found3)) {
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append("bp_records(com.evdabex.data.local.model.BPRecordEntity).\n Expected:\n");
                    sb3.append(tableInfo3);
                    sb3.append("\n Found:\n");
                    sb3.append(found3);
                    return new RoomOpenHelper.ValidationResult(false, sb3.toString());
                }
                HashMap hashMap4 = new HashMap(15);
                hashMap4.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
                hashMap4.put("public_id", new TableInfo.Column("public_id", "TEXT", false, 0, null, 1));
                hashMap4.put("client_id", new TableInfo.Column("client_id", "TEXT", false, 0, null, 1));
                hashMap4.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, 1));
                hashMap4.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                hashMap4.put("report_interval_days", new TableInfo.Column("report_interval_days", "INTEGER", false, 0, null, 1));
                hashMap4.put("share_fields", new TableInfo.Column("share_fields", "TEXT", false, 0, null, 1));
                hashMap4.put("share_state", new TableInfo.Column("share_state", "INTEGER", false, 0, null, 1));
                hashMap4.put("time_offset", new TableInfo.Column("time_offset", "INTEGER", false, 0, null, 1));
                hashMap4.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, 1));
                hashMap4.put("created_at", new TableInfo.Column("created_at", "TEXT", false, 0, null, 1));
                hashMap4.put("updated_at", new TableInfo.Column("updated_at", "TEXT", false, 0, null, 1));
                hashMap4.put("deleted_at", new TableInfo.Column("deleted_at", "TEXT", false, 0, null, 1));
                hashMap4.put("token", new TableInfo.Column("token", "TEXT", false, 0, null, 1));
                hashMap4.put("dirty", new TableInfo.Column("dirty", "INTEGER", false, 0, null, 1));
                HashSet hashSet7 = new HashSet(0);
                HashSet hashSet8 = new HashSet(1);
                // A composite index lists its columns in the order the CREATE INDEX statement
                // names them, here public_id then client_id, with one "ASC" for each. Swapping the
                // order here alone would fail validation even though the same columns are covered.
                hashSet8.add(new TableInfo.Index("caregivers_public_id_client_id_IDX", true, Arrays.asList(new String[]{"public_id", "client_id"}), Arrays.asList(new String[]{"ASC", "ASC"})));
                TableInfo tableInfo4 = new TableInfo("caregivers", hashMap4, hashSet7, hashSet8);
                TableInfo found4 = TableInfo.read(supportSQLiteDatabase, "caregivers");
                if (!tableInfo4.equals(found4)) {
                    StringBuilder sb4 = new StringBuilder();
                    sb4.append("caregivers(com.evdabex.data.local.model.CareGiverEntity).\n Expected:\n");
                    sb4.append(tableInfo4);
                    sb4.append("\n Found:\n");
                    sb4.append(found4);
                    return new RoomOpenHelper.ValidationResult(false, sb4.toString());
                }
                HashMap hashMap5 = new HashMap(6);
                hashMap5.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
                hashMap5.put("client_id", new TableInfo.Column("client_id", "TEXT", false, 0, null, 1));
                hashMap5.put("reminder_client_id", new TableInfo.Column("reminder_client_id", "TEXT", false, 0, null, 1));
                hashMap5.put("is_checked", new TableInfo.Column("is_checked", "INTEGER", false, 0, null, 1));
                hashMap5.put("updated_at", new TableInfo.Column("updated_at", "TEXT", false, 0, null, 1));
                hashMap5.put("deleted_at", new TableInfo.Column("deleted_at", "TEXT", false, 0, null, 1));
                HashSet hashSet9 = new HashSet(0);
                HashSet hashSet10 = new HashSet(1);
                hashSet10.add(new TableInfo.Index("careplan_daily_tasks_client_id_reminder_client_id_IDX", true, Arrays.asList(new String[]{"client_id", "reminder_client_id"}), Arrays.asList(new String[]{"ASC", "ASC"})));
                TableInfo tableInfo5 = new TableInfo("careplan_daily_tasks", hashMap5, hashSet9, hashSet10);
                TableInfo found5 = TableInfo.read(supportSQLiteDatabase, "careplan_daily_tasks");
                if (!tableInfo5.equals(found5)) {
                    StringBuilder sb5 = new StringBuilder();
                    sb5.append("careplan_daily_tasks(com.evdabex.data.local.model.CarePlanDailyTaskEntity).\n Expected:\n");
                    sb5.append(tableInfo5);
                    sb5.append("\n Found:\n");
                    sb5.append(found5);
                    return new RoomOpenHelper.ValidationResult(false, sb5.toString());
                }
                HashMap hashMap6 = new HashMap(16);
                hashMap6.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
                hashMap6.put("public_id", new TableInfo.Column("public_id", "TEXT", false, 0, null, 1));
                hashMap6.put("client_id", new TableInfo.Column("client_id", "TEXT", false, 0, null, 1));
                hashMap6.put("end_at", new TableInfo.Column("end_at", "TEXT", false, 0, null, 1));
                hashMap6.put("frequency", new TableInfo.Column("frequency", "TEXT", false, 0, null, 1));
                hashMap6.put("frequency_type", new TableInfo.Column("frequency_type", "TEXT", false, 0, null, 1));
                hashMap6.put("medication", new TableInfo.Column("medication", "TEXT", false, 0, null, 1));
                hashMap6.put("n_days_frequency", new TableInfo.Column("n_days_frequency", "TEXT", false, 0, null, 1));
                hashMap6.put("reminder_offset", new TableInfo.Column("reminder_offset", "INTEGER", false, 0, null, 1));
                hashMap6.put("start_at", new TableInfo.Column("start_at", "TEXT", false, 0, null, 1));
                hashMap6.put("times", new TableInfo.Column("times", "TEXT", false, 0, null, 1));
                hashMap6.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
                hashMap6.put("created_at", new TableInfo.Column("created_at", "TEXT", false, 0, null, 1));
                hashMap6.put("updated_at", new TableInfo.Column("updated_at", "TEXT", false, 0, null, 1));
                hashMap6.put("deleted_at", new TableInfo.Column("deleted_at", "TEXT", false, 0, null, 1));
                hashMap6.put("dirty", new TableInfo.Column("dirty", "INTEGER", false, 0, null, 1));
                HashSet hashSet11 = new HashSet(0);
                HashSet hashSet12 = new HashSet(1);
                hashSet12.add(new TableInfo.Index("careplantasks_public_id_client_id_IDX", true, Arrays.asList(new String[]{"public_id", "client_id"}), Arrays.asList(new String[]{"ASC", "ASC"})));
                TableInfo tableInfo6 = new TableInfo("careplantasks", hashMap6, hashSet11, hashSet12);
                TableInfo found6 = TableInfo.read(supportSQLiteDatabase, "careplantasks");
                if (!tableInfo6.equals(found6)) {
                    StringBuilder sb6 = new StringBuilder();
                    sb6.append("careplantasks(com.evdabex.data.local.model.CarePlanTaskEntity).\n Expected:\n");
                    sb6.append(tableInfo6);
                    sb6.append("\n Found:\n");
                    sb6.append(found6);
                    return new RoomOpenHelper.ValidationResult(false, sb6.toString());
                }
                HashMap hashMap7 = new HashMap(17);
                hashMap7.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
                hashMap7.put("client_uuid", new TableInfo.Column("client_uuid", "TEXT", false, 0, null, 1));
                hashMap7.put("deleted_at", new TableInfo.Column("deleted_at", "TEXT", false, 0, null, 1));
                hashMap7.put("drug_plan_client_uuid", new TableInfo.Column("drug_plan_client_uuid", "TEXT", false, 0, null, 1));
                hashMap7.put("drug_plan_public_id", new TableInfo.Column("drug_plan_public_id", "TEXT", false, 0, null, 1));
                hashMap7.put("drug_reminder_client_uuid", new TableInfo.Column("drug_reminder_client_uuid", "TEXT", false, 0, null, 1));
                hashMap7.put("drug_reminder_public_id", new TableInfo.Column("drug_reminder_public_id", "TEXT", false, 0, null, 1));
                hashMap7.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, 1));
                hashMap7.put("public_id", new TableInfo.Column("public_id", "TEXT", false, 0, null, 1));
                hashMap7.put("recorded_at", new TableInfo.Column("recorded_at", "TEXT", false, 0, null, 1));
                hashMap7.put("time_offset", new TableInfo.Column("time_offset", "INTEGER", false, 0, null, 1));
                hashMap7.put("dirty", new TableInfo.Column("dirty", "INTEGER", false, 0, null, 1));
                hashMap7.put("drug_name", new TableInfo.Column("drug_name", "TEXT", false, 0, null, 1));
                hashMap7.put("drug_id", new TableInfo.Column("drug_id", "TEXT", false, 0, null, 1));
                hashMap7.put("quantity", new TableInfo.Column("quantity", "REAL", false, 0, null, 1));
                hashMap7.put("drug_unit", new TableInfo.Column("drug_unit", "TEXT", false, 0, null, 1));
                hashMap7.put("updated_at", new TableInfo.Column("updated_at", "TEXT", false, 0, null, 1));
                HashSet hashSet13 = new HashSet(0);
                HashSet hashSet14 = new HashSet(1);
                hashSet14.add(new TableInfo.Index("drug_log_records_client_uuid_IDX", true, Arrays.asList(new String[]{"client_uuid"}), Arrays.asList(new String[]{"ASC"})));
                TableInfo tableInfo7 = new TableInfo("drug_log_records", hashMap7, hashSet13, hashSet14);
                TableInfo found7 = TableInfo.read(supportSQLiteDatabase, "drug_log_records");
                if (!tableInfo7.equals(found7)) {
                    StringBuilder sb7 = new StringBuilder();
                    sb7.append("drug_log_records(com.evdabex.data.local.model.DrugLogRecordEntity).\n Expected:\n");
                    sb7.append(tableInfo7);
                    sb7.append("\n Found:\n");
                    sb7.append(found7);
                    return new RoomOpenHelper.ValidationResult(false, sb7.toString());
                }
                HashMap hashMap8 = new HashMap(13);
                hashMap8.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
                hashMap8.put("deleted_at", new TableInfo.Column("deleted_at", "TEXT", false, 0, null, 1));
                hashMap8.put("drug_id", new TableInfo.Column("drug_id", "TEXT", false, 0, null, 1));
                hashMap8.put("drug_reminders", new TableInfo.Column("drug_reminders", "TEXT", false, 0, null, 1));
                hashMap8.put("end_at", new TableInfo.Column("end_at", "TEXT", false, 0, null, 1));
                hashMap8.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, 1));
                hashMap8.put("primary_color", new TableInfo.Column("primary_color", "TEXT", false, 0, null, 1));
                hashMap8.put("public_id", new TableInfo.Column("public_id", "TEXT", false, 0, null, 1));
                hashMap8.put("client_uuid", new TableInfo.Column("client_uuid", "TEXT", false, 0, null, 1));
                hashMap8.put("secondary_color", new TableInfo.Column("secondary_color", "TEXT", false, 0, null, 1));
                hashMap8.put("shape", new TableInfo.Column("shape", "TEXT", false, 0, null, 1));
                hashMap8.put("start_at", new TableInfo.Column("start_at", "TEXT", false, 0, null, 1));
                hashMap8.put("dirty", new TableInfo.Column("dirty", "INTEGER", false, 0, null, 1));
                HashSet hashSet15 = new HashSet(0);
                HashSet hashSet16 = new HashSet(1);
                hashSet16.add(new TableInfo.Index("drug_plan_records_public_id_client_uuid_IDX", true, Arrays.asList(new String[]{"public_id", "client_uuid"}), Arrays.asList(new String[]{"ASC", "ASC"})));
                TableInfo tableInfo8 = new TableInfo("drug_plan_records", hashMap8, hashSet15, hashSet16);
                TableInfo found8 = TableInfo.read(supportSQLiteDatabase, "drug_plan_records");
                if (!tableInfo8.equals(found8)) {
                    StringBuilder sb8 = new StringBuilder();
                    sb8.append("drug_plan_records(com.evdabex.data.local.model.DrugPlanRecordEntity).\n Expected:\n");
                    sb8.append(tableInfo8);
                    sb8.append("\n Found:\n");
                    sb8.append(found8);
                    return new RoomOpenHelper.ValidationResult(false, sb8.toString());
                }
                HashMap hashMap9 = new HashMap(8);
                hashMap9.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
                hashMap9.put("public_id", new TableInfo.Column("public_id", "TEXT", false, 0, null, 1));
                hashMap9.put("deprecated_at", new TableInfo.Column("deprecated_at", "TEXT", false, 0, null, 1));
                hashMap9.put("dosage_form", new TableInfo.Column("dosage_form", "TEXT", false, 0, null, 1));
                hashMap9.put("ingredients", new TableInfo.Column("ingredients", "TEXT", false, 0, null, 1));
                hashMap9.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                hashMap9.put("primary_color", new TableInfo.Column("primary_color", "TEXT", false, 0, null, 1));
                hashMap9.put("shape", new TableInfo.Column("shape", "TEXT", false, 0, null, 1));
                HashSet hashSet17 = new HashSet(0);
                HashSet hashSet18 = new HashSet(1);
                hashSet18.add(new TableInfo.Index("drug_records_public_id_IDX", true, Arrays.asList(new String[]{"public_id"}), Arrays.asList(new String[]{"ASC"})));
                TableInfo tableInfo9 = new TableInfo("drug_records", hashMap9, hashSet17, hashSet18);
                TableInfo found9 = TableInfo.read(supportSQLiteDatabase, "drug_records");
                if (!tableInfo9.equals(found9)) {
                    StringBuilder sb9 = new StringBuilder();
                    sb9.append("drug_records(com.evdabex.data.local.model.DrugRecordEntity).\n Expected:\n");
                    sb9.append(tableInfo9);
                    sb9.append("\n Found:\n");
                    sb9.append(found9);
                    return new RoomOpenHelper.ValidationResult(false, sb9.toString());
                }
                HashMap hashMap10 = new HashMap(11);
                hashMap10.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
                hashMap10.put("ev_date", new TableInfo.Column("ev_date", "INTEGER", false, 0, null, 1));
                hashMap10.put("ev_sql_date", new TableInfo.Column("ev_sql_date", "TEXT", false, 0, null, 1));
                hashMap10.put("ev_date_timezone_offset", new TableInfo.Column("ev_date_timezone_offset", "INTEGER", false, 0, null, 1));
                hashMap10.put("ev_public_id", new TableInfo.Column("ev_public_id", "TEXT", false, 0, null, 1));
                hashMap10.put("ev_local_id", new TableInfo.Column("ev_local_id", "TEXT", false, 0, null, 1));
                hashMap10.put("ev_note", new TableInfo.Column("ev_note", "TEXT", false, 0, null, 1));
                // These four flags are true because createAllTables() declares the four columns
                // NOT NULL. They are the only NOT NULL columns in events.
                hashMap10.put("ev_sync_status", new TableInfo.Column("ev_sync_status", "INTEGER", true, 0, null, 1));
                hashMap10.put("ev_dirty", new TableInfo.Column("ev_dirty", "INTEGER", true, 0, null, 1));
                hashMap10.put("ev_deleted", new TableInfo.Column("ev_deleted", "INTEGER", true, 0, null, 1));
                hashMap10.put("ev_last_modified", new TableInfo.Column("ev_last_modified", "INTEGER", true, 0, null, 1));
                HashSet hashSet19 = new HashSet(0);
                // events is the one table in this section with two unique indexes, and the set is
                // sized for both. Because TableInfo compares the whole set, dropping either index
                // from the live table fails validation.
                HashSet hashSet20 = new HashSet(2);
                hashSet20.add(new TableInfo.Index("events_ev_public_id_IDX", true, Arrays.asList(new String[]{"ev_public_id"}), Arrays.asList(new String[]{"ASC"})));
                hashSet20.add(new TableInfo.Index("events_ev_local_id_IDX", true, Arrays.asList(new String[]{"ev_local_id"}), Arrays.asList(new String[]{"ASC"})));
                TableInfo tableInfo10 = new TableInfo("events", hashMap10, hashSet19, hashSet20);
                TableInfo found10 = TableInfo.read(supportSQLiteDatabase, "events");
                if (!tableInfo10.equals(found10)) {
                    StringBuilder sb10 = new StringBuilder();
                    sb10.append("events(com.evdabex.data.local.model.EventsEntity).\n Expected:\n");
                    sb10.append(tableInfo10);
                    sb10.append("\n Found:\n");
                    sb10.append(found10);
                    return new RoomOpenHelper.ValidationResult(false, sb10.toString());
                }
                // ecg has the most columns of any table here, and every column in the CREATE
                // statement needs an entry with the same type and NOT NULL flag. A column added to
                // the CREATE text but left out of this map fails the comparison.
                HashMap hashMap11 = new HashMap(75);
                hashMap11.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
                hashMap11.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0, null, 1));
                hashMap11.put("server_id", new TableInfo.Column("server_id", "TEXT", false, 0, null, 1));
                hashMap11.put("date_recorded", new TableInfo.Column("date_recorded", "INTEGER", false, 0, null, 1));
                hashMap11.put("sql_date", new TableInfo.Column("sql_date", "TEXT", false, 0, null, 1));
                hashMap11.put("patient_id", new TableInfo.Column("patient_id", "TEXT", false, 0, null, 1));
                hashMap11.put("firstname", new TableInfo.Column("firstname", "TEXT", false, 0, null, 1));
                hashMap11.put("lastname", new TableInfo.Column("lastname", "TEXT", false, 0, null, 1));
                hashMap11.put("comment", new TableInfo.Column("comment", "TEXT", false, 0, null, 1));
                hashMap11.put("timezone_offset", new TableInfo.Column("timezone_offset", "INTEGER", false, 0, null, 1));
                hashMap11.put("user_type", new TableInfo.Column("user_type", "INTEGER", false, 0, null, 1));
                hashMap11.put("pro_name", new TableInfo.Column("pro_name", "TEXT", false, 0, null, 1));
                hashMap11.put("pro_institution", new TableInfo.Column("pro_institution", "TEXT", false, 0, null, 1));
                hashMap11.put("dob", new TableInfo.Column("dob", "INTEGER", false, 0, null, 1));
                hashMap11.put("duration_ms", new TableInfo.Column("duration_ms", "INTEGER", false, 0, null, 1));
                hashMap11.put("heart_rate", new TableInfo.Column("heart_rate", "INTEGER", false, 0, null, 1));
                hashMap11.put("inverted", new TableInfo.Column("inverted", "INTEGER", false, 0, null, 1));
                hashMap11.put("recorded_by_user", new TableInfo.Column("recorded_by_user", "INTEGER", false, 0, null, 1));
                hashMap11.put("afib_detected", new TableInfo.Column("afib_detected", "INTEGER", false, 0, null, 1));
                hashMap11.put("afib_version", new TableInfo.Column("afib_version", "TEXT", false, 0, null, 1));
                hashMap11.put("normal_sinus_rhythm", new TableInfo.Column("normal_sinus_rhythm", "INTEGER", false, 0, null, 1));
                hashMap11.put("nsr_version", new TableInfo.Column("nsr_version", "TEXT", false, 0, null, 1));
                hashMap11.put("noisy", new TableInfo.Column("noisy", "INTEGER", false, 0, null, 1));
                hashMap11.put("noise_version", new TableInfo.Column("noise_version", "TEXT", false, 0, null, 1));
                hashMap11.put("undetermined", new TableInfo.Column("undetermined", "INTEGER", false, 0, null, 1));
                hashMap11.put("bradycardia", new TableInfo.Column("bradycardia", "INTEGER", false, 0, null, 1));
                hashMap11.put("tachycardia", new TableInfo.Column("tachycardia", "INTEGER", false, 0, null, 1));
                hashMap11.put("kardia_ai_determination", new TableInfo.Column("kardia_ai_determination", "INTEGER", false, 0, null, 1));
                hashMap11.put("afib_result", new TableInfo.Column("afib_result", "INTEGER", false, 0, null, 1));
                hashMap11.put("normal_sinus_rhythm_result", new TableInfo.Column("normal_sinus_rhythm_result", "INTEGER", false, 0, null, 1));
                hashMap11.put("noise_result", new TableInfo.Column("noise_result", "INTEGER", false, 0, null, 1));
                hashMap11.put("filter_type", new TableInfo.Column("filter_type", "INTEGER", false, 0, null, 1));
                // efilter_status, ecg_sync_status, ecg_dirty, ecg_deleted, last_mod_time and
                // starred are the ecg columns expected to be non-null, matching their NOT NULL
                // declarations.
                hashMap11.put("efilter_status", new TableInfo.Column("efilter_status", "INTEGER", true, 0, null, 1));
                hashMap11.put("ecg_sync_status", new TableInfo.Column("ecg_sync_status", "INTEGER", true, 0, null, 1));
                hashMap11.put("ecg_dirty", new TableInfo.Column("ecg_dirty", "INTEGER", true, 0, null, 1));
                hashMap11.put("ecg_deleted", new TableInfo.Column("ecg_deleted", "INTEGER", true, 0, null, 1));
                hashMap11.put("height", new TableInfo.Column("height", "REAL", false, 0, null, 1));
                hashMap11.put("weight", new TableInfo.Column("weight", "REAL", false, 0, null, 1));
                hashMap11.put("gender", new TableInfo.Column("gender", "INTEGER", false, 0, null, 1));
                hashMap11.put("smoker", new TableInfo.Column("smoker", "INTEGER", false, 0, null, 1));
                hashMap11.put("activity_level", new TableInfo.Column("activity_level", "INTEGER", false, 0, null, 1));
                hashMap11.put("medications", new TableInfo.Column("medications", "TEXT", false, 0, null, 1));
                hashMap11.put("medical_conditions", new TableInfo.Column("medical_conditions", "INTEGER", false, 0, null, 1));
                hashMap11.put("symptoms", new TableInfo.Column("symptoms", "INTEGER", false, 0, null, 1));
                hashMap11.put("activities", new TableInfo.Column("activities", "INTEGER", false, 0, null, 1));
                hashMap11.put("bp_sys", new TableInfo.Column("bp_sys", "INTEGER", false, 0, null, 1));
                hashMap11.put("bp_dia", new TableInfo.Column("bp_dia", "INTEGER", false, 0, null, 1));
                hashMap11.put("total_cholesterol", new TableInfo.Column("total_cholesterol", "INTEGER", false, 0, null, 1));
                hashMap11.put("hdl", new TableInfo.Column("hdl", "INTEGER", false, 0, null, 1));
                hashMap11.put("other_cardiac_desc", new TableInfo.Column("other_cardiac_desc", "TEXT", false, 0, null, 1));
                hashMap11.put("other_arrhyth_desc", new TableInfo.Column("other_arrhyth_desc", "TEXT", false, 0, null, 1));
                hashMap11.put("last_mod_time", new TableInfo.Column("last_mod_time", "INTEGER", true, 0, null, 1));
                // event_row_id is nullable, so an ecg row can exist without a linked event. The
                // foreign-key rule then does not apply to that row.
                hashMap11.put("event_row_id", new TableInfo.Column("event_row_id", "INTEGER", false, 0, null, 1));
                hashMap11.put("hrv", new TableInfo.Column("hrv", "INTEGER", false, 0, null, 1));
                hashMap11.put("hrv_version", new TableInfo.Column("hrv_version", "TEXT", false, 0, null, 1));
                hashMap11.put("starred", new TableInfo.Column("starred", "INTEGER", true, 0, null, 1));
                hashMap11.put("local_transcription_status", new TableInfo.Column("local_transcription_status", "INTEGER", false, 0, null, 1));
                hashMap11.put("has_audio_file", new TableInfo.Column("has_audio_file", "INTEGER", false, 0, null, 1));
                hashMap11.put("has_audio_transcription", new TableInfo.Column("has_audio_transcription", "INTEGER", false, 0, null, 1));
                hashMap11.put("is_resting_heart_rate", new TableInfo.Column("is_resting_heart_rate", "INTEGER", false, 0, null, 1));
                hashMap11.put("algorithm_results", new TableInfo.Column("algorithm_results", "TEXT", false, 0, null, 1));
                hashMap11.put("algorithm_results_v2", new TableInfo.Column("algorithm_results_v2", "TEXT", false, 0, null, 1));
                hashMap11.put("recorded_by_user_confirmation", new TableInfo.Column("recorded_by_user_confirmation", "INTEGER", false, 0, null, 1));
                hashMap11.put("recorded_on_basic", new TableInfo.Column("recorded_on_basic", "INTEGER", false, 0, null, 1));
                hashMap11.put("basic_local_storage", new TableInfo.Column("basic_local_storage", "INTEGER", false, 0, null, 1));
                hashMap11.put("gdpr_blocked", new TableInfo.Column("gdpr_blocked", "INTEGER", false, 0, null, 1));
                hashMap11.put("algorithm_determination", new TableInfo.Column("algorithm_determination", "TEXT", false, 0, null, 1));
                hashMap11.put("device_type", new TableInfo.Column("device_type", "TEXT", false, 0, null, 1));
                hashMap11.put("recording_device", new TableInfo.Column("recording_device", "TEXT", false, 0, null, 1));
                hashMap11.put("is_health_kit", new TableInfo.Column("is_health_kit", "INTEGER", false, 0, null, 1));
                hashMap11.put("apple_determination", new TableInfo.Column("apple_determination", "TEXT", false, 0, null, 1));
                hashMap11.put("symptom_status", new TableInfo.Column("symptom_status", "TEXT", false, 0, null, 1));
                hashMap11.put("algorithm_package", new TableInfo.Column("algorithm_package", "TEXT", false, 0, null, 1));
                hashMap11.put("algorithm_package_version", new TableInfo.Column("algorithm_package_version", "TEXT", false, 0, null, 1));
                hashMap11.put("auto_overread_status", new TableInfo.Column("auto_overread_status", "TEXT", false, 0, null, 1));
                // The set holds one foreign key and is sized for one. TableInfo compares foreign
                // keys as a set, so adding or removing a constraint on ecg needs a matching change
                // here.
                HashSet hashSet21 = new HashSet(1);
                // The single foreign key of ecg. Both actions are NO ACTION, matching the clause
                // in createAllTables(), and it maps event_row_id to events._id.
                hashSet21.add(new TableInfo.ForeignKey("events", "NO ACTION", "NO ACTION", Arrays.asList(new String[]{"event_row_id"}), Arrays.asList(new String[]{"_id"})));
                HashSet hashSet22 = new HashSet(8);
                // The boolean is true exactly for indexes created with CREATE UNIQUE INDEX in createAllTables().
                // Here that is ecg_server_id_IDX and ecg_uuid_IDX; the other six ecg indexes are
                // plain. Each index lists its columns in order with one "ASC" per column.
                hashSet22.add(new TableInfo.Index("ecg_server_id_IDX", true, Arrays.asList(new String[]{"server_id"}), Arrays.asList(new String[]{"ASC"})));
                hashSet22.add(new TableInfo.Index("ecg_date_recorded_IDX", false, Arrays.asList(new String[]{"date_recorded"}), Arrays.asList(new String[]{"ASC"})));
                hashSet22.add(new TableInfo.Index("ecg_firstname_IDX", false, Arrays.asList(new String[]{"firstname"}), Arrays.asList(new String[]{"ASC"})));
                hashSet22.add(new TableInfo.Index("ecg_lastname_IDX", false, Arrays.asList(new String[]{"lastname"}), Arrays.asList(new String[]{"ASC"})));
                hashSet22.add(new TableInfo.Index("ecg_comment_IDX", false, Arrays.asList(new String[]{"comment"}), Arrays.asList(new String[]{"ASC"})));
                hashSet22.add(new TableInfo.Index("ecg_patient_id_IDX", false, Arrays.asList(new String[]{"patient_id"}), Arrays.asList(new String[]{"ASC"})));
                hashSet22.add(new TableInfo.Index("ecg_event_row_id_IDX", false, Arrays.asList(new String[]{"event_row_id"}), Arrays.asList(new String[]{"ASC"})));
                hashSet22.add(new TableInfo.Index("ecg_uuid_IDX", true, Arrays.asList(new String[]{"uuid"}), Arrays.asList(new String[]{"ASC"})));
                TableInfo tableInfo11 = new TableInfo("ecg", hashMap11, hashSet21, hashSet22);
                TableInfo found11 = TableInfo.read(supportSQLiteDatabase, "ecg");
                if (!tableInfo11.equals(found11)) {
                    StringBuilder sb11 = new StringBuilder();
                    sb11.append("ecg(com.evdabex.data.local.model.EcgEntity).\n Expected:\n");
                    sb11.append(tableInfo11);
                    sb11.append("\n Found:\n");
                    sb11.append(found11);
                    return new RoomOpenHelper.ValidationResult(false, sb11.toString());
                }
                HashMap hashMap12 = new HashMap(3);
                hashMap12.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
                // The expected type follows the declared INTEGER of et_event_local_id in the
                // CREATE statement, whatever the type of the column it references.
                hashMap12.put("et_event_local_id", new TableInfo.Column("et_event_local_id", "INTEGER", false, 0, null, 1));
                hashMap12.put("et_tag_row_id", new TableInfo.Column("et_tag_row_id", "INTEGER", false, 0, null, 1));
                HashSet hashSet23 = new HashSet(2);
                // Each entry corresponds to one FOREIGN KEY clause in createAllTables(). The second string
                // matches the ON DELETE clause and the third the ON UPDATE clause, the reverse of
                // their order in the SQL text. Here "CASCADE", "NO ACTION" stands for ON UPDATE NO
                // ACTION ON DELETE CASCADE.
                hashSet23.add(new TableInfo.ForeignKey("events", "CASCADE", "NO ACTION", Arrays.asList(new String[]{"et_event_local_id"}), Arrays.asList(new String[]{"ev_local_id"})));
                hashSet23.add(new TableInfo.ForeignKey("tags", "CASCADE", "NO ACTION", Arrays.asList(new String[]{"et_tag_row_id"}), Arrays.asList(new String[]{"_id"})));
                HashSet hashSet24 = new HashSet(2);
                hashSet24.add(new TableInfo.Index("eventtags_et_event_local_id_IDX", false, Arrays.asList(new String[]{"et_event_local_id"}), Arrays.asList(new String[]{"ASC"})));
                hashSet24.add(new TableInfo.Index("eventtags_et_tag_row_id_IDX", false, Arrays.asList(new String[]{"et_tag_row_id"}), Arrays.asList(new String[]{"ASC"})));
                TableInfo tableInfo12 = new TableInfo("eventtags", hashMap12, hashSet23, hashSet24);
                TableInfo found12 = TableInfo.read(supportSQLiteDatabase, "eventtags");
                if (!tableInfo12.equals(found12)) {
                    StringBuilder sb12 = new StringBuilder();
                    sb12.append("eventtags(com.evdabex.data.local.model.EventTagsEntity).\n Expected:\n");
                    sb12.append(tableInfo12);
                    sb12.append("\n Found:\n");
                    sb12.append(found12);
                    return new RoomOpenHelper.ValidationResult(false, sb12.toString());
                }
                HashMap hashMap13 = new HashMap(11);
                hashMap13.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
                hashMap13.put("client_uuid", new TableInfo.Column("client_uuid", "TEXT", false, 0, null, 1));
                hashMap13.put("public_id", new TableInfo.Column("public_id", "TEXT", false, 0, null, 1));
                hashMap13.put("recorded_at", new TableInfo.Column("recorded_at", "TEXT", false, 0, null, 1));
                hashMap13.put("created_at", new TableInfo.Column("created_at", "TEXT", false, 0, null, 1));
                hashMap13.put("deleted_at", new TableInfo.Column("deleted_at", "TEXT", false, 0, null, 1));
                hashMap13.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                hashMap13.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, 1));
                hashMap13.put("time_offset", new TableInfo.Column("time_offset", "INTEGER", false, 0, null, 1));
                hashMap13.put("updated_at", new TableInfo.Column("updated_at", "TEXT", false, 0, null, 1));
                hashMap13.put("dirty", new TableInfo.Column("dirty", "INTEGER", false, 0, null, 1));
                HashSet hashSet25 = new HashSet(0);
                HashSet hashSet26 = new HashSet(1);
                hashSet26.add(new TableInfo.Index("notes_records_client_uuid_IDX", true, Arrays.asList(new String[]{"client_uuid"}), Arrays.asList(new String[]{"ASC"})));
                TableInfo tableInfo13 = new TableInfo("notes_records", hashMap13, hashSet25, hashSet26);
                TableInfo found13 = TableInfo.read(supportSQLiteDatabase, "notes_records");
                if (!tableInfo13.equals(found13)) {
                    StringBuilder sb13 = new StringBuilder();
                    sb13.append("notes_records(com.evdabex.data.local.model.NotesEntity).\n Expected:\n");
                    sb13.append(tableInfo13);
                    sb13.append("\n Found:\n");
                    sb13.append(found13);
                    return new RoomOpenHelper.ValidationResult(false, sb13.toString());
                }
                HashMap hashMap14 = new HashMap(12);
                hashMap14.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
                hashMap14.put("oo_public_id", new TableInfo.Column("oo_public_id", "TEXT", false, 0, null, 1));
                hashMap14.put("oo_ecg_id", new TableInfo.Column("oo_ecg_id", "TEXT", false, 0, null, 1));
                hashMap14.put("oo_overread_id", new TableInfo.Column("oo_overread_id", "TEXT", false, 0, null, 1));
                hashMap14.put("oo_state", new TableInfo.Column("oo_state", "INTEGER", false, 0, null, 1));
                hashMap14.put("oo_statement", new TableInfo.Column("oo_statement", "TEXT", false, 0, null, 1));
                // oo_severity is the only orders column besides the key with a true not-null flag.
                // This matches it being the only column declared NOT NULL there.
                hashMap14.put("oo_severity", new TableInfo.Column("oo_severity", "INTEGER", true, 0, null, 1));
                hashMap14.put("oo_analysis_tokens", new TableInfo.Column("oo_analysis_tokens", "TEXT", false, 0, null, 1));
                hashMap14.put("oo_date_of_order", new TableInfo.Column("oo_date_of_order", "INTEGER", false, 0, null, 1));
                hashMap14.put("oo_date_of_report", new TableInfo.Column("oo_date_of_report", "INTEGER", false, 0, null, 1));
                hashMap14.put("unlock_type", new TableInfo.Column("unlock_type", "TEXT", false, 0, null, 1));
                hashMap14.put("oo_is_auto_overread", new TableInfo.Column("oo_is_auto_overread", "INTEGER", false, 0, null, 1));
                HashSet hashSet27 = new HashSet(1);
                // orders links to ecg through server_id, not _id, so the referenced column list
                // names server_id to match the SQL in createAllTables().
                hashSet27.add(new TableInfo.ForeignKey("ecg", "CASCADE", "NO ACTION", Arrays.asList(new String[]{"oo_ecg_id"}), Arrays.asList(new String[]{"server_id"})));
                HashSet hashSet28 = new HashSet(3);
                hashSet28.add(new TableInfo.Index("orders_oo_public_id_IDX", true, Arrays.asList(new String[]{"oo_public_id"}), Arrays.asList(new String[]{"ASC"})));
                hashSet28.add(new TableInfo.Index("orders_oo_ecg_id_IDX", false, Arrays.asList(new String[]{"oo_ecg_id"}), Arrays.asList(new String[]{"ASC"})));
                hashSet28.add(new TableInfo.Index("orders_oo_overread_id_IDX", false, Arrays.asList(new String[]{"oo_overread_id"}), Arrays.asList(new String[]{"ASC"})));
                TableInfo tableInfo14 = new TableInfo("orders", hashMap14, hashSet27, hashSet28);
                TableInfo found14 = TableInfo.read(supportSQLiteDatabase, "orders");
                if (!tableInfo14.equals(found14)) {
                    StringBuilder sb14 = new StringBuilder();
                    sb14.append("orders(com.evdabex.data.local.model.OrdersEntity).\n Expected:\n");
                    sb14.append(tableInfo14);
                    sb14.append("\n Found:\n");
                    sb14.append(found14);
                    return new RoomOpenHelper.ValidationResult(false, sb14.toString());
                }
                HashMap hashMap15 = new HashMap(3);
                // Like analysis_terms, this key is expected not-null because the CREATE text adds
                // NOT NULL to the AUTOINCREMENT key.
                hashMap15.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                hashMap15.put("op_id", new TableInfo.Column("op_id", "TEXT", false, 0, null, 1));
                hashMap15.put("op_logo_url", new TableInfo.Column("op_logo_url", "TEXT", false, 0, null, 1));
                HashSet hashSet29 = new HashSet(0);
                HashSet hashSet30 = new HashSet(1);
                hashSet30.add(new TableInfo.Index("overread_partners_op_id_IDX", true, Arrays.asList(new String[]{"op_id"}), Arrays.asList(new String[]{"ASC"})));
                TableInfo tableInfo15 = new TableInfo("overread_partners", hashMap15, hashSet29, hashSet30);
                TableInfo found15 = TableInfo.read(supportSQLiteDatabase, "overread_partners");
                if (!tableInfo15.equals(found15)) {
                    StringBuilder sb15 = new StringBuilder();
                    sb15.append("overread_partners(com.evdabex.data.local.model.OverreadPartnersEntity).\n Expected:\n");
                    sb15.append(tableInfo15);
                    sb15.append("\n Found:\n");
                    sb15.append(found15);
                    return new RoomOpenHelper.ValidationResult(false, sb15.toString());
                }
                HashMap hashMap16 = new HashMap(8);
                hashMap16.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                hashMap16.put("ot_public_id", new TableInfo.Column("ot_public_id", "TEXT", false, 0, null, 1));
                hashMap16.put("ot_partner_id", new TableInfo.Column("ot_partner_id", "TEXT", false, 0, null, 1));
                hashMap16.put("ot_display_name", new TableInfo.Column("ot_display_name", "TEXT", false, 0, null, 1));
                hashMap16.put("ot_description", new TableInfo.Column("ot_description", "TEXT", false, 0, null, 1));
                hashMap16.put("ot_price", new TableInfo.Column("ot_price", "REAL", false, 0, null, 1));
                hashMap16.put("ot_currency", new TableInfo.Column("ot_currency", "TEXT", false, 0, null, 1));
                hashMap16.put("ot_marketing_label", new TableInfo.Column("ot_marketing_label", "TEXT", false, 0, null, 1));
                HashSet hashSet31 = new HashSet(0);
                HashSet hashSet32 = new HashSet(1);
                hashSet32.add(new TableInfo.Index("overread_types_ot_public_id_IDX", true, Arrays.asList(new String[]{"ot_public_id"}), Arrays.asList(new String[]{"ASC"})));
                TableInfo tableInfo16 = new TableInfo("overread_types", hashMap16, hashSet31, hashSet32);
                TableInfo found16 = TableInfo.read(supportSQLiteDatabase, "overread_types");
                if (!tableInfo16.equals(found16)) {
                    StringBuilder sb16 = new StringBuilder();
                    sb16.append("overread_types(com.evdabex.data.local.model.OverreadTypesEntity).\n Expected:\n");
                    sb16.append(tableInfo16);
                    sb16.append("\n Found:\n");
                    sb16.append(found16);
                    return new RoomOpenHelper.ValidationResult(false, sb16.toString());
                }
                HashMap hashMap17 = new HashMap(13);
                hashMap17.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
                hashMap17.put("client_uuid", new TableInfo.Column("client_uuid", "TEXT", false, 0, null, 1));
                hashMap17.put("public_id", new TableInfo.Column("public_id", "TEXT", false, 0, null, 1));
                hashMap17.put("recorded_at", new TableInfo.Column("recorded_at", "TEXT", false, 0, null, 1));
                hashMap17.put("created_at", new TableInfo.Column("created_at", "TEXT", false, 0, null, 1));
                hashMap17.put("deleted_at", new TableInfo.Column("deleted_at", "TEXT", false, 0, null, 1));
                hashMap17.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                // duration is checked as TEXT here, matching symptoms_records, while
                // activity_records expects INTEGER for a column of the same name.
                hashMap17.put("duration", new TableInfo.Column("duration", "TEXT", false, 0, null, 1));
                hashMap17.put("severity", new TableInfo.Column("severity", "INTEGER", false, 0, null, 1));
                hashMap17.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, 1));
                hashMap17.put("time_offset", new TableInfo.Column("time_offset", "INTEGER", false, 0, null, 1));
                hashMap17.put("updated_at", new TableInfo.Column("updated_at", "TEXT", false, 0, null, 1));
                hashMap17.put("dirty", new TableInfo.Column("dirty", "INTEGER", false, 0, null, 1));
                HashSet hashSet33 = new HashSet(0);
                HashSet hashSet34 = new HashSet(1);
                hashSet34.add(new TableInfo.Index("symptoms_records_client_uuid_IDX", true, Arrays.asList(new String[]{"client_uuid"}), Arrays.asList(new String[]{"ASC"})));
                TableInfo tableInfo17 = new TableInfo("symptoms_records", hashMap17, hashSet33, hashSet34);
                TableInfo found17 = TableInfo.read(supportSQLiteDatabase, "symptoms_records");
                if (!tableInfo17.equals(found17)) {
                    StringBuilder sb17 = new StringBuilder();
                    sb17.append("symptoms_records(com.evdabex.data.local.model.SymptomsEntity).\n Expected:\n");
                    sb17.append(tableInfo17);
                    sb17.append("\n Found:\n");
                    sb17.append(found17);
                    return new RoomOpenHelper.ValidationResult(false, sb17.toString());
                }
                HashMap hashMap18 = new HashMap(6);
                hashMap18.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
                hashMap18.put("tc_display_index", new TableInfo.Column("tc_display_index", "INTEGER", false, 0, null, 1));
                hashMap18.put("tc_name", new TableInfo.Column("tc_name", "TEXT", false, 0, null, 1));
                hashMap18.put("tc_public_id", new TableInfo.Column("tc_public_id", "TEXT", false, 0, null, 1));
                hashMap18.put("tc_add_tag_text", new TableInfo.Column("tc_add_tag_text", "TEXT", false, 0, null, 1));
                hashMap18.put("tc_deleted", new TableInfo.Column("tc_deleted", "INTEGER", true, 0, null, 1));
                HashSet hashSet35 = new HashSet(0);
                HashSet hashSet36 = new HashSet(1);
                hashSet36.add(new TableInfo.Index("tagcategories_tc_public_id_IDX", true, Arrays.asList(new String[]{"tc_public_id"}), Arrays.asList(new String[]{"ASC"})));
                TableInfo tableInfo18 = new TableInfo("tagcategories", hashMap18, hashSet35, hashSet36);
                TableInfo found18 = TableInfo.read(supportSQLiteDatabase, "tagcategories");
                if (!tableInfo18.equals(found18)) {
                    StringBuilder sb18 = new StringBuilder();
                    sb18.append("tagcategories(com.evdabex.data.local.model.TagCategory).\n Expected:\n");
                    sb18.append(tableInfo18);
                    sb18.append("\n Found:\n");
                    sb18.append(found18);
                    return new RoomOpenHelper.ValidationResult(false, sb18.toString());
                }
                HashMap hashMap19 = new HashMap(11);
                hashMap19.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
                hashMap19.put("tg_display_name", new TableInfo.Column("tg_display_name", "TEXT", false, 0, null, 1));
                hashMap19.put("tg_category_public_id", new TableInfo.Column("tg_category_public_id", "TEXT", false, 0, null, 1));
                hashMap19.put("tg_public_id", new TableInfo.Column("tg_public_id", "TEXT", false, 0, null, 1));
                hashMap19.put("tg_local_id", new TableInfo.Column("tg_local_id", "TEXT", false, 0, null, 1));
                // The six tg_ flags set to true match the six columns declared NOT NULL on tags.
                // recent_used_tags repeats the same six further down.
                hashMap19.put("tg_user_generated", new TableInfo.Column("tg_user_generated", "INTEGER", true, 0, null, 1));
                hashMap19.put("tg_ricent_use", new TableInfo.Column("tg_ricent_use", "INTEGER", true, 0, null, 1));
                hashMap19.put("tg_sync_status", new TableInfo.Column("tg_sync_status", "INTEGER", true, 0, null, 1));
                hashMap19.put("tg_dirty", new TableInfo.Column("tg_dirty", "INTEGER", true, 0, null, 1));
                hashMap19.put("tg_deleted", new TableInfo.Column("tg_deleted", "INTEGER", true, 0, null, 1));
                hashMap19.put("tg_last_modified", new TableInfo.Column("tg_last_modified", "INTEGER", true, 0, null, 1));
                HashSet hashSet37 = new HashSet(1);
                // This expects tags.tg_category_public_id to reference tagcategories.tc_public_id
                // with CASCADE on delete and NO ACTION on update, following the argument order the
                // existing comments describe for eventtags.
                hashSet37.add(new TableInfo.ForeignKey("tagcategories", "CASCADE", "NO ACTION", Arrays.asList(new String[]{"tg_category_public_id"}), Arrays.asList(new String[]{"tc_public_id"})));
                HashSet hashSet38 = new HashSet(2);
                hashSet38.add(new TableInfo.Index("tags_tg_public_id_IDX", true, Arrays.asList(new String[]{"tg_public_id"}), Arrays.asList(new String[]{"ASC"})));
                hashSet38.add(new TableInfo.Index("tags_tg_category_public_id_IDX", false, Arrays.asList(new String[]{"tg_category_public_id"}), Arrays.asList(new String[]{"ASC"})));
                TableInfo tableInfo19 = new TableInfo("tags", hashMap19, hashSet37, hashSet38);
                TableInfo found19 = TableInfo.read(supportSQLiteDatabase, "tags");
                if (!tableInfo19.equals(found19)) {
                    StringBuilder sb19 = new StringBuilder();
                    sb19.append("tags(com.evdabex.data.local.model.TagsEntity).\n Expected:\n");
                    sb19.append(tableInfo19);
                    sb19.append("\n Found:\n");
                    sb19.append(found19);
                    return new RoomOpenHelper.ValidationResult(false, sb19.toString());
                }
                HashMap hashMap20 = new HashMap(14);
                hashMap20.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
                hashMap20.put("client_uuid", new TableInfo.Column("client_uuid", "TEXT", false, 0, null, 1));
                hashMap20.put("source", new TableInfo.Column("source", "TEXT", false, 0, null, 1));
                // weight and height are expected as TEXT, as declared for weight_records. The REAL
                // entries of the same names under ecg belong to a different table and are checked
                // separately.
                hashMap20.put("weight", new TableInfo.Column("weight", "TEXT", false, 0, null, 1));
                hashMap20.put("height", new TableInfo.Column("height", "TEXT", false, 0, null, 1));
                hashMap20.put("notes", new TableInfo.Column("notes", "TEXT", false, 0, null, 1));
                hashMap20.put("recorded_at", new TableInfo.Column("recorded_at", "TEXT", false, 0, null, 1));
                hashMap20.put("recorded_at_offset", new TableInfo.Column("recorded_at_offset", "INTEGER", false, 0, null, 1));
                hashMap20.put("is_healthkit", new TableInfo.Column("is_healthkit", "INTEGER", false, 0, null, 1));
                hashMap20.put("is_google_fit", new TableInfo.Column("is_google_fit", "INTEGER", false, 0, null, 1));
                hashMap20.put("deleted_at", new TableInfo.Column("deleted_at", "TEXT", false, 0, null, 1));
                hashMap20.put("public_id", new TableInfo.Column("public_id", "TEXT", false, 0, null, 1));
                hashMap20.put("dirty", new TableInfo.Column("dirty", "INTEGER", false, 0, null, 1));
                hashMap20.put("starred", new TableInfo.Column("starred", "INTEGER", false, 0, null, 1));
                HashSet hashSet39 = new HashSet(0);
                HashSet hashSet40 = new HashSet(1);
                hashSet40.add(new TableInfo.Index("weight_records_client_uuid_IDX", true, Arrays.asList(new String[]{"client_uuid"}), Arrays.asList(new String[]{"ASC"})));
                TableInfo tableInfo20 = new TableInfo("weight_records", hashMap20, hashSet39, hashSet40);
                TableInfo found20 = TableInfo.read(supportSQLiteDatabase, "weight_records");
                if (!tableInfo20.equals(found20)) {
                    StringBuilder sb20 = new StringBuilder();
                    sb20.append("weight_records(com.evdabex.data.local.model.WeightEntity).\n Expected:\n");
                    sb20.append(tableInfo20);
                    sb20.append("\n Found:\n");
                    sb20.append(found20);
                    return new RoomOpenHelper.ValidationResult(false, sb20.toString());
                }
                HashMap hashMap21 = new HashMap(12);
                // Every column of cholesterol except public_id and the three timestamps is
                // expected not-null, mirroring the NOT NULL declarations on its key, client_id and
                // numeric columns.
                hashMap21.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                hashMap21.put("public_id", new TableInfo.Column("public_id", "TEXT", false, 0, null, 1));
                hashMap21.put("client_id", new TableInfo.Column("client_id", "TEXT", true, 0, null, 1));
                hashMap21.put("created_at", new TableInfo.Column("created_at", "TEXT", false, 0, null, 1));
                hashMap21.put("updated_at", new TableInfo.Column("updated_at", "TEXT", false, 0, null, 1));
                hashMap21.put("deleted_at", new TableInfo.Column("deleted_at", "TEXT", false, 0, null, 1));
                hashMap21.put("time_offset", new TableInfo.Column("time_offset", "INTEGER", true, 0, null, 1));
                hashMap21.put("low_dl", new TableInfo.Column("low_dl", "REAL", true, 0, null, 1));
                hashMap21.put("high_dl", new TableInfo.Column("high_dl", "REAL", true, 0, null, 1));
                hashMap21.put("total", new TableInfo.Column("total", "REAL", true, 0, null, 1));
                hashMap21.put("triglycerides", new TableInfo.Column("triglycerides", "REAL", true, 0, null, 1));
                hashMap21.put("dirty", new TableInfo.Column("dirty", "INTEGER", true, 0, null, 1));
                HashSet hashSet41 = new HashSet(0);
                HashSet hashSet42 = new HashSet(1);
                hashSet42.add(new TableInfo.Index("cholesterol_client_id_IDX", true, Arrays.asList(new String[]{"client_id"}), Arrays.asList(new String[]{"ASC"})));
                TableInfo tableInfo21 = new TableInfo("cholesterol", hashMap21, hashSet41, hashSet42);
                TableInfo found21 = TableInfo.read(supportSQLiteDatabase, "cholesterol");
                if (!tableInfo21.equals(found21)) {
                    StringBuilder sb21 = new StringBuilder();
                    sb21.append("cholesterol(com.evdabex.data.local.model.CholesterolEntity).\n Expected:\n");
                    sb21.append(tableInfo21);
                    sb21.append("\n Found:\n");
                    sb21.append(found21);
                    return new RoomOpenHelper.ValidationResult(false, sb21.toString());
                }
                HashMap hashMap22 = new HashMap(10);
                hashMap22.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                hashMap22.put("public_id", new TableInfo.Column("public_id", "TEXT", false, 0, null, 1));
                hashMap22.put("client_id", new TableInfo.Column("client_id", "TEXT", true, 0, null, 1));
                hashMap22.put("created_at", new TableInfo.Column("created_at", "TEXT", false, 0, null, 1));
                hashMap22.put("updated_at", new TableInfo.Column("updated_at", "TEXT", false, 0, null, 1));
                hashMap22.put("deleted_at", new TableInfo.Column("deleted_at", "TEXT", false, 0, null, 1));
                hashMap22.put("time_offset", new TableInfo.Column("time_offset", "INTEGER", true, 0, null, 1));
                hashMap22.put("total", new TableInfo.Column("total", "REAL", true, 0, null, 1));
                hashMap22.put("hb_a1c", new TableInfo.Column("hb_a1c", "REAL", true, 0, null, 1));
                hashMap22.put("dirty", new TableInfo.Column("dirty", "INTEGER", true, 0, null, 1));
                HashSet hashSet43 = new HashSet(0);
                HashSet hashSet44 = new HashSet(1);
                hashSet44.add(new TableInfo.Index("blood_sugar_client_id_IDX", true, Arrays.asList(new String[]{"client_id"}), Arrays.asList(new String[]{"ASC"})));
                TableInfo tableInfo22 = new TableInfo("blood_sugar", hashMap22, hashSet43, hashSet44);
                TableInfo found22 = TableInfo.read(supportSQLiteDatabase, "blood_sugar");
                if (!tableInfo22.equals(found22)) {
                    StringBuilder sb22 = new StringBuilder();
                    sb22.append("blood_sugar(com.evdabex.data.local.model.BloodSugarEntity).\n Expected:\n");
                    sb22.append(tableInfo22);
                    sb22.append("\n Found:\n");
                    sb22.append(found22);
                    return new RoomOpenHelper.ValidationResult(false, sb22.toString());
                }
                HashMap hashMap23 = new HashMap(10);
                hashMap23.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                // Column names are compared exactly, so the camelCase clientId must keep this
                // spelling. A snake_case client_id in the live table would count as a different
                // column.
                hashMap23.put("clientId", new TableInfo.Column("clientId", "TEXT", true, 0, null, 1));
                hashMap23.put("publicId", new TableInfo.Column("publicId", "TEXT", false, 0, null, 1));
                hashMap23.put("createdAt", new TableInfo.Column("createdAt", "TEXT", false, 0, null, 1));
                hashMap23.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", false, 0, null, 1));
                hashMap23.put("deletedAt", new TableInfo.Column("deletedAt", "TEXT", false, 0, null, 1));
                hashMap23.put("recordedAt", new TableInfo.Column("recordedAt", "TEXT", false, 0, null, 1));
                hashMap23.put("timeOffset", new TableInfo.Column("timeOffset", "INTEGER", true, 0, null, 1));
                hashMap23.put("medication_allergies", new TableInfo.Column("medication_allergies", "TEXT", false, 0, null, 1));
                hashMap23.put("dirty", new TableInfo.Column("dirty", "INTEGER", true, 0, null, 1));
                HashSet hashSet45 = new HashSet(0);
                HashSet hashSet46 = new HashSet(1);
                hashSet46.add(new TableInfo.Index("medication_allergies_record_clientId_IDX", true, Arrays.asList(new String[]{"clientId"}), Arrays.asList(new String[]{"ASC"})));
                TableInfo tableInfo23 = new TableInfo("medication_allergies_record", hashMap23, hashSet45, hashSet46);
                TableInfo found23 = TableInfo.read(supportSQLiteDatabase, "medication_allergies_record");
                if (!tableInfo23.equals(found23)) {
                    StringBuilder sb23 = new StringBuilder();
                    sb23.append("medication_allergies_record(com.evdabex.data.local.model.MedicationAllergiesEntity).\n Expected:\n");
                    sb23.append(tableInfo23);
                    sb23.append("\n Found:\n");
                    sb23.append(found23);
                    return new RoomOpenHelper.ValidationResult(false, sb23.toString());
                }
                HashMap hashMap24 = new HashMap(11);
                hashMap24.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                hashMap24.put("client_id", new TableInfo.Column("client_id", "TEXT", true, 0, null, 1));
                hashMap24.put("public_id", new TableInfo.Column("public_id", "TEXT", false, 0, null, 1));
                hashMap24.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, 1));
                hashMap24.put("created_at", new TableInfo.Column("created_at", "TEXT", false, 0, null, 1));
                hashMap24.put("updated_at", new TableInfo.Column("updated_at", "TEXT", false, 0, null, 1));
                hashMap24.put("deleted_at", new TableInfo.Column("deleted_at", "TEXT", false, 0, null, 1));
                hashMap24.put("time_offset", new TableInfo.Column("time_offset", "INTEGER", true, 0, null, 1));
                hashMap24.put("surgery_name", new TableInfo.Column("surgery_name", "TEXT", false, 0, null, 1));
                hashMap24.put("surgery_date", new TableInfo.Column("surgery_date", "TEXT", false, 0, null, 1));
                hashMap24.put("dirty", new TableInfo.Column("dirty", "INTEGER", true, 0, null, 1));
                HashSet hashSet47 = new HashSet(0);
                HashSet hashSet48 = new HashSet(1);
                hashSet48.add(new TableInfo.Index("surgical_history_client_id_IDX", true, Arrays.asList(new String[]{"client_id"}), Arrays.asList(new String[]{"ASC"})));
                TableInfo tableInfo24 = new TableInfo("surgical_history", hashMap24, hashSet47, hashSet48);
                TableInfo found24 = TableInfo.read(supportSQLiteDatabase, "surgical_history");
                if (!tableInfo24.equals(found24)) {
                    StringBuilder sb24 = new StringBuilder();
                    sb24.append("surgical_history(com.evdabex.data.local.model.SurgicalEntity).\n Expected:\n");
                    sb24.append(tableInfo24);
                    sb24.append("\n Found:\n");
                    sb24.append(found24);
                    return new RoomOpenHelper.ValidationResult(false, sb24.toString());
                }
                HashMap hashMap25 = new HashMap(10);
                hashMap25.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                hashMap25.put("clientId", new TableInfo.Column("clientId", "TEXT", true, 0, null, 1));
                hashMap25.put("createdAt", new TableInfo.Column("createdAt", "TEXT", false, 0, null, 1));
                hashMap25.put("deletedAt", new TableInfo.Column("deletedAt", "TEXT", false, 0, null, 1));
                hashMap25.put("dosage", new TableInfo.Column("dosage", "TEXT", false, 0, null, 1));
                hashMap25.put("dosageUnit", new TableInfo.Column("dosageUnit", "TEXT", false, 0, null, 1));
                hashMap25.put("drugName", new TableInfo.Column("drugName", "TEXT", false, 0, null, 1));
                hashMap25.put("publicId", new TableInfo.Column("publicId", "TEXT", false, 0, null, 1));
                hashMap25.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", false, 0, null, 1));
                hashMap25.put("dirty", new TableInfo.Column("dirty", "INTEGER", true, 0, null, 1));
                HashSet hashSet49 = new HashSet(0);
                HashSet hashSet50 = new HashSet(1);
                hashSet50.add(new TableInfo.Index("medications_clientId_IDX", true, Arrays.asList(new String[]{"clientId"}), Arrays.asList(new String[]{"ASC"})));
                TableInfo tableInfo25 = new TableInfo("medications", hashMap25, hashSet49, hashSet50);
                TableInfo found25 = TableInfo.read(supportSQLiteDatabase, "medications");
                if (!tableInfo25.equals(found25)) {
                    StringBuilder sb25 = new StringBuilder();
                    sb25.append("medications(com.evdabex.data.local.model.MedicationsEntity).\n Expected:\n");
                    sb25.append(tableInfo25);
                    sb25.append("\n Found:\n");
                    sb25.append(found25);
                    return new RoomOpenHelper.ValidationResult(false, sb25.toString());
                }
                HashMap hashMap26 = new HashMap(21);
                hashMap26.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                hashMap26.put("public_id", new TableInfo.Column("public_id", "TEXT", false, 0, null, 1));
                // In health_detail_progress, created_at and updated_at are NOT NULL, unlike the
                // timestamp columns of most other tables here, which are nullable.
                hashMap26.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, 1));
                hashMap26.put("updated_at", new TableInfo.Column("updated_at", "TEXT", true, 0, null, 1));
                hashMap26.put("client_id", new TableInfo.Column("client_id", "TEXT", true, 0, null, 1));
                hashMap26.put("dirty", new TableInfo.Column("dirty", "INTEGER", true, 0, null, 1));
                hashMap26.put("surgical_historylast_viewed", new TableInfo.Column("surgical_historylast_viewed", "TEXT", false, 0, null, 1));
                hashMap26.put("surgical_historylast_updated", new TableInfo.Column("surgical_historylast_updated", "TEXT", false, 0, null, 1));
                hashMap26.put("surgical_historytime_offset", new TableInfo.Column("surgical_historytime_offset", "INTEGER", false, 0, null, 1));
                hashMap26.put("medicationslast_viewed", new TableInfo.Column("medicationslast_viewed", "TEXT", false, 0, null, 1));
                hashMap26.put("medicationslast_updated", new TableInfo.Column("medicationslast_updated", "TEXT", false, 0, null, 1));
                hashMap26.put("medicationstime_offset", new TableInfo.Column("medicationstime_offset", "INTEGER", false, 0, null, 1));
                hashMap26.put("medication_allergieslast_viewed", new TableInfo.Column("medication_allergieslast_viewed", "TEXT", false, 0, null, 1));
                hashMap26.put("medication_allergieslast_updated", new TableInfo.Column("medication_allergieslast_updated", "TEXT", false, 0, null, 1));
                hashMap26.put("medication_allergiestime_offset", new TableInfo.Column("medication_allergiestime_offset", "INTEGER", false, 0, null, 1));
                hashMap26.put("family_historylast_viewed", new TableInfo.Column("family_historylast_viewed", "TEXT", false, 0, null, 1));
                hashMap26.put("family_historylast_updated", new TableInfo.Column("family_historylast_updated", "TEXT", false, 0, null, 1));
                hashMap26.put("family_historytime_offset", new TableInfo.Column("family_historytime_offset", "INTEGER", false, 0, null, 1));
                hashMap26.put("medical_conditionslast_viewed", new TableInfo.Column("medical_conditionslast_viewed", "TEXT", false, 0, null, 1));
                hashMap26.put("medical_conditionslast_updated", new TableInfo.Column("medical_conditionslast_updated", "TEXT", false, 0, null, 1));
                hashMap26.put("medical_conditionstime_offset", new TableInfo.Column("medical_conditionstime_offset", "INTEGER", false, 0, null, 1));
                HashSet hashSet51 = new HashSet(0);
                HashSet hashSet52 = new HashSet(1);
                hashSet52.add(new TableInfo.Index("health_detail_progress_client_id_IDX", true, Arrays.asList(new String[]{"client_id"}), Arrays.asList(new String[]{"ASC"})));
                TableInfo tableInfo26 = new TableInfo("health_detail_progress", hashMap26, hashSet51, hashSet52);
                TableInfo found26 = TableInfo.read(supportSQLiteDatabase, "health_detail_progress");
                if (!tableInfo26.equals(found26)) {
                    StringBuilder sb26 = new StringBuilder();
                    sb26.append("health_detail_progress(com.evdabex.data.local.model.HealthDetailsProgressEntity).\n Expected:\n");
                    sb26.append(tableInfo26);
                    sb26.append("\n Found:\n");
                    sb26.append(found26);
                    return new RoomOpenHelper.ValidationResult(false, sb26.toString());
                }
                HashMap hashMap27 = new HashMap(3);
                hashMap27.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                hashMap27.put("drug_id", new TableInfo.Column("drug_id", "TEXT", false, 0, null, 1));
                hashMap27.put("drug_name", new TableInfo.Column("drug_name", "TEXT", false, 0, null, 1));
                HashSet hashSet53 = new HashSet(0);
                HashSet hashSet54 = new HashSet(1);
                hashSet54.add(new TableInfo.Index("custom_drug_drug_id_IDX", true, Arrays.asList(new String[]{"drug_id"}), Arrays.asList(new String[]{"ASC"})));
                TableInfo tableInfo27 = new TableInfo("custom_drug", hashMap27, hashSet53, hashSet54);
                TableInfo found27 = TableInfo.read(supportSQLiteDatabase, "custom_drug");
                if (!tableInfo27.equals(found27)) {
                    StringBuilder sb27 = new StringBuilder();
                    sb27.append("custom_drug(com.evdabex.data.local.model.CustomDrugEntity).\n Expected:\n");
                    sb27.append(tableInfo27);
                    sb27.append("\n Found:\n");
                    sb27.append(found27);
                    return new RoomOpenHelper.ValidationResult(false, sb27.toString());
                }
                HashMap hashMap28 = new HashMap(9);
                // user_settings names its key id rather than _id. It is expected not-null at key
                // position 1, matching PRIMARY KEY(id) on an INTEGER NOT NULL column.
                hashMap28.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap28.put("setting", new TableInfo.Column("setting", "TEXT", false, 0, null, 1));
                hashMap28.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, 1));
                hashMap28.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, 1));
                hashMap28.put("created_at", new TableInfo.Column("created_at", "TEXT", false, 0, null, 1));
                hashMap28.put("uploaded_at", new TableInfo.Column("uploaded_at", "TEXT", false, 0, null, 1));
                hashMap28.put("last_shown_at", new TableInfo.Column("last_shown_at", "TEXT", false, 0, null, 1));
                hashMap28.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, 1));
                hashMap28.put("is_dirty", new TableInfo.Column("is_dirty", "INTEGER", true, 0, null, 1));
                HashSet hashSet55 = new HashSet(0);
                HashSet hashSet56 = new HashSet(1);
                // This unique index on the key column appears in createAllTables() as well, so it
                // must be expected here. Otherwise the live table's extra index would cause a
                // mismatch.
                hashSet56.add(new TableInfo.Index("user_settings_id_IDX", true, Arrays.asList(new String[]{"id"}), Arrays.asList(new String[]{"ASC"})));
                TableInfo tableInfo28 = new TableInfo("user_settings", hashMap28, hashSet55, hashSet56);
                TableInfo found28 = TableInfo.read(supportSQLiteDatabase, "user_settings");
                if (!tableInfo28.equals(found28)) {
                    StringBuilder sb28 = new StringBuilder();
                    sb28.append("user_settings(com.evdabex.data.models.UserSettings).\n Expected:\n");
                    sb28.append(tableInfo28);
                    sb28.append("\n Found:\n");
                    sb28.append(found28);
                    return new RoomOpenHelper.ValidationResult(false, sb28.toString());
                }
                HashMap hashMap29 = new HashMap(11);
                hashMap29.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
                hashMap29.put("tg_display_name", new TableInfo.Column("tg_display_name", "TEXT", false, 0, null, 1));
                hashMap29.put("tg_category_public_id", new TableInfo.Column("tg_category_public_id", "TEXT", false, 0, null, 1));
                hashMap29.put("tg_public_id", new TableInfo.Column("tg_public_id", "TEXT", false, 0, null, 1));
                hashMap29.put("tg_local_id", new TableInfo.Column("tg_local_id", "TEXT", false, 0, null, 1));
                hashMap29.put("tg_user_generated", new TableInfo.Column("tg_user_generated", "INTEGER", true, 0, null, 1));
                hashMap29.put("tg_ricent_use", new TableInfo.Column("tg_ricent_use", "INTEGER", true, 0, null, 1));
                hashMap29.put("tg_sync_status", new TableInfo.Column("tg_sync_status", "INTEGER", true, 0, null, 1));
                hashMap29.put("tg_dirty", new TableInfo.Column("tg_dirty", "INTEGER", true, 0, null, 1));
                hashMap29.put("tg_deleted", new TableInfo.Column("tg_deleted", "INTEGER", true, 0, null, 1));
                hashMap29.put("tg_last_modified", new TableInfo.Column("tg_last_modified", "INTEGER", true, 0, null, 1));
                // recent_used_tags has the same columns as tags but no foreign key and no index,
                // so both sets stay empty. Any index or foreign key later added to it in createAllTables() needs
                // a matching entry here.
                HashSet hashSet57 = new HashSet(0);
                HashSet hashSet58 = new HashSet(0);
                // Both sets are empty, so validation passes only if the live recent_used_tags has
                // no foreign keys and no indexes of its own.
                TableInfo tableInfo29 = new TableInfo("recent_used_tags", hashMap29, hashSet57, hashSet58);
                TableInfo found29 = TableInfo.read(supportSQLiteDatabase, "recent_used_tags");
                if (!tableInfo29.equals(found29)) {
                    StringBuilder sb29 = new StringBuilder();
                    sb29.append("recent_used_tags(com.evdabex.data.local.model.RecentUsedTagsEntity).\n Expected:\n");
                    sb29.append(tableInfo29);
                    sb29.append("\n Found:\n");
                    sb29.append(found29);
                    return new RoomOpenHelper.ValidationResult(false, sb29.toString());
                }
                HashMap hashMap30 = new HashMap(3);
                // TEXT primary key: the fourth argument is 1 on device and the third is true
                // because createAllTables() declares it NOT NULL. A table with no INTEGER key like this has no
                // rowid alias to autoincrement.
                hashMap30.put("device", new TableInfo.Column("device", "TEXT", true, 1, null, 1));
                hashMap30.put("clinician_review_completion_time_in_hour", new TableInfo.Column("clinician_review_completion_time_in_hour", "REAL", false, 0, null, 1));
                // supported_screen_with_order is NOT NULL while the REAL column beside it is
                // nullable. The flags here follow that split.
                hashMap30.put("supported_screen_with_order", new TableInfo.Column("supported_screen_with_order", "TEXT", true, 0, null, 1));
                HashSet hashSet59 = new HashSet(0);
                HashSet hashSet60 = new HashSet(0);
                TableInfo tableInfo30 = new TableInfo("device_config", hashMap30, hashSet59, hashSet60);
                TableInfo found30 = TableInfo.read(supportSQLiteDatabase, "device_config");
                if (!tableInfo30.equals(found30)) {
                    StringBuilder sb30 = new StringBuilder();
                    sb30.append("device_config(com.evdabex.aliveecg.stethio.model.DeviceConfig).\n Expected:\n");
                    sb30.append(tableInfo30);
                    sb30.append("\n Found:\n");
                    sb30.append(found30);
                    return new RoomOpenHelper.ValidationResult(false, sb30.toString());
                }
                HashMap hashMap31 = new HashMap(11);
                hashMap31.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
                // The four true flags on uuid, content_type, file_name and recorded_area, plus
                // is_dirty, match the NOT NULL declarations in audio_files. No index is expected,
                // matching its CREATE section.
                hashMap31.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 0, null, 1));
                hashMap31.put("steth_io_file_id", new TableInfo.Column("steth_io_file_id", "TEXT", false, 0, null, 1));
                hashMap31.put("content_type", new TableInfo.Column("content_type", "TEXT", true, 0, null, 1));
                hashMap31.put("recorded_at", new TableInfo.Column("recorded_at", "INTEGER", false, 0, null, 1));
                hashMap31.put("deleted_at", new TableInfo.Column("deleted_at", "TEXT", false, 0, null, 1));
                hashMap31.put("duration", new TableInfo.Column("duration", "INTEGER", false, 0, null, 1));
                hashMap31.put("file_name", new TableInfo.Column("file_name", "TEXT", true, 0, null, 1));
                hashMap31.put("file_size", new TableInfo.Column("file_size", "INTEGER", false, 0, null, 1));
                hashMap31.put("recorded_area", new TableInfo.Column("recorded_area", "TEXT", true, 0, null, 1));
                hashMap31.put("is_dirty", new TableInfo.Column("is_dirty", "INTEGER", true, 0, null, 1));
                HashSet hashSet61 = new HashSet(0);
                HashSet hashSet62 = new HashSet(0);
                TableInfo tableInfo31 = new TableInfo("audio_files", hashMap31, hashSet61, hashSet62);
                TableInfo found31 = TableInfo.read(supportSQLiteDatabase, "audio_files");
                if (!tableInfo31.equals(found31)) {
                    StringBuilder sb31 = new StringBuilder();
                    sb31.append("audio_files(com.evdabex.aliveecg.stethio.model.AudioFileEntity).\n Expected:\n");
                    sb31.append(tableInfo31);
                    sb31.append("\n Found:\n");
                    sb31.append(found31);
                    return new RoomOpenHelper.ValidationResult(false, sb31.toString());
                }
                HashMap hashMap32 = new HashMap(14);
                // A TEXT key that is not an INTEGER rowid alias. NOT NULL is true because
                // createAllTables() declares it, and position 1 marks it as the only key column.
                hashMap32.put("device_recording_id", new TableInfo.Column("device_recording_id", "TEXT", true, 1, null, 1));
                hashMap32.put("recorded_by", new TableInfo.Column("recorded_by", "INTEGER", true, 0, null, 1));
                hashMap32.put("tags_id", new TableInfo.Column("tags_id", "TEXT", true, 0, null, 1));
                hashMap32.put("public_recording_id", new TableInfo.Column("public_recording_id", "TEXT", false, 0, null, 1));
                hashMap32.put("recorded_at", new TableInfo.Column("recorded_at", "INTEGER", true, 0, null, 1));
                hashMap32.put("deleted_at", new TableInfo.Column("deleted_at", "TEXT", false, 0, null, 1));
                hashMap32.put("updated_at", new TableInfo.Column("updated_at", "TEXT", false, 0, null, 1));
                hashMap32.put("notes", new TableInfo.Column("notes", "TEXT", true, 0, null, 1));
                hashMap32.put("guest_details", new TableInfo.Column("guest_details", "TEXT", true, 0, null, 1));
                hashMap32.put("is_dirty", new TableInfo.Column("is_dirty", "INTEGER", true, 0, null, 1));
                // offset is expected as an INTEGER NOT NULL column, like most columns of
                // steth_io_recordings. Only public_recording_id, deleted_at and updated_at are
                // nullable there.
                hashMap32.put("offset", new TableInfo.Column("offset", "INTEGER", true, 0, null, 1));
                hashMap32.put("is_deleted", new TableInfo.Column("is_deleted", "INTEGER", true, 0, null, 1));
                hashMap32.put("recorded_on_basic", new TableInfo.Column("recorded_on_basic", "INTEGER", true, 0, null, 1));
                hashMap32.put("basic_local_storage", new TableInfo.Column("basic_local_storage", "INTEGER", true, 0, null, 1));
                HashSet hashSet63 = new HashSet(0);
                HashSet hashSet64 = new HashSet(0);
                TableInfo tableInfo32 = new TableInfo("steth_io_recordings", hashMap32, hashSet63, hashSet64);
                TableInfo found32 = TableInfo.read(supportSQLiteDatabase, "steth_io_recordings");
                if (!tableInfo32.equals(found32)) {
                    StringBuilder sb32 = new StringBuilder();
                    sb32.append("steth_io_recordings(com.evdabex.aliveecg.stethio.model.StethIORecordingEntity).\n Expected:\n");
                    sb32.append(tableInfo32);
                    sb32.append("\n Found:\n");
                    sb32.append(found32);
                    return new RoomOpenHelper.ValidationResult(false, sb32.toString());
                }
                HashMap hashMap33 = new HashMap(11);
                // public_id is the TEXT key of stethio_overread_order. All other columns are
                // nullable, so only the key has a true flag.
                hashMap33.put("public_id", new TableInfo.Column("public_id", "TEXT", true, 1, null, 1));
                hashMap33.put("state", new TableInfo.Column("state", "TEXT", false, 0, null, 1));
                hashMap33.put("total_price", new TableInfo.Column("total_price", "TEXT", false, 0, null, 1));
                hashMap33.put("currency", new TableInfo.Column("currency", "TEXT", false, 0, null, 1));
                hashMap33.put("created_at", new TableInfo.Column("created_at", "INTEGER", false, 0, null, 1));
                hashMap33.put("overread_type_public_id", new TableInfo.Column("overread_type_public_id", "TEXT", false, 0, null, 1));
                hashMap33.put("recording_public_id", new TableInfo.Column("recording_public_id", "TEXT", false, 0, null, 1));
                hashMap33.put("is_overread_credit_used", new TableInfo.Column("is_overread_credit_used", "INTEGER", false, 0, null, 1));
                hashMap33.put("report_analysis", new TableInfo.Column("report_analysis", "TEXT", false, 0, null, 1));
                hashMap33.put("diagnosed_severity", new TableInfo.Column("diagnosed_severity", "TEXT", false, 0, null, 1));
                hashMap33.put("report_completed_at", new TableInfo.Column("report_completed_at", "INTEGER", false, 0, null, 1));
                HashSet hashSet65 = new HashSet(0);
                HashSet hashSet66 = new HashSet(0);
                TableInfo tableInfo33 = new TableInfo("stethio_overread_order", hashMap33, hashSet65, hashSet66);
                TableInfo found33 = TableInfo.read(supportSQLiteDatabase, "stethio_overread_order");
                if (!tableInfo33.equals(found33)) {
                    StringBuilder sb33 = new StringBuilder();
                    sb33.append("stethio_overread_order(com.evdabex.aliveecg.stethio.model.StethIoOverReadOrderEntity).\n Expected:\n");
                    sb33.append(tableInfo33);
                    sb33.append("\n Found:\n");
                    sb33.append(found33);
                    return new RoomOpenHelper.ValidationResult(false, sb33.toString());
                }
                HashMap hashMap34 = new HashMap(2);
                // sn is the TEXT key and allowed_plans the single nullable column. There are no
                // foreign keys or indexes to compare.
                hashMap34.put("sn", new TableInfo.Column("sn", "TEXT", true, 1, null, 1));
                hashMap34.put("allowed_plans", new TableInfo.Column("allowed_plans", "TEXT", false, 0, null, 1));
                HashSet hashSet67 = new HashSet(0);
                HashSet hashSet68 = new HashSet(0);
                TableInfo tableInfo34 = new TableInfo("sn_locked_devices", hashMap34, hashSet67, hashSet68);
                TableInfo found34 = TableInfo.read(supportSQLiteDatabase, "sn_locked_devices");
                if (!tableInfo34.equals(found34)) {
                    StringBuilder sb34 = new StringBuilder();
                    sb34.append("sn_locked_devices(com.evdabex.data.local.model.SnDeviceLockEntity).\n Expected:\n");
                    sb34.append(tableInfo34);
                    sb34.append("\n Found:\n");
                    sb34.append(found34);
                    return new RoomOpenHelper.ValidationResult(false, sb34.toString());
                }
                // Reached only when all 34 tables matched. A passing result lets RoomOpenHelper
                // finish opening the database.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "001155e2fee767c4338ff03328a13b89", "d5cf2e00b9281147bb926bf4333d63a3");
        // The configuration carries the context, the file name from the Room builder, and the
        // RoomOpenHelper as its callback. That is how creation, migration, validation and open
        // events reach the Delegate above. A null name gives an in-memory database.
        SupportSQLiteOpenHelper.Configuration configuration = SupportSQLiteOpenHelper.Configuration.builder(databaseConfiguration.context).name(databaseConfiguration.name).callback(roomOpenHelper).build();
        // The helper is built by the factory chosen on the Room builder rather than a fixed
        // implementation, so tests or other SQLite backends can supply their own.
        return databaseConfiguration.sqliteOpenHelperFactory.create(configuration);
    }

    /**
     * An empty set means no auto-migration spec classes need to be supplied on the builder.
     */
    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // A new empty set is returned on each call.
        return new HashSet();
    }

    /**
     * No auto-migrations are generated. Moving an older file to version 51 depends on migrations
     * added to the builder, or on a destructive fallback that runs dropAllTables() then
     * createAllTables().
     */
    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> map) {
        // The map argument is not used, since there are no auto-migrations to build from it.
        return new ArrayList();
    }

    // Lazily creates the DAO with double-checked locking.
    @Override
    public AppDao appDao() {
        // The local variable carries the instance out of the synchronized block, so the method
        // returns the value read under the lock without reading the volatile field again.
        AppDao appDao;
        // Fast path: once the DAO exists, callers get it without taking the lock.
        if (this.dao != null) {
            return this.dao;
        }
        // Locking on the database object makes threads that both saw null build the DAO one at a
        // time.
        synchronized (this) {
            // The second check inside the lock stops a thread that waited from replacing the
            // instance another thread just created. Every caller therefore gets the same
            // RecordDaoImpl.
            if (this.dao == null) {
                this.dao = new RecordDaoImpl(this);
            }
            // Reads the field while still holding the lock, so the value returned is the one set
            // by this thread or by the thread that won the race.
            appDao = this.dao;
        }
        return appDao;
    }
}
