/*
 * Describes each reminder kind with a notification id, a PendingIntent request code, three
 * preference keys (enabled flag, days, time of day) and a factory that builds its Notification.
 * Callers get a constant directly or by name through LOOKUP_BY_NAME, read its keys, build a
 * per-day Uri with buildUri, and call createNotification to get a ready Notification. The three
 * factories differ only in their title and text strings. Each one opens MainActivity in a new,
 * cleared task when tapped and dismisses itself once tapped.
 */
package app.reminder;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import app.attrs.DrawableIds;

import io.reactivex.functions.BiFunction;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public enum ReminderType {
    /**
     * EKG, BP and WEIGHT each use one number for both notification id and request code, and none
     * of them sets the premium flag.
     */
    EKG(1001, 1001, "ekg_notification", "ekg_notification_days", "ekg_notification_time", false,
            (context, notificationId) -> {
                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The notification is posted to channel id "reminders"; on Android 8 and above
                // that channel must already exist for the notification to appear.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "reminders")
                        .setSmallIcon(DrawableIds.reminderIcon)
                        .setContentTitle(context.getString(StringResources.ekgReminderTitle))
                        .setContentIntent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                                ? PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_MUTABLE)
                                : PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT))
                        .setContentText(context.getString(StringResources.ekgReminderText));
                Notification notification = builder.build();
                // FLAG_AUTO_CANCEL is set on the built Notification so that tapping it removes it.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                return notification;
            }),
    BP(1002, 1002, "bp_notification", "bp_notification_days", "bp_notification_time", false,
            (context, notificationId) -> {
                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "reminders")
                        .setSmallIcon(DrawableIds.reminderIcon)
                        .setContentTitle(context.getString(StringResources.bpReminderTitle))
                        .setContentIntent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                                ? PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_MUTABLE)
                                : PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT))
                        .setContentText(context.getString(StringResources.bpReminderText));
                Notification notification = builder.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                return notification;
            }),
    WEIGHT(1003, 1003, "weight_notification", "weight_notification_days", "weight_notification_time", false,
            (context, notificationId) -> {
                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "reminders")
                        .setSmallIcon(DrawableIds.reminderIcon)
                        .setContentTitle(context.getString(StringResources.weightReminderTitle))
                        .setContentIntent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                                ? PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_MUTABLE)
                                : PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT))
                        .setContentText(context.getString(StringResources.weightReminderText));
                Notification notification = builder.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                return notification;
            }),
    ;

    /**
     * Maps each constant's name() to the constant. Unlike valueOf, get returns null for an unknown
     * name instead of throwing. As a public HashMap, its contents can be changed by any caller.
     */
    public final static HashMap<String, ReminderType> LOOKUP_BY_NAME = new HashMap<>();
    /**
     * Holds the strings "1" through "7". Like the map, it is a public, mutable collection shared
     * by every caller.
     */
    public final static Set<String> DEFAULT_DAYS = new HashSet<>();

    static {
        LOOKUP_BY_NAME.put(EKG.name(), EKG);
        LOOKUP_BY_NAME.put(BP.name(), BP);
        LOOKUP_BY_NAME.put(WEIGHT.name(), WEIGHT);

        DEFAULT_DAYS.add("1");
        DEFAULT_DAYS.add("2");
        DEFAULT_DAYS.add("3");
        DEFAULT_DAYS.add("4");
        DEFAULT_DAYS.add("5");
        DEFAULT_DAYS.add("6");
        DEFAULT_DAYS.add("7");
    }

    /**
     * Receives the Context and the int that createNotification fills with requestCode. Its apply
     * method is declared to throw Exception.
     */
    private final BiFunction<Context, Integer, Notification> internalFactory;
    private final String enabledKey;
    private final String timeOfDayKey;
    private final String daysKey;
    private final int notificationId;
    private final int requestCode;
    private final boolean requirePremium;


    ReminderType(int notificationId, int requestCode, String enabledKey, String daysKey, String timeOfDayKey,
                 boolean requirePremium, BiFunction<Context, Integer, Notification> notificationGenerator) {

        this.internalFactory = notificationGenerator;

        this.requestCode = requestCode;
        this.notificationId = notificationId;

        this.enabledKey = enabledKey;
        this.timeOfDayKey = timeOfDayKey;
        this.daysKey = daysKey;

        this.requirePremium = requirePremium;
    }

    public String getDaysKey() {
        return daysKey;
    }

    public String getEnabledKey() {
        return enabledKey;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String getTimeOfDayKey() {
        return timeOfDayKey;
    }

    /**
     * Builds a Uri with scheme "notification" whose path segments are the constant name and the
     * given day. For example, BP.buildUri(3) has segments "BP" and "3", so each type-and-day pair
     * gets its own Uri.
     */
    public Uri buildUri(int dayOfWeek) {
        return new Uri.Builder()
                .scheme("notification")
                .appendPath(name())
                .appendPath(String.valueOf(dayOfWeek))
                .build();
    }

    public Notification createNotification(Context context) {
        try {
            // The factory receives requestCode and uses it as the PendingIntent request code; for
            // all three constants this value equals notificationId.
            return internalFactory.apply(context, requestCode);
        } catch (Exception e) {
            // Any exception from the factory, checked or not, is rethrown wrapped in a
            // RuntimeException, so callers need no try block.
            throw new RuntimeException(e);
        }
    }


}
