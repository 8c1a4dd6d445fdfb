/*
 * Schedules, cancels and delivers weekly local reminders for each ReminderType.
 * schedulePerDayOfWeek first clears the type's alarms, then sets one weekly repeating RTC_WAKEUP
 * alarm per requested ISO day. Every alarm targets this receiver with a per-day data URI and the
 * type's name as an extra. When an alarm fires, onReceive looks that name up in
 * ReminderType.LOOKUP_BY_NAME and posts the type's notification under the type's own id. After
 * every clear or schedule, this receiver and TzChangeReceiver are enabled or disabled according to
 * the saved reminder preferences.
 */
package com.evdabex.aliveecg.notification;

import app.reminder.ReminderType;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.format.DateUtils;

import com.evdabex.aliveecg.AppPreferencesActivity;

import logging.Logger2;

import net.danlew.android.joda.JodaTimeAndroid;

import java.util.Arrays;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

public class LocalReminderReceiver extends BroadcastReceiver {
	/**
	 * ISO days Monday (1) to Sunday (7), numbered as Joda-Time numbers them; clearReminders walks
	 * all seven, so every day's alarm for a type is covered.
	 */
	public static final int[] daysOfWeek = new int[]{1, 2, 3, 4, 5, 6, 7};


	/**
	 * Cancels the type's alarm for each of the seven days, then refreshes the receivers' enabled
	 * state. Throws RuntimeException when the alarm service is unavailable.
	 */
	public static void clearReminders(Context context, ReminderType factory) {
		Logger2.debug("clearReminders: context %s, reminderType: %s", context, factory);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (am == null) {
			throw new RuntimeException("Could not get alarm manager");
		}

		for (int day : daysOfWeek) {
			Logger2.debug("Canceling alarms matching %s", buildReminderIntent(context, factory, day));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				// An alarm matches by request code and Intent.filterEquals, which compares the
				// data URI but not extras. Only the per-day URI therefore tells one type's seven
				// alarms apart.
				am.cancel(PendingIntent.getBroadcast(context, factory.getRequestCode(), buildReminderIntent(context, factory, day), PendingIntent.FLAG_IMMUTABLE));
			} else {
				am.cancel(PendingIntent.getBroadcast(context, factory.getRequestCode(), buildReminderIntent(context, factory, day), PendingIntent.FLAG_UPDATE_CURRENT));
			}
		}

