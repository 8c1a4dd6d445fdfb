/*
 * Persists KardiaEcgEntity objects in the ecg_pro table and reads back the ones flagged dirty.
 * insert writes one entity inside a transaction through a prepared INSERT OR REPLACE. findDirty
 * selects rows with is_dirty = 1 and rebuilds an entity from each. The column order is shared by
 * three places: the insert query, the bind indexes 1–12 and the cursor positions 0–11. Changing a
 * column means changing all three. Date, metadata and device values go through JsonConverters in
 * both directions, and booleans are stored as 0/1.
 */
package com.evdabex.pro;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EcgProDao implements EcgEntityDao {
  /**
   * Database handle shared by the insertion adapter, the insert transaction and the findDirty
   * query.
   */
  private final RoomDatabase __db;

  /**
   * Built once per DAO. It compiles the insert statement and binds an entity's fields to it.
   */
  private final EntityInsertionAdapter<KardiaEcgEntity> __insertionAdapterOfKardiaEcgEntity;

  public EcgProDao(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfKardiaEcgEntity = new EntityInsertionAdapter<KardiaEcgEntity>(__db) {
      @Override
      protected String createQuery() {
        // With INSERT OR REPLACE, a row that conflicts on a unique constraint is deleted and
        // replaced by this one instead of the insert failing.
        return "INSERT OR REPLACE INTO `ecg_pro` (`local_id`,`public_id`,`determination`,`algo_version`,`rec_date`,`heart_rate`,`inverted`,`six_lead`,`is_dirty`,`metadata`,`recording_device`,`algo_package`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, KardiaEcgEntity value) {
        // Each nullable field is checked first and bound as SQL NULL when absent.
        if (value.getLocalId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLocalId());
        }
        if (value.getPublicId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPublicId());
        }
        if (value.getFinalDetermination() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFinalDetermination());
        }
        if (value.getAlgorithmVersion() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAlgorithmVersion());
        }
        final Long _tmp;
        // The recorded time is converted to a Long by JsonConverters. A null result is stored as
        // NULL.
        _tmp = JsonConverters.dateTimeToMillis(value.getRecordedAt());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        // The heart rate is a primitive, so it is bound directly with no null check.
        stmt.bindDouble(6, value.getAverageHeartRate());
        final int _tmp_1;
        // Booleans are stored as integers; for example, inverted true becomes 1 and false becomes
        // 0.
        _tmp_1 = value.isInverted() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isSixLead() ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isDirty() ? 1 : 0;
        stmt.bindLong(9, _tmp_3);
        final String _tmp_4;
        // The metadata map is serialised to JSON text for column 10.
        _tmp_4 = JsonConverters.mapToJson(value.getMetadata());
        if (_tmp_4 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_4);
        }
        final String _tmp_5;
        _tmp_5 = JsonConverters.deviceToJson(value.getRecordingDevice());
        if (_tmp_5 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_5);
        }
        // The source name is written to the algo_package column, at index 12.
        if (value.getSourceName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSourceName());
        }
      }
    };
  }

  public static List<Class<?>> getDependencies() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final KardiaEcgEntity ecg) {
    __db.assertNotSuspendingTransaction();
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfKardiaEcgEntity.insert(ecg);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<KardiaEcgEntity> findDirty() {
    // Columns are selected in insert order, so cursor indexes 0–11 match the fields read below.
    final String _sql = "SELECT `ecg_pro`.`local_id` AS `local_id`, `ecg_pro`.`public_id` AS `public_id`, `ecg_pro`.`determination` AS `determination`, `ecg_pro`.`algo_version` AS `algo_version`, `ecg_pro`.`rec_date` AS `rec_date`, `ecg_pro`.`heart_rate` AS `heart_rate`, `ecg_pro`.`inverted` AS `inverted`, `ecg_pro`.`six_lead` AS `six_lead`, `ecg_pro`.`is_dirty` AS `is_dirty`, `ecg_pro`.`metadata` AS `metadata`, `ecg_pro`.`recording_device` AS `recording_device`, `ecg_pro`.`algo_package` AS `algo_package` FROM ecg_pro WHERE is_dirty = 1";
    // The statement is acquired with zero arguments because the query has no placeholders. It is
    // released in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Passing false means the cursor is not copied into memory, so it stays open until the finally
    // block closes it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is presized to the row count. With no dirty rows, the method returns an empty
      // list.
      final List<KardiaEcgEntity> _result = new ArrayList<KardiaEcgEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final KardiaEcgEntity _item;
        _item = new KardiaEcgEntity();
        final String _tmpLocalId;
        if (_cursor.isNull(0)) {
          _tmpLocalId = null;
        } else {
          _tmpLocalId = _cursor.getString(0);
        }
        _item.setLocalId(_tmpLocalId);
        final String _tmpPublicId;
        if (_cursor.isNull(1)) {
          _tmpPublicId = null;
        } else {
          _tmpPublicId = _cursor.getString(1);
        }
        _item.setPublicId(_tmpPublicId);
        final String _tmpFinalDetermination;
        if (_cursor.isNull(2)) {
          _tmpFinalDetermination = null;
        } else {
          _tmpFinalDetermination = _cursor.getString(2);
        }
        _item.setFinalDetermination(_tmpFinalDetermination);
        final String _tmpAlgorithmVersion;
        if (_cursor.isNull(3)) {
          _tmpAlgorithmVersion = null;
        } else {
          _tmpAlgorithmVersion = _cursor.getString(3);
        }
        _item.setAlgorithmVersion(_tmpAlgorithmVersion);
        final Long _tmp;
        // A NULL rec_date passes null into millisToDateTime.
        if (_cursor.isNull(4)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(4);
        }
        _item.setRecordedAt(JsonConverters.millisToDateTime(_tmp));
        final float _tmpAverageHeartRate;
        // The heart rate and the three flags are read without null checks.
        _tmpAverageHeartRate = _cursor.getFloat(5);
        _item.setAverageHeartRate(_tmpAverageHeartRate);
        final boolean _tmpInverted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(6);
        // Any nonzero integer counts as true; for example, 1 becomes true and 0 becomes false.
        _tmpInverted = _tmp_1 != 0;
        _item.setInverted(_tmpInverted);
        final boolean _tmpSixLead;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(7);
        _tmpSixLead = _tmp_2 != 0;
        _item.setSixLead(_tmpSixLead);
        final boolean _tmpDirty;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(8);
        _tmpDirty = _tmp_3 != 0;
        _item.setDirty(_tmpDirty);
        final String _tmp_4;
        if (_cursor.isNull(9)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(9);
        }
        // The metadata JSON is parsed back into a map; a NULL column passes null to the converter.
        _item.setMetadata(JsonConverters.jsonToMap(_tmp_4));
        final String _tmp_5;
        if (_cursor.isNull(10)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(10);
        }
        _item.setRecordingDevice(JsonConverters.jsonToDevice(_tmp_5));
        final String _tmpSourceName;
        if (_cursor.isNull(11)) {
          _tmpSourceName = null;
        } else {
          _tmpSourceName = _cursor.getString(11);
        }
        // The algo_package column is read back into sourceName, mirroring bind index 12.
        _item.setSourceName(_tmpSourceName);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released, whether mapping succeeded or threw.
      _cursor.close();
      _statement.release();
    }
  }
}
