package com.evdabex.aliveecg;

import app.alarm.AlarmClearer;

import android.content.Context;
import android.content.SharedPreferences;

import app.audio2.AudioFileUtils;
import app.reminder.ReminderType;

import com.evdabex.aliveecg.bluetooth.IxdadexDeviceManager;
import com.evdabex.aliveecg.notification.LocalReminderReceiver;
import com.evdabex.sync.AccountHelper;
import com.evdabex.sync.SyncManager;

import logging.Logger2;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.LocalTime;

/**
 * Contains logic for migrating preferences when the app is updated
 */
public class AppUpdateHelper {


        /**
         * Runs the version-gated migrations once per version change, then always saves the current
         * version code.
         */
        public static void handleAppUpdate(Context context) {

            SharedPreferences oldPrefs;
            SharedPreferences newPrefs;

            // Load stored prefs
            oldPrefs = AppPreferencesActivity.getDefaultPrefsForContext(context);
            // -2 means no version was ever saved.
            int oldVersion = oldPrefs.getInt("app_last_version", -2);
            Logger2.d("handleAppUpdate(): Stored app version: %d", oldVersion);

            // Current app version code. Upgrades will be performed when upgrading to this version
            int currentVersion = 762;

            // Migrations are skipped when no version was saved and when the app is already at the
            // current version.
            if (oldVersion != currentVersion && oldVersion != -2) {
                Logger2.d("handleAppUpdate(): Applying version update %d -> %d", oldVersion, currentVersion);

                // The blocks are cumulative and run in order. An upgrade from 150 runs all five;
                // an upgrade from 185 runs only the 190 and 200 blocks.
                if (oldVersion < 155) {
                    Logger2.d("handleAppUpdate(): Updating to/past Ixdadex white-label/settings/reminder refactor");
                    // Move some preferences and schedule notifications, then remove old alarms

                    // Get new prefs to persist values
                    newPrefs = oldPrefs;
                    SharedPreferences.Editor editor = newPrefs.edit();

                    // ekg notification enabled and hour -> LocalTime
                    if (oldPrefs.getBoolean("ekg_notification", false)) {
                        Logger2.d("handleAppUpdate(): Migrating EKG notifications");
                        String timeString = oldPrefs.getString("ekg_notification_hour", "0");
                        // The old hour is stored as a string. Non-numeric text throws
                        // NumberFormatException, and withHourOfDay rejects hours outside 0-23.
                        int hour = Integer.parseInt(timeString);
                        LocalTime reminderTime = LocalTime.MIDNIGHT.withHourOfDay(hour);
                        // The reminder is stored as milliseconds of the day: hour 9 gives 9 ×
                        // 3,600,000 = 32,400,000.
                        editor.putInt("ekg_notification_time", reminderTime.getMillisOfDay());
                        // Enable alarms for the new times
                        LocalReminderReceiver.schedulePerDayOfWeek(
                                context,
                                ReminderType.EKG,
                                reminderTime.getMillisOfDay(),
                                LocalReminderReceiver.daysOfWeek
                        );
                        Logger2.d("handleAppUpdate(): EKG Notification at %d", reminderTime.getMillisOfDay());
                    }

                    // Cancel old alarms
                    AlarmClearer.cancelRhrAlarm(context);
                    AlarmClearer.cancelEkgAlarm(context);

                    // BP auto sync and notification defaults come from resources
                    boolean autoSyncEnabled = context.getResources().getBoolean(ColorIds.bpAutoSyncDefault);
                    boolean autoNotificationEnabled = context.getResources().getBoolean(ColorIds.bpNotificationDefault);
                    editor.putBoolean("bp_auto_sync", autoSyncEnabled);
                    editor.putBoolean("bp_notification", autoNotificationEnabled);
                    Logger2.d("handleAppUpdate(): Adding BP Notification default: %b", autoNotificationEnabled);
                    Logger2.d("handleAppUpdate(): Adding Autosync default: %b", autoSyncEnabled);

                    // Migrate Ixdadex info
                    IxdadexDeviceManager.migrateSingleDevice(context);

                    // commit writes synchronously, so the migrated values are saved before the
                    // later steps run.
                    editor.commit();
                }

                // Background sync is only rescheduled when an account exists.
                if (oldVersion < 170) {
                    // Reschedule background sync
                    if (AccountHelper.hasAccount(context)) {
                        SyncManager.getInstance().scheduleBackgroundSync();
                    }
                }

                if (oldVersion < 180) {
                    Logger2.d("handleAppUpdate(): Moving/Renaming Voice files");
                    renameVoiceFiles(context);
                }

                if( oldVersion < 190 ) {
                    // reset this so whats-new is shown again
                    Logger2.d("handleAppUpdate(): Kardia AI public release.  Resetting whats-new");
                    AppPreferencesActivity.setSeenIxdadexWhatsNew(context, false);
                }

                if( oldVersion < 200 ) {
                    // voice recorder feature is turned off by default
                    Logger2.d("handleAppUpdate(): Turn off voice recorder feature by default");
                    AppPreferencesActivity.setVoiceRecording(false);
                }
            }
            // With no saved version the voice-file move still runs; a files directory with no
            // matching names moves nothing.
            if (oldVersion == -2) {
                Logger2.d("handleAppUpdate(): Bad update? Trying to fix un-migrated voice files.  See the comments");
                renameVoiceFiles(context);
            }

            // save current app version to get update next time
            Logger2.d("handleAppUpdate(): Saved last version code %d? %b", currentVersion,
                    AppPreferencesActivity.getDefaultPrefsForContext(context).edit().putInt("app_last_version", currentVersion).commit());
        }


