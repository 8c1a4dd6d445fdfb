package com.evdabex.telekardia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evdabex.aliveecg.AppLaunch;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.fcm.FCMService;
import com.evdabex.telekardia.TKViewAppointmentDetailsActivity;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * An appointment reminder push is posted as a notification, or, when it was tapped, opens the
 * appointment; one without a click action, while the app is in the background, is
 * posted too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class AppointmentNotificationHelperTest {

    @Test
    public void reminderIsPostedThenOpensItsAppointment() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> push = new HashMap<>();
        push.put("title", "Reminder");
        push.put("body", "Your consultation starts soon");
        push.put("click_action", "REMINDER");
        push.put("appointmentId", "a1");

        new AppointmentNotificationHelper(app, false).handleNotification(push);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1302));

        Activity screen = Robolectric.buildActivity(Activity.class).setup().get(); // the tapped notification's screen
        new AppointmentNotificationHelper(screen, true).handleNotification(push);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(TKViewAppointmentDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("a1", opened.getStringExtra("arg_appointment_id"));
    }

    @Test
    public void appointmentPushWithoutClickActionIsStillPosted() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> push = new HashMap<>();
        push.put("category", "WelnoniaAppointmentNotification");
        push.put("title", "Appointment update");
        push.put("body", "Open the app for details");
        push.put("appointmentId", "a2");
        // The app's process runs in the background.
        AppLaunch.inBackground();

        Robolectric.buildService(FCMService.class).create().get().onMessageReceived(new RemoteMessage.Builder("tele").setData(push).build());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }
}
