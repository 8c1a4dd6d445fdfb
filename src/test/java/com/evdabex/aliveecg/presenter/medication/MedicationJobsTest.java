package com.evdabex.aliveecg.presenter.medication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.Settle;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.sync.Screens;
import com.evdabex.sync.WebApp;
import com.evdabex.sync.WebAppUser;
import com.google.gson.JsonParser;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The medication home syncs the server's drugs; with no plan yet, its edit button leads to the
 * search, where a found drug gets a morning plan; saved, the plan is today's morning reminder, at
 * the morning's time. The home's date opens another day's reminders; the plan editor's link opens
 * the settings of the periods' times.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class MedicationJobsTest {

    @ClassRule
    public static final WebApp web = new WebApp();

    private ActivityController<MedicationHomeActivity> home;
    private WebAppUser user;

    /** The home of a user whose server holds two drugs and no plan; its edit button's search opens a found drug's plan editor. */
    private EditMedicationsActivity planEditor(String email) throws Exception {
        user = WebAppUser.signIn(web.get(), email);
        user.call("POST", "/i/v2/drugs",
                "[{\"public_id\": \"drug-1\", \"name\": \"Aspirin\", \"dosage_form\": \"tablet\"},"
                        + " {\"public_id\": \"drug-2\", \"name\": \"Warfarin\", \"dosage_form\": \"tablet\"}]");
        home = Robolectric.buildActivity(MedicationHomeActivity.class).setup();
        View empty = home.get().findViewById(ResourceIds.emptyStateId);
        Settle.until(() -> empty.getVisibility() == View.VISIBLE);
        assertFalse(home.get().findViewById(ResourceIds.dateTextId).isShown());

        home.get().findViewById(ResourceIds.editButtonId).performClick();
        // The editor covers the home, which the app stops until the editor finishes.
        home.pause().stop();
        EditMedicationsActivity edit = Robolectric.buildActivity(EditMedicationsActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();
        return pick(edit, "asp");
    }

    /** Searches the editor for a drug and opens the one found's plan editor. */
    private static EditMedicationsActivity pick(EditMedicationsActivity edit, String term) throws InterruptedException {
        Settle.until(() -> edit.findViewById(ResourceIds.searchEdit) != null);
        ((EditText) edit.findViewById(ResourceIds.searchEdit)).setText(term);
        RecyclerView results = edit.findViewById(ResourceIds.resultsList);
        Settle.until(() -> {
            results.measure(0, 0);
            results.layout(0, 0, 1000, 2000);
            return results.getChildCount() > 0;
        });
        assertEquals(1, results.getAdapter().getItemCount());
        results.getChildAt(0).performClick();
        awaitPlan(edit);
        return edit;
    }

    /** Waits for the plan editor's times, shown once its loading dialog has closed. */
    private static void awaitPlan(EditMedicationsActivity edit) throws InterruptedException {
        Settle.until(() -> edit.findViewById(ResourceIds.morning_check) != null && Screens.shownDialog() == null);
    }

    /** Plans the drug for mornings and saves; back on the home, its date shows, as it does once a plan is held. */
    private void planMornings(EditMedicationsActivity edit) throws InterruptedException {
        ((CompoundButton) edit.findViewById(ResourceIds.morning_check)).setChecked(true);
        save(edit);
        Settle.until(() -> home.get().findViewById(ResourceIds.dateTextId).isShown());
    }

    /** Saves the plan; the editor finishes and the app brings the home back: started again and resumed. */
    private void save(EditMedicationsActivity edit) throws InterruptedException {
        shadowOf(edit).clickMenuItem(ResourceIds.action_save);
        Settle.until(edit::isFinishing);
        assertTrue(edit.isFinishing());
        home.restart().start().resume();
        Settle.briefly();
    }

    /** The home's menu opens the editor on the held plans, the home stopped behind it. */
    private EditMedicationsActivity editFromMenu() throws InterruptedException {
        shadowOf(home.get()).clickMenuItem(ResourceIds.editMedications);
        home.pause().stop();
        EditMedicationsActivity edit = Screens.open(EditMedicationsActivity.class, home.get());
        Settle.until(() -> Screens.texts(edit.getWindow().getDecorView()).contains("Aspirin"));
        return edit;
    }

    /**
     * Back from the editor, the home shows a plan added from its menu, and a plan's time turned off.
     * A time turned off still counts on the day it is turned off (DrugRepository.isReminderNotDeleted),
     * so the home is looking at the next day when the plan is edited. A dose ticked before is logged once.
     */
    @Test
    public void addedAndChangedPlansShowOnComingBackToTheHome() throws Exception {
        planMornings(planEditor("fay@example.com"));
        View reminders = home.get().findViewById(ResourceIds.remindersContainer);
        assertFalse(Screens.texts(reminders).contains("Warfarin"));
        Screens.tap(reminders.findViewById(ResourceIds.takenCheckBox));

        EditMedicationsActivity edit = editFromMenu();
        shadowOf(edit).clickMenuItem(ResourceIds.menuAddId);
        pick(edit, "war");
        Screens.tap(edit.findViewById(ResourceIds.midday_check));
        save(edit);
        assertTrue(Screens.texts(home.get().findViewById(ResourceIds.remindersContainer)).contains("Warfarin"));

        assertTrue(remindersOn(LocalDate.now().plusDays(1)).startsWith("8:00 AM\nMorning\nAspirin\n"));
        EditMedicationsActivity plans = editFromMenu();
        Screens.tap(Screens.row(plans.findViewById(ResourceIds.recyclerViewId), "Aspirin"));
        awaitPlan(plans);
        Screens.tap(plans.findViewById(ResourceIds.morning_check));
        save(plans);
        View list = home.get().findViewById(ResourceIds.remindersContainer);
        Settle.until(() -> Screens.texts(list).startsWith("8:00 AM\nMorning\nWarfarin\n"));
        String tomorrow = Screens.texts(list);
        assertTrue(tomorrow, tomorrow.startsWith("8:00 AM\nMorning\nWarfarin\n"));
        assertTrue(tomorrow, tomorrow.contains("Midday\nAspirin\n"));
        assertEquals(1, JsonParser.parseString(user.call("GET", "/i/v2/users/" + user.id + "/drug_logs", null)).getAsJsonArray().size());
    }

    @Test
    public void drugFoundInTheSearchIsPlannedAndRemindedToday() throws Exception {
        planMornings(planEditor("ann@example.com"));
        Settle.until(() -> home.get().findViewById(ResourceIds.drugName) != null);
        assertEquals("Aspirin", ((TextView) home.get().findViewById(ResourceIds.drugName)).getText().toString());
        assertTrue(home.get().findViewById(ResourceIds.plansContainerId).isShown());
        assertFalse(home.get().findViewById(ResourceIds.editButtonId).isShown());
        assertEquals("8:00 AM", ((TextView) home.get().findViewById(ResourceIds.periodTime)).getText().toString());
    }

    /** Opens the home's date options and picks the given day; returns the texts of that day's reminders. */
    private String remindersOn(LocalDate day) throws InterruptedException {
        home.get().findViewById(ResourceIds.dateTextId).performClick();
        Settle.briefly();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Today\nChoose a date\n", Screens.texts(options));
        options.performItemClick(options.getChildAt(1), 1, 1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Settle.briefly();
        assertEquals(MedicationHomeActivity.dateFormatter.print(day),
                ((TextView) home.get().findViewById(ResourceIds.dateTextId)).getText().toString());
        return Screens.texts(home.get().findViewById(ResourceIds.remindersContainer));
    }

    @Test
    public void dateOptionsOpenAChosenDaysReminders() throws Exception {
        planMornings(planEditor("bea@example.com"));
        assertTrue(remindersOn(LocalDate.now().plusDays(1)).contains("Aspirin"));
    }

    @Test
    public void planOnChosenWeekdaysIsRemindedOnThoseDays() throws Exception {
        EditMedicationsActivity edit = planEditor("dot@example.com");
        edit.findViewById(ResourceIds.days_text).performClick();
        Settle.briefly();
        AlertDialog days = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = days.getListView();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < 7; i++) {
            if (!"Friday".equals(list.getItemAtPosition(i))) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Settle.briefly();
        assertEquals("Friday", ((TextView) edit.findViewById(ResourceIds.days_text)).getText().toString());
        planMornings(edit);

        LocalDate friday = LocalDate.now().plusWeeks(1).withDayOfWeek(DateTimeConstants.FRIDAY);
        assertTrue(remindersOn(friday).contains("Aspirin"));
        assertFalse(remindersOn(friday.plusDays(1)).contains("Aspirin"));
    }

    @Test
    public void editorListsTheHeldPlans() throws Exception {
        planMornings(planEditor("eve@example.com"));
        shadowOf(home.get()).clickMenuItem(ResourceIds.editMedications);
        EditMedicationsActivity edit = Screens.open(EditMedicationsActivity.class, home.get());
        Settle.until(() -> Screens.texts(edit.getWindow().getDecorView()).contains("Aspirin"));
        assertTrue(edit.findViewById(ResourceIds.recyclerViewId).isShown());
        assertFalse(edit.findViewById(ResourceIds.emptyViewId).isShown());
    }

    /** A day without reminders offers to add one: its search's drug gets a plan editor that stays while the settings link's times are looked at. */
    @Test
    public void planEditorFromTheRemindersStaysWhileTheTimesAreLookedAt() throws Exception {
        planMornings(planEditor("gus@example.com"));
        remindersOn(LocalDate.now().minusDays(1));
        Screens.tap(home.get().findViewById(ResourceIds.addMedicationButton));
        home.pause().stop();
        ActivityController<EditMedicationsActivity> edit = Robolectric.buildActivity(EditMedicationsActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup();
        pick(edit.get(), "war");
        Screens.tap(edit.get().findViewById(ResourceIds.preferences_link));
        edit.pause().stop();
        Screens.open(AppPreferencesActivity.class, edit.get()).finish();
        edit.restart().start().resume();
        Settle.briefly();
        View times = edit.get().findViewById(ResourceIds.morning_check);
        assertTrue(times != null && times.isShown());
    }

    @Test
    public void settingsLinkOpensTheMedicationTimes() throws Exception {
        EditMedicationsActivity edit = planEditor("cy@example.com");
        Screens.tap(edit.findViewById(ResourceIds.preferences_link));
        AppPreferencesActivity settings = Screens.open(AppPreferencesActivity.class, edit);
        Settle.briefly();
        assertEquals("Medication settings", settings.getTitle().toString());
        assertEquals("Morning\nMidday\nEvening\nBedtime\n", Screens.texts(settings.findViewById(android.R.id.list_container)));

        RecyclerView times = settings.findViewById(androidx.preference.R.id.recycler_view);
        times.getChildAt(0).performClick();
        Settle.briefly();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(com.evdabex.aliveecg.R.id.pref_time_picker);
        picker.setHour(7);
        picker.setMinute(30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Settle.briefly();
        assertEquals(27_000_000, PreferenceManager.getDefaultSharedPreferences(settings).getInt("medication_period_morning", -1));
    }
}
