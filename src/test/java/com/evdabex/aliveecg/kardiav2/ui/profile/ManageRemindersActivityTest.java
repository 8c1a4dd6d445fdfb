package com.evdabex.aliveecg.kardiav2.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.ServedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.ui.diary.DiaryJob;
import com.evdabex.sync.Screens;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.reminder.ReminderType;

/** A reminder set from the profile's reminder list is listed with its day and time, and fires on that day. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class ManageRemindersActivityTest {

    @Test
    public void reminderSetFromTheListIsShownAndFires() throws Exception {
        MainActivity main = ProfileUser.startOnTab(false, ResourceIds.fz).get();
        Application app = main.getApplication();
        main.findViewById(R.id.profileRemindersRow).performClick();
        ActivityController<ManageRemindersActivity> list =
                Robolectric.buildActivity(ManageRemindersActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        DiaryJob.settle();
        RecyclerView rows = list.get().findViewById(ResourceIds.reminderList);
        // The first row is the EKG reminder, not set yet: it opens on the edit form.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        BasicReminderActivity reminder =
                Robolectric.buildActivity(BasicReminderActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
        // Save with no day chosen says why and keeps the form; its buttons name themselves.
        reminder.findViewById(ResourceIds.saveButton).performClick();
        String form = Screens.texts(reminder.findViewById(android.R.id.content));
        assertTrue(form, form.contains("Delete reminder\nChoose at least one day for this reminder.\nSave\nCancel\n"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the next tap on Save comes a moment later
        ((CheckBox) reminder.findViewById(ResourceIds.mondayCheckBox)).setChecked(true);
        Screens.tap(reminder.findViewById(ResourceIds.reminderTimePicker));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(9, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        reminder.findViewById(ResourceIds.saveButton).performClick();

        list.pause().resume();
        DiaryJob.settle();
        View ekg = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Mon", ((TextView) ekg.findViewById(ResourceIds.reminderDays)).getText().toString());
        assertEquals("9:30 AM", ((TextView) ekg.findViewById(ResourceIds.reminderTimes)).getText().toString());

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(DateTimeConstants.MONDAY, new DateTime(alarm.triggerAtTime).getDayOfWeek());
        alarm.operation.send();
        DiaryJob.settle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(ReminderType.EKG.getNotificationId()));
    }
}
