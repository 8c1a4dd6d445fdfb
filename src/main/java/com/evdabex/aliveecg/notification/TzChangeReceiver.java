/*
 * Listens for time zone change broadcasts and asks AppPreferencesActivity to reschedule reminders
 * if the user is logged in, because reminders are set for local clock times.
 * LocalReminderReceiver's updateTzReceiverState enables it only while a reminder preference is on.
 */
package com.evdabex.aliveecg.notification;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.evdabex.aliveecg.AppPreferencesActivity;

import logging.Logger2;

/**
 * On time zone change, reschedule local reminders
 */
public class TzChangeReceiver extends BroadcastReceiver {

	/**
	 * The system creates broadcast receivers through this no-argument constructor.
	 */
	public TzChangeReceiver() {
	}


	public static void disableReceiver(Context context) {
		ComponentName component = new ComponentName(context, TzChangeReceiver.class);
		context.getPackageManager().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		Logger2.debug("Disabling");
	}


	public static void enableReceiver(Context context) {
		ComponentName component = new ComponentName(context, TzChangeReceiver.class);
		context.getPackageManager().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		Logger2.debug("Enabling");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger2.debug("onReceive: %s", intent);

		// Any other action is logged and ignored.
		if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
			Logger2.debug("Time Zone Updated.  Rescheduling reminders");
			AppPreferencesActivity.rescheduleRemindersIfLoggedIn(context);
		} else {
			Logger2.info("Ignoring unexpected broadcast: %s", intent);
		}

	}
}
