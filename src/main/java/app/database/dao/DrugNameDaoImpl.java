package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evdabex.telekardia.models.network.intake.TCDrug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import o0.B_2;
import o0.k_2;
import o0.s_2;
import o0.v_2;
import q0.b_2;

public final class DrugNameDaoImpl implements DrugNameDao {
    private final s_2 database;

    private final k_2<TCDrug> insertionAdapter;

    private final B_2 deleteStatement;

    public DrugNameDaoImpl(s_2 database) {
      this.database = database;
      this.insertionAdapter = new k_2<TCDrug>(database) {
        @Override
        public String e() {
          // nullif(?, 0) turns an id of 0 into NULL, letting SQLite assign a new value if id is
          // the integer primary key. For example, id 0 inserts a new row, while id 7 replaces row
          // 7 through OR REPLACE.
          return "INSERT OR REPLACE INTO `intake_drugs_name` (`id`,`public_id`,`drug_name`) VALUES (nullif(?, 0),?,?)";
        }

        @Override
        public void i(SupportSQLiteStatement stmt, TCDrug value) {
          // 0 is the "no id yet" value; see the nullif above.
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
      this.deleteStatement = new B_2(database) {
        @Override
        public String e() {
          // This statement has no WHERE clause and empties the whole table.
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
      final String _sql = "SELECT drug_name from intake_drugs_name";
      final v_2 _statement = v_2.j(_sql, 0);
      return database.o().e(new String[]{"intake_drugs_name"}, false, new Callable<List<String>>() {
        @Override
        public List<String> call() throws Exception {
          final Cursor _cursor = b_2.c(database, _statement, false, null);
          try {
            // The query selects one column, so column 0 is read directly. A NULL drug_name becomes
            // a null element in the list rather than being skipped.
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final String _item;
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
