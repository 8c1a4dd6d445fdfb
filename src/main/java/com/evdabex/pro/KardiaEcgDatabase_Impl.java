/*
 * Room implementation of KardiaEcgDatabase holding one table, ecg_pro. createOpenHelper builds a
 * RoomOpenHelper at schema version 2 whose delegate creates, drops and validates that table and
 * forwards open, create and destructive-migration events to registered callbacks. The invalidation
 * tracker watches ecg_pro, clearAllTables empties it, and ecgDao lazily creates a single EcgProDao
 * bound to this database.
 */
package com.evdabex.pro;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class KardiaEcgDatabase_Impl extends KardiaEcgDatabase {
  // Volatile so the lock-free read in ecgDao sees a DAO fully constructed inside the synchronized
  // block.
  private volatile EcgEntityDao _ecgEntityDao;

  // Clears all rows of every table
  @Override
  public void clearAllTables() {
    // Throws IllegalStateException on the main thread unless the database allows main-thread
    // queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // If the DELETE throws, setTransactionSuccessful is skipped and endTransaction rolls the
      // deletion back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ecg_pro`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends; the returned cursor is closed at once since only the side
      // effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views, so ecg_pro is the only table whose changes the tracker reports.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ecg_pro");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // 2 is the schema version; the identity hash strings passed after the delegate are compared by
    // RoomOpenHelper with the one stored in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The columns and types here must stay in step with the expected columns in
        // onValidateSchema, or validation fails right after a fresh create.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ecg_pro` (`local_id` TEXT NOT NULL, `public_id` TEXT, `determination` TEXT, `algo_version` TEXT, `rec_date` INTEGER, `heart_rate` REAL NOT NULL, `inverted` INTEGER NOT NULL, `six_lead` INTEGER NOT NULL, `is_dirty` INTEGER NOT NULL, `metadata` TEXT, `recording_device` TEXT, `algo_package` TEXT, PRIMARY KEY(`local_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE with the fixed id 42 keeps a single row holding the identity hash.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e3293c0b8b42d4368a5c42921339d7b0')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only ecg_pro is dropped; callbacks then get onDestructiveMigration with the same
        // database.
        _db.execSQL("DROP TABLE IF EXISTS `ecg_pro`");
        if (KardiaEcgDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = KardiaEcgDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            KardiaEcgDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (KardiaEcgDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = KardiaEcgDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            KardiaEcgDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database and invalidation tracker are set up before callbacks run, so a callback can
        // already query through this instance.
        KardiaEcgDatabase_Impl.this.mDatabase = _db;
        KardiaEcgDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (KardiaEcgDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = KardiaEcgDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            KardiaEcgDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops any FTS sync triggers before migrations run.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsEcgEntity = new HashMap<String, TableInfo.Column>(12);
        // TableInfo.Column arguments are name, type, not-null, primary key position, default value
        // and created-from flag; local_id is the only column with a primary key position, 1.
        _columnsEcgEntity.put("local_id", new TableInfo.Column("local_id", "TEXT", true, 1, null, 1));
        _columnsEcgEntity.put("public_id", new TableInfo.Column("public_id", "TEXT", false, 0, null, 1));
        _columnsEcgEntity.put("determination", new TableInfo.Column("determination", "TEXT", false, 0, null, 1));
        _columnsEcgEntity.put("algo_version", new TableInfo.Column("algo_version", "TEXT", false, 0, null, 1));
        _columnsEcgEntity.put("rec_date", new TableInfo.Column("rec_date", "INTEGER", false, 0, null, 1));
        _columnsEcgEntity.put("heart_rate", new TableInfo.Column("heart_rate", "REAL", true, 0, null, 1));
        _columnsEcgEntity.put("inverted", new TableInfo.Column("inverted", "INTEGER", true, 0, null, 1));
        _columnsEcgEntity.put("six_lead", new TableInfo.Column("six_lead", "INTEGER", true, 0, null, 1));
        _columnsEcgEntity.put("is_dirty", new TableInfo.Column("is_dirty", "INTEGER", true, 0, null, 1));
        _columnsEcgEntity.put("metadata", new TableInfo.Column("metadata", "TEXT", false, 0, null, 1));
        _columnsEcgEntity.put("recording_device", new TableInfo.Column("recording_device", "TEXT", false, 0, null, 1));
        _columnsEcgEntity.put("algo_package", new TableInfo.Column("algo_package", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEcgEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEcgEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEcgEntity = new TableInfo("ecg_pro", _columnsEcgEntity, _foreignKeysEcgEntity, _indicesEcgEntity);
        final TableInfo _existingEcgEntity = TableInfo.read(_db, "ecg_pro");
        // Any difference in columns, nullability, key position, foreign keys or indices fails
        // validation; the message lists both schemas, for example heart_rate found as a nullable
        // REAL.
        if (! _infoEcgEntity.equals(_existingEcgEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "ecg_pro(com.evdabex.pro.KardiaEcgEntity).\n"
                  + " Expected:\n" + _infoEcgEntity + "\n"
                  + " Found:\n" + _existingEcgEntity);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "e3293c0b8b42d4368a5c42921339d7b0", "9b775e13fa5161847f6cc6b5009c8967");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Returns an empty list: this database declares no auto migrations.
    return new ArrayList<Migration>();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Registers the type converter classes named by EcgProDao.getDependencies as required by
    // EcgEntityDao.
    _typeConvertersMap.put(EcgEntityDao.class, EcgProDao.getDependencies());
    return _typeConvertersMap;
  }

  @Override
  public EcgEntityDao ecgDao() {
    if (_ecgEntityDao != null) {
      return _ecgEntityDao;
    } else {
      // Locks on this database instance; the second null check stops two threads from each
      // creating a DAO.
      synchronized(this) {
        if(_ecgEntityDao == null) {
          _ecgEntityDao = new EcgProDao(this);
        }
        return _ecgEntityDao;
      }
    }
  }
}
