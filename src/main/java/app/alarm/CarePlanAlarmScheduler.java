package app.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateUtils;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.notification.CarePlanReminderReceiver;
import com.evdabex.data.models.CarePlanTask;
import com.evdabex.data.models.CarePlanTime;

import java.util.Collections;
import java.util.List;

import com.evdabex.telekardia.utils.AppUtils;

import logging.Logger2;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Schedules one-shot exact reminder alarms for each care plan task time. Nothing here repeats an
 * alarm after it fires, so each occurrence has to be scheduled again through
 * updateScheduledAlarms.
 */
public class CarePlanAlarmScheduler {
    private static final String logTag = "e";

    private static Intent createReminderIntent(CarePlanTask carePlanTask, LocalTime localTime){
        Intent intent = new Intent(AliveECGApp.getAppContext(), CarePlanReminderReceiver.class);
        // The data Uri carries the task client id and the time's millis of day. Intents for
        // different tasks or times are therefore not equal, and their PendingIntents stay separate
        // even though they share request code 2001. Cancelling works only if this exact Uri is
        // rebuilt.
        intent.setData(new Uri.Builder().scheme("notification").appendPath(carePlanTask.getClientId()).appendPath(String.valueOf(localTime.getMillisOfDay())).build());
        return intent;
    }

