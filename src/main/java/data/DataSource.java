package data;

import android.app.Application;

import androidx.lifecycle.LiveData;

import app.database.dao.UpcomingAppointmentDao;

import com.evdabex.telekardia.models.entity.UpcomingAppointmentModel;

import com.evdabex.telekardia.dbroom.TeleKardiaDatabase;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The next upcoming appointment kept in the TeleKardia database, as the date and time labels of
 * the TeleKardia home screen.
 */
public class DataSource {
    private static final Executor writer = Executors.newSingleThreadExecutor();
    private final UpcomingAppointmentDao dao;

    public DataSource(Application application) {
        dao = TeleKardiaDatabase.getInstance(application).upcomingAppointmentDao();
    }

    /**
     * The date of the next appointment.
     */
    public LiveData<String> getLabelA() {
        return dao.getNextAppointmentDate();
    }

    /**
     * The time of the next appointment.
     */
    public LiveData<String> getLabelB() {
        return dao.getNextAppointmentTime();
    }

    /**
     * Stores a booked appointment as the next upcoming one; Room writes off the main thread.
     */
    public void save(UpcomingAppointmentModel model) {
        writer.execute(() -> dao.insert(model));
    }
}
