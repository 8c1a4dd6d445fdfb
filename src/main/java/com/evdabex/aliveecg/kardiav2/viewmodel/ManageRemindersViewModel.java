/*
 * Builds the list shown on the reminders screen. The basic EKG, BP and weight reminders come
 * first, each read from the default SharedPreferences day set and time of day. Active care-plan
 * tasks follow when the care plan is enabled. loadReminders assembles both on the io scheduler and
 * delivers the list on the main thread, where setValue replaces the reminders LiveData. The
 * constructor triggers a first load, and onCleared cancels any load still running.
 */
package com.evdabex.aliveecg.kardiav2.viewmodel;

import app.reminder.ReminderType;

import app.util2.CarePlanFormats;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.kardiav2.model.profile.ReminderListItem;
import com.evdabex.aliveecg.prefs.TimeOfDayPreference;
import com.evdabex.data.models.CarePlanTask;

import logging.Logger2;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import app.repository.CarePlanTaskRepo;

import analytics.AnalyticsUtils;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

public class ManageRemindersViewModel extends ViewModel {

    private final MutableLiveData<List<ReminderListItem>> reminders = new MutableLiveData<>();

    private final CompositeDisposable disposables = new CompositeDisposable();

    public ManageRemindersViewModel() {
        // Loading starts as soon as the view model is created, so observers can get a list without
        // calling loadReminders.
        loadReminders();
    }

    /**
     * The order here fixes the display order of the basic reminders: EKG, BP, then weight.
     */
    private List<ReminderListItem> defaultReminders() {
        List<ReminderListItem> reminders = new ArrayList<>();
        reminders.add(buildReminder(ReminderListItem.ReminderType.EKG));
        reminders.add(buildReminder(ReminderListItem.ReminderType.BP));
        reminders.add(buildReminder(ReminderListItem.ReminderType.WEIGHT));
        return reminders;
    }

    private Flowable<ReminderListItem> loadCarePlanReminders() {
        // The flag is read when loadReminders builds the stream, not when the stream is
        // subscribed. Care-plan tasks are split into single items, tasks whose end date is not
        // after now are dropped, and the rest become list items.
        if (AnalyticsUtils.isCarePlanEnabled()) {
            return CarePlanTaskRepo.getInstance(AliveECGApp.getAppContext()).loadDirtyTasks()
                    .flatMapPublisher(Flowable::fromIterable)
                    .filter(ManageRemindersViewModel::isTaskActive)
                    .map(this::buildCarePlanReminder);
        }
        return Flowable.empty();
    }

    /**
     * @return a formatted string representation of a day's indices
     */
    private String formatDays(Set<String> days) {
        // A set of seven indexes shows the all-days label. Otherwise the names are joined with ",
        // " in set iteration order: {"1","3"} gives the Monday and Wednesday names.
        if (days == null || (days.isEmpty())) {
            Logger2.warnFormat("getDaysString: Days Set %s is unexpectedly empty", days);
            return "";
        }
        StringBuilder dayStringBuilder = new StringBuilder();
        int count = 0;
        if (days.size() == 7) {
            dayStringBuilder.append(AliveECGApp.getAppContext().getString(StringResources.ALL_DAYS));
        } else {
            for (String i : days) {
                dayStringBuilder.append(dayName(i));
                if (count != days.size() - 1) {
                    dayStringBuilder.append(", ");
                }
                count++;
            }
        }
        return dayStringBuilder.toString();
    }

    /**
     * ISO indexes "1" (Monday) to "7" (Sunday) map to day names. Any other index is logged and
     * gives "", but formatDays still adds its separator.
     */
    private String dayName(String index) {
        Context context = AliveECGApp.getAppContext();
        switch (index) {
            case "1":
                return context.getString(StringResources.DAY_2);
            case "2":
                return context.getString(StringResources.DAY_3);
            case "3":
                return context.getString(StringResources.DAY_4);
            case "4":
                return context.getString(StringResources.DAY_5);
            case "5":
                return context.getString(StringResources.DAY_6);
            case "6":
                return context.getString(StringResources.DAY_7);
            case "7":
                return context.getString(StringResources.DAY_1);
        }
        Logger2.warnFormat("Unknown day Index %s", index);
        return "";
    }

