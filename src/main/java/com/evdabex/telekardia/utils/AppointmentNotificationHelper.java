/*
 * Turns an appointment payload into an on-screen activity or a posted system notification, and
 * records an analytics event for it. handleNotification copies the payload keys into fields, picks
 * a notification id and tracks the event. It then either builds an action-specific Intent in
 * openTargetScreen or a launcher Intent holding the whole payload in launchAppWithData. Both go to
 * dispatchIntent, which posts a notification on the shared channel or starts the Intent directly.
 * The foreground check made at construction and the showAsNotification flag set by
 * handleNotification steer that choice.
 */
package com.evdabex.telekardia.utils;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.attrs.DrawableIds;
import app.attrs.StringIds2;
import app.attrs.StringResIds;
import app.attrs.ViewIds;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.TKAppointmentValidationActivity;
import com.evdabex.telekardia.TKPushNotificationManagerActivity;
import com.evdabex.telekardia.TKViewAppointmentDetailsActivity;

import logging.Logger2;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppointmentNotificationHelper {

    /**
     * Static, so the id last chosen by mapNotificationId carries over to later instances; an
     * action mapNotificationId does not recognise reuses whatever id was last set, starting from
     * 1300.
     */
    private static int notificationId = 1300;
    private final Context context;
    /**
     * When the app is in front this decides the outcome of openTargetScreen: false means its
     * Intent is posted as a notification, true means it is started at once. For TIME_FOR_CALL_V1,
     * true means the payload is only tracked.
     */
    private boolean fromBackground;
    private String title = null;
    private String body = null;
    private String clickAction = null;
    private String appointmentId = null;

    /**
     * Set by a "key_notification_from" key whatever its value; it changes the tracked type to the
     * local reminder label and is passed to the details screen as an extra.
     */
    boolean fromLocalNotification = false;

    /**
     * Chosen in handleNotification and read by dispatchIntent: true posts a system notification,
     * false starts the activity at once. openTargetScreen and dispatchIntent may clear it first.
     */
    private boolean showAsNotification;
    /**
     * Snapshot taken once in the constructor; later changes of app state are not seen by this
     * instance.
     */
    private boolean isAppForeground;
    /**
     * Set in the direct-start branch of dispatchIntent; while it stays true there, the start is
     * tracked as an opened notification.
     */
    private boolean shouldCancelCall = false;

    public AppointmentNotificationHelper(Context context, boolean fromBackground) {
        this.context = context;
        this.fromBackground = fromBackground;
        this.isAppForeground = !isAppInBackground(context);
    }

    /**
     * Removes every notification this app has posted, not only the ids chosen by
     * mapNotificationId.
     */
    public static void cancelAllNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Maps clickAction to a target activity and its extras, and cancels the appointment alarm
     * through AppointmentManager for CANCEL, COMPLETE, CLOSE, TIME_FOR_CALL and FEEDBACK. When
     * clickAction or appointmentId is null, or the action is unknown, no Intent is built and
     * dispatchIntent then does nothing.
     */
    private void openTargetScreen() {
        Intent intent = null;
        if (clickAction != null && appointmentId != null) {

            switch (clickAction) {
                case "CLOSE":
                case "COMPLETE":
                case "CANCEL":
                case "REMINDER":
                    //Actions toward TKViewAppointmentDetailsActivity
                    intent = new Intent(context, TKViewAppointmentDetailsActivity.class);
                    intent.putExtra("arg_appointment_id", appointmentId);
                    intent.putExtra("arg_current_appointment_id", appointmentId);
                    intent.putExtra("arg_notification_type", clickAction);
                    intent.putExtra("arg_notification_from_local", fromLocalNotification);
                    // REMINDER opens the same details screen as these three but leaves the alarm
                    // in place.
                    if (clickAction.equals("CANCEL") ||
                            clickAction.equals("COMPLETE") ||
                            clickAction.equals("CLOSE")) {
                        AppointmentManager.getInstance().cancelAlarm(context);
                    }
                    break;
                case "TIME_FOR_CALL":
                case "FEEDBACK":
                    intent = new Intent(context, TKPushNotificationManagerActivity.class);
                    intent.putExtra("arg_appointment_id", appointmentId);
                    intent.putExtra("arg_notification_type", clickAction);
                    //Cancel the current appointment alarm
                    AppointmentManager.getInstance().cancelAlarm(context);
                    break;
                case "PHYSICIAN_CANCEL":
                    // The flag only picks between the validation screen and the details screen; it
                    // is cleared just below, so dispatchIntent starts the chosen screen directly
                    // instead of posting it.
                    if (showAsNotification) {
                        //Send user to TKAppointmentValidationActivity
                        intent = new Intent(context, TKAppointmentValidationActivity.class);
                        intent.putExtra("arg_appointment_id", appointmentId);
                        intent.putExtra("arg_validation_from", clickAction);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        intent = new Intent(context, TKViewAppointmentDetailsActivity.class);
                        intent.putExtra("arg_appointment_id", appointmentId);
                        intent.putExtra("arg_current_appointment_id", appointmentId);
                        intent.putExtra("arg_notification_type", clickAction);
                    }
                    showAsNotification = false;
                    break;
                case "PHYSICIAN_MISSED":
                case "PHYSICIAN_TECH_ISSUE_CLOSE":
                case "PATIENT_TECH_ISSUE_CLOSE":
                    // Same pattern: the flag picks the push-manager screen when set and the
                    // details screen otherwise, then is cleared so dispatchIntent starts it
                    // directly.
                    if (showAsNotification) {
                        //Send the user to TKPushNotificationManagerActivity
                        intent = new Intent(context, TKPushNotificationManagerActivity.class);
                        intent.putExtra("arg_appointment_id", appointmentId);
                        intent.putExtra("arg_notification_type", clickAction);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        intent = new Intent(context, TKViewAppointmentDetailsActivity.class);
                        intent.putExtra("arg_appointment_id", appointmentId);
                        intent.putExtra("arg_current_appointment_id", appointmentId);
                        intent.putExtra("arg_notification_type", clickAction);
                    }
                    showAsNotification = false;
                    break;
                // END_CALL builds no Intent: it broadcasts the end-call action and records an
                // open, in addition to the event handleNotification already recorded, and the null
                // Intent makes dispatchIntent a no-op.
                case "END_CALL":
                    Intent broadcastEndCall = new Intent("com.evdabex.kardia.endcall");
                    context.sendBroadcast(broadcastEndCall);
                    trackNotification(false, true);
                    break;
                default:
                    break;
            }
        }
        dispatchIntent(intent);
    }

    /**
     * Wraps the whole payload in the app's launcher Intent under "remoteMessageData". The map is
     * copied first, so adding the marker leaves the caller's map untouched. An empty payload
     * yields no Intent. handleNotification treats any payload carrying the marker key as already
     * launched and tracks it as opened.
     */
    private void launchAppWithData(Map<String, String> data) {
        Intent intent = null;
        HashMap<String, String> mappedDate = new HashMap<>(data);
        if (!mappedDate.isEmpty()) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            mappedDate.put("TK_FROM_LAUNCHER", "TK_FROM_LAUNCHER");
            intent.putExtra("remoteMessageData", mappedDate);
        }
        dispatchIntent(intent);
    }

    /**
     * Registers the channel that the builder in dispatchIntent names by the same id "1344", so the
     * two ids must stay equal. Creating a channel whose id already exists only updates its name
     * and description, so calling this before each notify keeps one channel.
     */
    private static void createNotificationChannel(NotificationManager notificationManager) {
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel notificationChannel = new NotificationChannel
                ("1344", "WelnoNia", importance);
        notificationChannel.setDescription("Evdabex WelnoNia Consultation");
        notificationChannel.setShowBadge(true);
        notificationChannel.canShowBadge();
        notificationChannel.enableVibration(true);
        notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Fills one of the two custom layouts of the posted notification. Both get the icon, header,
     * title, body and the current time formatted by AppUtils; only the expanded layout sets the
     * button label, which is the time-for-call string for "TIME_FOR_CALL" and the default label
     * for any other action.
     */
    private RemoteViews buildRemoteViews(String layoutType, String clickAction) {
        //1. Inflate the correct view
        int layoutId = 0;
        if (layoutType.equals("TK_NOTIFICATION_COLLAPSED")) {
            layoutId = StringIds2.notificationCollapsed;
        } else if (layoutType.equals("TK_NOTIFICATION_EXPANDED")) {
            layoutId = StringIds2.notificationExpanded;
        }
        RemoteViews support = new RemoteViews(context.getPackageName(), layoutId);

        //2. Base settings
        support.setImageViewResource(ViewIds.notificationIcon, DrawableIds.notificationIcon);
        support.setTextViewText(ViewIds.notificationHeader, context.getResources().getString(StringResIds.notificationHeader));
        // The time shown is the moment the notification is built, not a time taken from the
        // payload.
        Calendar c = Calendar.getInstance();
        String time = AppUtils.formatTimeLocalized(context, c.getTime());
        support.setTextViewText(ViewIds.notificationTime, time);

        //3. Settings based on the layout type requested
        support.setTextViewText(ViewIds.notificationTitle, title);
        support.setTextViewText(ViewIds.notificationBody, body);
        if (layoutType.equals("TK_NOTIFICATION_EXPANDED")) {
            String buttonTitleText = ("TIME_FOR_CALL".equals(clickAction) ?
                    context.getResources().getString(StringResIds.timeForCallAction) : context.getResources().getString(StringResIds.defaultAction));
            support.setTextViewText(ViewIds.notificationButton, buttonTitleText);
        }

        return support;
    }

    /**
     * Delivers the Intent from openTargetScreen or launchAppWithData; null is ignored. With
     * showAsNotification true it posts a notification under the current notificationId that opens
     * the Intent on tap, otherwise it starts the Intent at once. Example: REMINDER with the app in
     * front and fromBackground false posts id 1302 for the details screen, then sends the refresh
     * broadcast.
     */
    private void dispatchIntent(Intent intent) {
        if (intent != null) {
            if ("TIME_FOR_CALL".equals(clickAction) && isAppForeground) {
                //Overrides the preference. It forces the time for call notification to show as a screen
                showAsNotification = false;
            }
            if (showAsNotification) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The cast keeps only the low 32 bits of the millisecond clock, so the code may be
                // negative.
                int requestCode = (int) System.currentTimeMillis(); //Use timestamp for the request code to force creation of a new PendingIntent
                intent.putExtra("arg_notification_from_tab", true);
                PendingIntent pendingIntent;
                // From Android 12 every PendingIntent must state its mutability, so this branch
                // passes FLAG_MUTABLE; older versions get FLAG_ONE_SHOT, which lets it fire only
                // once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_MUTABLE);
                } else {
                    pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);
                }

                // Auto-cancel removes the notification on tap, and reusing notificationId makes a
                // new notification of one action type replace the earlier one of that type.
                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(context, "1344")
                                .setAutoCancel(true)
                                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                .setContentIntent(pendingIntent)
                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                                .setSmallIcon(DrawableIds.notificationIcon)
                                .setCustomContentView(buildRemoteViews("TK_NOTIFICATION_COLLAPSED", clickAction))
                                .setCustomBigContentView(buildRemoteViews("TK_NOTIFICATION_EXPANDED", clickAction));

                //Build the notification into the nMgr
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The channel is created before notify so that on Android 8 and later the channel
                // the builder names exists.
                createNotificationChannel(notificationManager);
                notificationManager.notify(notificationId, notificationBuilder.build());
                // These three actions also send the refresh broadcast with the appointment id,
                // right after posting and whether or not the user taps.
                if ("REMINDER".equals(clickAction) ||
                        "COMPLETE".equals(clickAction) ||
                        "CLOSE".equals(clickAction)) {
                    Intent broadcastIntent = new Intent("com.evdabex.kardia.refresh");
                    broadcastIntent.putExtra("arg_appointment_id", appointmentId);
                    context.sendBroadcast(broadcastIntent);
                }
            } else {
                // Every direct start is tracked as an opened notification, except TIME_FOR_CALL
                // with the app in front, which starts in a new task without being tracked here.
                this.shouldCancelCall = true;
                if ("TIME_FOR_CALL".equals(clickAction) && isAppForeground) {
                    //If it is time for call we are forcing the time for call to show by adding this flag
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.shouldCancelCall = false;
                }
                if (shouldCancelCall) {
                    trackNotification(false, true);
                }
                context.startActivity(intent);
            }
        }
    }

    /**
     * Returns false when any running process at foreground importance lists this package, and true
     * otherwise, including when no process matches.
     */
    public static boolean isAppInBackground(final Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }

        return isInBackground;
    }

    /**
     * True only when notifications are allowed for the app and channel "1344" exists with an
     * importance other than NONE. The channel is created first so a never-created channel is not
     * reported as off; a channel the user blocked keeps its importance across that call. A null
     * context gives false.
     */
    public static boolean areNotificationsEnabled(Context context) {
        boolean areNotificationsEnabled = false;
        if (context != null && NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            NotificationManager nmg = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            createNotificationChannel(nmg);
            NotificationChannel notificationChannel = nmg.getNotificationChannel("1344");
            areNotificationsEnabled = (notificationChannel != null && notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE);
        }
        return areNotificationsEnabled;
    }

    /**
     * Records the event through EventTracker; local replaces the action with
     * "LOCAL_NOTIFICATION_REMINDER" as the type. Example: a local payload with click_action
     * REMINDER and no launcher marker is tracked as received with type
     * "LOCAL_NOTIFICATION_REMINDER".
     */
    private void trackNotification(boolean local, boolean launcher) {
        EventTracker.trackAppointmentNotification(
                !launcher, //If it's from the Launcher we are flagging it as opened (not received)
                (local ? "LOCAL_NOTIFICATION_REMINDER" : clickAction),
                appointmentId);

    }

    /**
     * Gives each known action its own id from 1301 to 1312, so a new notification replaces only
     * the last one of the same action. A null or unknown action leaves the static id as it was.
     */
    private void mapNotificationId() {
        if (clickAction != null) {
            switch (clickAction) {
                case "CANCEL":
                    notificationId = 1301;
                    break;
                case "REMINDER":
                    notificationId = 1302;
                    break;
                case "COMPLETE":
                    notificationId = 1303;
                    break;
                case "CLOSE":
                    notificationId = 1304;
                    break;
                case "TIME_FOR_CALL":
                    notificationId = 1305;
                    break;
                case "FEEDBACK":
                    notificationId = 1306;
                    break;
                case "PHYSICIAN_CANCEL":
                    notificationId = 1307;
                    break;
                case "PHYSICIAN_MISSED":
                    notificationId = 1308;
                    break;
                case "PHYSICIAN_TECH_ISSUE_CLOSE":
                    notificationId = 1309;
                    break;
                case "PATIENT_TECH_ISSUE_CLOSE":
                    notificationId = 1310;
                    break;
                case "END_CALL":
                    notificationId = 1311;
                    break;
                case "TIME_FOR_CALL_V1":
                    notificationId = 1312;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Entry point for one payload. Keys other than the five handled are ignored, and fields whose
     * key is absent keep their earlier values. The id mapping and tracking run before any screen
     * or notification is produced, so the event is recorded even when nothing is shown.
     */
    public void handleNotification(Map<String, String> data) {
        for (Map.Entry<String, String> entry : data.entrySet()) {
            String attr = entry.getKey();
            String value = entry.getValue();
            this.shouldCancelCall = false;
            switch (attr) {
                case "key_notification_from":
                    this.fromLocalNotification = true;
                    break;
                case "title":
                    this.title = value;
                    break;
                case "body":
                    this.body = value;
                    break;
                case "click_action":
                    this.clickAction = value;
                    break;
                case "appointmentId":
                    this.appointmentId = value;
                    break;
                default:
                    break;
            }
        }

        Logger2.d("Push notification type: %s", this.clickAction);

        mapNotificationId();
        // The launcher marker added by launchAppWithData means the payload has already gone
        // through an app launch, so it is tracked as opened rather than received.
        boolean hasActivityAlreadyLaunched = data.containsKey("TK_FROM_LAUNCHER");
        trackNotification(fromLocalNotification, hasActivityAlreadyLaunched);

        // TIME_FOR_CALL_V1 never goes through openTargetScreen: without a background delivery it
        // launches the app with the payload, and with fromBackground true it is only tracked.
        if ("TIME_FOR_CALL_V1".equals(clickAction)) {
            if (!fromBackground) {
                //----------------------------------------------------
                // Provide notification data and launch our activity
                // including this as extra
                //----------------------------------------------------
                this.showAsNotification = true;
                launchAppWithData(data);
            }
        } else if (isAppForeground) {
            //----------------------------------------------------
            // Just show the view (Default scenario)
            //----------------------------------------------------
            this.showAsNotification = !fromBackground;
            // Example: app in front, fromBackground true, click_action FEEDBACK:
            // showAsNotification is false, openTargetScreen cancels the alarm and builds the
            // push-manager Intent, and dispatchIntent starts it directly and tracks an open.
            openTargetScreen();
        } else {
            //----------------------------------------------------
            // Provide notification data and launch our activity
            // including this as extra
            //----------------------------------------------------
            this.showAsNotification = true;
            // With the app not in front, every other action becomes a posted notification that
            // opens the launcher with the full payload, whatever fromBackground is, as long as the
            // payload is not empty.
            launchAppWithData(data);
        }
    }
}
