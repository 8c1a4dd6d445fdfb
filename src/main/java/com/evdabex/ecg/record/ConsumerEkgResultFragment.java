/*
 * Shows the result screen for one recorded ECG: the determination header, heart rate, waveform
 * strip, tags and notes, the clinician review card, the upsell banner and card, and a child
 * EkgRecordFragment that lists the record's actions. Data comes from an activity-scoped
 * ConsumerEkgViewModel. In onViewCreated, when the arguments carry a tour deep link and the tour
 * anchor view exists, the screen is filled once from a sample record by showTourView. Otherwise
 * observeViewModel wires the LiveData streams, so each record emission goes through showResult,
 * and each overread change goes through onUnlockOverread or updateClinicianReview, all of which
 * rebuild the action list through showMoreOptions. Tags are queried again with RxJava on every
 * event emission and after the tags activity returns.
 */
package com.evdabex.ecg.record;

import share.ShareMenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.ai.AlgorithmDetermination;
import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.AttrIds;
import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.EcgRecord;
import com.evdabex.aliveecg.EcgReviewActivity;
import com.evdabex.aliveecg.IdResources;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import app.attrs.StringIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.automaticreview.WelcomeToHTKCACR;
import com.evdabex.aliveecg.deeplink.KardiaDeeplink;
import com.evdabex.aliveecg.kardiav2.ui.detection.WhatsNewActivity;
import com.evdabex.aliveecg.kardiav2.ui.determination.DeterminationActivity;
import com.evdabex.ecg.record.determination.DeterminationDetailsActivity;
import com.evdabex.data.models.ClinicianReviewOderType;
import com.evdabex.data.models.Event;
import com.evdabex.data.models.EventTag;
import com.evdabex.data.models.Tag;
import com.evdabex.ecg.tagsandnotes.EKGTagsAndNotesActivity;
import com.google.android.material.chip.ChipGroup;

import app.activityresult.PassThroughIntentContract;
import app.alarm.CustomSnackbar;
import app.data.EcgCursorFactory;
import app.data.EventQueries;
import app.dialog2.ProgressDialog2;
import app.ecg.manager.TelekardiaManager;
import app.alrirex.BasicTourNavigation;
import app.alrirex.SampleRecords;
import app.alrirex.TooltipPresenter;
import app.review.Pending;
import app.util.Pair2;
import app.util2.ClickListener;
import app.util2.GoogleFitRepository;

import analytics.AnchorBalloon;
import com.evdabex.telekardia.utils.AppUtils;
import analytics.ChipFactory;
import analytics.DeterminationMapper;
import analytics.ViewUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import logging.Logger2;
import kotlin.Unit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The fragment is its own key listener. It attaches itself to its root view while started or
 * resumed, and detaches in onPause.
 */
public class ConsumerEkgResultFragment extends Fragment implements View.OnKeyListener {

    View headerView;
    TextView determinationText;
    TextView aiv2Label;
    TextView dateText;
    View detailsButton;
    /**
     * Exactly one of these two groups is visible. bindRecordView picks the group by
     * record.isTriangleSixDevice().
     */
    View undeterminedGroup;
    View determinedGroup;
    View invertButton;
    TextView invertLabel;
    TextView invertSubLabel;
    EcgStripView ecgStrip;
    View detailsLayout;
    TextView resultLabel;
    TextView shortLabel;
    TextView shortSubLabel;
    /**
     * Visible only for isTriangleSixDevice() records. Like ecgStrip, a tap on it opens the full
     * review screen.
     */
    View tapTarget;
    TextView heartRateText;
    ImageView statusIcon;
    View balloonAnchor;
    /**
     * Its minimum height is set to the basic upsell card's height so the card does not cover
     * content. It is collapsed to zero and hidden when the card is dismissed.
     */
    View bottomSpacer;
    View reviewCard;
    /**
     * bindRecordView scrolls it to a third of the strip height for records that are not
     * isTriangleSixDevice().
     */
    NestedScrollView scrollView;

    private ChipGroup tagChips;
    private TextView tagsEmptyText;
    private TextView noteText;
    private Button tagsButton;

    private AnchorBalloon anchorBalloon;
    private DeterminationToolTips toolTips;
    /**
     * Starts at the UNCLASSIFIED ordinal so openDeterminationDetails has a value before any record
     * arrives. showResult or showTourView overwrites it.
     */
    int determinationIndex = DeterminationDetailsActivity.DetailsScreen.UNCLASSIFIED.ordinal();
    /**
     * Pixel limit compared with the absolute new x of a dragged banner or card, not with its
     * distance from the resting position; see the touch listeners.
     */
    float swipeThreshold = 100.0f;

    /**
     * Child fragment that renders the action list. It is replaced whenever showMoreOptions
     * rebuilds or showTourView runs, and showClinicianReviewNextTour forwards to it.
     */
    private EkgRecordFragment recordFragment;

    /**
     * Holds the running tag query. loadEventTags disposes it before starting a new one, and
     * onDestroyView disposes it so a late result cannot touch destroyed views.
     */
    private @Nullable Disposable eventDisposable;
    /**
     * Latest Event from the ViewModel. onEventTagsLoaded replaces it with a fresh read by row id,
     * and toEventTag and onRedeemResult read it.
     */
    private Event event;
    /**
     * Stays null unless the arguments carry one of three tour deep links. A non-null value sends
     * onViewCreated down the tour path.
     */
    private BasicTourNavigation.Positive tourType = null;

    /**
     * Filled lazily by getConsumerViewModel(). onViewCreated calls that before any observer can
     * fire, so showSendStatus and onEventTagsLoaded can read the field directly.
     */
    private ConsumerEkgViewModel viewModel;

    /**
     * Determinations for which showResult shows and wires detailsLayout. Any other value, such as
     * NO_ANALYSIS, SHORT or LONG, hides it.
     */
    private final List<AlgorithmDetermination> detailsDeterminations = Arrays.asList(
            AlgorithmDetermination.NORMAL,
            AlgorithmDetermination.AFIB,
            AlgorithmDetermination.UNCLASSIFIED,
            AlgorithmDetermination.BRADYCARDIA,
            AlgorithmDetermination.TACHYCARDIA,
            AlgorithmDetermination.UNREADABLE,
            AlgorithmDetermination.SINUS_RHYTHM,
            AlgorithmDetermination.SINUS_RHYTHM_PACS,
            AlgorithmDetermination.SINUS_RHYTHM_PVCS,
            AlgorithmDetermination.SINUS_RHYTHM_WIDE_QRS
    );

    /**
     * Launches the tags-and-notes activity. Whatever result comes back, onRedeemResult reloads the
     * tags. Registration happens as a field initializer because the activity-result API requires
     * the launcher to be registered before the fragment is created.
     */
    private final ActivityResultLauncher<Intent> redeemLauncher = registerForActivityResult(
        new PassThroughIntentContract(),
        this::onRedeemResult
    );

