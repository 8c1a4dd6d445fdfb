package com.evdabex.aliveecg.kardiav2.ui.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.evdabex.aliveecg.ServedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.model.diary.DiaryEntryType;
import com.evdabex.aliveecg.kardiav2.model.diary.CholesterolDiaryItem;
import com.evdabex.sync.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A cholesterol reading from the add-entry sheet to the diary, then edited and deleted from its row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class CholesterolJobTest {

    private static CholesterolActivity editorFromRow(ActivityController<MainActivity> main) {
        CholesterolEditActivity summary = Robolectric.buildActivity(CholesterolEditActivity.class, DiaryJob.tap(main.get(), 0)).setup().get();
        summary.binding.actionButton.performClick();
        return Robolectric.buildActivity(CholesterolActivity.class, shadowOf(summary).getNextStartedActivity()).setup().get();
    }

    private static float hdl(ActivityController<MainActivity> main) throws InterruptedException {
        return ((CholesterolDiaryItem) DiaryJob.diary(main).get(0)).getCholesterol().getHighDL();
    }

    @Test
    public void cholesterolIsAddedShownEditedAndDeleted() throws Exception {
        DiaryJob.signIn();
        ActivityController<MainActivity> main = DiaryJob.startMain();

        CholesterolActivity add = Robolectric.buildActivity(CholesterolActivity.class, DiaryJob.add(main.get(), DiaryEntryType.CHOLESTEROL)).setup().get();
        assertFalse(Screens.texts(add.binding.getRoot()).matches("(?s).*(Delete|Cancel).*"));
        DiaryJob.pick(add, add.binding.header.hdlInput.getId(), 50);
        DiaryJob.pick(add, add.binding.header.ldlInput.getId(), 100);
        DiaryJob.pick(add, add.binding.header.totalInput.getId(), 190);
        add.binding.primaryButton.performClick();
        DiaryJob.settle();
        assertEquals(50f, hdl(main), 0f);
        assertTrue(DiaryJob.firstRow(main.get()).contains("Cholesterol (mg/dL)\n190\nHDL (mg/dL)\n50\nLDL (mg/dL)\n100\nTriglycerides (mg/dL)\n"));

        CholesterolActivity editor = editorFromRow(main);
        DiaryJob.pick(editor, editor.binding.header.hdlInput.getId(), 60);
        editor.binding.footer.primaryButton.performClick();
        DiaryJob.settle();
        assertEquals(60f, hdl(main), 0f);

        editor = editorFromRow(main);
        editor.binding.secondaryButton.performClick();
        DiaryJob.confirm();
        assertTrue(DiaryJob.diary(main).isEmpty());
    }
}
