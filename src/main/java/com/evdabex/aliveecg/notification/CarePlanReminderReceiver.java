/*
 * Turns a care plan alarm broadcast into a reminder notification, then asks CarePlanAlarmScheduler
 * to update the alarms for that task. The intent's data URI carries the task's client id in its
 * first path segment. The task is loaded synchronously from CarePlanTaskRepo, and its type picks
 * one of four builder methods. Each builder makes a notification on the "reminders" channel that
 * opens MainActivity in a fresh task and goes away when tapped. Each task type posts under its own
 * fixed notification id, so a newer reminder of a type replaces the older one still showing.
 */
package com.evdabex.aliveecg.notification;

import app.alarm.CarePlanAlarmScheduler;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.repository.CarePlanTaskRepo;

import com.evdabex.telekardia.utils.AppUtils;

import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import app.attrs.DrawableIds;
import com.evdabex.data.models.CarePlanTask;
import com.evdabex.data.models.TaskType;

import logging.Logger2;

import net.danlew.android.joda.JodaTimeAndroid;

/**
 * Shows a task reminder notification
 */
public class CarePlanReminderReceiver extends BroadcastReceiver {

	/**
	 * Returns early, posting and rescheduling nothing, when the intent has no data, when the user
	 * is a basic user, or when no task matches the id.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger2.debug("onReceive: Got Intent %s", intent);
		Notification note = null;
		int notificationType = 0;

		final Uri data = intent.getData();

		if (data == null) {
			Logger2.info("Got null Data from Alarm Intent!");
			return;
		}

		if(AppUtils.isBasicUser()){
			Logger2.info("User is basic.  Not notifying");
			return;
		}

		// Loads Joda-Time's time zone data for this context before the task is read and
		// rescheduled, since an alarm broadcast can start the process without other app code
		// having run.
		JodaTimeAndroid.init(context);

		// For a data URI whose path is /abc the id is "abc"; a URI with no path segments makes
		// get(0) throw IndexOutOfBoundsException.
		final String carePlanTaskId = data.getPathSegments().get(0);
		Logger2.debug("CarePlanTaskId is %s", carePlanTaskId);

		// blockingGet holds onReceive on the calling thread until the repository lookup completes.
		final CarePlanTask carePlanTask = CarePlanTaskRepo.getInstance(context).findByClientId(carePlanTaskId).blockingGet();

		if(carePlanTask == null){
			Logger2.warn("Notifying task is null, was not found in DB, id:%s", carePlanTaskId);
			return;
		}

		// Notification ids by type are WEIGHT 1, EKG 2, MEDICATION 3 and BP 4. UNKNOW leaves note
		// null, so nothing is posted for it.
		switch (TaskType.getTaskType(carePlanTask.getType())) {
			case BP:
				notificationType = 4;
				note = buildBpNotification(context);
				break;
			case MEDICATION:
				notificationType = 3;
				note = buildMedicationNotification(context);
				break;
			case EKG:
				notificationType = 2;
				note = buildEkgNotification(context);
				break;
			case WEIGHT:
				notificationType = 1;
				note = buildWeightNotification(context);
				break;
			case UNKNOW:
				Logger2.info("Notification Type Unknown! Skipping");
				break;
		}

		// Reusing the type's id replaces any reminder of the same type that is still in the shade.
		if (note != null) {
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationType, note);
		}

		// Runs whether or not a notification was posted, UNKNOW tasks included.
		CarePlanAlarmScheduler.updateScheduledAlarms(carePlanTask);
	}


	/**
	 * Builds the weight reminder. Tapping it starts MainActivity with NEW_TASK and CLEAR_TASK, so
	 * any existing task of the app is cleared first. The other three builders follow the same
	 * steps and differ only in their strings and, for medication, the expandable style.
	 */
	private Notification buildWeightNotification(Context context) {

		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		NotificationCompat.Builder nb = new NotificationCompat.Builder(context, "reminders");
		nb.setSmallIcon(DrawableIds.notificationIcon);
		nb.setContentTitle(context.getString(StringResources.weightReminderTitle));

		// From Android 12 a PendingIntent must state its mutability, hence FLAG_IMMUTABLE. Below
		// that, FLAG_CANCEL_CURRENT drops any existing PendingIntent with request code 2001 and an
		// equal intent and makes a new one. All four builders use that code with equal
		// MainActivity intents, so they all match the same PendingIntent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			nb.setContentIntent(PendingIntent.getActivity(context, 2001, notificationIntent, PendingIntent.FLAG_IMMUTABLE));
		} else {
			nb.setContentIntent(PendingIntent.getActivity(context, 2001, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));
		}

		nb.setContentText(context.getString(StringResources.weightReminderText));

		Notification note = nb.build();
		// FLAG_AUTO_CANCEL removes the notification from the shade once the user taps it.
		note.flags |= Notification.FLAG_AUTO_CANCEL;

		return note;

	}


	/**
	 * Same steps as the weight builder, with the EKG title and text.
	 */
	private Notification buildEkgNotification(Context context) {

		Intent i = new Intent(context, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		NotificationCompat.Builder nb = new NotificationCompat.Builder(context, "reminders");
		nb.setSmallIcon(DrawableIds.notificationIcon);
		nb.setContentTitle(context.getString(StringResources.ekgReminderTitle));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			nb.setContentIntent(PendingIntent.getActivity(context, 2001, i, PendingIntent.FLAG_IMMUTABLE));
		} else {
			nb.setContentIntent(PendingIntent.getActivity(context, 2001, i, PendingIntent.FLAG_CANCEL_CURRENT));
		}
		nb.setContentText(context.getString(StringResources.ekgReminderText));

		Notification note = nb.build();
		note.flags |= Notification.FLAG_AUTO_CANCEL;

		return note;

	}


	/**
	 * Same steps as the weight builder, with the medication title and text.
	 */
	private Notification buildMedicationNotification(Context context) {

		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		NotificationCompat.Builder nb = new NotificationCompat.Builder(context, "reminders");
		nb.setSmallIcon(DrawableIds.notificationIcon);
		nb.setContentTitle(context.getString(StringResources.medicationReminderTitle));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			nb.setContentIntent(PendingIntent.getActivity(context, 2001, notificationIntent, PendingIntent.FLAG_IMMUTABLE));
		} else {
			nb.setContentIntent(PendingIntent.getActivity(context, 2001, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));
		}

		// BigTextStyle lets the medication text expand to several lines; setContentText still
		// supplies the single collapsed line.
		nb.setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(StringResources.medicationReminderText)));
		nb.setContentText(context.getString(StringResources.medicationReminderText));

		Notification note = nb.build();
		note.flags |= Notification.FLAG_AUTO_CANCEL;

		return note;

	}


	/**
	 * Same steps as the weight builder, with the bpReminder title and text.
	 */
	private Notification buildBpNotification(Context context) {

		Intent i = new Intent(context, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		NotificationCompat.Builder nb = new NotificationCompat.Builder(context, "reminders");
		nb.setSmallIcon(DrawableIds.notificationIcon);
		nb.setContentTitle(context.getString(StringResources.bpReminderTitle));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			nb.setContentIntent(PendingIntent.getActivity(context, 2001, i, PendingIntent.FLAG_IMMUTABLE));
		} else {
			nb.setContentIntent(PendingIntent.getActivity(context, 2001, i, PendingIntent.FLAG_CANCEL_CURRENT));
		}

		nb.setContentText(context.getString(StringResources.bpReminderText));

		Notification note = nb.build();
		note.flags |= Notification.FLAG_AUTO_CANCEL;

		return note;

	}

}
