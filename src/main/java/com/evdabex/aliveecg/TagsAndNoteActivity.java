/*
 * Screen for viewing and editing the note, tags and date of an event, which may be linked to an
 * ECG recording. Intent extras choose between new-event, new-ECG and edit modes. Cursor loaders 5
 * and 7 read the event and ECG rows, and RxJava chains load the event's tags and the tag
 * categories; the categories fall back to a full data refresh when the local database yields none.
 * In edit mode a snapshot of date, note and tags is compared on each layout pass to decide whether
 * Save is enabled. SaveDetailsTask writes the event, note and tags in the background, starts a
 * sync when allowed, and finishes with RESULT_OK.
 */
package com.evdabex.aliveecg;

import analytics.AnalyticsTracker;
import analytics.AnalyticsTracker.TrackedEvent;
import com.evdabex.telekardia.utils.AppUtils;
import analytics.DeterminationMapper;
import analytics.ViewUtils2;

import app.audio2.AudioPlayerFragment;
import app.data.BigSyncManager;
import app.data.CursorParser;
import app.data.EventQueries;
import app.data.RecordingRepository;
import app.database.wrapper.AliveDaoFacade;
import app.util2.ClickListener;
import app.util2.DateTimeUtil;

import app.util.Pair2;

import format.DateFormatter;

import logging.Logger2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evdabex.sync.SyncManager;

import database.loader.RoomCursorLoader;

import widgets.Tooltip;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.viewpager.widget.ViewPager;

import com.evdabex.commonresources.view.PagerTriangleSlidingTabStrip;
import com.evdabex.commonresources.view.TagsLayout;
import com.evdabex.data.models.Event;
import com.evdabex.data.models.EventTag;
import com.evdabex.data.models.Tag;
import com.evdabex.data.models.TagCategory;
import com.evdabex.data.models.TranscriptionStatus;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONArray;

/**
 * Screen for adding tags and a note to an event.
 */
public class TagsAndNoteActivity extends HiltTagsAndNoteActivity implements LoaderManager.LoaderCallbacks<Cursor>, SendToEmrDialogFragment.SendTaskCallbacks {

    /**
     * Request code passed to startActivityForResult for the tag search screen and matched in
     * onActivityResult.
     */
    private static final int RESULT_CREATE_TAG = 1;
    /**
     * Request code for an edited tag, handled in onActivityResult.
     */
    private static final int RESULT_EDIT_TAG = 2;

    /**
     * Used by SaveDetailsTask for the raw insert of a new event and the update that links it to
     * the ECG row.
     */
    public SupportSQLiteDatabase database;
    /**
     * Read by DefaultUserSaver from its worker thread to update the ECG row with profile data.
     */
    public AliveDaoFacade ecgDao;

    private EventQueries tagDao;
    private BigSyncManager syncRepo;
    private RecordingRepository eventRepo;

    private ViewPager tagsPager;
    private PagerTriangleSlidingTabStrip tabStrip;
    private TagsLayout tagsLayout;
    private EditText noteEdit;
    private LinearLayout tagsContainer;

    private View overlayView;
    private ViewGroup rootLayout;
    private View backButton;
    private TextView actionButton;
    private TextView dayText;
    private TextView dateText;
    private TextView timeText;
    private TextView transcriptionLabel;
    private TextView heartRateText;
    private TextView statusBadge;
    private ImageView statusIcon;
    private TextView bfxCountText;

    /**
     * Date and time shown in the header and written to the event on save. It is set from the
     * loaded event or to now, and the picker can change it only when there is no ECG.
     */
    private DateTime eventDateTime;

    private Tooltip tooltip;

    /**
     * Set in onCreate when the screen was not opened from a recording. It switches Save and back
     * handling to change detection against the snapshot fields below.
     */
    private boolean isEditMode = false;
    private boolean hasUnsavedChanges = false;
    /**
     * Snapshot taken in updateEventView: the header key from buildDateKey, plus the note and tags
     * in edit mode. updateDoneButton compares the current state against it.
     */
    private String initialStamp;
    private String originalNote;
    private List<Tag> initialTags = Collections.emptyList();

    private GestureDetectorCompat gestureDetector;
    private boolean isNewEcg;
    private boolean isNewEvent;
    /**
     * When true, SaveDetailsTask skips writing and attaching tags. The discard path for a new ECG
     * sets it.
     */
    private boolean tagsAttached = false;

    /**
     * -1 means no ECG row was passed in. That value makes the date editable and changes the save,
     * back and done rules.
     */
    private long ecgRowId;

    /**
     * Filled by onCategoriesLoaded. logSavedTags uses it to map tag category ids to category
     * names.
     */
    private Collection<TagCategory> tagCategories = new ArrayList<>(0);
    private ProgressDialog progressDialog;

    private Disposable loadDisposable;

    private TagCategoryPagerAdapter tagsPagerAdapter;
    private long eventRowId;

    private float heartRate;

    private boolean muscleFilter;
    private Event event;
    private EcgRecord ecgRecord;

    private String mixpanelName;

    /**
     * Save handler. With no ECG, an empty note and no tags there is nothing to store: edit mode
     * offers to delete the event, and new mode shows the cannot-save dialog. Otherwise it saves
     * when the event is new or has changes, and in unchanged edit mode it just goes back.
     */
    private View.OnClickListener doneClickListener = new ClickListener() {
        @Override
        public void doClick(View view) {
            if (ecgRowId == -1 && noteEdit.getText().toString().trim().isEmpty() && tagsLayout.getTags().isEmpty()) {
                if (isEditMode) {
                    confirmDeleteEvent();
                } else {
                    showCannotSaveDialog();
                }
            } else {
                if (!isEditMode || hasUnsavedChanges) {
                    startSaveTask();
                } else {
                    onBackPressed();
                }
            }
        }
    };
    /**
     * Subscription for the event-tag query. It is disposed in onStop.
     */
    private Disposable eventDisposable;
    /**
     * Tags attached to the loaded event. It stays null until loadEventTags delivers, and
     * updateVoiceNoteButtons tells "not loaded" apart from "empty" by this.
     */
    private List<EventTag> eventTags;
    /**
     * Becomes true once the user dismisses the voice note prompt, so later reloads do not show it
     * again.
     */
    private boolean voiceNotePrompted = false;

