/*
 * Builds the "more options" list of action rows under an ECG result from the MoreOptions object
 * passed in the arguments. buildActions filters the list in place against view-model state: a
 * pending review, a guest ECG, an overread request and whether the record is on the server. It
 * then adds one InfoRowView per entry; the first is highlighted and followed by a divider and a
 * title. LiveData observers registered in onViewCreated rebuild the rows when that state changes.
 * Clinician-review clicks branch by plan into a credit order, a confirm dialog or a direct
 * request. When a tour step is given, the fragment scrolls to the review row and shows a bubble
 * built from the overread type stream.
 */
package com.evdabex.ecg.record;

import app.attrs.DrawableIds;
import app.attrs.FlagListener;
import app.attrs.StringResIds;
import app.attrs.UploadListener;

import app.review.Pending;
import app.review.ReviewDialogFragment;

import styles.AlertIconStyle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.MutableLiveData;

import app.dialog.AlertDialogFragment;

import widgets.InfoRowView;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.DialogStyles;
import com.evdabex.aliveecg.DimenResources;
import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.EcgRecord;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.kardiav2.ui.profile.FragmentContainerActivity;
import com.evdabex.aliveecg.kardiav2.viewmodel.ConfirmOrderViewModel;
import com.evdabex.data.models.Event;
import com.evdabex.data.models.OverreadOrder;
import com.evdabex.data.models.OverreadType;
import com.evdabex.ecg.ShareYourEkgActivity;

import app.dialog2.AppDialogs;
import app.dialog2.ProgressDialog2;

import app.util.Pair2;

import app.util2.ClickListener;
import app.util2.SingleLiveEvent;

import app.ecg.manager.TelekardiaManager;

import app.alrirex.BasicTourNavigation;
import app.alrirex.TourTooltips;
import app.alrirex.TooltipPresenter;
import app.alrirex.TutorialOverlays;

import analytics.AnchorBalloon;
import com.evdabex.telekardia.utils.AppUtils;
import analytics.FlagHolder;
import analytics.ViewUtils;
import analytics.ViewUtils2;

import logging.Logger2;

import kotlin.Unit;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Also receives FlagListener callbacks, which share an ECG record or show the success snackbar
 * while the fragment is attached.
 */
public class EkgRecordFragment extends Fragment implements FlagListener {
    private ViewGroup actionContainer;
    private Button consultButton;
    private TextView creditsText;
    private Group actionGroup;
    private View consultView;
    private View reviewView;
    private FrameLayout overlayLayout;
    private LinearLayout bannerLayout;
    /**
     * Null means no tour; onCreate fills it from the "kardia_tour_step" argument.
     */
    private TourStep tourStep = null;
    /**
     * Holds the one price load in flight; a new load disposes the old one first, and onDestroy
     * disposes it too.
     */
    private Disposable loadDisposable;
    /**
     * Collects the overread-type subscriptions made by subscribeToOverread; all of them are
     * disposed in onDestroy.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final UserProfile userProfile = UserProfile.load();
    private MoreOptions moreOptions;
    private final TelekardiaManager ekgStore = new TelekardiaManager();
    /**
     * Set to true once an overread result reports success; while true, buildActions drops
     * DELETE_EKG.
     */
    private Boolean overreadRequested = false;
    /**
     * Becomes true when the review row is built as the first, highlighted item; this picks center
     * scrolling and the banner placement for the overread tip.
     */
    private boolean reviewAtTop = false;
    /**
     * Both values are read once from the default prefs when the fragment is built (default 0) and
     * feed the limit check in addActionItem. onSubmitStateChanged reads fresh copies into locals
     * instead.
     */
    private final int maxAutoOverRead = AppPreferencesActivity.getDefaultPrefs().getInt("maxAutoOverRead", 0);
    private final int consumeAutoOverRead = AppPreferencesActivity.getDefaultPrefs().getInt("consumeAutoOverRead", 0);
    /**
     * Receives the order made by startPurchaseAsyncViaCredit; startOverreadOrder observes it with
     * onOrderCreated.
     */
    private final MutableLiveData<OverreadOrder> orderLiveData = new SingleLiveEvent<>();
    /**
     * Holds the alert shown last, so that its listener callbacks can dismiss it; the
     * delete-confirm and the already-overread dialogs share it.
     */
    AlertDialogFragment dialog = null;
    /**
     * A balloon anchored to the review row, created anew each time that row is built;
     * onDoctorAvailabilityChanged shows it.
     */
    private AnchorBalloon reviewHelper;

    /**
     * Entries of MoreOptions.actions, where list order sets row order. BOOK_TELE_CONSULTATION adds
     * no row; it fills the separate consult button instead.
     */
    enum ActionType {
        ADD_NOTES, DOWNLOAD_PDF, NOTIFY_EKG, CLINICIAN_REVIEW, VIEW_EKG_HISTORY, BOOK_TELE_CONSULTATION, DELETE_EKG, SHARE_WITH_YOUR_DOCTOR
    }

    /**
     * BASIC routes the overread result to showOverreadBubble; every other value, null included,
     * routes it to the credits bubble.
     */
    enum TourStep {
        BASIC, KC
    }


    /**
     * buildActions only adds views, so every row, divider and title must be removed first or a
     * rebuild would show them twice.
     */
    private void rebuildActions() {
        actionContainer.removeAllViews();
        buildActions();
    }


