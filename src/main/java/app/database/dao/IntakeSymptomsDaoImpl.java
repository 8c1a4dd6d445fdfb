/*
 * Manages the rows of intake_symptoms, each with a numeric id plus title, severity and duration
 * strings. insert() writes a row, turning an id of 0 into NULL so a new model does not store 0 as
 * its key, and update() rewrites the row whose id matches. deleteById() and clear() remove one row
 * or every row. Every write runs in its own transaction. getAll() returns a LiveData list of all
 * rows, re-read whenever any of these writes touches the table.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evdabex.telekardia.models.entity.IntakeSymptomsModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

public final class IntakeSymptomsDaoImpl implements IntakeSymptomsDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<IntakeSymptomsModel> insertionAdapter;

    private final EntityDeletionOrUpdateAdapter<IntakeSymptomsModel> deleteAdapter;

    private final EntityDeletionOrUpdateAdapter<IntakeSymptomsModel> updateAdapter;

    private final SharedSQLiteStatement deleteByIdStatement;

    private final SharedSQLiteStatement deleteAllStatement;

    public IntakeSymptomsDaoImpl(RoomDatabase database) {
      this.database = database;
      this.insertionAdapter = new EntityInsertionAdapter<IntakeSymptomsModel>(database) {
        @Override
        public String createQuery() {
          // nullif(?, 0) makes an unset id of 0 go in as NULL, while a real id such as 5 is kept,
          // and OR REPLACE then overwrites an existing row that clashes on a unique key.
          return "INSERT OR REPLACE INTO `intake_symptoms` (`id`,`title`,`severity`,`duration`) VALUES (nullif(?, 0),?,?,?)";
        }

        @Override
        public void bind(SupportSQLiteStatement stmt, IntakeSymptomsModel value) {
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
      this.deleteAdapter = new EntityDeletionOrUpdateAdapter<IntakeSymptomsModel>(database) {
        @Override
        public String createQuery() {
          return "DELETE FROM `intake_symptoms` WHERE `id` = ?";
        }

        @Override
        public void bind(SupportSQLiteStatement stmt, IntakeSymptomsModel value) {
          stmt.bindLong(1, value.getId());
        }
      };
      this.updateAdapter = new EntityDeletionOrUpdateAdapter<IntakeSymptomsModel>(database) {
        @Override
        public String createQuery() {
          // The id is both set and matched. bind() passes the model's own id at positions 1 and 5,
          // so the key cannot change through this statement. OR ABORT stops the statement if the
          // new values break a constraint.
          return "UPDATE OR ABORT `intake_symptoms` SET `id` = ?,`title` = ?,`severity` = ?,`duration` = ? WHERE `id` = ?";
        }

        @Override
        public void bind(SupportSQLiteStatement stmt, IntakeSymptomsModel value) {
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
          // Position 5 is the WHERE id; if no row has this id, the update changes nothing.
          stmt.bindLong(5, value.getId());
        }
      };
      this.deleteByIdStatement = new SharedSQLiteStatement(database) {
        @Override
        public String createQuery() {
          // A single placeholder takes the id to delete; deleteById() fills it before opening the
          // transaction.
          final String _query = "DELETE FROM intake_symptoms WHERE id = ?";
          return _query;
        }
      };
      this.deleteAllStatement = new SharedSQLiteStatement(database) {
        @Override
        public String createQuery() {
          // No WHERE clause: the statement removes every symptom row and is used by clear().
          final String _query = "DELETE FROM intake_symptoms";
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
      // The statement is acquired before the try and returned by release() in finally, after endTransaction(), even
      // on failure.
      final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
      database.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
        deleteAllStatement.release(_stmt);
      }
    }

    @Override
    public void update(IntakeSymptomsModel intakeSymptomsModel) {
      // handle() binds the model through the update adapter and runs it; its count of changed rows
      // is not used, so updating an id that is not present fails silently.
      database.assertNotSuspendingTransaction();
      database.beginTransaction();
      try {
        updateAdapter.handle(intakeSymptomsModel);
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    }

    @Override
    public LiveData<List<IntakeSymptomsModel>> getAll() {
      // No ordering is given, so the list comes back in whatever order SQLite returns the rows.
      final String _sql = "SELECT * from intake_symptoms";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
      // Tied to intake_symptoms, so each insert, update, delete or clear makes observers receive a
      // freshly read list.
      return database.getInvalidationTracker().createLiveData(new String[]{"intake_symptoms"}, false, new Callable<List<IntakeSymptomsModel>>() {
        @Override
        public List<IntakeSymptomsModel> call() throws Exception {
          final Cursor _cursor = DBUtil.query(database, _statement, false, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfSeverity = CursorUtil.getColumnIndexOrThrow(_cursor, "severity");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            // Sized from the cursor's row count; an empty table yields an empty list.
            final List<IntakeSymptomsModel> _result = new ArrayList<IntakeSymptomsModel>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final IntakeSymptomsModel _item;
              _item = new IntakeSymptomsModel();
              final int _tmpId;
              // The id is read as a primitive int, matching the int the model carries on insert
              // and delete.
              _tmpId = _cursor.getInt(_cursorIndexOfId);
              _item.setId(_tmpId);
              final String _tmpTitle;
              // Each nullable text column is checked so that NULL reaches the model as null.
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
      database.assertNotSuspendingTransaction();
      // The shared statement is acquired and bound to the id before the transaction begins, and it
      // goes back to the pool in finally. An id that matches no row deletes nothing and raises no
      // error.
      final SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      database.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
        deleteByIdStatement.release(_stmt);
      }
    }

    @Override
    public void insert(IntakeSymptomsModel intakeSymptomsModel) {
      database.assertNotSuspendingTransaction();
      database.beginTransaction();
      try {
        // A lone insert still gets its own transaction, so a failure is rolled back by
        // endTransaction() without a partial write.
        insertionAdapter.insert(intakeSymptomsModel);
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    }
}
