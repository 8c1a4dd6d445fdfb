package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evdabex.telekardia.models.entity.DateConverter;
import com.evdabex.telekardia.models.entity.UpcomingAppointmentModel;

import java.util.Collections;
import java.util.List;

/**
 * Saves booked appointments and reads the next one still to come, as a local date and a local
 * hour:minute, from its start time.
 */
public final class UpcomingAppointmentDaoImpl implements UpcomingAppointmentDao {
    private static final String NEXT = " FROM upcoming_appointment_details"
            + " WHERE datetime(appointment_start_time) >= datetime('now')"
            + " ORDER BY datetime(appointment_start_time) LIMIT 1";

    private final RoomDatabase database;

    private final EntityInsertionAdapter<UpcomingAppointmentModel> insertionAdapter;

    public UpcomingAppointmentDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<UpcomingAppointmentModel>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `upcoming_appointment_details` (`scheduled_time_stamp`,`appointment_id`,"
                        + "`appointment_intake_json`,`appointment_start_time`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UpcomingAppointmentModel value) {
                Long timestamp = DateConverter.toTimestamp(value.getScheduled_time_stamp());
                bindOrNull(stmt, 1, timestamp);
                bindOrNull(stmt, 2, value.getAppointment_id());
                bindOrNull(stmt, 3, value.getAppointment_intake_json());
                bindOrNull(stmt, 4, value.getAppointment_start_time());
            }
        };
    }

    private static void bindOrNull(SupportSQLiteStatement stmt, int index, Object value) {
        if (value == null) {
            stmt.bindNull(index);
        } else if (value instanceof Long) {
            stmt.bindLong(index, (Long) value);
        } else {
            stmt.bindString(index, value.toString());
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insert(UpcomingAppointmentModel upcomingAppointmentModel) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapter.insert(upcomingAppointmentModel);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public LiveData<String> getNextAppointmentDate() {
        return nextValue("SELECT date(appointment_start_time, 'localtime')" + NEXT);
    }

    @Override
    public LiveData<String> getNextAppointmentTime() {
        return nextValue("SELECT strftime('%H:%M', appointment_start_time, 'localtime')" + NEXT);
    }

    private LiveData<String> nextValue(String sql) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
        return database.getInvalidationTracker().createLiveData(new String[]{"upcoming_appointment_details"}, false, () -> {
            try (Cursor cursor = DBUtil.query(database, statement, false, null)) {
                return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : null;
            }
        });
    }
}
