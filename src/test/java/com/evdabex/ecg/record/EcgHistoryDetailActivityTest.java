package com.evdabex.ecg.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.sync.Screens;
import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.aliveecg.kardiav2.ui.determination.DeterminationActivity;
import com.evdabex.ecg.tagsandnotes.EKGTagsAndNotesActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A recording opened from the history shows its trace read back from its file, on the detail and
 * the full trace screens, and its determination's info opens from there; its flip row flips it;
 * a note saved from its tags and notes editor shows on it on return.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class EcgHistoryDetailActivityTest {

    @Rule
    public RecordedEkgs.Input folder = new RecordedEkgs.Input();

    private static void assertTheRecordedTrace(EcgStripView strip) throws ReflectiveOperationException {
        short[] trace = RecordedEkgs.trace(strip);
        assertEquals(RecordedEkgs.SAMPLES, trace.length);
        assertEquals(2000, trace[100]); // 1 mV at 500 nV a unit
        assertEquals(0, trace[99]);
    }

    @Test
    public void historyRowOpensTheTraceAndTheDetermination() throws Exception {
        RecordedEkgs.signIn(folder.newFile("ecg.txt"));
        RecordedEkgs.save(RecordedEkgs.recordToResult());
        MainActivity main = RecordedEkgs.openMain();
        main.selectNavItem(ResourceIds.dz);
        RecordedEkgs.idle(2);
        View row = main.findViewById(ResourceIds.historyDateText);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();

        EcgHistoryDetailActivity detail = RecordedEkgs.open(EcgHistoryDetailActivity.class, main);
        assertTheRecordedTrace(detail.findViewById(ResourceIds.history_ecg_strip));

        Screens.tap(detail.findViewById(ResourceIds.history_bottom_row));
        EcgHistoryDetailTraceActivity trace = RecordedEkgs.open(EcgHistoryDetailTraceActivity.class, detail);
        assertTheRecordedTrace(trace.findViewById(R.id.ecgStrip));

        detail.findViewById(ResourceIds.include_content).findViewById(R.id.btnDeterminationInfo).performClick();
        assertEquals(DeterminationActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapToFlipTogglesTheStoredInversion() throws Exception {
        RecordedEkgs.signIn(folder.newFile("ecg.txt"));
        EcgHistoryDetailActivity detail = RecordedEkgs.recordAndOpen(folder.newFile("flip.txt"));
        String shown = Screens.texts(detail.findViewById(android.R.id.content));
        assertTrue(shown.startsWith(Screens.texts(detail.findViewById(ResourceIds.include_content)))); // the header first
        assertEquals(2, shown.split("Tags and notes\n", -1).length);
        long rowId = detail.getIntent().getLongExtra("rowid", 0L);
        View flip = detail.findViewById(ResourceIds.history_info_row);
        assertEquals("Does your EKG look upside down?\nTap to flip it.\n", Screens.texts(flip));
        Screens.tap(flip);
        RecordedEkgs.idle(1);
        assertTrue(AppUtils.getEcgRecord(rowId).inverted);
        Screens.tap(flip);
        RecordedEkgs.idle(1);
        assertFalse(AppUtils.getEcgRecord(rowId).inverted);
    }

    @Test
    public void savedNoteShowsOnReturnFromTheEditor() throws Exception {
        RecordedEkgs.signIn(folder.newFile("ecg.txt"));
        EcgHistoryDetailActivity detail = RecordedEkgs.recordAndOpen(folder.newFile("note.txt"));
        Screens.tap(detail.findViewById(ResourceIds.chipActionButton));
        Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
        EKGTagsAndNotesActivity editor = Robolectric.buildActivity(EKGTagsAndNotesActivity.class, intent).setup().get();
        RecordedEkgs.idle(2);
        Screens.type(editor.findViewById(R.id.notesEditText), "Felt dizzy");
        Screens.tap(editor.findViewById(R.id.actionButton));
        RecordedEkgs.idle(2);
        assertTrue(editor.isFinishing());
        shadowOf(detail).receiveResult(intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        RecordedEkgs.idle(1);
        assertEquals("\u201cFelt dizzy\u201d", ((TextView) detail.findViewById(ResourceIds.valueText)).getText().toString());
    }
}
