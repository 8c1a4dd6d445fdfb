package com.evdabex.aliveecg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import androidx.preference.SwitchPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** The settings list its preferences; turning on the EKG reminder schedules one a day. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class AppPreferencesActivityTest {

    @Test
    public void ekgReminderIsScheduledForEachDay() throws Exception {
        CoreUser user = CoreUser.signIn();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        AppPreferencesActivity settingsScreen = Robolectric.buildActivity(AppPreferencesActivity.class).setup().get();
        SettingsFragment settings = (SettingsFragment) settingsScreen.getSupportFragmentManager().findFragmentByTag("prefs fragment");
        SwitchPreference reminder = settings.findPreference("ekg_notification");

        reminder.performClick();
        ShadowLooper.idleMainLooper();
        AlarmManager alarms = (AlarmManager) user.app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(7, shadowOf(alarms).getScheduledAlarms().size());
    }
}