    /**
     * Move .aac and .m4a voice recordings and raw recordings from {@link Context#getFilesDir()} to {@link AudioFileUtils#cacheDir(Context)}
     *
     * @param context used to get files directory containing the files.
     */
    private static void renameVoiceFiles(Context context) {
        File externalReadDir = context.getFilesDir();
        File sourceDir = externalReadDir;
        File destinationDir = AudioFileUtils.cacheDir(context);
        // The mkdirs result is not checked; the log below reports whether the directory exists.
        destinationDir.mkdirs();
        Pattern aac = Pattern.compile(".*\\.aac");
        Pattern m4a = Pattern.compile(".*\\.m4a");
        // group(1) is the part passed to wavFile, e.g. "raw-abc.pcm" gives "abc".
        Pattern raw = Pattern.compile("raw-(.*)\\.pcm");
        Logger2.d("renameVoiceFiles() Destination Dir %s exists? %b",destinationDir,destinationDir.exists());
        for (File f : sourceDir.listFiles()) {
            Matcher m4aMatcher = m4a.matcher(f.getName());
            Matcher aacMatcher = aac.matcher(f.getName());
            Matcher rawMatcher = raw.matcher(f.getName());

            Logger2.d("renameVoiceFiles(): For File %s", f.getName());
            // A .pcm name can never match the .aac or .m4a patterns, so at most one of the two
            // branches runs per file.
            if( aacMatcher.matches() || m4aMatcher.matches() ) {
                File dest = new File(destinationDir, f.getName());
                Logger2.d("renameVoiceFiles() Renaming %s -> %s", f, dest);
                // A failed rename leaves the file where it was; it is logged and the loop
                // continues.
                if (!f.renameTo(dest)) {
                    // failed. just continue to next file
                    Logger2.warn("renameVoiceFiles() Failed to rename %s -> %s", f, dest);
                }
            }
            if( rawMatcher.matches() ) {
                // Rename raw recording to its wav file path
                File dest = AudioFileUtils.wavFile(context,rawMatcher.group(1));
                Logger2.d("renameVoiceFiles() Renaming %s -> %s", f, dest);
                if (!f.renameTo(dest)) {
                    // failed. just continue to next file
                    Logger2.warn("renameVoiceFiles() Failed to rename %s -> %s", f, dest);
                }
            }

        }
    }

}
