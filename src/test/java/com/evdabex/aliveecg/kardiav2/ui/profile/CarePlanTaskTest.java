package com.evdabex.aliveecg.kardiav2.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.ServedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.ui.diary.DiaryJob;
import com.evdabex.aliveecg.kardiav2.ui.care.plan.CarePlanAddActivity;
import com.evdabex.aliveecg.kardiav2.ui.care.plan.CarePlanDetailEditActivity;
import com.evdabex.sync.Screens;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * A member adds an EKG task to the care plan from the care tab; the profile's reminders list it,
 * its editor changes its days, and its reminder is set for its day and fires; the home tab lists
 * the tasks of today's weekday; a medication every few days is saved from its editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class CarePlanTaskTest {

    private static void check(Dialog dialog, int box) {
        ((CheckBox) dialog.findViewById(box)).setChecked(true);
        dialog.findViewById(ResourceIds.saveButton).performClick();
    }

    /** A member's care tab on its care plan page, its learn-more card closed. */
    private static ActivityController<MainActivity> startOnCarePlan() throws Exception {
        ActivityController<MainActivity> main = ProfileUser.startOnTab(true, ResourceIds.Uy);
        ViewPager2 pages = main.get().findViewById(ResourceIds.careViewPager);
        pages.setCurrentItem(pages.getAdapter().getItemCount() - 1, false);
        DiaryJob.settle();
        main.get().findViewById(ResourceIds.learnMoreButton).performClick();
        return main;
    }

    /** Adds a time through the editor's add row and its time picker. */
    private static void addTime(CarePlanAddActivity add, int hour, int minute) {
        Screens.tap(add.findViewById(ResourceIds.addRow));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Adds a task of the add sheet's option (an EKG, or an aspirin dose) at 08:00 on the frequency sheet's given day (0: every two days) from the care plan page's add button. */
    private static void addTask(MainActivity main, int option, int day) throws Exception {
        ((RecyclerView) main.findViewById(ResourceIds.carePlanRecyclerView)).scrollBy(0, 10000);
        main.findViewById(ResourceIds.addTaskButton).performClick();
        DiaryJob.settle();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        CarePlanAddActivity add = Robolectric.buildActivity(CarePlanAddActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        if (option == ResourceIds.carePlanOption254) {
            ((TextView) add.findViewById(ResourceIds.medInput)).setText("Aspirin");
            ((TextView) add.findViewById(ResourceIds.doseInput)).setText("1");
        }
        DiaryJob.settle();
        addTime(add, 8, 0);
        if (option == ResourceIds.carePlanOption254) {
            // A third time, 08:30, shows in its own row with its Edit and Remove, and its Remove takes it out again.
            RecyclerView times = add.findViewById(ResourceIds.timesRecyclerView);
            DiaryJob.settle();
            addTime(add, 8, 30);
            DiaryJob.settle();
            View added = times.getLayoutManager().findViewByPosition(2);
            assertEquals("08:30 AM\nEdit\nRemove\n", Screens.texts(added));
            Screens.tap(added.findViewById(ResourceIds.carePlanTimeEditButton));
            ShadowDialog.getLatestDialog().dismiss();
            Screens.tap(added.findViewById(ResourceIds.carePlanTimeRemoveButton));
            DiaryJob.settle();
            assertFalse(Screens.texts(times).contains("08:30 AM"));
        }
        if (day == 0) {
            ((Spinner) add.findViewById(ResourceIds.typeSpinner)).setSelection(1);
            ((Spinner) add.findViewById(ResourceIds.ndaysSpinner)).setSelection(2);
            DiaryJob.settle();
        } else {
            add.findViewById(ResourceIds.frequencyRowValue).performClick();
            DiaryJob.settle();
            check(ShadowDialog.getLatestDialog(), day);
            // The days chosen show once, in the task's own days row, not again in the medication's.
            String shown = Screens.texts(add.findViewById(android.R.id.content));
            String days = ((TextView) add.findViewById(ResourceIds.frequencyRowValue)).getText() + "\n";
            assertEquals(shown, shown.indexOf(days), shown.lastIndexOf(days));
        }
        add.findViewById(ResourceIds.createButton).performClick();
        DiaryJob.settle();
    }

    @Test
    public void taskAddedForTodayIsListedTodayAndOneForTomorrowIsNot() throws Exception {
        ActivityController<MainActivity> main = startOnCarePlan();
        // The sheet's boxes run from Sunday; Joda's days from Monday (1) to Sunday (7).
        int[] days = {ResourceIds.optionOneCheckBox, ResourceIds.optionTwoCheckBox, ResourceIds.optionThreeCheckBox,
                ResourceIds.optionFourCheckBox, ResourceIds.optionFiveCheckBox, ResourceIds.optionSixCheckBox, ResourceIds.optionSevenCheckBox};
        int today = DateTime.now().getDayOfWeek() % 7;
        addTask(main.get(), ResourceIds.carePlanOption254, days[today]);
        addTask(main.get(), ResourceIds.carePlanOption252, days[(today + 1) % 7]);
        main.get().selectNavItem(ResourceIds.Vy); // the home tab's diary lists today's tasks
        DiaryJob.settle();
        RecyclerView diary = DiaryJob.list(main.get());
        RecyclerView tasks = DiaryJob.row(diary, 10).findViewById(ResourceIds.dayTaskList); // the care plan day row
        // Today's task alone, at its two times: the add screen's first and the 08:00 added.
        assertEquals(2, tasks.getAdapter() == null ? 0 : tasks.getAdapter().getItemCount());
    }

    /** The profile tab's reminders, whose three basic reminders come first, then the care plan's. */
    private static ActivityController<ManageRemindersActivity> openReminders(MainActivity main) throws Exception {
        main.selectNavItem(ResourceIds.fz);
        DiaryJob.settle();
        main.findViewById(R.id.profileRemindersRow).performClick();
        ActivityController<ManageRemindersActivity> reminders =
                Robolectric.buildActivity(ManageRemindersActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        DiaryJob.settle();
        return reminders;
    }

    /** Opens the first care plan reminder's task and its editor, which opens at once, before the looper runs again. */
    private static CarePlanDetailEditActivity openEditor(ActivityController<ManageRemindersActivity> reminders) {
        ((RecyclerView) reminders.get().findViewById(ResourceIds.reminderList)).findViewHolderForAdapterPosition(3).itemView.performClick();
        CarePlanDetailEditActivity task = Robolectric.buildActivity(CarePlanDetailEditActivity.class,
                shadowOf(reminders.get()).getNextStartedActivity()).setup().get();
        task.findViewById(ResourceIds.carePlanDetailActionButton).performClick();
        ((NavHostFragment) task.getSupportFragmentManager().findFragmentById(ResourceIds.carePlanNavHost))
                .getChildFragmentManager().executePendingTransactions();
        return task;
    }

    /** An aspirin dose every two days, saved from its editor as it opens (its name search still out) and again, is saved. */
    @Test
    public void everyFewDaysMedicationIsSavedFromItsEditor() throws Exception {
        ActivityController<MainActivity> main = startOnCarePlan();
        addTask(main.get(), ResourceIds.carePlanOption254, 0);
        CarePlanDetailEditActivity task = openEditor(openReminders(main.get()));
        task.findViewById(ResourceIds.saveButton).performClick(); // before its name search has answered
        DiaryJob.settle();
        task.findViewById(ResourceIds.saveButton).performClick(); // its days laid out and its search in
        assertTrue(task.isFinishing());
    }

    @Test
    public void taskAddedFromTheCareTabIsListedEditedAndFires() throws Exception {
        ActivityController<MainActivity> main = startOnCarePlan();
        Application app = main.get().getApplication();
        addTask(main.get(), ResourceIds.carePlanOption252, ResourceIds.optionTwoCheckBox);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(DateTimeConstants.MONDAY, new DateTime(alarms.peekNextScheduledAlarm().triggerAtTime).getDayOfWeek());

        ActivityController<ManageRemindersActivity> reminders = openReminders(main.get());
        RecyclerView rows = reminders.get().findViewById(ResourceIds.reminderList);
        TextView days = rows.findViewHolderForAdapterPosition(3).itemView.findViewById(ResourceIds.reminderDays);
        assertEquals("Monday", days.getText().toString());

        CarePlanDetailEditActivity task = openEditor(reminders);
        DiaryJob.settle();
        task.findViewById(ResourceIds.frequencyRowValue).performClick();
        DiaryJob.settle();
        check(ShadowDialog.getLatestDialog(), ResourceIds.optionThreeCheckBox);
        task.findViewById(ResourceIds.saveButton).performClick();
        DiaryJob.settle();
        reminders.pause().resume();
        DiaryJob.settle();
        days = rows.findViewHolderForAdapterPosition(3).itemView.findViewById(ResourceIds.reminderDays);
        assertEquals("Monday, Tuesday", days.getText().toString());

        alarms.peekNextScheduledAlarm().operation.send();
        DiaryJob.settle();
        // The care plan's EKG reminders post under id 2.
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2));
    }
}
