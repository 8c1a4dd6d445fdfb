package com.evdabex.aliveecg.kardiav2.ui.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.ServedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.model.diary.DiaryEntryType;
import com.evdabex.aliveecg.kardiav2.model.diary.NotesDiaryItem;
import com.evdabex.sync.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A note from the add-entry sheet to the diary, then edited from its row (notes have no delete). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class NotesJobTest {

    private static void write(NotesActivity screen, String title) throws InterruptedException {
        EditText field = DiaryJob.find(screen, ResourceIds.bA, ResourceIds.hA);
        assertFalse(Screens.texts(field.getRootView()).matches("(?s).*(\\nK\\n|Enter a ).*"));
        field.setText(title);
        ((EditText) DiaryJob.find(screen, ResourceIds.bA, ResourceIds.dA)).setText("after lunch");
        DiaryJob.find(screen, ResourceIds.bA, ResourceIds.mF).performClick();
        DiaryJob.settle();
    }

    @Test
    public void noteIsAddedShownAndEdited() throws Exception {
        DiaryJob.signIn();
        ActivityController<MainActivity> main = DiaryJob.startMain();

        write(Robolectric.buildActivity(NotesActivity.class, DiaryJob.add(main.get(), DiaryEntryType.NOTE)).setup().get(), "Dizzy");
        assertEquals("Dizzy", ((NotesDiaryItem) DiaryJob.diary(main).get(0)).getTitle());
        assertTrue(DiaryJob.firstRow(main.get()).startsWith("Note\nDizzy\nafter lunch\n"));

        NotesActivity editor = Robolectric.buildActivity(NotesActivity.class, DiaryJob.tap(main.get(), 0)).setup().get();
        DiaryJob.find(editor, ResourceIds.bA, ResourceIds.ri).performClick();
        write(editor, "Tired");
        assertEquals("Tired", ((NotesDiaryItem) DiaryJob.diary(main).get(0)).getTitle());
        assertEquals(1, DiaryJob.diary(main).size());
    }
}