		updateTzReceiverState(context);
	}

	/**
	 * Scheduling and cancelling both build the intent here so the two match. The extra key is the
	 * one onReceive reads back.
	 */
	private static Intent buildReminderIntent(Context context, ReminderType factory, int day) {
		Intent intent = new Intent(context, LocalReminderReceiver.class);
		intent.setData(factory.buildUri(day));
		intent.putExtra("notif factory name", factory.name());
		return intent;
	}

	/**
	 * DONT_KILL_APP keeps the app process running when the component state changes. A disabled
	 * receiver gets no broadcasts.
	 */
	public static void disableReceiver(Context context) {
		ComponentName component = new ComponentName(context, LocalReminderReceiver.class);
		context.getPackageManager().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		Logger2.debug("Disabling");
	}


	public static void enableReceiver(Context context) {
		ComponentName component = new ComponentName(context, LocalReminderReceiver.class);
		context.getPackageManager().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		Logger2.debug("Enabling");
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		Logger2.debug("Received reminder alarm: %s", intent);

		// Initializes Joda-Time for this context before any Joda-Time use on this path.
		JodaTimeAndroid.init(context);

		String factoryName = intent.getStringExtra("notif factory name");
		ReminderType reminderType = ReminderType.LOOKUP_BY_NAME.get(factoryName);
		// An unknown or missing name is logged, and no notification is shown.
		if (reminderType != null) {
			showNotification(context, reminderType);
		} else {
			Logger2.warn("Could not find LocalReminder with name %s", factoryName);
		}

	}

	private void showNotification(Context context, ReminderType reminderType) {
		Notification notification = reminderType.createNotification(context);
		postNotification(reminderType, notification, context);
	}


	private void postNotification(ReminderType reminderType, Notification notification, Context context) {
		// There is one fixed id per type, so a reminder replaces the previous one of its type that
		// is still showing.
		int noteType = reminderType.getNotificationId();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(noteType, notification);
	}

	// Keeps both receivers enabled only while at least one reminder preference is on
	private static void updateTzReceiverState(Context context) {
		// Each key defaults to false, so a preference that was never saved counts as off.
		boolean restingHeartRateNoteEnabled = AppPreferencesActivity.getDefaultPrefs().getBoolean("rhr_notification", false);
		boolean ekgNoteEnabled = AppPreferencesActivity.getDefaultPrefs().getBoolean("ekg_notification", false);
		boolean weightNoteEnabled = AppPreferencesActivity.getDefaultPrefs().getBoolean("weight_notification", false);
		boolean bpNoteEnabled = AppPreferencesActivity.getDefaultPrefs().getBoolean("bp_notification", false);
		boolean medicationNoteEnabled = AppPreferencesActivity.getDefaultPrefs().getBoolean("medication_notification", false);

		if (!restingHeartRateNoteEnabled && !ekgNoteEnabled && !weightNoteEnabled && !bpNoteEnabled && !medicationNoteEnabled) {
			TzChangeReceiver.disableReceiver(context);
			LocalReminderReceiver.disableReceiver(context);
		} else {
			TzChangeReceiver.enableReceiver(context);
			LocalReminderReceiver.enableReceiver(context);
		}

	}


	/**
	 * timeOfDayMillis counts milliseconds from midnight in the device's current time zone, and
	 * isoDaysOfWeek holds values 1 to 7. An empty array only clears the type's alarms and
	 * refreshes receiver state.
	 */
	public static void schedulePerDayOfWeek(Context context, ReminderType reminder, int timeOfDayMillis, int[] isoDaysOfWeek) {
		Logger2.debug("schedulePerDayOfWeek: context: %s, reminderType %s, timeOfDayMillis %d, isoDaysOfWeek %s", context, reminder, timeOfDayMillis, Arrays.toString(isoDaysOfWeek));
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager == null) {
			throw new RuntimeException("Could not get alarm manager");
		}

		// On Android 12 and later without the exact-alarm permission, the system settings screen
		// for that permission opens and the method returns before clearing or scheduling. Existing
		// alarms stay as they were, and the caller has to schedule again later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			boolean hasPermission = alarmManager.canScheduleExactAlarms();
			Logger2.debug("hasPermission:%s", hasPermission);

			if (!hasPermission) {
				Intent alarmIntent = new Intent().setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
				// Starting an activity from a non-activity context requires
				// FLAG_ACTIVITY_NEW_TASK.
				context.getApplicationContext().startActivity(alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return;
			}
		}

		clearReminders(context, reminder);
		// For example, 30600000 ms gives 08:30.
		LocalTime time = LocalTime.fromMillisOfDay(timeOfDayMillis);
		DateTime baseStart = DateTime.now();

		for (int day : isoDaysOfWeek) {
			// withDayOfWeek stays inside the current Monday-to-Sunday week, so the date can fall
			// in the past. Take now as Wednesday 10:00 and the time as 08:30. Day 5 gives this
			// Friday 08:30, which is kept. Day 3 gives this Wednesday 08:30, which is before now,
			// so it moves to next Wednesday.
			DateTime start = baseStart.withTime(time).withDayOfWeek(day);
			if (start.isBefore(baseStart)) {
				start = start.plusWeeks(1);
			}
			Intent intent = buildReminderIntent(context, reminder, day);
			long startMillis = start.getMillis();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				Logger2.debug("Scheduling notification for %d(%s), Android 12 with intent %s", startMillis, start, intent);
				// All days share the type's request code, but each has its own data URI, so
				// setting one day's weekly alarm does not replace another day's.
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startMillis, DateUtils.WEEK_IN_MILLIS, PendingIntent.getBroadcast(context, reminder.getRequestCode(), intent, PendingIntent.FLAG_IMMUTABLE));
			} else {
				Logger2.debug("Scheduling notification for %d(%s), Android <12 with intent %s", startMillis, start, intent);
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startMillis, DateUtils.WEEK_IN_MILLIS, PendingIntent.getBroadcast(context, reminder.getRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
			}
		}

		updateTzReceiverState(context);
	}
}
