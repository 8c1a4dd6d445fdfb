package com.evdabex.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.navigation.fragment.NavHostFragment;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.viewpager2.widget.ViewPager2;

import com.evdabex.aliveecg.AppLaunch;
import com.evdabex.aliveecg.EcgRecord;
import com.evdabex.aliveecg.EcgReviewActivity;
import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.SplashActivity;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.ui.care.innercircle.SendReportActivity;
import com.evdabex.aliveecg.kardiav2.ui.history.HistoryHostFragment;
import com.evdabex.overread.AnalysisReportActivity;
import com.evdabex.data.local.db.AliveRoomDatabase;
import com.evdabex.sync.OfflineRecording;
import com.evdabex.sync.SignedInUser;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Each kind of push message is shown as its notification, and a tap on it opens its screen through the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class FCMServiceTest {

    private Application app;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        SignedInUser.signInWithProfile(app, "ann@example.com");
        UserProfile profile = new UserProfile().load2();
        profile.publicId = "user-1";
        profile.save();
    }

    private static RemoteMessage message(String... keysAndValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(data);
    }

    /** Delivers the message and returns the notification it posted. */
    private Notification receive(RemoteMessage message) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> before = new ArrayList<>(shadowOf(manager).getAllNotifications());
        Robolectric.buildService(FCMService.class).create().get().onMessageReceived(message);
        List<Notification> after = new ArrayList<>(shadowOf(manager).getAllNotifications());
        after.removeAll(before);
        assertEquals(1, after.size());
        return after.get(0);
    }

    /** Taps the notification: the splash screen it opens hands on to the main screen. */
    private MainActivity tap(Notification notification) throws InterruptedException {
        Intent launch = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        return AppLaunch.toMain(launch);
    }

    @Test
    public void deepLinkMessageOpensItsTab() throws InterruptedException {
        MainActivity main = tap(receive(message("deep_link", "kardia://history", "gcm.n.e", "1",
                "gcm.n.title", "New report", "gcm.n.body", "See your history")));
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(ResourceIds.Py);
        assertTrue(host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof HistoryHostFragment);
    }

    @Test
    public void useCaseMessageOpensItsScreen() throws InterruptedException {
        Notification shown = receive(message("google.c.sender.id", "YOUR_FCM_SENDER_ID", "useCase", "generateASummaryReport"));
        assertEquals(app.getString(com.evdabex.aliveecg.StringResources.summaryReportTitle), shown.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(AppLaunch.opened(tap(shown)).contains(SendReportActivity.class.getName()));
    }

    @Test
    public void secondReviewMessageOpensItsOwnOrder() throws InterruptedException {
        receive(message("google.c.sender.id", "YOUR_FCM_SENDER_ID", "useCase", "stethClinicianReviewComplete",
                "overreadOrderPublicId", "order-1", "recordingPublicId", "rec-1"));
        MainActivity main = tap(receive(message("google.c.sender.id", "YOUR_FCM_SENDER_ID", "useCase", "stethClinicianReviewComplete",
                "overreadOrderPublicId", "order-2", "recordingPublicId", "rec-2")));
        Intent report = shadowOf(main).getNextStartedActivity();
        while (!AnalysisReportActivity.class.getName().equals(report.getComponent().getClassName())) {
            report = shadowOf(main).getNextStartedActivity();
        }
        assertEquals("order-2", report.getStringExtra("order_public_id"));
    }

    @Test
    public void insightsMessageOpensTheInsightsTab() throws InterruptedException {
        UserProfile profile = new UserProfile().load2();
        profile.ekgAndBpInsights = true;
        profile.save();
        MainActivity main = tap(receive(message("google.c.sender.id", "YOUR_FCM_SENDER_ID", "useCase", "accessHeartHealthInsights")));
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ViewPager2) main.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void syncMessageForThisUserRunsTheSync() throws Exception {
        // "default" holds JSON nested as strings: GCM, then gcm, then data.
        JsonObject data = new JsonObject();
        data.addProperty("user_public_id", "user-1");
        JsonObject payload = new JsonObject();
        payload.addProperty("data", data.toString());
        JsonObject gcm = new JsonObject();
        gcm.addProperty("gcm", payload.toString());
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty("GCM", gcm.toString());
        Robolectric.buildService(FCMService.class).create().get()
                .onMessageReceived(message("google.c.sender.id", "YOUR_FCM_SENDER_ID", "default", wrapper.toString()));
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag(FCMWorker.class.getName()).get();
        for (int i = 0; i < 50 && !work.get(0).getState().isFinished(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            work = WorkManager.getInstance(app).getWorkInfosByTag(FCMWorker.class.getName()).get();
        }
        assertEquals(WorkInfo.State.SUCCEEDED, work.get(0).getState());
    }

    @Test
    public void analysisReportNotificationOpensTheRecording() throws Exception {
        EcgRecord record = OfflineRecording.save();
        SupportSQLiteDatabase db = AliveRoomDatabase.Companion.getInstance(app).getOpenHelper().getWritableDatabase();
        db.execSQL("UPDATE ecg SET server_id = 'ecg-1' WHERE _id = ?", new Object[]{record.rowId});
        db.execSQL("INSERT INTO orders (oo_public_id, oo_ecg_id, oo_state, oo_severity) VALUES ('order-1', 'ecg-1', 4, 0)");
        // The tapped notification's broadcast, as the sync posts it for a completed analysis.
        Intent tapped = new Intent(app, AnalysisReportNotificationReceiver.class)
                .putExtra("order_public_id", "order-1").putExtra("ecg_public_id", "ecg-1").putExtra("ecg_rowid", record.rowId);
        Robolectric.buildService(AnalysisReportNotificationService.class).create().get().onHandleWork(tapped);

        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(AppLaunch.opened(screen).contains(EcgReviewActivity.class.getName()));
    }
}
