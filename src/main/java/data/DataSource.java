package data;

import android.app.Application;

import androidx.lifecycle.LiveData;

import app.database.dao.UpcomingAppointmentDao;

import com.evdabex.telekardia.dbroom.TeleKardiaDatabase;

/**
 * The next upcoming appointment kept in the TeleKardia database, as the date and time labels of
 * the TeleKardia home screen.
 */
public class DataSource {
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
}
