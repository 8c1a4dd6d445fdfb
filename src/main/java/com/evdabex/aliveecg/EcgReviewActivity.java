/*
 * Shows one stored ECG record and the actions on it. A Room-backed cursor loader supplies rows;
 * onLoadFinished finds the row whose id or uuid matches the intent, reads it into ecgRecord, and
 * updateView redraws every view from it. Star, invert and filter taps write the change first
 * (through dao or AppUtils) and then restart loader 0, so the screen is rebuilt from the database.
 * The loader is destroyed in onPause and restarted in onResume, where overread eligibility is also
 * fetched with RxJava and stored before another reload. Sending to EMR goes through a details
 * screen when patient fields are missing; the send resumes in onPostResume after that screen
 * returns RESULT_OK.
 */
package com.evdabex.aliveecg;

import app.attrs.DimenIds;
import app.resources2.StyleIds;
import app.attrs.DrawableIds;
import app.attrs.StringIds;
import app.util2.ClickListener;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.ui.clinicianreview.ClinicianReviewActivity;
import com.evdabex.aliveecg.kardiav2.ui.determination.DeterminationActivity;
import com.evdabex.commonresources.view.EcgBadge;
import com.evdabex.overread.AnalysisOrder;
import com.evdabex.overread.AnalysisReportActivity;

import analytics.AnalyticsTracker;
import analytics.AnalyticsTracker.TrackedEvent;
import com.evdabex.telekardia.utils.AppUtils;
import analytics.DeterminationMapper;
import analytics.ViewUtils2;

import app.database.wrapper.AliveDaoFacade;
import app.util2.DateTimeUtil;

import database.loader.RoomCursorLoader;

import drawables.CommonDrawables;

import logging.Logger2;

import format.DateFormatter;

import share.ShareMenu;

import com.evdabex.telecommunication.ColorIds;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.joda.time.DateTime;

/**
 * Loader callbacks deliver the record cursor, and SendTaskCallbacks receives the outcome of the
 * SendToEmrDialogFragment that sendToEmr shows.
 */
