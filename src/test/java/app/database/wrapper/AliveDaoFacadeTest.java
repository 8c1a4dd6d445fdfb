package app.database.wrapper;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.data.local.db.AliveRoomDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The EKG history lists the recordings that aren't deleted, newest first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class AliveDaoFacadeTest {

    @Test
    public void historyListsVisibleRecordingsNewestFirst() {
        AliveRoomDatabase db = AliveRoomDatabase.Companion.getInstance(RuntimeEnvironment.getApplication());
        SupportSQLiteDatabase sql = db.getOpenHelper().getWritableDatabase();
        sql.insert("ecg", 5, ecg("old", 1_000L, 0));
        sql.insert("ecg", 5, ecg("gone", 3_000L, 1));
        sql.insert("ecg", 5, ecg("new", 2_000L, 0));

        try (Cursor c = new AliveDaoFacade(db.appDao()).queryPendingSyncCursor()) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("new", c.getString(c.getColumnIndexOrThrow("server_id")));
        }
    }

    private static ContentValues ecg(String serverId, long recorded, int deleted) {
        ContentValues v = new ContentValues();
        v.put("server_id", serverId);
        v.put("date_recorded", recorded);
        v.put("ecg_deleted", deleted);
        v.put("efilter_status", 0);
        v.put("ecg_sync_status", 0);
        v.put("ecg_dirty", 0);
        v.put("last_mod_time", recorded);
        v.put("starred", 0);
        return v;
    }
}
