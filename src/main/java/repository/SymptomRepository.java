package repository;

import android.app.Application;

import androidx.lifecycle.LiveData;

import app.database.dao.IntakeSymptomsDao;

import com.evdabex.telekardia.dbroom.TeleKardiaDatabase;
import com.evdabex.telekardia.models.entity.IntakeSymptomsModel;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The symptoms entered for the intake form, kept in the TeleKardia database. Writes run on a
 * background thread.
 */
public class SymptomRepository {
    private final IntakeSymptomsDao dao;
    private final Executor executor = Executors.newSingleThreadExecutor();

    public SymptomRepository(Application application) {
        dao = TeleKardiaDatabase.getInstance(application).moreHealthDetailsDao();
    }

    /**
     * Empties the table, so a new booking starts without the symptoms of an earlier one.
     */
    public void close() {
        executor.execute(dao::clear);
    }

    public void deleteSymptom(int id) {
        executor.execute(() -> dao.deleteById(id));
    }

    public LiveData<List<IntakeSymptomsModel>> getSymptoms() {
        return dao.getAll();
    }

    public void insertSymptom(IntakeSymptomsModel symptom) {
        executor.execute(() -> dao.insert(symptom));
    }

    public void updateSymptom(IntakeSymptomsModel symptom) {
        executor.execute(() -> dao.update(symptom));
    }
}
