package com.evdabex.aliveecg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdabex.commonresources.view.TagsLayout;
import com.evdabex.data.models.Event;
import com.evdabex.data.models.Tag;
import com.evdabex.data.models.TagCategory;
import com.evdabex.ecg.tagsandnotes.AddEditTagsBottomSheetDialog;
import com.evdabex.ecg.tagsandnotes.TagsAndNotesActivity;
import com.evdabex.sync.Screens;
import com.evdabex.telekardia.utils.AppUtils;

import app.data.EventQueries;
import app.data.RecordingRepository;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** On a recording's tags and note: a listed tag is added, another found by search or created, one removed, and all saved; a user's own tag is renamed and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class TagsAndNoteActivityTest {

    /** The tag category Feelings with its tag Calm, as a sync stores them. */
    private static EventQueries feelingsWithCalm(CoreUser user) {
        EventQueries tags = EventQueries.getInstance(user.app);
        TagCategory feelings = new TagCategory();
        feelings.setCatId("feelings");
        feelings.setName("Feelings");
        tags.saveTagCategory(feelings).blockingGet();
        Tag calm = new Tag();
        calm.setName("Calm");
        calm.setCatId("feelings");
        calm.setPublicId("tag-17");
        tags.saveTag(calm).blockingGet();
        return tags;
    }

    @Test
    public void addsSearchesCreatesRemovesTagsAndSavesTheNote() throws Exception {
        CoreUser user = CoreUser.signIn();
        EventQueries tags = feelingsWithCalm(user);
        EcgRecord record = user.recording(System.currentTimeMillis() - 60_000L, 70f);

        TagsAndNoteActivity screen = Robolectric.buildActivity(TagsAndNoteActivity.class,
                AppUtils.createEditEventIntent(user.app, record.eventRowId, record)).setup().get();
        TagsLayout chosen = screen.findViewById(R.id.tagsLayout);
        CoreUser.idleUntil(() -> screen.findViewById(R.id.tagList) != null && ((ListView) screen.findViewById(R.id.tagList)).getChildCount() > 1);
        ListView list = screen.findViewById(R.id.tagList);
        Screens.tap(list.getChildAt(1));

        Screens.tap(list.getChildAt(0));
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        TagSearchCreateActivity search = Robolectric.buildActivity(TagSearchCreateActivity.class, request.intent).setup().get();
        EditText term = search.findViewById(R.id.searchInput);
        term.setText("Cal");
        ListView results = search.findViewById(R.id.resultsList);
        CoreUser.idleUntil(() -> results.getAdapter().getCount() == 1);
        assertEquals("Calm", ((TextView) results.getAdapter().getView(0, null, results).findViewById(R.id.tagName)).getText().toString());
        term.setText("Dizzy");
        search.findViewById(R.id.createTagButton).performClick();
        CoreUser.idleUntil(search::isFinishing);
        shadowOf(screen).receiveResult(request.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());

        assertEquals(2, chosen.getTags().size());
        Screens.tap(chosen.getChildAt(chosen.getTags().stream().map(Tag::getName).collect(Collectors.toList()).indexOf("Calm")));
        ((EditText) screen.findViewById(R.id.noteEdit)).setText("Felt dizzy after coffee");
        CoreUser.idleUntil(() -> screen.findViewById(R.id.actionButton).isEnabled());
        Screens.tap(screen.findViewById(R.id.actionButton));
        CoreUser.idleUntil(screen::isFinishing);

        Event saved = RecordingRepository.getInstance(user.app).getEvent(record.eventRowId).blockingGet();
        assertEquals("Felt dizzy after coffee", saved.getNote());
        List<String> names = tags.getTagsByEventLocalId(saved.getLocalId()).map(Tag::getName).toList().blockingGet();
        assertEquals(Collections.singletonList("Dizzy"), names);
        // The save's sync uploads the created tag, which then holds the web API's public id.
        CoreUser.idleUntil(() -> tags.getTagsByEventLocalId(saved.getLocalId()).blockingFirst().getPublicId() != null);
    }

    /** The recording's tags and notes screen, started with the extras it reads, and its Add tags sheet once it lists Calm. */
    private static AddEditTagsBottomSheetDialog openTagsSheet(CoreUser user, EcgRecord record) throws Exception {
        TagsAndNotesActivity screen = Robolectric.buildActivity(TagsAndNotesActivity.class, new Intent(user.app, TagsAndNotesActivity.class)
                .putExtra("rowid", record.rowId).putExtra("ekg_uuid", record.uuid)).setup().get();
        Settle.briefly();
        screen.findViewById(ResourceIds.applyButton).performClick();
        Settle.briefly();
        AddEditTagsBottomSheetDialog sheet = (AddEditTagsBottomSheetDialog) screen.getSupportFragmentManager().findFragmentByTag("Add or edit tags");
        CoreUser.idleUntil(() -> sheet.getView() != null && Screens.row(sheet.getView(), "Calm") != null);
        return sheet;
    }

    /** Taps the sheet's row of that name, saves the sheet, and gives the names of the recording's tags. */
    private static List<String> pickAndSave(AddEditTagsBottomSheetDialog sheet, String name, CoreUser user, EventQueries tags, EcgRecord record) throws Exception {
        Screens.tap(Screens.row(sheet.requireView(), name));
        Screens.tap(sheet.requireView().findViewById(ResourceIds.searchActionButton));
        CoreUser.idleUntil(() -> !sheet.isAdded());
        Event saved = RecordingRepository.getInstance(user.app).getEvent(record.eventRowId).blockingGet();
        return tags.getTagsByEventLocalId(saved.getLocalId()).map(Tag::getName).toList().blockingGet();
    }

    /** Nothing opens the EKG's tags and notes screen, so it starts with the extras it reads; its Add tags sheet adds Calm to the recording. */
    @Test
    public void tagsAndNotesSheetAddsAListedTag() throws Exception {
        CoreUser user = CoreUser.signIn();
        EventQueries tags = feelingsWithCalm(user);
        EcgRecord record = user.recording(System.currentTimeMillis() - 60_000L, 70f);
        AddEditTagsBottomSheetDialog sheet = openTagsSheet(user, record);
        assertEquals(Collections.singletonList("Calm"), pickAndSave(sheet, "Calm", user, tags, record));
    }

    /** A typed tag whose name the user deleted earlier is taken back and added to the recording. */
    @Test
    public void tagsSheetTakesBackADeletedTag() throws Exception {
        CoreUser user = CoreUser.signIn();
        EventQueries tags = feelingsWithCalm(user);
        Tag dizzy = new Tag();
        dizzy.setName("Dizzy");
        dizzy.setUserGenerated(true);
        dizzy.setDeleted(true);
        tags.saveTag(dizzy).blockingGet();
        EcgRecord record = user.recording(System.currentTimeMillis() - 60_000L, 70f);
        AddEditTagsBottomSheetDialog sheet = openTagsSheet(user, record);
        Screens.type(sheet.requireView().findViewById(ResourceIds.searchInput), "Dizzy");
        CoreUser.idleUntil(() -> Screens.row(sheet.requireView(), "Dizzy") != null);
        assertEquals(Collections.singletonList("Dizzy"), pickAndSave(sheet, "Dizzy", user, tags, record));
    }

    @Test
    public void creatingATagThatExistsNamesItsCategoryAndKeepsIt() throws Exception {
        CoreUser user = CoreUser.signIn();
        EventQueries tags = feelingsWithCalm(user);
        TagSearchCreateActivity search = Robolectric.buildActivity(TagSearchCreateActivity.class,
                new Intent(user.app, TagSearchCreateActivity.class).putExtra("intent_cat_id", "feelings")).setup().get();
        ((EditText) search.findViewById(R.id.searchInput)).setText("calm");
        ListView found = search.findViewById(R.id.resultsList);
        CoreUser.idleUntil(() -> found.getAdapter().getCount() == 1);
        search.findViewById(R.id.createTagButton).performClick();
        CoreUser.idleUntil(() -> ShadowDialog.getLatestDialog() != null);

        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertEquals(search.getString(R.string.tagExistsMessage, "calm", "Feelings"), message);
        assertEquals(Collections.singletonList("Calm"), tags.getTagsForCategory("feelings").map(Tag::getName).toList().blockingGet());
    }

    @Test
    public void userTagIsRenamedThenDeleted() throws Exception {
        CoreUser user = CoreUser.signIn();
        EventQueries tags = feelingsWithCalm(user);
        Tag dizzy = new Tag();
        dizzy.setName("Dizzy");
        dizzy.setCatId("feelings");
        dizzy.setUserGenerated(true);
        dizzy.setPublicId("tag-18");
        dizzy = tags.saveTag(dizzy).blockingGet();

        EditTagActivity edit = Robolectric.buildActivity(EditTagActivity.class,
                new Intent(user.app, EditTagActivity.class).putExtra("tag", dizzy)).setup().get();
        ((EditText) edit.findViewById(R.id.tagNameEdit)).setText("Lightheaded");
        CoreUser.idleUntil(() -> edit.findViewById(R.id.saveButton).isEnabled());
        edit.findViewById(R.id.saveButton).performClick();
        CoreUser.idleUntil(edit::isFinishing);
        assertEquals(Arrays.asList("Calm", "Lightheaded"), tags.getTagsForCategory("feelings").map(Tag::getName).sorted().toList().blockingGet());

        EditTagActivity again = Robolectric.buildActivity(EditTagActivity.class,
                new Intent(user.app, EditTagActivity.class).putExtras(shadowOf(edit).getResultIntent())).setup().get();
        shadowOf(again).clickMenuItem(R.id.deleteTag);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CoreUser.idleUntil(again::isFinishing);
        assertEquals(Collections.singletonList("Calm"), tags.getTagsForCategory("feelings").map(Tag::getName).toList().blockingGet());
    }
}
