/*
 * Shows one stored blood pressure reading and lets the user star it, add or edit a note, delete
 * it, or open a linked ECG. launch passes only the client uuid. The reading is read once from a
 * database cursor on an io thread, and every change goes through bindItem for the views and
 * saveItem for storage. bpItem is the shared state: the text watcher, the star toggle and delete
 * all change it before saveItem writes it locally, uploads it and writes the mapped result back.
 * Tooltip status from the view model, together with the current determination, decides whether a
 * low or crisis balloon appears.
 */
package com.evdabex.aliveecg.presenter.bp;

import app.dialog2.MessageDialog;
import app.dialog2.MessageDialog2;
import app.data.EcgCursorFactory;
import app.repository.BpRepository;
import app.util2.ClickListener;
import app.util2.DateTimeUtil;
import com.evdabex.telekardia.utils.AppUtils;
import analytics.AnalyticsTracker;
import styles.AlertIconStyle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.TaskStackBuilder;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.aliveecg.BloodPressureDetermination;
import com.evdabex.aliveecg.EcgRecord;
import com.evdabex.aliveecg.EcgReviewActivity;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.AttrIds;
import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.IdResources;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import app.attrs.StringIds;
import com.evdabex.aliveecg.bluetooth.IxdadexDeviceLabels;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.ui.bp.BpLegend;
import com.evdabex.aliveecg.kardiav2.ui.bp.viewmodel.ToolTipHandlerViewModel;
import com.evdabex.data.BpPostItem;
import com.evdabex.data.models.BloodPressureTruRead;
import com.evdabex.data.models.BpDatabaseItem;
import com.evdabex.ecg.record.ConsumerEkgActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.skydoves.balloon.Balloon;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.Nullable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;

public class BpDetailActivity extends BpDetailBaseActivity {

    /**
     * Only the client uuid goes into the intent, and onCreate reloads the record from the database
     * by that uuid, so the other fields of item are not passed on.
     */
    public static void launch(Context context, BpDatabaseItem item) {
        Intent intent = new Intent(context, BpDetailActivity.class);
        intent.putExtra("client uuid", item.getClientUuid());
        context.startActivity(intent);
    }

    //region UI Elements
    View levelView;
    TextView statusText;
    TextView levelText;
    TextView readingText;
    TextView pulseText;
    SimpleDraweeView pulseIcon;
    TextView noteText;
    TextView noteLabel;
    TextView noteHintText;
    EditText noteEdit;
    TextView dateText;
    TextView deviceText;
    TextView truReadText;

    ImageView backButton;
    Button saveButton;
    Button deleteButton;
    Button editButton;
    Button starButton;
    Button unstarButton;

    /**
     * Each group is shown or hidden as a unit by bindItem.
     */
    Group truReadGroup;
    Group irregularGroup;
    View anchorView;
    ViewGroup crisisGroup;

    Button learnMoreButton;
    Button irregularInfoButton;

    ImageView irregularIconButton;

    /**
     * Set by each bindItem call and read by onResume and onToolTip. It stays null until the first
     * bind, so onResume asks for tooltip status only after a reading is shown.
     */
    private BloodPressureDetermination determination;

    /**
     * Supplies the cursor for the first load, so it must be set before onCreate takes the branch
     * that reads from the database.
     */
    public EcgCursorFactory database;

    /**
     * Holds either the first load or the latest save. saveItem replaces the reference, and
     * onDestroy disposes whatever it holds last.
     */
    private Disposable subscription;

    //endregion

