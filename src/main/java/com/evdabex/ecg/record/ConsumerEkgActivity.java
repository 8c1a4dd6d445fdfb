/*
 * Runs the consumer EKG recording flow, driven by ViewTask values that ConsumerEkgViewModel
 * publishes through getTaskState and that handleUiTask turns into fragment swaps in one container,
 * launched screens or closing the activity. Once a result fragment is shown, showDemoRecordedBy
 * fills a "recorded by" spinner with the primary user, stored guests and a new-guest entry, and a
 * user-made pick restarts recording for that person through onRecordedByChanged. Screens started
 * for a result report back through onActivityResult, matched by the request codes the launch
 * methods pass (1, 2, 3, 9912, 795). A tour deep link bypasses the flow and shows only a result
 * fragment built from the intent extras. The three view models are created lazily and cached in
 * fields.
 */
package com.evdabex.ecg.record;

import payments.OnboardingCodeDialog;

import app.adapters.ModeSpinnerAdapter;
import app.adapters.RecordedByAdapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.activityresult.PassThroughIntentContract;
import app.dialog2.ActionDialog;
import app.dialog2.AppDialogs;
import app.data.EcgCursorFactory;
import app.util2.ClickListener;
import app.util2.UpSellNavigator;

import analytics.AnalyticsTracker;
import com.evdabex.telekardia.utils.AppUtils;
import analytics.DeterminationMapper;
import analytics.FlagHolder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import logging.Logger2;
import device.DeviceType;
import share.ShareMenu;

