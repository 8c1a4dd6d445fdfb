package app.data;

import android.app.Application;

import androidx.lifecycle.LiveData;

import app.database.dao.IntakeHealthDetailsDao;

import com.evdabex.telekardia.dbroom.TeleKardiaDatabase;
import com.evdabex.telekardia.models.entity.IntakeHealthDetailsModel;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The intake health details kept in the TeleKardia database. Writes run in order on one
 * background thread.
 */
public class HealthDetailsRepository {
    private final IntakeHealthDetailsDao dao;
    private final Executor executor = Executors.newSingleThreadExecutor();

    public HealthDetailsRepository(Application application) {
        dao = TeleKardiaDatabase.getInstance(application).healthDetailsDao();
    }

    public void deleteAll() {
        executor.execute(dao::clear);
    }

    public LiveData<IntakeHealthDetailsModel> getHealthDetails() {
        return dao.get();
    }

    public void insert(IntakeHealthDetailsModel detailsModel) {
        executor.execute(() -> dao.insert(detailsModel));
    }
}
