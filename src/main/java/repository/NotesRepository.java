package repository;

import android.app.Application;

import app.database.dao.AppointmentNotesDao;

import com.evdabex.telekardia.dbroom.TeleKardiaDatabase;
import com.evdabex.telekardia.models.entity.AppointmentNotesModel;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The patient's notes to the cardiologist kept in the TeleKardia database, one row per
 * appointment. Writes run on a background thread.
 */
public class NotesRepository {
    private final AppointmentNotesDao dao;
    private final Executor executor = Executors.newSingleThreadExecutor();

    public NotesRepository(Application application) {
        dao = TeleKardiaDatabase.getInstance(application).reasonForVisitDao();
    }

    public void save(AppointmentNotesModel model) {
        executor.execute(() -> dao.insert(model));
    }
}
