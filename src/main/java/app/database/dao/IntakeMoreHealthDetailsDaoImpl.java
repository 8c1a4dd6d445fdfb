package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evdabex.telekardia.models.entity.DateConverter;
import com.evdabex.telekardia.models.entity.IntakeMoreHealthDetailsModel;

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
 * mhd_time_stamp orders the rows. get() returns the newest row, and clear() keeps only the newest.
 * The five habit flags are stored as integers.
 */
public final class IntakeMoreHealthDetailsDaoImpl implements IntakeMoreHealthDetailsDao {
    private final s_2 database;

    private final k_2<IntakeMoreHealthDetailsModel> insertionAdapter;

    private final B_2 deleteOldStatement;

    private final B_2 deleteAllStatement;

    public IntakeMoreHealthDetailsDaoImpl(s_2 database) {
      this.database = database;
      this.insertionAdapter = new k_2<IntakeMoreHealthDetailsModel>(database) {
        @Override
        public String e() {
          // On a conflict, OR REPLACE overwrites the row instead of failing.
          return "INSERT OR REPLACE INTO `intake_more_health_details` (`mhd_time_stamp`,`smoking`,`alcohol`,`caffeine`,`exercise`,`drugs`,`family_history_details`) VALUES (?,?,?,?,?,?,?)";
        }

        @Override
        public void i(SupportSQLiteStatement stmt, IntakeMoreHealthDetailsModel value) {
          final Long _tmp;
          _tmp = DateConverter.toTimestamp(value.getMhd_time_stamp());
          if (_tmp == null) {
            stmt.bindNull(1);
          } else {
            stmt.bindLong(1, _tmp);
          }
          // Booleans are stored as INTEGER 1 for true and 0 for false.
          final int _tmp_1;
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
          if (value.getFamilyHistoryDetails() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, value.getFamilyHistoryDetails());
          }
        }
      };
      this.deleteOldStatement = new B_2(database) {
        @Override
        public String e() {
          // This keeps only the row with the largest mhd_time_stamp, plus every row tied with it.
          // Rows with a NULL stamp are never deleted, because NOT IN evaluates to NULL for them.
          // An empty table is left unchanged.
          final String _query = "DELETE FROM intake_more_health_details WHERE mhd_time_stamp NOT IN(SELECT mhd_time_stamp from intake_more_health_details ORDER BY mhd_time_stamp desc limit 1)";
          return _query;
        }
      };
      this.deleteAllStatement = new B_2(database) {
        @Override
        public String e() {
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
      database.d();
      // The statement is taken before the try and returned by h() in finally, after k(), whether
      // or not the delete succeeds.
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
    public void insert(IntakeMoreHealthDetailsModel intakeMoreHealthDetailsModel) {
      database.d();
      database.e();
      try {
        insertionAdapter.k(intakeMoreHealthDetailsModel);
        database.H();
      } finally {
        database.k();
      }
    }

    @Override
    public LiveData<IntakeMoreHealthDetailsModel> get() {
      // NULL stamps sort last under DESC, so such a row is returned only when no row has a stamp.
      final String _sql = "SELECT * from intake_more_health_details ORDER BY mhd_time_stamp desc limit 1";
      final v_2 _statement = v_2.j(_sql, 0);
      return database.o().e(new String[]{"intake_more_health_details"}, false, new Callable<IntakeMoreHealthDetailsModel>() {
        @Override
        public IntakeMoreHealthDetailsModel call() throws Exception {
          final Cursor _cursor = b_2.c(database, _statement, false, null);
          try {
            final int _cursorIndexOfMhdTimeStamp = a_2.d(_cursor, "mhd_time_stamp");
            final int _cursorIndexOfSmoking = a_2.d(_cursor, "smoking");
            final int _cursorIndexOfAlcohol = a_2.d(_cursor, "alcohol");
            final int _cursorIndexOfCaffeine = a_2.d(_cursor, "caffeine");
            final int _cursorIndexOfExercise = a_2.d(_cursor, "exercise");
            final int _cursorIndexOfDrugs = a_2.d(_cursor, "drugs");
            final int _cursorIndexOfFamilyHistoryDetails = a_2.d(_cursor, "family_history_details");
            final IntakeMoreHealthDetailsModel _result;
            // No rows means a null value, not a default model.
            if(_cursor.moveToFirst()) {
              _result = new IntakeMoreHealthDetailsModel();
              final Long _tmp;
              if (_cursor.isNull(_cursorIndexOfMhdTimeStamp)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getLong(_cursorIndexOfMhdTimeStamp);
              }
              _result.setMhd_time_stamp(DateConverter.toDate(_tmp));
              final boolean _tmpSmoking;
              // Any nonzero stored value reads as true, not just 1. For example, a stored 2
              // becomes true.
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfSmoking);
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
              _result.setFamilyHistoryDetails(_tmpFamilyHistoryDetails);
            } else {
              _result = null;
            }
            return _result;
          } finally {
            _cursor.close();
          }
        }

        // The shared statement outlives each query run, so it is released only on finalize.
        @Override
        protected void finalize() {
          _statement.release();
        }
      });
    }
}