    // Data
    @Nullable
    private BpDatabaseItem bpItem;
    /**
     * Built lazily by showLowTip and reused later. onStop dismisses it if it is showing.
     */
    private Balloon lowBalloon;
    private Balloon crisisBalloon;
    private ToolTipHandlerViewModel toolTipViewModel;
    /**
     * Only one progress dialog is tracked at a time, through showProgress and dismissProgress.
     */
    private Dialog progressDialog;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityBpDetail);
        handleEdgeToEdgeContent(findViewById(ResourceIds.rootContent));

        // Each status that arrives calls onToolTip. showTip reads determination, so a status only
        // leads to a balloon after bindItem has run.
        toolTipViewModel = new ViewModelProvider(this).get(ToolTipHandlerViewModel.class);
        toolTipViewModel.getToolTipStatus().observe(this, this::onToolTip);
        //region Find views

        levelView = findViewById(ResourceIds.levelView);
        statusText = (TextView) findViewById(ResourceIds.statusText);
        levelText = (TextView) findViewById(ResourceIds.levelText);
        readingText = (TextView) findViewById(ResourceIds.readingText);
        pulseText = (TextView) findViewById(ResourceIds.pulseText);
        pulseIcon = (SimpleDraweeView) findViewById(ResourceIds.pulseIcon);
        dateText = (TextView) findViewById(ResourceIds.dateText);
        editButton = (Button) findViewById(ResourceIds.editButton);
        backButton = (ImageView) findViewById(ResourceIds.backButton);
        unstarButton = (Button) findViewById(ResourceIds.unstarButton);
        starButton = (Button) findViewById(ResourceIds.starButton);
        deleteButton = (Button) findViewById(ResourceIds.deleteButton);
        noteText = (TextView) findViewById(ResourceIds.noteText);
        noteLabel = (TextView) findViewById(ResourceIds.noteLabel);
        noteHintText = (TextView) findViewById(ResourceIds.noteHintText);
        noteEdit = (EditText) findViewById(ResourceIds.noteEdit);
        deviceText = (TextView) findViewById(ResourceIds.deviceText);
        truReadText = (TextView) findViewById(ResourceIds.truReadText);
        irregularInfoButton = (Button) findViewById(ResourceIds.irregularInfoButton);

        saveButton = (Button) findViewById(ResourceIds.saveButton);
        truReadGroup = (Group) findViewById(ResourceIds.truReadGroup);
        irregularGroup = (Group) findViewById(ResourceIds.irregularGroup);
        irregularIconButton = (ImageView) findViewById(ResourceIds.irregularIconButton);
        anchorView = findViewById(ResourceIds.anchorView);
        crisisGroup = (ViewGroup) findViewById(ResourceIds.crisisGroup);
        learnMoreButton = (Button) findViewById(ResourceIds.learnMoreButton);
        final TextView readingGuideText = (TextView) findViewById(ResourceIds.readingGuideText);
        // The crisis guide string is stored as HTML and turned into styled text before display.
        readingGuideText.setText(AppUtils.fromHtml(getString(StringResources.hypertensiveCrisisText)));

        //endregion

        // initialize/inflate the state of the view.
        if (savedInstanceState != null && savedInstanceState.containsKey("bp_item")) {
            //region  Restore an existing activity
            timber.log.Timber.d("Restoring state.  Fetching BP Item from state");
            // Restoring from the saved parcel skips the database read and the fade-in, and
            // levelView is not made transparent on this path.
            bpItem = savedInstanceState.getParcelable("bp_item");
            bindItem(bpItem);
            timber.log.Timber.d("Init with BP Detail item %s", String.valueOf(bpItem));
            //endregion
        } else {
            //region  Set activity to initial state
            timber.log.Timber.d("Initial state");
            // The uuid from launch is captured by the loadItem lambda below.
            String clientUuid = getIntent().getStringExtra("client uuid");
            // Set transparent so it stays invisible until onItemLoaded animates alpha back to 1.
            levelView.setAlpha(0.0f);
            // take(1) stops after the first mapped row, so later database changes to this reading
            // do not rebind the screen. singleElement turns that into a Maybe whose success calls
            // onItemLoaded on the main thread.
            subscription = database.observeEcgRows(
                    () -> loadItem(clientUuid)
            )
            .subscribeOn(Schedulers.io())
            .map(BpDatabaseItem::from)
            .take(1L)
            .observeOn(AndroidSchedulers.mainThread())
            .singleElement()
            .subscribe(this::onItemLoaded);
            //endregion
        }

        //region  Register click listeners
        backButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                finish();
            }
        });

        saveButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                // A note save closes the screen once the save either finishes or fails.
                saveItem(StringResources.savingNote, true);
            }
        });

        deleteButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                // Nothing is deleted until the user confirms in the dialog.
                showDeleteDialog();
            }
        });

        unstarButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                // Both star buttons call toggleStar, and bindItem shows only the one that matches
                // isStarred.
                toggleStar();
            }
        });

        starButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                toggleStar();
            }
        });

        editButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                enableNoteEditing();
            }
        });

        noteEdit.setOnKeyListener((v, keyCode, event) -> isEnterKey(v, keyCode, event));

        noteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit is copied into bpItem straight away, so a save sends the text on
                // screen. Edits made before the load finishes are dropped.
                if (bpItem != null) {
                    bpItem.setNote(s.toString());
                }
            }
        });

        learnMoreButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                // Opens a fixed external page about hypertensive crisis through AppUtils.openUrl.
                AppUtils.openUrl(
                        BpDetailActivity.this,
                        "https://www.heart.org/en/health-topics/high-blood-pressure/understanding-blood-pressure-readings/hypertensive-crisis-when-you-should-call-911-for-high-blood-pressure"
                );
            }
        });
        //endregion
    }


    // Consumes the enter key so the note stays on one line.
    private static boolean isEnterKey(final View v, final int keyCode, final KeyEvent event) {
        // The key action is not checked, so both the down and up events for Enter are consumed.
        // Any other key returns false and reaches the EditText as usual.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            return true;
        }

        return false;
    }


    /**
     * Unsubscribe when destroyed, so a load or save runs on while the screen is paused.
     */
    @Override
    protected void onDestroy() {
        // This field also holds the save started by saveItem. Destroying during a save disposes it
        // too, and then neither update callback runs.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            subscription = null;
        }
        super.onDestroy();
    }


    /**
     * Fetch the ViewModel data.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The first bindItem already requests the status, so this refreshes it only on later
        // resumes, once a reading has been bound.
        if (determination != null) {
            toolTipViewModel.loadToolTipStatus();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Balloons that are showing are dismissed when the screen stops. The next tooltip status
        // after a resume can show them again.
        if (lowBalloon != null && lowBalloon.isShowing()) {
            lowBalloon.dismiss();
        }

        if (crisisBalloon != null && crisisBalloon.isShowing()) {
            crisisBalloon.dismiss();
        }
    }

    /**
     * Sets the screen's views from item and updates determination. It is called on load, on
     * restore and after each star toggle, so every branch sets visibility both ways rather than
     * assuming an earlier state.
     */
    private void bindItem(BpDatabaseItem item) {

        // A null or empty ECG uuid means the reading has no linked ECG. This flag is captured for
        // the irregular-heartbeat dialog.
        final boolean missingEcg = TextUtils.isEmpty(item.getEkgUuid());
        final List<BloodPressureTruRead> truReads = item.getTruReads();

        if (item.getIrregularHeartbeat()) {
            irregularGroup.setVisibility(View.VISIBLE);
            // The listener is attached only when the irregular group is visible.
            irregularInfoButton.setOnClickListener(v -> showIrregularDialog(missingEcg, v));
        } else {
            irregularGroup.setVisibility(View.GONE);
        }

        // Hidden first and shown again only by the TruRead branch below, so a rebind never leaves
        // old TruRead rows visible.
        truReadGroup.setVisibility(View.GONE);

        if (item.isStarred()) {
            starButton.setVisibility(View.GONE);
            unstarButton.setVisibility(View.VISIBLE);
        } else {
            unstarButton.setVisibility(View.GONE);
            starButton.setVisibility(View.VISIBLE);
        }

        final String formattedDate = DateTimeUtil.formatDayDateTime(item.getDateTime());
        dateText.setText(formattedDate);

        // determine the bp level and bind the data.
        determination = item.getDetermination();
        levelView.setBackgroundResource(determination.getBackgroundResId());
        levelText.setText(determination.getLabelResId());

        // %.0f rounds to a whole number in the device locale. For example, 120.6 becomes 121 and
        // 79.4 becomes 79.
        final String systolic = String.format(Locale.getDefault(), "%.0f", item.getSystolic());
        final String diastolic = String.format(Locale.getDefault(), "%.0f", item.getDiastolic());


        readingText.setText(getString(StringResources.bpReadingFormat, systolic, diastolic));


        // A pulse of zero or below hides both the icon and the text.
        if (item.getPulse() > 0) {
            pulseIcon.setVisibility(View.VISIBLE);
            pulseText.setVisibility(View.VISIBLE);
            pulseText.setText(getString(StringResources.pulseFormat, String.format(Locale.getDefault(), "%.0f", item.getPulse())));
        } else {
            pulseText.setVisibility(View.GONE);
            pulseIcon.setVisibility(View.GONE);
        }

        // The irregular icon opens the legend screen whatever the irregular flag is.
        irregularIconButton.setOnClickListener(this::openLegend);

        // Bind user notes and choose the label of the edit button
        final String userNote = item.getNote();
        // With a note, the read-only text is shown and the editor is hidden. For a manual
        // recording, the button label set here is overwritten in the block below.
        if (userNote != null && !TextUtils.isEmpty(userNote)) {
            noteText.setText(userNote);
            noteLabel.setVisibility(View.VISIBLE);
            noteEdit.setVisibility(View.GONE);
            noteHintText.setVisibility(View.GONE);
            noteText.setVisibility(View.VISIBLE);

            if (!item.isManualRecording()) {
                editButton.setText(getString(StringResources.editNote));
            }
        } else {
            noteLabel.setVisibility(View.GONE);
            noteEdit.setVisibility(View.GONE);
            noteHintText.setVisibility(View.GONE);
            noteText.setVisibility(View.GONE);

            if (!item.isManualRecording()) {
                editButton.setText(getString(StringResources.addNote));
            }
        }

        // The status text comes from one of three sources. Manual entries get a fixed label.
        // Readings with TruRead data show the device model label. Other readings show source and
        // model only when the local name, source and model are all non-empty; otherwise statusText
        // keeps its earlier text.
        if (item.isManualRecording()) {
            // populate the textview with the source
            statusText.setText(StringResources.manualEntry);
            saveButton.setVisibility(View.GONE);
            noteEdit.setVisibility(View.GONE);
            editButton.setText(getString(StringResources.editDetails));
        } else if (truReads != null && !truReads.isEmpty()) {
            final String modelText = IxdadexDeviceLabels.getModelLabel(item.getDeviceModel());
            statusText.setText(modelText);
            deviceText.setText(modelText);

            String truReadFormat = getString(StringResources.truReadFormat);
            StringBuilder stringBuilder = new StringBuilder();
            // Puts a newline between entries and none after the last one. For example, three reads
            // give three lines with two separators.
            for (int i = 0; i < truReads.size(); i++) {
                stringBuilder.append(truReads.get(i).formatTruReadString(truReadFormat));
                if (i + 1 < truReads.size()) {
                    stringBuilder.append('\n');
                }
            }
            truReadText.setText(stringBuilder.toString());

            truReadGroup.setVisibility(View.VISIBLE);
        } else {
            if (!item.isManualRecording() && !TextUtils.isEmpty(item.getLocalName())) {
                // populate the textview with the device source & model
                final String manufacturer = item.getSource();
                final String model = item.getDeviceModel();
                if (!TextUtils.isEmpty(manufacturer) && !TextUtils.isEmpty(model)) {
                    statusText.setText(
                            getString(StringResources.sourceModelFormat, manufacturer, model));
                }
            }
        }

        // Requests tooltip status after determination is set, so onToolTip sees the current level.
        toolTipViewModel.loadToolTipStatus();

        // Only the CRISIS level shows the emergency guide and its link.
        if (determination == BloodPressureDetermination.CRISIS) {
            crisisGroup.setVisibility(View.VISIBLE);
        } else {
            crisisGroup.setVisibility(View.GONE);
        }


    }


    /**
     * Marks the item deleted and saves it, which ends the activity once the save completes or
     * fails.
     */
    private void deleteItem() {
        if (bpItem == null) {
            // The item has not been loaded yet.
            return;
        }
        // saveItem calls showProgress again, which dismisses this dialog and opens a new one with
        // the same text.
        showProgress(StringResources.deletingReading);

        bpItem.setDeleted(true);
        saveItem(StringResources.deletingReading, true);
    }

    /**
     * Manual recordings are edited on the recording screen, reached with the same client uuid, and
     * this screen then finishes. Other readings switch to in-place note editing with only the save
     * button left.
     */
    private void enableNoteEditing() {
        if (bpItem == null) {
            // The item has not been loaded yet.
            return;
        }
        if (bpItem.isManualRecording()) {
            timber.log.Timber.d("Navigate user to update details");
            Intent intent = new Intent(BpDetailActivity.this, RecordBloodPressureActivity.class);
            intent.putExtra("intent_key_bp_uuid", bpItem.getClientUuid());
            startActivity(intent);
            finish();

        } else {
            noteLabel.setVisibility(View.VISIBLE);
            noteEdit.setVisibility(View.VISIBLE);
            noteHintText.setVisibility(View.VISIBLE);
            noteText.setVisibility(View.GONE);

            editButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
            // Filling the editor fires the text watcher, which writes the same note back into
            // bpItem.
            noteEdit.setText(bpItem.getNote());
        }
    }

    private void showDeleteDialog() {
        // The dialog is built with no positive action. Its positive button is then replaced below
        // with a red label wired to onDeleteConfirmed.
        MessageDialog2 alert = MessageDialog2.createWithTwoButtons(
                this, StringResources.deleteDialogTitle, StringResources.deleteDialogMessage,
                AlertIconStyle.WARNING, DrawableResources.iconDelete, StringResources.delete, null,
                StringResources.cancel, null);

        final ForegroundColorSpan redKanji = new ForegroundColorSpan(getResources().getColor(StringIds.destructiveColor));
        final SpannableString deleteKanji = new SpannableString(getString(StringResources.delete));
        // The span covers the whole label, from index 0 to its length.
        deleteKanji.setSpan(redKanji, 0, deleteKanji.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        alert.setPositiveButton(deleteKanji, this::onDeleteConfirmed);
        alert.show();
    }

    // Save after changing the starred state and rebind the item to change the ui.
    private void toggleStar() {

        if (bpItem != null) {
            // The views are rebound before the save starts, so the star buttons switch at once.
            // Passing false keeps the screen open after the save.
            bpItem.setStarred(!bpItem.isStarred());

            bindItem(bpItem);
            saveItem(StringResources.updatingStar, false);
        }
    }


    private void dismissProgress() {
        // Clearing the field makes repeated calls harmless.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Builds a two-screen stack: the main screen at the bottom with the clear-task flag, and the
     * ECG screen on top, told through its pending extra to open the history tab.
     */
    private static void openHome(final View v) {
        final Intent intent = new Intent(v.getContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        TaskStackBuilder.create(v.getContext())
                .addNextIntent(intent)
                .addNextIntent(new Intent(v.getContext(), ConsumerEkgActivity.class)
                        .putExtra(ConsumerEkgActivity.pendingExtraKey, AnalyticsTracker.historyTabName))
                .startActivities();
    }

    /**
     * The view's context must be an AppCompatActivity because it is cast to one to reach the
     * fragment manager. The dialog is made non-cancelable, and the callback it is given opens
     * home.
     */
    private static void showIrregularDialog(final boolean missingEcg,
                                            final View v) {
        MessageDialog dialog = new MessageDialog(v.getContext(),
                AppUtils.ihbDialogContent(missingEcg),
                () -> openHome(v));
        dialog.setCancelable(false);
        dialog.show(((AppCompatActivity) v.getContext()).getSupportFragmentManager(), "Ihb Dialog");
    }

    private void openLegend(View v) {
        startActivity(new Intent(BpDetailActivity.this, BpLegend.class));
    }

    //region Data binding

    private void onDeleteConfirmed(DialogInterface dialogInterface, int which) {
        deleteItem();
    }

    /**
     * The status records which tooltips were already seen, and showTip skips those.
     */
    private void onToolTip(ToolTipHandlerViewModel.NewBpToolTipStatus status) {
        showTip(determination, status.isCrisisToolTipShown(), status.isLowBpToolTipShown());
    }

    private Cursor loadItem(final String clientUuid) throws Exception {
        return database.getBpRecordByUuid(clientUuid);
    }

    /**
     * Keeps the loaded item as bpItem, binds it, and fades levelView in from the transparent state
     * set in onCreate.
     */
    private void onItemLoaded(final BpDatabaseItem item) throws Exception {
        bpItem = item;
        timber.log.Timber.d("Loaded BP item %s", String.valueOf(item));
        bindItem(bpItem);
        levelView.animate().alpha(1.0f).start();
    }


    /**
     * Used by saveItem so that a failure while fetching shared records becomes an item, which
     * ignoreElements then drops, and the save still runs.
     */
    private static BpDatabaseItem emptyItemOnError(final Throwable t) throws Exception {
        return new BpDatabaseItem();
    }

    /**
     * Called for each item the save stream emits. The first concat part emits none, so only the
     * written record is logged here.
     */
    private static void onItemUpdated(BpDatabaseItem item) throws Exception {
        timber.log.Timber.d("Successfully updated record: %s", item);
    }


    /**
     * Even on failure the progress dialog closes and, when requested, the activity finishes, so a
     * failed delete or note save still leaves the screen.
     */
    private void onUpdateError(final boolean finishActivityOnSuccess, final Throwable t)
            throws Exception {
        timber.log.Timber.e(t, "Something happened while trying to update :(");
        dismissProgress();
        if (finishActivityOnSuccess) {
            finish();
        }
    }

    private void onUpdateSuccess(final boolean finishActivityOnSuccess) throws Exception {
        timber.log.Timber.d("Successfully updated recording");
        dismissProgress();
        if (finishActivityOnSuccess) {
            finish();
        }
    }

    /**
     * The pair holds the ECG record first and its over-read orders second.
     */
    private static void openEcgReview(final Activity activity,
                                      final BpDatabaseItem item,
                                      final Pair pair) throws Exception {
        EcgRecord ecg = (EcgRecord) pair.first;
        List events = (List) pair.second;
        // Checks run in order. A deleted ECG gives the unavailable message. Next, an ECG recorded
        // on basic with no local copy and a null or empty event list gives the not-downloaded
        // message. Anything else opens the review screen for the reading's ECG uuid.
        if (ecg.deleted) {
            // The associated ECG was deleted.
            // Show a generic error message
            new AlertDialog.Builder(activity)
                    .setMessage(StringResources.ecgUnavailable)
                    .setPositiveButton(StringResources.ok, null)
                    .create()
                    .show();
        } else if (ecg.recordedOnBasic &&
                !ecg.basicLocalStorage &&
                (events == null || events.isEmpty())) {
            new AlertDialog.Builder(activity)
                    .setMessage(StringResources.ecgNotDownloaded)
                    .setPositiveButton(StringResources.ok, null)
                    .create()
                    .show();

        } else {
            final Intent i = new Intent(activity, EcgReviewActivity.class);
            i.putExtra("ekg_uuid", item.getEkgUuid());
            activity.startActivity(i);
            // Custom enter and exit animations replace the default transition into the review
            // screen.
            activity.overridePendingTransition(AttrIds.enterAnimation, AttrIds.exitAnimation);
        }

    }

    /**
     * Any load error, not only a missing record, ends in the same unavailable message.
     */
    private static void showEcgError(final Activity activity, final Throwable t) throws Exception {
        timber.log.Timber.e(t, "Error getting EKG object");
        new AlertDialog.Builder(activity)
                .setMessage(StringResources.ecgUnavailable)
                .setPositiveButton(StringResources.ok, null)
                .create()
                .show();
    }

    /**
     * The caller owns the returned Disposable and has to dispose it when the activity goes away.
     * Results arrive on the main thread and either open the review or show the error.
     */
    public static Disposable showLinkedEcg(final BpDatabaseItem item,
                                           final Activity activity) {
        return AppUtils.loadEcgWithEvents(item.getEkgUuid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> openEcgReview(activity, item, pair),
                        t -> showEcgError(activity, t));
    }
    //endregion

    //region  "Tool tips"

    private void showTip(BloodPressureDetermination determination, boolean isCrisisShown, boolean isLowShown) {
        // At most one tooltip is chosen. LOW shows the low balloon unless it was already seen,
        // CRISIS does the same for the crisis balloon, and other levels show nothing.
        if (determination == BloodPressureDetermination.LOW && !isLowShown) {
            showLowTip();
        } else if (determination == BloodPressureDetermination.CRISIS && !isCrisisShown) {
            showCrisisTip();
        }
    }

    private void showCrisisTip() {

        // The balloon is built once and reused. All dismiss-on-touch options are off, so only its
        // close button or onStop hides it.
        if (crisisBalloon == null) {
            crisisBalloon = new Balloon.Builder(this)
                    .setLayout(LayoutIds2.tooltipCrisis)
                    .setArrowSizeResource(IdResources.tooltipArrowSize)
                    .setArrowOrientation(com.skydoves.balloon.ArrowOrientation.TOP)
                    .setArrowPositionRules(com.skydoves.balloon.ArrowPositionRules.ALIGN_ANCHOR)
                    .setArrowPosition(.2f)
                    .setCornerRadiusResource(IdResources.tooltipWidth)
                    .setMarginLeft(16)
                    .setMarginRight(16)
                    .setMarginTop(16)
                    .setMarginBottom(16)
                    .setWidthRatio(1f)
                    .setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, StringIds.tooltipBackground))
                    .setIsVisibleOverlay(true)
                    .setOverlayShape(
                            new com.skydoves.balloon.overlay.BalloonOverlayRoundRect(10f, 10f))
                    .setOverlayColorResource(StringIds.tooltipOverlayColor).setBalloonAnimation(com.skydoves.balloon.BalloonAnimation.FADE)
                    .setLifecycleOwner(this)
                    .setDismissWhenClicked(false)
                    .setDismissWhenOverlayClicked(false)
                    .setDismissWhenShowAgain(false)
                    .setDismissWhenTouchOutside(false)
                    .build();

        }


        // Listeners are set each time the balloon is about to show. A call while it is already
        // visible does nothing.
        if (!crisisBalloon.isShowing()) {
            crisisBalloon.getContentView().findViewById(ResourceIds.tooltipLegendLink).setOnClickListener(
                    new ClickListener() {
                        @Override
                        public void doClick(final View view) {
                            startActivity(new Intent(BpDetailActivity.this, BpLegend.class));
                        }
                    });

            crisisBalloon.getContentView().findViewById(ResourceIds.tooltipCloseButton)
                    .setOnClickListener(new ClickListener() {
                        @Override
                        public void doClick(final View view) {
                            crisisBalloon.dismiss();
                            // Dismisses the balloon, then passes the fixed id 7 to
                            // setToolTipShown.
                            toolTipViewModel.setToolTipShown(7);
                        }
                    });

            crisisBalloon.showAlignBottom(anchorView);
        }
    }


    private void showLowTip() {
        // Built with the same settings as the crisis balloon except for its layout.
        if (lowBalloon == null) {

            lowBalloon = new Balloon.Builder(this)
                    .setLayout(LayoutIds2.tooltipLowBp)
                    .setArrowSizeResource(IdResources.tooltipArrowSize)
                    .setArrowOrientation(com.skydoves.balloon.ArrowOrientation.TOP)
                    .setArrowPositionRules(com.skydoves.balloon.ArrowPositionRules.ALIGN_ANCHOR)
                    .setArrowPosition(.2f)
                    .setCornerRadiusResource(IdResources.tooltipWidth)
                    .setMarginLeft(16)
                    .setMarginRight(16)
                    .setMarginTop(16)
                    .setMarginBottom(16)
                    .setWidthRatio(1f)
                    .setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, StringIds.tooltipBackground))
                    .setIsVisibleOverlay(true)
                    .setOverlayShape(
                            new com.skydoves.balloon.overlay.BalloonOverlayRoundRect(10f, 10f))
                    .setOverlayColorResource(StringIds.tooltipOverlayColor)
                    .setBalloonAnimation(com.skydoves.balloon.BalloonAnimation.FADE)
                    .setLifecycleOwner(this)
                    .setDismissWhenClicked(false)
                    .setDismissWhenOverlayClicked(false)
                    .setDismissWhenShowAgain(false)
                    .setDismissWhenTouchOutside(false)
                    .build();
        }

        if (!lowBalloon.isShowing()) {

            lowBalloon.getContentView().findViewById(ResourceIds.tooltipLegendLink).setOnClickListener(
                    new ClickListener() {
                        @Override
                        public void doClick(final View view) {
                            startActivity(new Intent(BpDetailActivity.this, BpLegend.class));
                        }
                    });

            lowBalloon.getContentView().findViewById(ResourceIds.tooltipCloseButton)
                    .setOnClickListener(
                            new ClickListener() {
                                @Override
                                public void doClick(final View view) {
                                    lowBalloon.dismiss();
                                    // Dismisses the balloon, then passes the fixed id 6 to
                                    // setToolTipShown.
                                    toolTipViewModel.setToolTipShown(6);
                                }
                            });

            lowBalloon.showAlignBottom(anchorView);
        }
    }


    /**
     * Dismisses any earlier dialog first, so the field never loses track of one that is still
     * showing.
     */
    private void showProgress(final int resourceId) {
        dismissProgress();
        progressDialog = AppUtils.showProgressDialog(this, resourceId);
    }

    /**
     * bpItem must already be loaded, because it is marked dirty before anything else. The concat
     * first waits for getSharedRecords to finish, ignoring its items and turning an error into an
     * ignored item. The second part then writes bpItem locally, uploads it as a BpPostItem, maps
     * the response through mapClean and writes that result again. Completion calls onUpdateSuccess
     * and any error calls onUpdateError.
     */
    private void saveItem(final int resourceId, final boolean finishActivityOnSuccess) {

        showProgress(resourceId);
        bpItem.setDirty(true);

        subscription = Flowable.concat(
                BpRepository.getInstance(this).getSharedRecords()
                        .onErrorReturn(BpDetailActivity::emptyItemOnError)
                        .ignoreElements()
                        .toFlowable(),

                Flowable.just(bpItem)
                        .doOnNext(BpRepository.getInstance(this)::writeDb)
                        .map(BpPostItem::new)
                        .compose(BpRepository.BpSyncHelper::uploadAndMap)
                        .compose(BpRepository.BpSyncHelper::mapClean)
                        .doOnNext(BpRepository.getInstance(this)::writeDb)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
        ).subscribe(
                BpDetailActivity::onItemUpdated,
                t -> onUpdateError(finishActivityOnSuccess, t),
                () -> onUpdateSuccess(finishActivityOnSuccess));
    }
}
