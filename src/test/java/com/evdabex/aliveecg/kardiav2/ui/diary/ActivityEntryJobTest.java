package com.evdabex.aliveecg.kardiav2.ui.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.ServedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.model.diary.DiaryEntryType;
import com.evdabex.aliveecg.kardiav2.model.diary.ActivityDiaryItem;
import com.evdabex.sync.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** An activity entry from the add-entry sheet to the diary, then edited and deleted from its row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class ActivityEntryJobTest {

    private static void duration(ActivityEventActivity screen, int row, int minutes) throws InterruptedException {
        Screens.tap(DiaryJob.find(screen, ResourceIds.navHost, row));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(0, minutes);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static ActivityEventActivity editorFromRow(ActivityController<MainActivity> main) throws InterruptedException {
        ActivityEventActivity screen = Robolectric.buildActivity(ActivityEventActivity.class, DiaryJob.tap(main.get(), 0)).setup().get();
        DiaryJob.find(screen, ResourceIds.navHost, ResourceIds.editButton).performClick();
        return screen;
    }

    @Test
    public void activityIsAddedShownEditedAndDeleted() throws Exception {
        DiaryJob.signIn();
        ActivityController<MainActivity> main = DiaryJob.startMain();

        ActivityEventActivity add = Robolectric.buildActivity(ActivityEventActivity.class, DiaryJob.add(main.get(), DiaryEntryType.ACTIVITY)).setup().get();
        EditText name = DiaryJob.find(add, ResourceIds.navHost, ResourceIds.nameInputId);
        assertFalse(Screens.texts(name.getRootView()).contains("Enter "));
        name.setText("Walk");
        duration(add, ResourceIds.timeValueId, 30); // the duration field
        Screens.tap(DiaryJob.find(add, ResourceIds.navHost, ResourceIds.saveButtonId));
        DiaryJob.settle();
        ActivityDiaryItem walk = (ActivityDiaryItem) DiaryJob.diary(main).get(0);
        assertEquals("Walk", walk.getName());
        assertEquals(30, walk.getDuration());
        assertTrue(DiaryJob.firstRow(main.get()).startsWith("Activity\nWalk\n0 hr , 30 min\n"));

        ActivityEventActivity editor = editorFromRow(main);
        EditText title = DiaryJob.find(editor, ResourceIds.navHost, ResourceIds.titleInput);
        assertFalse(Screens.texts(title.getRootView()).contains("Enter "));
        title.setText("Run");
        ((EditText) DiaryJob.find(editor, ResourceIds.navHost, ResourceIds.noteInput)).setText("Felt fine");
        DiaryJob.find(editor, ResourceIds.navHost, ResourceIds.saveButton).performClick();
        DiaryJob.settle();
        assertEquals("Run", ((ActivityDiaryItem) DiaryJob.diary(main).get(0)).getName());
        assertTrue(DiaryJob.firstRow(main.get()).contains("Felt fine")); // the row shown before without notes

        editor = editorFromRow(main);
        DiaryJob.find(editor, ResourceIds.navHost, ResourceIds.deleteButton).performClick();
        DiaryJob.confirm();
        assertTrue(DiaryJob.diary(main).isEmpty());
    }
}
