/*
 * Opens the app's single SQLCipher-encrypted Room database and carries any older on-disk schema
 * forward through a chain of versioned migrations. getInstance builds the instance once, under the
 * companion's lock. It gets the passphrase, encrypts a still-plain file in place, builds Room with
 * the encryption factory and all the migrations, and then forces the open by asking for the
 * writable database. Opening runs the migrations between the stored version and the current one,
 * and then the onOpen callback counts initLatch down to zero, which isReady and any waiting thread
 * observe. Each migration logs its version pair and issues raw SQL; the larger ones rebuild a
 * table by moving its rows aside, recreating it with new types, constraints and indexes, and
 * copying the rows back with their ids.
 */
package com.evdabex.data.local.db

import android.content.Context
import android.database.Cursor
import androidx.sqlite.db.SupportSQLiteDatabase
import analytics.AnalyticsTracker
import com.evdabex.aliveecg.AppPreferencesActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.data.dao.AppDao
import timber.log.Timber
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import app.secure.DatabaseEncryptor
import java.util.concurrent.CountDownLatch
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SupportFactory

/**
 * Room database holding the app's records. Callers never construct it; they get it from
 * getInstance, which builds it with Room.databaseBuilder so that Room supplies the concrete class.
 * Its file is encrypted through SQLCipher, and its schema history lives in the migration objects
 * declared in the companion.
 */
abstract class AliveRoomDatabase : RoomDatabase() {
    /**
     * Room implements this accessor on the built instance. DAO calls made through an instance
     * returned by the first successful getInstance run against a database that is already opened,
     * decrypted and migrated.
     */
    abstract fun appDao(): AppDao

    /** True once the database has been opened and initLatch released. */
    fun isReady(): Boolean = initLatch.count == 0L

