/*
 * Implements the database declared by TeleKardiaDatabase for schema version 2 with seven tables.
 * createOpenHelper wires a RoomOpenHelper delegate that creates, drops and validates those tables
 * and forwards lifecycle events to registered callbacks. It then builds the SQLite helper through
 * the configured factory, which getInstance sets to the SQLCipher one. The invalidation tracker
 * watches the same seven tables, so observers learn of writes. Each DAO accessor builds its
 * implementation lazily, once per database object, and clearAllTables empties every table in one
 * transaction before compacting the file.
 */
package com.evdabex.telekardia.dbroom;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.database.dao.AppointmentNotesDao;
import app.database.dao.EmptyDao;
import app.database.dao.AppointmentNotesDaoImpl;
import app.database.dao.DrugNameDao;
import app.database.dao.DrugNameDaoImpl;
import app.database.dao.IntakeHealthDetailsDao;
import app.database.dao.IntakeHealthDetailsDaoImpl;
import app.database.dao.IntakeMoreHealthDetailsDao;
import app.database.dao.IntakeMoreHealthDetailsDaoImpl;
import app.database.dao.IntakeSymptomsDao;
import app.database.dao.IntakeSymptomsDaoImpl;
import app.database.dao.NoConvertersDao;
import app.database.dao.UpcomingAppointmentDao;
import app.database.dao.UpcomingAppointmentDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TeleKardiaDatabase_Impl extends TeleKardiaDatabase {

  /**
   * One cached DAO per accessor; volatile lets the unlocked first null check see an object that
   * another thread has fully built and published.
   */
  private volatile AppointmentNotesDao reasonForVisitDaoInstance;

  private volatile DrugNameDao symptomsDaoInstance;

  private volatile IntakeHealthDetailsDao healthDetailsDaoInstance;

  private volatile IntakeMoreHealthDetailsDao drugNameDaoInstance;

  private volatile IntakeSymptomsDao moreHealthDetailsDaoInstance;

  private volatile UpcomingAppointmentDao upcomingAppointmentDaoInstance;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Version 2 is compared with the file's stored version. No migrations are registered, so under
    // fallbackToDestructiveMigration a mismatch leads to dropAllTables followed by
    // createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and NOT NULL flags here must match the expectations built in
        // onValidateSchema, or every later open fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `intake_reason_for_visit` (`rfv_time_stamp` INTEGER NOT NULL, `visit_reason` TEXT NOT NULL, PRIMARY KEY(`rfv_time_stamp`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `intake_symptoms` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `severity` TEXT NOT NULL, `duration` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `intake_health_details` (`hd_time_stamp` INTEGER NOT NULL, `medical_details` TEXT NOT NULL, `allergies_details` TEXT NOT NULL, `surgeries_details` TEXT NOT NULL, PRIMARY KEY(`hd_time_stamp`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `intake_more_health_details` (`mhd_time_stamp` INTEGER NOT NULL, `smoking` INTEGER NOT NULL, `alcohol` INTEGER NOT NULL, `caffeine` INTEGER NOT NULL, `exercise` INTEGER NOT NULL, `drugs` INTEGER NOT NULL, `family_history_details` TEXT NOT NULL, PRIMARY KEY(`mhd_time_stamp`))");
        // Keyed by scheduled_time_stamp rather than appointment_id, so two appointments at the
        // same timestamp collide on the key, while one appointment id may appear on several rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `upcoming_appointment_details` (`scheduled_time_stamp` INTEGER NOT NULL, `appointment_id` TEXT NOT NULL, `appointment_intake_json` TEXT NOT NULL, `appointment_start_time` TEXT NOT NULL, PRIMARY KEY(`scheduled_time_stamp`))");
        // appointment_notes is keyed by appointment_id, so there is at most one notes row per
        // appointment.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `appointment_notes` (`appointment_id` TEXT NOT NULL, `notes` TEXT NOT NULL, PRIMARY KEY(`appointment_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `intake_drugs_name` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `public_id` TEXT, `drug_name` TEXT NOT NULL)");
        // room_master_table holds the identity hash of this schema, and RoomOpenHelper compares
        // the stored value with the hashes passed to it to catch a schema change made without a
        // version bump.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE under the fixed id keeps a single row, so rerunning createAllTables
        // after a destructive migration overwrites the stored hash instead of adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5a878b873ffd40f8ba554d369d8ca6b2')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the seven entity tables; room_master_table stays and is rewritten when
        // createAllTables runs afterwards.
        _db.execSQL("DROP TABLE IF EXISTS `intake_reason_for_visit`");
        _db.execSQL("DROP TABLE IF EXISTS `intake_symptoms`");
        _db.execSQL("DROP TABLE IF EXISTS `intake_health_details`");
        _db.execSQL("DROP TABLE IF EXISTS `intake_more_health_details`");
        _db.execSQL("DROP TABLE IF EXISTS `upcoming_appointment_details`");
        _db.execSQL("DROP TABLE IF EXISTS `appointment_notes`");
        _db.execSQL("DROP TABLE IF EXISTS `intake_drugs_name`");
        // Callbacks hear of the destructive migration only after the tables are gone; the null
        // check covers a database built without callbacks.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Forwards first creation of the file to each registered callback once the tables exist.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker is initialised and before callbacks run, so anything
        // they do through this database object has a connection to use.
        mDatabase = _db;
        // Change tracking is set up on this connection before any callback or DAO query can write.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes full-text-search sync triggers before a migration; this schema declares no FTS
        // tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each block builds the expected shape of one table (column name, type, NOT NULL flag,
        // primary-key position) and compares it with what TableInfo.read finds in the file. The
        // first mismatch returns failure, and later tables are not checked.
        final HashMap<String, TableInfo.Column> _columnsIntakeReasonForVisit = new HashMap<String, TableInfo.Column>(2);
        // Key position 1 marks rfv_time_stamp as the sole key column; 0 means a column is not part
        // of the key.
        _columnsIntakeReasonForVisit.put("rfv_time_stamp", new TableInfo.Column("rfv_time_stamp", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntakeReasonForVisit.put("visit_reason", new TableInfo.Column("visit_reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIntakeReasonForVisit = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIntakeReasonForVisit = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIntakeReasonForVisit = new TableInfo("intake_reason_for_visit", _columnsIntakeReasonForVisit, _foreignKeysIntakeReasonForVisit, _indicesIntakeReasonForVisit);
        final TableInfo _existingIntakeReasonForVisit = TableInfo.read(_db, "intake_reason_for_visit");
        if (! _infoIntakeReasonForVisit.equals(_existingIntakeReasonForVisit)) {
          // The message names the table and the model class it maps to, then prints the full
          // expected and found shapes rather than only the differing column.
          return new RoomOpenHelper.ValidationResult(false, "intake_reason_for_visit(com.evdabex.telekardia.models.entity.IntakeReasonForVisitModel).\n"
                  + " Expected:\n" + _infoIntakeReasonForVisit + "\n"
                  + " Found:\n" + _existingIntakeReasonForVisit);
        }
        final HashMap<String, TableInfo.Column> _columnsIntakeSymptoms = new HashMap<String, TableInfo.Column>(4);
        _columnsIntakeSymptoms.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntakeSymptoms.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntakeSymptoms.put("severity", new TableInfo.Column("severity", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntakeSymptoms.put("duration", new TableInfo.Column("duration", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIntakeSymptoms = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIntakeSymptoms = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIntakeSymptoms = new TableInfo("intake_symptoms", _columnsIntakeSymptoms, _foreignKeysIntakeSymptoms, _indicesIntakeSymptoms);
        final TableInfo _existingIntakeSymptoms = TableInfo.read(_db, "intake_symptoms");
        if (! _infoIntakeSymptoms.equals(_existingIntakeSymptoms)) {
          return new RoomOpenHelper.ValidationResult(false, "intake_symptoms(com.evdabex.telekardia.models.entity.IntakeSymptomsModel).\n"
                  + " Expected:\n" + _infoIntakeSymptoms + "\n"
                  + " Found:\n" + _existingIntakeSymptoms);
        }
        final HashMap<String, TableInfo.Column> _columnsIntakeHealthDetails = new HashMap<String, TableInfo.Column>(4);
        _columnsIntakeHealthDetails.put("hd_time_stamp", new TableInfo.Column("hd_time_stamp", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntakeHealthDetails.put("medical_details", new TableInfo.Column("medical_details", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntakeHealthDetails.put("allergies_details", new TableInfo.Column("allergies_details", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntakeHealthDetails.put("surgeries_details", new TableInfo.Column("surgeries_details", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIntakeHealthDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIntakeHealthDetails = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIntakeHealthDetails = new TableInfo("intake_health_details", _columnsIntakeHealthDetails, _foreignKeysIntakeHealthDetails, _indicesIntakeHealthDetails);
        final TableInfo _existingIntakeHealthDetails = TableInfo.read(_db, "intake_health_details");
        if (! _infoIntakeHealthDetails.equals(_existingIntakeHealthDetails)) {
          return new RoomOpenHelper.ValidationResult(false, "intake_health_details(com.evdabex.telekardia.models.entity.IntakeHealthDetailsModel).\n"
                  + " Expected:\n" + _infoIntakeHealthDetails + "\n"
                  + " Found:\n" + _existingIntakeHealthDetails);
        }
        final HashMap<String, TableInfo.Column> _columnsIntakeMoreHealthDetails = new HashMap<String, TableInfo.Column>(7);
        _columnsIntakeMoreHealthDetails.put("mhd_time_stamp", new TableInfo.Column("mhd_time_stamp", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntakeMoreHealthDetails.put("smoking", new TableInfo.Column("smoking", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntakeMoreHealthDetails.put("alcohol", new TableInfo.Column("alcohol", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntakeMoreHealthDetails.put("caffeine", new TableInfo.Column("caffeine", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntakeMoreHealthDetails.put("exercise", new TableInfo.Column("exercise", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntakeMoreHealthDetails.put("drugs", new TableInfo.Column("drugs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntakeMoreHealthDetails.put("family_history_details", new TableInfo.Column("family_history_details", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIntakeMoreHealthDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIntakeMoreHealthDetails = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIntakeMoreHealthDetails = new TableInfo("intake_more_health_details", _columnsIntakeMoreHealthDetails, _foreignKeysIntakeMoreHealthDetails, _indicesIntakeMoreHealthDetails);
        final TableInfo _existingIntakeMoreHealthDetails = TableInfo.read(_db, "intake_more_health_details");
        if (! _infoIntakeMoreHealthDetails.equals(_existingIntakeMoreHealthDetails)) {
          return new RoomOpenHelper.ValidationResult(false, "intake_more_health_details(com.evdabex.telekardia.models.entity.IntakeMoreHealthDetailsModel).\n"
                  + " Expected:\n" + _infoIntakeMoreHealthDetails + "\n"
                  + " Found:\n" + _existingIntakeMoreHealthDetails);
        }
        final HashMap<String, TableInfo.Column> _columnsUpcomingAppointmentDetails = new HashMap<String, TableInfo.Column>(4);
        _columnsUpcomingAppointmentDetails.put("scheduled_time_stamp", new TableInfo.Column("scheduled_time_stamp", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpcomingAppointmentDetails.put("appointment_id", new TableInfo.Column("appointment_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpcomingAppointmentDetails.put("appointment_intake_json", new TableInfo.Column("appointment_intake_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpcomingAppointmentDetails.put("appointment_start_time", new TableInfo.Column("appointment_start_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUpcomingAppointmentDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUpcomingAppointmentDetails = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUpcomingAppointmentDetails = new TableInfo("upcoming_appointment_details", _columnsUpcomingAppointmentDetails, _foreignKeysUpcomingAppointmentDetails, _indicesUpcomingAppointmentDetails);
        final TableInfo _existingUpcomingAppointmentDetails = TableInfo.read(_db, "upcoming_appointment_details");
        if (! _infoUpcomingAppointmentDetails.equals(_existingUpcomingAppointmentDetails)) {
          return new RoomOpenHelper.ValidationResult(false, "upcoming_appointment_details(com.evdabex.telekardia.models.entity.UpcomingAppointmentModel).\n"
                  + " Expected:\n" + _infoUpcomingAppointmentDetails + "\n"
                  + " Found:\n" + _existingUpcomingAppointmentDetails);
        }
        final HashMap<String, TableInfo.Column> _columnsAppointmentNotes = new HashMap<String, TableInfo.Column>(2);
        _columnsAppointmentNotes.put("appointment_id", new TableInfo.Column("appointment_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppointmentNotes.put("notes", new TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppointmentNotes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppointmentNotes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppointmentNotes = new TableInfo("appointment_notes", _columnsAppointmentNotes, _foreignKeysAppointmentNotes, _indicesAppointmentNotes);
        final TableInfo _existingAppointmentNotes = TableInfo.read(_db, "appointment_notes");
        if (! _infoAppointmentNotes.equals(_existingAppointmentNotes)) {
          return new RoomOpenHelper.ValidationResult(false, "appointment_notes(com.evdabex.telekardia.models.entity.AppointmentNotesModel).\n"
                  + " Expected:\n" + _infoAppointmentNotes + "\n"
                  + " Found:\n" + _existingAppointmentNotes);
        }
        final HashMap<String, TableInfo.Column> _columnsIntakeDrugsName = new HashMap<String, TableInfo.Column>(3);
        _columnsIntakeDrugsName.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // public_id is the only nullable column in the schema, matching its TEXT column without
        // NOT NULL in createAllTables; changing either side alone makes validation fail.
        _columnsIntakeDrugsName.put("public_id", new TableInfo.Column("public_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntakeDrugsName.put("drug_name", new TableInfo.Column("drug_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIntakeDrugsName = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIntakeDrugsName = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIntakeDrugsName = new TableInfo("intake_drugs_name", _columnsIntakeDrugsName, _foreignKeysIntakeDrugsName, _indicesIntakeDrugsName);
        final TableInfo _existingIntakeDrugsName = TableInfo.read(_db, "intake_drugs_name");
        if (! _infoIntakeDrugsName.equals(_existingIntakeDrugsName)) {
          return new RoomOpenHelper.ValidationResult(false, "intake_drugs_name(com.evdabex.telekardia.models.network.intake.TCDrug).\n"
                  + " Expected:\n" + _infoIntakeDrugsName + "\n"
                  + " Found:\n" + _existingIntakeDrugsName);
        }
        // Reached only when all seven tables match, letting RoomOpenHelper go on with the open.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5a878b873ffd40f8ba554d369d8ca6b2", "7e7d89838e6873776dbd44c7b8df1a01");
    // The factory builds the helper from this configuration, so with the SQLCipher factory from
    // getInstance the file opens with that passphrase while Room still drives creation and
    // upgrades through _openCallback.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty maps mean no FTS shadow tables and no views. The tracker therefore watches only the
    // seven tables listed, and a table left off this list would not notify observers of its
    // changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "intake_reason_for_visit","intake_symptoms","intake_health_details","intake_more_health_details","upcoming_appointment_details","appointment_notes","intake_drugs_name");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls on the main thread unless main-thread queries were allowed when the database
    // was built.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All seven deletes commit together or not at all; if one throws, setTransactionSuccessful
      // is skipped and endTransaction rolls the others back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `intake_reason_for_visit`");
      _db.execSQL("DELETE FROM `intake_symptoms`");
      _db.execSQL("DELETE FROM `intake_health_details`");
      _db.execSQL("DELETE FROM `intake_more_health_details`");
      _db.execSQL("DELETE FROM `upcoming_appointment_details`");
      _db.execSQL("DELETE FROM `appointment_notes`");
      _db.execSQL("DELETE FROM `intake_drugs_name`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even after a failure. A full WAL checkpoint flushes the log into the main file, and
      // VACUUM, which SQLite refuses inside a transaction, runs only when no outer transaction is
      // still open, shrinking the file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AppointmentNotesDao reasonForVisitDao() {
    // The unlocked read lets later calls skip the monitor, and the second check inside the lock
    // stops two threads that both saw null from building two DAOs; every accessor below repeats
    // this pattern.
    if (reasonForVisitDaoInstance != null) {
      return reasonForVisitDaoInstance;
    } else {
      synchronized(this) {
        if(reasonForVisitDaoInstance == null) {
          // The DAO is bound to this database instance by being given this object.
          reasonForVisitDaoInstance = new AppointmentNotesDaoImpl(this);
        }
        return reasonForVisitDaoInstance;
      }
    }
  }

  @Override
  public DrugNameDao symptomsDao() {
    if (symptomsDaoInstance != null) {
      return symptomsDaoInstance;
    } else {
      synchronized(this) {
        if(symptomsDaoInstance == null) {
          // These caches belong to the instance, not the class, so after destroyDatabase and a new
          // getInstance the fresh database object builds its own DAO here.
          symptomsDaoInstance = new DrugNameDaoImpl(this);
        }
        return symptomsDaoInstance;
      }
    }
  }

  @Override
  public IntakeHealthDetailsDao healthDetailsDao() {
    if (healthDetailsDaoInstance != null) {
      return healthDetailsDaoInstance;
    } else {
      synchronized(this) {
        if(healthDetailsDaoInstance == null) {
          healthDetailsDaoInstance = new IntakeHealthDetailsDaoImpl(this);
        }
        return healthDetailsDaoInstance;
      }
    }
  }

  @Override
  public IntakeMoreHealthDetailsDao drugNameDao() {
    if (drugNameDaoInstance != null) {
      return drugNameDaoInstance;
    } else {
      synchronized(this) {
        if(drugNameDaoInstance == null) {
          drugNameDaoInstance = new IntakeMoreHealthDetailsDaoImpl(this);
        }
        return drugNameDaoInstance;
      }
    }
  }

  @Override
  public IntakeSymptomsDao moreHealthDetailsDao() {
    if (moreHealthDetailsDaoInstance != null) {
      return moreHealthDetailsDaoInstance;
    } else {
      synchronized(this) {
        if(moreHealthDetailsDaoInstance == null) {
          moreHealthDetailsDaoInstance = new IntakeSymptomsDaoImpl(this);
        }
        return moreHealthDetailsDaoInstance;
      }
    }
  }

  @Override
  public UpcomingAppointmentDao upcomingAppointmentDao() {
    if (upcomingAppointmentDaoInstance != null) {
      return upcomingAppointmentDaoInstance;
    } else {
      synchronized(this) {
        if(upcomingAppointmentDaoInstance == null) {
          upcomingAppointmentDaoInstance = new UpcomingAppointmentDaoImpl(this);
        }
        return upcomingAppointmentDaoInstance;
      }
    }
  }

  /**
   * No auto-migrations are declared, so an upgrade from an older version relies only on
   * fallbackToDestructiveMigration, which drops and recreates all seven tables.
   */
  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Left empty because no auto-migration needs a spec.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO type to the type converters it requires. EmptyDao takes its list
    // from NoConvertersDao, not from a DAO implementation.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(EmptyDao.class, NoConvertersDao.getRequiredConverters());
    // Room checks this map against the converters supplied when the database is built; each list
    // is whatever that implementation reports as required.
    _typeConvertersMap.put(IntakeSymptomsDao.class, IntakeSymptomsDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(IntakeHealthDetailsDao.class, IntakeHealthDetailsDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(IntakeMoreHealthDetailsDao.class, IntakeMoreHealthDetailsDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(UpcomingAppointmentDao.class, UpcomingAppointmentDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AppointmentNotesDao.class, AppointmentNotesDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(DrugNameDao.class, DrugNameDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
