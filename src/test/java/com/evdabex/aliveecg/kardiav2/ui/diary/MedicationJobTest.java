package com.evdabex.aliveecg.kardiav2.ui.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.EditText;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.ServedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.model.diary.DiaryEntryType;
import com.evdabex.aliveecg.kardiav2.model.diary.MedicationDiaryItem;
import com.evdabex.data.local.db.AliveRoomDatabase;
import com.evdabex.sync.Screens;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A member's medication from the home tab's add button to the diary, its dose on its row, then edited and deleted from its row, the server holding what the app holds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class MedicationJobTest {

    private static MedicationActivity editorFromRow(ActivityController<MainActivity> main) throws InterruptedException {
        MedicationActivity screen = Robolectric.buildActivity(MedicationActivity.class, DiaryJob.tap(main.get(), 0)).setup().get();
        DiaryJob.find(screen, ResourceIds.medicationNavHost, ResourceIds.ri).performClick();
        return screen;
    }

    @Test
    public void medicationIsAddedShownEditedAndDeleted() throws Exception {
        DiaryJob.signIn();
        DiaryJob.member();
        ActivityController<MainActivity> main = DiaryJob.startMain();

        MedicationActivity add = Robolectric.buildActivity(MedicationActivity.class, DiaryJob.add(main.get(), DiaryEntryType.MEDICATION)).setup().get();
        ((EditText) DiaryJob.find(add, ResourceIds.medicationNavHost, ResourceIds.medicationNameInput)).setText("Aspirin");
        ((EditText) DiaryJob.find(add, ResourceIds.medicationNavHost, ResourceIds.doseInput)).setText("81");
        Screens.tap(DiaryJob.find(add, ResourceIds.medicationNavHost, ResourceIds.saveButton));
        DiaryJob.settle();
        assertEquals(81f, ((MedicationDiaryItem) DiaryJob.diary(main).get(0)).getUserDose(), 0f);
        assertTrue(DiaryJob.firstRow(main.get()).startsWith("Medication\nAspirin\n81.0 mg\n"));

        MedicationActivity editor = editorFromRow(main);
        ((EditText) DiaryJob.find(editor, ResourceIds.medicationNavHost, ResourceIds.doseInput)).setText("100");
        Screens.tap(DiaryJob.find(editor, ResourceIds.medicationNavHost, ResourceIds.saveButton));
        DiaryJob.settle();
        assertEquals(100f, ((MedicationDiaryItem) DiaryJob.diary(main).get(0)).getUserDose(), 0f);

        editor = editorFromRow(main);
        DiaryJob.find(editor, ResourceIds.medicationNavHost, ResourceIds.deleteButton).performClick();
        DiaryJob.confirm();
        assertTrue(DiaryJob.diary(main).isEmpty());

        // The server holds what the app holds: the one drug log, in its last version, deleted.
        JsonArray held = JsonParser.parseString(DiaryJob.server("GET",
                "/api/v1/users/" + DiaryJob.account().get("public_id").getAsString() + "/drug_logs", null)).getAsJsonArray();
        try (Cursor row = AliveRoomDatabase.Companion.getInstance(RuntimeEnvironment.getApplication()).getOpenHelper()
                .getReadableDatabase().query("SELECT client_uuid, quantity, deleted_at FROM drug_log_records")) {
            assertEquals(row.getCount(), held.size());
            row.moveToFirst();
            JsonObject log = held.get(0).getAsJsonObject();
            assertEquals(row.getString(0), log.get("client_uuid").getAsString());
            assertEquals(row.getFloat(1), log.get("quantity").getAsFloat(), 0f);
            assertEquals(row.getString(2), log.get("deleted_at").getAsString());
        }
    }
}
