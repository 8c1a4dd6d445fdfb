/*
 * Cancels two alarms registered with the system AlarmManager. Each alarm is identified by a fixed
 * request code paired with the same component intent. A cancel only takes effect if an alarm was
 * set with a matching request code and an equal intent.
 */
package app.alarm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import logging.Logger2;

/**
 * AlarmClearer
 * A basic class that has methods to clean up different types of alarms
 */
public class AlarmClearer {

    public static void cancelEkgAlarm(Context appContext){
        Logger2.d("Clear EKG alarm");
        android.app.AlarmManager alarmManager = (android.app.AlarmManager) appContext.getSystemService(appContext.ALARM_SERVICE);
        // Android 12 (S) and later require a mutability flag on every PendingIntent, hence the
        // separate branch; the request code and intent do the matching.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            alarmManager.cancel(PendingIntent.getBroadcast(appContext, 21902, createAlarmIntent(appContext), PendingIntent.FLAG_MUTABLE));
        } else {
            alarmManager.cancel(PendingIntent.getBroadcast(appContext, 21902, createAlarmIntent(appContext), PendingIntent.FLAG_CANCEL_CURRENT));
        }
    }



    /**
     * Same steps as cancelEkgAlarm, but with request code 21900, so only the alarm stored under
     * that code is cancelled.
     */
    public static void cancelRhrAlarm(Context appContext) {
        Logger2.d("clearRhrAlarm()");
        android.app.AlarmManager alarmManager = (android.app.AlarmManager) appContext.getSystemService(appContext.ALARM_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            alarmManager.cancel(PendingIntent.getBroadcast(appContext, 21900, createAlarmIntent(appContext), PendingIntent.FLAG_MUTABLE));
        } else {
            alarmManager.cancel(PendingIntent.getBroadcast(appContext, 21900, createAlarmIntent(appContext), PendingIntent.FLAG_CANCEL_CURRENT));
        }
    }
    /**
     * Both cancel methods build the intent here, so an alarm must be scheduled with an equal
     * intent for cancel to find it.
     */
    private static Intent createAlarmIntent(Context appContext){
        return new Intent(appContext, AlarmClearer.class);
    }


}