    /**
     * paddingTop is a mode: 0 for a plain row, 1 for the first row, which is highlighted and has
     * no top margin. hasConsultation set to true skips the consult setup. Every item except
     * BOOK_TELE_CONSULTATION ends with its row added to the container.
     */
    private void addActionItem(final ViewGroup container, ActionType item, int paddingTop, boolean hasConsultation) {
        final InfoRowView rowView;
        rowView = new InfoRowView(this.requireContext());
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Default top margin for every row; the first-row case resets it to zero.
        layoutParams.setMargins(0, getResources().getDimensionPixelSize(DimenResources.actionItemMarginTop), 0, 0);
        rowView.setLayoutParams(layoutParams);

        Drawable bgDrawable;
        // 1 marks the first, highlighted item without top margin
        switch (paddingTop) {
            case 0:
                rowView.applyHighlight(false);
                break;
            case 1:
                layoutParams.setMargins(0, 0, 0, 0);
                rowView.setLayoutParams(layoutParams);
                rowView.applyHighlight(true);
                break;
            default:
                // Callers pass only 0 (from buildActions) or 1 (from addFirstActionItem).
                throw new IllegalStateException("Unexpected value: " + paddingTop);
        }


        switch (item) {
            case ADD_NOTES: {
                // add notes
                rowView.setAllCharCapsInTitle(getString(StringResources.addNotes));
                rowView.setIcon(DrawableResources.addNotes);
                rowView.applyHighlight(false);
                rowView.setOnClickListener(new ClickListener() {
                    @Override
                    public void doClick(View view) {
                        getConsumerEkgViewModel().showEditEvent();
                    }
                });

                break;
            }
            case DOWNLOAD_PDF: {
                rowView.setAllCharCapsInTitle(getString(StringResources.downloadPdf));
                rowView.setIcon(DrawableResources.downloadPdf);
                rowView.setOnClickListener(new ClickListener() {
                    @Override
                    public void doClick(View view) {
                        getConsumerEkgViewModel().showShareResult();
                    }
                });
                break;
            }
            case NOTIFY_EKG: {
                // The tag lets onResume find this row with findViewWithTag and refresh its icon.
                rowView.setTag(ActionType.NOTIFY_EKG);
                rowView.setAllCharCapsInTitle(getString(StringResources.notifyEkg));
                updateNotifyIcon(rowView);
                rowView.applyHighlight(false);
                rowView.setOnClickListener(new ClickListener() {
                    @Override
                    public void doClick(View view) {
                        String country = new UserProfile().load2().country;
                        // The storage dialog appears only in a GDPR country, with
                        // disable_ekg_storage set to true, for a non-basic user. There the notify
                        // screen opens only if the user turns storage on, and the GDPR block is
                        // cleared first.
                        if (AppUtils.isGdprCountry(country)
                                && AppPreferencesActivity.getDefaultPrefs().getBoolean("disable_ekg_storage", false)
                                && !UserProfile.load().isBasic()) {
                            AppPreferencesActivity.showEkgStorageDialog(requireActivity(), new FlagHolder<Boolean>() {
                                @Override
                                public void update() {
                                    if (enabled) {
                                        getConsumerEkgViewModel().clearGdprBlock();
                                        getConsumerEkgViewModel().showNotifyInnerCircle();
                                    }
                                }
                            });
                        } else {
                            getConsumerEkgViewModel().showNotifyInnerCircle();
                        }
                    }
                });
                break;
            }
            case CLINICIAN_REVIEW: {
                // The row becomes the anchor for tour bubbles, the balloon, the offset and scroll
                // computations and the tip logic; each rebuild replaces it.
                reviewView = rowView;
                reviewHelper = new AnchorBalloon(this, new AnchorBalloon.Controller(rowView));

                // A null pending value counts as not in review.
                Boolean addCrPending = getConsumerEkgViewModel().addCrPending.getValue();
                boolean isEkgInReview = addCrPending != null && addCrPending;
                if (isEkgInReview) {
                    rowView.setAllCharCapsInTitle(getString(StringResources.clinicianReviewInProgress));
                    rowView.setDescription(getString(StringResources.clinicianReviewInProgressDescription));
                    rowView.setIcon(DrawableResources.clinicianReview);
                    rowView.applyHighlight(false);
                    // A row in review is deactivated and gets no click listener, and the break
                    // below skips the limit-title check.
                    rowView.setDeactivated(true);
                    getConsumerEkgViewModel().clearGdprBlock();
                    break;
                } else {
                    rowView.setAllCharCapsInTitle(getString(StringResources.clinicianReview));
                    rowView.setIcon(DrawableResources.clinicianReview);
                    // reviewAtTop is set only when the review row is the first, highlighted item.
                    if (paddingTop == 1) {
                        reviewAtTop = true;
                        rowView.setDescription(getString(StringResources.clinicianReviewDescription));
                    }
                    rowView.applyHighlight(false);
                    rowView.setDeactivated(false);

                    rowView.setOnClickListener(new ClickListener() {
                        // Acts only on Confirm, and only when the latest ECG exists and has a
                        // non-empty serverId. If the setting is on for that record's algorithm
                        // determination, it starts an auto overread and posts the consent hint.
                        // Otherwise it goes through the GDPR gate in saveEkgRecord. It returns
                        // Unit because the dialog takes a Kotlin lambda.
                        private Unit handleConfirm(ReviewDialogFragment.ClickAction action) {
                            if (action instanceof ReviewDialogFragment.ClickAction.Confirm) {
                                EcgRecord ecgRecord = getConsumerEkgViewModel().getLatestEcg();
                                if (ecgRecord != null && (!TextUtils.isEmpty(ecgRecord.serverId))) {
                                    if (getConsumerEkgViewModel().isSettingEnabled(ecgRecord.algorithmDetermination)) {
                                        getConsumerEkgViewModel().startAutoOverread(ecgRecord);
                                        getConsumerEkgViewModel().showConsentHint.postValue(true);
                                    } else {
                                        saveEkgRecord();
                                    }
                                }
                            }
                            return Unit.INSTANCE;
                        }

                        @Override
                        public void doClick(View view) {
                            // isNiterraPlan is checked first, so a profile that passes both plan
                            // checks goes to the credit checkout. Higher tiers get the confirm
                            // dialog, and every other user requests the review directly.
                            if (userProfile.isNiterraPlan()) {
                                showCheckoutConfirmation();
                            } else if (userProfile.isKardiaCarePlusHigherTier()) {
                                final ReviewDialogFragment dialogFragment = new ReviewDialogFragment(action -> handleConfirm(action));
                                dialogFragment.show(getParentFragmentManager(),"confirmation");
                            } else {
                                saveEkgRecord();
                            }
                        }
                    });
                }

                // Uses the field values read at construction. Example: with max 3 and consumed 4,
                // the title turns into the limit text; with consumed 3 it stays the same.
                if (userProfile.isKardiaCarePlusHigherTier()) {
                    // check if auto overreads are used up
                    EcgRecord ecgRecord = getConsumerEkgViewModel().getEcgLiveRecord().getValue();
                    if (ecgRecord != null &&
                            consumeAutoOverRead > maxAutoOverRead &&
                            getConsumerEkgViewModel().isSettingEnabled(ecgRecord.algorithmDetermination)) {
                        rowView.setAllCharCapsInTitle(getString(StringResources.clinicianReviewLimitReached));
                    }
                }
                break;
            }

            case VIEW_EKG_HISTORY: {
                rowView.setAllCharCapsInTitle(getString(StringResources.viewEkgHistory));
                rowView.setIcon(DrawableResources.ekgHistory);
                rowView.applyHighlight(false);
                rowView.setOnClickListener(new ClickListener() {
                    @Override
                    public void doClick(View view) {
                        getConsumerEkgViewModel().showHistory();
                    }
                });

                break;
            }
            case BOOK_TELE_CONSULTATION: {
                if (hasConsultation) {
                    // Returns before loadPriceText and before the addView at the end, so no price
                    // load starts and the consult button is left as it is.
                    return;
                }

                // Shows the consult group and fills the button text in the background.
                loadPriceText();
                if (consultView != null) {
                    final TextView tv_heart_attack = consultView.findViewById(ResourceIds.consultTitle);
                    if (tv_heart_attack != null) {
                        tv_heart_attack.setText(StringResources.bookTeleConsultation);
                    }
                }
                break;
            }
            case DELETE_EKG: {
                rowView.setAllCharCapsInTitle(getString(StringResources.deleteEkg));
                // requireNonNull throws at once if the drawable resource can't be loaded, rather
                // than handing null to setBgDrawable.
                bgDrawable = ContextCompat.getDrawable(requireContext(), DrawableResources.deleteBackground);
                Objects.requireNonNull(bgDrawable);
                rowView.setBgDrawable(bgDrawable);
                rowView.setIcon(DrawableResources.delete);
                rowView.setTitleColor(ContextCompat.getColor(this.requireContext(), DialogStyles.deleteTitle));
                rowView.setOnClickListener(new ClickListener() {
                    @Override
                    public void doClick(View view) {
                        // The click needs both the event and the record to be set in the view
                        // model; if either is null, requireNonNull throws.
                        Event event = getConsumerEkgViewModel().getEventLive().getValue();
                        Objects.requireNonNull(event);
                        EcgRecord ecgRecord = getConsumerEkgViewModel().getEcgLiveRecord().getValue();
                        Objects.requireNonNull(ecgRecord);
                        EkgRecordFragment.this.onDeleteRequested(event, ecgRecord);
                    }
                });
                break;
            }
            case SHARE_WITH_YOUR_DOCTOR: {
                rowView.setAllCharCapsInTitle(getString(StringResources.shareWithYourDoctor));
                rowView.setIcon(DrawableResources.share);
                rowView.applyHighlight(false);
                rowView.setOnClickListener(new ClickListener() {
                    @Override
                    public void doClick(View view) {
                        EcgRecord ekgRecord = getConsumerEkgViewModel().getEcgLiveRecord().getValue();
                        // The record read above may be null; it is put into the "ecg" extra as it
                        // is.
                        Intent intent = new Intent(EkgRecordFragment.this.requireActivity(), ShareYourEkgActivity.class);
                        intent.putExtra("ecg", ekgRecord);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        EkgRecordFragment.this.startActivity(intent);
                    }
                });

                break;
            }
            default:
                break;

        }
        // The consult entry is shown through the button in the layout, so it gets no row here.
        if (item != ActionType.BOOK_TELE_CONSULTATION)
            container.addView(rowView);
    }