    private static PendingIntent createReminderPendingIntent(CarePlanTask carePlanTask, LocalTime localTime){
        // From Android 12 a PendingIntent must declare FLAG_MUTABLE or FLAG_IMMUTABLE, or creating
        // it throws.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            return  PendingIntent.getBroadcast(AliveECGApp.getAppContext(), 2001, createReminderIntent(carePlanTask,localTime), PendingIntent.FLAG_MUTABLE);
        } else {
            return  PendingIntent.getBroadcast(AliveECGApp.getAppContext(), 2001, createReminderIntent(carePlanTask,localTime), PendingIntent.FLAG_UPDATE_CURRENT);

        }
    }



    private static AlarmManager getAlarmManager() {
        return (AlarmManager) AliveECGApp.getAppContext().getSystemService(Context.ALARM_SERVICE);
    }



    /**
     * scheduleDailyAlarm
     * Schedules an alarm for the next time that a daily time should fire
     */
    private static void scheduleDailyAlarm(CarePlanTask carePlanTask, CarePlanTime carePlanTime){
        // If the alarm is scheduled for the current day and the timeofday is after now, then it should be fired today.
        // otherwise it should be scheduled for the next available
        DateTime now = DateTime.now();
        LocalTime alarmTimeOfDay = carePlanTime.getTimeOfDay();
        // The task's days run from 1 (Sunday) to 7 (Saturday); Joda's run from 1 (Monday) to 7.
        int dayOfWeekNow = now.getDayOfWeek() % 7 + 1;
        List<Integer> daysOfWeek = carePlanTask.getFrequencyAsArrayList();

        // Sorting makes the loop's first match the nearest upcoming day, and makes index 0 the
        // earliest day when wrapping into next week.
        Collections.sort(daysOfWeek);
        if(daysOfWeek.isEmpty()) {
            Logger2.log("Currently it is possible to make daily tasks with no days.  No days no notif!");
            return;
        }
        // Days run from 1 to 7, so 0 means no later day was found this week.
        Integer alarmDay = 0;
        for(Integer dayOfWeek : daysOfWeek){
            // Today counts only if the alarm time has not passed yet. An alarm time equal to now
            // still counts.
            if(dayOfWeek == dayOfWeekNow // The same day now
                    && !alarmTimeOfDay.isBefore(now.toLocalTime())){ // Check if alarmTime of day is after now.  If it isn't then it can't be today
                alarmDay = dayOfWeek;
                break;
            } else if (dayOfWeek > dayOfWeekNow) {
                alarmDay = dayOfWeek;
                break;
            }
        }
        if (alarmDay == 0) { // schedule for the next week
            alarmDay = daysOfWeek.get(0);
        }

        Logger2.d("Alarm Day Of week is %d",alarmDay);
        Logger2.d("Current Day of week is %d",dayOfWeekNow);


        // Example: now is Wednesday (4) at 10:00, days are [2,4,6] and the alarm is at 09:00.
        // Today has passed, so day 6 is picked and plusDays(2) gives Friday 09:00. With days [2,3]
        // the wrap picks 2, plusDays(-2) lands on last Monday, and the check below moves it a week
        // ahead.
        DateTime calulatedAlarmTime = now.withTime(alarmTimeOfDay).plusDays(alarmDay - dayOfWeekNow);
        if(calulatedAlarmTime.isBeforeNow()) {
            calulatedAlarmTime = calulatedAlarmTime.plusWeeks(1);
        }

        Logger2.log("Schedule Alarm for %s", calulatedAlarmTime);
        setExactAlarm(calulatedAlarmTime.getMillis(),carePlanTask,alarmTimeOfDay);

    }


    /**
     * scheduleNDaysAlarm
     * Sets a one shot alarm specific to the n-days schedule
     */
    private static void scheduleNDaysAlarm(CarePlanTask carePlanTask, CarePlanTime carePlanTime){

        LocalTime alarmTimeofDay = carePlanTime.getTimeOfDay();
        DateTime now = DateTime.now();
        LocalDate startDate = carePlanTask.getStartAtDateTime().toLocalDate();
        // currentDelta is how far we are into the current n-day period. Example: with a 3-day
        // period and 4 days between the dates, delta is 1 day and timeFromCurrentTime is 2 days.
        // The modulus is never zero because scheduleAlarm only routes frequencies of at least 1
        // here.
        long currentDelta = AppUtils.millisBetween(now.toLocalDate(),startDate) % (carePlanTask.getNdaysFrequency() * DateUtils.DAY_IN_MILLIS);
        long timeFromCurrentTime = ((carePlanTask.getNdaysFrequency() * DateUtils.DAY_IN_MILLIS) - currentDelta);

        long calculatdNextmillis = 0;
        // A zero remainder means today is a due day.
        if(AppUtils.millisBetween(now.toLocalDate(),startDate) % (carePlanTask.getNdaysFrequency() * DateUtils.DAY_IN_MILLIS) == 0){
            Logger2.d("Should show maybe a notification Today");
            if(!alarmTimeofDay.isBefore(now.toLocalTime())){
                Logger2.d("Should definitely show notification Today");
                // timeFromCurrentTime is a full period here, so adding it and subtracting one
                // period leaves today at the alarm time.
                calculatdNextmillis =  now.withTime(alarmTimeofDay).getMillis() + timeFromCurrentTime - (carePlanTask.getNdaysFrequency() * DateUtils.DAY_IN_MILLIS);
            } else {
                calculatdNextmillis = now.withTime(alarmTimeofDay).getMillis() + timeFromCurrentTime;
            }
        } else {
            calculatdNextmillis = now.withTime(alarmTimeofDay).getMillis() + timeFromCurrentTime;
        }
        // A computed time in the past is dropped, not moved to a later period.
        if(DateTime.now().withMillis(calculatdNextmillis).isBeforeNow()) {
            Logger2.log("Alarm time %s is before now.  Not Scheduling", DateTime.now().withMillis(calculatdNextmillis));
        } else {
            Logger2.log("schedule for %s", DateTime.now().withMillis(calculatdNextmillis));
            setExactAlarm(calculatdNextmillis, carePlanTask, alarmTimeofDay);
        }
    }


    /**
     * scheduleAlarm
     * Schedule a one shot exact alarm for a given task / time
     */
    private static void scheduleAlarm(CarePlanTask carePlanTask, CarePlanTime carePlanTime) {
        // Cancelling first removes any earlier alarm for this time, even when the new calculation
        // schedules nothing (no days, a past time, or no exact-alarm permission).
        cancelAlarm(carePlanTask,carePlanTime);
        Logger2.d("Scheduling for task with ID %s Time %s", carePlanTask.getClientId(),carePlanTime.getTimeOfDay());
        // Only a frequency of 1 or more takes the n-day path, which keeps its modulus from being
        // zero.
        if(carePlanTask.getNdaysFrequency() >= 1){
            Logger2.d("Scheduling nDays Frequency");
            scheduleNDaysAlarm(carePlanTask,carePlanTime);
        } else {
            Logger2.d("Scheduling Daily Frequency");
            scheduleDailyAlarm(carePlanTask,carePlanTime);
        }
    }


    private static void setExactAlarm(long triggerMillis, CarePlanTask carePlanTask, LocalTime localTime){
        // From Android 12, setExact throws SecurityException without exact-alarm permission. Here
        // the alarm is skipped and only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !getAlarmManager().canScheduleExactAlarms()){
            Logger2.tag(logTag).log("Not Scheduling Alarm : canScheduleExactAlarms is %s", getAlarmManager().canScheduleExactAlarms());
        } else {
            // RTC_WAKEUP uses wall-clock time and wakes the device.
            getAlarmManager().setExact(AlarmManager.RTC_WAKEUP, triggerMillis, createReminderPendingIntent(carePlanTask,localTime));
            Logger2.tag(logTag).log("Scheduled Alarm for %s", DateTime.now().withMillis(triggerMillis));
        }
    }

    /**
     * cancelAllAlarms
     * Cancel All times for a given {@link CarePlanTask}
     */
    public static void cancelAllAlarms(CarePlanTask carePlanTask){
        if(carePlanTask.getTimes() == null) {
            Logger2.log("No times for Task %s! Skipping", carePlanTask);
            return;
        }
        Logger2.d("Un-Schedule notifications for task %s",carePlanTask.getClientId());
        for(CarePlanTime carePlanTime : carePlanTask.getTimes()){
            cancelAlarm(carePlanTask,carePlanTime);
        }
    }



    /**
     * Cancel a given alarm for a particular {@link CarePlanTime} assigned to this {@link CarePlanTask}
     */
    private static void cancelAlarm(CarePlanTask carePlanTask, CarePlanTime carePlanTime) {
        Logger2.d("UnScheduling for task with ID %s Time %s", carePlanTask.getClientId(), carePlanTime.getTimeOfDay());
        // This matches the scheduled alarm only because the PendingIntent is rebuilt with the same
        // request code, component and data Uri.
        getAlarmManager().cancel(createReminderPendingIntent(carePlanTask,carePlanTime.getTimeOfDay()));
    }


    /**
     * updateScheduledAlarms
     * Cancel all existing {@link PendingIntent} matching this task ID and time and reschedule them.
     */
    public static void updateScheduledAlarms(CarePlanTask carePlanTask) {
        if(carePlanTask == null || carePlanTask.getTimes() == null) {
            Logger2.log("No times for Task %s! Skipping", carePlanTask);
            return;
        }
        Logger2.d("updateSchdeduledNotifications For Task with ID %s", carePlanTask.getClientId());
        if(carePlanTask.getDeletedTime() != null){
            Logger2.d("Task was deleted.  Unscheduling all notifs");
            cancelAllAlarms(carePlanTask);
            return;
        }
        for(CarePlanTime carePlanTime : carePlanTask.getTimes()){
            // Deleted or non-reminder times are cancelled rather than skipped, so turning a
            // reminder off removes any alarm set earlier.
            if (carePlanTime.getDeletedAt() != null || carePlanTime.getReminder() != true) {
                Logger2.d("UnScheduling Inactive Time %s", carePlanTime);
                cancelAlarm(carePlanTask, carePlanTime);
            } else {
                Logger2.d("Scheduling for Time %s",carePlanTime);
                scheduleAlarm(carePlanTask, carePlanTime);
            }
        }
    }
}
