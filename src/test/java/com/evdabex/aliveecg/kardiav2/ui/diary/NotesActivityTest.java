package com.evdabex.aliveecg.kardiav2.ui.diary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.model.diary.NotesDiaryItem;
import com.evdabex.data.models.Notes;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The diary's notes screen: a new note opens the add form, an existing one its view and editor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class NotesActivityTest {

    private static NavHostFragment host(NotesActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(ResourceIds.bA);
    }

    @Test
    public void newNoteOpensTheAddForm() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotesActivity.class);
        NotesActivity activity = Robolectric.buildActivity(NotesActivity.class, intent).setup().get();
        assertEquals(ResourceIds.Uz, host(activity).getNavController().getCurrentDestination().getId());
    }

    @Test
    public void existingNoteOpensItsViewAndTheEditButtonItsEditor() {
        // As DiaryAdapter opens a note row.
        Notes notes = new Notes("Headache", "after lunch", new DateTime(2024, 3, 5, 14, 30));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotesActivity.class);
        intent.putExtra("is_edit_mode", true);
        intent.putExtra("notes_to_edit", NotesDiaryItem.fromNotesRecord(notes));
        intent.putExtra("SELECTED_DATE", notes.getRecordedDateTime().getMillis());
        NotesActivity activity = Robolectric.buildActivity(NotesActivity.class, intent).setup().get();

        NavHostFragment host = host(activity);
        assertEquals(ResourceIds.aA, host.getNavController().getCurrentDestination().getId());
        TextView title = host.getChildFragmentManager().getPrimaryNavigationFragment().requireView().findViewById(ResourceIds.tK);
        assertEquals("Headache", title.getText().toString());

        host.getChildFragmentManager().getPrimaryNavigationFragment().requireView().findViewById(ResourceIds.ri).performClick();
        host = host(activity);
        assertEquals(ResourceIds.Wz, host.getNavController().getCurrentDestination().getId());
        TextView titleField = host.getChildFragmentManager().getPrimaryNavigationFragment().requireView().findViewById(ResourceIds.hA);
        assertEquals("Headache", titleField.getText().toString());
    }
}