    private ReminderListItem buildReminder(ReminderListItem.ReminderType reminderType) {
        ReminderType type = reminderType.getBasicReminder();
        SharedPreferences sp = AppPreferencesActivity.getDefaultPrefs();
        // A missing or empty day set yields an item with empty days and time text.
        if (sp.getStringSet(type.getDaysKey(), new TreeSet<>()).equals(new TreeSet<>())) {
            return new ReminderListItem(reminderTitle(type), "", "", reminderType);
        }
        // The stored int is read as milliseconds since midnight, with 0 (midnight) as the default;
        // 30600000, for example, becomes 08:30 before TIME_FORMAT_12H prints it.
        LocalTime time = LocalTime.fromMillisOfDay(sp.getInt(type.getTimeOfDayKey(), 0));
        String timeString = TimeOfDayPreference.TIME_FORMAT_12H.print(time);
        // Read again with a HashSet default; formatDays joins the names in this set's iteration
        // order.
        Set<String> dayIndexes = sp.getStringSet(type.getDaysKey(), new HashSet<>());
        return new ReminderListItem(reminderTitle(type), formatDays(dayIndexes), timeString, reminderType);
    }

    /**
     * The task's data type code selects the title and list type, and for the medication case the
     * medication name is appended to the title after a space. An unknown code throws
     * IllegalArgumentException. That fails the whole load in loadReminders, so no list is posted
     * and the error is only logged.
     */
    private ReminderListItem buildCarePlanReminder(CarePlanTask task) {
        String title;
        String days;
        String times;
        ReminderListItem.ReminderType type;
        Context context = AliveECGApp.getAppContext();

        switch (task.getTypeOfData()) {
            case 251:
                title = context.getString(StringResources.REMINDER_WEIGHT);
                type = ReminderListItem.ReminderType.WEIGHT;
                break;
            case 252:
                title = context.getString(StringResources.REMINDER_EKG);
                type = ReminderListItem.ReminderType.EKG;
                break;
            case 253:
                title = context.getString(StringResources.REMINDER_BP);
                type = ReminderListItem.ReminderType.BP;
                break;
            case 254:
                title = AliveECGApp.getAppContext().getString(StringResources.REMINDER_MEDICATION) + " " + task.getMedication().getName();
                type = ReminderListItem.ReminderType.PILL;
                break;
            default:
                throw new IllegalArgumentException("CarePlanTaskCardViewHolder - Invalid Card Type");
        }

        // Daily tasks are formatted from their frequency. Other tasks use getNdaysFrequency as an
        // index into the labels from buildDayLabels, and a value of 0 or below gives an empty
        // string.
        if (task.isFrequencyTypeDaily()) {
            days = CarePlanFormats.formatDays(task.getFrequency(), context);
        } else {
            String[] shortDayNames = CarePlanFormats.buildDayLabels(context);
            days = task.getNdaysFrequency() > 0 ? shortDayNames[task.getNdaysFrequency()] : "";
        }

        times = CarePlanFormats.formatTimes(task);
        return new ReminderListItem(title, days, times, type, task);
    }

    private static boolean isTaskActive(CarePlanTask task) throws Exception {
        return task.isEndDateAfter(DateTime.now());
    }

    /**
     * Maps the three basic reminder types to their localized titles.
     */
    private String reminderTitle(ReminderType nameOfReminder) {
        switch (nameOfReminder) {
            case BP:
                return AliveECGApp.getInstance().getString(StringResources.REMINDER_BP);
            case EKG:
                return AliveECGApp.getInstance().getString(StringResources.REMINDER_EKG);
            case WEIGHT:
                return AliveECGApp.getInstance().getString(StringResources.REMINDER_WEIGHT);
        }
        return "TODO: ManageRemindersViewModel::nameOfReminder";
    }

    private void postReminders(List<ReminderListItem> reminders) {
        // setValue is allowed here because loadReminders observes on the main thread.
        this.reminders.setValue(reminders);
    }

    public void loadReminders() {
        // concatWith keeps the basic reminders ahead of the care-plan ones, and toList waits for
        // both sources to finish before delivering a single list.
        disposables.add(Single.fromCallable(this::defaultReminders)
                .flatMapPublisher(Flowable::fromIterable)
                .concatWith(loadCarePlanReminders())
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::postReminders,
                        ManageRemindersViewModel::logFetchError));
    }

    @Override
    protected void onCleared() {
        // Disposing pending loads keeps postReminders from running after the view model is gone.
        disposables.clear();
        super.onCleared();
    }

    public LiveData<List<ReminderListItem>> getReminders() {
        return reminders;
    }

    private static void logFetchError(Throwable throwable) {
        Logger2.error(throwable, "Error fetching Notifications");
    }
}
