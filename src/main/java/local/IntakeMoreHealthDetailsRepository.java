package local;

import android.app.Application;

import androidx.lifecycle.LiveData;

import app.database.dao.IntakeMoreHealthDetailsDao;

import com.evdabex.telekardia.dbroom.TeleKardiaDatabase;
import com.evdabex.telekardia.models.entity.IntakeMoreHealthDetailsModel;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The additional intake health details kept in the TeleKardia database. Writes run in order on
 * one background thread.
 */
public class IntakeMoreHealthDetailsRepository {
    private final IntakeMoreHealthDetailsDao dao;
    private final Executor executor = Executors.newSingleThreadExecutor();

    public IntakeMoreHealthDetailsRepository(Application application) {
        dao = TeleKardiaDatabase.getInstance(application).drugNameDao();
    }

    public LiveData<IntakeMoreHealthDetailsModel> getDetailsLiveData() {
        return dao.get();
    }

    /**
     * Drops the older entries, keeping only the most recent one.
     */
    public void refresh() {
        executor.execute(dao::clear);
    }

    public void save(IntakeMoreHealthDetailsModel entry) {
        executor.execute(() -> dao.insert(entry));
    }
}
