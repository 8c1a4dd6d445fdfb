/*
 * Edits one reminder's schedule, which is stored in the default SharedPreferences. setReminder
 * must come first: it picks the ReminderType and loads that type's stored time of day and weekdays
 * into memory. Callers then change the days and the time. saveReminder writes the enabled flag,
 * the days and the time under the type's keys and schedules the reminder, while deleteReminder
 * resets those keys and unschedules it. Weekdays are kept as sorted, unique integers and stored as
 * a string set.
 */
package com.evdabex.aliveecg.kardiav2.viewmodel;

import app.reminder.ReminderType;

import android.content.SharedPreferences;

import androidx.lifecycle.ViewModel;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.AppPreferencesActivity;

import logging.Logger2;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

public class BasicReminderViewModel extends ViewModel {
    private final Set<Integer> days;
    private int millisOfDay;
    private ReminderType reminder;

    public BasicReminderViewModel() {
        // A TreeSet keeps the days sorted and drops duplicates, so adding the same day twice
        // leaves one entry.
        this.days = new TreeSet<>();
    }

    public void addDay(int day) {
        days.add(day);
    }

    public void deleteReminder() {
        if (reminder == null) {
            Logger2.w("delete() called, but LocalReminder was null");
            return;
        }

        SharedPreferences.Editor prefs = AppPreferencesActivity.getDefaultPrefs().edit();

        final String prefsEnabledKey = reminder.getEnabledKey();
        final String prefsTimeKey = reminder.getTimeOfDayKey();
        final String prefsDaysKey = reminder.getDaysKey();

        prefs.putBoolean(prefsEnabledKey, false);
        prefs.putInt(prefsTimeKey, 0);
        // An empty set clears the stored weekdays; commit writes all three values synchronously
        // before the reminder is unscheduled.
        prefs.putStringSet(prefsDaysKey, new TreeSet<>());
        prefs.commit();

        AppPreferencesActivity.unscheduleReminder(AliveECGApp.getAppContext(), reminder);
    }

    public Set<Integer> getDays() {
        return days;
    }

    public int getMillisOfDay() {
        return millisOfDay;
    }

    public boolean isEnabled() {
        SharedPreferences prefs = AppPreferencesActivity.getDefaultPrefs();
        // Needs setReminder to have run, because the key comes from the current reminder; a
        // missing key reads as disabled.
        return prefs.getBoolean(reminder.getEnabledKey(), false);
    }

    public void removeDay(int day) {
        // Set has no remove(int), so the day is boxed and removed by value, not by position.
        days.remove(day);
    }

    public void saveReminder(boolean isEnabled) {
        if (reminder == null) {
            Logger2.w("save() called, but LocalReminder was null");
            return;
        }

        Logger2.d("save(): called for days %s", days);

        SharedPreferences.Editor prefs = AppPreferencesActivity.getDefaultPrefs().edit();

        final String prefsEnabledKey = reminder.getEnabledKey();
        final String prefsTimeKey = reminder.getTimeOfDayKey();
        final String prefsDaysKey = reminder.getDaysKey();

        prefs.putBoolean(prefsEnabledKey, isEnabled);
        // Days are stored as strings, e.g. {1, 3, 5} becomes {"1", "3", "5"}.
        prefs.putStringSet(prefsDaysKey, getDayStrings());
        prefs.putInt(prefsTimeKey, millisOfDay);
        prefs.commit();

        AppPreferencesActivity.scheduleReminder(AliveECGApp.getAppContext(), reminder);
    }

    public void setReminderTime(DateTime time) {
        // This is milliseconds since midnight in the time's own zone, e.g. 08:30 gives 30,600,000.
        this.millisOfDay = time.getMillisOfDay();

        Logger2.d("Set Reminder Millis-Of-Day: %d", millisOfDay);
        Logger2.d("Set Reminder DateTime: %s", time);
    }

    private Set<String> getDayStrings() {
        Set<String> dayStrings = new TreeSet<>();
        for (Object dayObj : days) {
            dayStrings.add(String.valueOf(dayObj));
        }

        return dayStrings;
    }

    private void loadReminder(ReminderType reminder) {
        SharedPreferences prefs = AppPreferencesActivity.getDefaultPrefs();

        // Round-trips the stored value through LocalTime; a missing key gives 0, which is
        // midnight.
        millisOfDay = LocalTime.fromMillisOfDay(prefs.getInt(reminder.getTimeOfDayKey(), 0)).getMillisOfDay();

        Set<String> daysOfWeek = prefs.getStringSet(reminder.getDaysKey(), new HashSet<>());
        // Loaded days are added to the current set without clearing it first, and each string must
        // parse as an integer or valueOf throws NumberFormatException.
        for (Object setDayObj : daysOfWeek) {
            days.add(Integer.valueOf((String) setDayObj));
        }
    }

    public void setReminder(ReminderType reminderType) {
        this.reminder = reminderType;

        loadReminder(this.reminder);
    }
}
