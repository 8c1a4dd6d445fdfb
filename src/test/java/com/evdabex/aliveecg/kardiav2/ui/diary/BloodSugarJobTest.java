package com.evdabex.aliveecg.kardiav2.ui.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;

import app.webapp.WebAppService;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.ServedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.model.diary.DiaryEntryType;
import com.evdabex.aliveecg.kardiav2.model.diary.BloodSugarDiaryItem;
import com.evdabex.data.local.db.AliveRoomDatabase;
import com.evdabex.sync.Screens;
import com.evdabex.sync.ServerUrls;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Blood sugar from the add-entry sheet to the diary, then edited and deleted from its row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class BloodSugarJobTest {

    private static BloodSugarActivity editorFromRow(ActivityController<MainActivity> main) {
        BloodSugarEditActivity summary = Robolectric.buildActivity(BloodSugarEditActivity.class, DiaryJob.tap(main.get(), 0)).setup().get();
        summary.binding.actionButton.performClick();
        return Robolectric.buildActivity(BloodSugarActivity.class, shadowOf(summary).getNextStartedActivity()).setup().get();
    }

    /** Points the app's web services at the server, as the phone reaches it (or, at a closed port, reaches none). */
    private static void reach(String server) {
        System.setProperty("app_server", server);
        WebAppService.getInstance().reinstallWebServices(ServerUrls.getApiV1Url());
    }

    private static int dirtyRows() {
        try (Cursor dirty = AliveRoomDatabase.Companion.getInstance(RuntimeEnvironment.getApplication()).getOpenHelper()
                .getReadableDatabase().query("SELECT count(*) FROM blood_sugar WHERE dirty = 1")) {
            dirty.moveToFirst();
            return dirty.getInt(0);
        }
    }

    @Test
    public void bloodSugarSavedOfflineIsPostedAtTheNextStart() throws Exception {
        DiaryJob.signIn();
        ActivityController<MainActivity> main = DiaryJob.startMain();
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            reach("http://" + closed.getInetAddress().getHostAddress() + ":" + closed.getLocalPort());
        }
        BloodSugarActivity add = Robolectric.buildActivity(BloodSugarActivity.class, DiaryJob.add(main.get(), DiaryEntryType.BLOOD_SUGAR)).setup().get();
        DiaryJob.pick(add, add.binding.headerBinding.secondText.getId(), 120);
        Screens.tap(add.binding.primaryButton);
        DiaryJob.settle();
        assertEquals(1, dirtyRows());

        reach(ServedAliveECGApp.web().getUrl());
        DiaryJob.startMain();
        String served = DiaryJob.server("GET", "/i/v1/users/" + DiaryJob.account().get("public_id").getAsString() + "/blood_sugar", null);
        assertTrue(served, served.contains("\"total\":120"));
        assertEquals(0, dirtyRows());
    }

    @Test
    public void bloodSugarIsAddedShownEditedAndDeleted() throws Exception {
        DiaryJob.signIn();
        ActivityController<MainActivity> main = DiaryJob.startMain();

        BloodSugarActivity add = Robolectric.buildActivity(BloodSugarActivity.class, DiaryJob.add(main.get(), DiaryEntryType.BLOOD_SUGAR)).setup().get();
        assertFalse(Screens.texts(add.binding.getRoot()).matches("(?s).*(Delete|Cancel).*"));
        DiaryJob.pick(add, add.binding.headerBinding.secondText.getId(), 110);
        DiaryJob.pick(add, add.binding.headerBinding.sixthText.getId(), 6);
        Screens.tap(add.binding.primaryButton);
        DiaryJob.settle();
        assertEquals(110f, ((BloodSugarDiaryItem) DiaryJob.diary(main).get(0)).getBloodSugar().getTotal(), 0f);
        assertTrue(DiaryJob.firstRow(main.get()).startsWith("mg/dL\n110\n6.0 %\n"));

        BloodSugarActivity editor = editorFromRow(main);
        DiaryJob.pick(editor, editor.binding.headerBinding.secondText.getId(), 95);
        Screens.tap(editor.binding.footerBinding.primaryButton);
        DiaryJob.settle();
        assertEquals(95f, ((BloodSugarDiaryItem) DiaryJob.diary(main).get(0)).getBloodSugar().getTotal(), 0f);

        editor = editorFromRow(main);
        Screens.tap(editor.binding.secondaryButton);
        DiaryJob.confirm();
        assertTrue(DiaryJob.diary(main).isEmpty());
    }

    @Test
    public void bloodSugarSavedUnchangedInMmolKeepsItsTotal() throws Exception {
        DiaryJob.signIn();
        ActivityController<MainActivity> main = DiaryJob.startMain();
        BloodSugarActivity add = Robolectric.buildActivity(BloodSugarActivity.class, DiaryJob.add(main.get(), DiaryEntryType.BLOOD_SUGAR)).setup().get();
        DiaryJob.pick(add, add.binding.headerBinding.secondText.getId(), 108);
        Screens.tap(add.binding.primaryButton);
        DiaryJob.settle();
        assertEquals(1, DiaryJob.diary(main).size());

        // The user switches to metric units, then opens the entry and saves it as it is.
        AppPreferencesActivity.getDefaultPrefs().edit().putString("units", "1").commit();
        BloodSugarActivity editor = editorFromRow(main);
        DiaryJob.settle();
        Screens.tap(editor.binding.footerBinding.primaryButton);
        DiaryJob.settle();
        assertEquals(108f, ((BloodSugarDiaryItem) DiaryJob.diary(main).get(0)).getBloodSugar().getTotal(), 0.01f);
    }
}
