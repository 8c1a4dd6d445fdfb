/*
 * Implements the appointment-notes contract on a Room database with one write path and one read
 * path. insert() binds a model's id and notes into an INSERT OR REPLACE statement and runs it in
 * its own transaction. getAll() returns a LiveData whose callable reads every row of
 * appointment_notes back into fresh models. Both paths share the one RoomDatabase field. The
 * LiveData re-runs its query whenever that table is written, so a row saved through insert()
 * reaches current getAll() observers without any further call.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evdabex.telekardia.models.entity.AppointmentNotesModel;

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

public final class AppointmentNotesDaoImpl implements AppointmentNotesDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<AppointmentNotesModel> insertionAdapter;

    private final EntityDeletionOrUpdateAdapter<AppointmentNotesModel> updateAdapter;

    private final SharedSQLiteStatement deleteStatement;

    public AppointmentNotesDaoImpl(RoomDatabase database) {
      this.database = database;
      this.insertionAdapter = new EntityInsertionAdapter<AppointmentNotesModel>(database) {
        @Override
        public String createQuery() {
          // OR REPLACE means a row that clashes with an existing row on a unique key replaces that
          // row instead of failing. The placeholders are filled in column order by bind() below: 1
          // is appointment_id, 2 is notes.
          return "INSERT OR REPLACE INTO `appointment_notes` (`appointment_id`,`notes`) VALUES (?,?)";
        }

        @Override
        public void bind(SupportSQLiteStatement stmt, AppointmentNotesModel value) {
          // A statement's bindString does not take null, so each nullable field is checked first
          // and a null becomes SQL NULL through bindNull at the same index.
          if (value.getAppointment_id() == null) {
            stmt.bindNull(1);
          } else {
            stmt.bindString(1, value.getAppointment_id());
          }
          if (value.getNotes() == null) {
            stmt.bindNull(2);
          } else {
            stmt.bindString(2, value.getNotes());
          }
        }
      };
      this.updateAdapter = new EntityDeletionOrUpdateAdapter<AppointmentNotesModel>(database) {
        @Override
        public String createQuery() {
          return "UPDATE OR ABORT `appointment_notes` SET `appointment_id` = ?,`notes` = ? WHERE `appointment_id` = ?";
        }

        @Override
        public void bind(SupportSQLiteStatement stmt, AppointmentNotesModel value) {
          if (value.getAppointment_id() == null) {
            stmt.bindNull(1);
          } else {
            stmt.bindString(1, value.getAppointment_id());
          }
          if (value.getNotes() == null) {
            stmt.bindNull(2);
          } else {
            stmt.bindString(2, value.getNotes());
          }
          if (value.getAppointment_id() == null) {
            stmt.bindNull(3);
          } else {
            stmt.bindString(3, value.getAppointment_id());
          }
        }
      };
      this.deleteStatement = new SharedSQLiteStatement(database) {
        @Override
        public String createQuery() {
          final String _query = "DELETE FROM appointment_notes WHERE appointment_id = ?";
          return _query;
        }
      };
    }

    public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
    }

    @Override
    public void insert(AppointmentNotesModel appointmentNotes) {
      // The call order is fixed. setTransactionSuccessful() is reached only if the insert returns normally, and endTransaction() is in
      // finally so it runs even when the insert throws.
      database.assertNotSuspendingTransaction();
      database.beginTransaction();
      try {
        // The adapter acquires its shared statement, fills it through bind() above, and executes
        // it. Because this runs inside the open transaction, a failure is rolled back by
        // endTransaction().
        insertionAdapter.insert(appointmentNotes);
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    }

    @Override
    public LiveData<List<AppointmentNotesModel>> getAll() {
      final String _sql = "SELECT * from appointment_notes";
      // The query has no placeholders, so it is acquired with an argument count of 0. The same
      // pooled object is reused by every run of the callable below.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
      // The LiveData is tied to the appointment_notes table only. Room re-runs the callable on a
      // background executor each time that table is invalidated. The false flag means the read is
      // not wrapped in a transaction.
      return database.getInvalidationTracker().createLiveData(new String[]{"appointment_notes"}, false, new Callable<List<AppointmentNotesModel>>() {
        @Override
        public List<AppointmentNotesModel> call() throws Exception {
          final Cursor _cursor = DBUtil.query(database, _statement, false, null);
          try {
            // Column positions are looked up by name once per run, and the lookup throws if the
            // column is missing, so a schema without these columns fails loudly instead of reading
            // the wrong data.
            final int _cursorIndexOfAppointmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_id");
            final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
            // The list is sized from the row count. An empty table gives an empty list, never
            // null.
            final List<AppointmentNotesModel> _result = new ArrayList<AppointmentNotesModel>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final AppointmentNotesModel _item;
              _item = new AppointmentNotesModel();
              final String _tmpAppointment_id;
              // A NULL column stays null on the model instead of becoming an empty string.
              if (_cursor.isNull(_cursorIndexOfAppointmentId)) {
                _tmpAppointment_id = null;
              } else {
                _tmpAppointment_id = _cursor.getString(_cursorIndexOfAppointmentId);
              }
              _item.setAppointment_id(_tmpAppointment_id);
              final String _tmpNotes;
              if (_cursor.isNull(_cursorIndexOfNotes)) {
                _tmpNotes = null;
              } else {
                _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
              }
              _item.setNotes(_tmpNotes);
              _result.add(_item);
            }
            return _result;
          } finally {
            _cursor.close();
          }
        }

        // The query object is released only when this callable is garbage-collected, because each
        // later invalidation reuses _statement; releasing it after one call would break the next
        // re-query.
        @Override
        protected void finalize() {
          _statement.release();
        }
      });
    }
}
