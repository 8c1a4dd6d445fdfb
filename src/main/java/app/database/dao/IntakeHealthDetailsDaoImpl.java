/*
 * Keeps health-detail snapshots in intake_health_details, keyed in practice by their timestamp,
 * and exposes the newest one. insert() converts the model's date to a long through DateConverter
 * and writes the row with INSERT OR REPLACE inside its own transaction. clear() trims the table to
 * the newest timestamp, and get() returns a LiveData of the single newest row, rebuilt whenever
 * the table changes. The ordering on hd_time_stamp is the shared rule: the row that get() reports
 * is the one clear() keeps, so calling clear() after insert() leaves get() showing the same data.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evdabex.telekardia.models.entity.DateConverter;
import com.evdabex.telekardia.models.entity.IntakeHealthDetailsModel;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

public final class IntakeHealthDetailsDaoImpl implements IntakeHealthDetailsDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<IntakeHealthDetailsModel> insertionAdapter;

    private final SharedSQLiteStatement deleteOldStatement;

    private final SharedSQLiteStatement deleteAllStatement;

    public IntakeHealthDetailsDaoImpl(RoomDatabase database) {
      this.database = database;
      this.insertionAdapter = new EntityInsertionAdapter<IntakeHealthDetailsModel>(database) {
        @Override
        public String createQuery() {
          // OR REPLACE lets a row that clashes on a unique key overwrite the existing one.
          // Parameter 1 is the timestamp as a long; 2 to 4 are the three detail strings.
          return "INSERT OR REPLACE INTO `intake_health_details` (`hd_time_stamp`,`medical_details`,`allergies_details`,`surgeries_details`) VALUES (?,?,?,?)";
        }

        @Override
        public void bind(SupportSQLiteStatement stmt, IntakeHealthDetailsModel value) {
          final Long _tmp;
          // The date is stored as a number. The converter result is a boxed Long, so a null result
          // is bound as SQL NULL instead of being unboxed.
          _tmp = DateConverter.toTimestamp(value.getHd_time_stamp());
          if (_tmp == null) {
            stmt.bindNull(1);
          } else {
            stmt.bindLong(1, _tmp);
          }
          if (value.getMedicalDetails() == null) {
            stmt.bindNull(2);
          } else {
            stmt.bindString(2, value.getMedicalDetails());
          }
          if (value.getAllergiesDetails() == null) {
            stmt.bindNull(3);
          } else {
            stmt.bindString(3, value.getAllergiesDetails());
          }
          if (value.getSurgeriesDetails() == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, value.getSurgeriesDetails());
          }
        }
      };
      this.deleteOldStatement = new SharedSQLiteStatement(database) {
        @Override
        public String createQuery() {
          // Keeps every row whose timestamp equals the largest one and deletes the rest. Example:
          // timestamps 100, 200, 300 give a subquery of 300, so the rows at 100 and 200 go. Two
          // rows sharing 300 would both stay. A row with a NULL timestamp is not deleted, because
          // NULL NOT IN (...) is not true.
          final String _query = "DELETE FROM intake_health_details WHERE hd_time_stamp NOT IN(SELECT hd_time_stamp from intake_health_details ORDER BY hd_time_stamp desc limit 1)";
          return _query;
        }
      };
      this.deleteAllStatement = new SharedSQLiteStatement(database) {
        @Override
        public String createQuery() {
          final String _query = "DELETE FROM intake_health_details";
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
      // The statement is acquired before the try. release() hands it back in finally, after endTransaction(), even if
      // the delete throws.
      final SupportSQLiteStatement _stmt = deleteOldStatement.acquire();
      database.beginTransaction();
      try {
        // The returned row count is ignored. On an empty table nothing matches and the call is a
        // no-op.
        _stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
        deleteOldStatement.release(_stmt);
      }
    }

    @Override
    public void insert(IntakeHealthDetailsModel intakeHealthDetailsModel) {
      database.assertNotSuspendingTransaction();
      database.beginTransaction();
      try {
        // Each insert commits on its own; if it throws, setTransactionSuccessful() is skipped and
        // endTransaction() rolls the insert back.
        insertionAdapter.insert(intakeHealthDetailsModel);
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    }

    @Override
    public LiveData<IntakeHealthDetailsModel> get() {
      // Descending order with limit 1 picks the newest snapshot. In SQLite a NULL timestamp sorts
      // lowest, so such a row is chosen only when no row has a real timestamp.
      final String _sql = "SELECT * from intake_health_details ORDER BY hd_time_stamp desc limit 1";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
      // Bound to intake_health_details, so any insert() or clear() on the table makes observers
      // receive a freshly read snapshot.
      return database.getInvalidationTracker().createLiveData(new String[]{"intake_health_details"}, false, new Callable<IntakeHealthDetailsModel>() {
        @Override
        public IntakeHealthDetailsModel call() throws Exception {
          final Cursor _cursor = DBUtil.query(database, _statement, false, null);
          try {
            final int _cursorIndexOfHdTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "hd_time_stamp");
            final int _cursorIndexOfMedicalDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "medical_details");
            final int _cursorIndexOfAllergiesDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "allergies_details");
            final int _cursorIndexOfSurgeriesDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "surgeries_details");
            final IntakeHealthDetailsModel _result;
            // Only the first row is read. An empty table skips the branch and yields null, so
            // observers must handle a null value.
            if(_cursor.moveToFirst()) {
              _result = new IntakeHealthDetailsModel();
              final Long _tmp;
              if (_cursor.isNull(_cursorIndexOfHdTimeStamp)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getLong(_cursorIndexOfHdTimeStamp);
              }
              // The stored long goes back through DateConverter, and a NULL column reaches it as
              // null instead of as 0.
              _result.setHd_time_stamp(DateConverter.toDate(_tmp));
              final String _tmpMedicalDetails;
              if (_cursor.isNull(_cursorIndexOfMedicalDetails)) {
                _tmpMedicalDetails = null;
              } else {
                _tmpMedicalDetails = _cursor.getString(_cursorIndexOfMedicalDetails);
              }
              _result.setMedicalDetails(_tmpMedicalDetails);
              final String _tmpAllergiesDetails;
              if (_cursor.isNull(_cursorIndexOfAllergiesDetails)) {
                _tmpAllergiesDetails = null;
              } else {
                _tmpAllergiesDetails = _cursor.getString(_cursorIndexOfAllergiesDetails);
              }
              _result.setAllergiesDetails(_tmpAllergiesDetails);
              final String _tmpSurgeriesDetails;
              if (_cursor.isNull(_cursorIndexOfSurgeriesDetails)) {
                _tmpSurgeriesDetails = null;
              } else {
                _tmpSurgeriesDetails = _cursor.getString(_cursorIndexOfSurgeriesDetails);
              }
              _result.setSurgeriesDetails(_tmpSurgeriesDetails);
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
