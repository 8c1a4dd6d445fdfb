package com.evdabex.aliveecg.kardiav2.ui.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.ai.AlgorithmDetermination;
import com.evdabex.aliveecg.IdResources;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.ServedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.MainActivityTest;
import com.evdabex.aliveecg.kardiav2.model.diary.DiaryEntryType;
import com.evdabex.aliveecg.kardiav2.ui.diary.DiaryJob;
import com.evdabex.aliveecg.kardiav2.ui.diary.WeightActivity;
import com.evdabex.aliveecg.presenter.bp.RecordBloodPressureActivity;
import com.evdabex.aliveecg.presenter.weight.WeightDetailActivity;
import com.evdabex.data.models.EventListItem;
import com.evdabex.ecg.record.ConsumerEkgActivity;
import com.evdabex.ecg.record.ConsumerEkgViewModel;
import com.evdabex.ecg.record.EcgHistoryDetailActivity;
import com.evdabex.ecg.record.RecordedEkgs;
import com.evdabex.sync.Screens;

import app.attrs.ViewIds;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The history tab of a basic user: its EKG, blood pressure and weight sections and where they lead. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class HistoryTabJobTest {

    @Rule
    public RecordedEkgs.Input folder = new RecordedEkgs.Input();

    @Test
    public void historyShowsTheLatestBloodPressureAndWeightAndOffersARecording() throws Exception {
        DiaryJob.signIn();
        MainActivity main = DiaryJob.startMain().get();
        WeightActivity add = Robolectric.buildActivity(WeightActivity.class, DiaryJob.add(main, DiaryEntryType.WEIGHT)).setup().get();
        DiaryJob.settle();
        ((EditText) add.findViewById(IdResources.wd_et)).setText("72");
        add.findViewById(IdResources.save_button).performClick();
        DiaryJob.settle();
        RecordBloodPressureActivity bp = Robolectric.buildActivity(RecordBloodPressureActivity.class, DiaryJob.add(main, DiaryEntryType.BP)).setup().get();
        DiaryJob.settle();
        bp.getSupportFragmentManager().findFragmentById(ResourceIds.fragmentContainer).requireView().findViewById(ResourceIds.primaryButton).performClick();
        DiaryJob.settle();
        ((EditText) bp.findViewById(ResourceIds.idSystolicInput)).setText("128");
        ((EditText) bp.findViewById(ResourceIds.idDiastolicInput)).setText("84");
        bp.findViewById(ResourceIds.idSaveButton).performClick();
        DiaryJob.settle();

        main.selectNavItem(ResourceIds.dz);
        DiaryJob.settle();
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(ResourceIds.Py);
        View history = host.getChildFragmentManager().getPrimaryNavigationFragment().requireView();
        RecyclerView sections = history.findViewById(ViewIds.recyclerView);
        View ekg = DiaryJob.row(sections, 0);
        assertTrue(Screens.texts(DiaryJob.row(sections, 1)).startsWith("Blood pressure\nHypertension stage 1\n128/84 mmHg\n-- bpm\n"));
        View weight = DiaryJob.row(sections, 2);
        assertTrue(Screens.texts(weight).startsWith("Weight\nUnderweight\n72.0 lb\n"));
        while (shadowOf(main).getNextStartedActivity() != null) {
            // Screens that the main screen opened on its own.
        }

        weight.performClick();
        assertEquals(WeightDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ekg.findViewById(ResourceIds.diaryRecordButton).performClick();
        assertEquals(ConsumerEkgActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMembersBreakdownOfMoreThanThreeResultsCountsTheRestAsOther() throws Exception {
        DiaryJob.signIn();
        DiaryJob.member();
        serverHolds("", "NORMAL", "NORMAL", "BRADYCARDIA", "BRADYCARDIA", "TACHYCARDIA", "AFIB");

        MainActivity main = RecordedEkgs.openMain();
        main.selectNavItem(ResourceIds.dz);
        RecordedEkgs.idle(3);
        ViewGroup breakdown = main.findViewById(ResourceIds.breakdownContainer);
        assertEquals(4, breakdown.getChildCount());
        assertEquals("Other\n1\n", Screens.texts(breakdown.getChildAt(3)));
    }

    @Test
    public void aMembersEkgListOpensTheRecording() throws Exception {
        DiaryJob.signIn();
        DiaryJob.member();
        RecordedEkgs.recorder(folder.newFile("ecg.txt"));
        ConsumerEkgActivity recording = RecordedEkgs.recordToResult();
        long saved = new ViewModelProvider(recording).get(ConsumerEkgViewModel.class).getEcgLiveRecord().getValue().rowId;
        RecordedEkgs.save(recording);

        MainActivity main = RecordedEkgs.openMain();
        assertTrue(DiaryJob.firstRow(main).startsWith("EKG\nNo analysis\n-- bpm\n"));
        assertEquals("", Screens.placeholders(DiaryJob.row(DiaryJob.list(main), 13)));
        main.selectNavItem(ResourceIds.dz);
        RecordedEkgs.idle(3);
        assertEquals("Determinations", ((TextView) main.findViewById(ResourceIds.breakdownTitleText)).getText().toString());
        main.findViewById(ResourceIds.ekgPremiumMainButton).performClick();
        RecordedEkgs.idle(3);
        // The list covers the overview in the history tab and takes a tap on its header itself, so none reaches the overview below.
        ViewGroup tab = main.findViewById(ResourceIds.historyContainer);
        View list = tab.getChildAt(tab.getChildCount() - 1), header = list.findViewById(ResourceIds.headerLayout);
        assertEquals(PixelFormat.OPAQUE, list.getBackground().getOpacity());
        assertTrue(list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, header.getWidth() / 2f, header.getTop() + header.getHeight() / 2f, 0)));
        StickyListHeadersListView ekgs = main.findViewById(ResourceIds.eventList);
        assertEquals(1, ekgs.getAdapter().getCount());
        ekgs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        ekgs.layout(0, 0, 1080, 4000);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // Screens that the main screen opened on its own.
        }
        ekgs.findViewById(ViewIds.row_tap_area).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(EcgHistoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(saved, detail.getLongExtra("rowid", 0L));
    }

    /** Recordings of yesterday that the server holds, one for each result, each with the further fields of its recording given. */
    private static void serverHolds(String fields, String... results) throws IOException {
        String recorded = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - 86_400_000L));
        StringBuilder events = new StringBuilder();
        for (String result : results) {
            String id = UUID.randomUUID().toString();
            events.append(events.length() == 0 ? "" : ",").append(String.format("{\"public_id\":\"%1$s\",\"local_id\":\"%1$s\",\"date\":\"%2$s\",\"timezone_offset\":0,\"recording\":"
                    + "{\"public_id\":\"%1$s\",\"device_recording_id\":\"%1$s\",\"recorded_at\":\"%2$s\",\"algorithm_determination\":\"%3$s\"%4$s}}", id, recorded, result, fields));
        }
        DiaryJob.server("POST", "/api/v1/sync", "{\"events_changes\":[" + events + "]}");
    }

    /** History › View all: the list of the user's EKGs. */
    private static StickyListHeadersListView ekgList(MainActivity main) throws InterruptedException {
        main.selectNavItem(ResourceIds.dz);
        RecordedEkgs.idle(3);
        Screens.tap(main.findViewById(ResourceIds.ekgPremiumMainButton));
        RecordedEkgs.idle(3);
        return main.findViewById(ResourceIds.eventList);
    }

    @Test
    public void theFilterSheetsDeterminationRowsFilterTheEkgListAgainOnceChosen() throws Exception {
        DiaryJob.signIn();
        DiaryJob.member();
        serverHolds(",\"device_type\":\"kardia_mobile\"", "NORMAL", "AFIB", "TACHYCARDIA");
        MainActivity main = RecordedEkgs.openMain();
        StickyListHeadersListView ekgs = ekgList(main);
        Screens.tap(main.findViewById(ResourceIds.filterButton));
        RecordedEkgs.idle(2);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RecyclerView filters = sheet.findViewById(ViewIds.recyclerView);
        Screens.tap(DiaryJob.row(filters, 2).findViewById(ResourceIds.icon_text_icon));
        RecordedEkgs.idle(1);
        View second = ((ViewGroup) DiaryJob.row(filters, 2).findViewById(ResourceIds.cardListHeaderLayout)).getChildAt(1);
        assertEquals("\nPossible atrial fibrillation (1)\n", Screens.texts(second));
        Screens.tap(second);
        RecordedEkgs.idle(2);
        Screens.tap(sheet.findViewById(ResourceIds.listActionButton));
        RecordedEkgs.idle(2);
        assertEquals(1, ekgs.getAdapter().getCount());
        assertEquals(AlgorithmDetermination.AFIB, ((EventListItem) ekgs.getAdapter().getItem(0)).getRecord().algorithmDetermination);

        // Filter again: the chosen row shows checked, and another choice filters too.
        Screens.tap(main.findViewById(ResourceIds.filterButton));
        RecordedEkgs.idle(2);
        sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        filters = sheet.findViewById(ViewIds.recyclerView);
        Screens.tap(DiaryJob.row(filters, 2).findViewById(ResourceIds.icon_text_icon));
        RecordedEkgs.idle(1);
        ViewGroup rows = DiaryJob.row(filters, 2).findViewById(ResourceIds.cardListHeaderLayout);
        assertTrue(((CompoundButton) rows.getChildAt(1).findViewById(ResourceIds.rowCheckBox)).isChecked());
        Screens.tap(rows.getChildAt(0));
        RecordedEkgs.idle(2);
        Screens.tap(sheet.findViewById(ResourceIds.listActionButton));
        RecordedEkgs.idle(2);
        assertEquals(2, ekgs.getAdapter().getCount());
    }

    /** The EKG list's filter sheet, open as the screen turns: the history tab shows again. */
    @Test
    public void theHistoryTabTurnsWithTheFilterSheetOpen() throws Exception {
        DiaryJob.signIn();
        DiaryJob.member();
        serverHolds(",\"device_type\":\"kardia_mobile\"", "NORMAL");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, MainActivityTest.splashLaunch()).setup();
        RecordedEkgs.idle(1);
        MainActivityTest.answerPlayServicesNotice();
        ekgList(main.get());
        Screens.tap(main.get().findViewById(ResourceIds.filterButton));
        RecordedEkgs.idle(2);
        main.recreate();
        RecordedEkgs.idle(2);
        assertTrue(main.get().findViewById(ResourceIds.historyContainer).isShown());
    }

    @Test
    public void aSyncedEkgListRowShowsItsOwnKindsValuesOnce() throws Exception {
        DiaryJob.signIn();
        DiaryJob.member();
        serverHolds(",\"algorithm_package\":\"KAIv2\",\"avg_heart_rate\":131,\"device_type\":\"kardia_mobile\"", "AFIB");

        StickyListHeadersListView ekgs = ekgList(RecordedEkgs.openMain());
        String synced = Screens.texts(ekgs.getListChildAt(0));
        assertTrue(synced, synced.contains("\nAtrial fibrillation\n131 BPM\n"));
        assertEquals(synced, 1, synced.split("Atrial fibrillation", -1).length - 1);
    }
}