    /**
     * Shows the keyboard for the note field.
     */
    private class NoteFocusListener implements View.OnClickListener {

        @Override
        public void onClick(final View view) {
            // give focus to the note field
            final InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputManager != null && noteEdit != null) {
                // Clearing and then requesting focus moves focus back to the note field before the
                // soft keyboard is asked to show.
                noteEdit.clearFocus();
                noteEdit.requestFocus();
                inputManager.showSoftInput(noteEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * One-shot save: onPreExecute captures the note text and tags on the UI thread, doInBackground
     * writes them, and onPostExecute closes the dialog and finishes the activity. Its
     * progressDialog field is separate from the activity's loading dialog.
     */
    private class SaveDetailsTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;
        private String noteText;
        private List<Tag> tagsToSave;

        @Override
        protected Void doInBackground(final Void... voids) {
            // if this ecg has no associated event create and save a new one
            if(event == null) {
                // No event row exists yet, so a new event is built from eventDateTime. The
                // timezone offset is taken at that instant, and a random UUID serves as its local
                // id.
                event = new Event();
                long timeStamp = eventDateTime.getMillis();
                event.setDate(timeStamp);
                event.setTimezoneoffset(eventDateTime.getZone().getOffset(timeStamp));

                Logger2.debug("TagsAndNoteActivity SaveDetailsTask");
                event.setLocalId(UUID.randomUUID().toString());

                //save the new event
                long eventRowId = database.insert("events", 1, event.getContentValues());
                // Insert returns -1 on failure. In that case the id is not set and the ECG is not
                // linked, but the code below still runs with the event.
                if (eventRowId != -1) {
                    event.setId(eventRowId);
                    if (ecgRecord != null) {
                        ContentValues ecgValues = new ContentValues();
                        ecgValues.put("event_row_id", Long.valueOf(eventRowId));
                        Logger2.debug("TagsAndNoteActivitySaveDetailsTask");
                        // Points the ECG row at the newly inserted event through its event_row_id
                        // column.
                        database.update("ecg",1,ecgValues,"_id = " + ecgRecord.rowId,null);
                    }
                }
            }
            // The date is editable only when there is no ECG, so only then is the picked date
            // copied onto an existing event.
            if (ecgRowId == -1) {
                event.setDate(eventDateTime.getMillis());
                event.setTimezoneoffset(eventDateTime.getZone().getOffset(eventDateTime.getMillis()));
            }
            // Marks the event dirty with sync status 0 before saving. blockingGet waits on this
            // background thread and replaces event with the saved instance.
            event.setDirty(true);
            event.setSyncStatus(0);
            event.setNote(noteText);
            event = eventRepo.saveEventAsync(event).blockingGet();
            Logger2.debug("Saved Event Record: %s", event);
            if (!tagsAttached) {
                // Each tag is saved first, then all of them are attached to the event, and the
                // event is replaced again with the returned value.
                Flowable.fromIterable(tagsToSave)
                .flatMapSingle(tag -> tagDao.saveTag(tag))
                .blockingSubscribe(tag -> Logger2.debug("Wrote Tag %s", tag));
                event = eventRepo.tagEvent(event, tagsToSave).blockingGet();
                Logger2.debug("Attached Tags to Event: %s", event);

            }

            // Sync starts unless this is a new ECG whose transcription status is still
            // NEED_UPLOAD.
            if(!isNewEcg || ecgRecord.transcriptionStatus != TranscriptionStatus.NEED_UPLOAD) {
                SyncManager.getInstance().startSaveNotesAndTags();
            }

                return null;
        }

        @Override
        protected void onPreExecute() {
            // Each task instance starts with a null dialog, so a non-cancelable progress dialog is
            // shown for the duration of the save.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(TagsAndNoteActivity.this, Styles.progressDialogTheme);
                progressDialog.setMessage(getString(Strings.savingDetails));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            // Note and tags are read here on the UI thread because doInBackground must not touch
            // the views.
            noteText = noteEdit.getText().toString().trim();
            tagsToSave = tagsLayout.getTags();
        }

        @Override
        protected void onPostExecute(final Void result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Analytics for the saved tags are reported before the activity finishes with
            // RESULT_OK.
            logSavedTags(tagsToSave);
            finishWithResult();
        }
    }

    // lets the default user save thread start the save task
    static void triggerSave(TagsAndNoteActivity activity) {
        activity.startSaveTask();
    }

    /**
     * Read by DefaultUserSaver to fill the ECG row's event_row_id. It returns the value from the
     * intent extra.
     */
    long getEventRowId() {
        return eventRowId;
    }

    /**
     * Sets the Save button state and hasUnsavedChanges. In edit mode it is enabled when the header
     * date text, the trimmed note, or the tag set differs from the snapshot. For example, initial
     * tags {A,B} and current {A,C} have the same size, but B is missing, so Save is enabled. In
     * other modes hasUnsavedChanges is always set, and Save is enabled if there is an ECG, a note
     * or any tag.
     */
    public void updateDoneButton() {
        if(!isFinishing()) {
            boolean enabled = false;
            if (isEditMode) {
                final List<Tag> newTags = tagsLayout.getTags();
                final String newNote = noteEdit.getText().toString().trim();

                // A null initialStamp means no snapshot was taken, so the date alone never enables
                // Save.
                enabled = initialStamp != null && !initialStamp.equals(buildDateKey());
                if (!newNote.equals(originalNote)) {
                    enabled = true;
                }
                // A different count is enough. With equal counts, each initial tag must still be
                // present.
                if (newTags.size() != initialTags.size()) {
                    enabled = true;
                } else {
                    for (final Tag t : initialTags) {
                        if (!tagsLayout.containsTag(t)) {
                            enabled = true;
                            break;
                        }
                    }
                }
                setActionEnabled(enabled);
                hasUnsavedChanges = enabled;
                return;
            }
            hasUnsavedChanges = true;
            if (ecgRowId != -1) {
                enabled = true;
            } else if (!noteEdit.getText().toString().trim().isEmpty()) {
                enabled = true;
            } else if (!tagsLayout.getTags().isEmpty()) {
                enabled = true;
            }
            setActionEnabled(enabled);
        }
    }

    /**
     * A negative id skips that loader. restartLoader replaces any previous loader with the same
     * id, and ids 5 and 7 must match onCreateLoader and onLoadFinished.
     */
    private void startLoaders(final long eventId, final long ecgId) {
        if (eventId >= 0) {
            getSupportLoaderManager().restartLoader(5, null, this);
        }
        if (ecgId >= 0) {
            getSupportLoaderManager().restartLoader(7, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch(id){
            case 5:{
                return new RoomCursorLoader(this,"events", eventRowId);
            }
            case 7:{
                return new RoomCursorLoader(this,"ecg", ecgRowId);
            }
            default:{
                return null;
            }
        }
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        // Null or closed cursors are ignored.
        if (data == null || data.isClosed()) {
            return;
        }
        int type = loader.getId();
        switch(type) {
            case 5: {
                // The event is shown right away with whatever tags are already loaded.
                // loadEventTags then fetches its tags and calls updateEventView again, and the
                // categories are loaded too.
                event = CursorParser.parseEvent(data);
                updateEventView(event, eventTags);
                loadEventTags(event);
                loadTagCategories();
                updateVoiceNoteButtons();
                break;
            }
            case 7:{
                // If the cursor has no row, the record keeps its default field values and is still
                // displayed.
                ecgRecord = new EcgRecord();
                if(data.moveToFirst()){
                    ecgRecord.readFromCursor(data);
                }

                heartRateText.setText(AppUtils.formatHeartRate(ecgRecord.heartRate));
                showEcgStatusBadge(ecgRecord);
                ViewUtils2.setVisible(findViewById(ResourceIds.heartRatePanel));

                // The record's hrv value fills bfxCountText. The info button appears only when the
                // value is positive.
                int bfxCount = ecgRecord.hrv;
                if(bfxCount > 0) {
                    bfxCountText.setText(String.valueOf(bfxCount));
                    View bfxInfoButton = findViewById(ResourceIds.bfxInfoButton);
                    ViewUtils2.setVisible(bfxInfoButton);
                    bfxInfoButton.setOnClickListener(new ClickListener() {
                        @Override
                        public void doClick(View view) {
                            final TrackedEvent timedEvent = AnalyticsTracker.getTimedEvent(mixpanelName);
                            if (timedEvent != null) {
                                timedEvent.incrementProperty("Bfx Info Tapped", 1);
                            }
                            AnalyticsTracker.trackBfxInfoTapped();
                            Intent intent = new Intent(TagsAndNoteActivity.this, BfxActivity.class);
                            startActivity(intent);
                        }
                    });
                }
                // Voice note controls need both the event and the ECG record, so they are
                // re-evaluated after each loader finishes.
                updateVoiceNoteButtons();
                break;
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Removes one entry, the last one whose tag id matches, from eventTags only. The tags layout
     * is left unchanged.
     */
    public void removeTagById(final long tagId) {
        if (eventTags == null) {
            return;
        }
        EventTag found = null;
        for (final EventTag et : eventTags) {
            if (et.getTag().getId() == tagId) {
                found = et;
            }
        }
        if (found != null) {
            eventTags.remove(found);
        }
    }

    public TagsLayout getTagsView() {
        return tagsLayout;
    }

    @Override
    public void onSendSucceeded(final int ecgsSent) {
        // More than one sent ECG selects the plural message.
        Toast.makeText(this,
                ecgsSent > 1 ? Strings.ecgsSent : Strings.ecgSent,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSendFailed(final String reason) {
        Toast.makeText(this, reason, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSendCancelled() {
        // nothing to do here
    }

    /**
     * On OK, marks the loaded event deleted and runs the normal save, which persists the flag and
     * then finishes the activity.
     */
    public void confirmDeleteEvent() {
        new AlertDialog.Builder(this)
                .setMessage(Strings.deleteEventMessage)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        event.setDeleted(true);
                        startSaveTask();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void showCannotSaveDialog() {
        new AlertDialog.Builder(this)
                .setMessage(Strings.cannotSaveMessage)
                .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Broadcasts that the tags have been updated.
     */
    public void sendTagsUpdateBroadcast() {
        // Local broadcast with action "update_message", sent after a tag is created or edited.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("update_message"));
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Only RESULT_OK results are handled. A null intent leaves extras null, and then nothing
        // in the cases below runs.
        if (resultCode == RESULT_OK) {
            final Bundle extras = intent != null ? intent.getExtras() : null;
            switch(requestCode){
                case RESULT_CREATE_TAG :{
                    if (extras != null) {
                        final int action = extras.getInt("action");
                        final Tag tag = (Tag) extras.getSerializable("tag");
                        Logger2.debug("Tag %s was created ", tag);
                        // as tag was created, handle new tag
                        switch (action) {
                            // Action 2 inserts the returned tag. Action 3 replaces any tag with
                            // the same id, inserts it, and moves the pager to its category when
                            // the adapter finds it (index -1 means not found). Other actions
                            // insert nothing but still broadcast and notify.
                            case 2: {
                                if (tag != null) {
                                    tagsLayout.insertTag(tag, true);
                                }
                                break;
                            }
                            case 3: {
                                if (tag != null) {
                                    // replace any existing tag with the same id and insert it again
                                    tagsLayout.replaceTag(tag.getId(), tag);
                                    tagsLayout.insertTag(tag, true);

                                    // switch to the tag's category
                                    if (tagsPagerAdapter != null) {
                                        int position = tagsPagerAdapter.indexOfCategory(tag.getCatId());
                                        if (position != -1) {
                                            tagsPager.setCurrentItem(position);
                                        }
                                    }
                                }
                                break;
                            }
                        }
                        sendTagsUpdateBroadcast();
                        notifyFragmentTagUpdated(tag);
                    }
                    break;
                }
                case RESULT_EDIT_TAG :{
                    if(extras != null) {

                        final Tag editedTag = (Tag) extras.getSerializable("tag");
                        Logger2.debug("Tag %s was edited", editedTag);
                        // as tag was edited, apply changes
                        if (editedTag != null) {

                            // Update this tag appropriately.
                            editedTag.setDirty(true);
                            // The edited tag is marked dirty with sync status 0, the same way
                            // SaveDetailsTask marks events.
                            editedTag.setSyncStatus(0);
                            tagsLayout.replaceTag(editedTag.getId(), editedTag);
                            // set the pager position correctly
                            if (tagsPagerAdapter != null && !editedTag.isDeleted()) {
                                int position = tagsPagerAdapter.indexOfCategory(editedTag.getCatId());
                                if (position != -1) {
                                    tagsPager.setCurrentItem(position);
                                }
                            }
                        }
                        sendTagsUpdateBroadcast();
                        notifyFragmentTagUpdated(editedTag);
                    }
                    break;
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // Edit mode asks before discarding only when updateDoneButton has recorded changes. Other
        // modes ask whenever there is an ECG, a note or any tag that would be lost.
        if (isEditMode) {
            if (hasUnsavedChanges) {
                showDiscardDialog(true);
            } else {
                super.onBackPressed();
            }
        } else {
            if (ecgRowId != -1 || !noteEdit.getText().toString().trim().isEmpty() || !tagsLayout.getTags().isEmpty()) {
                showDiscardDialog(false);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The tooltip is tied to the tab strip's current layout, so it is dismissed when the
        // configuration changes.
        if (tooltip != null) {
            tooltip.dismiss();
            tooltip = null;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tagDao = EventQueries.getInstance(this);
        eventRepo = RecordingRepository.getInstance(this);
        syncRepo = BigSyncManager.getInstance(this);

        // Optional orientation lock passed by the caller. It is also forwarded to the tag search
        // screen.
        if (getIntent().hasExtra("lock orientation")) {
            setRequestedOrientation(getIntent().getIntExtra("lock orientation", -1));
        }

        // Screens not opened from a recording are treated as edit mode further down.
        final boolean fromNewEcg = getIntent().getBooleanExtra("from_record", false);

        mixpanelName = getIntent().getStringExtra("mixpanel_name");
        // Name of the analytics timed event. It defaults to "Save Recording" when the caller gives
        // none.
        if (mixpanelName == null) {
            mixpanelName = "Save Recording";
        }

        setContentView(LayoutIds2.tagsAndNote);

        ViewGroup activityRootLayout = findViewById(ResourceIds.activityRoot);

        handleEdgeToEdgeContent(activityRootLayout);


        AnalyticsTracker.trackIaAddNoteScreenViewed();

        tagsLayout = (TagsLayout) findViewById(ResourceIds.tagsLayout);
        tagsLayout.setOnClickListener(new NoteFocusListener());

        gestureDetector = new GestureDetectorCompat(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A single tap in the note area focuses the note and shows the keyboard. Returning
                // false leaves the tap unconsumed.
                final InputMethodManager inputManager = (InputMethodManager) TagsAndNoteActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                if (inputManager != null && noteEdit != null) {
                    noteEdit.clearFocus();
                    noteEdit.requestFocus();
                    inputManager.showSoftInput(noteEdit, InputMethodManager.SHOW_IMPLICIT);
                }
                return false;
            }
        });

        findViewById(ResourceIds.noteArea).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch listener also returns false, so the note area still handles the touch
                // normally after the detector sees it.
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        tabStrip = (PagerTriangleSlidingTabStrip) findViewById(ResourceIds.tabStrip);
        tabStrip.setTextSize((int) getResources().getDimension(IdResources.tabTextSize));

        // Deferred with post until the tab strip is attached. The ":tooltip_entry" preference
        // defaults to true and is cleared at once, so the tooltip appears only the first time.
        tabStrip.post(new Runnable() {
            @Override
            public void run() {
                final SharedPreferences prefs = AppPreferencesActivity.getDefaultPrefs();
                if (prefs.getBoolean(":tooltip_entry", true)) {
                    final SharedPreferences.Editor ed = prefs.edit();
                    ed.putBoolean(":tooltip_entry", false);
                    ed.apply();

                    tooltip = new Tooltip(tabStrip, getString(Strings.tagsTooltip));
                    tooltip.showAt(0, 20);
                }
            }
        });

        tagsPagerAdapter = new TagCategoryPagerAdapter(getSupportFragmentManager(), tagsLayout);
        tagsPager = (ViewPager) findViewById(ResourceIds.tagsPager);

        TextView pageTitle = (TextView) findViewById(ResourceIds.pageTitle);

        tagsPager.setAdapter(tagsPagerAdapter);

        dayText = (TextView) findViewById(ResourceIds.dayText);
        dateText = (TextView) findViewById(ResourceIds.dateText);
        timeText = (TextView) findViewById(ResourceIds.timeText);
        noteEdit = (EditText) findViewById(ResourceIds.noteEdit);
        transcriptionLabel = (TextView) findViewById(ResourceIds.transcriptionLabel);
        tagsContainer = (LinearLayout) findViewById(ResourceIds.tagsContainer);
        statusBadge = (TextView) findViewById(ResourceIds.statusBadge);
        statusIcon = (ImageView) findViewById(ResourceIds.statusIcon);


        // -1 marks a missing ECG or event row and 0 a missing heart rate. The muscle filter flag
        // is read only for new ECGs.
        ecgRowId = getIntent().getLongExtra("ecg_row_id", -1);
        eventRowId = getIntent().getLongExtra("event_row_id", - 1);
        heartRate = getIntent().getFloatExtra("hr", 0);
        isNewEcg = getIntent().getBooleanExtra("new", false);
        isNewEvent = getIntent().getBooleanExtra("new_event", false);
        if(isNewEcg) {
            muscleFilter = getIntent().getBooleanExtra("musclefilter", false);
        }

        findViewById(ResourceIds.tagSearchButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                // Counts tag searches on the timed event, then opens the search screen with the
                // same analytics name.
                final TrackedEvent timedEvent = AnalyticsTracker.getTimedEvent(mixpanelName);
                if (timedEvent != null) {
                    timedEvent.incrementProperty("tag searches", 1);
                }
                final Intent tagSearch = new Intent(TagsAndNoteActivity.this, TagSearchCreateActivity.class);
                tagSearch.putExtra("mixpanel_name", mixpanelName);
                if (getIntent().hasExtra("lock orientation")) {
                    tagSearch.putExtra("lock orientation",
                            getIntent().getIntExtra("lock orientation", -1));
                }
                startActivityForResult(tagSearch, RESULT_CREATE_TAG);
            }
        });

        rootLayout = (ViewGroup) findViewById(ResourceIds.rootLayout);
        actionButton = (TextView) findViewById(ResourceIds.actionButton);

        backButton = findViewById(ResourceIds.backButton);
        backButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                onBackPressed();
            }
        });


        // Detects the soft keyboard from layout changes. The keyboard height is the root view
        // height minus the bottom of the visible frame, and more than 15% counts as open. For
        // example, a height of 2000 with r.bottom 1200 gives 800, which is over 300, so the
        // keyboard is open. While it is open, the action button becomes Done, which dismisses the
        // keyboard and records "note entered". Once it closes, the Save state is recomputed and
        // the save listener is restored.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final Rect r = new Rect();
                rootLayout.getWindowVisibleDisplayFrame(r);
                final int screenHeight = rootLayout.getRootView().getHeight();
                final int keypadHeight = screenHeight - r.bottom;
                if (keypadHeight > screenHeight * 0.15) { // the keyboard is showing
                    actionButton.setTextColor(getResources().getColor(Colors.actionKeyboard));
                    actionButton.setText(getString(Strings.keyboardDone));
                    actionButton.setOnClickListener(new ClickListener() {
                        @Override
                        public void doClick(final View view) {
                            if (noteEdit.getText() != null && noteEdit.getText().length() > 0) {
                                final TrackedEvent timedEvent = AnalyticsTracker.getTimedEvent(mixpanelName);
                                if (timedEvent != null) {
                                    timedEvent.setBooleanProperty("note entered", true);
                                }
                            }

                            dismissKeyboard(view);
                        }
                    });
                    actionButton.setEnabled(true);
                    ViewUtils2.setGone(backButton);

                    ViewUtils2.setVisible(overlayView);
                } else {
                    updateDoneButton();

                    actionButton.setText(getString(Strings.save));
                    // The back button comes back only for screens that are not a new ECG, where it
                    // stays hidden.
                    if(!isNewEcg) {
                        ViewUtils2.setVisible(backButton);
                    }

                    ViewUtils2.setGone(overlayView);
                    actionButton.setOnClickListener(doneClickListener);
                }
            }
        });

        // Starts with the info pane visible and the voice note pane hidden. updateVoiceNoteButtons
        // may switch them later.
        setRecordingControls(false);
        // A recording with ECG data gets the new-ECG title, and one without gets the new-event
        // title. Any other entry is edit mode.
        if (fromNewEcg) {
            if (hasEcgData()) {
                pageTitle.setText(Strings.titleNewEcg);
                if (isNewEcg) {
                    ViewUtils2.setGone(backButton);
                }
            } else {
                pageTitle.setText(Strings.titleNewEvent);
            }
        } else {
            isEditMode = true;
            pageTitle.setText(Strings.titleEdit);
        }

        // Shows the heart rate from the intent right away when it is nonzero. Loader 7 later
        // overwrites it with the ECG record's value.
        if (hasEcgData()) {
            bfxCountText = (TextView) findViewById(ResourceIds.bfxCountText);

            heartRateText = (TextView) findViewById(ResourceIds.heartRateText);
            if (heartRate != 0) {
                heartRateText.setText(AppUtils.formatHeartRate(heartRate));
                ViewUtils2.setVisible(findViewById(ResourceIds.heartRatePanel));
            }
        }

        overlayView = findViewById(ResourceIds.overlay);
        findViewById(ResourceIds.overlay).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                dismissKeyboard(view);
            }
        });

        // A new event has no rows to load, so only categories are loaded and the header shows the
        // current time. Otherwise the loaders fill the screen.
        if(isNewEvent) {
            loadTagCategories();
            updateEventView(null,null);
        } else {
            startLoaders(eventRowId, ecgRowId);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation ends the timed event as Cancel and finishes without setting a result.
            case android.R.id.home: {
                final TrackedEvent timedEvent = AnalyticsTracker.getTimedEvent(mixpanelName);
                if (timedEvent != null) {
                    timedEvent.setStringProperty("Result", "Cancel");
                    AnalyticsTracker.endTimedEvent(timedEvent.getEventName());
                }
                finish();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The timed event is started on each resume and ended by finishWithResult or Up
        // navigation.
        AnalyticsTracker.startTimedEvent(mixpanelName);
    }

    @Override
    public void onStop() {

        super.onStop();
        // Disposing here drops pending tag and category results while the screen is stopped.
        if(eventDisposable != null) {
            eventDisposable.dispose();
            eventDisposable = null;
        }

        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
    }

    /**
     * Formats eventDateTime as abbreviated weekday, month-day-year and 12-hour time. The day label
     * is replaced by the localized "today" string when the date is today.
     */
    private void setEventDateTime() {
        DateFormatter dayFormat = DateFormatter.create("EEE");
        DateFormatter dateFormat = DateFormatter.create("MMM d, yyyy");
        DateFormatter timeFormat = DateFormatter.create("h:mm a");

        String day = DateTimeUtil.isToday(eventDateTime) ? getString(Strings.today) : dayFormat.format(eventDateTime);
        dayText.setText(day);
        dateText.setText(dateFormat.format(eventDateTime));
        timeText.setText(timeFormat.format(eventDateTime));
    }

    /**
     * Called once from the event loader and again after the tags load, so the snapshot below is
     * retaken each time and reflects the latest loaded state.
     */
    private void updateEventView(final com.evdabex.data.models.Event event, final List<EventTag> eventTags){
        Logger2.debug("updateEventView: %s/%s", event, eventTags);
        if(event != null) {
            // Resolves eventDateTime from the event, or to now when there is no event, before the
            // header is formatted.
            setEventDateTime(event);
            if(event.getNote() != null) {
                noteEdit.setText(event.getNote());
            }
        } else {
            setEventDateTime(null);
        }
        setEventDateTime();

        initialStamp = buildDateKey();
        if(eventTags != null) {
            for (EventTag et : eventTags) {
                final Tag tag = et.getTag();
                tagsLayout.addTag(tag);
            }
        }

        // The date is editable only without an ECG. It is shown in the editable color, and the
        // header opens the picker.
        if (ecgRowId == -1) {
            final int grey = getResources().getColor(Colors.editableDate);
            dayText.setTextColor(grey);
            dateText.setTextColor(grey);
            timeText.setTextColor(grey);

            findViewById(ResourceIds.dateTimePanel).setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View view) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // The picker takes a zero-based month, so 1 is subtracted here and added back
                    // below.
                    DateTimePickerDialog newFragment = DateTimePickerDialog.newInstance(
                            eventDateTime.getYear(),
                            eventDateTime.getMonthOfYear() - 1,
                            eventDateTime.getDayOfMonth(),
                            eventDateTime.getHourOfDay(),
                            eventDateTime.getMinuteOfHour(),
                            new DateTimePickerDialog.OnDateTimeSetListener() {
                                @Override
                                public void onDateTimeSet(int year, int month, int day, int hour, int minute) {
                                    final DateTime possibleDateTime = new DateTime(year, month + 1, day, hour, minute);
                                    // A time in the future is replaced by now, so an event can
                                    // never be dated later than the moment it is picked.
                                    if (possibleDateTime.isAfterNow()) {
                                        eventDateTime = DateTime.now();
                                    } else {
                                        eventDateTime = possibleDateTime;
                                    }
                                    setEventDateTime();
                                }
                            });
                    newFragment.show(transaction, "date_and_time");
                }
            });
        }

        // In edit mode, the tags and note as displayed now become the baseline for
        // updateDoneButton.
        if (isEditMode) {
            initialTags = tagsLayout.getTags();
            originalNote = noteEdit.getText().toString().trim();
        }
    }

    private void showEcgStatusBadge(EcgRecord ecgRecord) {

        // An empty mapped string means no badge is shown.
        String tag = getString(DeterminationMapper.INSTANCE.getRecordAnalysisTag(ecgRecord));
        if (tag == null || TextUtils.isEmpty(tag)) {
            return;
        }
        ViewUtils2.setVisible(statusBadge);
        ViewUtils2.setGone(statusIcon);
        // The transcription label is shown only for records flagged isHealthKit.
        if (ecgRecord.isHealthKit) {
            ViewUtils2.setVisible(transcriptionLabel);
        } else {
            ViewUtils2.setGone(transcriptionLabel);
        }
        statusBadge.setText(DeterminationMapper.INSTANCE.getRecordAnalysisTag(ecgRecord));

        // apply per-result background drawable
        final int backgroundId = DeterminationMapper.INSTANCE.getRecordAnalysisColor(ecgRecord);
        statusBadge.setBackgroundResource(backgroundId);


        // setPadding takes pixel values, so these numbers are applied as pixels.
        final int dp_15 = 15;
        final int dp_10 = 10;
        // set base padding
        statusBadge.setPadding(dp_15, dp_10, dp_15, dp_10);
    }

    private void loadEventTags(final com.evdabex.data.models.Event event) {
        Logger2.debug("getEventTags(): New ECG? %b New Event? %b, Event Record %s, ECG Record %s",
                isNewEcg, isNewEvent, this.event, ecgRecord);
        // Queries tags by the event's local id on the io scheduler, wraps each one in an EventTag,
        // collects them into one list, and delivers it on the main thread. Errors are only logged.
        eventDisposable = tagDao.getTagsByEventLocalId(event.getLocalId())
                .map(tag-> createEventTag(event,tag))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toList()
                .subscribe(eventTags -> onEventTagsLoaded(event, eventTags), TagsAndNoteActivity::logEventTagError);

    }

    private static void logEventTagError(Throwable error) throws Exception {
        Logger2.error(error, "Could not loadEventTags for event!");
    }

    private static EventTag createEventTag(com.evdabex.data.models.Event event, Tag tag) throws Exception {
        EventTag eventTag = new EventTag(tag.getId(), event.getLocalId());
        eventTag.setTag(tag);
        return eventTag;
    }

    /**
     * Stores the list, attaches it to the event, rebuilds the event's tag string, redraws the
     * event, and re-evaluates the voice note controls.
     */
    private void onEventTagsLoaded(com.evdabex.data.models.Event event, List<EventTag> eventTags) throws Exception {
        Logger2.debug("Loaded EventTags %s", eventTags);
        this.eventTags = eventTags;
        event.setTags(eventTags);
        event.generateTagString();
        updateEventView(event, eventTags);
        updateVoiceNoteButtons();
    }

    private void setEventDateTime(com.evdabex.data.models.Event event) {
        if (event != null) {
            eventDateTime = DateTimeUtil.eventDateTime(event);
        } else {
            eventDateTime = DateTime.now();
        }
    }

    private void loadTagCategories() {
        Logger2.debug("loadTagsForCategories()");
        // Tries the database first. If it emits nothing, it switches to the refresh path. Each
        // pair becomes a category holding its tags, and the full list is delivered on the main
        // thread. Any error shows a toast and closes the screen.
        loadDisposable = loadTagsFromDb()
            .switchIfEmpty(loadTagsAfterRefresh())
            .map(tagPair->{
                TagCategory tagCategory = tagPair.first;
                tagCategory.setTags(tagPair.second);
                return tagCategory;
            })
            .toList()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onCategoriesLoaded, this::onLoadTagsError);

    }


    /**
     * Ends the screen, because without categories no tags can be picked.
     */
    private void onLoadTagsError(Throwable error) throws Exception {
        Logger2.error(error, "loadTags(): load error!");
        Toast.makeText(this, Strings.tagsLoadError, Toast.LENGTH_SHORT).show();
        finish();
    }

    private Flowable<Pair2<TagCategory,List<Tag>>> loadTagsFromDb() {
        // Loads the tags of each category and appends the recent-tags pseudo category when it has
        // tags. sorted waits for all items, then orders them by display index ascending. For
        // example, indexes 3, 1, 2 give 1, 2, 3.
        return tagDao.getTagCategories()
                .flatMapSingle(category -> loadTagsForCategory(category))
                .concatWith(loadRecentTags().toFlowable())
                .sorted((left, right)->{
                    Integer leftDisplayIndex = left.first.getDisplayIndex();
                    Integer rightDisplayIndex = right.first.getDisplayIndex();
                    return leftDisplayIndex - rightDisplayIndex;
                })
                .doOnNext(pair-> Logger2.debug("TagCategory Loaded: %s", pair))
                .subscribeOn(Schedulers.io());
    }

    private void onCategoriesLoaded(List<TagCategory> tagCategories) throws Exception {
        // Ignored once the activity is finishing. setViewPager is called again after the adapter
        // changes so the tab strip picks up the new pages.
        if (!isFinishing()) {
            if (tagsPagerAdapter != null && tabStrip != null) {
                tagsPagerAdapter.setCategories(tagCategories);
                //update triangle indicator
                tabStrip.setViewPager(tagsPager);
                this.tagCategories = tagCategories;
            }
        }
    }

    private Maybe<Pair2<TagCategory,List<Tag>>> loadRecentTags() {
        // An empty recent list is filtered out, so the Maybe completes empty and adds no category.
        return tagDao.getRecentTags()
                .toList()
                .filter(tags-> !tags.isEmpty())
                .map(tags-> new Pair2<>(TagCategory.createRecentTagsCategory(this), tags))
                .subscribeOn(Schedulers.io());
    }

    private SingleSource<Pair2<TagCategory,List<Tag>>> loadTagsForCategory(TagCategory category) {
        return tagDao.getTagsForCategory(category.getCatId())
                .toList()
                .map(tagList-> pairCategory(category, tagList))
                .subscribeOn(Schedulers.io());
    }

    private Flowable<Pair2<TagCategory,List<Tag>>> loadTagsAfterRefresh() {
        // Shows the loading dialog on the main thread, refreshes all data, and loads from the
        // database again. If that still yields nothing, an IOException ends the chain with an
        // error, which closes the screen. The dialog is dismissed when the chain completes or
        // fails.
        return Completable.fromAction(() -> showLoadingDialog())
                .subscribeOn(AndroidSchedulers.mainThread())
                .andThen(syncRepo.refreshAllData())
                .andThen(loadTagsFromDb())
                .switchIfEmpty(Flowable.error(new IOException("Could not load Tags after Refreshing")))
                .doOnTerminate(() -> dismissLoadingDialog())
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    private void showLoadingDialog() {
        // Uses the activity's own dialog field. Cancelling it finishes the activity.
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(this, Styles.progressDialogTheme);
            progressDialog.setMessage(getString(Strings.loadingTags));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(dialog -> onProgressCancelled(dialog));
            progressDialog.show();
        }
    }

    private void onProgressCancelled(DialogInterface dialog) {
        finish();
    }

    private void dismissLoadingDialog() {
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private static Pair2<TagCategory,List<Tag>> pairCategory(TagCategory category, List<Tag> tags) throws Exception {
        return new Pair2<TagCategory,List<Tag>>(category,tags);
    }

    /**
     * Whether an ECG row id or a heart rate was passed in.
     */
    private boolean hasEcgData() {
        return ecgRowId != -1 || heartRate != 0;
    }

    private void dismissKeyboard(final View view) {
        final InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Hides the keyboard for the given view's window. The overlay is then hidden unless the
        // activity is finishing.
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        // hide the overlay
        if (!this.isFinishing() && overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
    }

    private void notifyFragmentTagUpdated(Tag tag) {
        // Only a TagCategoryFragment on the current page is told about the tag. Any other page
        // type is ignored.
        Fragment fragment = tagsPagerAdapter.getFragmentAt(tagsPager.getCurrentItem());
        if (!(fragment instanceof TagCategoryFragment)) {
            return;
        }
        ((TagCategoryFragment) fragment).setPendingTag(tag);
    }

    private void showDiscardDialog(final boolean isEdit) {
        new AlertDialog.Builder(this)
                .setMessage(getString(isEdit ? Strings.discardChangesMessage : Strings.discardNewMessage))
                .setPositiveButton(Strings.discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For a new ECG, discarding still runs the profile save, which then starts
                        // SaveDetailsTask. Setting tagsAttached first makes that task skip the
                        // tags. In other modes the screen finishes with RESULT_OK and a custom
                        // transition.
                        if (isNewEcg) {
                            tagsAttached = true;
                            triggerDefaultUserSave();
                        } else {
                            finishWithResult();
                            overridePendingTransition(AttrIds.enterTransition, AttrIds.exitTransition);
                        }
                    }
                })
                .setNegativeButton(Strings.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Joins the three header texts with underscores as date_day_time. Comparing two such keys
     * detects a changed date or time.
     */
    private String buildDateKey() {
        StringBuilder b = new StringBuilder();
        b.append(readText(dateText)).append('_');
        b.append(readText(dayText)).append('_');
        b.append(readText(timeText));
        return b.toString();
    }

    private String readText(TextView text) {
        return text.getText().toString().trim();
    }

    private void startSaveTask() {
        // A new task is created each time because an AsyncTask instance can be executed only once.
        new SaveDetailsTask().execute();
    }

    private void setActionEnabled(final boolean enabled) {
        if (enabled) {
            actionButton.setTextColor(getResources().getColor(Colors.actionEnabled));
        } else {
            actionButton.setTextColor(getResources().getColor(Colors.actionDisabled));
        }
        // new events can always be saved
        boolean ok = enabled || isNewEvent;
        actionButton.setEnabled(ok);
    }

    private void setRecordingControls(boolean recordingNeeded) {
        // true swaps the info panes for the voice note pane. Its button records the dismissal and
        // switches back.
        if(recordingNeeded) {
            // show voice note pane, hide info pane
            ViewUtils2.setGone(findViewById(ResourceIds.infoPane));
            ViewUtils2.setGone(findViewById(ResourceIds.infoDetails));
            ViewUtils2.setVisible(findViewById(ResourceIds.voiceNotePane));
            // dismiss the voice note prompt
            findViewById(ResourceIds.voiceNoteButton).setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View view) {
                    voiceNotePrompted = true;
                    setRecordingControls(false);
                }
            });
        } else {
            ViewUtils2.setVisible(findViewById(ResourceIds.infoPane));
            ViewUtils2.setVisible(findViewById(ResourceIds.infoDetails));
            ViewUtils2.setGone(findViewById(ResourceIds.voiceNotePane));
        }
    }

    private void updateVoiceNoteButtons() {
        if (ecgRecord != null && event != null) {
            // The prompt appears only when the note is empty, the tags are loaded and empty, audio
            // is pending upload or present without a transcription, and the user has not dismissed
            // it before.
            if (TextUtils.isEmpty(event.getNote()) && eventTags != null && eventTags.isEmpty()) {
                if ((ecgRecord.transcriptionStatus == TranscriptionStatus.NEED_UPLOAD ||
                        ecgRecord.hasAudioFile) && !ecgRecord.hasAudioTranscription) {
                    if(!voiceNotePrompted) {
                        // this is a new or empty ecg, show voice note controls, hide info pane
                        setRecordingControls(true);
                    }
                }
            }
            // The play button is hidden when there is no audio file, or when there is neither a
            // note nor a transcription. Otherwise both play views open the audio player fragment
            // on the back stack.
            if ((TextUtils.isEmpty(event.getNote()) && !ecgRecord.hasAudioTranscription) || !ecgRecord.hasAudioFile) {
                ViewUtils2.setGone(findViewById(ResourceIds.voicePlayButton));
            } else {
                ViewUtils2.setVisible(findViewById(ResourceIds.voicePlayButton));
                final ClickListener listener = new ClickListener() {
                    @Override
                    public void doClick(View view) {
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.add(ResourceIds.fragmentContainer, AudioPlayerFragment.newInstance(ecgRecord.getRecordId()));
                        transaction.addToBackStack("voiceplayerfragment");
                        transaction.commit();
                    }
                };

                findViewById(ResourceIds.voicePlayButton).setOnClickListener(listener);
                findViewById(ResourceIds.voicePlayIcon).setOnClickListener(listener);
            }
        }
    }


    private void finishWithResult() {
        // Marks the timed event as Save and ends it, then returns RESULT_OK to the caller.
        final TrackedEvent timedEvent = AnalyticsTracker.getTimedEvent(mixpanelName);
        if (timedEvent != null) {
            timedEvent.setStringProperty("Result", "Save");
            AnalyticsTracker.endTimedEvent(timedEvent.getEventName());
        }
        setResult(RESULT_OK);
        finish();
    }

    private void triggerDefaultUserSave() {
        // The profile save runs on a plain thread and reports back through runOnUiThread in
        // DefaultUserSaver.
        new Thread(new DefaultUserSaver(this, ecgRowId)).start();
    }


    /**
     * Reports the names of the saved, non-deleted tags and the set of their category names, so
     * duplicate names collapse. For example, A and B in one category and a deleted C give tags [A,
     * B] and one category name.
     */
    private void logSavedTags(Collection<Tag> tagsSaved) {
        final TrackedEvent timedEvent = AnalyticsTracker.getTimedEvent(mixpanelName);
        if (timedEvent == null) {
            Logger2.warn("No Save Recording Event to report");
            return;
        }
        // return tags saved, tag categories selected
        final JSONArray tagsArray = new JSONArray();
        Set<String> tagsCategories = new HashSet<String>();
        for (Tag tag : tagsSaved) {
            if (tag.isDeleted()) {
                continue;
            }
            tagsArray.put(tag.getName());
            for (TagCategory category : tagCategories) {
                if (category.getCatId().equals(tag.getCatId())) {
                    tagsCategories.add(category.getName());
                }
            }
        }
        timedEvent.setArrayProperty("tags saved", tagsArray);
        timedEvent.setArrayProperty("tag category", new JSONArray(tagsCategories));
    }

}