import com.evdabex.ai.AlgorithmDetermination;
import com.evdabex.ai.EvaluationResult;
import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.AttrIds;
import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.EcgDetailsActivity;
import com.evdabex.aliveecg.EcgRecord;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.deeplink.DeeplinkRouter;
import com.evdabex.aliveecg.deeplink.KardiaDeeplink;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.MainActivityViewModel;
import com.evdabex.aliveecg.kardiav2.ui.care.innercircle.NotifyInnerCircleActivity;
import com.evdabex.aliveecg.kardiav2.ui.clinicianreview.ClinicianReviewActivity;
import com.evdabex.aliveecg.kardiav2.viewmodel.SendReportViewModel;
import com.evdabex.data.local.model.EcgEntity;
import com.evdabex.data.local.model.EcgGuestUser;
import com.evdabex.data.local.model.EcgRecordedByData;
import com.evdabex.data.local.model.RecordedUserType;
import com.evdabex.data.models.Caregiver;
import com.evdabex.onboarding.EkgDeviceOnboardingActivity;
import com.evdabex.sync.SyncManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ConsumerEkgActivity extends HiltActivityBase {
    public static String pendingExtraKey = "";

    private Button actionButton;
    private Spinner recordedBySpinner;
    private View recordPanel;
    private View spinnerOverlay;
    /**
     * Latest caregiver list from SendReportViewModel, stored by setCaregivers; its size goes into
     * the notify-inner-circle analytics event. It stays null until the observer first delivers,
     * and on the tour path nothing fetches it.
     */
    private List<Caregiver> caregivers;
    /**
     * Set in onCreate for tour deep links; onDestroy reads it so that finishing a tour screen does
     * not end a record flow that was never started.
     */
    private boolean isTourLaunch = false;
    /**
     * Set on ACTION_DOWN and cleared by selectRecordedBy and after a handled pick, so
     * onItemSelected can tell a user's choice from a programmatic setSelection.
     */
    private boolean userTouchingSpinner = false;
    /**
     * Handed to every RecordFragment that addRecordFragment creates; onCreate copies it from the
     * intent extra named by pendingExtraKey.
     */
    private String intentSource = "";
    /**
     * Used in this activity only by showDemoRecordedBy, to look up overread orders for the
     * record's server id.
     */
    public EcgCursorFactory mEkgDatabase;
    private MainActivityViewModel mMainModel;
    private EcgMonitorViewModel mUbModel;
    private ConsumerEkgViewModel mRecordModel;


    /**
     * Builds the spinner entries in a fixed order: the primary user first, then one ExistingGuest
     * per stored entity with a non-empty first name, then a NewGuest entry last. With two stored
     * entities, one of them unnamed, the list is primary, one guest, new guest (three items).
     * Position 0 is therefore the primary user, which onActivityResult relies on when it calls
     * setSelection(0).
     */
    private List<EcgRecordedByData> getRecordedByOptions() {
        List<EcgRecordedByData> demoRecordedByOptions = new ArrayList<>();
        demoRecordedByOptions.add(new EcgRecordedByData(UserProfile.load().firstName, UserProfile.load().lastName, RecordedUserType.Primary, null));
        List<EcgEntity> guestData = mRecordModel.getEcgEntities();
        if (guestData != null) {
            for (EcgEntity ecgEntity : guestData) {
                //Ignore Blank Guest
                if (TextUtils.isEmpty(ecgEntity.getFirstname())) {
                    // Unnamed entities are left out so they don't show as blank rows;
                    // selectRecordedByForRecord maps a record with a blank first name to the
                    // NewGuest entry instead.
                    continue;
                }
                EcgGuestUser ecgGuestUser = new EcgGuestUser(ecgEntity.getDob(), ecgEntity.getFirstname(), ecgEntity.getLastname(), ecgEntity.getGender());
                demoRecordedByOptions.add(new EcgRecordedByData(ecgEntity.getFirstname(), ecgEntity.getLastname(), RecordedUserType.ExistingGuest, ecgGuestUser));
            }
        }
        // The NewGuest entry carries no guest details, so choosing it makes onRecordedByChanged
        // start a guest recording with a null guest user.
        demoRecordedByOptions.add(new EcgRecordedByData(getString(StringResources.newGuestLabel), null, RecordedUserType.NewGuest, null));
        return demoRecordedByOptions;
    }

    /**
     * Dispatches one task from the view model. The current record is read once at the top so
     * several cases can log its determination before they act; every case that reads it checks it
     * for null.
     */
    private void handleUiTask(ConsumerEkgViewModel.ViewTask task) {
        Logger2.d("Handling UI Task: %s", task);
        if (task == null) {
            Logger2.d("No task from ViewModel. Not started yet?");
            return;
        }
        EcgRecord ekgRecord = null;

        // getEcgLiveRecord itself may return null, so it is checked before getValue is called.
        if (getConsumerViewModel().getEcgLiveRecord() != null) {
            ekgRecord = getConsumerViewModel().getEcgLiveRecord().getValue();
        }
        switch (task) {
            case SHOW_RECORD:
                showRecordFragmentIfAbsent();
                break;
            case SHOW_CHANGE_DEVICE:
                startDeviceOnboarding();
                break;
            case SHOW_RECORD_SETTINGS:
                openRecordSettings();
                break;
            case SHOW_RESULT:
                showResultFragmentIfAbsent();
                break;
            case CHANGE_DEVICE:
                // Remove the record fragment to force re-creation.
                removeRecordFragment();
                // Restarts the flow with the device chosen in the debug preference, passing false
                // for configuration; because the old fragment was just removed, the next call adds
                // a fresh one built from the new config.
                getConsumerViewModel().startFlow(AppPreferencesActivity.getDebugEkgDevice(), false);
                showRecordFragmentIfAbsent();
                break;
            case SHOW_UNRECOVERABLE_ERROR:
                showUnrecoverableError();
                break;
            // Marks the daily task, starts a full sync whose errors are swallowed by
            // onErrorComplete, and broadcasts "streak_update" locally; with no break it then falls
            // into CANCEL_RECORDING and closes the screen too.
            case DONE:
                checkDailyTaskInDb(true);
                SyncManager.getInstance().startEverythingSync()
                        .onErrorComplete()
                        .subscribe();
                LocalBroadcastManager.getInstance(ConsumerEkgActivity.this).sendBroadcast(new Intent("streak_update"));
            case CANCEL_RECORDING:
                closeScreen();
                break;
            case SHOW_EDIT_EVENT:
                if (ekgRecord != null)
                    AnalyticsTracker.logEditEventTapped(ekgRecord.algorithmDetermination.getSerializedName());
                openEditEvent();
                break;
            case SHOW_HISTORY:
                openHistory();
                break;
            case SHOW_OVERREAD_ORDER:
                if (ekgRecord != null)
                    AnalyticsTracker.logOverreadTapped(ekgRecord.algorithmDetermination.getSerializedName());
                openOverread();
                break;
            case SHOW_NOTIFY_INNER_CIRCLE:
                if (ekgRecord != null)
                    AnalyticsTracker.logNotifyInnerCircleTapped(ekgRecord.algorithmDetermination.getSerializedName(), caregivers.size());
                openNotifyInnerCircle();
                break;
            case SHOW_SHARE_RESULT:
                // The share event is logged only when the record, its determination and that
                // determination's serialized name are all present; the PDF share runs either way.
                if (ekgRecord != null && ekgRecord.algorithmDetermination != null && ekgRecord.algorithmDetermination.getSerializedName() != null)
                    AnalyticsTracker.logShareTapped(ekgRecord.algorithmDetermination.getSerializedName());
                sharePdf();
                break;
            case TAG_NOTES_UPDATED:
                onRecordedByChanged();
                break;
            case USER_TYPE:
                // Opens details only when openDetailsIfFlagged's conditions hold, then falls into
                // default.
                openDetailsIfFlagged();
            default:
                break;
        }
    }

    /**
     * Returns true only when the profile country is storage-restricted and the
     * "disable_ekg_storage" preference is true. For an unrestricted country the preference is
     * never read, so a stored true still gives false.
     */
    private boolean isEkgStorageDisabled() {
        boolean isEkgStorageDisabled = false;
        UserProfile userProfile = new UserProfile().load2();
        if (AppUtils.isStorageRestrictedCountry(userProfile.country)) {
            SharedPreferences pref = AppPreferencesActivity.getDefaultPrefs();
            isEkgStorageDisabled = pref.getBoolean("disable_ekg_storage", false);
        }
        return isEkgStorageDisabled;
    }

    /**
     * With null extras nothing is added and the container stays empty; commit() applies the
     * replacement asynchronously.
     */
    private void showTourFragment(Bundle recordResultExtras) {
        if (recordResultExtras != null) {
            ConsumerEkgResultFragment fragment = ConsumerEkgResultFragment.newInstance(recordResultExtras);
            getSupportFragmentManager().beginTransaction().replace(ResourceIds.fragmentContainer, fragment).commit();
        }
    }

    private void showReportSentSnackBar() {
        String messageToShow = getString(StringResources.reportSentMessage);
        showSnackBarPositive(messageToShow, null, null);
    }

    private void showReportErrorSnackBar() {
        String messageToShow = getString(StringResources.reportErrorMessage);
        showSnackBarError(messageToShow, getString(StringResources.reportErrorAction), null);
    }

    /**
     * Registered as a field initializer because Activity Result launchers must be registered
     * before the activity is started; startInstantAnalysisUpsell hands it to the upsell flow. Only
     * RESULT_OK with the "KC_CODE_REDEEMED_SUCCESS" extra set to true leads to any action.
     */
    ActivityResultLauncher<Intent> redeemResultLauncher = registerForActivityResult(new PassThroughIntentContract(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                if (result.getData() != null && result.getData().getBooleanExtra("KC_CODE_REDEEMED_SUCCESS", false)) {
                    // The profile is reloaded here, so a change made by the redeem screen is seen;
                    // the view-model call runs only when the reloaded profile passes isKardiaCare,
                    // while the success snackbar shows in either case.
                    UserProfile userProfile = UserProfile.load();
                    if (userProfile.isKardiaCare()) {
                        getMainViewModel().subscribeNewUserSetting(9);
                    }
                    showSnackBarWithIcon(androidx.core.content.ContextCompat.getDrawable(ConsumerEkgActivity.this, DrawableResources.redeemSuccessIcon), getString(StringResources.kcCodeRedeemedMessage), null);
                }
            }
        }
    });

    /**
     * Display confirmation Dialog for exiting after an UnrecoverableError
     */
    private void showUnrecoverableError() {
        // One-button dialog; confirming it finishes the activity through exitOnDialogConfirm.
        new AlertDialog.Builder(this)
                .setMessage(StringResources.unrecoverableErrorMessage)
                .setPositiveButton(StringResources.okButtonLabel, (dialog, which) -> exitOnDialogConfirm(dialog, which))
                .create()
                .show();
    }

    /**
     * If user confirms viewing UnrecoverableError, exit activity.
     */
    private void exitOnDialogConfirm(DialogInterface dialog, int which) {
        // Finishing here reaches onDestroy with isFinishing true, which ends the record flow
        // unless this was a tour launch.
        finish();
    }

    private void openClinicianReview(EcgRecord ecgRecord) {
        // Request code 3 comes back to onActivityResult, which may lock the spinner and then
        // reports to onBackFromOverread.
        ClinicianReviewActivity.Companion.startForResult(this, ecgRecord, 3, AnalyticsTracker.SCREEN_RECORD);
    }

    private void openMainScreen() {
        Intent intent = new Intent(ConsumerEkgActivity.this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK wipes the current task, so the main screen becomes its only
        // activity and back does not return here; showTourRecordedBy wires its button to this.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * If the user's auto overread is enabled, then open results details if needed
     */
    private void openDetailsIfFlagged() {
        // The determination enum's name is mapped to its text form and compared with the profile's
        // auto-overread types; details open (request 9912) only when the record is
        // privacy-restricted and that text is listed.
        AlgorithmDetermination determination = ((EcgRecord) mRecordModel.getEcgLiveRecord().getValue()).algorithmDetermination;
        String enumString = DeterminationMapper.INSTANCE.getAlgorithmDeterminationText(determination.name());
        ArrayList<String> determinationTypes = mRecordModel.getUserProfile().getAutoOverreadTypes();
        if (mRecordModel.isPrivacyRestricted() && determinationTypes.contains(enumString)) {
            openEcgDetails();
        }
    }

    protected ConsumerEkgResultFragment findTourFragment() {
        Fragment result = getSupportFragmentManager().findFragmentById(ResourceIds.fragmentContainer);
        if (result instanceof ConsumerEkgResultFragment) {
            return ((ConsumerEkgResultFragment) result);
        } else {
            return null;
        }
    }

    /**
     * Lazily fetched and cached; the provider is scoped to this activity, so the same instance is
     * returned across calls and survives configuration changes.
     */
    protected synchronized MainActivityViewModel getMainViewModel() {
        if (mMainModel == null) {
            mMainModel = new ViewModelProvider(this).get(MainActivityViewModel.class);
        }
        return mMainModel;
    }

    /**
     * Turns a record into the spinner entry it should show: primary when the user recorded it, an
     * ExistingGuest with full details when a guest first name is present, otherwise NewGuest. Both
     * guest branches mark isGuestEcg true at once before selectRecordedBy looks for the match.
     */
    private void selectRecordedByForRecord(EcgRecord ekgRecord) {
        if (ekgRecord == null) {
            Logger2.d("No ECG Record yet.  Expected if record is finished");
            return;
        }
        EcgRecordedByData ekgRecordedByData;
        if (ekgRecord.isRecordedByUser()) {
            ekgRecordedByData = new EcgRecordedByData(UserProfile.load().firstName, UserProfile.load().lastName, RecordedUserType.Primary, null);
        } else {
            if (ekgRecord.firstName != null && !ekgRecord.firstName.isBlank()) {
                EcgGuestUser ecgGuestUser = new EcgGuestUser(ekgRecord.dob, ekgRecord.firstName, ekgRecord.lastName, ekgRecord.gender);
                ekgRecordedByData = new EcgRecordedByData(ekgRecord.firstName, ekgRecord.lastName, RecordedUserType.ExistingGuest, ecgGuestUser);
            } else {
                ekgRecordedByData = new EcgRecordedByData(getString(StringResources.newGuestLabel), null, RecordedUserType.NewGuest, null);
            }
            getConsumerViewModel().isGuestEcg.setValue(true);
        }

        selectRecordedBy(ekgRecordedByData);
    }

    /**
     * Returning false leaves the event unconsumed, so the spinner still opens its dropdown; this
     * only records that a real touch started.
     */
    private boolean onSpinnerTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            userTouchingSpinner = true;
        }
        return false;
    }

    /**
     * Observer for addCrPending. True disables the spinner and hides its overlay; false does
     * nothing, so this path never re-enables a locked spinner.
     */
    private void setSpinnerLocked(Boolean locked) {
        if (locked) {
            if (recordedBySpinner != null) {
                recordedBySpinner.setEnabled(false);
                spinnerOverlay.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Restarts recording for the user chosen in the recorded-by spinner.
     */
    private void onRecordedByChanged() {

        // Does nothing if the adapter has no selection. Both guest types start recording with
        // false and the entry's guest details (null for NewGuest), the primary entry with true and
        // no guest; isGuestEcg is posted, so observers see it on a later main-thread pass, and the
        // matching analytics event is logged.
        Logger2.d("Spinner:onUserTypeUpdated!");
        if (recordedBySpinner.getSelectedItem() == null) {
            return;
        }
        EcgRecordedByData recordedByData = (EcgRecordedByData) recordedBySpinner.getSelectedItem();
        getConsumerViewModel().isUserChanged.setValue(true);
        boolean ekgStorageDisabled = isEkgStorageDisabled();
        String eventName;
        if (recordedByData.getRecordedUserType() == RecordedUserType.NewGuest || recordedByData.getRecordedUserType() == RecordedUserType.ExistingGuest) {
            eventName = AnalyticsTracker.RECORDED_BY_GUEST;
            EcgGuestUser ekgGuestUser = recordedByData.getEcgGuestUser();
            getConsumerViewModel().startRecording(false, "training", ekgStorageDisabled, ekgGuestUser);
            getConsumerViewModel().isGuestEcg.postValue(true);
        } else {
            eventName = AnalyticsTracker.RECORDED_BY_PRIMARY;
            getConsumerViewModel().startRecording(true, "training", ekgStorageDisabled, null);
            getConsumerViewModel().isGuestEcg.postValue(false);
        }
        getConsumerViewModel().logScreenEvent(eventName);
    }

    /**
     * Throws NullPointerException if no record is present rather than opening details for nothing.
     * Request code 9912 is handled in onActivityResult, which may go on to clinician review or a
     * pending record.
     */
    private void openEcgDetails() {
        Intent intent = new Intent(this, EcgDetailsActivity.class);
        EcgRecord mRecord = getConsumerViewModel().getEcgLiveRecord().getValue();
        Objects.requireNonNull(mRecord);
        intent.putExtra("rowid", mRecord.rowId);
        intent.putExtra("ecg_analysis_validation", true);
        startActivityForResult(intent, 9912);
    }

    /**
     * Only logs an analytics event pairing the record's determination with guest or primary;
     * nothing is written here. Each missing piece (live data, record, selection) ends it silently.
     */
    private void saveRecordedByChoice() {
        if (getConsumerViewModel().getEcgLiveRecord() == null) {
            return;
        }
        EcgRecord ekgRecord = getConsumerViewModel().getEcgLiveRecord().getValue();
        if (ekgRecord == null) {
            return;
        }
        String recordResult = ekgRecord.algorithmDetermination.getSerializedName();
        EcgRecordedByData recordedByData = (EcgRecordedByData) recordedBySpinner.getSelectedItem();
        if (recordedByData == null) {
            return;
        }
        if (recordedByData.getRecordedUserType() == RecordedUserType.NewGuest || recordedByData.getRecordedUserType() == RecordedUserType.ExistingGuest) {
            AnalyticsTracker.logRecordedBySaved(recordResult, AnalyticsTracker.RECORDED_BY_GUEST);
        } else {
            AnalyticsTracker.logRecordedBySaved(recordResult, AnalyticsTracker.RECORDED_BY_PRIMARY);
        }

    }

    /**
     * Shows the bottom panel and sets the button label by storage state; the button logs the
     * choice, finishes the record flow and checks rating eligibility, in that order.
     */
    void showDemoRecordedBy() {
        recordPanel.setVisibility(View.VISIBLE);
        if (isEkgStorageDisabled()) {
            actionButton.setText(StringResources.storageDisabledButtonLabel);
        } else {
            actionButton.setText(StringResources.saveButtonLabel);
        }

        actionButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                saveRecordedByChoice();
                getConsumerViewModel().finishRecordFlow();
                getConsumerViewModel().checkRatingEligibility(ConsumerEkgActivity.this);
            }
        });

        UserProfile userProfile = new UserProfile().load2();
        EcgRecord ecgRecord = getConsumerViewModel().getEcgLiveRecord().getValue();
        // SHORT and UNREADABLE results raise a counter stored in app settings; any other
        // determination logs the current count and resets it to 0. Two SHORT results then another
        // kind give 1, 2, then log 2 and reset to 0.
        if (ecgRecord.algorithmDetermination == AlgorithmDetermination.SHORT || ecgRecord.algorithmDetermination == AlgorithmDetermination.UNREADABLE) {
            AppPreferencesActivity.setAppIntSetting("save incomplete ekg count before complete", AppPreferencesActivity.getAppIntSetting("save incomplete ekg count before complete") + 1);
        }

        if (!(ecgRecord.algorithmDetermination == AlgorithmDetermination.SHORT || ecgRecord.algorithmDetermination == AlgorithmDetermination.UNREADABLE)) {
            AnalyticsTracker.logIncompleteEkgCount(AppPreferencesActivity.getAppIntSetting("save incomplete ekg count before complete"));
            AppPreferencesActivity.setAppIntSetting("save incomplete ekg count before complete", 0);
        }

        // If the record already has overread orders on the server id, the method returns before
        // the spinner is set up; try-with-resources closes the cursor in both cases.
        String serverId = ecgRecord.serverId;
        if (serverId != null) {
            Cursor cursor = mEkgDatabase.getOverreadOrdersForEcg(serverId);
            try (cursor) {
                if (cursor.getCount() > 0) {
                    return;
                }
            }
        }
        // A profile userType of 0 also leaves the spinner without an adapter or listeners.
        if (userProfile.userType == 0) {
            return;
        }
        // The adapter is set and the record's entry selected before the listeners are attached,
        // and selectRecordedBy clears the touch flag, so this setup selection does not restart
        // recording.
        RecordedByAdapter recordedByAdapter = new RecordedByAdapter(ConsumerEkgActivity.this, getRecordedByOptions());
        recordedBySpinner.setAdapter(recordedByAdapter);

        selectRecordedByForRecord(ecgRecord);

        recordedBySpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Only a selection that follows a real touch restarts recording; the flag is
                // cleared afterward so a later programmatic selection is ignored.
                if (userTouchingSpinner) {
                    onRecordedByChanged();
                    userTouchingSpinner = false;
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });
        recordedBySpinner.setOnTouchListener((v, event) -> onSpinnerTouch(v, event));

        // Re-select the recorded-by entry whenever the record changes
        getConsumerViewModel().getEcgLiveRecord().observe(this, selectedRecord -> selectRecordedByForRecord(selectedRecord));
    }

    /**
     * True when an automatic determination is needed and either US recording is not allowed or the
     * network is not validated. For example, needed with recording allowed but no validated
     * network gives true, and addResultFragment then skips saveGuestRecord.
     */
    private boolean needsUpsell() {
        return getConsumerViewModel().isAutoDeterminationNeeded() && (
                !getConsumerViewModel().isUsRecordAllowed() ||
                        !AliveECGApp.isNetworkValidated()
        );
    }

    /**
     * The tag lookup keeps a second copy from stacking on one already showing. The secondary
     * button opens the EKG preference screen; the tertiary one starts a fresh instance of this
     * activity and finishes this one, which ends the current flow in onDestroy.
     */
    private void showInvertedDialog() {
        String tag = "6LInvertedDialog";
        if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
            ActionDialog.ButtonListener actionListener = new ActionDialog.ButtonListener() {
                @Override
                public void onPrimaryClick(View view) {

                }

                @Override
                public void onSecondaryClick(View view) {
                    Intent saveRecord = new Intent(ConsumerEkgActivity.this, AppPreferencesActivity.class);
                    saveRecord.putExtra("pref screen", "ekg_prefs");
                    startActivity(saveRecord);
                }

                @Override
                public void onTertiaryClick(View view) {
                    Intent restartRecord = new Intent(view.getContext(), ConsumerEkgActivity.class);
                    startActivity(restartRecord);
                    finish();
                }
            };
            new ActionDialog(actionListener).show(getSupportFragmentManager(), tag);
        } else {
            Logger2.d("show6lInvertedDialog is already shown");
        }
    }

    /**
     * Opens the event editor marked as new and coming from a recording, carrying heart rate and
     * muscle-filter state; without a view model, live data or record it closes the screen instead.
     */
    private void openEditEvent() {
        if (getConsumerViewModel() != null && getConsumerViewModel().getEcgLiveRecord() != null) {
            EcgRecord ekgRecord = getConsumerViewModel().getEcgLiveRecord().getValue();
            if (ekgRecord != null) {
                Intent intent = AppUtils.createEditEventIntent(this, ekgRecord.eventRowId, ekgRecord);
                intent.putExtra("hr", ekgRecord.heartRate);
                intent.putExtra("musclefilter", ekgRecord.muscleFilter);
                intent.putExtra("prompt_for_details", true);
                intent.putExtra("from_record", true);
                intent.putExtra("new", true);
                startActivity(intent);
            } else {
                closeScreen();
            }
        } else {
            closeScreen();
        }
    }

    private void openHistory() {
        overridePendingTransition(AttrIds.enterAnimation, 0);
        DeeplinkRouter.INSTANCE.launchDeeplink(this,
                new KardiaDeeplink.EkgHistoryTab());
    }

    private void openNotifyInnerCircle() {
        // Basic users go to the upsell. When storage is restricted and disabled, the storage
        // dialog appears first, and only if the user enables storage is the GDPR block cleared and
        // the screen opened; otherwise it opens directly.
        if (!AppUtils.isBasicUser()) {
            if (AppUtils.isStorageRestrictedCountry(new UserProfile().load2().country) && AppPreferencesActivity.getDefaultPrefs().getBoolean(
                    "disable_ekg_storage", false)) {
                AppPreferencesActivity.showEkgStorageDialog(this, new FlagHolder<Boolean>() {
                    @Override
                    public void update() {
                        if (enabled) {
                            getConsumerViewModel().clearGdprBlock();
                            openNotifyInnerCircleActivity();
                        }
                    }
                });
            } else {
                openNotifyInnerCircleActivity();
            }
        } else {
            startInstantAnalysisUpsell();
        }
    }

    private void openOverread() {
        // A record with incomplete patient details goes to the details screen first (9912); a
        // complete one whose date of birth is under 18 gets a generic error; otherwise clinician
        // review opens with request code 3.
        EcgRecord record = getConsumerViewModel().getEcgLiveRecord().getValue();
        if (getConsumerViewModel() != null && record != null) {
            if (!record.isPatientComplete()) {
                openEcgDetails();
            } else {
                if (AppUtils.isUnderAge(18, record.dob)) {
                    AppDialogs.showGenericError(this);
                    return;
                }
                openClinicianReview(getConsumerViewModel().getEcgLiveRecord().getValue());
            }
        } else {
            closeScreen();
        }
    }

    /**
     * The record fragment is removed before settings open; on return, case 2 of onActivityResult
     * restarts recording so a new fragment is built with the changed settings.
     */
    private void openRecordSettings() {
        removeRecordFragment();
        Intent intent = new Intent(this, AppPreferencesActivity.class);
        intent.putExtra("pref screen", "ekg_prefs");
        startActivityForResult(intent, 2);
    }

    public void startInstantAnalysisUpsell() {
        // Passing redeemResultLauncher routes a code redeemed during the upsell back to its
        // callback, which shows the success snackbar.
        UpSellNavigator.INSTANCE.startUpSell(this,
                redeemResultLauncher,
                AnalyticsTracker.SCREEN_RECORD,
                true,
                null,
                0L,
                "Instant Analysis Upsell");
    }

    private void startDeviceOnboarding() {
        Intent deviceIntent = new Intent(this, EkgDeviceOnboardingActivity.class);
        // Request code 1; onActivityResult either restarts the flow with the chosen device or,
        // when cancelled, closes or starts over.
        startActivityForResult(deviceIntent, 1);
    }

    /**
     * Returns the container's fragment only if it is a RecordFragment, so a result fragment in the
     * container yields null.
     */
    protected RecordFragment findRecordFragment() {
        Fragment result = getSupportFragmentManager().findFragmentById(ResourceIds.fragmentContainer);
        if (result instanceof RecordFragment) {
            return ((RecordFragment) result);
        } else {
            return null;
        }
    }

    protected synchronized EcgMonitorViewModel getMonitorViewModel() {
        if (mUbModel == null) {
            // Same lazy, activity-scoped caching as the other view-model getters.
            mUbModel = new ViewModelProvider(this).get(EcgMonitorViewModel.class);
        }
        return mUbModel;
    }

    protected void removeRecordFragment() {
        RecordFragment recordFragment = findRecordFragment();
        if (recordFragment != null) {
            // commitNow finishes the removal before returning, so a following
            // showRecordFragmentIfAbsent sees no record fragment and adds a new one; with commit()
            // the old one could still be found and re-creation skipped.
            getSupportFragmentManager().beginTransaction()
                    .remove(recordFragment)
                    .commitNow();
        }
    }

    /**
     * Tour variant: the panel is hidden, the button leads to the main screen, and the spinner
     * shows a single fixed label and is disabled, so no recording restart can be triggered.
     */
    protected void showTourRecordedBy() {
        recordPanel.setVisibility(View.GONE);
        actionButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                openMainScreen();
            }
        });
        ModeSpinnerAdapter modeSpinnerAdapter = new ModeSpinnerAdapter(this, new String[]{"Jordan"});
        recordedBySpinner.setAdapter(modeSpinnerAdapter);
        recordedBySpinner.setEnabled(false);
    }

    /**
     * Adds a record fragment from the view model's current config and settings only when none is
     * in the container, so repeated SHOW_RECORD tasks don't stack fragments.
     */
    private void showRecordFragmentIfAbsent() {
        if (findRecordFragment() == null) {
            addRecordFragment(getRecordingConfig(), getConsumerViewModel().getRecordingSettingsLive().getValue());
        } else {
            Logger2.d("Record fragment already shown");
        }
    }

    protected RecordingConfig getRecordingConfig() {
        return getConsumerViewModel().getRecordingConfigLive().getValue();
    }

    /**
     * Both the record result and the evaluation must already be posted; a missing one throws
     * NullPointerException instead of showing a partial result.
     */
    private void showResultFragmentIfAbsent() {
        if (findTourFragment() == null) {
            RecordResult recordResult = getConsumerViewModel().getRecordResultLive().getValue();
            Objects.requireNonNull(recordResult);
            EvaluationResult evaluationResult = getConsumerViewModel().getEvaluationResult().getValue();
            Objects.requireNonNull(evaluationResult);
            addResultFragment(recordResult, evaluationResult);
        } else {
            Logger2.d("Result Fragment already shown");
        }
    }

    private void sharePdf() {
        if (getConsumerViewModel() != null && getConsumerViewModel().getEcgLiveRecord() != null && getConsumerViewModel().getEcgLiveRecord().getValue() != null) {
            // Shares the current record as a PDF; with no record available the screen closes.
            ShareMenu.ShareOption.PDF.perform(ConsumerEkgActivity.this, getConsumerViewModel().getEcgLiveRecord().getValue(), null);
        } else {
            closeScreen();
        }
    }

    private void selectRecordedBy(EcgRecordedByData recordedByData) {
        // Cleared first so a selection made here is not taken for a user pick by onItemSelected.
        userTouchingSpinner = false;
        // Scans in order and selects the first match. Primary and NewGuest match on type alone;
        // ExistingGuest also needs both sides to carry guest details and matches() to agree. With
        // [Primary, Guest A, Guest B, New] and target Guest B, index 1 fails matches() and index 2
        // is selected; with no match the selection stays as it was.
        for (int i = 0; i < recordedBySpinner.getCount(); i++) {
            EcgRecordedByData itemAtPosition = (EcgRecordedByData) recordedBySpinner.getItemAtPosition(i);
            if (recordedByData.getRecordedUserType() == itemAtPosition.getRecordedUserType()) {
                if (itemAtPosition.getRecordedUserType() != RecordedUserType.ExistingGuest) {
                    recordedBySpinner.setSelection(i);
                    return;
                }
                // Guests only match when both carry guest details
                EcgGuestUser selectedGuest = recordedByData.getEcgGuestUser();
                EcgGuestUser itemGuest = itemAtPosition.getEcgGuestUser();
                if (selectedGuest != null && itemGuest != null && recordedByData.matches(itemAtPosition)) {
                    recordedBySpinner.setSelection(i);
                    return;
                }
            }
        }
    }

    private void closeScreen() {
        finish();
    }

    protected synchronized ConsumerEkgViewModel getConsumerViewModel() {
        if (mRecordModel == null) {
            // Lazily fetched and cached; this model owns the task state, records and flags the
            // whole screen reads.
            mRecordModel = new ViewModelProvider(this).get(ConsumerEkgViewModel.class);
        }
        return mRecordModel;
    }

    protected void addRecordFragment(RecordingConfig recordingConfig, RecordingSettings recordingSettings) {
        // Resets the renew-dialog-shown flag and clears the locked serial number before every new
        // record fragment, then replaces the container with commitNow so findRecordFragment sees
        // it at once.
        AppPreferencesActivity.setKardiaCareRenewDlgShown(false);
        ConsumerRecordHelper.INSTANCE.clearLockedSerialNo();
        RecordFragment recordFragment = RecordFragment.newInstance(recordingConfig, recordingSettings, intentSource);
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(ResourceIds.fragmentContainer, recordFragment);
        t.commitNow();
    }


    protected void addResultFragment(RecordResult recordResult, EvaluationResult evaluationResult) {
        // The replacement uses commit(), so it applies after this method returns. A complete
        // record with inversion detection on shows the inverted dialog and skips the save here;
        // otherwise the guest record is saved unless an upsell is needed. The recorded-by panel is
        // set up in every case.
        ConsumerEkgResultFragment evalResultFragment = ConsumerEkgResultFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(ResourceIds.fragmentContainer, evalResultFragment)
                .commit();
        if (getConsumerViewModel().isRecordComplete() && AppPreferencesActivity.isInversionDetectionEnabled(getApplicationContext())) {
            showInvertedDialog();
        } else if (!needsUpsell()) {
            getConsumerViewModel().saveGuestRecord(true, null);
        }
        showDemoRecordedBy();
    }

    private void openNotifyInnerCircleActivity() {
        if (getConsumerViewModel() != null && getConsumerViewModel().getEcgLiveRecord() != null) {
            EcgRecord ekgRecord = getConsumerViewModel().getEcgLiveRecord().getValue();
            if (ekgRecord != null) {
                Intent intent = new Intent(this, NotifyInnerCircleActivity.class);
                // A null determination falls back to NO_ANALYSIS for the color only; the analysis
                // tag is still looked up from the record's own determination.
                AlgorithmDetermination determination = ekgRecord.algorithmDetermination == null ? AlgorithmDetermination.NO_ANALYSIS : ekgRecord.algorithmDetermination;
                int ecgAnalysisTag = DeterminationMapper.INSTANCE.getEcgAnalysisTag(ekgRecord.algorithmDetermination, ekgRecord.getAlgorithm());
                String determinationText = getString(ecgAnalysisTag);
                int textColor = getColor(EcgUtils.determinationCategoryRes(determination));
                String heartRate = getString(StringResources.heartRateFormat, EcgUtils.formatBpm(ekgRecord.heartRate));
                intent.putExtra("ekg", ekgRecord);
                intent.putExtra("ekg_uuid", ekgRecord.uuid);
                intent.putExtra("determination_text", determinationText);
                intent.putExtra("determination_color", textColor);
                intent.putExtra("hr", heartRate);
                intent.putExtra("date_of_rec", ekgRecord.dateRecorded);
                intent.putExtra("tomezone", ekgRecord.timeZoneOffset);
                // Request code 795; onActivityResult reads the "IS_REPORTING_SENT_FLAG" extra to
                // pick the sent or error snackbar.
                startActivityForResult(intent, 795);
            }
        }
    }

    private void setCaregivers(List<Caregiver> caregiverList) {
        caregivers = caregiverList;
    }

    /**
     * After the dialog shows, showPromptA is set back to false, so this observer's next call does
     * nothing and the dialog is not shown again.
     */
    public void showWelcomeDialog(boolean showDialog) {
        if (showDialog) {
            OnboardingCodeDialog inviteDialog = new OnboardingCodeDialog();
            inviteDialog.show(getSupportFragmentManager(), "WelcomeToKC");
            getMainViewModel().showPromptA.setValue(false);
            getMainViewModel().fetchSettingById(9);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                boolean configureDevice = false;

                if (resultCode == RESULT_OK) {
                    // The chosen device is read back from the onboarding result.
                    DeviceType scheduledDevice = EkgDeviceOnboardingActivity.deviceFromIntent(data);

                    Object[] vaiables = new Object[1];
                    vaiables[0] = scheduledDevice;
                    Logger2.d("Selected device %s", vaiables);
                    // If config was previously null, start the entire flow.
                    RecordingConfig recordConfig = getConsumerViewModel().getRecordingConfigLive().getValue();
                    // Configuration is requested when there is no config yet or the device isn't a
                    // card or triangle type; only when none is needed is the device set directly
                    // on the monitor model. With an existing config and a card device,
                    // configureDevice is false, setDevice runs and the flow restarts with false.
                    configureDevice = recordConfig == null || !getConsumerViewModel().isCardOrTriangleDevice(scheduledDevice);
                    if (!configureDevice) {
                        getMonitorViewModel().setDevice(scheduledDevice, null);
                    }
                    // Remove the record fragment to force re-creation with the scheduled device
                    removeRecordFragment();
                    getConsumerViewModel().startFlow(scheduledDevice, configureDevice);
                } else {
                    // On cancel, a screen with no config or only an UNSPECIFIED device has nothing
                    // to return to and closes; otherwise the flow starts over.
                    RecordingConfig config = getConsumerViewModel().getRecordingConfigLive().getValue();
                    if (config == null || config.selectedDevice == DeviceType.UNSPECIFIED) {
                        closeScreen();
                    } else {
                        getConsumerViewModel().startOver();
                    }
                }
                break;
            case 2:
                // Back from the recording settings screen
                removeRecordFragment();
                // Removal happens first so that the restarted recording adds a fresh fragment
                // built from the updated settings.
                getConsumerViewModel().restartRecording();
                break;
            case 9912: {
                // The under-18 check breaks out of the switch, so neither the pending record nor
                // clinician review follows. Higher tiers keep the record as pending and restart
                // recording; other users go to clinician review (request 3).
                if (resultCode == RESULT_OK && data != null) {
                    EcgRecord ecgRecord = (EcgRecord) data.getSerializableExtra("ecg");
                    if (ecgRecord != null && AppUtils.isUnderAge(18, ecgRecord.dob)) {
                        AppDialogs.showGenericError(this);
                        break;
                    }
                    if (getConsumerViewModel().getUserProfile().isKardiaCarePlusHigherTier()) {
                        getConsumerViewModel().setPendingRecord(ecgRecord);
                        getConsumerViewModel().returnedFromDetails.setValue(true);
                        getConsumerViewModel().startRecording(false, "training", isEkgStorageDisabled(), null);
                    } else {
                        openClinicianReview(ecgRecord);
                    }
                } else {
                    // When details are cancelled or return no data, position 0 (always the primary
                    // entry in getRecordedByOptions) is selected and recording restarts for the
                    // primary user.
                    recordedBySpinner.setSelection(0);
                    getConsumerViewModel().returnedFromDetails.setValue(true);
                    onRecordedByChanged();
                }
                break;
            }
            case 795:
                if (resultCode == RESULT_OK) {
                    boolean isSent = data.getBooleanExtra("IS_REPORTING_SENT_FLAG", false);
                    if (isSent) {
                        // The snackbar is posted to the main looper so it shows after this
                        // callback returns, since results are delivered before the activity
                        // resumes.
                        Handler handler = new Handler();
                        handler.post(() -> showReportSentSnackBar());
                    } else {
                        Handler handler = new Handler();
                        handler.post(() -> showReportErrorSnackBar());
                    }
                }
                break;
            case 3:
                boolean isOverreadReturn = false;
                if (resultCode == RESULT_OK) {
                    isOverreadReturn = true;
                }
                // A RESULT_OK overread return locks the spinner, as setSpinnerLocked(true) does;
                // the view model is told either way.
                if (isOverreadReturn) {
                    recordedBySpinner.setEnabled(false);
                    spinnerOverlay.setVisibility(View.GONE);
                }
                getConsumerViewModel().onBackFromOverread(isOverreadReturn);
                break;
            default: {
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the result fragment is shown, so the user must leave through the
        // screen's own actions.
        androidx.fragment.app.Fragment f = getSupportFragmentManager().findFragmentById(ResourceIds.fragmentContainer);
        if (f instanceof ConsumerEkgResultFragment) {
            Logger2.d("Disabled back Press in IA Screen");
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityConsumerEkg);
        // Views are bound before the tour check, but the tour path returns before any view model
        // is observed, so it runs none of the flow.
        handleEdgeToEdgeContent(findViewById(ResourceIds.contentRoot));
        recordPanel = findViewById(ResourceIds.recordPanel);
        actionButton = findViewById(ResourceIds.actionButton);
        recordedBySpinner = findViewById(ResourceIds.recordedBySpinner);
        spinnerOverlay = findViewById(ResourceIds.spinnerOverlay);
        if (getIntent() != null) {
            KardiaDeeplink deeplinkType = getIntent().getParcelableExtra("deeplink_type");
            if (deeplinkType instanceof KardiaDeeplink.KCTour || deeplinkType instanceof KardiaDeeplink.BasicTour || deeplinkType instanceof KardiaDeeplink.NiterraTour) {
                isTourLaunch = true;
                showTourFragment(getIntent().getExtras());
                return;
            }
        }
        // Caregivers are fetched at start so the list is ready when notify-inner-circle analytics
        // need its size.
        SendReportViewModel sendReportViewModel = new ViewModelProvider(this).get(SendReportViewModel.class);
        sendReportViewModel.fetchCaregiversFromService();
        sendReportViewModel.getCaregivers().observe(this, caregivers -> setCaregivers(caregivers));

        // The task state is cleared before the flow starts and before the observer is attached.
        getConsumerViewModel().clearTaskState();
        //If savedInstanceState is null, then we must be starting fresh. Otherwise, restart the flow from an existing state.
        if (savedInstanceState == null) {
            Logger2.d("Starting from initial state");
            // The device arrives as an ordinal extra defaulting to UNSPECIFIED; with no extra,
            // values()[UNSPECIFIED.ordinal()] is UNSPECIFIED itself.
            DeviceType ekgDevice = DeviceType.values()[getIntent().getIntExtra("recording device", DeviceType.UNSPECIFIED.ordinal())];
            getConsumerViewModel().startFlow(ekgDevice, false);
        } else {
            Logger2.d("Restarting from state %s", savedInstanceState);
            // The view model outlives recreation, but the views are new, so the recorded-by panel
            // is rebuilt when a record already exists.
            if (getConsumerViewModel().getEcgLiveRecord().getValue() != null) {
                showDemoRecordedBy();
            }
        }
        // Read before the task observer is attached; LiveData delivers only once the activity is
        // started, so record fragments created from tasks get this value.
        if (getIntent().hasExtra(pendingExtraKey) && getIntent().getStringExtra(pendingExtraKey) != null) {
            intentSource = getIntent().getStringExtra(pendingExtraKey);
        }
        getConsumerViewModel().getTaskState().observe(this, (uiTask) -> handleUiTask(uiTask));
        getConsumerViewModel().addCrPending.observe(this, (needsUpdate) -> setSpinnerLocked(needsUpdate));
        getMainViewModel().showPromptA.observe(this, (showDialog) -> showWelcomeDialog(showDialog));
        // Reset on every creation so a flag left over from a previous details round trip does not
        // carry over.
        getConsumerViewModel().returnedFromDetails.setValue(false);
    }

    @Override
    protected void onDestroy() {
        // End the record flow only when really finishing and not launched as a tour
        if (isFinishing() && !isTourLaunch) {
            // A configuration change destroys the activity without finishing it, so the flow is
            // kept for the recreated instance and ended only here.
            ConsumerEkgViewModel model = getConsumerViewModel();
            if (model != null) {
                model.finishRecordFlow();
            }
        }
        super.onDestroy();
    }
}
