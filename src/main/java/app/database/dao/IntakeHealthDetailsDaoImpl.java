package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evdabex.telekardia.models.entity.DateConverter;
import com.evdabex.telekardia.models.entity.IntakeHealthDetailsModel;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import o0.B_2;
import o0.k_2;
import o0.s_2;
import o0.v_2;
import q0.a_2;
import q0.b_2;

/**
 * hd_time_stamp orders the rows. get() returns the newest row, and clear() keeps only the newest.
 */
public final class IntakeHealthDetailsDaoImpl implements IntakeHealthDetailsDao {
    private final s_2 database;

    private final k_2<IntakeHealthDetailsModel> insertionAdapter;

    private final B_2 deleteOldStatement;

    private final B_2 deleteAllStatement;

    public IntakeHealthDetailsDaoImpl(s_2 database) {
      this.database = database;
      this.insertionAdapter = new k_2<IntakeHealthDetailsModel>(database) {
        @Override
        public String e() {
          return "INSERT OR REPLACE INTO `intake_health_details` (`hd_time_stamp`,`medical_details`,`allergies_details`,`surgeries_details`) VALUES (?,?,?,?)";
        }

        @Override
        public void i(SupportSQLiteStatement stmt, IntakeHealthDetailsModel value) {
          final Long _tmp;
          // The Date is stored as a long through DateConverter. A null result is bound as SQL
          // NULL.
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
      this.deleteOldStatement = new B_2(database) {
        @Override
        public String e() {
          // This keeps the row with the largest hd_time_stamp; rows tied on that stamp all
          // survive. For example, with stamps 100, 200, 200 both 200 rows stay. A row with a NULL
          // stamp is never deleted, because NOT IN evaluates to NULL for it. On an empty table
          // this does nothing.
          final String _query = "DELETE FROM intake_health_details WHERE hd_time_stamp NOT IN(SELECT hd_time_stamp from intake_health_details ORDER BY hd_time_stamp desc limit 1)";
          return _query;
        }
      };
      this.deleteAllStatement = new B_2(database) {
        @Override
        public String e() {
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
      database.d();
      // The statement is acquired before the try. h() hands it back in finally, after k(), even if
      // the delete throws.
      final SupportSQLiteStatement _stmt = deleteOldStatement.b();
      database.e();
      try {
        _stmt.executeUpdateDelete();
        database.H();
      } finally {
        database.k();
        deleteOldStatement.h(_stmt);
      }
    }

    @Override
    public void insert(IntakeHealthDetailsModel intakeHealthDetailsModel) {
      database.d();
      database.e();
      try {
        insertionAdapter.k(intakeHealthDetailsModel);
        database.H();
      } finally {
        database.k();
      }
    }

    @Override
    public LiveData<IntakeHealthDetailsModel> get() {
      // DESC puts NULL stamps last, so a NULL-stamped row is returned only when every stamp is
      // NULL.
      final String _sql = "SELECT * from intake_health_details ORDER BY hd_time_stamp desc limit 1";
      final v_2 _statement = v_2.j(_sql, 0);
      return database.o().e(new String[]{"intake_health_details"}, false, new Callable<IntakeHealthDetailsModel>() {
        @Override
        public IntakeHealthDetailsModel call() throws Exception {
          final Cursor _cursor = b_2.c(database, _statement, false, null);
          try {
            final int _cursorIndexOfHdTimeStamp = a_2.d(_cursor, "hd_time_stamp");
            final int _cursorIndexOfMedicalDetails = a_2.d(_cursor, "medical_details");
            final int _cursorIndexOfAllergiesDetails = a_2.d(_cursor, "allergies_details");
            final int _cursorIndexOfSurgeriesDetails = a_2.d(_cursor, "surgeries_details");
            final IntakeHealthDetailsModel _result;
            // An empty table gives a null LiveData value, not an empty model.
            if(_cursor.moveToFirst()) {
              _result = new IntakeHealthDetailsModel();
              final Long _tmp;
              if (_cursor.isNull(_cursorIndexOfHdTimeStamp)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getLong(_cursorIndexOfHdTimeStamp);
              }
              // The stored long, or null for a NULL column, is converted back to a Date.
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

        // Released only when the Callable is finalized, because every re-query reuses this
        // statement.
        @Override
        protected void finalize() {
          _statement.release();
        }
      });
    }
}
