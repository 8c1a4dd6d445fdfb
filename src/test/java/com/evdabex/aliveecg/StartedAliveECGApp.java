package com.evdabex.aliveecg;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import app.appointment.api.RetrofitServiceProvider;
import app.data.BigSyncManager;
import app.repository.BpDeviceSyncRepository;
import app.repository.BpRepository;
import app.repository.DrugRepository;
import app.secure.EncryptedPrefs;
import com.evdabex.data.local.db.AliveRoomDatabase;
import com.evdabex.sync.SyncManager;
import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.dbroom.TeleKardiaDatabase;
import com.evdabex.telekardia.utils.EncryptedPreferences;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.shadows.ShadowNetworkCapabilities;

import standin.keystore.AndroidKeyStoreStandIn;

/**
 * AliveECGApp as Android starts it in a new process: the key store provider is installed and the
 * manifest's content providers are created (androidx.startup's sets up WorkManager) before
 * Application.onCreate; Robolectric does neither. The machine is online (Robolectric's network
 * declares no internet capability). Its spinners report a selection as Android's
 * do, once it changes (Robolectric's own shortcut reports every setSelection at once, and a
 * listener that selects again never returns).
 */
public class StartedAliveECGApp extends AliveECGApp {
    @Override
    public void onCreate() {
        AndroidKeyStoreStandIn.install();
        getApplicationInfo().processName = getPackageName(); // Android's default; WorkManager runs work only there
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        newProcess();
        ConnectivityManager connectivity = getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        new InitializationProvider().attachInfo(this, null);
        super.onCreate();
    }

    /**
     * Robolectric runs every test in one JVM, where Android gives each start a new process: the
     * databases and encrypted preferences that an earlier start held open, its running sync (and the refresh it may have left pending), its
     * started components (WorkManager), its in-app broadcasts, the file paths it shares, the
     * telehealth manager that holds its context, the telehealth clients built for its server, the blood-pressure repository that holds
     * its context and server, and the repositories whose shared sync runs take a
     * step on the main thread (Robolectric drops the main looper's messages between tests, so a run
     * an earlier start left waiting there never ends, and every later sync joins it) are let go,
     * so that this start opens its own over its own files. The click debouncing starts afresh too
     * (its switch back on after a click is such a main-looper step).
     */
    public static void newProcess() {
        try {
            for (Object[] held : new Object[][]{{AliveRoomDatabase.class, "INSTANCE"}, {TeleKardiaDatabase.class, "instance"},
                    {EncryptedPrefs.class, "instance"}, {EncryptedPreferences.class, "encryptedPrefs"}, {SyncManager.class, "sharedInstance"}, {BigSyncManager.class, "instance"},
                    {AppInitializer.class, "sInstance"}, {AppointmentManager.class, "instance"}, {RetrofitServiceProvider.class, "instance"},
                    {BpDeviceSyncRepository.class, "instance"}, {DrugRepository.class, "instance"}, {BpRepository.class, "instance"},
                    {WorkManagerImpl.class, "sDelegatedInstance"}, {WorkManagerImpl.class, "sDefaultInstance"},
                    {FileProvider.class, "sCache"}, {LocalBroadcastManager.class, "mInstance"}}) {
                Field f = ((Class<?>) held[0]).getDeclaredField((String) held[1]);
                f.setAccessible(true);
                if (f.get(null) instanceof androidx.room.RoomDatabase) {
                    ((androidx.room.RoomDatabase) f.get(null)).close();
                }
                if (f.get(null) instanceof Map) {
                    ((Map<?, ?>) f.get(null)).clear();
                } else {
                    f.set(null, null);
                }
            }
            for (Class<?> debounced : new Class<?>[]{app.dialog.DebouncedClickListener.class, sdk.ekg.repository.DebouncedClickListener.class}) {
                Field enabled = debounced.getDeclaredField("clickEnabled");
                enabled.setAccessible(true);
                enabled.setBoolean(null, true);
                Field last = debounced.getDeclaredField("lastClickTime");
                last.setAccessible(true);
                last.setLong(null, 0);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
