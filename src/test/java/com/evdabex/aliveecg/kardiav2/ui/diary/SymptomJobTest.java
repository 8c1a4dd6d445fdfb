package com.evdabex.aliveecg.kardiav2.ui.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.ServedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.model.diary.DiaryEntryType;
import com.evdabex.aliveecg.kardiav2.model.diary.SymptonDiaryItem;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A symptom from the home tab's add button to the diary, then edited and deleted from its row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class SymptomJobTest {

    private static void addPalpitations(ActivityController<MainActivity> main) throws InterruptedException {
        SymptomActivity add = Robolectric.buildActivity(SymptomActivity.class, DiaryJob.add(main.get(), DiaryEntryType.SYMPTOM)).setup().get();
        ((EditText) DiaryJob.find(add, ResourceIds.symptomNavHostFragment, ResourceIds.editSymptomTitle)).setText("Palpitations");
        DiaryJob.find(add, ResourceIds.symptomNavHostFragment, ResourceIds.saveButton).performClick();
        DiaryJob.settle();
    }

    private static SymptomActivity editorFromRow(ActivityController<MainActivity> main) throws InterruptedException {
        SymptomActivity screen = Robolectric.buildActivity(SymptomActivity.class, DiaryJob.tap(main.get(), 0)).setup().get();
        DiaryJob.find(screen, ResourceIds.symptomNavHostFragment, ResourceIds.editButton).performClick();
        return screen;
    }

    @Test
    public void symptomIsAddedShownEditedAndDeleted() throws Exception {
        DiaryJob.signIn();
        ActivityController<MainActivity> main = DiaryJob.startMain();

        addPalpitations(main);
        assertEquals("Palpitations", ((SymptonDiaryItem) DiaryJob.diary(main).get(0)).getName());
        assertTrue(DiaryJob.firstRow(main.get()).startsWith("Symptom\nPalpitations\n"));
        // No duration was chosen, so its row shows none.
        assertFalse(DiaryJob.row(DiaryJob.list(main.get()), 13).findViewById(ResourceIds.symptomDuration).isShown());

        SymptomActivity editor = editorFromRow(main);
        ((EditText) DiaryJob.find(editor, ResourceIds.symptomNavHostFragment, ResourceIds.nameInput)).setText("Dizziness");
        ((EditText) DiaryJob.find(editor, ResourceIds.symptomNavHostFragment, ResourceIds.noteInput)).setText("After climbing stairs");
        DiaryJob.find(editor, ResourceIds.symptomNavHostFragment, ResourceIds.saveButton).performClick();
        DiaryJob.settle();
        assertEquals("Dizziness", ((SymptonDiaryItem) DiaryJob.diary(main).get(0)).getName());
        // The row that had no notes to show now shows the edited ones.
        assertTrue(DiaryJob.firstRow(main.get()).contains("\nAfter climbing stairs\n"));

        editor = editorFromRow(main);
        DiaryJob.find(editor, ResourceIds.symptomNavHostFragment, ResourceIds.deleteButton).performClick();
        DiaryJob.confirm();
        assertTrue(DiaryJob.diary(main).isEmpty());
    }

    @Test
    public void symptomMovedToYesterdayLeavesToday() throws Exception {
        DiaryJob.signIn();
        ActivityController<MainActivity> main = DiaryJob.startMain();
        addPalpitations(main);
        assertEquals(1, DiaryJob.diary(main).size());

        SymptomActivity editor = editorFromRow(main);
        DiaryJob.find(editor, ResourceIds.symptomNavHostFragment, ResourceIds.dateRow).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate yesterday = LocalDate.now().minusDays(1);
        picker.updateDate(yesterday.getYear(), yesterday.getMonthOfYear() - 1, yesterday.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DiaryJob.find(editor, ResourceIds.symptomNavHostFragment, ResourceIds.saveButton).performClick();
        DiaryJob.settle();
        assertTrue(DiaryJob.diary(main).isEmpty());
    }
}
