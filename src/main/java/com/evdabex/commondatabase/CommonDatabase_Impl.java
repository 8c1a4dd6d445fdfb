/*
 * Creates, opens, checks and empties a version 3 SQLite database of seven tables through Room.
 * createOpenHelper hands a RoomOpenHelper delegate to the configured SQLite helper factory. On
 * first creation the delegate builds the tables, and on a destructive migration it drops them. On
 * open it compares every table with an expected column layout and passes lifecycle events to the
 * registered callbacks. The invalidation tracker watches the same seven tables, clearAllTables
 * empties them and compacts the file, and getAutoMigrations supplies the 1→2 and 2→3 steps. Table
 * and column definitions repeat across these methods and the migrations, so they must change
 * together.
 */
package com.evdabex.commondatabase;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.util3.EkgDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CommonDatabase_Impl extends CommonDatabase {
    /**
     * Declared volatile so the double-checked lock in getCommonDatabaseDao shows other threads a
     * fully built DAO. It stays null until the first call.
     */
    private volatile CommonDatabaseDao daoInstance;

    /**
     * Builds the SQLite open helper from the Room configuration: the delegate below handles
     * creation, destructive drops, migration hooks and schema checks, and the resulting
     * RoomOpenHelper becomes the callback of a helper made by the configuration's factory.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The 3 given to the delegate is the schema version, so a file at a lower version needs
        // migration steps up to 3. The first string after the delegate must stay identical to the
        // value written into room_master_table in createAllTables, since both name the same
        // schema.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
            // Runs on a new database, and IF NOT EXISTS leaves any table already present
            // untouched. Each column list, with its NOT NULL and DEFAULT clauses, must agree with
            // the expected layout in onValidateSchema, or the check on open reports a mismatch.
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `device_plan` (`last_check_time` TEXT, `public_id` TEXT NOT NULL, `serial_number` TEXT, `plan_id` TEXT, `team_id` TEXT, `name` TEXT, `registered_at` TEXT NOT NULL, `recording_limit` INTEGER, `recordings_taken` INTEGER NOT NULL, `plan_duration_seconds` INTEGER, `checkin_duration_seconds` INTEGER NOT NULL, `status` TEXT, `expiry` TEXT, `device_updated_at` TEXT, `device_created_at` TEXT, PRIMARY KEY(`public_id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ekg` (`alg_package` TEXT, `alg_determination` TEXT, `atc_url_enhanced` TEXT NOT NULL, `atc_url_original` TEXT NOT NULL, `bpm` REAL, `inverted` INTEGER, `local_id` TEXT NOT NULL, `rec_device_serial_number` TEXT, `recorded_at` TEXT NOT NULL, `requested_qt` INTEGER NOT NULL, `alg_detail_afib_result` TEXT, `alg_detail_alg_suite_version` TEXT, `alg_detail_errors` TEXT, `alg_detail_kai_result` TEXT, `alg_detail_kai_version` TEXT, `alg_detail_noise_probability` INTEGER, `alg_detail_noise_result` TEXT, `alg_detail_nsr_result` TEXT, `alg_detail_nsr_probability` INTEGER, PRIMARY KEY(`local_id`))");
                // is_dirty has DEFAULT 0, which matches the "0" default expected for that column
                // during validation. Migration2To3 repeats the same statement, so upgraded files
                // and new files end up with the same table.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `paired_device` (`clientId` TEXT NOT NULL, `id` TEXT, `recording_device_type` TEXT NOT NULL, `address` TEXT NOT NULL, `serial` TEXT, `last_known_battery` INTEGER, `battery_last_updated` TEXT, `blacklisted_at` TEXT, `created_at` TEXT, `updated_at` TEXT, `device_name` TEXT, `is_dirty` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`clientId`))");
                // pending_symptom and pending_activity_level use an auto-incremented integer key,
                // so rows inserted without _id get fresh ids. Their ekg_local_id column is plain
                // text and is not declared as a foreign key.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `pending_symptom` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ekg_local_id` TEXT NOT NULL, `id` TEXT NOT NULL, `note` TEXT)");
                // The note column here is spelled NOTE in upper case, unlike in pending_symptom,
                // and the validation map uses the same spelling.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `pending_activity_level` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ekg_local_id` TEXT NOT NULL, `id` TEXT NOT NULL, `NOTE` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `symptom` (`created_at` TEXT, `id` TEXT NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`id`))");
                // orderID and hidden default to 0, the same defaults Migration2To3 uses when it
                // adds these columns to an existing table.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `activity_level` (`created_at` TEXT, `id` TEXT NOT NULL, `name` TEXT NOT NULL, `orderID` INTEGER NOT NULL DEFAULT 0, `hidden` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))");
                // room_master_table stores the schema identity. INSERT OR REPLACE on the fixed id
                // 42 keeps a single row at that id, overwritten on each call.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '10e2f82a4283346b0d7dcb281d8634bf')");
            }

            // Drops the seven entity tables but keeps room_master_table, then tells each
            // registered callback about the destructive migration. Callbacks run in list order,
            // and a null callback list is skipped.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `device_plan`");
                _db.execSQL("DROP TABLE IF EXISTS `ekg`");
                _db.execSQL("DROP TABLE IF EXISTS `paired_device`");
                _db.execSQL("DROP TABLE IF EXISTS `pending_symptom`");
                _db.execSQL("DROP TABLE IF EXISTS `pending_activity_level`");
                _db.execSQL("DROP TABLE IF EXISTS `symptom`");
                _db.execSQL("DROP TABLE IF EXISTS `activity_level`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            // Lets the registered callbacks act on a newly created database, one at a time in list
            // order. Nothing happens when no callback list was supplied.
            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The handle is stored before internalInitInvalidationTracker and the open
                // callbacks run, in that order.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            // Runs once the migration steps have finished and removes full-text-search sync
            // triggers from the database through DBUtil.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Checks the seven tables in the order they are created. For each, it builds the
            // expected TableInfo and compares it with TableInfo.read from the open file. The first
            // table that differs ends the check with a false result, and its message holds the
            // entity class name and both layouts, so later tables go unreported. A true result
            // comes only when all seven match.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Column arguments start with name, type, not-null flag, primary key position and
                // default value. For example, public_id is TEXT, not null and position 1 of the
                // key, while the 0 on the other columns puts them outside the key. The map
                // capacity of 15 equals this table's column count.
                final HashMap<String, TableInfo.Column> _columnsdevicePlan = new HashMap<String, TableInfo.Column>(15);
                _columnsdevicePlan.put("last_check_time", new TableInfo.Column("last_check_time", "TEXT", false, 0, null, 1));
                _columnsdevicePlan.put("public_id", new TableInfo.Column("public_id", "TEXT", true, 1, null, 1));
                _columnsdevicePlan.put("serial_number", new TableInfo.Column("serial_number", "TEXT", false, 0, null, 1));
                _columnsdevicePlan.put("plan_id", new TableInfo.Column("plan_id", "TEXT", false, 0, null, 1));
                _columnsdevicePlan.put("team_id", new TableInfo.Column("team_id", "TEXT", false, 0, null, 1));
                _columnsdevicePlan.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                _columnsdevicePlan.put("registered_at", new TableInfo.Column("registered_at", "TEXT", true, 0, null, 1));
                _columnsdevicePlan.put("recording_limit", new TableInfo.Column("recording_limit", "INTEGER", false, 0, null, 1));
                _columnsdevicePlan.put("recordings_taken", new TableInfo.Column("recordings_taken", "INTEGER", true, 0, null, 1));
                _columnsdevicePlan.put("plan_duration_seconds", new TableInfo.Column("plan_duration_seconds", "INTEGER", false, 0, null, 1));
                _columnsdevicePlan.put("checkin_duration_seconds", new TableInfo.Column("checkin_duration_seconds", "INTEGER", true, 0, null, 1));
                _columnsdevicePlan.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, 1));
                _columnsdevicePlan.put("expiry", new TableInfo.Column("expiry", "TEXT", false, 0, null, 1));
                _columnsdevicePlan.put("device_updated_at", new TableInfo.Column("device_updated_at", "TEXT", false, 0, null, 1));
                _columnsdevicePlan.put("device_created_at", new TableInfo.Column("device_created_at", "TEXT", false, 0, null, 1));
                // Empty foreign key and index sets mean the expected table declares neither.
                final HashSet<TableInfo.ForeignKey> _foreignKeysdevicePlan = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesdevicePlan = new HashSet<TableInfo.Index>(0);
                final TableInfo _infodevicePlan = new TableInfo("device_plan", _columnsdevicePlan, _foreignKeysdevicePlan, _indicesdevicePlan);
                final TableInfo _existingdevicePlan = TableInfo.read(_db, "device_plan");
                if (!_infodevicePlan.equals(_existingdevicePlan)) {
                    return new RoomOpenHelper.ValidationResult(false, "device_plan(com.evdabex.commondatabase.entity.DeviceRegistrationEntity).\n"
                            + " Expected:\n" + _infodevicePlan + "\n"
                            + " Found:\n" + _existingdevicePlan);
                }
                // bpm is the only REAL column. atc_url_enhanced, atc_url_original, local_id,
                // recorded_at and requested_qt are expected not null, matching the NOT NULL
                // clauses in createAllTables.
                final HashMap<String, TableInfo.Column> _columnsekg = new HashMap<String, TableInfo.Column>(19);
                _columnsekg.put("alg_package", new TableInfo.Column("alg_package", "TEXT", false, 0, null, 1));
                _columnsekg.put("alg_determination", new TableInfo.Column("alg_determination", "TEXT", false, 0, null, 1));
                _columnsekg.put("atc_url_enhanced", new TableInfo.Column("atc_url_enhanced", "TEXT", true, 0, null, 1));
                _columnsekg.put("atc_url_original", new TableInfo.Column("atc_url_original", "TEXT", true, 0, null, 1));
                _columnsekg.put("bpm", new TableInfo.Column("bpm", "REAL", false, 0, null, 1));
                _columnsekg.put("inverted", new TableInfo.Column("inverted", "INTEGER", false, 0, null, 1));
                _columnsekg.put("local_id", new TableInfo.Column("local_id", "TEXT", true, 1, null, 1));
                _columnsekg.put("rec_device_serial_number", new TableInfo.Column("rec_device_serial_number", "TEXT", false, 0, null, 1));
                _columnsekg.put("recorded_at", new TableInfo.Column("recorded_at", "TEXT", true, 0, null, 1));
                _columnsekg.put("requested_qt", new TableInfo.Column("requested_qt", "INTEGER", true, 0, null, 1));
                _columnsekg.put("alg_detail_afib_result", new TableInfo.Column("alg_detail_afib_result", "TEXT", false, 0, null, 1));
                _columnsekg.put("alg_detail_alg_suite_version", new TableInfo.Column("alg_detail_alg_suite_version", "TEXT", false, 0, null, 1));
                _columnsekg.put("alg_detail_errors", new TableInfo.Column("alg_detail_errors", "TEXT", false, 0, null, 1));
                _columnsekg.put("alg_detail_kai_result", new TableInfo.Column("alg_detail_kai_result", "TEXT", false, 0, null, 1));
                _columnsekg.put("alg_detail_kai_version", new TableInfo.Column("alg_detail_kai_version", "TEXT", false, 0, null, 1));
                _columnsekg.put("alg_detail_noise_probability", new TableInfo.Column("alg_detail_noise_probability", "INTEGER", false, 0, null, 1));
                _columnsekg.put("alg_detail_noise_result", new TableInfo.Column("alg_detail_noise_result", "TEXT", false, 0, null, 1));
                _columnsekg.put("alg_detail_nsr_result", new TableInfo.Column("alg_detail_nsr_result", "TEXT", false, 0, null, 1));
                _columnsekg.put("alg_detail_nsr_probability", new TableInfo.Column("alg_detail_nsr_probability", "INTEGER", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysekg = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesekg = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoekg = new TableInfo("ekg", _columnsekg, _foreignKeysekg, _indicesekg);
                final TableInfo _existingekg = TableInfo.read(_db, "ekg");
                if (!_infoekg.equals(_existingekg)) {
                    return new RoomOpenHelper.ValidationResult(false, "ekg(com.evdabex.commondatabase.entity.PendingEkgEntity).\n"
                            + " Expected:\n" + _infoekg + "\n"
                            + " Found:\n" + _existingekg);
                }
                // clientId is the key of this table, while id is a nullable text column outside
                // the key.
                final HashMap<String, TableInfo.Column> _columnspairedDevice = new HashMap<String, TableInfo.Column>(12);
                _columnspairedDevice.put("clientId", new TableInfo.Column("clientId", "TEXT", true, 1, null, 1));
                _columnspairedDevice.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, 1));
                _columnspairedDevice.put("recording_device_type", new TableInfo.Column("recording_device_type", "TEXT", true, 0, null, 1));
                _columnspairedDevice.put("address", new TableInfo.Column("address", "TEXT", true, 0, null, 1));
                _columnspairedDevice.put("serial", new TableInfo.Column("serial", "TEXT", false, 0, null, 1));
                _columnspairedDevice.put("last_known_battery", new TableInfo.Column("last_known_battery", "INTEGER", false, 0, null, 1));
                _columnspairedDevice.put("battery_last_updated", new TableInfo.Column("battery_last_updated", "TEXT", false, 0, null, 1));
                _columnspairedDevice.put("blacklisted_at", new TableInfo.Column("blacklisted_at", "TEXT", false, 0, null, 1));
                _columnspairedDevice.put("created_at", new TableInfo.Column("created_at", "TEXT", false, 0, null, 1));
                _columnspairedDevice.put("updated_at", new TableInfo.Column("updated_at", "TEXT", false, 0, null, 1));
                _columnspairedDevice.put("device_name", new TableInfo.Column("device_name", "TEXT", false, 0, null, 1));
                // The expected default "0" mirrors DEFAULT 0 in the CREATE statement here and in
                // Migration2To3.
                _columnspairedDevice.put("is_dirty", new TableInfo.Column("is_dirty", "INTEGER", true, 0, "0", 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeyspairedDevice = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicespairedDevice = new HashSet<TableInfo.Index>(0);
                final TableInfo _infopairedDevice = new TableInfo("paired_device", _columnspairedDevice, _foreignKeyspairedDevice, _indicespairedDevice);
                final TableInfo _existingpairedDevice = TableInfo.read(_db, "paired_device");
                if (!_infopairedDevice.equals(_existingpairedDevice)) {
                    return new RoomOpenHelper.ValidationResult(false, "paired_device(com.evdabex.commondatabase.entity.PairedDeviceEntity).\n"
                            + " Expected:\n" + _infopairedDevice + "\n"
                            + " Found:\n" + _existingpairedDevice);
                }
                final HashMap<String, TableInfo.Column> _columnspendingSymptom = new HashMap<String, TableInfo.Column>(4);
                // _id is the key at position 1 and, unlike the text keys of the other tables, is
                // an INTEGER, matching its AUTOINCREMENT column.
                _columnspendingSymptom.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                _columnspendingSymptom.put("ekg_local_id", new TableInfo.Column("ekg_local_id", "TEXT", true, 0, null, 1));
                _columnspendingSymptom.put("id", new TableInfo.Column("id", "TEXT", true, 0, null, 1));
                _columnspendingSymptom.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeyspendingSymptom = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicespendingSymptom = new HashSet<TableInfo.Index>(0);
                final TableInfo _infopendingSymptom = new TableInfo("pending_symptom", _columnspendingSymptom, _foreignKeyspendingSymptom, _indicespendingSymptom);
                final TableInfo _existingpendingSymptom = TableInfo.read(_db, "pending_symptom");
                if (!_infopendingSymptom.equals(_existingpendingSymptom)) {
                    return new RoomOpenHelper.ValidationResult(false, "pending_symptom(com.evdabex.commondatabase.entity.PendingSymptomEntity).\n"
                            + " Expected:\n" + _infopendingSymptom + "\n"
                            + " Found:\n" + _existingpendingSymptom);
                }
                final HashMap<String, TableInfo.Column> _columnspendingActivityLevel = new HashMap<String, TableInfo.Column>(4);
                _columnspendingActivityLevel.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                _columnspendingActivityLevel.put("ekg_local_id", new TableInfo.Column("ekg_local_id", "TEXT", true, 0, null, 1));
                _columnspendingActivityLevel.put("id", new TableInfo.Column("id", "TEXT", true, 0, null, 1));
                // The key "NOTE" keeps the upper-case spelling used in the CREATE statement for
                // this table.
                _columnspendingActivityLevel.put("NOTE", new TableInfo.Column("NOTE", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeyspendingActivityLevel = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicespendingActivityLevel = new HashSet<TableInfo.Index>(0);
                final TableInfo _infopendingActivityLevel = new TableInfo("pending_activity_level", _columnspendingActivityLevel, _foreignKeyspendingActivityLevel, _indicespendingActivityLevel);
                final TableInfo _existingpendingActivityLevel = TableInfo.read(_db, "pending_activity_level");
                if (!_infopendingActivityLevel.equals(_existingpendingActivityLevel)) {
                    return new RoomOpenHelper.ValidationResult(false, "pending_activity_level(com.evdabex.commondatabase.entity.PendingActivityLevelEntity).\n"
                            + " Expected:\n" + _infopendingActivityLevel + "\n"
                            + " Found:\n" + _existingpendingActivityLevel);
                }
                final HashMap<String, TableInfo.Column> _columnssymptom = new HashMap<String, TableInfo.Column>(3);
                _columnssymptom.put("created_at", new TableInfo.Column("created_at", "TEXT", false, 0, null, 1));
                _columnssymptom.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                _columnssymptom.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeyssymptom = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicessymptom = new HashSet<TableInfo.Index>(0);
                final TableInfo _infosymptom = new TableInfo("symptom", _columnssymptom, _foreignKeyssymptom, _indicessymptom);
                final TableInfo _existingsymptom = TableInfo.read(_db, "symptom");
                if (!_infosymptom.equals(_existingsymptom)) {
                    return new RoomOpenHelper.ValidationResult(false, "symptom(com.evdabex.commondatabase.entity.SymptomEntity).\n"
                            + " Expected:\n" + _infosymptom + "\n"
                            + " Found:\n" + _existingsymptom);
                }
                final HashMap<String, TableInfo.Column> _columnsactivityLevel = new HashMap<String, TableInfo.Column>(5);
                _columnsactivityLevel.put("created_at", new TableInfo.Column("created_at", "TEXT", false, 0, null, 1));
                _columnsactivityLevel.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                _columnsactivityLevel.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                // Both defaults are expected as "0", the value Migration2To3 gives existing rows
                // when it adds these columns.
                _columnsactivityLevel.put("orderID", new TableInfo.Column("orderID", "INTEGER", true, 0, "0", 1));
                _columnsactivityLevel.put("hidden", new TableInfo.Column("hidden", "INTEGER", true, 0, "0", 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysactivityLevel = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesactivityLevel = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoactivityLevel = new TableInfo("activity_level", _columnsactivityLevel, _foreignKeysactivityLevel, _indicesactivityLevel);
                final TableInfo _existingactivityLevel = TableInfo.read(_db, "activity_level");
                if (!_infoactivityLevel.equals(_existingactivityLevel)) {
                    return new RoomOpenHelper.ValidationResult(false, "activity_level(com.evdabex.commondatabase.entity.ActivityLevelEntity).\n"
                            + " Expected:\n" + _infoactivityLevel + "\n"
                            + " Found:\n" + _existingactivityLevel);
                }
                // Reached only when every one of the seven tables matched its expected layout.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "10e2f82a4283346b0d7dcb281d8634bf", "9e0ae7d551d4e9897253179943eeb2ef");
        // Takes the context and file name from the Room configuration and installs _openCallback,
        // so creation, upgrade and validation of that file all go through the delegate above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(_openCallback)
                .build();
        // The concrete helper class comes from the factory in the configuration; this method only
        // returns what the factory builds.
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    /**
     * Registers the seven tables for change tracking, with no shadow tables and no views. A table
     * added to the schema must also be named here to be tracked.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "device_plan","ekg","paired_device","pending_symptom","pending_activity_level","symptom","activity_level");
    }

    @Override
    public void clearAllTables() {
        // Rejects calls made on the main thread, because the deletes, the checkpoint and VACUUM
        // below can block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All deletes run in one transaction. If any statement throws,
            // setTransactionSuccessful is skipped and endTransaction rolls every delete back.
            super.beginTransaction();
            // Neither the expected layouts nor the CREATE statements declare foreign keys, so the
            // order of these deletes has no effect on the result.
            _db.execSQL("DELETE FROM `device_plan`");
            _db.execSQL("DELETE FROM `ekg`");
            _db.execSQL("DELETE FROM `paired_device`");
            _db.execSQL("DELETE FROM `pending_symptom`");
            _db.execSQL("DELETE FROM `pending_activity_level`");
            _db.execSQL("DELETE FROM `symptom`");
            _db.execSQL("DELETE FROM `activity_level`");
            super.setTransactionSuccessful();
        } finally {
            // The finally block also runs after a failure, so the checkpoint and the VACUUM check
            // follow every attempt.
            super.endTransaction();
            // Forces a full WAL checkpoint so the deletions reach the main database file. The
            // returned cursor is closed at once because only the side effect is wanted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite cannot VACUUM inside a transaction, so the step is skipped while a caller
            // still holds an outer transaction. VACUUM rebuilds the file and releases the emptied
            // space.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Maps the DAO class to the converter classes it needs, taking the list from
     * EkgDao.getRequiredConverters.
     */
    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _hashMap = new HashMap<Class<?>, List<Class<?>>>();
        _hashMap.put(CommonDatabaseDao.class, EkgDao.getRequiredConverters());
        return _hashMap;
    }

    /**
     * No auto-migration spec classes are required, so an empty set is returned.
     */
    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _hashSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _hashSet;
    }

    /**
     * Returns the steps in version order, 1→2 then 2→3, which chain up to the delegate's version
     * 3. Each call builds a new list and new step objects.
     */
    @Override
    public List<Migration> getAutoMigrations(
        Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        final List<Migration> _autoMigrations = new ArrayList<Migration>();
        _autoMigrations.add(new Migration1To2());
        _autoMigrations.add(new Migration2To3());
        return _autoMigrations;
    }

    /**
     * The unlocked read serves the usual case. The second null check inside the lock stops two
     * threads from each creating a DAO. The EkgDao bound to this database is then reused for every
     * later call.
     */
    @Override
    public CommonDatabaseDao getCommonDatabaseDao() {
        if (daoInstance != null) {
            return daoInstance;
        } else {
            synchronized(this) {
                if(daoInstance == null) {
                    daoInstance = new EkgDao(this);
                }
                return daoInstance;
            }
        }
    }
}
