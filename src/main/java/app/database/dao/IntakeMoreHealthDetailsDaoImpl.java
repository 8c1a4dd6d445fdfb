/*
 * Stores lifestyle and family-history snapshots in intake_more_health_details and exposes the
 * newest one. insert() writes the model with its date converted to a long by DateConverter and its
 * five yes/no answers stored as 1 or 0, each write in its own transaction. clear() deletes all
 * rows except those carrying the latest mhd_time_stamp, and get() returns a LiveData of that
 * newest row, rebuilt each time the table changes. Writes and reads use the same number encoding
 * in both directions, so a value saved by insert() reads back unchanged through get().
 */
package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evdabex.telekardia.models.entity.DateConverter;
import com.evdabex.telekardia.models.entity.IntakeMoreHealthDetailsModel;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

public final class IntakeMoreHealthDetailsDaoImpl implements IntakeMoreHealthDetailsDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<IntakeMoreHealthDetailsModel> insertionAdapter;

    private final SharedSQLiteStatement deleteOldStatement;

    private final SharedSQLiteStatement deleteAllStatement;

    public IntakeMoreHealthDetailsDaoImpl(RoomDatabase database) {
      this.database = database;
      this.insertionAdapter = new EntityInsertionAdapter<IntakeMoreHealthDetailsModel>(database) {
        @Override
        public String createQuery() {
          // Seven placeholders in column order: the timestamp, five flag columns, then the family
          // history text. On a clash with an existing row's unique key, that row is replaced.
          return "INSERT OR REPLACE INTO `intake_more_health_details` (`mhd_time_stamp`,`smoking`,`alcohol`,`caffeine`,`exercise`,`drugs`,`family_history_details`) VALUES (?,?,?,?,?,?,?)";
        }

        @Override
        public void bind(SupportSQLiteStatement stmt, IntakeMoreHealthDetailsModel value) {
          final Long _tmp;
          // The converter's boxed Long result is null-checked so a missing date is bound as SQL
          // NULL instead of failing on unboxing.
          _tmp = DateConverter.toTimestamp(value.getMhd_time_stamp());
          if (_tmp == null) {
            stmt.bindNull(1);
          } else {
            stmt.bindLong(1, _tmp);
          }
          final int _tmp_1;
          // Each flag is stored as an integer: true binds 1 and false binds 0. The flags are
          // primitives, so there is no null case.
          _tmp_1 = value.isSmoking() ? 1 : 0;
          stmt.bindLong(2, _tmp_1);
          final int _tmp_2;
          _tmp_2 = value.isAlcohol() ? 1 : 0;
          stmt.bindLong(3, _tmp_2);
          final int _tmp_3;
          _tmp_3 = value.isCaffeine() ? 1 : 0;
          stmt.bindLong(4, _tmp_3);
          final int _tmp_4;
          _tmp_4 = value.isExercise() ? 1 : 0;
          stmt.bindLong(5, _tmp_4);
          final int _tmp_5;
          _tmp_5 = value.isDrugs() ? 1 : 0;
          stmt.bindLong(6, _tmp_5);
          // The free-text column is the only nullable string, so it alone goes through the null
          // check before bindString.
          if (value.getFamilyHistoryDetails() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, value.getFamilyHistoryDetails());
          }
        }
      };
      this.deleteOldStatement = new SharedSQLiteStatement(database) {
        @Override
        public String createQuery() {
          // Trims the table to its newest snapshot by timestamp. Example: rows at 10, 20 and 30
          // leave only the row at 30. Rows tied at the top timestamp all survive, and a NULL
          // timestamp row is never matched by NOT IN, so it stays.
          final String _query = "DELETE FROM intake_more_health_details WHERE mhd_time_stamp NOT IN(SELECT mhd_time_stamp from intake_more_health_details ORDER BY mhd_time_stamp desc limit 1)";
          return _query;
        }
      };
      this.deleteAllStatement = new SharedSQLiteStatement(database) {
        @Override
        public String createQuery() {
          final String _query = "DELETE FROM intake_more_health_details";
          return _query;
        }
      };
    }

    public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
    }

    @Override
    public void clear() {
      database.assertNotSuspendingTransaction();
      // The statement is taken before the try and returned by release() in finally, after endTransaction(), whether
      // or not the delete succeeds.
      final SupportSQLiteStatement _stmt = deleteOldStatement.acquire();
      database.beginTransaction();
      try {
        // The affected row count is not used; deleting from an empty table simply changes nothing.
        _stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
        deleteOldStatement.release(_stmt);
      }
    }

    @Override
    public void insert(IntakeMoreHealthDetailsModel intakeMoreHealthDetailsModel) {
      database.assertNotSuspendingTransaction();
      database.beginTransaction();
      try {
        // Runs in its own transaction, so a failed insert leaves no partial row behind.
        insertionAdapter.insert(intakeMoreHealthDetailsModel);
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    }

    @Override
    public LiveData<IntakeMoreHealthDetailsModel> get() {
      // Sorting by timestamp descending and taking one row returns the newest snapshot, the same
      // row that clear() preserves.
      final String _sql = "SELECT * from intake_more_health_details ORDER BY mhd_time_stamp desc limit 1";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
      // Linked to intake_more_health_details, so every write or trim of that table makes the
      // LiveData re-run the callable below off the main thread.
      return database.getInvalidationTracker().createLiveData(new String[]{"intake_more_health_details"}, false, new Callable<IntakeMoreHealthDetailsModel>() {
        @Override
        public IntakeMoreHealthDetailsModel call() throws Exception {
          final Cursor _cursor = DBUtil.query(database, _statement, false, null);
          try {
            // Every column index is resolved by name before reading; a missing column throws here
            // instead of producing a half-filled model.
            final int _cursorIndexOfMhdTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "mhd_time_stamp");
            final int _cursorIndexOfSmoking = CursorUtil.getColumnIndexOrThrow(_cursor, "smoking");
            final int _cursorIndexOfAlcohol = CursorUtil.getColumnIndexOrThrow(_cursor, "alcohol");
            final int _cursorIndexOfCaffeine = CursorUtil.getColumnIndexOrThrow(_cursor, "caffeine");
            final int _cursorIndexOfExercise = CursorUtil.getColumnIndexOrThrow(_cursor, "exercise");
            final int _cursorIndexOfDrugs = CursorUtil.getColumnIndexOrThrow(_cursor, "drugs");
            final int _cursorIndexOfFamilyHistoryDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "family_history_details");
            final IntakeMoreHealthDetailsModel _result;
            // When the table is empty the cursor has no first row and the result is null.
            if(_cursor.moveToFirst()) {
              _result = new IntakeMoreHealthDetailsModel();
              final Long _tmp;
              if (_cursor.isNull(_cursorIndexOfMhdTimeStamp)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getLong(_cursorIndexOfMhdTimeStamp);
              }
              // The stored number is turned back into a date by DateConverter; a NULL column is
              // passed as null instead of as 0.
              _result.setMhd_time_stamp(DateConverter.toDate(_tmp));
              final boolean _tmpSmoking;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfSmoking);
              // Any nonzero value reads as true, matching the 1/0 encoding used on insert: a
              // stored 1 gives true and a stored 0 gives false.
              _tmpSmoking = _tmp_1 != 0;
              _result.setSmoking(_tmpSmoking);
              final boolean _tmpAlcohol;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfAlcohol);
              _tmpAlcohol = _tmp_2 != 0;
              _result.setAlcohol(_tmpAlcohol);
              final boolean _tmpCaffeine;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfCaffeine);
              _tmpCaffeine = _tmp_3 != 0;
              _result.setCaffeine(_tmpCaffeine);
              final boolean _tmpExercise;
              final int _tmp_4;
              _tmp_4 = _cursor.getInt(_cursorIndexOfExercise);
              _tmpExercise = _tmp_4 != 0;
              _result.setExercise(_tmpExercise);
              final boolean _tmpDrugs;
              final int _tmp_5;
              _tmp_5 = _cursor.getInt(_cursorIndexOfDrugs);
              _tmpDrugs = _tmp_5 != 0;
              _result.setDrugs(_tmpDrugs);
              final String _tmpFamilyHistoryDetails;
              if (_cursor.isNull(_cursorIndexOfFamilyHistoryDetails)) {
                _tmpFamilyHistoryDetails = null;
              } else {
                _tmpFamilyHistoryDetails = _cursor.getString(_cursorIndexOfFamilyHistoryDetails);
              }
              // A NULL family history stays null on the model.
              _result.setFamilyHistoryDetails(_tmpFamilyHistoryDetails);
            } else {
              _result = null;
            }
            return _result;
          } finally {
            _cursor.close();
          }
        }

        @Override
        protected void finalize() {
          _statement.release();
        }
      });
    }
}
