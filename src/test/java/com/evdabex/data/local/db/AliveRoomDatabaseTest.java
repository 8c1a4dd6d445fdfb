package com.evdabex.data.local.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import androidx.room.Room;

import app.secure.DatabaseEncryptor;
import com.evdabex.aliveecg.StartedAliveECGApp;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's database file is keyed on its first start, opens again on the next, and a plain one from an older version is encrypted once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class AliveRoomDatabaseTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void addTerm(AliveRoomDatabase db, String name) {
        ContentValues term = new ContentValues();
        term.put("at_token", name);
        db.getOpenHelper().getWritableDatabase().insert("analysis_terms", 5, term);
    }

    private static int countTerms(AliveRoomDatabase db) {
        try (Cursor c = db.getOpenHelper().getReadableDatabase().query("SELECT count(*) FROM analysis_terms")) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Waits while the app's startup tasks run (AliveECGApp.runStartupTasks empties the cache folder, where the encryption writes its copy), as the older version's file is written and a next start come after them (they open the database, which encrypts a plain file). */
    private static void awaitStartupTasks() throws InterruptedException {
        while (Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getMethodName().equals("runStartupTasks")))) {
            Thread.sleep(10);
        }
    }

    @Test
    public void aKeyedDatabaseOpensAgainOnTheNextStart() {
        addTerm(AliveRoomDatabase.Companion.getInstance(app), "afib");
        assertEquals(DatabaseEncryptor.EncryptionState.ENCRYPTED, DatabaseEncryptor.INSTANCE.getEncryptionState(app, "ecg.db"));
        StartedAliveECGApp.newProcess();
        assertEquals(1, countTerms(AliveRoomDatabase.Companion.getInstance(app)));
    }

    @Test
    public void aPlainDatabaseFromAnOlderVersionIsEncryptedAndKeepsItsRows() throws InterruptedException {
        awaitStartupTasks();
        AliveRoomDatabase plain = Room.databaseBuilder(app, AliveRoomDatabase.class, "ecg.db").build();
        addTerm(plain, "afib");
        plain.close();
        assertEquals(DatabaseEncryptor.EncryptionState.UNENCRYPTED, DatabaseEncryptor.INSTANCE.getEncryptionState(app, "ecg.db"));
        StartedAliveECGApp.newProcess();
        assertEquals(1, countTerms(AliveRoomDatabase.Companion.getInstance(app)));
        assertEquals(DatabaseEncryptor.EncryptionState.ENCRYPTED, DatabaseEncryptor.INSTANCE.getEncryptionState(app, "ecg.db"));
    }
}
