package com.evdabex.aliveecg;

import androidx.startup.InitializationProvider;

import app.secure.EncryptedPrefs;
import com.evdabex.data.local.db.AliveRoomDatabase;
import com.evdabex.telekardia.dbroom.TeleKardiaDatabase;
import com.evdabex.telekardia.utils.EncryptedPreferences;

import java.lang.reflect.Field;

import standin.keystore.AndroidKeyStoreStandIn;

/**
 * AliveECGApp as Android starts it in a new process: the key store provider is installed and the
 * manifest's content providers are created (androidx.startup's sets up WorkManager) before
 * Application.onCreate; Robolectric does neither.
 */
public class StartedAliveECGApp extends AliveECGApp {
    @Override
    public void onCreate() {
        AndroidKeyStoreStandIn.install();
        newProcess();
        new InitializationProvider().attachInfo(this, null);
        super.onCreate();
    }

    /**
     * Robolectric runs every test in one JVM, where Android gives each start a new process: the
     * databases and encrypted preferences that an earlier start held open are let go, so that this
     * start opens its own over its own files.
     */
    public static void newProcess() {
        try {
            for (Object[] held : new Object[][]{{AliveRoomDatabase.class, "INSTANCE"}, {TeleKardiaDatabase.class, "instance"},
                    {EncryptedPrefs.class, "instance"}, {EncryptedPreferences.class, "encryptedPrefs"}}) {
                Field f = ((Class<?>) held[0]).getDeclaredField((String) held[1]);
                f.setAccessible(true);
                if (f.get(null) instanceof androidx.room.RoomDatabase) {
                    ((androidx.room.RoomDatabase) f.get(null)).close();
                }
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
