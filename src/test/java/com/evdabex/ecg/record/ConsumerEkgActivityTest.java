package com.evdabex.ecg.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.evdabex.aliveecg.EcgRecord;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.MainActivity;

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
 * plays, the recording is saved with what was played and its 30 s, and the history shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class ConsumerEkgActivityTest {

    @Rule
    public RecordedEkgs.Input folder = new RecordedEkgs.Input();

    @Test
    public void recordButtonSavesTheInputAndTheHistoryShowsIt() throws Exception {
        RecordedEkgs.signIn(folder.newFile("ecg.txt"));
        ConsumerEkgActivity activity = RecordedEkgs.recordToResult();
        assertEquals(72, (int) new ViewModelProvider(activity).get(EcgMonitorViewModel.class).getBpmLiveData().getValue());
        EcgRecord saved = new ViewModelProvider(activity).get(ConsumerEkgViewModel.class).getEcgLiveRecord().getValue();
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
}
