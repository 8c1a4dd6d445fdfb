package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evdabex.telekardia.models.entity.IntakeSymptomsModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import o0.B_2;
import o0.j_2;
import o0.k_2;
import o0.s_2;
import o0.v_2;
import q0.a_2;
import q0.b_2;

/**
 * id is the row key. Inserts map id 0 to a new row, while update and delete match on id only.
 */
public final class IntakeSymptomsDaoImpl implements IntakeSymptomsDao {
    private final s_2 database;

    private final k_2<IntakeSymptomsModel> insertionAdapter;

    private final j_2<IntakeSymptomsModel> deleteAdapter;

    private final j_2<IntakeSymptomsModel> updateAdapter;

    private final B_2 deleteByIdStatement;

    private final B_2 deleteAllStatement;

    public IntakeSymptomsDaoImpl(s_2 database) {
      this.database = database;
      this.insertionAdapter = new k_2<IntakeSymptomsModel>(database) {
        @Override
        public String e() {
          // nullif(?, 0) sends an id of 0 as NULL so SQLite assigns a new id. Any other id
          // replaces the row with that id through OR REPLACE.
          return "INSERT OR REPLACE INTO `intake_symptoms` (`id`,`title`,`severity`,`duration`) VALUES (nullif(?, 0),?,?,?)";
        }

        @Override
        public void i(SupportSQLiteStatement stmt, IntakeSymptomsModel value) {
          stmt.bindLong(1, value.getId());
          if (value.getTitle() == null) {
            stmt.bindNull(2);
          } else {
            stmt.bindString(2, value.getTitle());
          }
          if (value.getSeverity() == null) {
            stmt.bindNull(3);
          } else {
            stmt.bindString(3, value.getSeverity());
          }
          if (value.getDuration() == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, value.getDuration());
          }
        }
      };
      this.deleteAdapter = new j_2<IntakeSymptomsModel>(database) {
        @Override
        public String e() {
          // Only the id matters for this delete. The model's other fields are ignored, and an id
          // that matches no row deletes nothing.
          return "DELETE FROM `intake_symptoms` WHERE `id` = ?";
        }

        @Override
        public void i(SupportSQLiteStatement stmt, IntakeSymptomsModel value) {
          stmt.bindLong(1, value.getId());
        }
      };
      this.updateAdapter = new j_2<IntakeSymptomsModel>(database) {
        @Override
        public String e() {
          // The same id is bound to slot 1 and slot 5, so the row keeps its id. An id that matches
          // no row changes nothing. OR ABORT aborts the statement on a constraint failure.
          return "UPDATE OR ABORT `intake_symptoms` SET `id` = ?,`title` = ?,`severity` = ?,`duration` = ? WHERE `id` = ?";
        }

        @Override
        public void i(SupportSQLiteStatement stmt, IntakeSymptomsModel value) {
          stmt.bindLong(1, value.getId());
          if (value.getTitle() == null) {
            stmt.bindNull(2);
          } else {
            stmt.bindString(2, value.getTitle());
          }
          if (value.getSeverity() == null) {
            stmt.bindNull(3);
          } else {
            stmt.bindString(3, value.getSeverity());
          }
          if (value.getDuration() == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, value.getDuration());
          }
          stmt.bindLong(5, value.getId());
        }
      };
      this.deleteByIdStatement = new B_2(database) {
        @Override
        public String e() {
          final String _query = "DELETE FROM intake_symptoms WHERE id = ?";
          return _query;
        }
      };
      this.deleteAllStatement = new B_2(database) {
        @Override
        public String e() {
          final String _query = "DELETE FROM intake_symptoms";
          return _query;
        }
      };
    }

    public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
    }

    /**
     * Unlike the two intake-details DAOs, clear() here uses deleteAllStatement and empties the
     * table instead of keeping the newest row.
     */
    @Override
    public void clear() {
      database.d();
      // The statement is acquired before the try and returned by h() in finally, after k(), even
      // on failure.
      final SupportSQLiteStatement _stmt = deleteAllStatement.b();
      database.e();
      try {
        _stmt.executeUpdateDelete();
        database.H();
      } finally {
        database.k();
        deleteAllStatement.h(_stmt);
      }
    }

    @Override
    public void update(IntakeSymptomsModel intakeSymptomsModel) {
      database.d();
      database.e();
      try {
        updateAdapter.j(intakeSymptomsModel);
        database.H();
      } finally {
        database.k();
      }
    }

    @Override
    public LiveData<List<IntakeSymptomsModel>> getAll() {
      final String _sql = "SELECT * from intake_symptoms";
      // There is no ORDER BY, so list order follows SQLite's scan order.
      final v_2 _statement = v_2.j(_sql, 0);
      return database.o().e(new String[]{"intake_symptoms"}, false, new Callable<List<IntakeSymptomsModel>>() {
        @Override
        public List<IntakeSymptomsModel> call() throws Exception {
          final Cursor _cursor = b_2.c(database, _statement, false, null);
          try {
            final int _cursorIndexOfId = a_2.d(_cursor, "id");
            final int _cursorIndexOfTitle = a_2.d(_cursor, "title");
            final int _cursorIndexOfSeverity = a_2.d(_cursor, "severity");
            final int _cursorIndexOfDuration = a_2.d(_cursor, "duration");
            // An empty table yields an empty list, never null.
            final List<IntakeSymptomsModel> _result = new ArrayList<IntakeSymptomsModel>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final IntakeSymptomsModel _item;
              _item = new IntakeSymptomsModel();
              final int _tmpId;
              // id is written with bindLong but read back here with getInt.
              _tmpId = _cursor.getInt(_cursorIndexOfId);
              _item.setId(_tmpId);
              final String _tmpTitle;
              if (_cursor.isNull(_cursorIndexOfTitle)) {
                _tmpTitle = null;
              } else {
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
              }
              _item.setTitle(_tmpTitle);
              final String _tmpSeverity;
              if (_cursor.isNull(_cursorIndexOfSeverity)) {
                _tmpSeverity = null;
              } else {
                _tmpSeverity = _cursor.getString(_cursorIndexOfSeverity);
              }
              _item.setSeverity(_tmpSeverity);
              final String _tmpDuration;
              if (_cursor.isNull(_cursorIndexOfDuration)) {
                _tmpDuration = null;
              } else {
                _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
              }
              _item.setDuration(_tmpDuration);
              _result.add(_item);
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

    @Override
    public void deleteById(int id) {
      database.d();
      final SupportSQLiteStatement _stmt = deleteByIdStatement.b();
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      database.e();
      try {
        _stmt.executeUpdateDelete();
        database.H();
      } finally {
        database.k();
        deleteByIdStatement.h(_stmt);
      }
    }

    @Override
    public void insert(IntakeSymptomsModel intakeSymptomsModel) {
      database.d();
      database.e();
      try {
        insertionAdapter.k(intakeSymptomsModel);
        database.H();
      } finally {
        database.k();
      }
    }
}