    /**
     * Holds the one shared instance and the readiness latch for the whole process. The migrations
     * are nested here so they can call the private logMigration; all but the four declared as
     * public vals stay private to the companion.
     */
    companion object {
        /**
         * Volatile makes a write to INSTANCE visible to other threads at once. The only write
         * happens inside the synchronized getInstance, and the reads there also hold the
         * companion's lock, so build() can succeed at most once per process.
         */
        @Volatile
        private var INSTANCE: AliveRoomDatabase? = null

        /**
         * Starts at one and drops to zero the first time the database opens, from the onOpen
         * callback inside getInstance. The setter is private, so other code can await the latch or
         * read its count but cannot swap in a fresh one. A CountDownLatch never resets, so once it
         * reaches zero it stays there for the life of the process, and isReady stays true.
         */
        var initLatch: CountDownLatch = CountDownLatch(1)
            private set

        /**
         * The same name is handed to the encryption check, the in-place encryption and Room, so
         * all three act on one database file. Renaming it would leave an existing file behind
         * unmigrated and unopened.
         */
        private val DB_NAME = "ecg.db"

        /**
         * Writes one breadcrumb to the Crashlytics log, for example "Migrating from 40 to 41", so
         * a crash report shows which step was running when it failed. Almost every migration calls
         * it as its first statement, before any SQL.
         */
        private fun logMigration(startVersion: Int, endVersion: Int) {
            FirebaseCrashlytics.getInstance().log("Migrating from $startVersion to $endVersion")
        }

        /**
         * The lock is on the companion object, so two threads calling at once cannot both see
         * INSTANCE as null and build two databases; every call takes the lock, even after setup.
         * The first call does slow work while holding it: it fetches the key, may encrypt the
         * file, and opens and migrates the database, so other callers block until all of that is
         * done.
         */
        @Synchronized
        fun getInstance(context: Context): AliveRoomDatabase {
            // The block runs until a build succeeds. If getPassphrase, encryption or build()
            // throws, INSTANCE stays null and the next call starts over. If the forced open
            // further down throws, INSTANCE is already set, so later calls skip this block and
            // return that instance, with initLatch left at one until something opens the database.
            if (INSTANCE == null) {
                // Paired with the "Finished initializing DB" line below. A crash log that has this
                // line but not the other shows that the failure came during key retrieval,
                // encryption, build or the first open.
                FirebaseCrashlytics.getInstance().log("Initializing DB")

                // SQLCipher's getBytes turns the passphrase from DatabaseEncryptor into a byte
                // array. That one array feeds both the in-place encryption and the SupportFactory,
                // so both use the same key.
                val passphrase = SQLiteDatabase.getBytes(DatabaseEncryptor.getPassphrase(context))

                // A plain database left from older versions is encrypted in place before SQLCipher opens it
                if (DatabaseEncryptor.getEncryptionState(context, DB_NAME) == DatabaseEncryptor.EncryptionState.UNENCRYPTED) {
                    // This runs before the factory below exists. The order matters because a
                    // SupportFactory built only from a passphrase clears that array after its
                    // first open, so the array must be used for encryption first. For any state
                    // other than UNENCRYPTED this step is skipped and the file goes to SQLCipher
                    // as it is.
                    DatabaseEncryptor.encryptDatabaseByName(context, DB_NAME, passphrase)
                }

                // Gives Room SQLCipher's open helper, so every read and write, the migrations
                // below included, goes through the connection keyed with passphrase.
                val factory = SupportFactory(passphrase)

                // applicationContext keeps the long-lived singleton from holding an Activity or
                // Service. allowMainThreadQueries turns off Room's check that would otherwise
                // throw when a query runs on the main thread. The migrations may be listed in any
                // order: Room finds them by their start and end versions and chains them, for
                // example 40 to 41 to 42. No destructive fallback is set, so a stored version that
                // no chain connects makes the open throw.
                INSTANCE = Room.databaseBuilder(context.applicationContext, AliveRoomDatabase::class.java, DB_NAME)
                        .allowMainThreadQueries()
                        .openHelperFactory(factory)
                        .addMigrations(
                                Migration1To27,
                                Migration27To28,
                                Migration28To29,
                                Migration29To30,
                                Migration30To31,
                                Migration31To32,
                                Migration32To33,
                                Migration33To34,
                                Migration34To35,
                                Migration35To36,
                                Migration36To37,
                                Migration37To38,
                                Migration38To39,
                                Migration39To40,
                                Migration40To41,
                                Migration41To42,
                                Migration42To43,
                                migration43To44,
                                migration44To45,
                                migration45To46,
                                migration46To47,
                                Migration47To48,
                                Migration48To49,
                                Migration49To50,
                                Migration50To51
                        )
                        .addCallback(object : RoomDatabase.Callback() {
                            // Releases anyone waiting for the database to be opened
                            override fun onOpen(db: SupportSQLiteDatabase) {
                                super.onOpen(db)
                                // countDown runs only after super.onOpen has finished, so waiters never
                                // proceed ahead of it. Later calls find the count already at zero
                                // and change nothing.
                                initLatch.countDown()
                            }
                        })
                        .build()

                // Asking for the writable database forces the open now rather than on the first
                // DAO call. The file is decrypted, pending migrations run, and onOpen releases
                // initLatch, all before getInstance returns. Any exception thrown by a migration
                // therefore reaches the caller of getInstance on its own thread.
                val dbWritable = INSTANCE!!.openHelper.writableDatabase

                // This line is reached only after the open and any migrations have finished
                // without throwing, so it marks a usable connection.
                Timber.d("Got Writeable Database $dbWritable")

                FirebaseCrashlytics.getInstance().log("Finished initializing DB")
            }
            // Non-null here: it was either set by the build above, which throws rather than
            // producing null, or left from an earlier call.
            return INSTANCE!!
        }


        /**
         * Handles a file still at schema version 1 by discarding its data rather than converting
         * it. Each DROP uses IF EXISTS, so tables the file never had are skipped without error,
         * and afterwards none of the twelve listed tables remain. Room then carries on from
         * version 27 with the next step in the chain.
         */
        private object Migration1To27 : Migration(1, 27) {
            /**
             * This lock is the monitor of this migration object and is held only while the SQL
             * below runs. Two opens cannot race anyway, because getInstance already holds the
             * companion's lock around the open.
             */
            @Synchronized
            override fun migrate(db: SupportSQLiteDatabase) {
                logMigration(startVersion, endVersion)

                val log = Timber
                log.d("start migrate to %s", endVersion)

                log.d("Doing legacy upgrade from v1: (drop/re-create)")

                db.execSQL("DROP TABLE IF EXISTS ecg")
                db.execSQL("DROP TABLE IF EXISTS orders")
                db.execSQL("DROP TABLE IF EXISTS overread_types")
                db.execSQL("DROP TABLE IF EXISTS analysis_terms")
                db.execSQL("DROP TABLE IF EXISTS overread_partners")
                db.execSQL("DROP TABLE IF EXISTS events")
                db.execSQL("DROP TABLE IF EXISTS eventtags")
                db.execSQL("DROP TABLE IF EXISTS tags")
                db.execSQL("DROP TABLE IF EXISTS tagcategories")
                db.execSQL("DROP TABLE IF EXISTS weight_records")
                db.execSQL("DROP TABLE IF EXISTS bp_records")
                db.execSQL("DROP TABLE IF EXISTS notes_records")

                // The preference reset comes after the drops. apply updates the in-memory
                // preferences at once and writes them to disk in the background. It sets
                // first_sync to true, tags_synced to false and last_sync to 0. These writes are
                // outside the database's upgrade transaction, so if a later step of the same
                // upgrade throws and the schema rolls back, the three values stay changed.
                val prefs = AppPreferencesActivity.getDefaultPrefs()
                val pe = prefs.edit()
                pe.putBoolean("first_sync", true)
                pe.putBoolean("tags_synced", false)
                pe.putLong("last_sync", 0)
                pe.apply()
            }
        }

        /**
         * Creates weight_records and bp_records with plain CREATE TABLE, so neither table may
         * exist yet; after Migration1To27 both have just been dropped. If a file already has
         * either table, execSQL throws and the upgrade stops here.
         */
        private object Migration27To28 : Migration(27, 28) {
            @Synchronized
            override fun migrate(db: SupportSQLiteDatabase) {
                logMigration(startVersion, endVersion)

                val log = Timber
                log.d("start migrate to %s", endVersion)

                log.d("Upgrading to v28: adds Identity and AlgSuite data")
                // client_uuid TEXT UNIQUE makes SQLite reject a second row with the same non-null
                // client_uuid, while any number of rows may leave it NULL. For example, a second
                // row with client_uuid 'a' fails, but a second row with NULL goes in. _id uses
                // AUTOINCREMENT, so ids of deleted rows are never handed out again.
                db.execSQL("CREATE TABLE weight_records ( " +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "client_uuid TEXT UNIQUE, " +
                        "source TEXT, " +
                        "weight TEXT, " +
                        "height TEXT, " +
                        "recorded_at TEXT, " +
                        "recorded_at_offset INTEGER, " +
                        "is_healthkit INTEGER, " +
                        "is_google_fit INTEGER" +
                        ");")
                // Same columns and constraints as the bp_records table that Migration30To31
                // creates again, so a file that passes through both steps ends with the same
                // bp_records layout.
                db.execSQL("CREATE TABLE bp_records ( " +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "public_id TEXT, " +
                        "client_uuid TEXT UNIQUE, " +
                        "recorded_at TEXT, " +
                        "recorded_at_offset INTEGER, " +
                        "deleted INTEGER, " +
                        "json_data TEXT " +
                        ");")
            }
        }

        /**
         * Adds two nullable TEXT columns to ecg. ALTER TABLE ADD COLUMN gives every existing row
         * NULL in them, and it throws if ecg is missing or already has a column with either name.
         */
        private object Migration28To29 : Migration(28, 29) {
            @Synchronized
            override fun migrate(db: SupportSQLiteDatabase) {
                logMigration(startVersion, endVersion)

                val log = Timber
                log.d("start migrate to %s", endVersion)

                log.d("Upgrading to v29: adds Identity and AlgSuite data")

                db.execSQL("ALTER TABLE ecg ADD COLUMN algorithm_results TEXT;")
                db.execSQL("ALTER TABLE ecg ADD COLUMN recorded_by_user_confirmation TEXT;")

            }
        }

        /**
         * recorded_on_basic is INTEGER with no default, so ecg rows written before version 30 read
         * NULL in it, not 0.
         */
        private object Migration29To30 : Migration(29, 30) {
            @Synchronized
            override fun migrate(db: SupportSQLiteDatabase) {
                logMigration(startVersion, endVersion)

                val log = Timber
                log.d("start migrate to %s", endVersion)

                log.d("Upgrading to v30... add recorded_on_basic")
                db.execSQL("ALTER TABLE ecg ADD COLUMN recorded_on_basic INTEGER;")
            }
        }

        /**
         * Rebuilds bp_records by dropping it outright. No rows are copied, so every bp_records row
         * stored before version 31 is removed and the table starts empty. This DROP has no IF
         * EXISTS, so the table must exist or the migration throws.
         */
        private object Migration30To31 : Migration(30, 31) {
            @Synchronized
            override fun migrate(db: SupportSQLiteDatabase) {
                logMigration(startVersion, endVersion)

                val log = Timber
                log.d("start migrate to %s", endVersion)

                log.d("Upgrading to v31... Add 'deleted' and 'public_id' columns")
                db.execSQL("DROP TABLE bp_records")
                db.execSQL("CREATE TABLE bp_records ( " +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "public_id TEXT, " +
                        "client_uuid TEXT UNIQUE, " +
                        "recorded_at TEXT, " +
                        "recorded_at_offset INTEGER, " +
                        "deleted INTEGER, " +
                        "json_data TEXT " +
                        ");")
            }
        }

        /**
         * Adds three drug tables in one step. Each UNIQUE marker creates an automatic index, so
         * lookups on those columns are indexed, and an insert that repeats a non-null value is
         * rejected.
         */
        private object Migration31To32 : Migration(31, 32) {
            @Synchronized
            override fun migrate(db: SupportSQLiteDatabase) {
                logMigration(startVersion, endVersion)

                val log = Timber
                log.d("start migrate to %s", endVersion)

                log.d("Upgrading to v%s. Add Drug and Drug Plan tables", endVersion)
                db.execSQL("CREATE TABLE drug_records ( " +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "public_id TEXT UNIQUE, " +
                        "deprecated_at TEXT, " +
                        "dosage_form TEXT, " +
                        "ingredients TEXT, " +
                        "name TEXT, " +
                        "primary_color TEXT, " +
                        "shape TEXT " +
                        ");")
                // public_id and client_uuid are each UNIQUE on their own, so a drug plan may share
                // neither value with another row. Several rows may still hold NULL in either
                // column, because SQLite treats NULLs as distinct.
                db.execSQL("CREATE TABLE drug_plan_records ( " +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "deleted_at TEXT, " +
                        "drug_id TEXT, " +
                        "drug_reminders TEXT, " +
                        "end_at TEXT, " +
                        "note TEXT, " +
                        "primary_color TEXT, " +
                        "public_id TEXT UNIQUE, " +
                        "client_uuid TEXT UNIQUE, " +
                        "secondary_color TEXT, " +
                        "shape TEXT, " +
                        "start_at TEXT, " +
                        "dirty INTEGER " +
                        ");")

                // A log row points at its plan and at its reminder through four plain TEXT
                // columns, one client id and one public id for each, with no foreign keys. SQLite
                // therefore does not check that the referenced rows exist, and deleting a plan
                // leaves its log rows in place.
                db.execSQL("CREATE TABLE drug_log_records ( " +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "client_uuid TEXT UNIQUE, " +
                        "deleted_at TEXT, " +
                        "drug_plan_client_uuid TEXT, " +
                        "drug_plan_public_id TEXT, " +
                        "drug_reminder_client_uuid TEXT, " +
                        "drug_reminder_public_id TEXT, " +
                        "note TEXT, " +
                        "public_id TEXT, " +
                        "recorded_at TEXT, " +
                        "dirty INTEGER " +
                        ");")
            }
        }

        /**
         * Adds four nullable columns to weight_records. Weight rows from before version 33 read
         * NULL in deleted_at, dirty, public_id and starred, not 0.
         */
        private object Migration32To33 : Migration(32, 33) {
            @Synchronized
            override fun migrate(db: SupportSQLiteDatabase) {
                logMigration(startVersion, endVersion)

                val log = Timber
                log.d("start migrate to %s", endVersion)

                log.d("Upgrading to v33: Add deleted_at and dirty rows for weight db")
                db.execSQL("ALTER TABLE weight_records ADD COLUMN deleted_at TEXT;")
                db.execSQL("ALTER TABLE weight_records ADD COLUMN dirty INTEGER;")
                db.execSQL("ALTER TABLE weight_records ADD COLUMN public_id TEXT;")
                db.execSQL("ALTER TABLE weight_records ADD COLUMN starred INTEGER;")
            }
        }

        /**
         * Adds kardia_ai_determination to ecg. Migration40To41 later checks ecg_copy for this same
         * column and adds it only if it is missing, so this column is always present by the time
         * that step copies ecg rows.
         */
        private object Migration33To34 : Migration(33, 34) {
            @Synchronized
            override fun migrate(db: SupportSQLiteDatabase) {
                logMigration(startVersion, endVersion)

                val log = Timber
                log.d("start migrate to %s", endVersion)

                log.d("Upgrading to v34: Add temporary support for Kardia AI result as integer")
                db.execSQL("ALTER TABLE ecg ADD COLUMN kardia_ai_determination INTEGER;")
            }
        }

        /**
         * Two nullable TEXT columns on ecg; existing rows read NULL in both until something writes
         * them.
         */
        private object Migration34To35 : Migration(34, 35) {
            @Synchronized
            override fun migrate(db: SupportSQLiteDatabase) {
                logMigration(startVersion, endVersion)

                val log = Timber
                log.d("start migrate to %s", endVersion)

                log.d("Upgrading to v35: Add algorithm_determination and algorithm_results_v2 fields")
                db.execSQL("ALTER TABLE ecg ADD COLUMN algorithm_determination TEXT;")
                db.execSQL("ALTER TABLE ecg ADD COLUMN algorithm_results_v2 TEXT;")
            }
        }

        /**
         * basic_local_storage and gdpr_blocked are INTEGER with no default, so ecg rows from
         * before version 36 read NULL in both. ADD COLUMN throws if either name already exists.
         */
        private object Migration35To36 : Migration(35, 36) {
            @Synchronized
            override fun migrate(db: SupportSQLiteDatabase) {
                logMigration(startVersion, endVersion)

                val log = Timber
                log.d("Upgrading to v36: Add basic_local_storage")
                db.execSQL("ALTER TABLE ecg ADD COLUMN basic_local_storage INTEGER;")
                db.execSQL("ALTER TABLE ecg ADD COLUMN gdpr_blocked INTEGER;")
            }
        }

        /**
         * Adds two nullable TEXT columns to ecg, device_type and recording_device. Existing rows
         * read NULL in both.
         */
        private object Migration36To37 : Migration(36, 37) {
            @Synchronized
            override fun migrate(db: SupportSQLiteDatabase) {
                logMigration(startVersion, endVersion)

                val log = Timber
                log.d("Upgrading to v37.  Add device_type and recording_device")
                db.execSQL("ALTER TABLE ecg ADD COLUMN device_type TEXT;")
                db.execSQL("ALTER TABLE ecg ADD COLUMN recording_device TEXT;")
            }
        }

        /**
         * Creates three record tables, adds six columns to drug_log_records, and creates the
         * caregiver and care plan tables. Every CREATE here is unconditional, and each ALTER
         * throws on a column that already exists, so this step assumes none of these tables or
         * columns exist yet. notes_records, dropped by Migration1To27, is created here.
         */
        private object Migration37To38 : Migration(37, 38) {
            @Synchronized
            override fun migrate(db: SupportSQLiteDatabase) {
                logMigration(startVersion, endVersion)

                val log = Timber
                log.d("Upgrading to v38.  Update NotesRecord, SymptomRecord, ActivityRecord, DrugLogRecord, CaregiversRecord, CarePlanDailyTasksRecord")
                // notes_records, symptoms_records and activity_records follow one pattern:
                // client_uuid UNIQUE, public_id, recorded_at, created_at, updated_at, deleted_at,
                // time_offset and dirty, plus each table's own fields.
                db.execSQL("CREATE TABLE notes_records ( " +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "client_uuid TEXT UNIQUE, " +
                        "public_id TEXT, " +
                        "recorded_at TEXT, " +
                        "created_at TEXT, " +
                        "deleted_at TEXT, " +
                        "title TEXT, " +
                        "note TEXT, " +
                        "time_offset INTEGER, " +
                        "updated_at TEXT, " +
                        "dirty INTEGER " +
                        ");")

                db.execSQL("CREATE TABLE symptoms_records ( " +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "client_uuid TEXT UNIQUE, " +
                        "public_id TEXT, " +
                        "recorded_at TEXT, " +
                        "created_at TEXT, " +
                        "deleted_at TEXT, " +
                        "name TEXT, " +
                        "duration TEXT, " +
                        "severity INTEGER, " +
                        "note TEXT, " +
                        "time_offset INTEGER, " +
                        "updated_at TEXT, " +
                        "dirty INTEGER " +
                        ");")

                // duration is INTEGER here, while symptoms_records stores duration as TEXT. Text
                // duration values written into this table are kept as text only if they do not
                // look like integers.
                db.execSQL("CREATE TABLE activity_records ( " +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "client_uuid TEXT UNIQUE, " +
                        "public_id TEXT, " +
                        "recorded_at TEXT, " +
                        "created_at TEXT, " +
                        "deleted_at TEXT, " +
                        "name TEXT, " +
                        "duration INTEGER, " +
                        "intensity TEXT, " +
                        "note TEXT, " +
                        "time_offset INTEGER, " +
                        "updated_at TEXT, " +
                        "dirty INTEGER " +
                        ");")

                // Six columns are added to drug_log_records, all nullable. quantity is FLOAT,
                // which SQLite gives REAL affinity, so a quantity written as the text '2.5' is
                // stored as the number 2.5.
                db.execSQL("ALTER TABLE drug_log_records ADD COLUMN drug_name TEXT;")
                db.execSQL("ALTER TABLE drug_log_records ADD COLUMN drug_id TEXT;")
                db.execSQL("ALTER TABLE drug_log_records ADD COLUMN quantity FLOAT;")
                db.execSQL("ALTER TABLE drug_log_records ADD COLUMN drug_unit TEXT;")
                db.execSQL("ALTER TABLE drug_log_records ADD COLUMN updated_at TEXT;")
                db.execSQL("ALTER TABLE drug_log_records ADD COLUMN time_offset INTEGER;")

                // public_id and client_id are each UNIQUE by themselves. The composite unique
                // index that Migration40To41 adds on (public_id, client_id) is looser than these,
                // so duplicates are still rejected column by column.
                db.execSQL("CREATE TABLE caregivers ( " +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "public_id TEXT UNIQUE, " +
                        "client_id TEXT UNIQUE, " +
                        "email TEXT, " +
                        "name TEXT, " +
                        "report_interval_days INTEGER, " +
                        "share_fields TEXT, " +
                        "share_state INTEGER, " +
                        "time_offset INTEGER, " +
                        "user_id TEXT, " +
                        "created_at TEXT, " +
                        "updated_at TEXT, " +
                        "deleted_at TEXT, " +
                        "token TEXT, " +
                        "dirty INTEGER " +
                        ");")

                // Same per-column uniqueness on public_id and client_id as caregivers. The times,
                // frequency and n_days_frequency columns are TEXT, so SQLite applies no numeric
                // conversion to them.
                db.execSQL("CREATE TABLE careplantasks ( " +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "public_id TEXT UNIQUE, " +
                        "client_id TEXT UNIQUE, " +
                        "end_at TEXT, " +
                        "frequency TEXT, " +
                        "frequency_type TEXT, " +
                        "medication TEXT, " +
                        "n_days_frequency TEXT, " +
                        "reminder_offset INTEGER, " +
                        "start_at TEXT, " +
                        "times TEXT, " +
                        "type TEXT, " +
                        "created_at TEXT, " +
                        "updated_at TEXT, " +
                        "deleted_at TEXT, " +
                        "dirty INTEGER " +
                        ");")

                // client_id and reminder_client_id are each UNIQUE on their own, and this table
                // has no date column. So at most one row can exist for any non-null
                // reminder_client_id.
                db.execSQL("CREATE TABLE careplan_daily_tasks ( " +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "client_id TEXT UNIQUE, " +
                        "reminder_client_id TEXT UNIQUE, " +
                        "is_checked INTEGER, " +
                        "updated_at TEXT, " +
                        "deleted_at TEXT " +
                        ");")
            }
        }

        /**
         * Adds three nullable columns to ecg and logs at warning level rather than debug.
         */
        private object Migration38To39 : Migration(38, 39) {
            @Synchronized
            override fun migrate(db: SupportSQLiteDatabase) {
                logMigration(startVersion, endVersion)

                // The analytics call comes before any schema change, so it runs even when one of
                // the ALTERs below throws.
                AnalyticsTracker.logEvent("MIGRATION_38_39")

                val log = Timber
                log.w("onUpgrade Upgrading to v39: Add three new HealthKit fields to EcgRecord")
                db.execSQL("ALTER TABLE ecg ADD COLUMN is_health_kit INTEGER;")
                db.execSQL("ALTER TABLE ecg ADD COLUMN apple_determination TEXT;")
                db.execSQL("ALTER TABLE ecg ADD COLUMN symptom_status TEXT;")
            }
        }

        /**
         * Adds algorithm_package to ecg as nullable TEXT; existing rows read NULL.
         */
        private object Migration39To40 : Migration(39, 40) {
            @Synchronized
            override fun migrate(db: SupportSQLiteDatabase) {
                logMigration(startVersion, endVersion)

                val log = Timber
                log.w("onUpgrade Upgrading to v40: Add algorithm_package to EcgRecord")
                db.execSQL("ALTER TABLE ecg ADD COLUMN algorithm_package TEXT;")

            }
        }

        /**
         * Brings the hand-written schema in line with named indexes and exact column declarations.
         * It rebuilds events, ecg, orders, overread_types and tags, because SQLite cannot change a
         * column's type or constraints in place. Each rebuild moves the rows aside, creates the
         * table afresh and copies the rows back with their _id values. After the last migration,
         * Room compares the tables it knows with their expected definitions and throws if they
         * differ, so the types, NOT NULL markers and defaults written here must match.
         */
        private object Migration40To41 : Migration(40, 41) {
            @Synchronized
            override fun migrate(db: SupportSQLiteDatabase) {
                logMigration(startVersion, endVersion)

                val log = Timber
                log.w("onUpgrade Upgrading to v41: Add Indexing and change schema for Room Migration")

                AnalyticsTracker.logEvent("MIGRATION_40_41")

                // This drop has no IF EXISTS, so at version 40 the index at_token_IDX must be
                // present. If it is missing, execSQL throws and the migration stops at this
                // statement.
                db.execSQL("DROP Index at_token_IDX")
                // IF EXISTS makes this drop do nothing on files that never had server_id_IDX.
                db.execSQL("DROP Index IF EXISTS server_id_IDX")

                // Each UNIQUE index below fails to build if its table already holds two rows with
                // the same non-null values in the indexed columns. For example, two
                // activity_records rows with client_uuid 'a' stop the migration at this statement.
                db.execSQL("Create UNIQUE Index activity_records_client_uuid_IDX ON activity_records(client_uuid)")
                db.execSQL("Create UNIQUE Index analysis_terms_at_token_IDX ON analysis_terms(at_token)")
                db.execSQL("Create UNIQUE Index bp_records_client_uuid_IDX ON bp_records(client_uuid)")
                db.execSQL("Create UNIQUE Index caregivers_public_id_client_id_IDX ON caregivers(public_id,client_id)")
                db.execSQL("Create UNIQUE Index careplan_daily_tasks_client_id_reminder_client_id_IDX ON careplan_daily_tasks(client_id,reminder_client_id)")
                db.execSQL("Create UNIQUE Index careplantasks_public_id_client_id_IDX ON careplantasks(public_id,client_id)")
                db.execSQL("Create UNIQUE Index drug_log_records_client_uuid_IDX ON drug_log_records(client_uuid)")
                db.execSQL("Create UNIQUE Index drug_plan_records_public_id_client_uuid_IDX ON drug_plan_records(public_id,client_uuid)")
                db.execSQL("Create UNIQUE Index drug_records_public_id_IDX ON drug_records(public_id)")

                // event_row_id gets a plain, non-unique index, because many ecg rows may point at
                // the same event.
                db.execSQL("Create Index ecg_event_row_id_IDX ON ecg(event_row_id)")

                // These two unique ecg indexes, and the event_row_id index above, belong to the
                // table that is renamed to ecg_copy further down. Indexes travel with a rename,
                // which is why all three are dropped and recreated on the new ecg after the copy.
                db.execSQL("Create UNIQUE Index ecg_server_id_IDX ON ecg(server_id)")
                db.execSQL("Create UNIQUE Index ecg_uuid_IDX ON ecg(uuid)")

                //Events table recreation
                db.execSQL(
                        "CREATE TABLE events_copy(\n" +
                                "                        _id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                                "                        ev_date INTEGER,\n" +
                                "                        ev_sql_date TEXT,\n" +
                                "                        ev_date_timezone_offset  INTEGER,\n" +
                                "                        ev_public_id  TEXT,\n" +
                                "                        ev_local_id  TEXT, \n" +
                                "                        ev_note  TEXT, \n" +
                                "                        ev_sync_status  INTEGER NOT NULL DEFAULT '0',\n" +
                                "                        ev_dirty INTEGER NOT NULL DEFAULT '0',\n" +
                                "                        ev_deleted INTEGER NOT NULL DEFAULT '0',\n" +
                                "                        ev_last_modified  INTEGER NOT NULL DEFAULT '0'\n" +
                                "                       )"
                )

                // Copies every row, _id included, and casts ev_sql_date to TEXT, so a value stored
                // as the number 12345 arrives as the text '12345'. The sync, dirty, deleted and
                // last-modified columns are named in the list, so an old row with NULL in any of
                // them breaks NOT NULL and the INSERT throws. DEFAULT '0' fills a column only when
                // an INSERT leaves it out.
                db.execSQL(
                        "INSERT INTO events_copy ( _id, ev_date,\n" +
                                "                    ev_sql_date,ev_date_timezone_offset,ev_public_id,\n" +
                                "                    ev_local_id, ev_note, ev_sync_status, \n" +
                                "                    ev_dirty,ev_deleted,ev_last_modified)\n" +
                                "                    SELECT _id, ev_date,\n" +
                                "                    cast(ev_sql_date as text),ev_date_timezone_offset,ev_public_id,\n" +
                                "                    ev_local_id, ev_note, ev_sync_status, \n" +
                                "                    ev_dirty,ev_deleted,ev_last_modified FROM events"
                )

                // The old table is dropped only once all its rows are in events_copy.
                db.execSQL("DROP TABLE IF EXISTS events")

                // Same layout as events_copy. INTEGER affinity stores the text default '0' as the
                // number 0.
                db.execSQL(
                        "CREATE TABLE events(\n" +
                                "                        _id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                                "                        ev_date INTEGER,\n" +
                                "                        ev_sql_date TEXT,\n" +
                                "                        ev_date_timezone_offset  INTEGER,\n" +
                                "                        ev_public_id  TEXT,\n" +
                                "                        ev_local_id  TEXT, \n" +
                                "                        ev_note  TEXT, \n" +
                                "                        ev_sync_status  INTEGER NOT NULL DEFAULT '0',\n" +
                                "                        ev_dirty INTEGER NOT NULL DEFAULT '0',\n" +
                                "                        ev_deleted INTEGER NOT NULL DEFAULT '0',\n" +
                                "                        ev_last_modified  INTEGER NOT NULL DEFAULT '0'\n" +
                                "                       )"
                )

                // These unique indexes are built while events is still empty, so they cannot fail
                // here. The copy below fails instead if two rows share a non-null ev_local_id or
                // ev_public_id; rows with NULL in these columns all pass.
                db.execSQL("Create UNIQUE Index events_ev_local_id_IDX ON events(ev_local_id)")
                db.execSQL("Create UNIQUE Index events_ev_public_id_IDX ON events(ev_public_id)")

                // Rows come back with their original _id, so every ecg.event_row_id still points
                // at the same event. events uses AUTOINCREMENT, so inserting explicit ids raises
                // its counter to the largest id copied: if the highest _id is 120, the next new
                // event gets 121.
                db.execSQL(
                        "INSERT INTO events ( _id, ev_date,\n" +
                                "                    ev_sql_date,ev_date_timezone_offset,ev_public_id,\n" +
                                "                    ev_local_id, ev_note, ev_sync_status, \n" +
                                "                    ev_dirty,ev_deleted,ev_last_modified)\n" +
                                "                    SELECT _id, ev_date,\n" +
                                "                    cast(ev_sql_date as text),ev_date_timezone_offset,ev_public_id,\n" +
                                "                    ev_local_id, ev_note, ev_sync_status, \n" +
                                "                    ev_dirty,ev_deleted,ev_last_modified FROM events_copy"
                )
                //End Events table recreation

                //EcgRecord table recreation
                db.execSQL("ALTER TABLE ecg RENAME TO ecg_copy")
                db.execSQL("DROP TABLE IF EXISTS ecg")

                //Check if the previous table has columns which was not include in previous migration script
                var  cursor : Cursor? = null
                // Probes ecg_copy for three columns that older files may lack. getColumnIndex
                // reads only the result's column names, so the probe works even when the table has
                // no rows; a return of -1 means the column is absent.
                try{
                    cursor = db.query("SELECT * FROM ecg_copy " + "LIMIT 1")
                    // Adding a missing column as NULL-filled INTEGER lets the INSERT ... SELECT
                    // below name bradycardia, tachycardia and kardia_ai_determination on every
                    // file. Without this step, that SELECT would throw "no such column".
                    if (cursor.getColumnIndex("bradycardia") < 0) {
                        db.execSQL("ALTER TABLE ecg_copy ADD COLUMN bradycardia INTEGER")
                    }
                    if (cursor.getColumnIndex("tachycardia") < 0) {
                        db.execSQL("ALTER TABLE ecg_copy ADD COLUMN tachycardia INTEGER")
                    }
                    if (cursor.getColumnIndex("kardia_ai_determination") < 0) {
                        db.execSQL("ALTER TABLE ecg_copy ADD COLUMN kardia_ai_determination INTEGER")
                    }
                } catch (e: Exception) {
                    // The catch only logs and records the exception to Crashlytics, and the
                    // migration carries on. If a probed column really is missing, the copy into
                    // the new ecg then throws.
                    log.e("Migration 40_41 check missing columns failed")
                    FirebaseCrashlytics.getInstance().log("Migration 40_41 check missing columns failed")
                    FirebaseCrashlytics.getInstance().recordException(e)
                } finally{
                    // Closed in finally whether or not the probe succeeded. cursor is still null
                    // only if the query itself threw.
                    cursor?.close()
                }

                // The new ecg declares explicit types and defaults for every column: REAL for
                // height and weight, INTEGER for recorded_by_user_confirmation, and NOT NULL
                // DEFAULT 0 for the sync, dirty, deleted, last_mod_time and starred columns. It
                // also declares a foreign key from event_row_id to events._id.
                // algorithm_package_version is not in this definition; Migration43To44 adds it
                // later.
                db.execSQL(
                        "CREATE TABLE ecg(\n" +
                                "                    _id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                                "                    uuid TEXT,\n" +
                                "                    server_id TEXT,\n" +
                                "                    date_recorded INTEGER,\n" +
                                "                    sql_date TEXT,\n" +
                                "                    patient_id TEXT,\n" +
                                "                    firstname TEXT,\n" +
                                "                    lastname TEXT,\n" +
                                "                    comment TEXT,\n" +
                                "                    timezone_offset INTEGER,\n" +
                                "                    user_type INTEGER,\n" +
                                "                    pro_name TEXT,\n" +
                                "                    pro_institution TEXT,\n" +
                                "                    dob INTEGER,\n" +
                                "                    duration_ms INTEGER,\n" +
                                "                    heart_rate INTEGER,\n" +
                                "                    inverted INTEGER,\n" +
                                "                    recorded_by_user INTEGER,\n" +
                                "                    afib_detected INTEGER,\n" +
                                "                    afib_version TEXT,\n" +
                                "                    normal_sinus_rhythm INTEGER,\n" +
                                "                    nsr_version TEXT,\n" +
                                "                    noisy INTEGER,\n" +
                                "                    noise_version TEXT,\n" +
                                "                    undetermined INTEGER,\n" +
                                "                    bradycardia INTEGER,\n" +
                                "                    tachycardia INTEGER,\n" +
                                "                    kardia_ai_determination INTEGER,\n" +
                                "                    afib_result INTEGER,\n" +
                                "                    normal_sinus_rhythm_result INTEGER,\n" +
                                "                    noise_result INTEGER,\n" +
                                "                    filter_type INTEGER,\n" +
                                "                    efilter_status INTEGER NOT NULL DEFAULT '0',\n" +
                                "                    ecg_sync_status INTEGER NOT NULL DEFAULT '0',\n" +
                                "                    ecg_dirty INTEGER NOT NULL DEFAULT '0',\n" +
                                "                    ecg_deleted INTEGER NOT NULL DEFAULT '0',\n" +
                                "                    height REAL,\n" +
                                "                    weight REAL,\n" +
                                "                    gender INTEGER,\n" +
                                "                    smoker INTEGER,\n" +
                                "                    activity_level INTEGER,\n" +
                                "                    medications TEXT,\n" +
                                "                    medical_conditions INTEGER,\n" +
                                "                    symptoms INTEGER,\n" +
                                "                    activities INTEGER,\n" +
                                "                    bp_sys INTEGER,\n" +
                                "                    bp_dia INTEGER,\n" +
                                "                    total_cholesterol INTEGER,\n" +
                                "                    hdl INTEGER,\n" +
                                "                    other_cardiac_desc TEXT,\n" +
                                "                    other_arrhyth_desc TEXT,\n" +
                                "                    last_mod_time INTEGER NOT NULL DEFAULT '0',\n" +
                                "                    event_row_id INTEGER,\n" +
                                "                    hrv INTEGER,\n" +
                                "                    hrv_version TEXT,\n" +
                                "                    starred INTEGER NOT NULL DEFAULT '0',\n" +
                                "                    local_transcription_status INTEGER DEFAULT '0',\n" +
                                "                    has_audio_file INTEGER DEFAULT '0',\n" +
                                "                    has_audio_transcription INTEGER DEFAULT '0',\n" +
                                "                    is_resting_heart_rate INTEGER DEFAULT '0',\n" +
                                "                    algorithm_results TEXT,\n" +
                                "                    algorithm_results_v2 TEXT,\n" +
                                "                    recorded_by_user_confirmation INTEGER, \n" +
                                "                    recorded_on_basic INTEGER, \n" +
                                "                    basic_local_storage INTEGER, \n" +
                                "                    gdpr_blocked INTEGER, \n" +
                                "                    algorithm_determination TEXT, \n" +
                                "                    device_type TEXT, \n" +
                                "                    recording_device TEXT, \n" +
                                "                    is_health_kit INTEGER DEFAULT '0', \n" +
                                "                    apple_determination TEXT, \n" +
                                "                    symptom_status TEXT, \n" +
                                "                    algorithm_package TEXT, \n" +
                                "                    FOREIGN KEY(event_row_id) \n" +
                                "                    REFERENCES events (_id))"
                )



                // Copies every ecg_copy row with its _id and server_id. Every listed source column
                // other than the three probed above must already exist in ecg_copy, or the
                // statement throws. height and weight are cast to DOUBLE, which means REAL, so the
                // text '172.5' becomes 172.5. recorded_by_user_confirmation, TEXT until now, is
                // converted by INTEGER affinity: '1' is stored as 1, and non-numeric text stays
                // text. A NULL in any NOT NULL column fails the copy.
                db.execSQL("INSERT INTO ecg (\n" +
                        "                    _id,\n" +
                        "                    uuid,\n" +
                        "                    server_id,\n" +
                        "                    date_recorded,\n" +
                        "                    sql_date,\n" +
                        "                    patient_id,\n" +
                        "                    firstname,\n" +
                        "                    lastname,\n" +
                        "                    comment,\n" +
                        "                    timezone_offset,\n" +
                        "                    user_type,\n" +
                        "                    pro_name,\n" +
                        "                    pro_institution,\n" +
                        "                    dob,\n" +
                        "                    duration_ms,\n" +
                        "                    heart_rate,\n" +
                        "                    inverted,\n" +
                        "                    recorded_by_user,\n" +
                        "                    afib_detected,\n" +
                        "                    afib_version,\n" +
                        "                    normal_sinus_rhythm,\n" +
                        "                    nsr_version,\n" +
                        "                    noisy,\n" +
                        "                    noise_version,\n" +
                        "                    undetermined,\n" +
                        "                    bradycardia,\n" +
                        "                    tachycardia,\n" +
                        "                    kardia_ai_determination,\n" +
                        "                    afib_result,\n" +
                        "                    normal_sinus_rhythm_result,\n" +
                        "                    noise_result,\n" +
                        "                    filter_type,\n" +
                        "                    efilter_status,\n" +
                        "                    ecg_sync_status,\n" +
                        "                    ecg_dirty,\n" +
                        "                    ecg_deleted,\n" +
                        "                    height,\n" +
                        "                    weight,\n" +
                        "                    gender,\n" +
                        "                    smoker,\n" +
                        "                    activity_level,\n" +
                        "                    medications,\n" +
                        "                    medical_conditions,\n" +
                        "                    symptoms,\n" +
                        "                    activities,\n" +
                        "                    bp_sys,\n" +
                        "                    bp_dia,\n" +
                        "                    total_cholesterol,\n" +
                        "                    hdl,\n" +
                        "                    other_cardiac_desc,\n" +
                        "                    other_arrhyth_desc,\n" +
                        "                    last_mod_time,\n" +
                        "                    event_row_id,\n" +
                        "                    hrv,\n" +
                        "                    hrv_version,\n" +
                        "                    starred,\n" +
                        "                    local_transcription_status,\n" +
                        "                    has_audio_file,\n" +
                        "                    has_audio_transcription,\n" +
                        "                    is_resting_heart_rate,\n" +
                        "                    algorithm_results,\n" +
                        "                    algorithm_results_v2,\n" +
                        "                    recorded_by_user_confirmation,\n" +
                        "                    recorded_on_basic,\n" +
                        "                    basic_local_storage,\n" +
                        "                    gdpr_blocked,\n" +
                        "                    algorithm_determination,\n" +
                        "                    device_type,\n" +
                        "                    recording_device,\n" +
                        "                    is_health_kit,\n" +
                        "                    apple_determination,\n" +
                        "                    symptom_status,\n" +
                        "                    algorithm_package)\n" +
                        "                    SELECT _id,\n" +
                        "                    uuid,\n" +
                        "                    server_id,\n" +
                        "                    date_recorded,\n" +
                        "                    sql_date,\n" +
                        "                    patient_id,\n" +
                        "                    firstname,\n" +
                        "                    lastname,\n" +
                        "                    comment,\n" +
                        "                    timezone_offset,\n" +
                        "                    user_type,\n" +
                        "                    pro_name,\n" +
                        "                    pro_institution,\n" +
                        "                    dob,\n" +
                        "                    duration_ms,\n" +
                        "                    heart_rate,\n" +
                        "                    inverted,\n" +
                        "                    recorded_by_user,\n" +
                        "                    afib_detected,\n" +
                        "                    afib_version,\n" +
                        "                    normal_sinus_rhythm,\n" +
                        "                    nsr_version,\n" +
                        "                    noisy,\n" +
                        "                    noise_version,\n" +
                        "                    undetermined,\n" +
                        "                    bradycardia,\n" +
                        "                    tachycardia,\n" +
                        "                    kardia_ai_determination,\n" +
                        "                    afib_result,\n" +
                        "                    normal_sinus_rhythm_result,\n" +
                        "                    noise_result,\n" +
                        "                    filter_type,\n" +
                        "                    efilter_status,\n" +
                        "                    ecg_sync_status,\n" +
                        "                    ecg_dirty,\n" +
                        "                    ecg_deleted,\n" +
                        "                    CAST(height as DOUBLE),\n" +
                        "                    CAST(weight as DOUBLE),\n" +
                        "                    gender,\n" +
                        "                    smoker,\n" +
                        "                    activity_level,\n" +
                        "                    medications,\n" +
                        "                    medical_conditions,\n" +
                        "                    symptoms,\n" +
                        "                    activities,\n" +
                        "                    bp_sys,\n" +
                        "                    bp_dia,\n" +
                        "                    total_cholesterol,\n" +
                        "                    hdl,\n" +
                        "                    other_cardiac_desc,\n" +
                        "                    other_arrhyth_desc,\n" +
                        "                    last_mod_time,\n" +
                        "                    event_row_id,\n" +
                        "                    hrv,\n" +
                        "                    hrv_version,\n" +
                        "                    starred,\n" +
                        "                    local_transcription_status,\n" +
                        "                    has_audio_file,\n" +
                        "                    has_audio_transcription,\n" +
                        "                    is_resting_heart_rate,\n" +
                        "                    algorithm_results,\n" +
                        "                    algorithm_results_v2,\n" +
                        "                    recorded_by_user_confirmation,\n" +
                        "                    recorded_on_basic,\n" +
                        "                    basic_local_storage,\n" +
                        "                    gdpr_blocked,\n" +
                        "                    algorithm_determination,\n" +
                        "                    device_type,\n" +
                        "                    recording_device,\n" +
                        "                    is_health_kit,\n" +
                        "                    apple_determination,\n" +
                        "                    symptom_status,\n" +
                        "                    algorithm_package\n" +
                        "                    FROM ecg_copy")

                // These drops remove the three indexes that followed ecg into ecg_copy. SQLite
                // index names are unique across the whole database, so the names must be freed
                // before they can be created again on the new ecg.
                db.execSQL("DROP Index IF EXISTS ecg_server_id_IDX")
                db.execSQL("DROP Index IF EXISTS ecg_event_row_id_IDX")
                db.execSQL("DROP Index IF EXISTS ecg_uuid_IDX")

                // Besides keeping server_id unique, this index lets orders use ecg.server_id as a
                // foreign-key parent, because SQLite needs a parent key to be a primary key or to
                // carry a unique index. It is built after the copy, so two ecg rows with the same
                // non-null server_id make it throw.
                db.execSQL("Create UNIQUE Index ecg_server_id_IDX ON ecg(server_id)")
                // The five indexes from here on are non-unique, so duplicate dates, names,
                // comments and patient ids are allowed.
                db.execSQL("Create Index ecg_date_recorded_IDX ON ecg(date_recorded)")
                db.execSQL("Create Index ecg_firstname_IDX ON ecg(firstname)")
                db.execSQL("Create Index ecg_lastname_IDX ON ecg(lastname)")
                db.execSQL("Create Index ecg_comment_IDX ON ecg(comment)")
                db.execSQL("Create Index ecg_patient_id_IDX ON ecg(patient_id)")
                db.execSQL("Create Index ecg_event_row_id_IDX ON ecg(event_row_id)")
                // uuid is unique again on the new table, so two copied rows sharing a non-null
                // uuid fail at this statement.
                db.execSQL("Create UNIQUE Index ecg_uuid_IDX ON ecg(uuid)")
                //End Ecg table recreation

                db.execSQL("Create Index eventtags_et_tag_row_id_IDX ON eventtags(et_tag_row_id)")
                // Both eventtags indexes are non-unique, so one tag or one event may appear in
                // many eventtags rows.
                db.execSQL("Create Index eventtags_et_event_local_id_IDX ON eventtags(et_event_local_id)")
                // Fails if two notes_records rows share a non-null client_uuid. The UNIQUE column
                // constraint from Migration37To38 normally rules that out already.
                db.execSQL("Create UNIQUE Index notes_records_client_uuid_IDX ON notes_records(client_uuid)")

                // orders follows the rename-then-copy pattern. Its old rows stay in orders_copy
                // until the cleanup at the end of this migration.
                db.execSQL("ALTER TABLE orders RENAME TO orders_copy")
                db.execSQL("DROP TABLE IF EXISTS orders")

                // oo_public_id becomes unique, and oo_ecg_id is linked to ecg.server_id with ON
                // DELETE CASCADE. While foreign keys are enforced, deleting an ecg row also
                // deletes every order whose oo_ecg_id equals that row's server_id. oo_severity is
                // NOT NULL with default 0.
                db.execSQL("CREATE TABLE orders(\n" +
                        "                    _id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                        "                    oo_public_id TEXT,\n" +
                        "                    oo_ecg_id TEXT,\n" +
                        "                    oo_overread_id TEXT,\n" +
                        "                    oo_state INTEGER,\n" +
                        "                    oo_statement TEXT,\n" +
                        "                    oo_severity INTEGER NOT NULL DEFAULT '0',\n" +
                        "                    oo_analysis_tokens TEXT,\n" +
                        "                    oo_date_of_order INTEGER,\n" +
                        "                    oo_date_of_report INTEGER,\n" +
                        "                    UNIQUE (oo_public_id), \n" +
                        "                    FOREIGN KEY (oo_ecg_id) \n" +
                        "                    REFERENCES ecg\n" +
                        "                    (server_id) ON DELETE CASCADE) ")

                // oo_severity is named in the list, so an old order with NULL severity breaks NOT
                // NULL and stops the migration. A repeated non-null oo_public_id fails the UNIQUE
                // check. _id values are kept.
                db.execSQL("INSERT INTO orders(\n" +
                        "                    _id,\n" +
                        "                    oo_public_id,\n" +
                        "                    oo_ecg_id,\n" +
                        "                    oo_overread_id,\n" +
                        "                    oo_state,\n" +
                        "                    oo_statement,\n" +
                        "                    oo_severity,\n" +
                        "                    oo_analysis_tokens,\n" +
                        "                    oo_date_of_order,\n" +
                        "                    oo_date_of_report)\n" +
                        "                    SELECT  _id,\n" +
                        "                    oo_public_id,\n" +
                        "                    oo_ecg_id,\n" +
                        "                    oo_overread_id,\n" +
                        "                    oo_state,\n" +
                        "                    oo_statement,\n" +
                        "                    oo_severity,\n" +
                        "                    oo_analysis_tokens,\n" +
                        "                    oo_date_of_order,\n" +
                        "                    oo_date_of_report \n" +
                        "                    FROM orders_copy ")

                // Named indexes on the new orders table. The one on oo_public_id is unique; the
                // ecg and overread lookups allow duplicates, so one ecg may have many orders.
                db.execSQL("Create UNIQUE Index orders_oo_public_id_IDX ON orders(oo_public_id)")
                db.execSQL("Create Index orders_oo_ecg_id_IDX ON orders(oo_ecg_id)")
                db.execSQL("Create Index orders_oo_overread_id_IDX ON orders(oo_overread_id)")

                // Fails if two overread_partners rows share a non-null op_id.
                db.execSQL("Create UNIQUE Index overread_partners_op_id_IDX ON overread_partners(op_id)")

                // Same rename-then-copy rebuild as orders. The old rows wait in
                // overread_types_copy until the cleanup below.
                db.execSQL("ALTER TABLE overread_types RENAME TO overread_types_copy")
                db.execSQL("DROP TABLE IF EXISTS overread_types")

                // ot_price is declared REAL, and ot_public_id gets a table-level UNIQUE
                // constraint.
                db.execSQL("CREATE TABLE overread_types(\n" +
                        "                    _id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                        "                    ot_public_id TEXT,\n" +
                        "                    ot_partner_id TEXT,\n" +
                        "                    ot_display_name TEXT,\n" +
                        "                    ot_description TEXT,\n" +
                        "                    ot_price REAL,\n" +
                        "                    ot_currency TEXT,\n" +
                        "                    ot_marketing_label TEXT,\n" +
                        "                    UNIQUE (ot_public_id))")


                // Copies all rows with their _id. A repeated non-null ot_public_id fails the new
                // UNIQUE constraint and stops the migration.
                db.execSQL("INSERT INTO overread_types(\n" +
                        "                    _id,\n" +
                        "                    ot_public_id,\n" +
                        "                    ot_partner_id,\n" +
                        "                    ot_display_name,\n" +
                        "                    ot_description,\n" +
                        "                    ot_price,\n" +
                        "                    ot_currency,\n" +
                        "                    ot_marketing_label)\n" +
                        "                    SELECT _id,\n" +
                        "                    ot_public_id,\n" +
                        "                    ot_partner_id,\n" +
                        "                    ot_display_name,\n" +
                        "                    ot_description,\n" +
                        "                    ot_price,\n" +
                        "                    ot_currency,\n" +
                        "                    ot_marketing_label\n" +
                        "                    FROM overread_types_copy")

                // Named unique index on ot_public_id. Migration45To46 drops it by this name when
                // it rebuilds overread_types again.
                db.execSQL("Create UNIQUE Index overread_types_ot_public_id_IDX ON overread_types(ot_public_id)")

                // Fails if two symptoms_records rows share a non-null client_uuid.
                db.execSQL("Create UNIQUE Index symptoms_records_client_uuid_IDX ON symptoms_records(client_uuid)")

                // This index is built before tags is rebuilt, so the foreign key from
                // tags.tg_category_public_id has a uniquely indexed parent column. Two categories
                // with the same non-null tc_public_id make it throw.
                db.execSQL("Create UNIQUE Index tagcategories_tc_public_id_IDX ON tagcategories(tc_public_id)")
                //Tag table recreation
                db.execSQL("CREATE TABLE tags_copy (\n" +
                        "                    _id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                        "                    tg_display_name TEXT,\n" +
                        "                    tg_category_public_id TEXT,\n" +
                        "                    tg_public_id TEXT,\n" +
                        "                    tg_local_id TEXT,\n" +
                        "                    tg_user_generated INTEGER NOT NULL DEFAULT '0',\n" +
                        "                    tg_ricent_use INTEGER NOT NULL DEFAULT '0',\n" +
                        "                    tg_sync_status INTEGER NOT NULL DEFAULT '0',\n" +
                        "                    tg_dirty INTEGER NOT NULL DEFAULT '0',\n" +
                        "                    tg_deleted INTEGER NOT NULL DEFAULT '0',\n" +
                        "                    tg_last_modified INTEGER NOT NULL DEFAULT '0',\n" +
                        "                    UNIQUE (tg_public_id), \n" +
                        "                    FOREIGN KEY(tg_category_public_id) \n" +
                        "                    REFERENCES tagcategories(tc_public_id) ON DELETE CASCADE)")

                // Fills tags_copy, which already has the final layout, from the current tags with
                // _id kept. A duplicate tg_public_id or a NULL flag column fails here, while the
                // original table still exists.
                db.execSQL("INSERT INTO tags_copy (\n" +
                        "                    _id,\n" +
                        "                    tg_display_name,\n" +
                        "                    tg_category_public_id,\n" +
                        "                    tg_public_id,\n" +
                        "                    tg_local_id,\n" +
                        "                    tg_user_generated,\n" +
                        "                    tg_ricent_use,\n" +
                        "                    tg_sync_status,\n" +
                        "                    tg_dirty,\n" +
                        "                    tg_deleted,\n" +
                        "                    tg_last_modified)\n" +
                        "                    SELECT _id,\n" +
                        "                    tg_display_name,\n" +
                        "                    tg_category_public_id,\n" +
                        "                    tg_public_id,\n" +
                        "                    tg_local_id,\n" +
                        "                    tg_user_generated,\n" +
                        "                    tg_ricent_use,\n" +
                        "                    tg_sync_status,\n" +
                        "                    tg_dirty,\n" +
                        "                    tg_deleted,\n" +
                        "                    tg_last_modified\n" +
                        "                    FROM tags")

                // Dropped only once all its rows are in tags_copy.
                db.execSQL("DROP TABLE IF EXISTS tags")

                // Same layout as tags_copy. The foreign key uses ON DELETE CASCADE, so while
                // foreign keys are enforced, deleting a tag category also deletes the tags that
                // reference its tc_public_id.
                db.execSQL("CREATE TABLE tags(\n" +
                        "                    _id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                        "                    tg_display_name TEXT,\n" +
                        "                    tg_category_public_id TEXT,\n" +
                        "                    tg_public_id TEXT,\n" +
                        "                    tg_local_id TEXT,\n" +
                        "                    tg_user_generated INTEGER NOT NULL DEFAULT '0',\n" +
                        "                    tg_ricent_use INTEGER NOT NULL DEFAULT '0',\n" +
                        "                    tg_sync_status INTEGER NOT NULL DEFAULT '0',\n" +
                        "                    tg_dirty INTEGER NOT NULL DEFAULT '0',\n" +
                        "                    tg_deleted INTEGER NOT NULL DEFAULT '0',\n" +
                        "                    tg_last_modified INTEGER NOT NULL DEFAULT '0',\n" +
                        "                    UNIQUE (tg_public_id), \n" +
                        "                    FOREIGN KEY(tg_category_public_id) \n" +
                        "                    REFERENCES tagcategories(tc_public_id) ON DELETE CASCADE)")

                // Copies the rows back with their _id, so eventtags rows keyed on tag row ids
                // still point at the same tags.
                db.execSQL("INSERT INTO tags(\n" +
                        "                    _id,\n" +
                        "                    tg_display_name,\n" +
                        "                    tg_category_public_id,\n" +
                        "                    tg_public_id,\n" +
                        "                    tg_local_id,\n" +
                        "                    tg_user_generated,\n" +
                        "                    tg_ricent_use,\n" +
                        "                    tg_sync_status,\n" +
                        "                    tg_dirty,\n" +
                        "                    tg_deleted,\n" +
                        "                    tg_last_modified)\n" +
                        "                    SELECT _id,\n" +
                        "                    tg_display_name,\n" +
                        "                    tg_category_public_id,\n" +
                        "                    tg_public_id,\n" +
                        "                    tg_local_id,\n" +
                        "                    tg_user_generated,\n" +
                        "                    tg_ricent_use,\n" +
                        "                    tg_sync_status,\n" +
                        "                    tg_dirty,\n" +
                        "                    tg_deleted,\n" +
                        "                    tg_last_modified\n" +
                        "                    FROM tags_copy")

                // Named unique index on tg_public_id. The rows copied in have already passed the
                // table's UNIQUE constraint, so this build does not fail.
                db.execSQL("Create UNIQUE Index tags_tg_public_id_IDX \n" +
                        "                        ON tags(tg_public_id)")
                // Non-unique index, because a category holds many tags.
                db.execSQL("Create Index tags_tg_category_public_id_IDX \n" +
                        "                        ON tags(tg_category_public_id)")
                //End Tag table recreation

                db.execSQL("Create UNIQUE Index weight_records_client_uuid_IDX ON weight_records(client_uuid)")

                // Removes the five side tables only after every rebuild above has succeeded. IF
                // EXISTS keeps each drop harmless if a side table is absent.
                db.execSQL("DROP TABLE IF EXISTS ecg_copy")
                db.execSQL("DROP TABLE IF EXISTS events_copy")
                db.execSQL("DROP TABLE IF EXISTS orders_copy")
                db.execSQL("DROP TABLE IF EXISTS overread_types_copy")
                db.execSQL("DROP TABLE IF EXISTS tags_copy")
            }
        }

        /**
         * Adds six health-record tables, each with a unique client id column and a matching named
         * unique index. CREATE TABLE uses IF NOT EXISTS but CREATE INDEX does not, so a file that
         * already has one of these tables together with its index throws at that index statement.
         */
        private object Migration41To42 : Migration(41, 42) {
            @Synchronized
            override fun migrate(db: SupportSQLiteDatabase) {
                logMigration(startVersion, endVersion)

                val log = Timber
                log.d("start migrate to v%s", endVersion)

                AnalyticsTracker.logEvent("MIGRATION_41_42")

                log.w("onUpgrade Upgrading to $endVersion: Adding Blood Sugar, Cholesterol, MedicationAllergies, HealthDetailsProgress table")
                // time_offset, total and hb_a1c are NOT NULL with no default, so every insert must
                // supply them; dirty falls back to 0. hb_a1c is INTEGER here and becomes FLOAT in
                // Migration42To43.
                db.execSQL("CREATE TABLE IF NOT EXISTS blood_sugar ( " +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "client_id TEXT UNIQUE NOT NULL, " +
                        "public_id TEXT, " +
                        "created_at TEXT, " +
                        "updated_at TEXT, " +
                        "deleted_at TEXT, " +
                        "time_offset INTEGER NOT NULL, " +
                        "total FLOAT NOT NULL, " +
                        "hb_a1c INTEGER NOT NULL, " +
                        "dirty INTEGER DEFAULT 0 NOT NULL" +
                        ");")
                db.execSQL("Create UNIQUE Index blood_sugar_client_id_IDX ON blood_sugar(client_id)")

                // The four measurement columns are INTEGER NOT NULL here; Migration42To43 turns
                // them into FLOAT by rebuilding the table.
                db.execSQL("CREATE TABLE IF NOT EXISTS cholesterol ( " +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "client_id TEXT UNIQUE NOT NULL, " +
                        "public_id TEXT, " +
                        "created_at TEXT, " +
                        "updated_at TEXT, " +
                        "deleted_at TEXT, " +
                        "time_offset INTEGER NOT NULL, " +
                        "low_dl INTEGER NOT NULL, " +
                        "high_dl INTEGER NOT NULL, " +
                        "total INTEGER NOT NULL, " +
                        "triglycerides INTEGER NOT NULL, " +
                        "dirty INTEGER DEFAULT 0 NOT NULL" +
                        ");")
                db.execSQL("Create UNIQUE Index cholesterol_client_id_IDX ON cholesterol(client_id)")

                // This table and medications use camelCase column names such as clientId, publicId
                // and timeOffset, unlike the snake_case names in the tables around them. The index
                // below names clientId to match.
                db.execSQL("CREATE TABLE IF NOT EXISTS medication_allergies_record ( " +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "clientId TEXT UNIQUE NOT NULL, " +
                        "publicId TEXT, " +
                        "createdAt TEXT, " +
                        "updatedAt TEXT, " +
                        "deletedAt TEXT, " +
                        "timeOffset INTEGER NOT NULL, " +
                        "recordedAt TEXT, " +
                        "medication_allergies TEXT, " +
                        "dirty INTEGER DEFAULT 0 NOT NULL" +
                        ");")
                db.execSQL("Create UNIQUE Index medication_allergies_record_clientId_IDX ON medication_allergies_record(clientId)")

                db.execSQL("CREATE TABLE IF NOT EXISTS surgical_history ( " +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "client_id TEXT UNIQUE NOT NULL, " +
                        "public_id TEXT, " +
                        "user_id TEXT, " +
                        "created_at TEXT, " +
                        "updated_at TEXT, " +
                        "deleted_at TEXT, " +
                        "time_offset INTEGER NOT NULL, " +
                        "surgery_name TEXT, " +
                        "surgery_date TEXT, " +
                        "dirty INTEGER DEFAULT 0 NOT NULL" +
                        ");")
                db.execSQL("Create UNIQUE Index surgical_history_client_id_IDX ON surgical_history(client_id)")

                // For each of five sections, this table keeps three columns named by joining the
                // section name to last_viewed, time_offset or last_updated with no separator, as
                // in surgical_historylast_viewed. created_at and updated_at are NOT NULL, so every
                // insert must set them.
                db.execSQL("CREATE TABLE IF NOT EXISTS health_detail_progress ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "client_id TEXT UNIQUE NOT NULL, " +
                        "public_id TEXT, " +
                        "created_at TEXT NOT NULL, " +
                        "updated_at TEXT NOT NULL, " +
                        "surgical_historylast_viewed TEXT," +
                        "surgical_historytime_offset INTEGER," +
                        "surgical_historylast_updated TEXT," +
                        "medicationslast_viewed TEXT," +
                        "medicationstime_offset INTEGER," +
                        "medicationslast_updated TEXT," +
                        "medication_allergieslast_viewed TEXT," +
                        "medication_allergiestime_offset INTEGER," +
                        "medication_allergieslast_updated TEXT," +
                        "family_historylast_viewed TEXT," +
                        "family_historytime_offset INTEGER," +
                        "family_historylast_updated TEXT," +
                        "medical_conditionslast_viewed TEXT," +
                        "medical_conditionstime_offset INTEGER," +
                        "medical_conditionslast_updated TEXT," +
                        "dirty INTEGER DEFAULT 0 NOT NULL" +
                        ");")
                db.execSQL("Create UNIQUE Index health_detail_progress_client_id_IDX ON health_detail_progress(client_id)")

                // Only clientId and dirty are NOT NULL, and dirty defaults to 0. Dosage values are
                // stored as TEXT.
                db.execSQL("CREATE TABLE IF NOT EXISTS medications ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, clientId TEXT UNIQUE NOT NULL, createdAt TEXT, deletedAt TEXT, dosage TEXT, dosageUnit TEXT, drugName TEXT, publicId TEXT, updatedAt TEXT, dirty INTEGER NOT NULL DEFAULT 0);")
                db.execSQL("Create UNIQUE Index medications_clientId_IDX ON medications(clientId)")
            }
        }

        /**
         * Changes column types from INTEGER to FLOAT in blood_sugar and cholesterol by rebuilding
         * both tables, and then adds custom_drug. Each rebuild renames the table to a _copy table,
         * drops the index that moved with it, creates the table and index fresh, copies the rows
         * across with casts, and drops the copy.
         */
        private object Migration42To43 : Migration(42, 43) {
            @Synchronized
            override fun migrate(database: SupportSQLiteDatabase) {
                logMigration(startVersion, endVersion)
                val log = Timber
                log.d("start migrate to v%s", endVersion)
                AnalyticsTracker.logEvent("MIGRATION_42_43")
                log.w("onUpgrade Upgrading to $endVersion: Updating BloodSugar table column hba1c and Cholesterol table columns Total, Hdl, Ldl, Triglycerides")
                // After this rename, blood_sugar_client_id_IDX belongs to blood_sugar_copy. The
                // DROP INDEX two lines down frees that name so it can be created again on the new
                // table.
                database.execSQL("ALTER TABLE blood_sugar RENAME TO blood_sugar_copy")
                database.execSQL("DROP TABLE IF EXISTS blood_sugar")
                database.execSQL("DROP INDEX IF EXISTS blood_sugar_client_id_IDX")
                // Identical to the version-42 table except that hb_a1c is now FLOAT NOT NULL.
                database.execSQL("CREATE TABLE IF NOT EXISTS blood_sugar ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, client_id TEXT UNIQUE NOT NULL, public_id TEXT, created_at TEXT, updated_at TEXT, deleted_at TEXT, time_offset INTEGER NOT NULL, total FLOAT NOT NULL, hb_a1c FLOAT NOT NULL, dirty INTEGER DEFAULT 0 NOT NULL);")
                database.execSQL("Create UNIQUE Index blood_sugar_client_id_IDX ON blood_sugar(client_id)")
                // CAST(hb_a1c as FLOAT) turns a stored integer such as 6 into the real 6.0. total
                // was already FLOAT and is copied as it is. _id and dirty carry over unchanged.
                database.execSQL("INSERT INTO blood_sugar (\n" +
                        "                       _id,\n" +
                        "                       client_id,\n" +
                        "                       public_id,\n" +
                        "                       created_at,\n" +
                        "                       updated_at,\n" +
                        "                       deleted_at,\n" +
                        "                       time_offset,\n" +
                        "                       total,\n" +
                        "                       hb_a1c,\n" +
                        "                       dirty)\n" +
                        "                       SELECT _id,\n" +
                        "                       client_id,\n" +
                        "                       public_id,\n" +
                        "                       created_at,\n" +
                        "                       updated_at,\n" +
                        "                       deleted_at,\n" +
                        "                       time_offset,\n" +
                        "                       total,\n" +
                        "                       CAST(hb_a1c as FLOAT),\n" +
                        "                       dirty\n" +
                        "                       FROM blood_sugar_copy")
                // Once its rows are in the new blood_sugar, the copy is dropped, taking its
                // remaining automatic index with it.
                database.execSQL("DROP TABLE IF EXISTS blood_sugar_copy")
                database.execSQL("ALTER TABLE cholesterol RENAME TO cholesterol_copy")
                database.execSQL("DROP TABLE IF EXISTS cholesterol")
                database.execSQL("DROP INDEX IF EXISTS cholesterol_client_id_IDX")
                // All four measurement columns become FLOAT NOT NULL; the other columns keep their
                // version-42 declarations.
                database.execSQL("CREATE TABLE IF NOT EXISTS cholesterol ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, client_id TEXT UNIQUE NOT NULL, public_id TEXT, created_at TEXT, updated_at TEXT, deleted_at TEXT, time_offset INTEGER NOT NULL, low_dl FLOAT NOT NULL, high_dl FLOAT NOT NULL, total FLOAT NOT NULL, triglycerides FLOAT NOT NULL, dirty INTEGER DEFAULT 0 NOT NULL);")
                database.execSQL("Create UNIQUE Index cholesterol_client_id_IDX ON cholesterol(client_id)")
                // All four measurements are cast, so a stored total of 180 becomes 180.0 with the
                // same value. _id is kept, so references by row id stay valid.
                database.execSQL("INSERT INTO cholesterol (\n" +
                        "                       _id,\n" +
                        "                       client_id,\n" +
                        "                       public_id,\n" +
                        "                       created_at,\n" +
                        "                       updated_at,\n" +
                        "                       deleted_at,\n" +
                        "                       time_offset,\n" +
                        "                       low_dl,\n" +
                        "                       high_dl,\n" +
                        "                       total,\n" +
                        "                       triglycerides,\n" +
                        "                       dirty)\n" +
                        "                       SELECT _id,\n" +
                        "                       client_id,\n" +
                        "                       public_id,\n" +
                        "                       created_at,\n" +
                        "                       updated_at,\n" +
                        "                       deleted_at,\n" +
                        "                       time_offset,\n" +
                        "                       CAST(low_dl as FLOAT),\n" +
                        "                       CAST(high_dl as FLOAT),\n" +
                        "                       CAST(total as FLOAT),\n" +
                        "                       CAST(triglycerides as FLOAT),\n" +
                        "                       dirty\n" +
                        "                       FROM cholesterol_copy")
                database.execSQL("DROP TABLE IF EXISTS cholesterol_copy")
                // custom_drug does not declare drug_id UNIQUE in the table. The unique index on
                // the next line enforces it instead, so two rows cannot share a non-null drug_id.
                database.execSQL("CREATE TABLE IF NOT EXISTS custom_drug ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, drug_id TEXT, drug_name TEXT);")
                database.execSQL("Create UNIQUE Index custom_drug_drug_id_IDX ON custom_drug(drug_id)")
            }
        }

        /**
         * Declared as a public val holding an anonymous Migration rather than a private object,
         * and passed to addMigrations the same way. It adds a nullable algorithm_package_version
         * column to ecg.
         */
        val migration43To44: Migration = object : Migration(43, 44) {
            @Synchronized
            override fun migrate(database: SupportSQLiteDatabase) {
                logMigration(startVersion, endVersion)
                val log = Timber
                log.d("start migrate to %s", endVersion)

                log.w("onUpgrade Upgrading to $endVersion: Updating Ecg table with algorithm_package_version column")
                database.execSQL("ALTER TABLE ecg ADD COLUMN algorithm_package_version TEXT;")
            }
        }

        /**
         * Adds the user_settings table. id is INTEGER PRIMARY KEY without AUTOINCREMENT, so it
         * aliases the rowid. An insert without an id gets one more than the current largest, and
         * after the row with the largest id is deleted, that id can be handed out again. is_dirty
         * defaults to 0.
         */
        val migration44To45: Migration = object : Migration(44, 45) {
            @Synchronized
            override fun migrate(db: SupportSQLiteDatabase) {
                logMigration(startVersion, endVersion)
                val log = Timber
                log.d("onUpgrade Upgrading to $endVersion: Adding user_settings table to db")

                db.execSQL("CREATE TABLE IF NOT EXISTS user_settings ( " +
                        "id INTEGER PRIMARY KEY NOT NULL, " +
                        "value TEXT, " +
                        "setting TEXT, " +
                        "category TEXT, " +
                        "created_at TEXT, " +
                        "uploaded_at TEXT, " +
                        "last_shown_at TEXT, " +
                        "status TEXT, " +
                        "is_dirty INTEGER DEFAULT 0 NOT NULL" +
                        ");")
                db.execSQL("Create UNIQUE Index user_settings_id_IDX ON user_settings(id)")
            }
        }

        /**
         * Rebuilds analysis_terms, overread_partners and overread_types so that _id is declared
         * NOT NULL, using the same rename, drop-index, create, copy and drop sequence as
         * Migration42To43, and then adds unlock_type to orders. ot_price changes from REAL to
         * FLOAT, which also gets REAL affinity, so stored prices keep their form.
         */
        val migration45To46: Migration = object : Migration(45, 46) {
            @Synchronized
            override fun migrate(database: SupportSQLiteDatabase) {
                logMigration(startVersion, endVersion)
                val log = Timber
                log.d("onUpgrade Upgrading to $endVersion: Adding analysis_terms table column type null to not null")
                // analysis_terms_at_token_IDX, created in Migration40To41, moves with this rename.
                // Dropping it by name two lines down lets the same name be created on the new
                // analysis_terms.
                database.execSQL("ALTER TABLE analysis_terms RENAME TO analysis_terms_copy")
                database.execSQL("DROP TABLE IF EXISTS analysis_terms")
                database.execSQL("DROP INDEX IF EXISTS analysis_terms_at_token_IDX")
                database.execSQL("CREATE TABLE IF NOT EXISTS analysis_terms ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "at_token TEXT, at_title TEXT, at_def TEXT);")
                database.execSQL("Create UNIQUE Index analysis_terms_at_token_IDX ON analysis_terms(at_token)")
                // Rows come across with their _id. The unique index already on the new table would
                // reject two rows sharing a non-null at_token, a case the old index already
                // excluded.
                database.execSQL("INSERT INTO analysis_terms (\n" +
                        "                       _id,\n" +
                        "                       at_token,\n" +
                        "                       at_title,\n" +
                        "                       at_def)\n" +
                        "                       SELECT _id,\n" +
                        "                       at_token,\n" +
                        "                       at_title,\n" +
                        "                       at_def\n" +
                        "                       FROM analysis_terms_copy")
                database.execSQL("DROP TABLE IF EXISTS analysis_terms_copy")

                log.d("onUpgrade Upgrading to $endVersion: Adding overread_partners table column type null to not null")
                // Same pattern for overread_partners: the op_id index moves with the rename and is
                // dropped by name before it is created again.
                database.execSQL("ALTER TABLE overread_partners RENAME TO overread_partners_copy")
                database.execSQL("DROP TABLE IF EXISTS overread_partners")
                database.execSQL("DROP INDEX IF EXISTS overread_partners_op_id_IDX")
                database.execSQL("CREATE TABLE IF NOT EXISTS overread_partners ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, op_id TEXT, op_logo_url TEXT);")
                database.execSQL("Create UNIQUE Index overread_partners_op_id_IDX ON overread_partners(op_id)")
                // Copies op_id and op_logo_url with each row's _id; unique op_id values carry over
                // without conflict.
                database.execSQL("INSERT INTO overread_partners (\n" +
                        "                       _id,\n" +
                        "                       op_id,\n" +
                        "                       op_logo_url)\n" +
                        "                       SELECT _id,\n" +
                        "                       op_id,\n" +
                        "                       op_logo_url\n" +
                        "                       FROM overread_partners_copy")
                database.execSQL("DROP TABLE IF EXISTS overread_partners_copy")

                log.d("onUpgrade Upgrading to $endVersion: Adding overread_types table column type null to not null")
                // Third rebuild in this step. overread_types_ot_public_id_IDX, created in
                // Migration40To41, follows the rename and is freed by the DROP INDEX below.
                database.execSQL("ALTER TABLE overread_types RENAME TO overread_types_copy")
                database.execSQL("DROP TABLE IF EXISTS overread_types")
                database.execSQL("DROP INDEX IF EXISTS overread_types_ot_public_id_IDX")
                database.execSQL("CREATE TABLE IF NOT EXISTS overread_types ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ot_public_id TEXT, ot_partner_id TEXT, ot_display_name TEXT, ot_description TEXT, ot_price FLOAT, ot_currency TEXT, ot_marketing_label TEXT);")
                database.execSQL("Create UNIQUE Index overread_types_ot_public_id_IDX ON overread_types(ot_public_id)")
                // Copies every overread type with its _id. ot_price values move into the FLOAT
                // column unchanged, because both columns have REAL affinity.
                database.execSQL("INSERT INTO overread_types (\n" +
                        "                       _id,\n" +
                        "                       ot_public_id,\n" +
                        "                       ot_partner_id,\n" +
                        "                       ot_display_name,\n" +
                        "                       ot_description,\n" +
                        "                       ot_price,\n" +
                        "                       ot_currency,\n" +
                        "                       ot_marketing_label)\n" +
                        "                       SELECT _id,\n" +
                        "                       ot_public_id,\n" +
                        "                       ot_partner_id,\n" +
                        "                       ot_display_name,\n" +
                        "                       ot_description,\n" +
                        "                       ot_price,\n" +
                        "                       ot_currency,\n" +
                        "                       ot_marketing_label\n" +
                        "                       FROM overread_types_copy")
                database.execSQL("DROP TABLE IF EXISTS overread_types_copy")

                log.d("onUpgrade Upgrading to $endVersion: Adding orders table new column unlock_type")
                // Adds unlock_type to orders as nullable TEXT; existing orders read NULL.
                database.execSQL("ALTER TABLE orders ADD COLUMN unlock_type TEXT;")
            }
        }

        /**
         * Adds a nullable notes column to weight_records; existing weight rows read NULL in it.
         */
        val migration46To47: Migration = object : Migration(46, 47) {
            override fun migrate(database: SupportSQLiteDatabase) {
                val log = Timber
                log.d("onUpgrade Upgrading to $endVersion: Adding weight_records table column notes")
                database.execSQL("alter table weight_records ADD COLUMN notes TEXT")
            }
        }

        /**
         * Creates recent_used_tags with the same column names as tags. The six flag and timestamp
         * columns are NOT NULL with no defaults, so every insert must set all six. tg_public_id
         * has no unique constraint here, so the same tag may appear in more than one row.
         */
        private object Migration47To48: Migration(47, 48){
            override fun migrate(database: SupportSQLiteDatabase) {
                logMigration(startVersion, endVersion)

                Timber.d("Upgrading to v48: adding RecentUsedTags table")
                database.execSQL("CREATE TABLE recent_used_tags ( " +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "tg_display_name TEXT, " +
                        "tg_category_public_id TEXT, " +
                        "tg_public_id TEXT, " +
                        "tg_local_id TEXT, " +
                        "tg_user_generated INTEGER NOT NULL, " +
                        "tg_ricent_use INTEGER NOT NULL," +
                        "tg_sync_status INTEGER NOT NULL, " +
                        "tg_dirty INTEGER NOT NULL, " +
                        "tg_deleted INTEGER NOT NULL, " +
                        "tg_last_modified INTEGER NOT NULL" +
                        ");")
            }
        }

        /**
         * Creates four tables. Three of them are keyed by a TEXT primary key marked NOT NULL,
         * which has to be written out: for primary keys that are not INTEGER, SQLite otherwise
         * accepts NULL.
         */
        private object Migration48To49: Migration(48, 49){
            override fun migrate(database: SupportSQLiteDatabase) {
                logMigration(startVersion, endVersion)

                Timber.d("Upgrading to v49: adding DeviceConfig, StethIoOverRead table")
                // supported_screen_with_order must be supplied on every insert.
                // clinician_review_completion_time_in_hour is a nullable DOUBLE, stored with REAL
                // affinity.
                database.execSQL("CREATE TABLE device_config ( \n" +
                        "                        device TEXT PRIMARY KEY NOT NULL,\n" +
                        "                        clinician_review_completion_time_in_hour DOUBLE,\n" +
                        "                        supported_screen_with_order TEXT NOT NULL);\n" +
                        "                        ")
                // public_id is the key. Every other column is nullable; the timestamps are INTEGER
                // and the prices TEXT.
                database.execSQL("CREATE TABLE stethio_overread_order ( \n" +
                        "                        public_id TEXT PRIMARY KEY NOT NULL,\n" +
                        "                        state TEXT,\n" +
                        "                        total_price TEXT,\n" +
                        "                        currency TEXT,\n" +
                        "                        overread_type_public_id TEXT,\n" +
                        "                        report_analysis TEXT,\n" +
                        "                        diagnosed_severity TEXT,\n" +
                        "                        report_completed_at INTEGER,\n" +
                        "                        created_at INTEGER,\n" +
                        "                        is_overread_credit_used INTEGER,\n" +
                        "                        recording_public_id TEXT);\n" +
                        "                        ")

                // content_type defaults to 'audio/wav' and is_dirty to 1, so a row inserted
                // without them gets those values. uuid, file_name and recorded_area must always be
                // supplied.
                database.execSQL("CREATE TABLE audio_files (\n" +
                        "                        _id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                        "                        uuid TEXT NOT NULL,\n" +
                        "                        content_type TEXT NOT NULL DEFAULT 'audio/wav',\n" +
                        "                        file_name TEXT NOT NULL,\n" +
                        "                        file_size INTEGER, \n" +
                        "                        recorded_at INTEGER,\n" +
                        "                        deleted_at TEXT,\n" +
                        "                        duration INTEGER,\n" +
                        "                        recorded_area TEXT NOT NULL,\n" +
                        "                        steth_io_file_id TEXT,\n" +
                        "                        is_dirty INTEGER DEFAULT 1 NOT NULL);\n" +
                        "                        ")
                // Most columns are NOT NULL with no default, so an insert must provide
                // recorded_at, guest_details, tags_id, notes, recorded_by, offset, is_dirty and
                // both basic flags. Only is_deleted falls back to 0.
                database.execSQL("CREATE TABLE steth_io_recordings ( \n" +
                        "                        device_recording_id TEXT PRIMARY KEY NOT NULL,\n" +
                        "                        recorded_at INTEGER NOT NULL,\n" +
                        "                        guest_details TEXT NOT NULL, \n" +
                        "                        tags_id TEXT NOT NULL,\n" +
                        "                        updated_at TEXT,\n" +
                        "                        notes TEXT NOT NULL,\n" +
                        "                        public_recording_id TEXT,\n" +
                        "                        deleted_at TEXT,\n" +
                        "                        recorded_by INTEGER NOT NULL,\n" +
                        "                        offset INTEGER NOT NULL,\n" +
                        "                        is_dirty INTEGER NOT NULL,\n" +
                        "                        is_deleted INTEGER DEFAULT 0 NOT NULL,\n" +
                        "                        recorded_on_basic INTEGER NOT NULL,\n" +
                        "                        basic_local_storage INTEGER NOT NULL);\n" +
                        "                        ")
            }

        }

        /**
         * Adds oo_is_auto_overread to orders and auto_overread_status to ecg, both nullable, so
         * rows from before version 50 read NULL in them.
         */
        private object Migration49To50 : Migration(49, 50){
            override fun migrate(db: SupportSQLiteDatabase) {
                logMigration(startVersion, endVersion)

                Timber.d("Upgrading to v50: Update orders table")
                db.execSQL("ALTER TABLE orders ADD COLUMN oo_is_auto_overread INTEGER;")
                db.execSQL("ALTER TABLE ecg ADD COLUMN auto_overread_status TEXT;")
            }
        }

        /**
         * Creates sn_locked_devices, keyed by sn, a TEXT primary key with NOT NULL written out,
         * plus a nullable allowed_plans column. No rows are inserted, so the table starts empty.
         */
        private object Migration50To51 : Migration(50, 51){
            override fun migrate(db: SupportSQLiteDatabase) {
                logMigration(startVersion, endVersion)

                Timber.d("Upgrading to v51: Update sn_locked_devices table")
                db.execSQL("CREATE TABLE sn_locked_devices ( \n" +
                        "                            sn TEXT PRIMARY KEY NOT NULL,\n" +
                        "                            allowed_plans TEXT\n" +
                        "                        )\n" +
                        "                        ")
            }
        }
    }
}
