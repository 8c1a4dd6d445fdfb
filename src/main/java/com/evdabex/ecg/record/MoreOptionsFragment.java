/*
 * Builds the list of action rows on an ECG record's detail screen from the MoreOptions list passed
 * in the fragment arguments, then filters and reorders it using state from view models scoped to
 * the host activity. Each row's click starts one flow: delete with confirmation and background
 * removal, PDF export, editing notes, notifying contacts, sharing, clinician review (a credit-paid
 * order or an auto overread), or booking a tele consultation. The fragment observes the
 * consultation-booked, view-step and awaiting-overread LiveData, and it rebuilds the whole list
 * when booking or overread state changes. Results from started screens come back through two
 * launchers registered at construction, and the shared dialog field lets each alert's listener
 * dismiss the alert that is showing.
 */
package com.evdabex.ecg.record;

import app.activityresult.PassThroughIntentContract;
import app.dialog.AlertDialogFragment;
import styles.AlertIconStyle;
import com.evdabex.telekardia.utils.AppUtils;
import analytics.DeterminationMapper;
import app.attrs.DrawableIds;
import app.attrs.FlagListener;
import app.attrs.StringResIds;
import app.attrs.UploadListener;
import app.util2.ClickListener;
import app.util2.SingleLiveEvent;
import app.ecg.manager.TelekardiaManager;
import app.dialog2.AppDialogs;
import app.dialog2.ProgressDialog2;
import logging.Logger2;
import app.review.Complete;
import app.review.Pending;
import app.review.ReviewDialogFragment;
import share.ShareMenu;
import widgets.InfoRowView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.ai.AlgorithmDetermination;
import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.ColorResources;
import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.EcgDetailsActivity;
import com.evdabex.aliveecg.EcgRecord;
import com.evdabex.aliveecg.IdResources;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.kardiav2.ui.care.innercircle.NotifyInnerCircleActivity;
import com.evdabex.aliveecg.kardiav2.ui.clinicianreview.ClinicianReviewActivity;
import com.evdabex.aliveecg.kardiav2.ui.profile.FragmentContainerActivity;
import com.evdabex.aliveecg.kardiav2.viewmodel.ConfirmOrderViewModel;
import com.evdabex.data.models.OverreadOrder;
import com.evdabex.ecg.ShareYourEkgActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kotlin.Pair;

/**
 * Implements FlagListener so that the TelekardiaManager started from the booking row can call back
 * into notifyDetail and onFlagChanged.
 */
public class MoreOptionsFragment extends Fragment implements FlagListener {

    /**
     * Set in onCreateView. rebuildActions clears it and populateActions fills it, so neither may
     * run before the view exists.
     */
    private ViewGroup actionContainer;

    /**
     * Holds the clinician review row built most recently and serves as the anchor for the
     * more-options tooltip. It stays null if no clinician review row has been built.
     */
    private View lastActionView;
    /**
     * Latched to true by onConsumeResult. Nothing here resets it, so once it is set every rebuild
     * drops the delete row.
     */
    private boolean overreadCompleted = false;
    /**
     * Both counts are read once, when the instance is constructed, with 0 as the default. Later
     * preference changes are not seen by this instance, and the limit check in addActionItem uses
     * these snapshots.
     */
    private final int maxAutoOverReadLimit = AppPreferencesActivity.getDefaultPrefs().getInt("maxAutoOverRead", 0);
    private final int consumeAutoOverReadCount = AppPreferencesActivity.getDefaultPrefs().getInt("consumeAutoOverRead", 0);

    /**
     * Answers whether a server id already has a tele consultation appointment. deleteEcgRecord
     * re-creates it if it is null.
     */
    private TelekardiaManager appointmentChecker = new TelekardiaManager();


    /**
     * Receives the result of a credit purchase from ConfirmOrderViewModel: either the order or
     * null on failure. requestOverread re-attaches its only observer before each purchase.
     */
    private final MutableLiveData<OverreadOrder> overreadOrderLiveData = new SingleLiveEvent<>();

    /**
     * The alert shown most recently. The dialog listeners dismiss through this field, so showing
     * another dialog replaces the reference they dismiss.
     */
    AlertDialogFragment dialog = null;


    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created. It is launched by openEcgDetails, and its result goes to
     * onEcgAnalysisResult.
     */
    private final ActivityResultLauncher<Intent> ecgAnalysisLauncher =
            registerForActivityResult(new PassThroughIntentContract(), this::onEcgAnalysisResult);

    /**
     * Launched by openNotifyInnerCircle, and its result is handled by onReportResult.
     */
    private final ActivityResultLauncher<Intent> reportResultLauncher =
            registerForActivityResult(new PassThroughIntentContract(), this::onReportResult);

    /**
     * Serializable so that it can travel in the arguments under "MORE_OPTIONS". populateActions
     * reorders and removes entries of this list in place.
     */
    public static class MoreOptions implements Serializable {
        public List<ActionType> menuItems = new ArrayList<>();
    }

