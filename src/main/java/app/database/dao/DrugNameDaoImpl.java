/*
 * Implements the drug-name contract on a Room database. An insert adapter writes drug rows with
 * id, public id and name, and getDrugNames() exposes only the drug_name column of
 * intake_drugs_name as a LiveData list of strings. The LiveData re-queries each time that table
 * changes, so the observed list follows any writes to it.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evdabex.telekardia.models.network.intake.TCDrug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

public final class DrugNameDaoImpl implements DrugNameDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<TCDrug> insertionAdapter;

    private final SharedSQLiteStatement deleteStatement;

    public DrugNameDaoImpl(RoomDatabase database) {
      this.database = database;
      this.insertionAdapter = new EntityInsertionAdapter<TCDrug>(database) {
        @Override
        public String createQuery() {
          // nullif(?, 0) turns a bound id of 0 into NULL, so a model whose id was never set does
          // not store a literal 0 key. For example, id 0 inserts NULL, while id 7 inserts 7, and a
          // clash with an existing row's key replaces that row.
          return "INSERT OR REPLACE INTO `intake_drugs_name` (`id`,`public_id`,`drug_name`) VALUES (nullif(?, 0),?,?)";
        }

        @Override
        public void bind(SupportSQLiteStatement stmt, TCDrug value) {
          // The id is a primitive and is always bound as a long; the string fields below are
          // checked for null because bindString does not accept null.
          stmt.bindLong(1, value.getId());
          if (value.getPublicId() == null) {
            stmt.bindNull(2);
          } else {
            stmt.bindString(2, value.getPublicId());
          }
          if (value.getName() == null) {
            stmt.bindNull(3);
          } else {
            stmt.bindString(3, value.getName());
          }
        }
      };
      this.deleteStatement = new SharedSQLiteStatement(database) {
        @Override
        public String createQuery() {
          final String _query = "DELETE FROM intake_drugs_name";
          return _query;
        }
      };
    }

    public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
    }

    @Override
    public LiveData<List<String>> getDrugNames() {
      // Only the one column is selected, so the callable below reads it by position 0 instead of
      // looking it up by name.
      final String _sql = "SELECT drug_name from intake_drugs_name";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
      // Observers are notified through a re-run of the callable whenever intake_drugs_name is
      // invalidated; the false flag keeps the read outside a transaction.
      return database.getInvalidationTracker().createLiveData(new String[]{"intake_drugs_name"}, false, new Callable<List<String>>() {
        @Override
        public List<String> call() throws Exception {
          final Cursor _cursor = DBUtil.query(database, _statement, false, null);
          try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final String _item;
              // A NULL drug_name becomes a null entry in the list, so callers can receive null
              // elements. An empty table yields an empty list.
              if (_cursor.isNull(0)) {
                _item = null;
              } else {
                _item = _cursor.getString(0);
              }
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
}
