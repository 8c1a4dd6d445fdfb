package com.evdabex.ecg.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.EcgRecord;
import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.ServedAliveECGApp;
import com.evdabex.aliveecg.Settle;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.ui.diary.DiaryJob;
import com.evdabex.sync.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.util2.DateTimeUtil;
import ecgfile.EcgFileReader;
import storage.FileStorage;

/**
 * The main screen's record button records the recorder's input: its heart rate shows while it
 * plays, the recording is uploaded and counted, saved with what was played and its 30 s, and the
 * history shows it. Its settings button opens the recording settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class ConsumerEkgActivityTest {

    @Rule
    public RecordedEkgs.Input folder = new RecordedEkgs.Input();

    @Test
    public void recordButtonSavesTheInputAndTheHistoryShowsIt() throws Exception {
        DiaryJob.signIn();
        RecordedEkgs.recorder(folder.newFile("ecg.txt"));
        ConsumerEkgActivity activity = RecordedEkgs.recordToResult();
        assertEquals(72, (int) new ViewModelProvider(activity).get(EcgMonitorViewModel.class).getBpmLiveData().getValue());
        ConsumerEkgViewModel model = new ViewModelProvider(activity).get(ConsumerEkgViewModel.class);
        Settle.until(() -> Boolean.FALSE.equals(model.loading.getValue()) && AppPreferencesActivity.isFirstEkgRecordShowNag()); // the upload
        assertFalse(model.loading.getValue());
        assertTrue(AppPreferencesActivity.isFirstEkgRecordShowNag()); // the first recording, counted after its upload
        EcgRecord saved = model.getEcgLiveRecord().getValue();
        assertNotNull(saved.serverId); // the recording's own upload, done before its after-upload steps
        // With no review asked for, the result shows no clinician review card.
        assertFalse(RecordedEkgs.result(activity).requireView().findViewById(ResourceIds.clinicianReviewCard).isShown());
        assertTrue(DiaryJob.server("GET", "/api/v1/events", null).contains(saved.serverId));
        RecordedEkgs.save(activity);
        assertTrue(activity.isFinishing());
        assertEquals(30_000, saved.durationMs);

        try (EcgFileReader file = new EcgFileReader()) {
            assertTrue(file.open(FileStorage.getRawAtcFile(saved.uuid)));
            assertEquals(RecordedEkgs.SAMPLES, file.getTotalSamples());
            assertEquals(RecordedEkgs.BEATS, file.getPeakCount());
        }
        MainActivity main = RecordedEkgs.openMain();
        main.selectNavItem(ResourceIds.dz);
        RecordedEkgs.idle(2);
        TextView date = main.findViewById(ResourceIds.historyDateText);
        assertEquals(DateTimeUtil.formatDateAtTime(saved.toDateTime()), date.getText().toString());
    }

    @Test
    public void aProfessionalsRecordingIsSavedWithoutTheRecordedByChoice() throws Exception {
        DiaryJob.signIn();
        DiaryJob.server("POST", "/api/v1/sync", "{\"user_changes\":[{\"field\":\"profile_type\",\"value\":\"professional\"}]}");
        RecordedEkgs.recorder(folder.newFile("ecg.txt"));
        ConsumerEkgActivity activity = RecordedEkgs.recordToResult();
        RecordedEkgs.save(activity); // a professional's panel offers no recorded-by choice
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsButtonOpensTheRecordingSettings() throws Exception {
        DiaryJob.signIn();
        RecordedEkgs.recorder(folder.newFile("ecg.txt"));
        ConsumerEkgActivity activity = RecordedEkgs.openRecording();
        Screens.tap(activity.findViewById(R.id.settingsButton));
        RecordedEkgs.idle(1);
        AppPreferencesActivity settings = RecordedEkgs.open(AppPreferencesActivity.class, activity);
        assertEquals("EKG", settings.getTitle().toString());
        assertTrue(Screens.texts(settings.findViewById(android.R.id.list_container)).contains("Recording duration"));
    }
}