    // Receives the PDF sharing broadcast.
    private final BroadcastReceiver pdfShareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent carries nothing to share, so it is dropped.
            if (intent == null) return;

            // requireActivity() throws when the fragment is not attached, so the share sheet opens
            // only while it is added.
            if (isAdded()) {
                // open share sheet when the PDF is received
                ShareMenu.handleSharePdf(requireActivity(), intent);
            }
        }
    };

    /**
     * The empty argument bundle makes getArguments() non-null but holds no deep link, so tourType
     * stays null and the normal result path runs.
     */
    public static ConsumerEkgResultFragment newInstance() {
        ConsumerEkgResultFragment fragment = new ConsumerEkgResultFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The given bundle may carry a "deeplink_type" parcelable, which onCreate turns into a tour
     * step.
     */
    public static ConsumerEkgResultFragment newInstance(Bundle args) {
        ConsumerEkgResultFragment fragment = new ConsumerEkgResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Register receiver when fragment is attached
        IntentFilter filter = new IntentFilter("PDF_SHARING");
        // LocalBroadcastManager delivers only broadcasts sent inside this process. The matching
        // unregister in onDetach bounds the receiver to attach through detach.
        LocalBroadcastManager.getInstance(context).registerReceiver(pdfShareReceiver, filter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A missing key gives null. Null matches no instanceof branch below, so tourType stays
            // null.
            KardiaDeeplink deepLink = (KardiaDeeplink) args.getParcelable("deeplink_type");
            // Each of the three tour variants exposes its current step through getStep(). Any
            // other deep link type leaves tourType null.
            if (deepLink instanceof KardiaDeeplink.KCTour) {
                tourType = ((KardiaDeeplink.KCTour) deepLink).getStep();
            } else if (deepLink instanceof KardiaDeeplink.BasicTour) {
                tourType = ((KardiaDeeplink.BasicTour) deepLink).getStep();
            } else if (deepLink instanceof KardiaDeeplink.NiterraTour) {
                tourType = ((KardiaDeeplink.NiterraTour) deepLink).getStep();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(LayoutIds2.fragmentConsumerEkgResult, container, false);

        // Every view is looked up once per view creation and kept in fields; the later binding
        // methods rely on these lookups having run.
        headerView = root.findViewById(ResourceIds.resultHeader);
        determinationText = root.findViewById(ResourceIds.determinationText);
        dateText = root.findViewById(ResourceIds.dateText);
        detailsButton = root.findViewById(ResourceIds.detailsButton);
        undeterminedGroup = root.findViewById(ResourceIds.undeterminedGroup);
        determinedGroup = root.findViewById(ResourceIds.determinedGroup);
        invertButton = root.findViewById(ResourceIds.invertButton);
        invertLabel = root.findViewById(ResourceIds.invertLabel);
        invertSubLabel = root.findViewById(ResourceIds.invertSubLabel);
        ecgStrip = root.findViewById(ResourceIds.ecgStrip);
        detailsLayout = root.findViewById(ResourceIds.detailsLayout);
        resultLabel = root.findViewById(ResourceIds.resultLabel);
        tapTarget = root.findViewById(ResourceIds.tapTarget);
        heartRateText = root.findViewById(ResourceIds.heartRateText);
        statusIcon = root.findViewById(ResourceIds.statusIcon);
        shortLabel = root.findViewById(ResourceIds.shortLabel);
        shortSubLabel = root.findViewById(ResourceIds.shortSubLabel);
        aiv2Label = root.findViewById(ResourceIds.aiv2Label);
        balloonAnchor = root.findViewById(ResourceIds.balloonAnchor);
        bottomSpacer = root.findViewById(ResourceIds.bottomSpacer);
        reviewCard = root.findViewById(ResourceIds.clinicianReviewCard);
        tagChips = root.findViewById(ResourceIds.tagChips);
        tagsEmptyText = root.findViewById(ResourceIds.tagsEmptyText);
        noteText = root.findViewById(ResourceIds.noteText);
        tagsButton = root.findViewById(ResourceIds.tagsButton);
        scrollView = root.findViewById(ResourceIds.ecgScrollView);

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The balloon is anchored on balloonAnchor and stays hidden until updateNotifyIcon
        // receives a true toggle state.
        anchorBalloon = new AnchorBalloon(this, new AnchorBalloon.Controller(balloonAnchor));
        toolTips = new DeterminationToolTips(this);
        // A one-time snapshot that may still be null while the record is being saved. The details
        // click listener below captures this snapshot, not later emissions.
        EcgRecord ecgRecord = getConsumerViewModel().getEcgLiveRecord().getValue();
        // Registered before the tour branch, so tags and notes load on both the tour and normal
        // paths.
        getConsumerViewModel().getEventLive().observe(getViewLifecycleOwner(), this::loadEventTags);

        if (ecgRecord != null) {
            // Exact, case-sensitive match on algorithmPackage. setDeterminationLabel instead
            // compares getAlgorithm() while ignoring case.
            aiv2Label.setVisibility("KAIv2".equals(ecgRecord.algorithmPackage) ? View.VISIBLE : View.GONE);

            // Pushes the recorded heart rate at its recording time; syncHeartRate returns early
            // without an activity or fitness permissions.
            syncHeartRate(ecgRecord.heartRate, ecgRecord.dateRecorded);
        }

        ecgStrip.setHorizontalScrollBarEnabled(true);
        detailsButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                // NO_ANALYSIS and SHORT snapshots open DeterminationActivity. Every other case
                // opens the details screen at determinationIndex, including a null snapshot.
                if (ecgRecord != null && (ecgRecord.algorithmDetermination == AlgorithmDetermination.NO_ANALYSIS || ecgRecord.algorithmDetermination == AlgorithmDetermination.SHORT)) {
                    startActivity(new Intent(requireContext(), DeterminationActivity.class));
                } else {
                    openDeterminationDetails();
                }
            }
        });

        // The timestamp is written on a new background thread each time the view is created,
        // keeping the preference write off the main thread.
        new Thread(ConsumerEkgResultFragment::saveInstantAnalysisViewTime).start();
        // Check to see if we are currently in a tour.
        View tourAnchor = requireView().findViewById(ResourceIds.instantAnalysisAnchor);

        // The tour path needs both a tour step and the anchor view in this layout. showTourView
        // never calls observeViewModel, so the tour screen never receives record, overread or
        // upsell updates.
        if (tourType == null || tourAnchor == null) {
            // No active tour.
            observeViewModel(view);
        } else {
            showTourView(tourAnchor);
        }
    }

    @Override
    public void onDetach() {
        // Unregister the receiver when fragment is detached
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(pdfShareReceiver);
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Also set again in onResume. The root view needs the listener for onKey to swallow the
        // back key.
        requireView().setOnKeyListener(this);
        // Portrait is requested on every start, so returning from a rotated screen restores it.
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onResume() {
        super.onResume();
        requireView().setOnKeyListener(this);
    }

    @Override
    public void onPause() {
        // Removing the listener before the pause stops the back key from being swallowed while the
        // fragment is not in front.
        requireView().setOnKeyListener(null);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Cancels an unfinished tag query so onEventTagsLoaded cannot run against views that are
        // being destroyed.
        if (eventDisposable != null && !eventDisposable.isDisposed()) {
            eventDisposable.dispose();
        }
        super.onDestroyView();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Consumes the back key, on both down and up, while this listener is set from onStart or
        // onResume until onPause.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    /**
     * Every observer is bound to the view lifecycle and ends with it. LiveData hands each new
     * observer its latest value first. refreshEcgRecord() is called after all observers are
     * registered so the refreshed record reaches showResult.
     */
    private void observeViewModel(View view) {
        getConsumerViewModel().getEcgLiveRecord().observe(getViewLifecycleOwner(), this::showResult);
        getConsumerViewModel().toggleFlagState.observe(getViewLifecycleOwner(), this::updateNotifyIcon);
        getConsumerViewModel().addCrPending.observe(getViewLifecycleOwner(), this::onUnlockOverread);
        getConsumerViewModel().loading.observe(getViewLifecycleOwner(), this::handleLoadingChanged);
        getConsumerViewModel().overreadStatus.observe(getViewLifecycleOwner(), this::showSendStatus);
        // Only an explicit false sets the banner up. Null means the flag is not known yet, and
        // true means the upsell was already shown.
        getConsumerViewModel().getAdvancedUpsellShown().observe(getViewLifecycleOwner(), (upsellShown)->{
            maybeSetupSwipeBanner(view, upsellShown);
        });
        getConsumerViewModel().getBasicUpsellShown().observe(getViewLifecycleOwner(), (upsellShown)->{
            maybeSetupSwipeCard(view, upsellShown);
        });
        getConsumerViewModel().getOverreadResult().observe(getViewLifecycleOwner(), this::updateClinicianReview);

        getConsumerViewModel().refreshEcgRecord();

        tagsButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                Intent intent = new Intent(requireContext(), EKGTagsAndNotesActivity.class);
                // The current record's uuid identifies which ECG to edit. Launching through
                // redeemLauncher makes the tags reload on return.
                intent.putExtra("ekg_uuid", ConsumerEkgResultFragment.this.getConsumerViewModel().getEcgLiveRecord().getValue().uuid);
                redeemLauncher.launch(intent);
            }
        });
    }

    private void maybeSetupSwipeBanner(View view, Boolean upsellShown) {
        // Boolean.FALSE only. Both null and TRUE leave the banner hidden.
        if (upsellShown != null && !upsellShown) {
            setupSwipeBanner(view);
        }
    }

    private void maybeSetupSwipeCard(View view, Boolean upsellShown) {
        if (upsellShown != null && !upsellShown) {
            setupSwipeCard(view);
        }
    }


    /**
     * Binds one record emission to the header, labels, strip and action list. The same LiveData
     * calls it again on later emissions.
     */
    private void showResult(@Nullable EcgRecord ecgRecord) {
        EcgRecord localEcgRecord = ecgRecord;

        // A null value means the record is not saved yet. The method logs this and waits for the
        // next emission.
        if (ecgRecord == null) {
            Logger2.warn("setResultView(): Still waiting on saved record");
            return;
        }

        // Update options.
        showMoreOptions(localEcgRecord, false);

        getConsumerViewModel().loadOverreadOrders(ecgRecord);

        // A null determination is treated as NO_ANALYSIS for the details check and the label. The
        // index below still receives the raw value.
        AlgorithmDetermination determination = ecgRecord.algorithmDetermination;
        if (determination == null) {
            determination = AlgorithmDetermination.NO_ANALYSIS;
        }

        determinationText.setText(DeterminationMapper.INSTANCE.getRecordAnalysisTag(localEcgRecord));
        headerView.setBackgroundResource(DeterminationMapper.INSTANCE.getRecordAnalysisColor(localEcgRecord));

        // dateText shows the formatted heart rate through heartRateBpmFormat, not a date.
        String formattedHeartRate = AppUtils.formatHeartRate(localEcgRecord.heartRate);
        String dateBpmMessage = getString(StringResources.heartRateBpmFormat, formattedHeartRate);
        dateText.setText(dateBpmMessage);

        bindRecordView(localEcgRecord);

        if (localEcgRecord.isTriangleSixDevice()) {
            tapTarget.setVisibility(View.VISIBLE);
        } else {
            tapTarget.setVisibility(View.GONE);
        }

        // Example: AFIB is in the list, so detailsLayout opens the details screen. NO_ANALYSIS is
        // not, so the layout is hidden.
        if (detailsDeterminations.contains(determination)) {
            detailsLayout.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    openDeterminationDetails();
                }
            });

            detailsLayout.setVisibility(View.VISIBLE);
        } else {
            detailsLayout.setVisibility(View.GONE);
        }

        // NO_ANALYSIS and LONG have no case in setDeterminationLabel, so resultLabel keeps its
        // earlier text for them.
        setDeterminationLabel(determination, localEcgRecord.getAlgorithm());

        determinationIndex = EcgUtils.getDetailsIndex(localEcgRecord.algorithmDetermination, localEcgRecord.getAlgorithm());
    }


    /**
     * Maps ten determinations to label strings. A determination without a case leaves resultLabel
     * unchanged. SHORT also hides the short labels. For AFIB the algorithm string is compared
     * while ignoring case, and a null algorithm gets the plain AFib text.
     */
    private void setDeterminationLabel(AlgorithmDetermination determination, String algorithm) {
        switch (determination) {
            case NORMAL:
                resultLabel.setText(StringResources.determinationNormal);
                break;
            case SINUS_RHYTHM:
                resultLabel.setText(StringResources.determinationSinusRhythm);
                break;
            case UNREADABLE:
                resultLabel.setText(StringResources.determinationUnreadable);
                break;
            case SHORT:
                shortLabel.setVisibility(View.GONE);
                shortSubLabel.setVisibility(View.GONE);
                resultLabel.setText(StringResources.determinationShort);
                break;
            case BRADYCARDIA:
                resultLabel.setText(StringResources.determinationBradycardia);
                break;
            case TACHYCARDIA:
                resultLabel.setText(StringResources.determinationTachycardia);
                break;
            case UNCLASSIFIED:
                resultLabel.setText(StringResources.determinationUnclassified);
                break;
            case SINUS_RHYTHM_PACS:
                resultLabel.setText(StringResources.determinationSinusRhythmPacs);
                break;
            case SINUS_RHYTHM_WIDE_QRS:
                resultLabel.setText(StringResources.determinationSinusRhythmWideQrs);
                break;
            case SINUS_RHYTHM_PVCS:
                resultLabel.setText(StringResources.determinationSinusRhythmPvcs);
                break;
            case AFIB:
                if (algorithm != null && algorithm.equalsIgnoreCase("KAIv2")) {
                    resultLabel.setText(StringResources.determinationAfibKaiV2);
                } else {
                    resultLabel.setText(StringResources.determinationAfib);
                }
                break;
        }
    }

    /**
     * When a child fragment already exists, the list is rebuilt only in two cases: the
     * user-changed flag is true (it is then reset to false), or the review card is visible.
     * Otherwise the method returns. With no child, it always builds. skipReview drops the
     * clinician review option when the profile is not overread-eligible or the review card already
     * shows.
     */
    private void showMoreOptions(EcgRecord ecgRecord, boolean isClincianReviewVisible) {
        if (getChildFragmentManager().findFragmentById(ResourceIds.moreOptionsContainer) != null) {
            if (getConsumerViewModel().isUserChanged.getValue() != null
                && getConsumerViewModel().isUserChanged.getValue()) {
                getConsumerViewModel().isUserChanged.setValue(Boolean.FALSE);
            } else if(isClincianReviewVisible){
                Logger2.debug("Clinician Review button is not required to add in options");
            }else {
                return;
            }
        }

        boolean skipReview = !UserProfile.load().isOverreadEligible() || isClincianReviewVisible;
        AlgorithmDetermination determination = ecgRecord.algorithmDetermination  == null ?
                AlgorithmDetermination.NO_ANALYSIS :
                ecgRecord.algorithmDetermination;

        // The options travel as a Serializable under "MORE_OPTIONS". replace() swaps out any
        // earlier child, and commit() applies it asynchronously.
        recordFragment = new EkgRecordFragment();
        EkgRecordFragment.MoreOptions moreOptions = buildMoreOptions(determination, skipReview);
        Bundle outState = new Bundle();
        outState.putSerializable("MORE_OPTIONS", moreOptions);
        recordFragment.setArguments(outState);
        getChildFragmentManager().beginTransaction()
            .replace(ResourceIds.moreOptionsContainer, recordFragment).commit();
    }

    /**
     * Order matters because the child shows actions in list order. Example: AFIB, teleconsult
     * access, a subscription, nothing pending, not skipped and not a VA user gives
     * BOOK_TELE_CONSULTATION, CLINICIAN_REVIEW, NOTIFY_EKG, DOWNLOAD_PDF, VIEW_EKG_HISTORY,
     * DELETE_EKG. The normal group puts DOWNLOAD_PDF before NOTIFY_EKG and the review last. A
     * determination in neither group gets only the optional share plus history and delete.
     */
    private EkgRecordFragment.MoreOptions buildMoreOptions(AlgorithmDetermination determination, boolean skipReview) {
        boolean overreadsAllowed = getConsumerViewModel().hasSubscription();
        // A pending value that is not known yet counts as not pending.
        boolean overreadsPending = getConsumerViewModel().addCrPending.getValue() != null ? getConsumerViewModel().addCrPending.getValue() : false;
        Logger2.debug("getButtonBarOptions: overreadsAllowed? %b overreadsPending(value) %s",
                overreadsAllowed, getConsumerViewModel().addCrPending.getValue());

        EkgRecordFragment.MoreOptions moreOptions = new EkgRecordFragment.MoreOptions();

        moreOptions.actions = new ArrayList<>();
        // The teleconsult manager's full-access check decides whether both groups offer
        // BOOK_TELE_CONSULTATION.
        boolean isTeleconsultEnabled = new TelekardiaManager().isFullAccess();

        // VA users always get the share action first, whatever the determination.
        if (UserProfile.load().getPlanStatus() != null && UserProfile.load().getPlanStatus().getIsVAUser()) {
            moreOptions.actions.add(EkgRecordFragment.ActionType.SHARE_WITH_YOUR_DOCTOR);
        }
        switch (determination) {
            case BRADYCARDIA:
            case TACHYCARDIA:
            case UNCLASSIFIED:
            case SINUS_RHYTHM_PACS:
            case SINUS_RHYTHM_WIDE_QRS:
            case SINUS_RHYTHM_PVCS:
            case AFIB:
                if (isTeleconsultEnabled) {
                    moreOptions.actions.add(EkgRecordFragment.ActionType.BOOK_TELE_CONSULTATION);
                }
                addClinicianReviewOption(overreadsAllowed && !overreadsPending && !skipReview, moreOptions);
                UserProfile.load().getPlanStatus();
                moreOptions.actions.add(EkgRecordFragment.ActionType.NOTIFY_EKG);
                moreOptions.actions.add(EkgRecordFragment.ActionType.DOWNLOAD_PDF);
                break;

            case NORMAL:
            case SINUS_RHYTHM:
            case UNREADABLE:
            case NO_ANALYSIS:
            case SHORT:
            case LONG:
                if (isTeleconsultEnabled) {
                    moreOptions.actions.add(EkgRecordFragment.ActionType.BOOK_TELE_CONSULTATION);
                }
                moreOptions.actions.add(EkgRecordFragment.ActionType.DOWNLOAD_PDF);
                moreOptions.actions.add(EkgRecordFragment.ActionType.NOTIFY_EKG);
                addClinicianReviewOption(overreadsAllowed && !overreadsPending && !skipReview, moreOptions);
                break;
        }
        // History and delete are appended to every list, after the determination-specific actions.
        moreOptions.actions.add(EkgRecordFragment.ActionType.VIEW_EKG_HISTORY);
        moreOptions.actions.add(EkgRecordFragment.ActionType.DELETE_EKG);
        return moreOptions;
    }


    /**
     * Scoped to the activity, so this fragment shares one ViewModel instance with the activity and
     * any sibling using the same scope. requireActivity() throws if it is called while detached.
     */
    private synchronized ConsumerEkgViewModel getConsumerViewModel() {
        if (viewModel == null) {
            viewModel = new ViewModelProvider(requireActivity()).get(ConsumerEkgViewModel.class);
        }
        return viewModel;
    }

    /**
     * The two checks are independent. OFFLINE shows a tinted snackbar. SENT shows one only while
     * showConsentHint is TRUE. Any other status shows nothing.
     */
    private void showSendStatus(ConsumerEkgViewModel.OverreadSendStatus sendStatus) {
        if (sendStatus == ConsumerEkgViewModel.OverreadSendStatus.OFFLINE) {
            Drawable drawable = ContextCompat.getDrawable(requireContext(), DrawableResources.offlineIcon);
            String message = getString(StringResources.overreadOfflineMessage);
            CustomSnackbar snackbar = CustomSnackbar.Companion.makeTinted(drawable,  message, requireView());
            snackbar.show();
        }

        if (sendStatus == ConsumerEkgViewModel.OverreadSendStatus.SENT && Boolean.TRUE.equals(viewModel.showConsentHint.getValue())) {
            Drawable drawable = ContextCompat.getDrawable(requireContext(), DrawableResources.sentIcon);
            // getDrawable can return null, and then the sent snackbar is skipped entirely.
            if (drawable != null) {
                int whiteColor = 0xFFFFFFFF;
                // LightingColorFilter multiplies each channel and then adds, clamped to 255.
                // Adding white drives every color channel to 255, so the icon turns solid white
                // and keeps its alpha.
                drawable.setColorFilter(new LightingColorFilter(whiteColor, whiteColor));
                String message = getString(StringResources.overreadSentMessage);
                CustomSnackbar snackbar = CustomSnackbar.Companion.makeCustomColor(drawable, message, null, null, requireView(), StringIds.overreadSentSnackbar);
                snackbar.show();
            }
        }
    }

    /**
     * Shows the basic upsell card with close, action and swipe-to-dismiss handling. The action
     * button casts the host to ConsumerEkgActivity, so this card works only inside that activity.
     */
    private void setupSwipeCard(View root) {
        View card = root.findViewById(ResourceIds.basicUpsellCard);

        card.setVisibility(View.VISIBLE);
        // Posted so it runs after layout. Before layout getHeight() returns 0, and the spacer
        // would get no height.
        card.post(()->{
            matchBannerHeight(card);
        });

        root.findViewById(ResourceIds.basicUpsellCloseButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                hideBannerAndSpacer(card);
            }
        });

        root.findViewById(ResourceIds.basicUpsellActionButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                ((ConsumerEkgActivity)requireActivity()).startInstantAnalysisUpsell();
            }
        });

        // One-element arrays give the anonymous listener mutable state across events. -9999 marks
        // that the resting x has not been captured yet, so only the first ACTION_DOWN records it.
        final float[] dragOffset = new float[1];
        final float[] originalX = {-9999};

        card.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case (MotionEvent.ACTION_DOWN):
                        if(originalX[0] == -9999) {
                            originalX[0] = v.getX();
                        }

                        // Offset between the view's left edge and the finger, so the card moves
                        // without jumping to the touch point.
                        dragOffset[0] = v.getX() - event.getRawX();
                        return true;
                    case (MotionEvent.ACTION_MOVE):
                        // Zero duration moves the view at once, so it tracks the finger frame by
                        // frame.
                        v.animate()
                                .x(event.getRawX() + dragOffset[0])
                                .setDuration(0)
                                .start();
                        // Example: a card resting at x=0, grabbed at rawX=200, has offset -200.
                        // Dragged to rawX=320, its x is 120, which is above 100, so the card and
                        // spacer hide. A drag to the left past -100 hides it the same way.
                        if(Math.abs(event.getRawX()+dragOffset[0])>swipeThreshold){
                            hideBannerAndSpacer(v);
                        }
                        return true;
                    // Release, cancel or a second pointer lifting snaps the view back to the
                    // captured resting x. A view already hidden stays GONE.
                    case (MotionEvent.ACTION_UP):
                    case (MotionEvent.ACTION_CANCEL):
                    case (MotionEvent.ACTION_POINTER_UP):
                        v.animate()
                                .x(originalX[0])
                                .setDuration(0)
                                .start();
                        return true;
                    // Other actions are not consumed, so the view's default handling can still see
                    // them.
                    default:
                        return false;
                }
            }
        });
        getConsumerViewModel().updateSetting(4);
    }

    /**
     * Same drag logic as setupSwipeCard, but dismissing calls hideBanner, which leaves
     * bottomSpacer alone, and no height matching is done.
     */
    private void setupSwipeBanner(View root) {
        root.findViewById(ResourceIds.advancedBannerCloseButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                hideBanner(root.findViewById(ResourceIds.advancedUpsellBanner));
            }
        });

        final float[] dragOffset = new float[1];
        final float[] originalX = {-9999};
        View swipeView = root.findViewById(ResourceIds.advancedUpsellBanner);
        swipeView.setVisibility(View.VISIBLE);
        swipeView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case (MotionEvent.ACTION_DOWN):
                        if(originalX[0] == -9999) {
                            originalX[0] = v.getX();
                        }

                        dragOffset[0] = v.getX() - event.getRawX();
                        return true;
                    case (MotionEvent.ACTION_MOVE):
                        v.animate()
                                .x(event.getRawX() + dragOffset[0])
                                .setDuration(0)
                                .start();
                        if(Math.abs(event.getRawX()+dragOffset[0])>swipeThreshold){
                            hideBanner(v);
                        }
                        return true;
                    case (MotionEvent.ACTION_UP):
                    case (MotionEvent.ACTION_CANCEL):
                    case (MotionEvent.ACTION_POINTER_UP):
                        v.animate()
                                .x(originalX[0])
                                .setDuration(0)
                                .start();
                        return true;
                    default:
                        return false;
                }
            }
        });

        getConsumerViewModel().updateSetting(3);
    }


    private void hideBanner(View banner) {
        banner.setVisibility(View.GONE);
    }

    /**
     * The spacer is both hidden and reset to zero minimum height, undoing matchBannerHeight.
     */
    private void hideBannerAndSpacer(View banner) {
        banner.setVisibility(View.GONE);
        bottomSpacer.setVisibility(View.GONE);
        bottomSpacer.setMinimumHeight(0);
    }

    private void matchBannerHeight(View banner) {
        bottomSpacer.setMinimumHeight(banner.getHeight());
    }

    /**
     * Adds CLINICIAN_REVIEW and updates the ViewModel's upsell flag only when allowed. A false
     * value adds nothing.
     */
    private void addClinicianReviewOption(boolean overreadsAllowed, EkgRecordFragment.MoreOptions moreOptions) {
        if (overreadsAllowed) {
            moreOptions.actions.add(EkgRecordFragment.ActionType.CLINICIAN_REVIEW);
            getConsumerViewModel().updateUpsellFlag();
        }
    }

    private void openDeterminationDetails() {
        Intent intent = new Intent(requireContext(), DeterminationDetailsActivity.class);
        // The index was set by the last showResult or showTourView, or stays UNCLASSIFIED if
        // neither has run.
        intent.putExtra("details_screen_index", determinationIndex);
        startActivity(intent);
    }

    private void updateNotifyIcon(boolean toggleState) {
        // Only a true state with the balloon hidden shows it. False does not dismiss an open
        // balloon.
        if (!toggleState || anchorBalloon.isShowing()) return;
        anchorBalloon.show();
    }

    /**
     * Fills the review card with the fixed prompt strings, while updateClinicianReview uses the
     * pending status's strings. The outer scroll view is used here, not the scrollView field.
     */
    public void showClinicianReviewPrompt() {
        // show prompt at location of Clinician Review button.
        View reviewCard = requireView().findViewById(ResourceIds.clinicianReviewCard);
        reviewCard.setVisibility(View.VISIBLE);

        TextView messageView = (TextView) reviewCard.findViewById(ResourceIds.reviewCardVerbiage);
        messageView.setText(getString(StringResources.clinicianReviewPromptVerbiage));

        TextView titleView = (TextView) reviewCard.findViewById(ResourceIds.reviewCardTitle);
        titleView.setText(getString(StringResources.clinicianReviewPromptTitle));
        TextView learnMore = (TextView) reviewCard.findViewById(ResourceIds.reviewCardMessage);
        learnMore.setText(getString(StringResources.clinicianReviewPromptMessage));

        // Show the tip after a 200 ms delay.
        NestedScrollView scroller = (NestedScrollView) requireView().findViewById(ResourceIds.outerScrollView);
        scroller.postDelayed(() -> showClinicianReviewTip(scroller, reviewCard), 200);
    }

    public void showClinicianReviewNextTour() {
        // Does nothing when no child action fragment has been created yet.
        if (recordFragment != null) recordFragment.onVisibilityChanged(true);
    }

    private void showClinicianReviewTip(NestedScrollView scroller, View reviewCard) {
        // Scroll so that the review card, the tip's anchor, is visible.
        int scrollPos = Math.abs(requireView().getBottom() - reviewCard.getBottom());
        scroller.scrollTo(0, scrollPos);

        // The profile's auto-overread types are comma-joined into the tip text, so ["A","B"]
        // becomes "A,B", and an empty list gives an empty string.
        var autoOverreadTypes = String.join(",",UserProfile.load().getAutoOverreadTypes());

        TooltipPresenter.show(
                requireContext(),
                getViewLifecycleOwner(),
                BasicTourNavigation.Positive.KCTourStep.CLINICIAN_REVIEW,
                reviewCard,
                false,
                getString(StringResources.clinicianReviewTourTip, autoOverreadTypes)
        );
    }

    /**
     * Returns Unit because ViewUtils.onNextLayout takes a Kotlin function, which this method
     * reference satisfies.
     */
    @NonNull
    private Unit startInstantAnalysisTour() {
        scrollToInstantAnalysisTour();
        return Unit.INSTANCE;
    }

    /**
     * Static so the Thread can run it without holding the fragment. The preference key string must
     * stay as it is for readers of the same setting.
     */
    private static void saveInstantAnalysisViewTime() {
        // Will save the current time into preferences.
        AppPreferencesActivity.setAppLongSetting("save instant analysis view time", System.currentTimeMillis());
    }

    public void scrollToInstantAnalysisTour() {
        View tourView = requireView().findViewById(ResourceIds.instantAnalysisAnchor);
        NestedScrollView view = (NestedScrollView) requireView().findViewById(ResourceIds.outerScrollView);
        // Scrolling to the top is posted so it runs after pending layout. The tip follows 150 ms
        // later, but only if the view still exists by then.
        view.post(() -> scrollToTop(view));
        // Handler() with no looper argument binds to the calling thread's looper, which is the
        // main thread when called from layout callbacks.
        new Handler().postDelayed(()->{
            if (getView() != null) {
                showInstantAnalysisTip(tourView);
            }
        }, 150);
    }

    // Only used when showing instant analysis tour.
    private static void scrollToTop(NestedScrollView scrollView) {
        scrollView.scrollTo(0,0);
    }

    private void showInstantAnalysisTip(View view) {
        TooltipPresenter.show(requireContext(), getViewLifecycleOwner(), BasicTourNavigation.Positive.KCTourStep.INSTANT_ANALYSIS, view, false, null);
    }

    /**
     * Builds a demo screen from a sample record instead of the saved one. It sets header, label,
     * index and waveform, then an action list for the tour. Unlike buildMoreOptions, this list has
     * no DELETE_EKG, and CLINICIAN_REVIEW comes first.
     */
    private void showTourView(View tourAnchor) {
        // Process the tour information.
        if (tourType == BasicTourNavigation.Positive.KCTourStep.INSTANT_ANALYSIS) {
            // The instant-analysis tip waits for the anchor's next layout so that its position is
            // known.
            ViewUtils.INSTANCE.onNextLayout(tourAnchor, this::startInstantAnalysisTour);
        }
        EcgRecord ecgRecord = SampleRecords.sampleRecord();

        if (getActivity() instanceof ConsumerEkgActivity) {
            ((ConsumerEkgActivity) getActivity()).showDemoRecordedBy();
        }
        // The mapper gets only the determination, with null in place of the record-specific
        // argument.
        determinationText.setText(DeterminationMapper.INSTANCE.getEcgAnalysisTag(ecgRecord.algorithmDetermination, null));
        String formattedHeartRate = AppUtils.formatHeartRate(ecgRecord.heartRate);
        String dateBpmMessage = getString(StringResources.heartRateBpmFormat, formattedHeartRate);
        dateText.setText(dateBpmMessage);

        setDeterminationLabel(ecgRecord.algorithmDetermination, null);
        determinationIndex = EcgUtils.getDetailsIndex(ecgRecord.algorithmDetermination, null);
        aiv2Label.setVisibility(View.VISIBLE);
        // The tutorial waveform asset is copied into the app cache. The strip then loads by a
        // fixed name instead of a record uuid.
        ViewUtils.copyAssetToCache(getResources().getAssets(), "tutorial/ecg-enhanced-nsrpvcs.atc", "ecg-enhanced-nsrpvcs.atc");
        ecgStrip.loadWaveform("nsrpvcs",
                ecgRecord.inverted && !ecgRecord.isTriangleSixDevice(),
                AsyncTask.THREAD_POOL_EXECUTOR);

        // The tour path checks auto-overread permission, while the normal path uses the
        // ViewModel's subscription check.
        boolean overreadsAllowed = UserProfile.load().isAutoOverreadAllowed();
        EkgRecordFragment.MoreOptions moreOptions = new EkgRecordFragment.MoreOptions();

        // showTourView runs only when tourType is non-null, so in practice this equals
        // overreadsAllowed.
        boolean showSkipButtonTour =  tourType != null && overreadsAllowed;
        moreOptions.actions = new ArrayList<>();
        moreOptions.skipConsultation = showSkipButtonTour;
        TelekardiaManager telekardiaManager = new TelekardiaManager();

        if (overreadsAllowed) {
            moreOptions.actions.add(EkgRecordFragment.ActionType.CLINICIAN_REVIEW);
        }

        // Only show if the user has full teleconsultation access.
        if (telekardiaManager.isFullAccess()) {
            moreOptions.actions.add(EkgRecordFragment.ActionType.BOOK_TELE_CONSULTATION);
        }

        if (UserProfile.load().getPlanStatus() != null && UserProfile.load().getPlanStatus().getIsVAUser()) {
            moreOptions.actions.add(EkgRecordFragment.ActionType.SHARE_WITH_YOUR_DOCTOR);
        }

        moreOptions.actions.add(EkgRecordFragment.ActionType.NOTIFY_EKG);
        moreOptions.actions.add(EkgRecordFragment.ActionType.DOWNLOAD_PDF);
        moreOptions.actions.add(EkgRecordFragment.ActionType.VIEW_EKG_HISTORY);

        // The KC CLINICIAN_REVIEW step maps to KC and the basic CLINICIAN_REVIEW step maps to
        // BASIC. Either enum's CLINICIAN_REVIEW_CREDITS step maps to KC. Any other step leaves
        // null for newInstance.
        EkgRecordFragment.TourStep totalTour = null;
        if (tourType == BasicTourNavigation.Positive.KCTourStep.CLINICIAN_REVIEW){
            totalTour = EkgRecordFragment.TourStep.KC;
        }else if ( tourType == BasicTourNavigation.Positive.BasicTourStep.CLINICIAN_REVIEW){
            totalTour = EkgRecordFragment.TourStep.BASIC;
        }else if ( tourType == BasicTourNavigation.Positive.KCTourStep.CLINICIAN_REVIEW_CREDITS || tourType == BasicTourNavigation.Positive.NiterraTourStep.CLINICIAN_REVIEW_CREDITS){
            totalTour = EkgRecordFragment.TourStep.KC;
        }
        recordFragment = EkgRecordFragment.newInstance(totalTour, moreOptions);
        getChildFragmentManager().beginTransaction()
                .replace(ResourceIds.moreOptionsContainer, recordFragment).commit();

    }

    /**
     * Loads the record's waveform. isTriangleSixDevice() records are never drawn inverted. It then
     * picks a layout by device: a taller strip with the undetermined group, or the determined
     * group with the invert control. Both the strip and the tap target open the review screen.
     */
    private void bindRecordView(EcgRecord ecgRecord) {
        ecgStrip.loadWaveform(ecgRecord.uuid,
                ecgRecord.inverted && !ecgRecord.isTriangleSixDevice(),
                AsyncTask.THREAD_POOL_EXECUTOR);

        if (ecgRecord.isTriangleSixDevice()) {
            FrameLayout.LayoutParams stripViewParams = (FrameLayout.LayoutParams) ecgStrip.getLayoutParams();

            // getDimension returns pixels as a float, and the cast truncates it to a whole pixel
            // height.
            stripViewParams.height = (int) getResources().getDimension(IdResources.sixLeadStripHeight);
            ecgStrip.setLayoutParams(stripViewParams);
            undeterminedGroup.setVisibility(View.VISIBLE);
            determinedGroup.setVisibility(View.GONE);
            invertButton.setVisibility(View.GONE);
        } else {
            undeterminedGroup.setVisibility(View.GONE);
            determinedGroup.setVisibility(View.VISIBLE);
            invertButton.setVisibility(View.VISIBLE);
            // Example: a 900-pixel strip scrolls to 300. Before the first layout getHeight() is 0,
            // so the scroll goes to the top.
            scrollView.scrollTo(0, ecgStrip.getHeight()/3);

            // An inverted record sets both labels. A normal one sets only the main label, so the
            // sub label keeps its layout text.
            if (ecgRecord.inverted) {
                invertLabel.setText(StringResources.ecgInvertedLabel);
                invertSubLabel.setText(StringResources.ecgInvertedHint);
                ecgStrip.setInvertedECG(true);
            } else {
                invertLabel.setText(StringResources.ecgNormalOrientationLabel);
            }

            // The click listener captures this record object, so it follows whatever
            // toggleRecordFlag() leaves in it.
            invertButton.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    // The labels below read ecgRecord.inverted after toggleRecordFlag() runs. They
                    // show whatever state the record holds at that moment.
                    getConsumerViewModel().toggleRecordFlag();
                    invertSubLabel.setText(StringResources.ecgInvertTappedHint);

                    if (ecgRecord.inverted) {
                        invertLabel.setText(StringResources.ecgInvertedLabel);
                    } else {
                        invertLabel.setText(StringResources.ecgNormalOrientationLabel);
                    }
                    ecgStrip.setInvertedECG(ecgRecord.inverted);
                }
            });
        }

        ecgStrip.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                launchEcgReview(ecgRecord);
            }
        });

        tapTarget.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                launchEcgReview(ecgRecord);
            }
        });
    }

    /**
     * Opens the review screen by row id. overridePendingTransition must follow startActivity
     * directly to apply these animations to that transition.
     */
    private void launchEcgReview(EcgRecord ecgRecord) {
        Intent intent = new Intent(getContext(), EcgReviewActivity.class);
        intent.putExtra("rowid", ecgRecord.rowId);
        startActivity(intent);
        requireActivity().overridePendingTransition(AttrIds.reviewEnterAnim, AttrIds.reviewExitAnim);
    }

    /**
     * Null and false do nothing. True rebuilds the action list, subject to the gating in
     * showMoreOptions, and reloads the overread orders for the current record.
     */
    private void onUnlockOverread(Boolean overreadsPending) {
        Logger2.debug("onUnlockOverread: %s", String.valueOf(overreadsPending));

        if (overreadsPending == null) {
            return;
        }

        if (overreadsPending) {
            EcgRecord ecgRecord = getConsumerViewModel().getEcgLiveRecord().getValue();
            if(ecgRecord!= null){
                showMoreOptions(ecgRecord, false);
                getConsumerViewModel().loadOverreadOrders(ecgRecord);
            }
        }
    }

    /**
     * Only the newest query may update the screen, so the previous subscription is disposed first.
     * Tags are read on the io scheduler. Because observeOn comes before toList, the collected list
     * is delivered on the main thread.
     */
    private void loadEventTags(Event event) {
        this.event = event;
        if (eventDisposable != null && !eventDisposable.isDisposed()) {
            eventDisposable.dispose();
        }
        eventDisposable = EventQueries.queryTags(AliveECGApp.getAppContext()).forEventId(event.getLocalId())
            .map(this::toEventTag)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .toList()
            .subscribe(this::onEventTagsLoaded, ConsumerEkgResultFragment::onEventTagsError);
    }

    /**
     * Pairs each tag with the event held in the field at mapping time, keyed by the event's local
     * id.
     */
    private EventTag toEventTag(Tag tag) throws Exception {
        EventTag eventTag = new EventTag(tag.getId(), event.getLocalId());
        eventTag.setTag(tag);
        return eventTag;
    }

    private void onEventTagsLoaded(List<EventTag> eventTags) throws Exception {
        Logger2.debug("Loaded EventTags %s", eventTags);
        // The event is read again by row id so the note shown is the stored one. The field then
        // holds this fresh copy.
        event = new EcgCursorFactory().readEventByRowId(event.getId());
        String note = event.getNote();
        List<Tag> tags = new ArrayList<>();
        for (EventTag eventTag : eventTags) {
            tags.add(eventTag.getTag());
        }

        sortTags(tags);
        updateTagSection(tags, note);
        // Uses the field directly, which getConsumerViewModel() filled during onViewCreated.
        viewModel.onTagNotesUpdated();
    }

    /**
     * Errors are only logged, so the tag section keeps whatever it showed before.
     */
    private static void onEventTagsError(Throwable throwable) throws Exception {
        Logger2.error(throwable, "Could not loadEventTags for event!");
    }

    /**
     * Sorts in place by name with String.compareTo, which is case-sensitive. For example, "Zeta"
     * sorts before "alpha" because uppercase letters come first.
     */
    public void sortTags(List<Tag> tags) {
        Collections.sort(tags,
                (tag1, tag2) -> {
                    return compareTagNames(tag1, tag2);
                });
    }

    private static int compareTagNames(Tag tag1, Tag tag2) {
        return tag1.getName().compareTo(tag2.getName());
    }

    /**
     * Updates the UI based on the tags and notes of the {@link Event event}.
     *
     * @param sortedTagList The sorted tag list to show.
     * @param note The note string to show.
     */
    private void updateTagSection(List<Tag> sortedTagList, String note) {
        // Results may arrive after the fragment leaves its host, and the getString and
        // requireContext calls below need it attached.
        if (getContext() == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        // A note alone counts as content. The chip group is then shown even with no chips, and the
        // button shows the edit icon.
        boolean areThereTags = sortedTagList.size() > 0 || !AppUtils.isNullOrEmpty(note);

        tagsEmptyText.setVisibility(areThereTags ? View.GONE : View.VISIBLE);
        tagChips.setVisibility(areThereTags ? View.VISIBLE : View.GONE);

        int compoundTagsButtonIcon = areThereTags? DrawableResources.tagsEditIcon : DrawableResources.tagsAddIcon;
        tagsButton.setCompoundDrawablesRelativeWithIntrinsicBounds(compoundTagsButtonIcon, 0, 0, 0);

        if (!TextUtils.isEmpty(note)) {
            noteText.setVisibility(View.VISIBLE);
            // The note is wrapped in curly typographic quotes for display.
            noteText.setText("“" + note + "”");
        } else {
            noteText.setVisibility(View.GONE);
        }

        int textId = areThereTags ? StringResources.editTagsAndNotes : StringResources.addTagsAndNotes;
        tagsButton.setText(getString(textId));
        // Old chips are cleared first, so repeated loads do not stack duplicates.
        tagChips.removeAllViews();
        ChipFactory.INSTANCE.addTagChips(requireContext(), tagChips, sortedTagList);
    }


    /**
     * Showing is immediate. Hiding waits 1600 ms, so a quick load still shows the dialog briefly.
     */
    private void handleLoadingChanged(Boolean isLoading) {
        if (isLoading) {
            showLoadingDialog();
        } else {
            new Handler().postDelayed(() -> {
                dismissProgressDialog();
            }, 1600);
        }
    }

    private void showLoadingDialog() {
        // The "ProgressDialog" tag must match the one dismissProgressDialog uses to find the
        // dialog.
        ProgressDialog2.Companion.show(getChildFragmentManager(), "Loading", "ProgressDialog", false);
    }

    private void dismissProgressDialog() {
        // The delayed dismiss may run after the host activity is gone or finishing. It then skips
        // touching the fragment manager.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        ProgressDialog2.Companion.dismiss(getChildFragmentManager(), "ProgressDialog");
    }

    /**
     * The result content is ignored. Returning from the tags screen only triggers a reload when an
     * event is known.
     */
    private void onRedeemResult(ActivityResult result) {
        if (event != null) {
            loadEventTags(event);
        }
    }

    private void syncHeartRate(float bpm, long dateReadable) {
        // Writing needs an attached activity and granted fitness permissions. Without both,
        // nothing is written.
        if (getActivity() == null || !GoogleFitRepository.INSTANCE.hasFitPermissions(getContext())) {
            return;
        }

        GoogleFitRepository.INSTANCE.insertData(GoogleFitRepository.INSTANCE.getHistoryClient(getContext()), GoogleFitRepository.INSTANCE.buildHeartRateSet(getContext(), bpm, dateReadable));
    }

    /**
     * When the pair's first value is true, the card shows the pending status's texts, its unlock
     * background and an optional learn-more link. A tap then opens the matching welcome screen by
     * order type. The action list is rebuilt with the card marked visible, which drops
     * CLINICIAN_REVIEW. Null or false hides the card.
     */
    private void updateClinicianReview(Pair2<Boolean, Pending> pendingStatus) {
        if (pendingStatus != null && pendingStatus.first) {
            reviewCard.setVisibility(View.VISIBLE);
            ((TextView) reviewCard.findViewById(ResourceIds.reviewCardVerbiage)).setText(getString(pendingStatus.second.getVerbiageId()));
            ((TextView) reviewCard.findViewById(ResourceIds.reviewCardTitle)).setText(getString(pendingStatus.second.getTitleId()));
            ((TextView) reviewCard.findViewById(ResourceIds.reviewCardMessage)).setText(getString(pendingStatus.second.getMessageId()));

            if(pendingStatus.second.getClinicianReviewOderType() == ClinicianReviewOderType.UNLOCK) {
                reviewCard.findViewById(ResourceIds.reviewCardBackground).setBackground(ContextCompat.getDrawable(requireContext(), DrawableResources.reviewCardUnlockBackground));
            }
            reviewCard.findViewById(ResourceIds.reviewCardLearnMore).setVisibility(pendingStatus.second.isLearnMoreBtnVisible() ? View.VISIBLE : View.GONE);

            if(pendingStatus.second.isLearnMoreBtnVisible()) {
                // The click listener is set only when learn-more is visible. UNLOCK opens the
                // what's-new screen, AUTOMATIC opens the welcome screen, and other types do
                // nothing.
                reviewCard.setOnClickListener(new ClickListener() {
                    @Override
                    public void doClick(View v) {
                        if (pendingStatus.second.getClinicianReviewOderType() == ClinicianReviewOderType.UNLOCK) {
                            openWhatsNew();
                        }else if (pendingStatus.second.getClinicianReviewOderType() == ClinicianReviewOderType.AUTOMATIC) {
                            openHtkcaWelcome();
                        }
                    }
                });
            }

            // Passing true forces the rebuild even when a child exists, and it sets skipReview so
            // the review action is left out.
            showMoreOptions((EcgRecord) getConsumerViewModel().getEcgLiveRecord().getValue(),true);
        }else{
            reviewCard.setVisibility(View.GONE);
        }
    }

    private void openWhatsNew(){
        Intent intent = new Intent(requireContext(), WhatsNewActivity.class);
        // The two extras ask the what's-new screen to open on its advanced-detection page without
        // a back button.
        intent.putExtra("show_aiv2_advanced_detection_fragment", true);
        intent.putExtra("hide_back_button", true);
        startActivity(intent);
    }

    private void openHtkcaWelcome() {
        Intent intent = new Intent(requireContext(), WelcomeToHTKCACR.class);
        startActivity(intent);
    }
}