    /**
     * Observes addCrPending. On true it resets the advanced-determination-notification flag and
     * rebuilds, so the review row moves up and shows its in-progress state; false does nothing.
     */
    private void onRefreshRequested(Boolean refresh) {
        if (refresh) {
            AppPreferencesActivity.setAdvancedDeterminationNotificationShown(false);
            rebuildActions();
        }
    }

    /**
     * Observes upsellPromptState. If the review row is visible, the balloon is shown and the
     * toggle flag cleared; if not, the flag is set to true instead.
     */
    private void onDoctorAvailabilityChanged(boolean showReviewTooltip) {
        if (!showReviewTooltip) return;

        if (AppUtils.isViewVisible(reviewView)){
            reviewHelper.show();
            getConsumerEkgViewModel().setToggleFlag(false);
        } else {
            getConsumerEkgViewModel().setToggleFlag(true);
        }
    }

    /**
     * Observes isGuestEcg and rebuilds on any change, which removes the consult entry for guests;
     * the value itself isn't used here.
     */
    private void onLoadChanged(Boolean lock) {
        rebuildActions();
    }

    /**
     * Observes the overread send status. On SENT the review entry is removed from the list and the
     * rows rebuilt. Then, for higher-tier users, it may move the review row up, scroll to it and
     * show the overread tip once per showNormalResultHint false state.
     */
    private void onSubmitStateChanged(ConsumerEkgViewModel.OverreadSendStatus status) {
        if (status == ConsumerEkgViewModel.OverreadSendStatus.SENT) {
            moreOptions.actions.remove(ActionType.CLINICIAN_REVIEW);
            rebuildActions();
            moveClinicianReviewUp(moreOptions);
        }
        int maxAutoOverRead = AppPreferencesActivity.getDefaultPrefs().getInt("maxAutoOverRead", 0);
        int consumeAutoOverRead = AppPreferencesActivity.getDefaultPrefs().getInt("consumeAutoOverRead", 0);
        // True when max exceeds consumed. Example: with max 3 and consumed 1 it is true, and while
        // auto CR is enabled the tip block below is skipped; with consumed 3 it is false.
        boolean maxEqualConsumed = maxAutoOverRead > consumeAutoOverRead;
        EcgRecord ecgRecord = getConsumerEkgViewModel().getEcgLiveRecord().getValue();
        if (getParentFragment() != null &&
                getParentFragment().getView() != null &&
                reviewView != null &&
                getConsumerEkgViewModel().showNormalResultHint.getValue() == Boolean.FALSE &&
                userProfile.isKardiaCarePlusHigherTier() &&
                !(maxEqualConsumed && getConsumerEkgViewModel().isAutoCrEnabled())) {


            // Moving before the rebuild puts the review row at index 1 in the new rows.
            moveClinicianReviewUp(moreOptions);
            rebuildActions();

            if (getParentFragment() != null &&
                    getParentFragment().getView() != null &&
                    reviewView != null &&
                    ecgRecord != null &&
                    getConsumerEkgViewModel().isSettingEnabled(ecgRecord.algorithmDetermination)) {
                NestedScrollView scrollView = getParentFragment().getView().findViewById(ResourceIds.scrollView);
                // post runs the scroll after the rebuild's layout pass, so the content height and
                // scroll range are up to date.
                if (reviewAtTop) {
                    scrollView.post(() -> scrollToCenter(scrollView));
                } else {
                    scrollView.post(() -> scrollToBottom(scrollView));
                }
                // The last argument is true when consumed has reached or passed max. Example: with
                // max 2 and consumed 2, maxEqualConsumed is false and the tip is told it is
                // exhausted.
                showOverreadTip(scrollView, getConsumerEkgViewModel().isAutoCrEnabled(), !maxEqualConsumed);
                // Posting true makes the FALSE check above fail on later status changes.
                getConsumerEkgViewModel().showNormalResultHint.postValue(true);
            }

        }
    }

