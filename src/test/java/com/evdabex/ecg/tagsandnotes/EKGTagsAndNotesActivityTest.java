package com.evdabex.ecg.tagsandnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;

import com.evdabex.aliveecg.EcgRecord;
import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.ServedAliveECGApp;
import com.evdabex.aliveecg.Settle;
import com.evdabex.aliveecg.kardiav2.ui.diary.DiaryJob;
import com.evdabex.data.models.Event;
import com.evdabex.data.models.Tag;
import com.evdabex.ecg.record.ConsumerEkgActivity;
import com.evdabex.ecg.record.ConsumerEkgViewModel;
import com.evdabex.ecg.record.RecordedEkgs;
import com.evdabex.sync.Screens;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import app.data.EcgCursorFactory;
import app.data.EventQueries;

/**
 * New tags and a note added to a new recording from its result screen are saved with its event,
 * and after the result screen's Save the server holds each tag once and the recording's one event
 * with the note.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class EKGTagsAndNotesActivityTest {

    private static final String NOTE = "Felt a flutter\nwhile climbing the stairs\nafter lunch\nit passed within a minute";

    @Rule
    public RecordedEkgs.Input folder = new RecordedEkgs.Input();

    @Test
    public void noteAndNewTagsAreSavedWithTheRecording() throws Exception {
        DiaryJob.signIn();
        RecordedEkgs.recorder(folder.newFile("ecg.txt"));
        ConsumerEkgActivity result = RecordedEkgs.recordToResult();
        ConsumerEkgViewModel model = new ViewModelProvider(result).get(ConsumerEkgViewModel.class);
        Settle.until(() -> Boolean.FALSE.equals(model.loading.getValue())); // the recording's upload
        RecordedEkgs.idle(2); // its Loading dialog closes 1.6 s after it
        EcgRecord saved = model.getEcgLiveRecord().getValue();
        Screens.tap(result.findViewById(ResourceIds.tagsButton));
        Intent intent = shadowOf(result).getNextStartedActivityForResult().intent;
        EKGTagsAndNotesActivity tags = Robolectric.buildActivity(EKGTagsAndNotesActivity.class, intent).setup().get();
        RecordedEkgs.idle(2);

        tags.findViewById(R.id.addTagButton).performClick();
        RecordedEkgs.idle(1);
        AddEditTagsBottomSheetDialog sheet = null;
        for (androidx.fragment.app.Fragment f : tags.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (f instanceof AddEditTagsBottomSheetDialog) sheet = (AddEditTagsBottomSheetDialog) f;
        }
        // The sheet's close icon shows.
        assertNotNull(((ImageView) sheet.requireView().findViewById(ResourceIds.searchIcon)).getDrawable());
        for (String name : new String[]{"Palpitations", "Climbing stairs"}) {
            Screens.type(sheet.requireView().findViewById(ResourceIds.searchInput), name);
            RecordedEkgs.idle(1);
            Screens.tap(Screens.row(sheet.requireView(), name));
        }
        Screens.tap(sheet.requireView().findViewById(ResourceIds.searchActionButton));
        RecordedEkgs.idle(2);
        ((EditText) tags.findViewById(R.id.notesEditText)).setText(NOTE); // a note of some lines, which the form scrolls past to Save
        Screens.tap(tags.findViewById(R.id.actionButton));
        RecordedEkgs.idle(2);
        assertTrue(tags.isFinishing());
        shadowOf(result).receiveResult(intent, Activity.RESULT_OK, null);
        RecordedEkgs.idle(2);
        RecordedEkgs.save(result);
        Settle.briefly();
        // The server holds each new tag once (Done and Save both save them), and the one event of
        // the recording with its note.
        String tagsOnServer = DiaryJob.server("GET", "/api/v1/tags", null);
        assertEquals(tagsOnServer, 2, tagsOnServer.split("\"display_name\"").length - 1);
        assertTrue(tagsOnServer.contains("Climbing stairs") && tagsOnServer.contains("Palpitations"));
        JsonArray events = JsonParser.parseString(DiaryJob.server("GET", "/api/v1/events", null)).getAsJsonArray();
        assertEquals(1, events.size());
        assertEquals(NOTE, events.get(0).getAsJsonObject().get("note").getAsString());

        Event event = new EcgCursorFactory().readEventByRowId(saved.eventRowId);
        assertEquals(NOTE, event.getNote());
        List<Tag> eventTags = EventQueries.queryTags(RuntimeEnvironment.getApplication()).forEventId(event.getLocalId()).toList().blockingGet();
        assertEquals(2, eventTags.size());
        assertEquals("Climbing stairs", eventTags.get(0).getName());
        assertEquals("Palpitations", eventTags.get(1).getName());
    }
}
