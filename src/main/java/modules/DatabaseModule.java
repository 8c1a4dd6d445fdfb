package modules;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;

import app.data.EcgCursorFactory;
import app.data.dao.AppDao;
import app.database.wrapper.AliveDaoFacade;

import com.evdabex.aliveecg.stethio.repository.SpotSoundDetailsRepository;
import com.evdabex.aliveecg.stethio.repository.SpotSoundDetailsRepositoryImpl;
import com.evdabex.aliveecg.stethio.repository.StethConfigRepository;
import com.evdabex.aliveecg.stethio.repository.StethConfigRepositoryImpl;
import com.evdabex.data.local.db.AliveRoomDatabase;

/**
 * The app-wide database bindings of AliveAppComponents: the Room database, its DAO and the
 * objects built on them.
 */
public class DatabaseModule {

  public AliveRoomDatabase provideRoomDatabase(Context context) {
    return AliveRoomDatabase.Companion.getInstance(context);
  }

  public AppDao provideDao(AliveRoomDatabase database) {
    return database.appDao();
  }

  public AliveDaoFacade provideDbRepository(AppDao dao) {
    return new AliveDaoFacade(dao);
  }

  public EcgCursorFactory provideSyncService() {
    return new EcgCursorFactory();
  }

  /**
   * The writable handle of the same Room database file.
   */
  public SupportSQLiteDatabase provideSupportDatabase(Context context) {
    return AliveRoomDatabase.Companion.getInstance(context).getOpenHelper().getWritableDatabase();
  }

  public SpotSoundDetailsRepository provideSpotSoundDetailsRepository(AppDao dao) {
    return new SpotSoundDetailsRepositoryImpl();
  }

  public StethConfigRepository provideStethConfigRepository(AppDao dao) {
    return new StethConfigRepositoryImpl(dao);
  }
}