public class EcgReviewActivity extends EcgReviewBaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor>,
        SendToEmrDialogFragment.SendTaskCallbacks {
    /**
     * Intent extra holding the record uuid. onLoadFinished falls back to it, matched
     * case-insensitively, when a row's _id differs from rowId.
     */
    public static final String KEY_ECG_UUID = "ekg_uuid";
    private static final String KEY_QUERY = "query";
    /**
     * Row id extra read from the intent in onCreate. A value in saved state takes precedence. It
     * is also passed to EcgDetailsActivity for validation.
     */
    private static final String KEY_ROW_ID = "rowid";
    private static final String TAG_SEND_TO_EMR = "SendToEMRTask";

    public static final String KEY_MUSCLEFILTER = "musclefilter";
    public static final String KEY_SHOW_EMR = "show_ehr";
    public static final String KEY_NEW = "new";
    /**
     * Request codes are told apart in onActivityResult: the details screen defers a send, and the
     * tags prompt returns to home.
     */
    public static final int REQUEST_CODE_DETAILS_LOAD = 1;
    public static final int REQUEST_CODE_PROMPT_FOR_TAGS = 2;

    /**
     * Name of the analytics timed event. onResume starts it and onDestroy ends it, and click
     * handlers add counts to it only while it exists. The same string is passed as the source to
     * the share menu and to clinician review.
     */
    private static final String ECG_REVIEW = "ECG Review";

    /**
     * Set to true on the details intent when it is opened to fill patient fields missing before a
     * send.
     */
    public static final String KEY_SEND_TO_EMR_VALIDATION = "send_to_emr_validation";

    // Renders ECG strips off the main thread.
    private static final Executor ecgExecutor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        // Counter shared by every thread this factory creates. The pre-increment makes the first
        // thread EcgProcessor-1 and the second EcgProcessor-2.
        int count = 0;

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "EcgProcessor-" + ++count);
        }
    });

    private boolean drawerOpen = false;
    /**
     * -1 means no row is chosen yet. The value comes from the intent, then from saved state, and
     * after each load from the loaded record, so later reloads match by id.
     */
    private long rowId = -1L;
    /**
     * Created empty in onCreate and refilled in place by readFromCursor on each load. Until a
     * matching row loads, its fields keep their defaults.
     */
    private EcgRecord ecgRecord;
    public AliveDaoFacade dao;
    private DateTime recordDate;
    private String ekgUuid;
    private String searchQuery;

    private EcgStripViewOld stripView;

    /**
     * Pixel translation read from a dimension resource. onPostCreate places the sheet there, and
     * the slide methods animate between it and 0.
     */
    private int sheetHiddenOffset;

    private View sendToEmrButton;
    private View sheetView;
    private View overreadButton;
    private View drawerHint;
    private View drawerPanel;
    private TextView dayText;
    private TextView dateText;
    private TextView timeText;
    private TextView drawerStatus;
    private LinearLayout analysisContainer;
    private TextView analysisLabel;
    private TextView analysisText;
    private TextView filterText;
    private ImageView inversionIcon;
    private ImageView starIcon;
    private ImageView overreadIcon;
    private TextView overreadCount;
    private EcgBadge metricBadge;
    private EcgBadge hrvBadge;
    private TextView drawerToggleText;
    /**
     * True only when AliveECGApp.DEBUG and the test_mode preference are both set. onCreate and
     * onResume recompute it, and bindFilterToggle overwrites it.
     */
    private boolean testMode = false;
    private boolean muscleFilter;
    private boolean filterApplied;
    private boolean starred;
    private ViewGroup tutorialContainer;
    private boolean tutorialVisible = false;
    private boolean showEhr = false;
    /**
     * Held true while updateView recomputes filterApplied. The invert and filter click handlers
     * return early while it is set.
     */
    private boolean updating = false;
    /**
     * Filled by the eligibility lookup in onResume. updateView shows the overread button only when
     * this and the profile's auto-overread flag are both true.
     */
    private boolean overreadsAllowed = false;
    private Disposable overreadSubscription;
    /**
     * Null until the first load. Each updateView rebuilds it from the cursor, and the overread
     * button and share menu read it.
     */
    private List<AnalysisOrder> overreadList = null;
    /**
     * Set when the details screen returns RESULT_OK and cleared in onPostResume. Deferring the
     * send lets the dialog fragment be shown once the activity has resumed, not during
     * onActivityResult.
     */
    private boolean sendAfterResume = false;
    private boolean controlsLocked = false;

    /**
     * Main-thread handler used for the delayed re-enable. onDestroy clears all its callbacks so
     * the runnable never touches views after destruction.
     */
    final Handler handler = new Handler();
    /**
     * A single shared instance, so removeCallbacks can cancel a pending re-enable before a new one
     * is posted.
     */
    private final Runnable reenableRunnable =
            new Runnable() {
                @Override
                public void run() {
                    enableControls();
                }
            };
    /**
     * Registered in onCreate for the local "PDF_SHARING" action and unregistered in onDestroy.
     * Intents that are null, or that arrive while finishing, are ignored.
     */
    private final BroadcastReceiver pdfShareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent == null) {
                return;
            }
            if (!isFinishing()) {
                ShareMenu.handleSharePdf(EcgReviewActivity.this, intent);
            }
        }
    };

    /**
     * Starts from the sheet's current translation, so reversing mid-slide continues from where the
     * sheet is. It moves to sheetHiddenOffset over 200 ms.
     */
    private void slideSheetDown() {
        float from = sheetView.getTranslationY();
        float towards = sheetHiddenOffset;
        ObjectAnimator anim = ObjectAnimator.ofFloat(sheetView, "translationY", from, towards);
        anim.setDuration(200);
        anim.start();
    }

    /**
     * Translation 0 is the sheet's laid-out, fully shown position.
     */
    private void slideSheetUp() {
        float from = sheetView.getTranslationY();
        ObjectAnimator anim = ObjectAnimator.ofFloat(sheetView, "translationY", from, 0);
        anim.setDuration(200);
        anim.start();
    }

    /**
     * Locks the overread button and strip view for 800 ms. Removing any pending runnable first
     * restarts the window: calls at 0 ms and 500 ms re-enable at 1300 ms, not at 800 ms.
     */
    private void disableControlsTemporarily() {
        overreadButton.setClickable(false);
        stripView.setEnabled(false);
        controlsLocked = true;
        handler.removeCallbacks(reenableRunnable);
        handler.postDelayed(reenableRunnable, 800);
    }

    /**
     * Replaces overreadSubscription, which onPause disposes. The lookup runs on the io scheduler,
     * and its Boolean result reaches showShareMenuFor on the main thread.
     */
    private void startEmrSubscription() {
        overreadSubscription = ShareMenu.loadOverreadTypes()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(showMenu -> showShareMenuFor(showMenu),
                        error -> logShareTypesError(error));
    }

    private void enableControls() {
        overreadButton.setClickable(true);
        stripView.setEnabled(true);
        controlsLocked = false;
    }

    /**
     * CLEAR_TOP finishes the activities stacked above an existing MainActivity instead of adding a
     * second copy.
     */
    private void openHome() {
        final Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Called from onPostCreate. When the "launched from push" flag is true and extras exist, every
     * extra is forwarded to AnalysisReportActivity.
     */
    private void openReportFromPush() {
        if (getIntent() == null) {
            return;
        }
        if (getIntent().getBooleanExtra("launched from push", false) && getIntent().getExtras() != null) {
            final Intent intent = new Intent(EcgReviewActivity.this, AnalysisReportActivity.class);
            intent.putExtra("launched from push", true);
            intent.putExtras(getIntent().getExtras());
            startActivity(intent);
        }
    }

    /**
     * A null record falls back to the current time, so the date views always receive a value
     * before updateDateViews formats them.
     */
    private void setRecordDate(final EcgRecord record) {
        if (record != null) {
            recordDate = DateTimeUtil.fromRecord(record);
        } else {
            recordDate = DateTime.now();
        }
        updateDateViews();
    }

    /**
     * The invert button is hidden only for a non-null record from the triangle-six device. A null
     * record keeps it visible.
     */
    private void updateUndeterminedView(final EcgRecord record) {
        if (record == null || !record.isTriangleSixDevice()) {
            findViewById(ResourceIds.invert_button).setVisibility(View.VISIBLE);
        } else {
            findViewById(ResourceIds.invert_button).setVisibility(View.GONE);
        }
    }

    /**
     * Declared to throw so it fits an RxJava Consumer. overreadList is passed as it stands and is
     * null before the first load.
     */
    private void showShareMenuFor(final Boolean show) throws Exception {
        ShareMenu.showShareMenu(this, ecgRecord, ECG_REVIEW, show, overreadList);
    }

    /**
     * A failed lookup is only logged, and no share menu is shown.
     */
    private static void logShareTypesError(final Throwable error) throws Exception {
        Logger2.error(error, "Could not look up user's overread types.  Assuming none.");
    }

    /**
     * Stores the flag, then restarts the loader so updateView applies the new value to the
     * overread button.
     */
    private void onOverreadEligibility(final Boolean isAutomatedEligible) throws Exception {
        overreadsAllowed = isAutomatedEligible;
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    private static void logEligibilityError(final Throwable error) throws Exception {
        Logger2.error(error, "Could not look up user's overread types.  Assuming none.");
    }

    /**
     * An order with an empty publicId is logged and skipped. Otherwise the order id and the ECG
     * server id travel as extras, with a custom transition.
     */
    private void openOrderReport(final AnalysisOrder ao, final String ekgPublicId) {
        final String orderPublicId = ao.publicId;
        if (orderPublicId.isEmpty()) {
            Logger2.info("Order without public ID");
            return;
        }
        final Bundle b = new Bundle();
        b.putString("order_public_id", orderPublicId);
        b.putString("ecg_public_id", ekgPublicId);
        final Intent intent = new Intent(this, AnalysisReportActivity.class);
        intent.putExtras(b);
        startActivity(intent);
        overridePendingTransition(AnimIds.report_enter, AnimIds.report_exit);
    }

    private void startDeterminationActivity() {
        startActivity(new Intent(this, DeterminationActivity.class));
    }

    public void onSendToEmrClicked(final EcgRecord record) {
        if (ecgRecord != null && ecgRecord.rowId == record.rowId) {
            // Missing last or first name, a birth date of Long.MIN_VALUE, or gender equal to 2
            // routes to the details screen with the validation flag. A RESULT_OK from that screen
            // then triggers the send. The method acts only when record is non-null and has the
            // same id as the loaded record.
            if ((ecgRecord.lastName == null || ecgRecord.lastName.isEmpty())
                    || (ecgRecord.firstName == null || ecgRecord.firstName.isEmpty())
                    || (ecgRecord.dob == Long.MIN_VALUE)
                    || (ecgRecord.gender == 2)) {
                final Intent intent = new Intent(this, EcgDetailsActivity.class);
                intent.putExtra(KEY_ROW_ID, ecgRecord.rowId);
                intent.putExtra(EcgReviewActivity.KEY_SEND_TO_EMR_VALIDATION, true);
                startActivityForResult(intent, REQUEST_CODE_DETAILS_LOAD);
            } else {
                sendToEmr();
            }
            // Both branches then lock the overread button and strip view for 800 ms.
            disableControlsTemporarily();

        }
    }

    /**
     * No active connected network gives a short toast and sends nothing. With a network, a record
     * whose rowId is -1 is also skipped.
     */
    private void sendToEmr() {
        final ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        final boolean isConnected = activeNetwork != null
                && activeNetwork.isConnected();
        if (isConnected) {
            if (ecgRecord != null && ecgRecord.rowId != -1) {
                // The dialog takes a Long array, so the single row id is wrapped in a one-element
                // list and converted.
                final ArrayList<Long> list = new ArrayList<>();
                list.add(ecgRecord.rowId);
                final SendToEmrDialogFragment newFragment = new SendToEmrDialogFragment();
                newFragment.setRecordIds(list.toArray(new Long[list.size()]));
                newFragment.show(getSupportFragmentManager(), TAG_SEND_TO_EMR);
            }
        } else {
            Toast.makeText(this, StringIds.no_network_connection, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A count above 1 selects the plural message. A count of 1 or 0 selects the singular one. Home
     * is then opened with CLEAR_TOP.
     */
    @Override
    public void onSendSucceeded(int numOfRecords) {
        final int message = numOfRecords > 1 ? StringIds.records_sent : StringIds.record_sent;
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

        // return to MainActivity
        final Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Shows the integer value and rebinds the click on every call. A tap adds analytics only while
     * the timed event exists, and always opens BfxActivity.
     */
    private void updateHrv(int bpm) {
        hrvBadge.setValue(String.valueOf(bpm));
        hrvBadge.setOnClickListener(
                new ClickListener() {
                    @Override
                    public void doClick(View v) {
                        TrackedEvent timedEvent = AnalyticsTracker.getTimedEvent(ECG_REVIEW);
                        if (timedEvent != null) {
                            timedEvent.incrementProperty("Bfx Info Tapped Fron ECG Review", 1);
                            AnalyticsTracker.trackBfxInfoTapped();
                        }
                        startActivity(new Intent(EcgReviewActivity.this, BfxActivity.class));
                    }
                });
    }

    private void updateMetric(float metric) {
        metricBadge.setValue(AppUtils.formatHeartRate(metric));
    }

    /**
     * The day label shows the "today" string for the current date and otherwise the three-letter
     * weekday. The date label uses month, day and year, and the time label uses the 12-hour clock
     * with AM/PM.
     */
    private void updateDateViews() {
        final DateFormatter dayFormat = DateFormatter.forPattern("EEE");
        final DateFormatter dateFormat = DateFormatter.forPattern("MMM d, yyyy");
        final DateFormatter timeFormat = DateFormatter.forPattern("h:mm a");
        String text = DateTimeUtil.isToday(recordDate) ? getString(StringIds.today) : dayFormat.format(recordDate);
        dayText.setText(text);
        dateText.setText(dateFormat.format(recordDate));
        timeText.setText(timeFormat.format(recordDate));
    }

    /**
     * Stores tm into testMode. When it is true, filterApplied copies muscleFilter. It then binds
     * the filter button's click.
     */
    private void bindFilterToggle(final boolean tm) {
        testMode = tm;
        if (testMode) {
            filterApplied = muscleFilter;
        }

        findViewById(ResourceIds.filter_button)
                .setOnClickListener(
                        new ClickListener() {
                            @Override
                            public void doClick(View v) {
                                if (updating) {
                                    return;
                                }
                                if (ecgRecord == null) {
                                    return;
                                }
                                EcgReviewActivity.this.rowId = ecgRecord.rowId;
                                // Toggles the filter: an enhanced record gets type 0, and any
                                // other gets 1.
                                final int filterType = !ecgRecord.isEnhancedFilter() ? 1 : 0;
                                ecgRecord.filterType = filterType;
                                Logger2.debug("EcgReviewActivitysetTestMode");
                                // The database write runs on a new thread, off the main thread. It
                                // passes the new type, the current UTC time in milliseconds and
                                // rowId.
                                new Thread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                dao.updateFilterStatus(ecgRecord.filterType, 1,
                                                        "1", "0", DateTimeUtil.nowUtc().getMillis(), rowId
                                                );
                                            }
                                        }).start();
                                // Reloads the record so updateView shows the new filter label and
                                // strip.
                                getSupportLoaderManager().restartLoader(0, null, EcgReviewActivity.this);

                                TrackedEvent timedEvent = AnalyticsTracker.getTimedEvent(ECG_REVIEW);
                                if (timedEvent != null) {
                                    timedEvent.incrementProperty("Toggled Filter", 1);
                                }
                            }
                        });

    }

    /**
     * Does nothing before a record exists. Otherwise it counts the event and starts clinician
     * review with the record and source name.
     */
    private void openClinicianReview() {
        if (ecgRecord == null) {
            return;
        }
        TrackedEvent timedEvent = AnalyticsTracker.getTimedEvent(ECG_REVIEW);
        if (timedEvent != null) {
            timedEvent.incrementProperty("ECG Analysis Opened from ECG Review", 1);
        }
        ClinicianReviewActivity.Companion.start(this, ecgRecord, ECG_REVIEW);
    }

    /**
     * Expects ecgRecord already filled from the cursor's current row. The cursor itself is read
     * only by AnalysisOrder.fromCursor further down.
     */
    private void updateView(Cursor cursor) {
        if (ecgRecord == null) {
            Logger2.warn("updateView(): Not ready");
            return;
        }

        Logger2.debug("updateView(): Finding %s", ecgRecord.uuid);

        updateUndeterminedView(ecgRecord);
        setRecordDate(ecgRecord);
        updateMetric(ecgRecord.heartRate);
        int hrvBpm = ecgRecord.hrv;
        // The HRV badge needs three things: the profile's hrvAlgorithm flag, the hrv_detector
        // preference (default true), and an hrv value above 0. An hrv of 0 hides the badge.
        boolean isHrvDetectionEnabled = AppPreferencesActivity.getDefaultPrefs().getBoolean("hrv_detector", true);
        if (UserProfile.load().hrvAlgorithm && isHrvDetectionEnabled && hrvBpm > 0) {
            updateHrv(hrvBpm);
        } else {
            ViewUtils2.setGone(hrvBadge);
        }
        setStarred(ecgRecord.starred);

        // Both analysis views are hidden first, so only the branch below can reveal one. A mapped
        // string that is empty leaves both hidden.
        ViewUtils2.setGone(analysisLabel);
        ViewUtils2.setGone(analysisContainer);

        // A non-empty appleDetermination string uses the determination tag, shown in
        // analysisContainer. Otherwise the analysis tag and its color go on analysisLabel, which
        // opens DeterminationActivity when tapped.
        if (!TextUtils.isEmpty(ecgRecord.appleDetermination)) {
            final String text = getString(DeterminationMapper.INSTANCE.getAppleDeterminationTag(
                    ecgRecord.resolveDetermination(),
                    ecgRecord.heartRate
            ));
            if (!TextUtils.isEmpty(text)) {
                analysisText.setText(text);
                ViewUtils2.setVisible(analysisContainer);
            }
        } else {
            analysisLabel.setTypeface(AliveECGApp.getRegularTypeface());
            analysisLabel.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    startDeterminationActivity();
                }
            });
            final String text = getString(DeterminationMapper.INSTANCE.getRecordAnalysisTag(ecgRecord));
            if (!TextUtils.isEmpty(text)) {
                ViewUtils2.setVisible(analysisLabel);
                analysisLabel.setText(text);
                analysisLabel.setBackgroundResource(DeterminationMapper.INSTANCE.getRecordAnalysisColor(ecgRecord));
            }
        }

        rowId = ecgRecord.rowId;
        // While updating is set, filterApplied takes the inversion flag. Outside test mode it is
        // then replaced by whether the enhanced filter is active.
        updating = true;
        filterApplied = ecgRecord.inverted;
        if (!this.testMode) {
            filterApplied = ecgRecord.isEnhancedFilter();
        }
        updating = false;

        // Drawing stays off while the strip's settings change, and is turned back on just before
        // loadRecord.
        stripView.setDrawEnabled(false);
        inversionIcon.setImageResource(
                ecgRecord.inverted ? DrawableIds.ic_invert_on : DrawableIds.ic_invert_off);
        drawerToggleText.setText(
                ecgRecord.inverted ? StringIds.invert_on : StringIds.invert_off);
        stripView.setMuscleFilter(muscleFilter);
        // The filter button is hidden when no enhanced file exists for the uuid. Otherwise its
        // label names the current filter.
        if (!storage.FileStorage.getEnhancedAtcFile(ecgRecord.uuid).exists()) {
            findViewById(ResourceIds.filter_button).setVisibility(View.GONE);
        } else {
            filterText.setText(ecgRecord.isEnhancedFilter()
                    ? StringIds.filter_enhanced
                    : StringIds.filter_original);
        }

        overreadList = AnalysisOrder.fromCursor(cursor);
        // The button shows only when the profile allows auto-overread and overreadsAllowed is
        // true. With three orders the count reads "3"; with none the count is hidden and cleared.
        if (!UserProfile.load().isAutoOverreadAllowed() || !overreadsAllowed) {
            ViewUtils2.setGone(overreadButton);
        } else {
            ViewUtils2.setVisible(overreadButton);
            if (overreadList != null && overreadList.size() > 0) {
                ViewUtils2.setVisible(overreadCount);
                overreadCount.setText(Integer.toString(overreadList.size()));
                overreadIcon.setImageResource(CommonDrawables.ic_menu_bar_eye);
            } else {
                // Clear the interface.
                ViewUtils2.setGone(overreadCount);
                overreadCount.setText(null);
                overreadIcon.setImageResource(CommonDrawables.ic_menu_bar_eye);
            }
        }
        stripView.setDrawEnabled(true);
        // Strip rendering uses the shared two-thread executor, so at most two strips load
        // concurrently across instances of this screen.
        stripView.loadRecord(ecgRecord, ecgExecutor);
    }

    @Override
    public void onSendFailed(final String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * RESULT_OK from details defers the send to onPostResume. RESULT_OK from the tags prompt
     * returns home. Other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_DETAILS_LOAD) {
            if (resultCode == RESULT_OK) {
                sendAfterResume = true;
            }
        } else if (requestCode == REQUEST_CODE_PROMPT_FOR_TAGS && resultCode == RESULT_OK) {
            openHome();
        }
    }

    /**
     * The positive button sends the loaded record, so the row-id check in onSendToEmrClicked
     * passes. The negative button finishes the screen with a close transition.
     */
    public void showSendToEmrDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, StyleIds.alert_dialog_theme);
        alertDialogBuilder.setTitle(StringIds.send_to_emr_title);
        alertDialogBuilder.setMessage(StringIds.send_to_emr_message)
                .setPositiveButton(StringIds.send_to_emr_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onSendToEmrClicked(ecgRecord);
                    }
                });
        alertDialogBuilder.setNegativeButton(StringIds.send_to_emr_skip, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                EcgReviewActivity.this.finish();
                EcgReviewActivity.this.overridePendingTransition(AnimIds.close_enter, AnimIds.stay);

            }
        });

        alertDialogBuilder.show();
    }

    @Override
    public void onSendCancelled() {

    }

    /**
     * The first touch anywhere hides the tutorial and clears the flag. The event is still passed
     * on, so the touch also reaches the view under it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (tutorialVisible) {
            View tutorialView = findViewById(ResourceIds.tutorial_overlay);
            final Animation anim = AnimationUtils.loadAnimation(this, AnimIds.tutorial_out);
            anim.setStartOffset(1000);
            tutorialView.startAnimation(anim);
            tutorialView.setVisibility(View.GONE);
            tutorialVisible = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Analytics are counted only when s is true. The icon and the stored flag follow s in both
     * cases.
     */
    public void setStarred(boolean s) {
        if (s) {
            TrackedEvent timedEvent = AnalyticsTracker.getTimedEvent(ECG_REVIEW);
            if (timedEvent != null) {
                timedEvent.incrementProperty("Starred", 1);
                AnalyticsTracker.trackStarredEcg();
            }
            starIcon.setImageResource(DrawableIds.ic_star_filled);
        } else {
            starIcon.setImageResource(DrawableIds.ic_star_empty);
        }
        starred = s;
    }

    /**
     * When the show_ehr extra was true, back opens the send-or-skip dialog instead of leaving.
     */
    @Override
    public void onBackPressed() {
        if (showEhr) {
            showSendToEmrDialog();
        } else {
            super.onBackPressed();
            overridePendingTransition(0, AnimIds.back_exit);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        setContentView(LayoutIds.activity_ecg_review);
        handleEdgeToEdgeContent((ViewGroup) findViewById(ResourceIds.content_root));

        // Results arrive later through onLoadFinished, after the view fields below have been
        // assigned.
        getSupportLoaderManager().initLoader(0, null, this);

        findViewById(ResourceIds.back_button)
                .setOnClickListener(
                        new ClickListener() {
                            @Override
                            public void doClick(View v) {
                                onBackPressed();
                            }
                        });

        AnalyticsTracker.trackEvent("EKG Details Screen Viewed");

        overreadIcon = findViewById(ResourceIds.overread_icon);
        overreadCount = findViewById(ResourceIds.overread_count);
        overreadButton = findViewById(ResourceIds.overread_button);
        // Opens the first order's report when ShareMenu.canShareReport allows it, and otherwise
        // clinician review.
        overreadButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                if (ShareMenu.canShareReport(ecgRecord, overreadList)) {
                    openOrderReport(overreadList.get(0), ecgRecord.serverId);
                } else {
                    openClinicianReview();
                }
            }
        });
        if (!UserProfile.load().isAutoOverreadAllowed()) {
            ViewUtils2.setGone(overreadButton);
        }

        AppUtils.tintIcon((ImageView) findViewById(ResourceIds.back_button), ColorIds.icon_tint);

        TextView emrLabel = findViewById(ResourceIds.overread_label);
        emrLabel.setTypeface(AliveECGApp.getRegularTypeface());
        sendToEmrButton = findViewById(ResourceIds.share_button);
        // Each tap starts a fresh overread-type lookup, which ends by showing the share menu.
        sendToEmrButton.setOnClickListener(
                new ClickListener() {
                    @Override
                    public void doClick(View v) {
                        startEmrSubscription();
                    }
                });

        TextView emrStatusLabel = findViewById(ResourceIds.share_label);
        emrStatusLabel.setTypeface(AliveECGApp.getRegularTypeface());

        sheetHiddenOffset = getResources().getDimensionPixelSize(DimenIds.sheet_hidden_offset);

        dayText = findViewById(ResourceIds.day_text);
        dayText.setTypeface(AliveECGApp.getRegularTypeface());
        dateText = findViewById(ResourceIds.date_text);
        dateText.setTypeface(AliveECGApp.getBoldTypeface());
        timeText = findViewById(ResourceIds.time_text);
        timeText.setTypeface(AliveECGApp.getBoldTypeface());

        TextView sheetAnalysisLabel = findViewById(ResourceIds.details_title);
        sheetAnalysisLabel.setTypeface(AliveECGApp.getRegularTypeface());

        // The listener reads drawerHint, drawerPanel and drawerStatus only at click time, so
        // assigning them just below is enough. Each tap flips drawerOpen, slides the sheet and
        // swaps which panel is visible.
        findViewById(ResourceIds.drawer_toggle)
                .setOnClickListener(
                        new ClickListener() {
                            @Override
                            public void doClick(View v) {
                                if (drawerOpen) {
                                    drawerOpen = false;
                                    slideSheetDown();
                                    ViewUtils2.setVisible(drawerHint);
                                    drawerStatus.setText(getString(StringIds.drawer_closed_status));
                                    ViewUtils2.setInvisible(drawerPanel);
                                } else {
                                    drawerOpen = true;
                                    TrackedEvent timedEvent = AnalyticsTracker.getTimedEvent(ECG_REVIEW);
                                    if (timedEvent != null) {
                                        timedEvent.incrementProperty("Opened drawer", 1);
                                    }

                                    slideSheetUp();
                                    ViewUtils2.setVisible(drawerPanel);
                                    drawerStatus.setText(getString(StringIds.drawer_open_status));
                                    ViewUtils2.setInvisible(drawerHint);
                                }
                            }
                        });
        drawerHint = findViewById(ResourceIds.drawer_hint);
        drawerPanel = findViewById(ResourceIds.drawer_panel);

        drawerStatus = findViewById(ResourceIds.drawer_status);
        drawerStatus.setTypeface(AliveECGApp.getRegularTypeface());

        sheetView = findViewById(ResourceIds.bottom_sheet);

        inversionIcon = findViewById(ResourceIds.invert_icon);

        metricBadge = findViewById(ResourceIds.metric_badge);
        hrvBadge = findViewById(ResourceIds.hrv_badge);
        starIcon = findViewById(ResourceIds.star_icon);
        analysisLabel = findViewById(ResourceIds.analysis_label);
        analysisContainer = findViewById(ResourceIds.analysis_container);
        analysisText = findViewById(ResourceIds.analysis_text);

        // The icon flips right away. The database write follows on a new thread, storing 1 or 0
        // for the new starred value.
        findViewById(ResourceIds.star_button)
                .setOnClickListener(
                        new ClickListener() {
                            @Override
                            public void doClick(View v) {
                                setStarred(!starred);

                                new Thread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                final ContentValues ecg = new ContentValues();
                                                ecg.put("starred", starred ? 1 : 0);
                                                Logger2.debug("EcgReviewActivitymStarred,mEcgRec.id=" + starred + ecgRecord.rowId);
                                                Logger2.debug("EcgReviewActivityoncreate");
                                                dao.updateStarred(starred ? 1 : 0, ecgRecord.rowId
                                                );
                                            }
                                        }).start();
                            }
                        });

        // Flips the inversion flag, saves it by rowId, updates the icon and reloads so the strip
        // redraws inverted.
        findViewById(ResourceIds.invert_button)
                .setOnClickListener(
                        new ClickListener() {
                            @Override
                            public void doClick(View v) {
                                if (updating) {
                                    return;
                                }
                                if (ecgRecord == null) {
                                    return;
                                }
                                ecgRecord.inverted = !ecgRecord.inverted;
                                AppUtils.saveInversion(rowId, ecgRecord.inverted, EcgReviewActivity.this);
                                inversionIcon.setImageResource(ecgRecord.inverted ? DrawableIds.ic_invert_on : DrawableIds.ic_invert_off);
                                getSupportLoaderManager().restartLoader(0, null, EcgReviewActivity.this);
                                getSupportLoaderManager().restartLoader(0, null, EcgReviewActivity.this);

                                TrackedEvent timedEvent = AnalyticsTracker.getTimedEvent(ECG_REVIEW);
                                if (timedEvent != null) {
                                    timedEvent.incrementProperty("Toggled Inversion", 1);
                                }
                            }
                        });

        filterText = findViewById(ResourceIds.filter_text);
        drawerToggleText = findViewById(ResourceIds.invert_text);
        filterText.setTypeface(AliveECGApp.getRegularTypeface());
        drawerToggleText.setTypeface(AliveECGApp.getRegularTypeface());

        stripView = findViewById(ResourceIds.ecg_strip);

        SharedPreferences preferences = AppPreferencesActivity.getDefaultPrefs();
        testMode = AliveECGApp.DEBUG && preferences.getBoolean("test_mode", false);
        rowId = getIntent().getLongExtra(KEY_ROW_ID, -1L);
        ekgUuid = getIntent().getStringExtra(KEY_ECG_UUID);
        searchQuery = getIntent().getStringExtra(KEY_QUERY);
        showEhr = getIntent().getBooleanExtra(KEY_SHOW_EMR, false);
        if (searchQuery != null) {
            searchQuery = searchQuery.trim();
        }

        // Outside test mode the default is true. In test mode the tm_musclefilter preference
        // decides. An intent extra overrides either default.
        final boolean muscleFilterDefault = !testMode
                || preferences.getBoolean("tm_musclefilter", false);
        muscleFilter = getIntent().getBooleanExtra(KEY_MUSCLEFILTER, muscleFilterDefault);

        if (savedInstanceState != null) {
            rowId = savedInstanceState.getLong(KEY_ROW_ID, rowId);
        }
        bindFilterToggle(false);
        // An empty record lets onLoadFinished fill it in place. Handlers that check for null pass
        // once it exists.
        ecgRecord = new EcgRecord();

        // The tutorial shows once, when EMR status is 2 and the notice is not yet hidden. Hiding
        // the notice first keeps it from showing again.
        if (UserProfile.getEmrStatus() == 2 && !UserProfile.isEmrStatusHideNotice()) {
            // Remove future notifications.
            UserProfile.hideEmrStatusNotice();
            tutorialContainer = findViewById(ResourceIds.tutorial_container);
            getLayoutInflater().inflate(LayoutIds.ecg_review_tutorial, tutorialContainer, true);
            View tutorialView = findViewById(ResourceIds.tutorial_overlay);
            // Without a permanent menu key, the menu hint is removed and the text is swapped for
            // the no-menu version.
            if (!ViewConfiguration.get(this).hasPermanentMenuKey()) {
                // We don't have a menu button
                tutorialView.findViewById(ResourceIds.tutorial_menu_hint).setVisibility(View.GONE);
                TextView tutorialText = tutorialView.findViewById(ResourceIds.tutorial_text);
                tutorialText.setText(StringIds.tutorial_text_no_menu);
            }
            final Animation anim = AnimationUtils.loadAnimation(this, AnimIds.tutorial_in);
            anim.setStartOffset(500);
            tutorialView.startAnimation(anim);
            tutorialVisible = true;

        }
        // Runs only on first creation, so a recreated activity does not prompt again. All intent
        // extras are forwarded, plus KEY_NEW.
        if (savedInstanceState == null && getIntent().getBooleanExtra("prompt_for_details", false)) {
            // Requesting prompting.
            final Intent intent = new Intent(getBaseContext(), TagsAndNoteActivity.class);
            intent.putExtras(getIntent().getExtras());
            intent.putExtra(KEY_NEW, true);
            startActivityForResult(intent, REQUEST_CODE_PROMPT_FOR_TAGS);
            overridePendingTransition(AnimIds.prompt_enter, AnimIds.stay);
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(pdfShareReceiver, new IntentFilter("PDF_SHARING"));
        // Hidden at the end of onCreate. updateView decides visibility once eligibility and the
        // record have loaded.
        overreadButton.setVisibility(View.GONE);
    }

    /**
     * A non-empty query (trimmed in onCreate) selects the filtered query. Otherwise all records
     * with their orders are loaded.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        if (searchQuery != null && searchQuery.length() > 0) {
            return new RoomCursorLoader(getApplicationContext(), "ECG_RECORDS_WITH_ORDERS_WITH_FILTERS", searchQuery);

        } else {
            return new RoomCursorLoader(getApplicationContext(), "ECG_RECORDS_WITH_ORDERS", "");
        }

    }

    /**
     * The walk starts before the first row and stops at the first row whose _id equals rowId or
     * whose uuid matches ekgUuid. With three rows and a match on the second, the cursor stays on
     * the second.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Logger2.debug("onLoadFinished: Searching for Row ID %d and UUID %s", rowId, ekgUuid);
        if (cursor != null) {
            Logger2.debug("onLoadFinished: Cursor count %d", cursor.getCount());

            // Find the proper row.
            while (cursor.moveToNext()) {
                final long id = cursor.getLong(cursor.getColumnIndex("_id"));

                if (id == rowId) {
                    Logger2.debug("onLoadFinished: Found by Row ID %d", rowId);
                    invalidateOptionsMenu();
                    break;
                } else {
                    final String uuid =
                            cursor.getString(cursor.getColumnIndexOrThrow("uuid"));
                    if (uuid != null && uuid.equalsIgnoreCase(ekgUuid)) {
                        Logger2.debug("onLoadFinished: Found by UUID %s", ekgUuid);
                        invalidateOptionsMenu();
                        break;
                    }
                }
            }
            // With no match the loop ends after the last row, so isAfterLast returns early without
            // touching the views.
            if (cursor.getCount() == 0 || cursor.isAfterLast() || cursor.isBeforeFirst()) {
                Logger2.warn("onLoadFinished(): No ECG Record found");
                return;
            }
            // Storing the found id and uuid makes later reloads match on rowId directly.
            ecgRecord.readFromCursor(cursor);
            rowId = ecgRecord.rowId;
            ekgUuid = ecgRecord.uuid;
            Logger2.debug("onLoadFinished(): Ecg Record found");
            invalidateOptionsMenu();
            updateView(cursor);
        } else {
            Logger2.warn("updateView(): Cursor was unexpectedly null.");
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Disposing the lookup and destroying the loader stops callbacks while paused. onResume
     * restarts both.
     */
    @Override
    protected void onPause() {
        if (overreadSubscription != null && !overreadSubscription.isDisposed()) {
            overreadSubscription.dispose();
        }
        getSupportLoaderManager().destroyLoader(0);
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        sheetView.setTranslationY(sheetHiddenOffset);
        openReportFromPush();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Resume any actions from dialogs that were presented.
        if (sendAfterResume) {
            sendToEmr();
            sendAfterResume = false;
        }
    }

    /**
     * Outside test mode muscleFilter is forced to true on every resume, and the loader restarts
     * because onPause destroyed it.
     */
    @Override
    protected void onResume() {
        SharedPreferences preferences = AppPreferencesActivity.getDefaultPrefs();
        testMode = AliveECGApp.DEBUG && preferences.getBoolean("test_mode", false);
        if (!muscleFilter && !testMode) {
            muscleFilter = true;
        }
        getSupportLoaderManager()
                .restartLoader(0, null, EcgReviewActivity.this);
        // Looked up on every resume, as onPause disposes a lookup still running. Eligibility is
        // stored before the reload so updateView sees it. On error only a log is written, so
        // overreadsAllowed keeps its value and the overread button its state.
        overreadSubscription = ShareMenu.loadOverreadTypes()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isEligible -> onOverreadEligibility(isEligible),
                        error -> logEligibilityError(error));
        AnalyticsTracker.startTimedEvent(ECG_REVIEW);
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only the search query is written to saved state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_QUERY, searchQuery);
        super.onSaveInstanceState(outState);
    }

    /**
     * Clears pending re-enables, unregisters the PDF receiver and ends the timed event with Result
     * set to Close.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pdfShareReceiver);
        TrackedEvent timedEvent = AnalyticsTracker.getTimedEvent(ECG_REVIEW);
        if (timedEvent != null) {
            timedEvent.setStringProperty("Result", "Close");
            AnalyticsTracker.endTimedEvent(timedEvent.getEventName());
        }
        super.onDestroy();
    }
}
