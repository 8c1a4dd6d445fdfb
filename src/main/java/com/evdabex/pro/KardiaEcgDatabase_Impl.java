package com.evdabex.pro;

import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database with the single table ecg_pro.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class KardiaEcgDatabase_Impl extends KardiaEcgDatabase {
  private volatile EcgEntityDao _ecgEntityDao;

  // Clears all rows of every table
  @Override
  public void f() {
    super.c();
    final SupportSQLiteDatabase _db = super.p().getWritableDatabase();
    try {
      super.e();
      _db.execSQL("DELETE FROM `ecg_pro`");
      super.H();
    } finally {
      super.k();
      // Runs in finally, so the checkpoint happens even if the DELETE throws. The cursor is closed
      // at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside an open transaction, so it is skipped while one is still
      // active.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker i() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only ecg_pro is tracked; there are no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ecg_pro");
  }

  @Override
  protected SupportSQLiteOpenHelper j(o0.g_2 config) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new o0.u_2(config, new o0.u_2.b_2(2) {
      @Override
      public void a(SupportSQLiteDatabase _db) {
        // The columns and constraints here must match the map built in g(), or opening the
        // database fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ecg_pro` (`local_id` TEXT NOT NULL, `public_id` TEXT, `determination` TEXT, `algo_version` TEXT, `rec_date` INTEGER, `heart_rate` REAL NOT NULL, `inverted` INTEGER NOT NULL, `six_lead` INTEGER NOT NULL, `is_dirty` INTEGER NOT NULL, `metadata` TEXT, `recording_device` TEXT, `algo_package` TEXT, PRIMARY KEY(`local_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first hash literal passed to the callback below, so change both
        // together whenever the schema changes.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e3293c0b8b42d4368a5c42921339d7b0')");
      }

      @Override
      public void b(SupportSQLiteDatabase _db) {
        // Dropping the table discards every stored row before the loop below runs.
        _db.execSQL("DROP TABLE IF EXISTS `ecg_pro`");
        if (KardiaEcgDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = KardiaEcgDatabase_Impl.this.h.size(); _i < _size; _i++) {
            KardiaEcgDatabase_Impl.this.h.get(_i).b(_db);
          }
        }
      }

      @Override
      public void c(SupportSQLiteDatabase _db) {
        if (KardiaEcgDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = KardiaEcgDatabase_Impl.this.h.size(); _i < _size; _i++) {
            KardiaEcgDatabase_Impl.this.h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(SupportSQLiteDatabase _db) {
        KardiaEcgDatabase_Impl.this.a = _db;
        KardiaEcgDatabase_Impl.this.y(_db);
        if (KardiaEcgDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = KardiaEcgDatabase_Impl.this.h.size(); _i < _size; _i++) {
            KardiaEcgDatabase_Impl.this.h.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(SupportSQLiteDatabase _db) {
      }

      @Override
      public void f(SupportSQLiteDatabase _db) {
        q0.b_2.b(_db);
      }

      @Override
      public o0.u_2.c_2 g(SupportSQLiteDatabase _db) {
        // Capacity 12 matches the twelve columns. local_id is the only primary key column
        // (position 1), and heart_rate, inverted, six_lead and is_dirty are the NOT NULL columns
        // besides it, as in the CREATE TABLE.
        final HashMap<String, q0.e_2.a_2> _columnsEcgEntity = new HashMap<String, q0.e_2.a_2>(12);
        _columnsEcgEntity.put("local_id", new q0.e_2.a_2("local_id", "TEXT", true, 1, null, 1));
        _columnsEcgEntity.put("public_id", new q0.e_2.a_2("public_id", "TEXT", false, 0, null, 1));
        _columnsEcgEntity.put("determination", new q0.e_2.a_2("determination", "TEXT", false, 0, null, 1));
        _columnsEcgEntity.put("algo_version", new q0.e_2.a_2("algo_version", "TEXT", false, 0, null, 1));
        _columnsEcgEntity.put("rec_date", new q0.e_2.a_2("rec_date", "INTEGER", false, 0, null, 1));
        _columnsEcgEntity.put("heart_rate", new q0.e_2.a_2("heart_rate", "REAL", true, 0, null, 1));
        _columnsEcgEntity.put("inverted", new q0.e_2.a_2("inverted", "INTEGER", true, 0, null, 1));
        _columnsEcgEntity.put("six_lead", new q0.e_2.a_2("six_lead", "INTEGER", true, 0, null, 1));
        _columnsEcgEntity.put("is_dirty", new q0.e_2.a_2("is_dirty", "INTEGER", true, 0, null, 1));
        _columnsEcgEntity.put("metadata", new q0.e_2.a_2("metadata", "TEXT", false, 0, null, 1));
        _columnsEcgEntity.put("recording_device", new q0.e_2.a_2("recording_device", "TEXT", false, 0, null, 1));
        _columnsEcgEntity.put("algo_package", new q0.e_2.a_2("algo_package", "TEXT", false, 0, null, 1));
        final HashSet<q0.e_2.c_2> _foreignKeysEcgEntity = new HashSet<q0.e_2.c_2>(0);
        final HashSet<q0.e_2.e_3> _indicesEcgEntity = new HashSet<q0.e_2.e_3>(0);
        final q0.e_2 _infoEcgEntity = new q0.e_2("ecg_pro", _columnsEcgEntity, _foreignKeysEcgEntity, _indicesEcgEntity);
        final q0.e_2 _existingEcgEntity = q0.e_2.a(_db, "ecg_pro");
        // Any difference in columns, types, nullability, keys or indices gives a failed result
        // whose message lists the expected and found schemas.
        if (! _infoEcgEntity.equals(_existingEcgEntity)) {
          return new o0.u_2.c_2(false, "ecg_pro(com.evdabex.pro.KardiaEcgEntity).\n"
                  + " Expected:\n" + _infoEcgEntity + "\n"
                  + " Found:\n" + _existingEcgEntity);
        }
        return new o0.u_2.c_2(true, null);
      }
    }, "e3293c0b8b42d4368a5c42921339d7b0", "9b775e13fa5161847f6cc6b5009c8967");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.a(config.a)
        .d(config.b)
        .c(_openCallback)
        .b();
    final SupportSQLiteOpenHelper _helper = config.c.create(_sqliteConfig);
    return _helper;
  }

  // No automatic migrations are registered.
  @Override
  public List<p0.b_2> l(
      Map<Class<? extends p0.a_2>, p0.a_2> autoMigrationSpecs) {
    return new ArrayList<p0.b_2>();
  }

  @Override
  public Set<Class<? extends p0.a_2>> r() {
    final Set<Class<? extends p0.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends p0.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> s() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // EcgEntityDao is mapped to the converter classes that EcgProDao lists.
    _typeConvertersMap.put(EcgEntityDao.class, EcgProDao.getDependencies());
    return _typeConvertersMap;
  }

  @Override
  public EcgEntityDao ecgDao() {
    // Double-checked locking on this, with a volatile field, so only one DAO is created per
    // database instance.
    if (_ecgEntityDao != null) {
      return _ecgEntityDao;
    } else {
      synchronized(this) {
        if(_ecgEntityDao == null) {
          _ecgEntityDao = new EcgProDao(this);
        }
        return _ecgEntityDao;
      }
    }
  }
}
