package com.evdabex.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.evdabex.aliveecg.EcgRecord;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.data.local.db.AliveRoomDatabase;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.web.WebAppStandIn;

/**
 * A recording made offline is uploaded by the background sync that signing in schedules, once the
 * phone charges and is online, and is marked synced with the id the server gave it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class BackgroundSyncTest {

    @ClassRule
    public static final WebApp webApp = new WebApp();

    private static InputStream events(WebAppStandIn web, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(web.getUrl() + "/api/v1/events").openConnection();
        c.setRequestProperty("Authorization", token);
        return c.getInputStream();
    }

    /** The server's ids of the recording's event and of the recording once both are marked synced, else null. */
    private static String[] synced(Application app, EcgRecord record) {
        try (Cursor c = AliveRoomDatabase.Companion.getInstance(app).getOpenHelper().getReadableDatabase().query(
                "SELECT ev_public_id, server_id FROM events, ecg WHERE events._id = ? AND ecg._id = ? AND ev_sync_status = '0'"
                        + " AND ev_public_id IS NOT NULL AND server_id IS NOT NULL", new Object[]{record.eventRowId, record.rowId})) {
            return c.moveToFirst() ? new String[]{c.getString(0), c.getString(1)} : null;
        }
    }

    /** The phone charges and is online, as the background sync waits for. */
    static void chargingAndOnline(Application app) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), online);
    }

    /** The recording's synced ids once the background sync has marked it synced, else null after ten minutes of the app's time. */
    static String[] awaitSynced(Application app, EcgRecord record) throws InterruptedException {
        String[] synced = null;
        for (int i = 0; i < 600 && synced == null; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(100);
            synced = synced(app, record);
        }
        return synced;
    }

    @Test
    public void offlineRecordingIsUploadedAndMarkedSynced() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebAppStandIn web = webApp.get();
        EcgRecord record = OfflineRecording.save();
        chargingAndOnline(app);

        String token = StandInUser.signIn(app, web, "ann@example.com").get("auth_token").getAsString();
        String[] synced = awaitSynced(app, record);

        assertNotNull(synced);
        JsonArray events = JsonParser.parseReader(new InputStreamReader(events(web, token))).getAsJsonArray();
        assertEquals(1, events.size());
        JsonObject event = events.get(0).getAsJsonObject();
        assertEquals(event.get("public_id").getAsString(), synced[0]);
        assertEquals(record.uuid, event.getAsJsonObject("recording").get("device_recording_id").getAsString());
        assertEquals(event.getAsJsonObject("recording").get("public_id").getAsString(), synced[1]);
    }

    /** The background sync that signing in schedules, run as WorkManager runs it, ends in success. */
    @Test
    public void backgroundSyncEndsWell() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInUser.signIn(app, webApp.get(), "bob@example.com");
        chargingAndOnline(app);
        SyncWorker worker = new SyncWorker(app, new WorkerParameters(UUID.randomUUID(), Data.EMPTY, List.of(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, null));

        // WorkManager runs the worker on a background thread while the main looper goes on.
        FutureTask<ListenableWorker.Result> work = new FutureTask<>(worker::doWork);
        new Thread(work).start();
        for (int i = 0; i < 600 && !work.isDone(); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(100);
        }

        assertEquals(ListenableWorker.Result.success(), work.get(1, TimeUnit.SECONDS));
    }
}
