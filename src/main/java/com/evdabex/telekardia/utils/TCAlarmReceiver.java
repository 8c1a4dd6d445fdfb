package com.evdabex.telekardia.utils;

import app.attrs.SettingsListener;

import com.evdabex.telekardia.AppointmentManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import logging.Logger2;

import java.util.HashMap;

public class TCAlarmReceiver extends BroadcastReceiver {

    /**
     * Hands the alarm data to the listener while the app is in the foreground,
     * otherwise shows it as a notification.
     */
    private void sendAlarmData(Context context, SettingsListener source, HashMap<String, String> hashMap) {
        // A null listener always takes the notification path, so onSettings is never called on
        // null.
        if (source == null || AppointmentNotificationHelper.isAppInBackground(context)) {
            new AppointmentNotificationHelper(context, true).handleNotification(hashMap);
        } else {
            source.onSettings(hashMap);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //get the extra values stored in the alarm
        HashMap<String, String> hashMap = (HashMap<String, String>) intent.getSerializableExtra("data");
        Logger2.debug("TCAlarmReceiver %s", hashMap);
        // An alarm without a data map does nothing.
        if (hashMap != null) {
            try {
                // If getting or casting the data source throws, the alarm is still shown, as a
                // notification.
                sendAlarmData(context, (SettingsListener) AppointmentManager.getInstance().getDataSource(), hashMap);
            } catch (Exception e) {
                sendAlarmData(context, null, hashMap);
            }
        }
    }
}