    /**
     * Builds one full-width InfoRowView with a top margin, sets its title, icon and click
     * behaviour for the given type, and appends it to the container. The profile is loaded once
     * per row and read later by the clinician review click.
     */
    private void addActionItem(ViewGroup actionContainer, ActionType actionType, int index) {
        UserProfile up = UserProfile.load();

        InfoRowView actionView = new InfoRowView(getContext());
        ViewGroup.MarginLayoutParams lpParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpParams.setMargins(0, getResources().getDimensionPixelSize(IdResources.actionItemTopMargin), 0, 0);
        actionView.setLayoutParams(lpParams);

        // Only index 0 is accepted, and populateActions always passes 0. Any other value throws
        // before the row is configured.
        if (index != 0) {
            throw new IllegalStateException("Unexpected value: " + index);
        }

        // A type without a case hits default, and the row is still appended with no title, icon or
        // click handler.
        switch (actionType) {
            case DELETE_EKG:
                actionView.setAllCharCapsInTitle(getString(StringResources.deleteEkg));
                Drawable deleteBackground = ContextCompat.getDrawable(requireContext(), DrawableResources.bgDeleteButton);
                // Fails at once with a NullPointerException if the delete background cannot be
                // resolved, instead of handing null to the row.
                Objects.requireNonNull(deleteBackground);
                actionView.setBgDrawable(deleteBackground);
                actionView.setIcon(DrawableResources.icDelete);
                actionView.setTitleColor(ContextCompat.getColor(requireContext(), ColorResources.deleteTitle));

                actionView.setOnClickListener(new ClickListener() {
                    @Override
                    public void doClick(View v) {
                        Activity activity = getActivity();
                        // The server id comes from the host activity's intent extra, not from the
                        // record. If it is null, deleteEcgRecord skips the appointment check.
                        String serverIddd = activity.getIntent().getStringExtra("serverId");
                        deleteEcgRecord(serverIddd);
                    }
                });
                break;
            case DOWNLOAD_PDF:
                actionView.setAllCharCapsInTitle(getString(StringResources.downloadPdf));
                actionView.setIcon(DrawableResources.icDownloadPdf);
                actionView.applyHighlight(false);
                actionView.setOnClickListener(new ClickListener() {
                    @Override
                    public void doClick(View v) {
                        exportPdf();

                    }
                });
                break;
            case ADD_NOTES:
                actionView.setAllCharCapsInTitle(getString(StringResources.addNotes));
                actionView.setIcon(DrawableResources.icAddNotes);
                actionView.applyHighlight(false);
                actionView.setOnClickListener(new ClickListener() {
                    @Override
                    public void doClick(View v) {

                        openEcgRecord();
                    }
                });
                break;

            case NOTIFY_EKG:
                // The tag lets onResume find this row again with findViewWithTag and refresh its
                // icon.
                actionView.setTag(ActionType.NOTIFY_EKG);
                actionView.setAllCharCapsInTitle(getString(StringResources.notifyEkg));
                updateNotifyIcon(actionView);
                actionView.applyHighlight(false);
                actionView.setOnClickListener(new ClickListener() {
                    @Override
                    public void doClick(View v) {
                        onNotifyPressed();

                    }
                });
                break;
            case SHARE_WITH_YOUR_DOCTOR:
                actionView.setAllCharCapsInTitle(getString(StringResources.shareWithYourDoctor));
                actionView.setIcon(DrawableResources.icShare);
                actionView.applyHighlight(false);
                actionView.setOnClickListener(new ClickListener() {
                    @Override
                    public void doClick(View v) {
                        // The record is read at click time and passed as the "ecg" extra even when
                        // it is null.
                        EcgRecord ecgRecord = getEcgHistoryDetailViewModel().getEcgRecord().getValue();
                        Intent intent = new Intent(requireActivity(), ShareYourEkgActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("ecg", ecgRecord);
                        startActivity(intent);
                    }
                });
                break;
            case CLINICIAN_REVIEW:
                // This record is captured when the row is built. The click lambda below and the
                // title check further down both use this snapshot, and a rebuild refreshes it.
                EcgRecord ecgRecord = getEcgHistoryDetailViewModel().getEcgRecord().getValue();

                lastActionView = actionView;
                actionView.setAllCharCapsInTitle(getString(StringResources.clinicianReview));
                actionView.setIcon(DrawableResources.icClinicianReview);
                actionView.applyHighlight(false);
                actionView.setDeactivated(false);
                actionView.setOnClickListener(new ClickListener() {
                    @Override
                    public void doClick(View v) {
                        // The plan decides the flow. A partner plan goes to the credit-paid order
                        // confirmation, a higher-tier plan goes to the review dialog for auto
                        // overread, and any other plan goes to openEcgDetails.
                        if (up.isNiterraPlan()) {
                            showOverreadConfirmation();
                        } else if (up.isKardiaCarePlusHigherTier()) {

                            new ReviewDialogFragment(clickAction -> confirmClinicianReview(ecgRecord, clickAction)).show(getChildFragmentManager(), "confirmation");

                        } else {
                            openEcgDetails();
                        }
                    }

                    //we check if the user can get submitted for auto overread, otherwise open details
                    private kotlin.Unit confirmClinicianReview(EcgRecord ecgRecord, ReviewDialogFragment.ClickAction clickAction) {
                        if (clickAction instanceof ReviewDialogFragment.ClickAction.Confirm && ecgRecord != null && !TextUtils.isEmpty(ecgRecord.serverId)) {
                            if (getConsumerEkgViewModel().isSettingEnabled(ecgRecord.algorithmDetermination)) {
                                // Auto overread is allowed for this determination: submit it for review
                                getConsumerEkgViewModel().startAutoOverread(ecgRecord);

                                // postValue makes the consent hint visible to observers of
                                // showConsentHint after the auto overread has been started.
                                getConsumerEkgViewModel().showConsentHint.postValue(true);
                            } else {
                                openEcgDetails();
                            }
                        }
                        // The dialog takes a Kotlin function, so this Java callback must return
                        // Unit.INSTANCE.
                        return kotlin.Unit.INSTANCE;
                    }
                });

                // Swaps only the title, and only for higher-tier plans whose consumed count is
                // strictly above the limit. For example, with a limit of 5, a count of 6 changes
                // the title but a count of 5 does not. The click handler stays the same.
                if (up.isKardiaCarePlusHigherTier() && consumeAutoOverReadCount > maxAutoOverReadLimit && getConsumerEkgViewModel().isSettingEnabled(ecgRecord.algorithmDetermination)) {
                    actionView.setAllCharCapsInTitle(getString(StringResources.clinicianReviewOverLimit));
                }
                break;
            case BOOK_TELE_CONSULTATION:
                actionView.setAllCharCapsInTitle(getString(StringResIds.bookTeleConsultation));
                actionView.setIcon(DrawableResources.icBookConsultation);
                actionView.applyHighlight(false);
                actionView.setOnClickListener(new ClickListener() {
                    @Override
                    public void doClick(View v) {
                        // Only partner plans with a known plan status and zero or fewer
                        // welnonia credits are stopped. A missing plan status lets the booking
                        // go ahead.
                        if (UserProfile.load().isNiterraPlan() && UserProfile.load().getPlanStatus() != null && UserProfile.load().getPlanStatus().getWelnoniaCredits() <= 0) {
                            Toast.makeText(AliveECGApp.getInstance().getApplicationContext(), getString(StringResources.noWelnoniaCredits), Toast.LENGTH_SHORT).show();
                        } else {
                            // Each click creates a new TelekardiaManager and registers this
                            // fragment as its FlagListener. Booking outcomes return through
                            // onFlagChanged and notifyDetail.
                            new TelekardiaManager().addListener(requireContext(), MoreOptionsFragment.this);
                        }
                    }
                });
                break;
            default:
                break;
        }

        // Every built row is appended, including rows that hit the default branch.
        actionContainer.addView(actionView);

    }

    /**
     * Adds a half-transparent divider and then the "more options" header. populateActions calls it
     * once per build, before any rows, so each rebuild adds them again after removeAllViews has
     * cleared them.
     */
    private void addSectionDivider(ViewGroup container) {
        View divider = new View(requireActivity());
        LinearLayout.LayoutParams lpParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpParams.setMargins(0, getResources().getDimensionPixelSize(IdResources.dividerTopMargin), 0, 0);
        lpParams.height = getResources().getDimensionPixelSize(IdResources.dividerHeight);
        divider.setLayoutParams(lpParams);
        divider.setBackgroundColor(ContextCompat.getColor(AliveECGApp.getInstance(), ColorResources.divider));
        divider.setAlpha(0.5f);
        container.addView(divider);


        // The header is inflated without a parent, so its layout params are created and set
        // explicitly on the next lines.
        TextView sectionHeader = (TextView) LayoutInflater.from(AliveECGApp.getInstance()).inflate(LayoutIds2.sectionHeader, null);
        ViewGroup.MarginLayoutParams headerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerParams.setMargins(0, getResources().getDimensionPixelSize(IdResources.headerTopMargin), 0, 0);
        sectionHeader.setLayoutParams(headerParams);
        sectionHeader.setText(StringResources.moreOptionsTitle);
        container.addView(sectionHeader);
    }

    /**
     * Used as the fallback when the record or its LiveData is unavailable, so the user leaves the
     * screen instead of facing a dead action.
     */
    private void finishActivity() {
        requireActivity().finish();
    }


    /**
     * Shows the consultation-scheduled snackbar with a white-tinted check icon. setBounds gives
     * the drawable its intrinsic size, because a drawable that is not laid out by a view has empty
     * bounds.
     */
    protected void showSuccessSnackbar() {
        Drawable errorIcon = ContextCompat.getDrawable(
                requireContext(),
                DrawableIds.icSnackbarCheck);
        errorIcon.setTint(Color.WHITE);
        errorIcon.setBounds(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight());
        String message = getContext().getString(StringResIds.consultationScheduled);
        AppUtils.showSnackbarWithDrawable(requireContext(), requireView().getRootView(), null, message, 1, errorIcon);
    }

    /**
     * Decides whether deletion may go ahead. When awaiting-overread state exists, true blocks
     * deletion and false asks for confirmation, and the appointment check is skipped. When no such
     * state exists, a server id with a tele consultation appointment blocks deletion, and
     * otherwise the user is asked to confirm. A null record is only logged.
     */
    public void deleteEcgRecord(String serverId) {
        if (getActivity() == null) {
            return;
        }

        // Re-created on demand so that the appointment lookup below never runs against a null
        // checker.
        if (appointmentChecker == null) {
            appointmentChecker = new TelekardiaManager();
        }

        final EcgRecord ecgRecord = getEcgHistoryDetailViewModel().getEcgRecord().getValue();
        Object pendingObject = getEcgHistoryDetailViewModel().getAwaitingOverreadState().getValue();
        Pair<Boolean, Pending> overreadPendingPair = null;

        if (pendingObject != null) {
            // Unchecked cast. The awaiting-overread value is assumed to be a Pair whose first
            // element is the pending flag, as onConsumeResult also reads it.
            overreadPendingPair = (Pair<Boolean, Pending>) pendingObject;
        }

        if (overreadPendingPair != null) {
            // True means an overread is still pending. showNoDevicesDialog then shows the
            // cannot-delete-while-pending message, despite its name.
            if (overreadPendingPair.getFirst()) {
                showNoDevicesDialog();
            } else if (ecgRecord != null) {
                showDeleteConfirmation(ecgRecord.eventRowId, ecgRecord.rowId);
            } else {
                Logger2.error("ecgRecord is null");
            }
        } else {
            // The appointment lookup runs only when a record exists and the server id is non-null.
            if (ecgRecord != null && serverId != null && appointmentChecker.hasServerRecord(serverId)) {
                Logger2.debug("Cannot delete which has TC appointment - serverId =%s", serverId);
                showAppointmentDeleteBlocked();
            } else if (ecgRecord != null) {
                showDeleteConfirmation(ecgRecord.eventRowId, ecgRecord.rowId);
            } else {
                Logger2.error("ecgRecord is null");
            }
        }
    }

    /**
     * Deletes the event row and the record row on a background thread, then goes back to the main
     * thread. On success it returns RESULT_OK with "is_deleted" set to true and closes the
     * activity. On failure it only logs, and the screen stays as it is.
     */
    private void deleteEventRecord(final long eventRowId, final long rowId) {
        // executeOnExecutor with THREAD_POOL_EXECUTOR runs this task in parallel, not on the
        // default serial executor shared with other AsyncTasks.
        new AsyncTask<Void, Void, Boolean>(){
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean deleted = AppUtils.deleteEventRecord(eventRowId, rowId);
                if (deleted) {
                    return true;
                } else {
                    Logger2.warn("bad day: deleteEventRecord failed");
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // The activity may have gone by the time the background work ends, so the result
                // is delivered only while the fragment is still attached.
                if (result && getActivity() != null) {
                    // Closes current activity and returns the deletion result
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("is_deleted",true);
                    getActivity().setResult(Activity.RESULT_OK,returnIntent);
                    getActivity().finish();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * The positive button starts the deletion and the negative button dismisses through the shared
     * dialog field. Neutral and back do nothing. All three alerts here use the same
     * "NoDevicesFound" tag.
     */
    private void showDeleteConfirmation(final long eventRowId, final long rowId) {
        final AlertDialogFragment.AlertDialogListener listener = new AlertDialogFragment.AlertDialogListener() {
            @Override
            public void onNegative(View view) {
                dialog.dismiss();
            }

            @Override
            public void onNeutral(View view) {

            }

            @Override
            public void onPositive(View view) {
                deleteEventRecord(eventRowId, rowId);
            }

            @Override
            public void onBackPressed() {

            }
        };

        // Both button labels are upper-cased with the device's default locale. The empty neutral
        // label is passed for the unused third button.
        dialog = AppDialogs.showDialog(requireActivity(), "NoDevicesFound", AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_BLACK,
                getString(StringResources.deleteDialogTitle),
                getString(StringResources.deleteDialogMessage),
                getString(StringResources.deletePositiveButton).toUpperCase(Locale.getDefault()),
                getString(StringResources.deleteNegativeButton).toUpperCase(Locale.getDefault()), "", listener, AlertIconStyle.DEFAULT);

    }

    /**
     * A single-button alert. Only the positive "dismiss" button acts, and it closes the dialog
     * through the shared field.
     */
    private void showNoDevicesDialog() {
        final AlertDialogFragment.AlertDialogListener listener = new AlertDialogFragment.AlertDialogListener() {
            @Override
            public void onNegative(View view) {


            }

            @Override
            public void onNeutral(View view) {

            }

            @Override
            public void onPositive(View view) {
                dialog.dismiss();
            }

            @Override
            public void onBackPressed() {

            }
        };


        dialog = AppDialogs.showDialog(requireActivity(), "NoDevicesFound", AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_BLACK,
                getString(StringResources.cannotDeleteTitle),
                getString(StringResources.cannotDeletePendingMessage),
                getString(StringResources.dismissButton).toUpperCase(Locale.getDefault()),
                "", "", listener, AlertIconStyle.DEFAULT);

    }

    /**
     * ViewModelProvider on the activity returns the same instance on every call within that
     * activity, so this fragment and the activity share state without keeping a reference.
     */
    private ConfirmOrderViewModel getConfirmOrderViewModel() {
        return new ViewModelProvider(requireActivity()).get(ConfirmOrderViewModel.class);
    }

    private ConsumerEkgViewModel getConsumerEkgViewModel() {
        return new ViewModelProvider(requireActivity()).get(ConsumerEkgViewModel.class);
    }

    private EcgHistoryDetailViewModel getEcgHistoryDetailViewModel() {
        return new ViewModelProvider(requireActivity()).get(EcgHistoryDetailViewModel.class);
    }

    /**
     * The new value is ignored because populateActions reads the booked flag itself. Any change,
     * true or false, rebuilds the whole list.
     */
    private void onBookingStateChanged(Boolean oid) {
        rebuildActions();

    }

    /**
     * Dismisses by the "progress" tag, the same tag showProgress uses.
     */
    private void dismissProgressDialog() {
        ProgressDialog2.Companion.dismiss(getChildFragmentManager(), "progress");
    }


    /**
     * Runs when the details screen opened by openEcgDetails returns. Only RESULT_OK with data
     * continues. The record is read again, and a user under 18 according to the record's dob gets
     * a generic error instead of clinician review.
     */
    private void onEcgAnalysisResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            if (getEcgHistoryDetailViewModel().getEcgRecord().getValue() != null) {
                EcgRecord ecgRecord = getEcgHistoryDetailViewModel().getEcgRecord().getValue();
                if (AppUtils.isUnderAge(18, ecgRecord.dob)) {
                    AppDialogs.showGenericError(requireActivity());
                    return;
                }


                openClinicianReview();


            }

        }
    }

    /**
     * RESULT_OK with data and the sent flag set shows a positive snackbar. RESULT_OK with the flag
     * unset shows nothing, and any other result, including a cancel, shows the failure snackbar.
     * The host must be an EcgHistoryDetailActivity for the cast.
     */
    private void onReportResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            boolean isReportSent = result.getData().getBooleanExtra("IS_REPORTING_SENT_FLAG", false);
            if (isReportSent) {
                EcgHistoryDetailActivity ecgHistoryDetailActivity = (EcgHistoryDetailActivity) getActivity();
                ecgHistoryDetailActivity.showSnackBarPositive(getString(StringResources.reportSent), null, null);
            }
        } else {
            EcgHistoryDetailActivity ecgHistoryDetailActivity = (EcgHistoryDetailActivity) getActivity();
            ecgHistoryDetailActivity.showSnackBarError(getString(StringResources.reportFailed), getString(StringResources.errorDetail), null);
        }
    }


    /**
     * Acts only on Confirm. With a validated network and a record it shows progress and orders the
     * overread. Without a network it shows a toast. A null record is only logged, and the progress
     * dialog is never shown in that case.
     */
    private kotlin.Unit onOverreadConfirmed(EcgRecord ecgRecord, ReviewDialogFragment.ClickAction clickAction) {
        if (clickAction instanceof ReviewDialogFragment.ClickAction.Confirm) {
            if (AliveECGApp.isNetworkValidated()) {
                if (ecgRecord != null) {
                    showProgress(getString(StringResources.progressMessage));
                    requestOverread(ecgRecord);
                } else {
                    Logger2.error("Ecg record is null");
                }
            } else {
                Toast.makeText(AliveECGApp.getInstance().getApplicationContext(), getString(StringResources.noNetworkConnection), Toast.LENGTH_SHORT).show();
            }
        }
        return kotlin.Unit.INSTANCE;
    }


    /**
     * Always dismisses the progress dialog first. A null order means the purchase failed and shows
     * a toast. Otherwise the overread order is reloaded into the shared view model and the success
     * screen is opened.
     */
    private void onOverreadOrderResult(EcgRecord ecgRecord, OverreadOrder overreadOrder) {
        dismissProgressDialog();
        if (overreadOrder == null) {
            Toast.makeText(AliveECGApp.getInstance().getApplicationContext(), getString(StringResources.orderFailed), Toast.LENGTH_SHORT).show();
        } else {
            getEcgHistoryDetailViewModel().loadOverreadOrder(ecgRecord);
            openFragmentContainer();
        }
    }

    /**
     * Anchors the tooltip on lastActionView, the most recent clinician review row.
     */
    private void showMoreOptionsTooltip() {
        EcgRecordTooltips ecgRecordTooltips = new EcgRecordTooltips(getEcgHistoryDetailViewModel());

        ecgRecordTooltips.showMoreOptionsTooltip(this, lastActionView);
    }

    /**
     * Passes the current record as the "ecg" extra, whether or not it is null.
     */
    private void openClinicianReview() {
        EcgRecord ecgRecord = getEcgHistoryDetailViewModel().getEcgRecord().getValue();
        final Intent intent = new Intent(requireActivity(), ClinicianReviewActivity.class);
        intent.putExtra("ecg", ecgRecord);
        startActivity(intent);
    }


    /**
     * The record is captured when the dialog opens, so the confirmation acts on that record even
     * if the LiveData changes while the dialog is showing.
     */
    private void showOverreadConfirmation() {
        EcgRecord ecgRecord = getEcgHistoryDetailViewModel().getEcgRecord().getValue();
        new ReviewDialogFragment(clickAction -> onOverreadConfirmed(ecgRecord, clickAction)).show(getChildFragmentManager(), "confirmation");
    }

    /**
     * Removes earlier observers first so that repeated confirmations do not stack callbacks bound
     * to older records. Observing before starting the purchase makes sure the posted order or null
     * reaches onOverreadOrderResult.
     */
    private void requestOverread(EcgRecord ecgRecord) {
        overreadOrderLiveData.removeObservers(getViewLifecycleOwner());
        overreadOrderLiveData.observe(
                getViewLifecycleOwner(),
                order -> onOverreadOrderResult(ecgRecord, order));
        getConfirmOrderViewModel().startPurchaseAsyncViaCredit(overreadOrderLiveData, ecgRecord);
    }


    /**
     * Moves CLINICIAN_REVIEW to the front, editing the list in place. For example, [ADD_NOTES,
     * DOWNLOAD_PDF, CLINICIAN_REVIEW] gives index 2 and becomes [CLINICIAN_REVIEW, ADD_NOTES,
     * DOWNLOAD_PDF]. Index 0 (already first) or -1 (absent) leaves the list unchanged.
     */
    private MoreOptions moveClinicianReviewFirst(MoreOptions moreOptions) {
        List<ActionType> items = moreOptions.menuItems;
        ActionType crType = ActionType.CLINICIAN_REVIEW;
        int index = items.indexOf(crType);
        if (index > 0 && index < items.size()) {
            items.remove(index);
            items.add(0, crType);
        }
        return moreOptions;
    }


    /**
     * Forwards the listener to the view model's record sync only while the fragment has a context
     * and the listener is non-null.
     */
    @Override
    public void notifyDetail(UploadListener uploadListener) {
        if (getContext() != null && uploadListener != null) {
            getEcgHistoryDetailViewModel().syncEcgRecord(uploadListener);
        }
    }


    /**
     * Ignored once the fragment is detached. Posting the booked flag triggers
     * onBookingStateChanged, and that rebuild drops the booking row when the flag is true.
     */
    @Override
    public void onFlagChanged(boolean isFlagged) {
        if (getContext() == null || !isAdded()) {

            return;
        }
        getEcgHistoryDetailViewModel().getConsultationBooked().postValue(isFlagged);
        showSuccessSnackbar();
    }

    /**
     * Older result path. A snackbar is shown only when both the request code and the result code
     * are 3456 and the key-type extra equals the scheduled value.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3456 && resultCode == 3456 && data != null && data.getStringExtra("arg_book_consultation_key_type").equals("arg_book_consultation_scheduled")) {
            showSuccessSnackbar();
        }
    }

    /**
     * Inflates the layout, finds the row container and builds the list once, then observes the
     * three LiveData with the view lifecycle. LiveData hands an already-set value to a new active
     * observer, so a booked flag or awaiting state that is already present can trigger an
     * immediate rebuild.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds2.fragmentMoreOptions, container, false);

        actionContainer = (ViewGroup) v.findViewById(ResourceIds.moreOptionsContainer);


        populateActions();

        getEcgHistoryDetailViewModel().getConsultationBooked().observe(getViewLifecycleOwner(), this::onBookingStateChanged);
        getEcgHistoryDetailViewModel().getViewStep().observe(getViewLifecycleOwner(), this::handleSourceEvent);
        getEcgHistoryDetailViewModel().getAwaitingOverreadState().observe(getViewLifecycleOwner(), this::onConsumeResult);

        return v;
    }

    /**
     * A true first element latches overreadCompleted and rebuilds the list so that the delete row
     * disappears. A false first element changes nothing.
     */
    private void onConsumeResult(Pair<Boolean, Pending> accountStatePair) {

        if (accountStatePair.getFirst()) {
            overreadCompleted = true;

            rebuildActions();
        }
    }

    /**
     * A single-button alert telling the user that a record with a tele consultation appointment
     * cannot be deleted. Only the positive button acts.
     */
    private void showAppointmentDeleteBlocked() {
        final AlertDialogFragment.AlertDialogListener listener = new AlertDialogFragment.AlertDialogListener() {
            @Override
            public void onNegative(View view) {


            }

            @Override
            public void onNeutral(View view) {

            }

            @Override
            public void onPositive(View view) {
                dialog.dismiss();
            }

            @Override
            public void onBackPressed() {

            }
        };


        dialog = AppDialogs.showDialog(requireActivity(), "NoDevicesFound", AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_BLACK,
                getString(StringResources.cannotDeleteTitle),
                getString(StringResources.cannotDeleteAppointmentMessage),
                getString(StringResources.dismissButton).toUpperCase(Locale.getDefault()),
                "", "", listener, AlertIconStyle.DEFAULT);
    }

    /**
     * Basic users get the locked icon, and other users get the normal notify icon. The same check
     * in onNotifyPressed picks the flow the click starts.
     */
    private void updateNotifyIcon(InfoRowView actionView) {
        if (!AppUtils.isBasicUser()) {
            actionView.setIcon(DrawableResources.icNotify);
        } else {
            actionView.setIcon(DrawableResources.icNotifyLocked);
        }
    }

    /**
     * Refreshes the notify icon on every resume so that it matches the current basic-user state.
     * The row is found by the NOTIFY_EKG tag set in addActionItem.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            InfoRowView actionView = getView().findViewWithTag(ActionType.NOTIFY_EKG);
            if (actionView != null) {
                updateNotifyIcon(actionView);
            }
        }
    }

    /**
     * Clears every child, including the divider and header, because populateActions adds both
     * again before the rows.
     */
    private void rebuildActions() {
        actionContainer.removeAllViews();
        populateActions();

    }

    /**
     * Does nothing without a MoreOptions argument. The steps run in a fixed order: move clinician
     * review first when the overread is complete, drop booking when a consultation is booked, add
     * the divider and header, drop delete when needed, then add one row per remaining item. The
     * removals edit the list obtained from the arguments.
     */
    private void populateActions() {
        if (getArguments() != null && getArguments().getSerializable("MORE_OPTIONS") != null) {
            MoreOptions moreOptions = (MoreOptions) getArguments().getSerializable("MORE_OPTIONS");
            if (moreOptions == null) {
                return;
            }

            Pair<Boolean, Complete> completeState = getEcgHistoryDetailViewModel().getCompleteOverreadState().getValue();
            // Null when no complete-overread state has been posted yet, which counts as not
            // completed below.
            Boolean isOverReadCompleted = completeState != null ? completeState.getFirst() : null;


            if (isOverReadCompleted != null && isOverReadCompleted) {
                moreOptions = moveClinicianReviewFirst(moreOptions);
            }

            // Boolean.TRUE.equals is already false for null, so only a booked value of true
            // removes the booking row.
            if (getEcgHistoryDetailViewModel().getConsultationBooked().getValue() != null && Boolean.TRUE.equals(getEcgHistoryDetailViewModel().getConsultationBooked().getValue())) {
                moreOptions.menuItems.remove(ActionType.BOOK_TELE_CONSULTATION);
            }


            addSectionDivider(actionContainer);
            EcgRecord ekgRecord = getEcgHistoryDetailViewModel().getEcgRecord().getValue();
            if (ekgRecord != null) {
                // Delete is hidden when the overread is latched as done, when the complete state
                // is true, or when the record's server id has a tele consultation appointment. A
                // record without a server id skips the appointment lookup.
                if (overreadCompleted || (isOverReadCompleted != null && isOverReadCompleted) || (!TextUtils.isEmpty(ekgRecord.serverId) && appointmentChecker.hasServerRecord(ekgRecord.serverId))) {
                    moreOptions.menuItems.remove(ActionType.DELETE_EKG);

                }
            }


            // Rows are appended in list order below the header, so the reordering and removals
            // above decide the final layout.
            for (int i = 0; i < moreOptions.menuItems.size(); i++) {
                ActionType actionType = moreOptions.menuItems.get(i);
                addActionItem(actionContainer, actionType, 0);
            }
        }
    }


    /**
     * Opens the event editor for the current record with its heart rate and muscle-filter setting,
     * marked as an existing entry opened from the record. The activity closes if there is no
     * record.
     */
    private void openEcgRecord() {
        if (getEcgHistoryDetailViewModel() == null || getEcgHistoryDetailViewModel().getEcgRecord() == null) {
            finishActivity();
            return;
        }

        EcgRecord ecgRecord = getEcgHistoryDetailViewModel().getEcgRecord().getValue();
        if (ecgRecord == null) {
            finishActivity();
            return;
        }
        Intent intent;
        intent = AppUtils.createEditEventIntent(requireActivity(), ecgRecord.eventRowId, ecgRecord);
        intent.putExtra("hr", ecgRecord.heartRate);
        intent.putExtra("musclefilter", ecgRecord.muscleFilter);
        intent.putExtra("prompt_for_details", true);
        intent.putExtra("from_record", true);
        intent.putExtra("new", false);
        startActivity(intent);

    }

    /**
     * Non-basic users go to the notify screen. Basic users are sent to the host activity's redeem
     * flow with the record's row id.
     */
    private void onNotifyPressed() {
        EcgRecord ecgRecord = getEcgHistoryDetailViewModel().getEcgRecord().getValue();

        if (!AppUtils.isBasicUser()) {
            openNotifyInnerCircle();
        } else {
            ((EcgHistoryDetailActivity) requireActivity()).launchRedeemFlow(ecgRecord.rowId);
        }
    }

    /**
     * Returns silently without a record. The determination text comes from the resolved
     * determination and heart rate for records marked isHealthKit, and from algorithmDetermination
     * and the algorithm otherwise. Launching through reportResultLauncher sends the outcome to
     * onReportResult.
     */
    private void openNotifyInnerCircle() {
        if (getEcgHistoryDetailViewModel() == null || getEcgHistoryDetailViewModel().getEcgRecord() == null) {
            return;
        }
        EcgRecord ecgRecord = getEcgHistoryDetailViewModel().getEcgRecord().getValue();
        if (ecgRecord == null) {
            return;
        }

        Intent reportingIntent = new Intent(requireActivity(), NotifyInnerCircleActivity.class);
        AlgorithmDetermination algorithmDetermination = ecgRecord.algorithmDetermination;
        if (algorithmDetermination == null) {
            AlgorithmDetermination defaultDetermination = AlgorithmDetermination.NORMAL;
        }
        int analysisTextRes = ecgRecord.isHealthKit ? DeterminationMapper.INSTANCE.getAppleDeterminationTag(ecgRecord.resolveDetermination(), ecgRecord.heartRate) :
                DeterminationMapper.INSTANCE.getEcgAnalysisTag(algorithmDetermination, ecgRecord.getAlgorithm());
        String determinationMessage = getString(analysisTextRes);
        int colorResourceId = DeterminationMapper.INSTANCE.getRecordAnalysisColor(ecgRecord);
        // The heart rate is formatted by EcgUtils and inserted into the heart-rate string resource
        // before being passed as the "hr" extra.
        String bpmOrRR = getString(StringResources.heartRateFormat, EcgUtils.formatBpm(ecgRecord.heartRate));
        reportingIntent.putExtra("ekg", ecgRecord);
        reportingIntent.putExtra("ekg_uuid", ecgRecord.uuid);
        reportingIntent.putExtra("determination_text", determinationMessage);
        reportingIntent.putExtra("determination_color", colorResourceId);
        reportingIntent.putExtra("hr", bpmOrRR);
        reportingIntent.putExtra("date_of_rec", ecgRecord.dateRecorded);
        reportingIntent.putExtra("tomezone", ecgRecord.timeZoneOffset);
        reportResultLauncher.launch(reportingIntent);
    }

    /**
     * If the patient details are incomplete, the details screen opens in validation mode and the
     * flow continues in onEcgAnalysisResult. Otherwise the under-18 check runs here. Both paths
     * end in openClinicianReview.
     */
    private void openEcgDetails() {
        if (getEcgHistoryDetailViewModel() == null || getEcgHistoryDetailViewModel().getEcgRecord().getValue() == null) {
            finishActivity();
            return;
        }

        EcgRecord ecgRecord = getEcgHistoryDetailViewModel().getEcgRecord().getValue();

        if (!ecgRecord.isPatientComplete()) {
            Intent ecgAnalysisIntent = new Intent(requireActivity(), EcgDetailsActivity.class);
            ecgAnalysisIntent.putExtra("rowid", ecgRecord.rowId);
            ecgAnalysisIntent.putExtra("ecg_analysis_validation", true);

            ecgAnalysisLauncher.launch(ecgAnalysisIntent);

        } else {

            if (AppUtils.isUnderAge(18, ecgRecord.dob)) {
                AppDialogs.showGenericError(requireActivity());
                return;
            }

            openClinicianReview();
        }

    }

    /**
     * Uses the "progress" tag, so dismissProgressDialog closes this same dialog.
     */
    private void showProgress(String message) {
        ProgressDialog2.Companion.show(getChildFragmentManager(), "progress", false);
    }

    /**
     * Closes the activity when the view model, the LiveData or the record is missing. Otherwise it
     * runs the PDF share option for the record with the activity as context.
     */
    private void exportPdf() {
        if (getEcgHistoryDetailViewModel() == null ||
                getEcgHistoryDetailViewModel().getEcgRecord() == null ||
                getEcgHistoryDetailViewModel().getEcgRecord().getValue() == null) {
            finishActivity();
            return;
        }
        EcgRecord ecgRecord = getEcgHistoryDetailViewModel().getEcgRecord().getValue();
        ShareMenu.ShareOption.PDF.perform(requireActivity(), Objects.requireNonNull(ecgRecord), null);
    }

    /**
     * Only the FROM_KPLUS step shows the tooltip. Posting to a Handler defers it until the current
     * main-thread work has finished, after the rows have been added.
     */
    private void handleSourceEvent(EcgHistoryDetailViewModel.ViewStep viewStep) {
        if (viewStep == EcgHistoryDetailViewModel.ViewStep.FROM_KPLUS) {
            new Handler().post(this::showMoreOptionsTooltip);
        }
    }

    /**
     * Opens the container screen with the "niterra_cr_success" flag set, after a successful
     * credit-paid order.
     */
    private void openFragmentContainer() {

        Intent intent = new Intent(requireContext(), FragmentContainerActivity.class);
        intent.putExtra("niterra_cr_success", true);
        startActivity(intent);
    }

    /**
     * These values identify menu items in MoreOptions. NOTIFY_EKG is also the view tag that
     * onResume uses to find its row.
     */
    public enum ActionType {
        BOOK_TELE_CONSULTATION, CLINICIAN_REVIEW, ADD_NOTES, NOTIFY_EKG, DOWNLOAD_PDF, DELETE_EKG, SHARE_WITH_YOUR_DOCTOR
    }

}
