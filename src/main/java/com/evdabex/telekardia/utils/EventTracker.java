/*
 * Forwards analytics events to the data source registered on AppointmentManager, which must act as
 * a ResultListener, and adds the alarm-permission status to each event's properties.
 * trackAppointmentNotification builds the properties for appointment notifications and picks the
 * received or opened event name.
 */
package com.evdabex.telekardia.utils;

import androidx.annotation.Nullable;

import app.attrs.ResultListener;

import com.evdabex.telekardia.AppointmentManager;

import java.util.HashMap;

public class EventTracker {

    /**
     * Adds the status key to the given map itself, so a caller's map is changed; null gets a fresh
     * map. The value comes from AppointmentManager.canScheduleAlarms.
     */
    private static HashMap<String, Object> addPermissionStatus(@Nullable HashMap<String, Object> properties) {
        HashMap<String, Object> source = properties != null ? properties : new HashMap<>();
        source.put("Notification Permission Status", AppointmentManager.getInstance().canScheduleAlarms());
        return source;
    }

    /**
     * Example: isNotificationReceived false with type "REMINDER" sends the opened event with
     * "Notification Type" set to "REMINDER" and the appointment id, which may be null.
     */
    public static void trackAppointmentNotification(boolean isNotificationReceived, String notificationType, String appointmentId) {
        HashMap<String, Object> props = new HashMap<>();
        props.put("Notification Type", notificationType);
        props.put("Appointment Id", appointmentId);

        String action =
                (isNotificationReceived
                        ? TelekardiaEnums.AnalyticsEvent.TC_APPOINTMENT_NOTIFICATION_RECEIVED
                        : TelekardiaEnums.AnalyticsEvent.TC_APPOINTMENT_NOTIFICATION_OPENED).toString();

        trackEvent(action, props);
    }

    public static void trackEvent(String event, HashMap<String, Object> properties) {
        ResultListener ls = null;
        // With no data source the event is dropped. A data source that does not implement
        // ResultListener causes a ClassCastException that names it.
        if (AppointmentManager.getInstance().getDataSource() != null) {
            try {
                ls = (ResultListener) AppointmentManager.getInstance().getDataSource();
            } catch (ClassCastException e) {
                throw new ClassCastException(AppointmentManager.getInstance().getDataSource().toString()
                        + " must implement TeleKardiaInterfaces.TKEventTrackingListener ");
            }
        } else {
            return;
        }
        if (ls != null) {
            ls.onResult(event, addPermissionStatus(properties));
        }
    }
}