    /**
     * Disposes any earlier load so only the newest result sets the button. It builds the text on a
     * new thread, since buildPriceText asks the manager for the price, and delivers the result on
     * the main thread.
     */
    private void loadPriceText() {
        ViewUtils2.setVisible(actionGroup);
        if (userProfile.isNiterraPlan()) {
            creditsText.setVisibility(View.GONE);
        }
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        loadDisposable = Flowable.fromCallable(this::buildPriceText)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPriceLoaded);
    }

    /**
     * Deletes the event and its record on the AsyncTask thread pool. On success, with an activity
     * still attached, it returns RESULT_OK with is_deleted set to true and finishes. On failure it
     * only logs and stays on screen.
     */
    private void deleteEventRecord(final Event event, final EcgRecord rec) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                if (!AppUtils.deleteEventAndRecord(event.getId(), rec.rowId)) {
                    Logger2.error("bad day: deleteEventRecord failed");
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result && getActivity() != null) {
                    Intent intent = new Intent();
                    intent.putExtra("is_deleted", true);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Negative dismisses through the dialog field and positive starts the deletion; neutral and
     * back do nothing. The shown dialog is kept in that field so onNegative can reach it.
     */
    private void showDeleteConfirmDialog(final Event event, final EcgRecord ecgRecord) {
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
                deleteEventRecord(event, ecgRecord);
            }

            @Override
            public void onBackPressed() {
            }
        };
        dialog = AppDialogs.showDialog(requireActivity(), "NoDevicesFound", AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_BLACK, getString(StringResources.deleteEkgTitle), getString(StringResources.deleteEkgMessage), getString(StringResources.deleteEkgConfirm).toUpperCase(Locale.getDefault()), getString(StringResources.deleteEkgCancel).toUpperCase(Locale.getDefault()), "", listener, AlertIconStyle.defaultStyle);
    }

    // show dialog
    private void showAlreadyOverreadDialog() {
        // Only the positive button has a label and a handler here; it dismisses the stored dialog.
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
        dialog = AppDialogs.showDialog(requireActivity(), "NoDevicesFound", AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_BLACK, getString(StringResources.deleteNotAllowedTitle), getString(StringResources.deleteNotAllowedMessage), getString(StringResources.deleteNotAllowedConfirm).toUpperCase(Locale.getDefault()), "", "", listener, AlertIconStyle.defaultStyle);
    }

    /**
     * Example: a price of "49" gives the label followed by ": $49". A blank price, or an
     * isNiterraPlan user, gives the label alone. It runs off the main thread, called from
     * loadPriceText.
     */
    private StringBuilder buildPriceText() throws Exception {
        final StringBuilder sb = new StringBuilder();
        sb.append(getString(StringResIds.bookConsultation));
        String consultPrice = new TelekardiaManager().getConsultationPrice();
        if (consultPrice.trim().isEmpty() || userProfile.isNiterraPlan()) consultPrice = "";
        else sb.append(": $");
        return sb.append(consultPrice);
    }

    /**
     * Runs on the main thread. It sets the text and attaches ConsultClickListener, which checks
     * credits before it opens booking.
     */
    private void onPriceLoaded(StringBuilder sb) throws Exception {
        consultButton.setText(sb.toString());
        consultButton.setOnClickListener(new ConsultClickListener(this));
    }

    /**
     * adjustStuff is true when the review row's top sits above half the screen height. The top is
     * the container top plus the row's offset inside it. Example: a screen of 2000 px and a top of
     * 700 give true. With no activity the height is 0, so the value is false.
     */
    void showOverreadBubble(OverreadType type) {
        int actionContainerTop = actionContainer.getTop() + reviewView.getTop();
        int screenHeight = getScreenHeight();
        boolean adjustStuff = actionContainerTop < screenHeight / 2;

        BasicTourNavigation.Positive.BasicTourStep tourStep = BasicTourNavigation.Positive.BasicTourStep.CLINICIAN_REVIEW;
        // The title formats the type's price into the step title, and the message uses its
        // marketing label; a null type, from the error path, falls back to the default texts.
        TutorialOverlays.showStep(
                requireContext(),
                getViewLifecycleOwner(),
                tourStep,
                reviewView,
                adjustStuff,
                getOverreadTitle(tourStep, type),
                getOverreadMessage(tourStep, type)
        );
    }

    /**
     * Picks the tour step by plan and builds the message. Higher tiers then override both with the
     * remaining-credits text and the KC credits step. isNiterraPlan users get a retitled,
     * default-styled row and a tooltip; KC steps go to TooltipPresenter.
     */
    void showOverreadCreditsBubble(OverreadType type) {
        int actionContainerTop = actionContainer.getTop() + reviewView.getTop();
        int screenHeight = getScreenHeight();
        boolean adjustStuff = actionContainerTop < screenHeight / 2;

        BasicTourNavigation.Positive tourStep = userProfile.isNiterraPlan()
                ? BasicTourNavigation.Positive.NiterraTourStep.CLINICIAN_REVIEW_CREDITS : BasicTourNavigation.Positive.KCTourStep.CLINICIAN_REVIEW;

        // For isNiterraPlan users, or when the step has no message, the message is null. Otherwise
        // the marketing label is formatted into the step message, or the default credits message
        // is used when the type or its label is null.
        String message = !userProfile.isNiterraPlan() && tourStep.getMessage() != null
                ? type != null && type.getMarketingLabel() != null
                ? getString(tourStep.getMessage(), type.getMarketingLabel())
                : getString(StringResources.overreadCreditsMessageDefault)
                : null;
        if (userProfile.isKardiaCarePlusHigherTier()) {
            message = getString(StringResources.overreadCreditsRemaining, String.valueOf(userProfile.getOverreadCredits()));
            tourStep = BasicTourNavigation.Positive.KCTourStep.CLINICIAN_REVIEW_CREDITS;
        }
        if (userProfile.isNiterraPlan()) {
            InfoRowView infoRowView = (InfoRowView) this.reviewView;
            infoRowView.setTitle(getString(StringResources.clinicianReviewCredits));
            infoRowView.applyDefaultStyle();
            TourTooltips.showTooltip(
                    this.requireContext(),
                    getViewLifecycleOwner(),
                    BasicTourNavigation.Positive.NiterraTourStep.CLINICIAN_REVIEW_CREDITS,
                    this.reviewView,
                    adjustStuff,
                    message
            );
        } else if (tourStep instanceof BasicTourNavigation.Positive.KCTourStep) {
            TooltipPresenter.show(
                    this.requireContext(),
                    getViewLifecycleOwner(),
                    (BasicTourNavigation.Positive.KCTourStep) tourStep,
                    this.reviewView,
                    adjustStuff,
                    message
            );
        }
    }

    /**
     * A provider is made on each call, but it is scoped to the activity, so every call returns the
     * same view-model instance; requireActivity throws once the fragment is detached.
     */
    private ConsumerEkgViewModel getConsumerEkgViewModel() {
        return new ViewModelProvider(requireActivity()).get(ConsumerEkgViewModel.class);
    }

    private ConfirmOrderViewModel getConfirmOrderViewModel() {
        return new ViewModelProvider(requireActivity()).get(ConfirmOrderViewModel.class);
    }

    /**
     * Only the vertical offset is used; x stays at 0.
     */
    private static void scrollToPoint(NestedScrollView scrollView, Point point) {
        scrollView.scrollTo(0, point.y);
    }

    private String getOverreadTitle(BasicTourNavigation.Positive.BasicTourStep tourStep, OverreadType type) {
        if (type != null) {
            return getString(tourStep.getTitle(), AppUtils.formatPrice(type.getPrice(), type.getCurrency()));
        }
        return getString(StringResources.overreadTitleDefault);

    }

    private String getOverreadMessage(BasicTourNavigation.Positive.BasicTourStep tourStep, OverreadType type) {
        if (type != null && tourStep.getMessage() != null && type.getMarketingLabel() != null) {
            return getString(tourStep.getMessage(), type.getMarketingLabel());
        }
        return getString(StringResources.overreadMessageDefault);
    }

    /**
     * Returns 0 without an activity or window manager; otherwise it returns heightPixels of the
     * default display.
     */
    private int getScreenHeight() {
        int screenHeight = 0;
        if (getActivity() == null || getActivity().getWindowManager() == null) return screenHeight;

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        return screenHeight;
    }

    /**
     * Both values go into the arguments as Serializable; a null tourStep means no tour.
     */
    public static EkgRecordFragment newInstance(TourStep tourStep, MoreOptions moreOptions) {
        Bundle args = new Bundle();
        args.putSerializable("kardia_tour_step", tourStep);
        args.putSerializable("MORE_OPTIONS", moreOptions);
        EkgRecordFragment fragment = new EkgRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs the parent's view for its scroll view. getDeepChildOffset writes the review row's
     * offset into point, and the scroll is posted so that it runs after layout. The overread
     * subscription starts 300 ms later.
     */
    private void showTourAt(Fragment fragment, TourStep tourStep) {
        View fragmentView = fragment.getView();
        if (fragmentView == null) {
            return;
        }
        NestedScrollView scrollView = fragmentView.findViewById(ResourceIds.scrollView);
        Point point = new Point();
        AppUtils.getDeepChildOffset(scrollView, actionContainer, reviewView, point);
        scrollView.post(() -> scrollToPoint(scrollView, point));
        new Handler().postDelayed(() -> subscribeToOverread(tourStep), 300);
    }

    /**
     * Each call adds another subscription; OverreadObserver sends the result to the bubble that
     * matches tourStep.
     */
    private void subscribeToOverread(TourStep tourStep) {
        disposables.add(getConsumerEkgViewModel().getOverreadType().subscribeWith(
                new OverreadObserver(this, tourStep)
        ));
    }

    /**
     * With a tour set and visible false, it waits for the review row's next layout and then calls
     * showTourStep. In any other case it starts the tour at once if the parent is visible, passing
     * tourStep on even when it is null.
     */
    public void onVisibilityChanged(boolean visible) {
        if (tourStep != null && !visible) {
            ViewUtils.INSTANCE.onNextLayout(reviewView, this::showTourStep);
        } else {
            final Fragment parent = getParentFragment();
            if (parent != null && parent.isVisible()) {
                showTourAt(parent, tourStep);
            }
        }
    }

    /**
     * Skipped when detached or when extras is null.
     */
    @Override
    public void notifyDetail(UploadListener extras) {
        if (getContext() != null && extras != null) {
            getConsumerEkgViewModel().shareEcgRecord(getContext(), extras);
        }
    }

    /**
     * The toast appears whenever the fragment is attached, whatever success holds.
     */
    @Override
    public void onFlagChanged(boolean success) {
        if (getContext() != null && isAdded()) {
            showSuccessToast();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 3456 must match as both request and result code; the toast appears only when the key
        // reports a scheduled consultation.
        if (requestCode == 3456 && resultCode == 3456 && data != null) {
            final String key = data.getStringExtra("arg_book_consultation_key_type");
            if (key != null && key.equals("arg_book_consultation_scheduled")) {
                showSuccessToast();
            }
        }
    }

    /**
     * Tints the success icon white and sets its bounds to its intrinsic size before the snackbar
     * draws it. If the drawable can't be loaded, nothing is shown.
     */
    protected void showSuccessToast() {
        final Drawable bgImage = ContextCompat.getDrawable(requireContext(), DrawableIds.successIcon);
        if (bgImage != null) {
            bgImage.setTint(Color.WHITE);
            bgImage.setBounds(0, 0, bgImage.getIntrinsicWidth(), bgImage.getIntrinsicHeight());
            final String message = getString(StringResIds.consultationScheduled);
            AppUtils.showSnackbarWithDrawable(requireContext(), requireView().getRootView(), null, message, 1, bgImage);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            // With no arguments tourStep stays null and no tour runs.
            tourStep = (TourStep) args.getSerializable("kardia_tour_step");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be bound before buildActions, whose rows and consult setup use
        // actionContainer and consultView.
        final View view = inflater.inflate(LayoutIds2.fragmentMoreOptions, container, false);
        actionContainer = view.findViewById(ResourceIds.actionContainer);
        consultButton = view.findViewById(ResourceIds.consultButton);
        creditsText = view.findViewById(ResourceIds.creditsText);
        actionGroup = view.findViewById(ResourceIds.consultGroup);
        consultView = view.findViewById(ResourceIds.consultView);
        overlayLayout = view.findViewById(ResourceIds.tipContainer);
        bannerLayout = view.findViewById(ResourceIds.bannerContainer);

        if (getArguments() != null) {
            moreOptions = (MoreOptions) getArguments().getSerializable("MORE_OPTIONS");
        }
        buildActions();
        return view;
    }

    /**
     * Works in order: moves the review entry up when it is pending, removes consult for guests and
     * removes delete when an overread was requested, the ECG is in review or the record is on the
     * server. Then it adds the rows. The list is changed in place, so removals carry over to later
     * rebuilds of the same fragment.
     */
    private void buildActions() {
        if (getArguments() == null || getArguments().getSerializable("MORE_OPTIONS") == null) {
            return;
        }
        if (moreOptions == null) {
            return;
        }

        Boolean addCrPending = getConsumerEkgViewModel().addCrPending.getValue();
        boolean isEkgInReview = addCrPending != null && addCrPending;
        if (isEkgInReview) {
            moreOptions = moveClinicianReviewUp(moreOptions);
        }

        // A null guest flag counts as not a guest.
        if (getConsumerEkgViewModel().isGuestEcg.getValue() != null && getConsumerEkgViewModel().isGuestEcg.getValue()) {
            moreOptions.actions.remove(ActionType.BOOK_TELE_CONSULTATION);
        }

        final EcgRecord ecgRecord = getConsumerEkgViewModel().getEcgLiveRecord().getValue();
        if (ecgRecord != null) {
            if (overreadRequested ||
                    isEkgInReview ||
                    (!TextUtils.isEmpty(ecgRecord.serverId)
                    && ekgStore.hasServerRecord(ecgRecord.serverId))) {
                moreOptions.actions.remove(ActionType.DELETE_EKG);
            }
        }

        for (int i = 0; i < moreOptions.actions.size(); i++) {
            final ActionType item = moreOptions.actions.get(i);
            if (i == 0) {
                // The first action is written to the view model's deviceType field.
                getConsumerEkgViewModel().deviceType = item;
                addFirstActionItem(actionContainer, item, moreOptions.skipConsultation);
            } else {
                addActionItem(actionContainer, item, 0, moreOptions.skipConsultation);
            }
        }

        // This runs after the rows are added, so it changes the list only for later rebuilds.
        if (AppPreferencesActivity.isEkgStorageDisabled()) {
            moreOptions.actions.remove(ActionType.DELETE_EKG);
        }
    }

    private void showProgress(String message) {
        // The "progress" tag lets hideProgress dismiss the same dialog.
        ProgressDialog2.Companion.show(getChildFragmentManager(), message, "progress");
    }

    private void showCheckoutConfirmation() {
        // The latest ECG is taken when the dialog opens; the confirm is handled in
        // onShareConfirmed.
        EcgRecord ecgRecord = getConsumerEkgViewModel().getLatestEcg();
        ReviewDialogFragment dialogFragment = new ReviewDialogFragment(action -> onShareConfirmed(ecgRecord, action));
        dialogFragment.show(getChildFragmentManager(), "confirmation");
    }

    /**
     * Acts only on Confirm. Without a validated network it shows a toast; a null record logs a
     * warning and starts no order. It returns Unit for the Kotlin lambda.
     */
    private Unit onShareConfirmed(EcgRecord ecgRecord, ReviewDialogFragment.ClickAction action) {
        if (action instanceof ReviewDialogFragment.ClickAction.Confirm) {
            if (AliveECGApp.isNetworkValidated()) {
                if (ecgRecord != null) {
                    showProgress(getString(StringResources.processingOrder));
                    startOverreadOrder(ecgRecord);
                } else {
                    Logger2.warn("Ecg record is null");
                }
            } else {
                Toast.makeText(AliveECGApp.getInstance().getApplicationContext(), getString(StringResources.noNetworkConnection), Toast.LENGTH_SHORT)
                        .show();
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * The same GDPR storage gate as the notify row, but without the basic-user check; the review
     * is requested only when storage is on or the user turns it on.
     */
    private void saveEkgRecord() {
        String country = new UserProfile().load2().country;
        if (AppUtils.isGdprCountry(country)
                && AppPreferencesActivity.getDefaultPrefs().getBoolean("disable_ekg_storage", false)) {
            AppPreferencesActivity.showEkgStorageDialog(requireActivity(), new FlagHolder<Boolean>() {
                @Override
                public void update() {
                    if (enabled) {
                        getConsumerEkgViewModel().requestClinicianReview();
                    }
                }
            });
        } else {
            getConsumerEkgViewModel().requestClinicianReview();
        }
    }

    private void openSuccessScreen() {
        Intent intent = new Intent(requireContext(), FragmentContainerActivity.class);
        intent.putExtra("niterra_cr_success", true);
        startActivity(intent);
    }

    private void startOverreadOrder(EcgRecord ecgRecord) {
        // Removing earlier observers first means repeated confirms leave only one onOrderCreated
        // call per order result.
        orderLiveData.removeObservers(getViewLifecycleOwner());
        orderLiveData.observe(getViewLifecycleOwner(), this::onOrderCreated);
        getConfirmOrderViewModel().startPurchaseAsyncViaCredit(orderLiveData, ecgRecord);
    }

    /**
     * Hides the progress in both cases. A null order shows the failure toast; otherwise the order
     * goes to the view model and the success screen opens.
     */
    private void onOrderCreated(OverreadOrder overReadOrder){
        hideProgress();
        if (overReadOrder == null) {
            Toast.makeText(AliveECGApp.getInstance().getApplicationContext(), getString(StringResources.orderFailed), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        getConsumerEkgViewModel().postOverreadOrder(overReadOrder);
        openSuccessScreen();
    }

    /**
     * Moves the review entry to index 1 only when it sits at index 2 or later. Example: [A, B, C,
     * REVIEW] becomes [A, REVIEW, B, C]. At index 0 or 1, or when absent (-1), nothing changes. It
     * works on the same list and returns the same object.
     */
    private MoreOptions moveClinicianReviewUp(MoreOptions newMore){
        List<ActionType> items = newMore.actions;
        int reviewIndex = items.indexOf(ActionType.CLINICIAN_REVIEW);
        if (reviewIndex > 1 && reviewIndex < items.size()){
            items.remove(reviewIndex);
            items.add(1, ActionType.CLINICIAN_REVIEW);
        }
        return newMore;
    }

    private void hideProgress(){
        ProgressDialog2.Companion.dismiss(getChildFragmentManager(), "progress");
    }

    /**
     * The title is fixed. The exhausted text appears only when isEnabled is false and isExhausted
     * true; every other pair shows the count built from maxAutoOverRead. Example: enabled and
     * exhausted both true gives the count text.
     */
    private void bindOverreadCreditsText(View parent, boolean isEnabled, boolean isExhausted) {
        String overreadText = getString(StringResources.overreadTipTitle);
        int autoOverReadCount = AppPreferencesActivity.getDefaultPrefs().getInt("maxAutoOverRead", 0);
        String autoCrOverreadText = getString(StringResources.autoOverreadCount, autoOverReadCount);
        if (isEnabled && !isExhausted) {
            autoCrOverreadText = getString(StringResources.autoOverreadCount, autoOverReadCount);
        }
        if (!isEnabled && isExhausted) {
            autoCrOverreadText = getString(StringResources.autoOverreadExhausted);
        }
        if (!isEnabled && !isExhausted) {
            autoCrOverreadText = getString(StringResources.autoOverreadCount, autoOverReadCount);
        }
        final ImageView tipIcon = parent.findViewById(ResourceIds.tipIcon);
        tipIcon.setImageResource(DrawableResources.overreadTip);
        final TextView topText = parent.findViewById(ResourceIds.tipTitle);
        topText.setText(overreadText);
        final TextView bottomText = parent.findViewById(ResourceIds.tipMessage);
        bottomText.setText(autoCrOverreadText);
    }

    /**
     * Inflates a new tip each call, and both the close button and any touch on the scroll view
     * hide it. With the review row at top it goes into the banner without its divider; otherwise
     * it goes into the overlay container.
     */
    private void showOverreadTip(NestedScrollView scroll, boolean isEnabled, boolean isExhausted) {
        final LayoutInflater inflater = LayoutInflater.from(requireContext());
        View v = inflater.inflate(LayoutIds2.overreadTip, null);
        final FrameLayout overlay = v.findViewById(ResourceIds.tipOverlay);
        View tipButton = v.findViewById(ResourceIds.tipClose);
        tipButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                overlay.setVisibility(View.GONE);
            }
        });


        // Returning false lets the scroll view still handle the touch, so scrolling keeps working
        // while the tip hides.
        scroll.setOnTouchListener((view, motionEvent) -> hideOverlayOnTouch(overlay, view, motionEvent));
        bindOverreadCreditsText(v, isEnabled, isExhausted);

        if (reviewAtTop) {
            View divider = v.findViewById(ResourceIds.tipDivider);
            divider.setVisibility(View.GONE);
            bannerLayout.addView(v);
            bannerLayout.setVisibility(View.VISIBLE);
        } else {
            overlayLayout.addView(v);
        }
    }

    /**
     * Scrolls to half the content height; for example, a child 3000 px tall gives y = 1500.
     */
    private static void scrollToCenter(NestedScrollView scroll) {
        int scrollX = 0;
        int scrollY = scroll.getChildAt(0).getHeight() / 2;
        scroll.smoothScrollTo(scrollX, scrollY);
    }

    private static void scrollToBottom(NestedScrollView scroll) {
        scroll.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Refreshes the notify icon, since the user's basic status may have changed while away.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            InfoRowView rowView = getView().findViewWithTag(ActionType.NOTIFY_EKG);
            if (rowView != null) {
                updateNotifyIcon(rowView);
            }
        }
    }

    private void updateNotifyIcon(InfoRowView rowView) {
        if (!AppUtils.isBasicUser()) {
            rowView.setIcon(DrawableResources.notifyEnabled);
        } else {
            rowView.setIcon(DrawableResources.notifyDisabled);
        }
    }

    /**
     * The observers are tied to the view lifecycle, so they stop when the view is destroyed; the
     * tour starts only when a tour step was given.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getConsumerEkgViewModel().addCrPending.observe(getViewLifecycleOwner(), this::onRefreshRequested);
        getConsumerEkgViewModel().isGuestEcg.observe(getViewLifecycleOwner(), this::onLoadChanged);
        getConsumerEkgViewModel().overreadStatus.observe(getViewLifecycleOwner(), this::onSubmitStateChanged);
        getConsumerEkgViewModel().upsellPromptState.observe(getViewLifecycleOwner(), this::onDoctorAvailabilityChanged);
        getConsumerEkgViewModel().getOverreadResult().observe(getViewLifecycleOwner(), this::onOverreadOrderResult);


        if (tourStep != null) {
            onVisibilityChanged(false);
        }
    }

    /**
     * Returns Unit for the Kotlin layout callback; it does nothing without a parent fragment.
     */
    private Unit showTourStep() {
        if (getParentFragment() != null) {
            showTourAt(getParentFragment(), tourStep);
        }
        return Unit.INSTANCE;
    }

    @Override
    public void onDestroy() {
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
        super.onDestroy();
    }

    /**
     * Serializable so it can travel in the arguments Bundle; the fragment reorders and trims
     * actions in place.
     */
    public static class MoreOptions implements Serializable {
        public List<ActionType> actions = new ArrayList<>();
        public boolean skipConsultation = false;
    }

    private static boolean hideOverlayOnTouch(FrameLayout overlay, View view, MotionEvent motionEvent) {
        overlay.setVisibility(View.GONE);
        return false;
    }

    /**
     * Deletion is blocked with an info dialog only when an overread result exists and its first
     * value is true; a false or absent result leads to the confirm dialog.
     */
    public void onDeleteRequested(Event event, EcgRecord ecgRecord) {
        // check before if overread has been called and don't allow deletion
        if (getConsumerEkgViewModel().getOverreadResult().getValue() != null) {
            Pair2<Boolean, Pending> statusState = getConsumerEkgViewModel().getOverreadResult().getValue();
            Objects.requireNonNull(statusState);
            boolean success = statusState.first;
            // show alert dialog info deletion is not possible
            if (success) {
                showAlreadyOverreadDialog();
                return;
            }
        }
        showDeleteConfirmDialog(event, ecgRecord);
    }

    /**
     * On a successful result overreadRequested is set and the rows rebuilt, which drops the delete
     * row; a false result does nothing.
     */
    private void onOverreadOrderResult(Pair2<Boolean, Pending> stateBoolean) {
        if (stateBoolean.first) {
            overreadRequested = true;
            rebuildActions();
        }
    }

    /**
     * Adds the first row with mode 1, then a half-transparent divider, then the section title, so
     * every later row appears below that title.
     */
    private void addFirstActionItem(final ViewGroup container, ActionType item, boolean skipTeleConsultation) {
        addActionItem(container, item, 1, skipTeleConsultation);
        final View divider = new View(requireActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, getResources().getDimensionPixelSize(DimenResources.dividerMarginTop), 0, 0);
        layoutParams.height = getResources().getDimensionPixelSize(DimenResources.dividerHeight);
        divider.setLayoutParams(layoutParams);
        divider.setBackgroundColor(ContextCompat.getColor(AliveECGApp.getInstance(), DialogStyles.divider));
        divider.setAlpha(0.5f);

        container.addView(divider);
        LayoutInflater inflater = LayoutInflater.from(AliveECGApp.getInstance());

        // Inflated without a root, so the layout params are set by hand just below.
        TextView actionContent = (TextView) inflater.inflate(LayoutIds2.moreOptionsTitle, null);

        final LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.setMargins(0, getResources().getDimensionPixelSize(DimenResources.titleMarginTop), 0, 0);
        actionContent.setLayoutParams(titleLayoutParams);
        actionContent.setText(StringResources.moreOptionsTitle);
        container.addView(actionContent);
    }
}
