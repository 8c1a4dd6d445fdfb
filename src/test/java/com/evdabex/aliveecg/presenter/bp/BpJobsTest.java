package com.evdabex.aliveecg.presenter.bp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.ServedAliveECGApp;
import com.evdabex.aliveecg.Settle;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.ui.bp.AddBloodPressureActivity;
import com.evdabex.aliveecg.kardiav2.ui.bp.IxdadexBpDevicePairingActivity;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.model.diary.DiaryEntryType;
import com.evdabex.aliveecg.kardiav2.ui.diary.DiaryJob;
import com.evdabex.aliveecg.kardiav2.ui.profile.FragmentContainerActivity;
import com.evdabex.aliveecg.trends.BpChartFragment;
import com.evdabex.data.models.BpDatabaseItem;
import com.evdabex.sync.Screens;
import com.evdabex.sync.SignedInUser;
import com.github.mikephil.charting.charts.ScatterChart;

import app.attrs.ViewIds;
import app.pairing.PairingDialogFragment;
import app.repository.BpRepository;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Blood pressure: a reading added by hand, or through the recording screen's method choice, is
 * saved and opens its detail; after a monitor's reading, recording goes to the monitor; the history
 * lists and charts the readings; the detail saves a note; the monitor list offers pairing while no
 * monitor is paired, with no layout placeholder shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class BpJobsTest {

    private Application app;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, "ann@example.com");
    }

    /** Types a reading into the entry form shown in the activity, as a user does, and saves it; returns the screen that the save starts. */
    private static Intent enter(androidx.appcompat.app.AppCompatActivity form, String systolic, String diastolic) throws InterruptedException {
        // Each field spans the screen's row and says what it takes.
        for (int field : new int[]{ResourceIds.idSystolicInput, ResourceIds.idDiastolicInput, ResourceIds.idNoteInput, ResourceIds.idPulseInput}) {
            EditText shown = form.findViewById(field);
            assertEquals(form.findViewById(android.R.id.content).getWidth(), shown.getWidth());
            assertNotNull(shown.getHint());
        }
        Screens.type(form.findViewById(ResourceIds.idSystolicInput), systolic);
        Screens.type(form.findViewById(ResourceIds.idDiastolicInput), diastolic);
        Screens.type(form.findViewById(ResourceIds.idPulseInput), "70");
        Screens.tap(form.findViewById(ResourceIds.idSaveButton));
        Settle.until(() -> shadowOf(form).peekNextStartedActivity() != null);
        return shadowOf(form).getNextStartedActivity();
    }

    /** Fills and saves the entry form shown in the activity; returns the detail screen it opens. */
    private BpDetailActivity enterAndSave(androidx.appcompat.app.AppCompatActivity form) throws InterruptedException {
        Intent next = enter(form, "128", "84");
        assertEquals(BpDetailActivity.class.getName(), next.getComponent().getClassName());
        BpDetailActivity detail = Robolectric.buildActivity(BpDetailActivity.class, next).setup().get();
        Settle.until(() -> text(detail, ResourceIds.readingText).contains("128"));
        return detail;
    }

    /** Types a reading in from the home tab's add menu, and opens the detail that saves it. */
    private static BpDetailActivity typedInFromHomeTab(MainActivity main, String systolic, String diastolic) throws InterruptedException {
        RecordBloodPressureActivity record = Robolectric.buildActivity(RecordBloodPressureActivity.class, DiaryJob.add(main, DiaryEntryType.BP)).setup().get();
        Settle.briefly();
        Screens.tap(record.getSupportFragmentManager().findFragmentById(ResourceIds.fragmentContainer).requireView().findViewById(ResourceIds.primaryButton));
        Settle.briefly();
        return Robolectric.buildActivity(BpDetailActivity.class, enter(record, systolic, diastolic)).setup().get();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private BpHistoryActivity history() throws InterruptedException {
        BpHistoryActivity history = Robolectric.buildActivity(BpHistoryActivity.class).setup().get();
        ListView rows = history.findViewById(ResourceIds.bpHistoryList);
        Settle.until(() -> rows.getAdapter() != null);
        return history;
    }

    @Test
    public void readingAddedByHandOpensItsDetail() throws InterruptedException {
        AddBloodPressureActivity add = Robolectric.buildActivity(AddBloodPressureActivity.class).setup().get();
        Settle.briefly();
        BpDetailActivity detail = enterAndSave(add);
        assertTrue(text(detail, ResourceIds.readingText).contains("128"));
        assertTrue(text(detail, ResourceIds.readingText).contains("84"));
        assertFalse(Screens.texts(detail.findViewById(ResourceIds.rootContent)).matches("(?s).*(irregular heartbeat|Learn more|Add a note).*"));
    }

    @Test
    public void recordingOffersTheMethodAndSavesTheEnteredReading() throws InterruptedException {
        RecordBloodPressureActivity record = Robolectric.buildActivity(RecordBloodPressureActivity.class).setup().get();
        Settle.briefly();
        Fragment shown = record.getSupportFragmentManager().findFragmentById(ResourceIds.fragmentContainer);
        assertTrue(shown instanceof BpRecordingMethodFragment);
        shown.requireView().findViewById(ResourceIds.primaryButton).performClick();
        Settle.briefly();
        assertTrue(text(enterAndSave(record), ResourceIds.readingText).contains("128"));
    }

    @Test
    public void recordingAfterAMonitorReadingGoesToTheMonitor() throws Exception {
        BpRepository.getInstance(app).writeDb(new BpDatabaseItem(128, 84, 70, "", DateTime.now(), "Omron"));

        RecordBloodPressureActivity record = Robolectric.buildActivity(RecordBloodPressureActivity.class).setup().get();
        Settle.until(record::isFinishing);
        // No monitor is paired, so the transfer starts with pairing one.
        assertEquals(IxdadexBpDevicePairingActivity.class.getName(),
                shadowOf(record).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historyListsAndChartsTheReadings() throws Exception {
        BpRepository.getInstance(app).writeDb(new BpDatabaseItem(128, 84, 70, "", DateTime.now(), "manual"));
        BpHistoryActivity history = history();
        ListView rows = history.findViewById(ResourceIds.bpHistoryList);
        assertEquals(1, rows.getAdapter().getCount());
        Fragment list = history.getSupportFragmentManager().findFragmentById(ResourceIds.historyContainer);
        BpChartFragment chart = (BpChartFragment) list.getChildFragmentManager().findFragmentById(ResourceIds.bpHistoryChart);
        ScatterChart points = chart.requireView().findViewById(ResourceIds.bpChart);
        Settle.until(() -> points.getData() != null);
        // One systolic, one diastolic and one pulse point.
        assertEquals(3, points.getData().getEntryCount());
        // Previous shows the week before ("Dec 13, 2026 to Dec 21, 2026").
        TextView span = history.findViewById(ResourceIds.bpHistoryTimespanLabel);
        String week = span.getText().toString();
        // The readings lie below the spans' labels and the range's row, not on them.
        assertTrue(Screens.y(span) + span.getHeight() + " > " + Screens.y(rows), Screens.y(span) + span.getHeight() <= Screens.y(rows));
        Screens.tap(history.findViewById(ResourceIds.bpHistoryBackButton));
        Settle.briefly();
        DateFormat shown = new SimpleDateFormat("MMM d, yyyy", Locale.US);
        assertTrue(week + " -> " + span.getText(), shown.parse(span.getText().toString().split(" to ")[0]).before(shown.parse(week.split(" to ")[0])));
    }

    @Test
    public void detailSavesANote() throws Exception {
        BpRepository.getInstance(app).writeDb(new BpDatabaseItem(128, 84, 70, "", DateTime.now(), "manual"));
        BpHistoryActivity history = history();
        ((ListView) history.findViewById(ResourceIds.bpHistoryList)).getChildAt(0).performClick();
        BpDetailActivity detail = Robolectric.buildActivity(BpDetailActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        Settle.until(() -> text(detail, ResourceIds.readingText).contains("128"));
        Screens.tap(detail.findViewById(ResourceIds.editButton));
        ((EditText) detail.findViewById(ResourceIds.noteEdit)).setText("after a walk");
        detail.findViewById(ResourceIds.saveButton).performClick();
        Settle.until(detail::isFinishing);
        assertTrue(detail.isFinishing());
        assertEquals("after a walk", text(history(), ResourceIds.bpItemNote));
    }

    /** The history's reading opened into its detail, brought up with no pass of the main looper, so the reading has not loaded yet. */
    private ActivityController<BpDetailActivity> detailBeforeItLoads() throws Exception {
        BpRepository.getInstance(app).writeDb(new BpDatabaseItem(128, 84, 70, "", DateTime.now(), "manual"));
        BpHistoryActivity history = history();
        ((ListView) history.findViewById(ResourceIds.bpHistoryList)).getChildAt(0).performClick();
        return Robolectric.buildActivity(BpDetailActivity.class, shadowOf(history).getNextStartedActivity()).create().start().resume();
    }

    /** Delete, confirmed on the detail before its reading has loaded, keeps the screen open, and it then shows the reading. */
    @Test
    public void deleteConfirmedBeforeTheReadingLoadsKeepsTheDetail() throws Exception {
        BpDetailActivity detail = detailBeforeItLoads().get();
        detail.findViewById(ResourceIds.deleteButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(ResourceIds.messageDialogPositive).performClick();
        Settle.until(() -> text(detail, ResourceIds.readingText).contains("128"));
        assertTrue(text(detail, ResourceIds.readingText).contains("128"));
    }

    /** The detail, left before its reading has loaded and then come back to, shows the reading. */
    @Test
    public void detailLeftBeforeTheReadingLoadsShowsItOnReturn() throws Exception {
        BpDetailActivity detail = detailBeforeItLoads().pause().stop().restart().start().resume().visible().get();
        Settle.until(() -> text(detail, ResourceIds.readingText).contains("128"));
        assertTrue(text(detail, ResourceIds.readingText).contains("128"));
    }

    /** A low reading typed in from the home tab: its detail shows the low blood pressure tip under the reading, and History › Blood pressure › View all shows the note, which stays away once closed. */
    @Test
    @Config(application = ServedAliveECGApp.class)
    public void aLowReadingShowsTheLowBloodPressureNoteOnce() throws Exception {
        DiaryJob.signIn();
        MainActivity main = DiaryJob.startMain().get();
        // The saved reading's detail shows the low blood pressure tip.
        BpDetailActivity detail = typedInFromHomeTab(main, "86", "53");
        PopupWindow tip = Screens.await(() -> shadowOf(app).getLatestPopupWindow());
        assertTrue(tip.isShowing() && Screens.texts(tip.getContentView()).contains("Your blood pressure is low."));
        // The tip hangs just under the reading, above its date, its link within the window.
        View reading = detail.findViewById(ResourceIds.readingText), link = tip.getContentView().findViewById(ResourceIds.tooltipLegendLink);
        int[] top = new int[2], at = new int[2];
        tip.getContentView().getLocationOnScreen(top);
        link.getLocationOnScreen(at);
        assertTrue(top[1] + " " + at[1], Screens.y(reading) + reading.getHeight() <= top[1] && top[1] < Screens.y(detail.findViewById(ResourceIds.dateText))
                && at[1] + link.getHeight() <= detail.getWindow().getDecorView().getHeight());

        for (int visit = 0; visit < 2; visit++) {
            main.selectNavItem(ResourceIds.dz);
            DiaryJob.settle();
            Fragment tab = ((NavHostFragment) main.getSupportFragmentManager().findFragmentById(ResourceIds.Py)).getChildFragmentManager().getPrimaryNavigationFragment();
            Screens.tap(DiaryJob.row(tab.requireView().findViewById(ViewIds.recyclerView), 1).findViewById(ResourceIds.diaryMainButton));
            DiaryJob.settle();
            if (visit == 0) {
                Screens.tap(Screens.shownDialog("This reading is low").findViewById(ResourceIds.imageView));
                DiaryJob.settle();
                View list = tab.getChildFragmentManager().findFragmentById(ResourceIds.historyContainer).requireView();
                // The page covers the overview it is added over.
                assertEquals(PixelFormat.OPAQUE, list.getBackground().getOpacity());
                Screens.tap(Screens.first(list.findViewById(ResourceIds.toolbar), v -> v instanceof ImageButton));
            }
        }
        Settle.briefly();
        assertNull(Screens.shownDialog());
        // The server keeps the note's setting as shown.
        assertTrue(DiaryJob.server("GET", "/api/v1/users/" + DiaryJob.account().get("public_id").getAsString() + "/settings", null)
                .matches(".*\\{[^}]*\"settingId\":6,[^}]*\"value\":\"true\".*"));
    }

    /** A crisis reading typed in from the home tab: History › Blood pressure › View all warns of it once, then shows the crisis note, which stays away once closed. */
    @Test
    @Config(application = ServedAliveECGApp.class)
    public void aCrisisReadingShowsTheCrisisNoteOnce() throws Exception {
        DiaryJob.signIn();
        MainActivity main = DiaryJob.startMain().get();
        typedInFromHomeTab(main, "185", "125");
        for (int visit = 0; visit < 3; visit++) {
            main.selectNavItem(ResourceIds.dz);
            DiaryJob.settle();
            Fragment tab = ((NavHostFragment) main.getSupportFragmentManager().findFragmentById(ResourceIds.Py)).getChildFragmentManager().getPrimaryNavigationFragment();
            Screens.tap(DiaryJob.row(tab.requireView().findViewById(ViewIds.recyclerView), 1).findViewById(ResourceIds.diaryMainButton));
            DiaryJob.settle();
            if (visit < 2) {
                // First the crisis warning, closed; on the next visit the crisis note, closed with a tap.
                Screens.tap(visit == 0 ? Screens.await(Screens::shownDialog).findViewById(ResourceIds.textView252)
                        : Screens.shownDialog("hypertensive crisis").findViewById(ResourceIds.image));
                DiaryJob.settle();
                View list = tab.getChildFragmentManager().findFragmentById(ResourceIds.historyContainer).requireView();
                Screens.tap(Screens.first(list.findViewById(ResourceIds.toolbar), v -> v instanceof ImageButton));
            }
        }
        Settle.briefly();
        assertNull(Screens.shownDialog());
    }

    @Test
    public void monitorListOffersPairingWhileNoneIsPaired() throws InterruptedException {
        ManageBpDevicesActivity devices = Robolectric.buildActivity(ManageBpDevicesActivity.class).setup().get();
        assertEquals(View.VISIBLE, devices.findViewById(ResourceIds.emptyTextView).getVisibility());
        assertEquals("", Screens.placeholders(devices.getWindow().getDecorView()));
        devices.findViewById(ResourceIds.onboardButton).performClick();
        Settle.briefly();
        assertNotNull(devices.getSupportFragmentManager().findFragmentByTag("bp onboard"));
        PairingDialogFragment pairing = (PairingDialogFragment) devices.getSupportFragmentManager().findFragmentByTag("bp onboard");
        assertEquals("", Screens.placeholders(pairing.getDialog().getWindow().getDecorView()));
    }

    /** Synced readings, exported from the history's options for a range that holds two of them: the shared file holds those two. */
    @Test
    @Config(application = ServedAliveECGApp.class)
    public void exportSharesTheReadingsOfTheChosenRange() throws Exception {
        DiaryJob.signIn();
        BpRepository readings = BpRepository.getInstance(app);
        for (int[] reading : new int[][]{{20, 128}, {15, 131}, {3, 150}}) {
            BpDatabaseItem item = new BpDatabaseItem(reading[1], 84, 70, "", DateTime.now().minusDays(reading[0]), "manual");
            item.setDirty(true);
            readings.writeDb(item);
        }
        readings.getSharedRecords().blockingSubscribe();

        BpHistoryActivity history = history();
        Screens.tap(Screens.first(history.findViewById(ResourceIds.toolbar), v -> v instanceof ActionMenuView.ActionMenuChildView));
        Settle.briefly();
        // The options menu's one row; a list's row takes its tap through the list.
        ListView options = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        options.performItemClick(options.getChildAt(0), 0, 0);
        Settle.briefly();
        Fragment sheet = history.getSupportFragmentManager().findFragmentByTag("add_bottom_dialog_fragment");
        Screens.tap(sheet.requireView().findViewById(ResourceIds.actionSheetButton));
        Fragment export = Screens.open(FragmentContainerActivity.class, history)
                .getSupportFragmentManager().findFragmentById(ResourceIds.fragmentContainer);
        LocalDate today = LocalDate.now();
        Screens.pickDate(export.requireView().findViewById(ResourceIds.startDateLayout), today.minusDays(25));
        Screens.pickDate(export.requireView().findViewById(ResourceIds.endDateLayout), today.minusDays(10));
        Screens.tap(export.requireView().findViewById(ResourceIds.exportButton));
        Intent share = Screens.await(() -> shadowOf(export.requireActivity()).getNextStartedActivity());
        String csv = new String(Files.readAllBytes(new File(app.getCacheDir(), "exported/"
                + share.getStringExtra(Intent.EXTRA_SUBJECT)).toPath()), StandardCharsets.UTF_8);
        String[] rows = csv.split("\n");
        assertEquals(3, rows.length);
        assertTrue(rows[1].endsWith(",128,84,70") && rows[2].endsWith(",131,84,70"));
    }

    /** An irregular reading's note, opened from the history, shows again when the app comes back after Android ended it. */
    @Test
    public void irregularHeartbeatNoteComesBackAfterTheAppWasEnded() throws Exception {
        BpDatabaseItem item = new BpDatabaseItem(128, 84, 70, "", DateTime.now(), "manual");
        item.setIrregularHeartbeat(true);
        BpRepository.getInstance(app).writeDb(item);
        ActivityController<BpHistoryActivity> history = Robolectric.buildActivity(BpHistoryActivity.class).setup();
        ListView rows = history.get().findViewById(ResourceIds.bpHistoryList);
        Settle.until(() -> rows.getAdapter() != null);
        Screens.tap(rows.getChildAt(0).findViewById(ResourceIds.bpItemIrregularText));
        Settle.briefly();
        Bundle saved = new Bundle();
        history.saveInstanceState(saved);
        // A new process builds the screen and its dialog from the saved state alone.
        BpHistoryActivity restored = Robolectric.buildActivity(BpHistoryActivity.class).setup(saved).get();
        Settle.briefly();
        DialogFragment note = (DialogFragment) restored.getSupportFragmentManager().findFragmentByTag("Dialog");
        assertFalse(((TextView) note.requireView().findViewById(ResourceIds.messageText)).getText().toString().isEmpty());
    }
}
