package com.evdabex.aliveecg.presenter.bp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.Settle;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.ui.bp.AddBloodPressureActivity;
import com.evdabex.aliveecg.kardiav2.ui.bp.IxdadexBpDevicePairingActivity;
import com.evdabex.aliveecg.trends.BpChartFragment;
import com.evdabex.data.models.BpDatabaseItem;
import com.evdabex.sync.Screens;
import com.evdabex.sync.SignedInUser;
import com.github.mikephil.charting.charts.ScatterChart;

import app.pairing.PairingDialogFragment;
import app.repository.BpRepository;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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

    /** Fills and saves the entry form shown in the activity; returns the detail screen it opens. */
    private BpDetailActivity enterAndSave(androidx.appcompat.app.AppCompatActivity form) throws InterruptedException {
        ((EditText) form.findViewById(ResourceIds.idSystolicInput)).setText("128");
        ((EditText) form.findViewById(ResourceIds.idDiastolicInput)).setText("84");
        form.findViewById(ResourceIds.idSaveButton).performClick();
        Settle.until(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(BpDetailActivity.class.getName(), next.getComponent().getClassName());
        BpDetailActivity detail = Robolectric.buildActivity(BpDetailActivity.class, next).setup().get();
        Settle.until(() -> text(detail, ResourceIds.readingText).contains("128"));
        return detail;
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
}
