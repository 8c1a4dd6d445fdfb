package com.evdabex.aliveecg.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.repository.CarePlanTaskRepo;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.data.models.CarePlanTask;
import com.evdabex.data.models.CarePlanTime;
import com.evdabex.sync.Screens;
import com.evdabex.sync.SignedInUser;
import com.evdabex.telekardia.utils.TCAlarmReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * Reminders are set again when the clock or the phone changes, and each posts its notification when it goes off;
 * an appointment's notification shows its title and body.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class RemindersTest {

    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, "ann@example.com");
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void fireNextAlarm() throws Exception {
        alarms.peekNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void timeZoneChangeSetsTheEkgReminderForEachDayThatThenPostsIt() throws Exception {
        AppPreferencesActivity.getDefaultPrefs().edit().putBoolean("ekg_notification", true)
                .putInt("ekg_notification_time", 9 * 3_600_000).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertEquals(7, alarms.getScheduledAlarms().size());

        fireNextAlarm();
        assertNotNull(shadowOf(notifications()).getNotification(1001));
    }

    @Test
    public void bootSetsTheCarePlanTaskAgainThatThenPostsItsReminder() throws Exception {
        UserProfile profile = new UserProfile().load2();
        profile.setConnectionJson("{\"kardiaCareStatus\":\"kardia_care_active\"}"); // a care plan member
        profile.save();
        CarePlanTask task = new CarePlanTask("EKG", null, null);
        task.setFrequencyType(CarePlanTask.TYPE_DAILY);
        task.setFrequency(new int[]{1, 2, 3, 4, 5, 6, 7});
        ArrayList<CarePlanTime> times = new ArrayList<>();
        times.add(new CarePlanTime(null, true, "09:00:00", "t1"));
        task.setTimes(times);
        CarePlanTaskRepo.getInstance(app).insertTasksLocally(Collections.singletonList(task)).blockingSubscribe();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        for (int i = 0; i < 50 && alarms.getScheduledAlarms().isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        fireNextAlarm();
        assertNotNull(shadowOf(notifications()).getNotification(2));
    }

    @Test
    public void appointmentAlarmPostsItsNotification() {
        HashMap<String, String> data = new HashMap<>();
        data.put("title", "Reminder");
        data.put("body", "Your consultation starts soon");
        data.put("click_action", "REMINDER");
        data.put("appointmentId", "a1");
        app.sendBroadcast(new Intent(app, TCAlarmReceiver.class).putExtra("data", data));
        ShadowLooper.idleMainLooper();
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        // Both of its views show the appointment's title and body.
        Notification posted = shadowOf(notifications()).getAllNotifications().get(0);
        for (RemoteViews views : new RemoteViews[]{posted.contentView, posted.bigContentView}) {
            String shown = Screens.texts(views.apply(app, null));
            assertTrue(shown, shown.contains("Reminder\nYour consultation starts soon\n"));
        }
    }
}
