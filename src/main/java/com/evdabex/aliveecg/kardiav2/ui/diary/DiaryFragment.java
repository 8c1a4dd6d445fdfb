/*
 * Runs the home diary screen: a list of diary cards fed by activity-scoped view models, a plan
 * banner above it, campaign pop-ups, and balloons and tooltips for billing reminders and guided
 * tours. Refreshes pass through MainActivityViewModel.loading2: onResume and pull-to-refresh set
 * it true, auto-sync and date changes set it false, and onNoticeShown turns each non-null value
 * into a full or partial refreshDiary before resetting it to null. Tour steps arrive either as
 * deeplink arguments or as stepValue emissions; the emissions only set pending flags, which the
 * list's layout manager reads after its next layout pass and turns into posted tooltip calls.
 * Account screens open through result launchers whose callbacks rebuild the banner once the
 * condition that caused the prompt has cleared. Two local broadcast receivers, registered in
 * onCreate and removed in onDestroy, open the storage-consent dialog and reload the streak.
 */
package com.evdabex.aliveecg.kardiav2.ui.diary;

import payments.WelcomeHigherTierDialog;

import kotlin.Unit;

import app.util2.EnterCodeTooltip;
import app.util2.KardiaMembershipDialogs;

import app.adapters.DiaryAdapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.CarouselAdapter;
import app.adapters.KardiaChatAdapter;
import app.campaign.PopUpDialogFragment;
import app.ecg.manager.TelekardiaManager;
import app.model.PairedDeviceEntity;
import app.prompt.AddEntryTypeSheet;
import app.prompt.ExpiryPromptBalloon;
import app.prompt.ResultLauncherHost;
import device.RecordingDevice;
import app.repository.BpRepository;
import app.repository.PaymentInformationRepository;
import app.util2.ClickListener;
import app.util2.UpSellNavigator;
import app.alrirex.BasicTourNavigation;
import app.alrirex.TooltipPresenter;
import app.alrirex.TourTooltips;
import app.alrirex.TutorialOverlays;
import app.dialog2.AppDialogs;
import app.diary.holders.CardCarouselHolder;
import app.data.SubscriptionEndType;
import format.DateFormatter;
import com.evdabex.telekardia.utils.AppUtils;
import analytics.AnalyticsTracker;
import analytics.ViewUtils;
import analytics.CommonDatabaseHelper;

import app.dialog.AlertDialogFragment;
import styles.AlertIconStyle;

import com.evdabex.ai.AlgorithmDetermination;
import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.BaseActivity;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.KardiaConnectCodeActivity;
import com.evdabex.aliveecg.EcgRecord;
import com.evdabex.aliveecg.ShowGdprActivity;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.DialogStyles;
import com.evdabex.aliveecg.DimenResources;
import app.attrs.DrawableIds;
import app.attrs.ViewIds;
import com.evdabex.aliveecg.LayoutIds;
import com.evdabex.aliveecg.bluetooth.IxdadexDeviceManager;
import com.evdabex.aliveecg.deeplink.DeeplinkRouter;
import com.evdabex.aliveecg.deeplink.KardiaDeeplink;
import com.evdabex.aliveecg.kardiav2.ui.campaign.CampaignFullScreenPopUpActivity;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.MainActivityViewModel;
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.CarouselCard;
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.KardiaIntelligenceSummary;
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.ResponseMessage;
import com.evdabex.aliveecg.kardiav2.ui.chat.ui.ChatBotActivity;
import com.evdabex.aliveecg.kardiav2.ui.chat.ui.AskKardiaChatSheet;
import com.evdabex.aliveecg.kardiav2.ui.chat.view.AskKardiaQueryChipView;
import com.evdabex.aliveecg.kardiav2.ui.chat.viewmodel.GenericViewModel;
import com.evdabex.aliveecg.kardiav2.ui.determination.AdvancedDeterminationNotificationActivity;
import com.evdabex.aliveecg.kardiav2.ui.profile.ManageAccountActivity;
import com.evdabex.aliveecg.kardiav2.ui.profile.WebServiceRegistry;
import com.evdabex.aliveecg.kardiav2.ui.profile.UpgradeMembershipConfirmationScreen;
import com.evdabex.aliveecg.kardiav2.viewmodel.CarePlanTasksViewModel;
import com.evdabex.aliveecg.kardiav2.viewmodel.ManageAccountViewModel;
import com.evdabex.aliveecg.kardiav2.viewmodel.SubscriptionEndTypeViewModel;
import com.evdabex.aliveecg.stethio.util.StethIoUtil;
import com.evdabex.aliveecg.stethio.viewmodel.StethConfigViewModel;
import com.evdabex.data.models.AccountType;
import com.evdabex.data.models.NagStatus;
import com.evdabex.data.models.PlanStatus;
import com.evdabex.data.models.ProductWrapper;
import com.evdabex.data.models.fcm.PromoRegistrationRequest;
import com.evdabex.data.models.streak.StreakResponse;
import com.evdabex.ecg.record.ConsumerEkgActivity;
import com.evdabex.ecg.record.DummyEcgHistoryDetailActivity;
import com.evdabex.ecg.record.EcgRecordTooltips;
import com.evdabex.fcm.PromoCallback;
import com.evdabex.sync.SyncManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.ArrowPositionRules;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;
import com.skydoves.balloon.overlay.BalloonOverlayRoundRect;

import logging.Logger2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Implements five callback interfaces so that the diary adapter, carousel holders and query chips
 * call back into this fragment; the fragment is handed to DiaryAdapter as both constructor
 * listeners and again as its listener and header callback in setupRecyclerView.
 */
public class DiaryFragment extends Fragment implements ResultLauncherHost, DiaryAdapter.Listener, CardCarouselHolder.CardActionListener, AskKardiaQueryChipView.QueryCallback, CarouselAdapter.CarouselListener {
    /**
     * Starts as an empty profile that onCreate fills through load2; updateHomeCard replaces it
     * with the result of load on every banner rebuild, so every other method reads the profile as
     * it stood at the last rebuild.
     */
    private UserProfile userProfile = new UserProfile();
    /**
     * Formats the next billing date for the billing balloon text; showProgramEndNotice and
     * onStartRequested build their own formatter with the same pattern.
     */
    private final DateFormatter dateFormatter = DateFormatter.forPattern("MMM d, yyyy");
    private RecyclerView recyclerView;
    private RelativeLayout bannerLayout;
    AppCompatImageView avatarImage;
    private ImageView upsellIcon;
    private ImageView  profileIcon;
    private View upsellView;
    private View actionIconView;;
    /**
     * Built once in onCreate from the greeting string and the profile's first name, then passed
     * into the adapter, so a later name change reaches the list only when the fragment is created
     * again.
     */
    private String userGreeting;
    private DiaryAdapter diaryAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Shared by showBillingBalloon, showProfileBalloon and showRecordTutorialBalloon, each of
     * which builds it only while it is null; whichever of them runs first fixes its layout, texts
     * and button handlers, and later calls re-show that same balloon.
     */
    private Balloon primaryBalloon;
    /**
     * The welcome balloon, built on first use by showPromoBalloon and shown under the list after
     * an account screen clears its prompt.
     */
    private Balloon secondaryBalloon;
    /**
     * Registered at field initialisation, which is allowed because registerForActivityResult only
     * has to run before the fragment moves past CREATED; its result goes to onUpSellResult.
     */
    ActivityResultLauncher<Intent> upSellLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onUpSellResult);
    /**
     * Set in onCreate: manageAccountLauncher reports to onRecordResult,
     * manageAccountResultLauncher to onAccountResult, storageLauncher to onCheckResult and
     * ekgHistoryLauncher to onExtrasResult.
     */
    private ActivityResultLauncher<Intent> manageAccountLauncher;;
    private ActivityResultLauncher<Intent> manageAccountResultLauncher;
    private ActivityResultLauncher<Intent> storageLauncher;
    private ActivityResultLauncher<Intent> ekgHistoryLauncher;
    private SwipeRefreshLayout swipeRefresh;
    private MainActivityViewModel mainViewModel;
    /**
     * The overlay that createHighlightView moves and resizes over diary cards and hands out as a
     * tooltip anchor.
     */
    private View highlightView;
    private ConstraintLayout rootLayout;
    /**
     * Tour flags stay null until dispatchStepChange sets one; onLayoutCompleted reads all six
     * after every layout pass, so each check tests for null before unboxing.
     */
    private Boolean step2Pending;
    private Boolean step3Pending;
    private Boolean step4Pending;
    private Boolean step6Pending;
    private Boolean step9Pending;
    private Boolean step9NextPending;
    private CarePlanTasksViewModel carePlanViewModel;
    /**
     * Holds the count subscription from startBpAutoSync; onStop disposes it and sets the field to
     * null.
     */
    private Disposable autoSyncSubscription;
    /**
     * Holds the latest diary load from refreshDiaryHistory; onStop disposes it if it is still
     * running.
     */
    private Disposable refreshSubscription;
    private SubscriptionEndTypeViewModel subscriptionEndViewModel;
    private GenericViewModel chatViewModel;
    /**
     * The last campaign pop-up shown, kept so checkDialogNotShowing can decide whether another one
     * may open.
     */
    private PopUpDialogFragment campaignDialog;
    StethConfigViewModel stethConfigViewModel;

    /**
     * Listens for the "gdpr_privacy_popup" local broadcast; showGdprDialog returns at once for
     * profiles outside the countries AppUtils.isGdprCountry accepts.
     */
    private final BroadcastReceiver gdprReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showGdprDialog();
        }
    };

    private final BroadcastReceiver streakReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered in onCreate but chatViewModel is only assigned in
            // onCreateView, so a broadcast that lands between the two finds it null and is
            // dropped.
            if(chatViewModel != null) {
                chatViewModel.fetchStreak();
            }
        }
    };
    /**
     * Kept in a field so the dialog's own listener can dismiss it from either button.
     */
    private AlertDialogFragment noDevicesDialog;

    /**
     * Only records the request; the tooltip runs later from onLayoutCompleted, once the list has
     * laid out. Example: STEP_VALUE_4_NEXT sets step4Pending, and the next layout pass posts
     * showSecondTutorial. STEP_VALUE_NONE and any other value fall to default and change nothing,
     * so the tutorial methods can reset stepValue to NONE without retriggering.
     */
    private void dispatchStepChange(MainActivityViewModel.StepValue  step) {
        switch (step) {
            case STEP_VALUE_2_BACK:
                setStep2Value(true);
                break;
            case STEP_VALUE_3_BACK:
                setStep3Value(true);
                break;
            case STEP_VALUE_6_BACK:
                setStep6Value(true);
                break;
            case STEP_VALUE_4_NEXT:
                setStep4Value(true);
                break;
            case STEP_VALUE_9_BACK:
                setStep9Value(true);
                break;
            case STEP_VALUE_9_NEXT:
                setStep9NextValue(true);
                break;
            default:
                break;
        }
    }

    private void setStep2Value(Boolean pending) {
        step2Pending = pending;
    }

    private void setStep3Value(Boolean pending) {
        step3Pending = pending;
    }

    private void setStep4Value(Boolean pending) {
        step4Pending = pending;
    }

    private void setStep6Value(Boolean pending) {
        step6Pending = pending;
    }

    private void setStep9Value(Boolean pending) {
        step9Pending = pending;
    }

    private void setStep9NextValue(Boolean pending) {
        step9NextPending = pending;
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The profile must be loaded before the next line reads firstName for the greeting.
        userProfile.load2();
        userGreeting = getString(StringResources.greeting) + userProfile.firstName;
        // These four launchers are registered here, while the fragment is still CREATED;
        // registering after that point throws IllegalStateException.
        manageAccountLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onRecordResult);
        manageAccountResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onAccountResult);
        storageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onCheckResult);
        ekgHistoryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onExtrasResult);
        // Registered against the fragment's context here and unregistered in onDestroy, so both
        // receivers stay active across view teardown and rebuild.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(gdprReceiver, new IntentFilter("gdpr_privacy_popup"));
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(streakReceiver, new IntentFilter("streak_update"));
    }

    /**
     * Bridges ResultLauncherHost to the request-code API; results come back through
     * onActivityResult below.
     */
    @Override
    public void startActivityForResult2(Intent intent, int requestCode) {
        this.startActivityForResult(intent, requestCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View  rootView       = inflater.inflate(LayoutIds.fragment_diary, container, false);
        recyclerView     = rootView.findViewById(ViewIds.diary_list);
        swipeRefresh = rootView.findViewById(ViewIds.diary_swipe_refresh);
        highlightView = rootView.findViewById(ViewIds.highlight_view);
        rootLayout = rootView.findViewById(ViewIds.diary_root);
        upsellIcon = rootView.findViewById(ViewIds.ask_kardia_icon);
        // The icon follows the ask-visibility preference here and again in updateUpsellIcon
        // whenever showPromptD emits true.
        if (AppPreferencesActivity.isAskVisibility()) {
            upsellIcon.setVisibility(View.VISIBLE);
        } else {
            upsellIcon.setVisibility(View.GONE);
        }
        upsellIcon.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                // Passes 3 as the "ask_chat_icon_clicked" extra; openChatBotPage shows a toast
                // instead when the network is not validated.
                openChatBotPage(3);
            }
        });
        // These view models come from the activity scope and are shared with it and its other
        // fragments; only SubscriptionEndTypeViewModel is scoped to this fragment.
        mainViewModel = new ViewModelProvider(requireActivity()).get(MainActivityViewModel.class);
        chatViewModel = new ViewModelProvider(requireActivity()).get(GenericViewModel.class);
        // Fetched once per created view; later updates come from streakReceiver, and each non-null
        // streak redraws the whole list.
        chatViewModel.fetchStreak();
        chatViewModel.getStreak().observe(getViewLifecycleOwner(), new Observer<StreakResponse>() {
            @Override
            public void onChanged(StreakResponse streakResponse) {
                if(streakResponse != null) {
                    if(diaryAdapter != null) {
                        diaryAdapter.notifyDataSetChanged();
                    }
                } else {
                    Logger2.error("Error while fetching User Streak");
                }
            }
        });
        chatViewModel.getMessages().observe(getViewLifecycleOwner(), new Observer<List<ResponseMessage>>() {
            @Override
            public void onChanged(List<ResponseMessage> responseMessages) {
                if (responseMessages.isEmpty()) {
                    return;
                }
                // Scans in list order and acts on at most one message per emission: the first
                // unread message with an unknown notification id and a campaign payload ends the
                // loop. Messages without any campaign payload are passed over. Example: for [read,
                // unread plain, unread pop-up, unread image], only the pop-up is handled and the
                // image waits for a later emission.
                for (ResponseMessage responseMessage : responseMessages) {
                    if (!Boolean.TRUE.equals(responseMessage.getReadStatus()) && !chatViewModel.isNotificationIdKnown(responseMessage.getNotificationId())) {
                        if (responseMessage.getCampaignPopUp() != null) {
                            // If another campaign dialog is on screen, the message stays unread
                            // and unknown but the loop still breaks, so the same message is tried
                            // again on the next emission.
                            if(checkDialogNotShowing()) {
                                // Marking the message read and recording its id before showing
                                // keeps a re-emitted list from opening the same pop-up twice.
                                responseMessage.setReadStatus(true);
                                chatViewModel.addNotificationId(responseMessage.getNotificationId());
                                campaignDialog = PopUpDialogFragment.newPopUpInstance(responseMessage.getCampaignPopUp());
                                campaignDialog.show(getChildFragmentManager(), "dialog");
                            }
                            break;
                        }
                        if (responseMessage.getCampaignPopUpFullScreen() != null) {
                            // A full-screen campaign opens as its own screen, which reads it from
                            // "data_key"; its reading is reported to the server as a dismissed
                            // pop-up's is.
                            responseMessage.setReadStatus(true);
                            chatViewModel.addNotificationId(responseMessage.getNotificationId());
                            chatViewModel.updateNotificationReadStatus(responseMessage.getNotificationId());
                            startActivity(new Intent(requireContext(), CampaignFullScreenPopUpActivity.class)
                                    .putExtra("data_key", responseMessage.getCampaignPopUpFullScreen()));
                            break;
                        }
                        // Image pop-ups follow the same rule as text pop-ups: shown only when no
                        // campaign dialog is showing, otherwise retried on a later emission.
                        if (responseMessage.getCampaignPopUpImage() != null) {
                            if (checkDialogNotShowing()) {
                                responseMessage.setReadStatus(true);
                                chatViewModel.addNotificationId(responseMessage.getNotificationId());
                                campaignDialog = PopUpDialogFragment.newPopUpImageInstance(responseMessage.getCampaignPopUpImage());
                                campaignDialog.show(getChildFragmentManager(), "dialog");
                            }
                            break;
                        }
                    }
                }
            }
        });
        stethConfigViewModel = new ViewModelProvider(requireActivity()).get(StethConfigViewModel.class);
        bindViews(rootView);
        carePlanViewModel = new ViewModelProvider(requireActivity()).get(CarePlanTasksViewModel.class);
        ManageAccountViewModel manageViewModel = new ViewModelProvider(requireActivity()).get(ManageAccountViewModel.class);
        // loading works as a one-shot request here: showPromoDialog opens the add-entry sheet and
        // then posts false back.
        mainViewModel.loading.observe(getViewLifecycleOwner(), shouldShow -> {
            showPromoDialog(shouldShow);
        });
        // Each emission of the paired device list runs showMembershipRenewal, which sets the
        // renewal-shown marker on every call.
        CommonDatabaseHelper.INSTANCE.getPairedDevices().observe(getViewLifecycleOwner(), devices -> {
            showMembershipRenewal(devices);
        });
        setupRecyclerView();
        // Any change of the selected date ends in a partial refresh, since onBillingDateChanged
        // posts false to loading2 and onNoticeShown turns that into refreshDiary(false).
        mainViewModel.getSelectedDateLiveData().observe(getViewLifecycleOwner(), time -> onBillingDateChanged(time));

        manageViewModel.getPlanStatusLiveData().observe(getViewLifecycleOwner(), planStatus -> onPlanStatusChanged(planStatus));
        mainViewModel.nagStatus.observe(getViewLifecycleOwner(), this::onNagStatus);
        mainViewModel.subscriptionReload.observe(getViewLifecycleOwner(), accountType -> onSubscriptionRefresh(accountType));
        mainViewModel.loading2.observe(getViewLifecycleOwner(), shown -> onNoticeShown(shown));
        // getLifecycleOwner returns the view lifecycle owner, so these two observers also stop
        // with the view.
        mainViewModel.stepValue.observe(getLifecycleOwner(), this::dispatchStepChange);
        mainViewModel.sampleRecordingRequest.observe(getLifecycleOwner(), this::handleHistoryRequest);
        mainViewModel.showPromptB.observe(getViewLifecycleOwner(), this::showHigherTierWelcome);
        mainViewModel.productWrapper.observe(getViewLifecycleOwner(), this::onProductChanged);
        mainViewModel.showPromptD.observe(getViewLifecycleOwner(), this::updateUpsellIcon);
        return rootView;
    }

    /**
     * True when no campaign dialog has been created, its dialog has not been built, or it is not
     * on screen.
     */
    private boolean checkDialogNotShowing() {
        DialogFragment dialog = campaignDialog;
        return dialog == null || dialog.getDialog() == null || !campaignDialog.getDialog().isShowing();
    }

    /**
     * Only a true value re-reads the preference; false leaves the icon as it is.
     */
    private void updateUpsellIcon(boolean b_) {
        Logger2.debug("termix userProfileUpdated %s", b_);
        if(b_) {
            if (AppPreferencesActivity.isAskVisibility()) {
                upsellIcon.setVisibility(View.VISIBLE);
            } else {
                upsellIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the two registrations in onCreate.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(gdprReceiver);
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(streakReceiver);
    }

    /**
     * Resets the request with postValue(false) after scheduling so it fires once; the recording
     * itself opens on a posted task after this observer returns.
     */
    private void handleHistoryRequest(boolean showRecords) {
        if(showRecords) {
            postOpenSampleRecording();
            mainViewModel.sampleRecordingRequest.postValue(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting loading2 to true makes onNoticeShown run a full refreshDiary on every resume.
        mainViewModel.subscribeUserRefresh();
        mainViewModel.setDiaryFilter(AppPreferencesActivity.getDiaryFilter());
        mainViewModel.loading2.setValue(true);
        // While this flag is on, the resume logs the onboarding home event with the diary item
        // count and clears the flag, so each later resume logs the returning event instead.
        if(AppPreferencesActivity.isSettingEnabled("save is on board screen")) {
            AnalyticsTracker.logScreenView(AnalyticsTracker.EVENT_HOME_AFTER_ONBOARDING, AnalyticsTracker.PROPERTY_ONBOARDING, mainViewModel.getDiaryItems().size());
            AppPreferencesActivity.setBooleanSetting("save is on board screen", false);
        } else {
            AnalyticsTracker.logScreenView(AnalyticsTracker.EVENT_HOME_VIEWED, AnalyticsTracker.PROPERTY_RETURNING, mainViewModel.getDiaryItems().size());
        }
        // Startup checks run in this order: the connect-code prompt, the expiry balloon after a
        // 500 ms delay, the program-end notice without forcing, then the service-ending check
        // whose state reaches showBannerForItem.
        checkStartupDialogs();
        showSubscriptionBalloonIfNeeded();
        showProgramEndNotice(false);
        getSubscriptionViewModel().checkServiceEndingDialog();
    }

    /**
     * item is forwarded unchanged as the "ask_chat_icon_clicked" extra; without a validated
     * network only a toast appears.
     */
    private void openChatBotPage(int item) {
        if (AliveECGApp.isNetworkValidated()) {
            Intent chatIntent = new Intent(requireContext(), ChatBotActivity.class);
            chatIntent.putExtra("ask_chat_icon_clicked", item);
            startActivity(chatIntent);
        } else {
            Toast.makeText(requireContext(), requireContext().getString(StringResources.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start; onStop disposes the resulting subscription, so an auto transfer
        // reports back only while the fragment is started.
        startBpAutoSync();
    }

    @Override
    public void onStop() {
        // Disposed before super.onStop so no count arrives at onAutoSyncCount after the fragment
        // has stopped.
        if(autoSyncSubscription != null && !autoSyncSubscription.isDisposed()) {
            autoSyncSubscription.dispose();
            autoSyncSubscription = null;
        }
        if(refreshSubscription != null) {
            if(!refreshSubscription.isDisposed()) refreshSubscription.dispose();
        }

        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The deeplink arguments are read on every view creation; showHistoryOverlayDeferred
        // clears them once its tooltip is scheduled, so a rebuilt view does not replay that tour.
        handleDeeplink(getArguments());
        mainViewModel.refreshHomeCards();
        // Observed for the view's lifetime; showBannerForItem clears the state after use, so each
        // end-of-subscription state is shown once.
        getSubscriptionViewModel().getDialogState().observe(getViewLifecycleOwner(), this::showBannerForItem);
    }

    /**
     * Created lazily with this fragment as owner, unlike the activity-scoped models, so its state
     * ends when the fragment does.
     */
    private SubscriptionEndTypeViewModel getSubscriptionViewModel() {
        if (subscriptionEndViewModel == null) {
            subscriptionEndViewModel = new ViewModelProvider(this).get(SubscriptionEndTypeViewModel.class);
        }
        return subscriptionEndViewModel;
    }

    private void showPromoDialog(Boolean shouldShow) {
        if (shouldShow) {
            AddEntryTypeSheet dialog = new AddEntryTypeSheet();
            dialog.show(getChildFragmentManager(), dialog.getTag());
            // Posting false makes the request one-shot, so a recreated view does not reopen the
            // sheet when it observes the current value.
            mainViewModel.loading.postValue(false);
        }
    }

    /**
     * The emitted time is unused; any change of selected date passes false to loading2.
     */
    private void onBillingDateChanged(DateTime time) {
        mainViewModel.loading2.postValue(false);
    }

    private void onPlanStatusChanged(PlanStatus planStatus) {
        if (diaryAdapter != null) diaryAdapter.notifyDataSetChanged();
    }

    private void onProductChanged(ProductWrapper productWrapper) {
        if (diaryAdapter != null) diaryAdapter.notifyDataSetChanged();
    }

    private void showHigherTierWelcome(boolean show) {
        if (show) {
            new WelcomeHigherTierDialog().show(getChildFragmentManager(), "WelcomeToHigherTier");
            // Same one-shot reset as showPromoDialog, so the welcome dialog is not shown again
            // when the observer re-reads the value.
            mainViewModel.showPromptB.postValue(false);
        }
    }

    private void onNagStatus(NagStatus nagStatus) {
        mainViewModel.handleNagStatus(nagStatus);
    }

    private void onSubscriptionRefresh(Boolean reload) {
        // The plan status reloads on every emission; the diary history reloads without force only
        // when the emission is true.
        mainViewModel.refreshPlanStatus();
        if (reload) refreshDiaryHistory(false);
    }

    /**
     * null is ignored. After refreshing, the request is set back to null, and this observer
     * skips that value.
     */
    private void onNoticeShown(Boolean showDialog) {
        if (showDialog != null) {
            refreshDiary(showDialog);
            mainViewModel.lastFetchMillis = System.currentTimeMillis();
            mainViewModel.loading2.setValue(null);
        }
    }

    /**
     * Wires pull-to-refresh, installs a layout manager whose onLayoutCompleted turns pending tour
     * flags into tooltip calls, then creates the adapter with the shared view models.
     */
    private void setupRecyclerView() {
        swipeRefresh.setOnRefreshListener(DiaryFragment.this::onRefresh);
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false) {
            @Override
            public void onLayoutCompleted(final RecyclerView.State state) {
                super.onLayoutCompleted(state);
                // Steps 2, 3, 9 and 9-next clear their flag here. Steps 4 and 6 are cleared
                // instead inside showSecondTutorial and showThirdTutorial, which pass the flag to
                // getFallbackAnchorView as its highlight argument, so it has to still be true when
                // the posted task runs.
                if (step2Pending != null && step2Pending) {
                    showStep2Action();
                    setStep2Value(false);
                }
                if (step3Pending != null && step3Pending) {
                    showStep3Action();
                    setStep3Value(false);
                }
                if (step4Pending != null && step4Pending) showStep4Action();
                if (step6Pending != null && step6Pending) showStep6Action();
                if (step9Pending != null && step9Pending) {
                    showStep9Action();
                    setStep9Value(false);
                }
                if (step9NextPending != null && step9NextPending) {
                    showStep9NextAction();
                    setStep9NextValue(false);
                }
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        // Fixed size lets adapter changes skip re-measuring the RecyclerView itself.
        recyclerView.setHasFixedSize(true);
        // The fragment appears twice because the adapter constructor takes two listener arguments
        // that this class both implements.
        diaryAdapter = new DiaryAdapter(userGreeting, mainViewModel, carePlanViewModel, chatViewModel, this, this);
        recyclerView.setAdapter(diaryAdapter);
        diaryAdapter.setListener(DiaryFragment.this);
        diaryAdapter.setHeaderCallback(DiaryFragment.this);
    }

    /**
     * Pull-to-refresh: paging is reset before anything reloads, a full sync starts with its errors
     * swallowed, and loading2 true makes onNoticeShown run a full refreshDiary; the spinner is
     * stopped in onHistoryLoaded or onHistoryRefreshFailed.
     */
    private void onRefresh() {
        mainViewModel.resetPaging();
        SyncManager.getInstance().startEverythingSync()
                .onErrorComplete()
                .subscribe();
        new TelekardiaManager().syncAndResume();
        mainViewModel.loading2.setValue(true);
        mainViewModel.subscribeUserRefresh();
        PaymentInformationRepository.INSTANCE.observeProducts().subscribe();
        loadAllNotifications();
        // Posting null empties the summary LiveData before the home cards reload.
        chatViewModel.getKardiaSummary().postValue(null);
        mainViewModel.refreshHomeCards();
    }

    private void loadAllNotifications() {
        // Campaign data is requested only while the ask feature is visible; "ALL" is passed
        // unchanged to the view model.
        if (AppPreferencesActivity.isAskVisibility()) chatViewModel.loadEmberCampaignData("ALL");
    }

    /**
     * Runs only when the bp_auto_sync preference is on, an Ixdadex device is paired and no sync is
     * already running.
     */
    private void startBpAutoSync() {
        if (AppPreferencesActivity.getDefaultPrefsForContext(requireContext()).getBoolean("bp_auto_sync", false)
                && IxdadexDeviceManager.getInstance().hasPairedDevices()
                && !IxdadexDeviceManager.getInstance().isTransferring()) {
            // Shared records are fetched with their elements and errors discarded, so only the
            // fetch itself matters.
            BpRepository.getInstance(requireContext()).getSharedRecords().ignoreElements().onErrorComplete().subscribe();
            // count() emits once when the transfer stream completes; that count is handled on the
            // main thread by onAutoSyncCount, and errors go only to a debug log.
            autoSyncSubscription = BpRepository.getInstance(requireContext()).startAutoTransfer()
                    .count()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onAutoSyncCount, DiaryFragment::logAutoSyncError);
        }
    }

    private void showBannerForItem(SubscriptionEndType item) {
        if (item == null) return;
        new KardiaMembershipDialogs().showSubscriptionEnd(this, item, upsellView);
        // Clearing the state after showing keeps the observer from showing the same dialog when
        // the view is recreated.
        getSubscriptionViewModel().clearDialogState();
    }

    private void onAutoSyncCount(Long count) throws Exception {
        // A count of zero does nothing. Example: 3 transferred readings post false to loading2,
        // which yields a partial refresh, and show a snackbar whose view action has a null
        // listener.
        if (count > 0) {
            // getActivity is checked first because requireActivity throws once the fragment is
            // detached.
            if ((getActivity() != null) && (!requireActivity().isFinishing())) {
                mainViewModel.loading2.setValue(false);
                ((BaseActivity) requireActivity()).showSnackBarErrorWithIcon(
                        AppCompatResources.getDrawable(requireContext(), DrawableIds.ic_bp_sync),
                        getString(StringResources.bp_auto_sync_message),
                        getString(StringResources.view),
                        null
                );
            }
        }
    }

    /**
     * Any transfer error is reduced to a debug message; nothing is shown to the user.
     */
    private static void logAutoSyncError(Throwable throwable) throws Exception {
        Logger2.debug("Autosync no data");
    }

    /**
     * Legacy path for startActivityForResult2. Code 793
     * opens a recording from the diary, and code 10010 updates the home card.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 793 && resultCode == Activity.RESULT_OK) {
            startActivity(new Intent(requireActivity(), ConsumerEkgActivity.class).putExtra(ConsumerEkgActivity.pendingExtraKey, AnalyticsTracker.SOURCE_DIARY));
        }
        if (requestCode == 10010 && resultCode == Activity.RESULT_OK) {
            updateHomeCard();
        }
    }


    /**
     * Finds the banner views, hides the banner for basic profiles before updateHomeCard configures
     * it, then makes the activity's status bar opaque in the primary background colour with dark
     * icons.
     */
    private void bindViews(View rootView) {
        avatarImage  = rootView.findViewById(ViewIds.account_badge);
        bannerLayout  = rootView.findViewById(ViewIds.membership_banner);
        profileIcon  = rootView.findViewById(ViewIds.membership_icon);
        upsellView  = rootView.findViewById(ViewIds.upsell_button);
        actionIconView = rootView.findViewById(ViewIds.banner_arrow);
        if (userProfile.isBasic()) {
            bannerLayout.setVisibility(View.GONE);
        }
        updateHomeCard();
        // The host is cast to AppCompatActivity, so any other activity type throws
        // ClassCastException here.
        Activity activity = (AppCompatActivity) getActivity();
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, DialogStyles.background_primary));
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        // OR-ing in the light-status-bar flag keeps the existing system UI flags and switches the
        // status bar icons to dark.
        flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);

    }
    /**
     * Sets the account badge, reloads the profile, then shows only the upsell button for basic
     * profiles; every other profile gets the banner with a plan icon and at most one banner click
     * action chosen in priority order.
     */
    private void updateHomeCard() {
        avatarImage .setImageDrawable(ContextCompat.getDrawable(requireContext(), resolveAccountIcon()));
        userProfile = userProfile.load();
        if (userProfile.isBasic()) {
            bannerLayout.setVisibility(View.GONE);
            actionIconView.setVisibility(View.GONE);
            // The upsell button opens the upsell flow through upSellLauncher, whose result is
            // handled in onUpSellResult.
            upsellView.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    UpSellNavigator.INSTANCE.startUpSell(requireContext(), upSellLauncher, null, false, null, 0L,"Homescreen Upsell");
                }
            });
            upsellView.setVisibility(View.VISIBLE);
        } else {
            // The view model receives the reloaded profile before the banner is configured.
            mainViewModel.setUserProfile(userProfile);
            bannerLayout.setVisibility(View.VISIBLE);
            int resourceId = DrawableIds.ic_membership_default;
            // The premium check comes first, so a profile that passes it gets the premium icon and
            // tint even if isNiterraPlan is also true; any other plan keeps the default icon.
            if (userProfile.isKardiaCarePlus() || userProfile.isKardiaPro()) {
                resourceId = DrawableIds.ic_membership_premium;
                ColorStateList tintTheme = ColorStateList.valueOf(ContextCompat.getColor(getContext(), DialogStyles.premium_icon_tint));
                ImageViewCompat.setImageTintList(profileIcon, tintTheme);
            } else if (userProfile.isNiterraPlan()) {
                resourceId = DrawableIds.ic_membership_niterra;
            }
            profileIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), resourceId));
            profileIcon.setVisibility(View.VISIBLE);
            upsellView.setVisibility(View.GONE);
            // The first matching branch wins. Example: with auto-renew failed the record tutorial
            // balloon is bound regardless of dates; otherwise a pending bill with renewal 15 days
            // away binds the billing reminder, renewal 5 days away binds the renewal balloon
            // whether billing is pending or not, then a program end date binds the program-end
            // tooltip; the last branch only hides the arrow.
            if (mainViewModel.isAutoRenewFailed()) {
                actionIconView.setVisibility(View.VISIBLE);
                bannerLayout.setBackground(ContextCompat.getDrawable(requireContext(), DrawableIds.banner_background));
                bannerLayout.setOnClickListener(this::onRecordClick);
            } else if (!userProfile.isRenewalDueWithin(10) && userProfile.isBillingPending()) {
                actionIconView.setVisibility(View.VISIBLE);
                bannerLayout.setBackground(ContextCompat.getDrawable(requireContext(), DrawableIds.banner_background));
                bannerLayout.setOnClickListener(this::onRecordHistoryClick);
            } else if (userProfile.isRenewalDueWithin(10)) {
                actionIconView.setVisibility(View.VISIBLE);
                bannerLayout.setBackground(ContextCompat.getDrawable(requireContext(), DrawableIds.banner_background));
                bannerLayout.setOnClickListener(this::onUploadClick);
            } else if (mainViewModel.hasProgramEndDate(userProfile)) {
                actionIconView.setVisibility(View.VISIBLE);
                bannerLayout.setBackground(ContextCompat.getDrawable(requireContext(), DrawableIds.banner_background));
                bannerLayout.setOnClickListener(this::onProgramEndClick);
            } else {
                if (!userProfile.isKardiaCarePlus() && !userProfile.isKardiaPro()) {
                    bannerLayout.setBackground(ContextCompat.getDrawable(requireContext(), DrawableIds.banner_background));
                } else {
                    bannerLayout.setBackground(ContextCompat.getDrawable(requireContext(), DrawableIds.banner_background));
                }
                actionIconView.setVisibility(View.GONE);
            }
        }
        // Runs on every rebuild, but initStethIo acts only when the feature is on and no SDK key
        // has been added yet.
        initStethIo(userProfile.stethFeatureEnabled);
    }

    private void initStethIo(boolean enabled) {
        if (enabled && !AppPreferencesActivity.isStethSdkKeyAdded()) {
            new StethIoUtil().initStethIO(requireActivity(), true);
            stethConfigViewModel.fetchStethConfigAndUpdateDb();
        }
    }

    /**
     * Maps the account type to a badge; a null plan status and any account type not listed keep
     * the basic badge.
     */
    private int resolveAccountIcon() {
        int iconRes = DrawableIds.badge_basic;
        PlanStatus plan = userProfile.getPlanStatus();
        if (plan == null) return iconRes;
        switch (plan.getAccountType()) {
            case NITERRA:
                iconRes = DrawableIds.badge_niterra;
                break;
            case KARDIA_CARE:
                iconRes = DrawableIds.badge_kardia_care;
                break;
            case KARDIA_CARE_PLUS:
                iconRes = DrawableIds.badge_kardia_care_plus;
                break;
            case KARDIA_CARE_PLUS_HIGHER_TIER:
                iconRes = DrawableIds.badge_higher_tier;
                break;
            case KARDIA_PRO:
                iconRes = DrawableIds.badge_kardia_pro;
                break;
        }
        return iconRes;
    }

    /**
     * Only an OK result whose data carries "isPopUpNeededForEkgStorage" true opens the
     * storage-consent dialog; any other OK result is just logged.
     */
    private void onUpSellResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Logger2.info("Inside upSellActivityLauncher");
            if (result.getData() != null) {
                if (result.getData().getBooleanExtra("isPopUpNeededForEkgStorage", false))
                    showGdprDialog();
            }
        }
    }

    /**
     * Result from manageAccountResultLauncher, whose content is ignored: once billing is no longer
     * pending, the banner is rebuilt and the welcome balloon shown; otherwise nothing changes.
     */
    private void onAccountResult(ActivityResult result) {
        if (!userProfile.isBillingPending()) {
            updateHomeCard();
            showPromoBalloon();
        }
    }

    /**
     * Result from manageAccountLauncher, keyed on the auto-renew failure having cleared.
     */
    private void onRecordResult(ActivityResult result) {
        if (!mainViewModel.isAutoRenewFailed()) {
            updateHomeCard();
            showPromoBalloon();
        }
    }

    /**
     * Result from storageLauncher, keyed on the renewal no longer being due within 10 days.
     */
    private void onCheckResult(ActivityResult result) {
        if (!userProfile.isRenewalDueWithin(10)) {
            updateHomeCard();
            showPromoBalloon();
        }
    }
    /**
     * Result from the sample recording: "from_next" shows the main tooltip on the diary tab and
     * "show_kc_profile" the diary-check tooltip. A result without data posts STEP_VALUE_6_BACK,
     * which sets step6Pending so the third tutorial runs after the next layout pass.
     */
    private void onExtrasResult(ActivityResult result) {
        if (result.getData() != null) {
            BaseBundle extras = result.getData().getExtras();
            BottomNavigationView navView = requireActivity().findViewById(ViewIds.bottom_navigation);
            if (extras.getBoolean("from_next")) {
                View showDiary = requireActivity().findViewById(ViewIds.nav_diary);
                new EcgRecordTooltips(mainViewModel).showMainTooltip(this, navView, showDiary);
            } else if (extras.getBoolean("show_kc_profile")) {
                new EcgRecordTooltips(mainViewModel).showDiaryCheckTooltip(this, navView);

            }
        } else {
            mainViewModel.stepValue.postValue(MainActivityViewModel.StepValue.STEP_VALUE_6_BACK);
        }
    }

    @Override
    public void onResponseReceived(ResponseMessage message) {

    }

    @Override
    public void onNotificationDismissed(String notificationId) {
        // A dismissed campaign pop-up reports its notification id as read through the chat view
        // model.
        chatViewModel.updateNotificationReadStatus(notificationId);
    }

    /**
     * On a cache hit the listener is answered at once. Otherwise each call adds an observer, bound
     * to the fragment's view, that answers from the cache and removes itself once the cache holds
     * this action; the emitted summary itself is ignored.
     */
    @Override
    public void onSegmentAction(String action, KardiaChatAdapter.SummaryHolder.SummaryListener listener) {
        if(chatViewModel.getKardiaSummaryCache().containsKey(action)) {
            listener.onSummaryLoaded(chatViewModel.getKardiaSummaryCache().get(action));
            return;
        }
        chatViewModel.loadKardiaSummary(action);
        observeUntilCached(chatViewModel.getKardiaSummary(), chatViewModel.getKardiaSummaryCache(), action,
                summary -> deliverSummaryResult(action, listener, summary));


    }

    /**
     * Same cache-first flow as onSegmentAction, using the carousel summary cache and its own
     * LiveData.
     */
    @Override
    public void openUrl(String action, KardiaChatAdapter.SummaryHolder.SummaryListener listener) {
        if(chatViewModel.getCarouselKardiaSummaryCache().containsKey(action)) {
            listener.onSummaryLoaded(chatViewModel.getCarouselKardiaSummaryCache().get(action));
            return;
        }
        chatViewModel.loadCarouselKardiaSummary(action);
        observeUntilCached(chatViewModel.getCarouselKardiaSummary(), chatViewModel.getCarouselKardiaSummaryCache(), action,
                summary -> deliverQueryResult(action, listener, summary));
    }

    /**
     * Hands each emitted summary to deliver while the fragment's view lives, and stops once the
     * cache holds the action.
     */
    private void observeUntilCached(LiveData<KardiaIntelligenceSummary> summaries, Map<String, KardiaIntelligenceSummary> cache,
                                    String action, Observer<KardiaIntelligenceSummary> deliver) {
        summaries.observe(getViewLifecycleOwner(), new Observer<KardiaIntelligenceSummary>() {
            @Override
            public void onChanged(KardiaIntelligenceSummary summary) {
                if (cache.containsKey(action)) {
                    summaries.removeObserver(this);
                }
                deliver.onChanged(summary);
            }
        });
    }

    /**
     * An emission that arrives before the cache holds item delivers nothing; the listener is then
     * answered on a later emission once the entry is cached.
     */
    private void deliverSummaryResult(String item, KardiaChatAdapter.SummaryHolder.SummaryListener listener, KardiaIntelligenceSummary summary) {
        if(chatViewModel.getKardiaSummaryCache().containsKey(item)) {
            listener.onSummaryLoaded(chatViewModel.getKardiaSummaryCache().get(item));
        }
    }

    private void deliverQueryResult(String item, KardiaChatAdapter.SummaryHolder.SummaryListener listener, KardiaIntelligenceSummary summary) {
        if(chatViewModel.getCarouselKardiaSummaryCache().containsKey(item)) {
            listener.onSummaryLoaded(chatViewModel.getCarouselKardiaSummaryCache().get(item));
        }
    }

    @Override
    public void onMessageAction(ResponseMessage message, String item) {
        // Message actions and displayed responses share one handler, so both paths route links and
        // promo acceptances the same way.
        onResponseDisplayed(message, item);
    }

    @Override
    public void onChipsShown() {
        // Does nothing when the fragment is hosted by any other activity.
        if(getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).openBookConsultation();
        }
    }

    @Override
    public void onDeeplinkClick(CarouselCard card, String url) {
        // The card's own action URL only gates the call; the url argument is what gets routed.
        if (card.getActionUrl() != null) {
            DeeplinkRouter.INSTANCE.handleUrl(url, requireActivity());
        }
    }

    @Override
    public void onResponseDisplayed(ResponseMessage message, String item) {
        if ("kardia://ok".equals(item)) {
            String followUpAction =null;
            String followUpCampaign =null;
            if (message.getArticle() != null) {
                 followUpAction = message.getArticle().getFollowUpAction();
                 followUpCampaign = message.getArticle().getFollowUpCampaign();
            }
            if (message.getImageCard() != null) {
                followUpAction = message.getImageCard().getFollowUpAction();
                followUpCampaign = message.getImageCard().getFollowUpCampaign();
            }
            if (getActivity() != null && followUpAction != null && followUpCampaign !=null) {
                // The host activity is cast to PromoCallback; one that does not implement it
                // throws ClassCastException.
                PromoRegistrationRequest promoRegistrationRequest = new PromoRegistrationRequest(followUpAction, followUpCampaign);
                ((PromoCallback) getActivity()).onPromoAccepted(promoRegistrationRequest);
            }
        } else if (item != null) {
            DeeplinkRouter.INSTANCE.handleUrl(item, requireActivity());
        }
    }

    @Override
    public void logCampaignEvent(String category, String action, String item, String popUpTitle, String popUpImage, String popUpContent, String buttonLabel) {
        // All campaign values pass through unchanged, with null as the final argument.
        AnalyticsTracker.trackEmberNotification(category, action, item, popUpTitle, popUpImage, popUpContent, buttonLabel, null);
    }

    @Override
    public void onQuerySelected(String query) {
        // Requires a validated network; offline, a toast replaces the sheet.
        if (AliveECGApp.isNetworkValidated()) {
            AskKardiaChatSheet  askKardiaChatSheet = AskKardiaChatSheet.newInstance(query);
            askKardiaChatSheet.show(getChildFragmentManager(), "ask_kardia");
        } else {
            Toast.makeText(requireContext(), getString(StringResources.ask_kardia_offline), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public LifecycleOwner getLifecycleOwner() {
        // Returns the view's owner, so anything bound through it, including the stepValue and
        // tooltip observers, ends with the view rather than the fragment.
        return getViewLifecycleOwner();
    }

    private void onBalloonClose(View view) {
        primaryBalloon.dismiss();
    }

    /**
     * Dismisses the balloon and opens the renewal screen with false; the result goes to
     * onCheckResult like the renew button's.
     */
    private void onUpsellClick(View view) {
        primaryBalloon.dismiss();
        closeStorageSettings();
    }

    /**
     * Returns Unit so it can serve as the Kotlin callback that EnterCodeTooltip expects.
     */
    private Unit dismissAndOpenConnect() {
        openConnectCode();
        return Unit.INSTANCE;
    }

    /**
     * The title, description and button text are set only when primaryBalloon is built, so the
     * billing date is fixed at first build; a later call with a different date, or after another
     * builder created primaryBalloon, re-shows the existing balloon unchanged.
     */
    private void showBillingBalloon(String billingDate) {
        if (primaryBalloon == null) {
            primaryBalloon = new Balloon.Builder(requireContext())
                    .setLayout(LayoutIds.balloon_membership_reminder)
                    .setArrowSize(11)
                    .setArrowOrientation(ArrowOrientation.TOP)
                    .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                    .setArrowPosition(0.2f)
                    .setCornerRadius(6f)
                    .setBackgroundColor(ContextCompat.getColor(requireContext(), DialogStyles.background_primary))
                    .setIsVisibleOverlay(true)
                    .setOverlayShape(new BalloonOverlayRoundRect(11f, 11f))
                    .setOverlayColorResource(DialogStyles.overlay_color)
                    .setBalloonAnimation(BalloonAnimation.FADE)
                    .setMarginTop(5)
                    .setMarginLeft(14)
                    .setMarginRight(14)
                    .setLifecycleOwner(getViewLifecycleOwner())
                    .build();
            Button openButton = primaryBalloon.getContentView().findViewById(ViewIds.balloon_action_button);
            TextView clo = primaryBalloon.getContentView().findViewById(ViewIds.balloon_title);
            TextView descriptionTv = primaryBalloon.getContentView().findViewById(ViewIds.balloon_description);
            clo.setText(getString(StringResources.billing_reminder_title));
            // The description is the reminder message, a space, the date formatted by
            // dateFormatter, and a closing full stop.
            String description = getString(StringResources.billing_reminder_message) + " " + billingDate + ".";
            descriptionTv.setText(description);
            openButton.setText(getString(StringResources.update_payment));
            openButton.setOnClickListener(this::onBalloonConfirm);
            primaryBalloon.getContentView().findViewById(ViewIds.balloon_close).setOnClickListener(this::onBalloonDismiss);
        }
        // Shown under the banner only when not already showing, so repeated taps do not stack
        // balloons.
        if (!primaryBalloon.isShowing()) primaryBalloon.showAlignBottom(bannerLayout);
    }

    /**
     * Action button of the record tutorial balloon: logs the click and opens account management
     * through manageAccountLauncher, whose result reaches onRecordResult.
     */
    private void onPrimaryBalloonClick(View view) {
        AnalyticsTracker.logRecordBalloonClicked();
        primaryBalloon.dismiss();
        openManageAccountResult();
    }

    /**
     * Action button of the billing balloon: opens account management through
     * manageAccountResultLauncher, whose result reaches onAccountResult.
     */
    private void onBalloonConfirm(View view) {
        primaryBalloon.dismiss();
        openManageAccountAuthCheckResult();
    }

    private void onRecordClick(View view) {
        showRecordTutorialBalloon();
    }

    /**
     * Uses the same build-once rule on primaryBalloon as showBillingBalloon; the renew button
     * opens renewal with true and the secondary button with false, both reporting to
     * onCheckResult.
     */
    private void showProfileBalloon() {
        if (primaryBalloon == null) {
            primaryBalloon = new Balloon.Builder(requireContext())
                    .setLayout(LayoutIds.balloon_membership_renewal)
                    .setArrowSize(11)
                    .setArrowOrientation(ArrowOrientation.TOP)
                    .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                    .setArrowPosition(0.2f)
                    .setCornerRadius(6f)
                    .setBackgroundColor(ContextCompat.getColor(requireContext(), DialogStyles.background_primary))
                    .setIsVisibleOverlay(true)
                    .setOverlayShape(new BalloonOverlayRoundRect(11f, 11f))
                    .setOverlayColorResource(DialogStyles.overlay_color)
                    .setBalloonAnimation(BalloonAnimation.FADE)
                    .setMarginTop(5)
                    .setMarginLeft(14)
                    .setMarginRight(14)
                    .setLifecycleOwner(getViewLifecycleOwner())
                    .build();
            Button recordButton = primaryBalloon.getContentView().findViewById(ViewIds.balloon_renew_button);
            Button confirmButton = primaryBalloon.getContentView().findViewById(ViewIds.balloon_secondary_button);
            ImageView cancelButton = primaryBalloon.getContentView().findViewById(ViewIds.balloon_dismiss);
            recordButton.setOnClickListener(this::onRecordBalloonClick);
            confirmButton.setOnClickListener(this::onUpsellClick);
            cancelButton.setOnClickListener(this::onDismissClick);
        }
        if (!primaryBalloon.isShowing()) primaryBalloon.showAlignBottom(bannerLayout);
    }
    private void onRecordBalloonClick(View view) {
        primaryBalloon.dismiss();
        openStorageSettings();
    }

    private void onBalloonDismiss(View view) {
        primaryBalloon.dismiss();
    }

    private void onDismissClick(View view) {
        primaryBalloon.dismiss();
    }

    /**
     * Built once with no arrow at 97% of the width and 70 of bottom margin, then shown under the
     * list whenever it is not already showing.
     */
    private void showPromoBalloon() {
        if (secondaryBalloon == null) {
            secondaryBalloon = new Balloon.Builder(requireContext())
                    .setLayout(LayoutIds.balloon_welcome)
                    .setArrowSize(0)
                    .setCornerRadius(6f)
                    .setWidthRatio(0.97f)
                    .setMarginBottom(70)
                    .setBackgroundColor(ContextCompat.getColor(requireContext(), DialogStyles.welcome_balloon_background))
                    .setBalloonAnimation(BalloonAnimation.FADE)
                    .setLifecycleOwner(getViewLifecycleOwner())
                    .build();
        }
        if (!secondaryBalloon.isShowing()) secondaryBalloon.showAlignBottom(recyclerView);
    }

    /**
     * Skips profiles without a plan status; otherwise ExpiryPromptBalloon decides from the end
     * date and profile, and the balloon appears 500 ms later on the avatar badge.
     */
    private void showSubscriptionBalloonIfNeeded() {
        if (userProfile.getPlanStatus() != null) {
            if (ExpiryPromptBalloon.INSTANCE.shouldShow(
                    userProfile.getPlanStatus().getSubscriptionEndsAt(),
                    userProfile
            )) {
                // A Handler created without a looper binds to the calling thread's looper, the
                // main thread here, so the delayed call runs on the UI thread.
                new Handler().postDelayed(this::showSubscriptionEndPrompt, 500);
            }
        }
    }

    private void showSubscriptionEndPrompt() {
        ExpiryPromptBalloon.INSTANCE.show(
                requireContext(),
                getViewLifecycleOwner(),
                ExpiryPromptBalloon.INSTANCE.formatExpiration(userProfile.getPlanStatus().getSubscriptionEndsAt()),
                avatarImage
        );
    }

    private void onProgramEndClick(View view) {
        showProgramEndNotice(true);
    }

    private void onUploadClick(View view) {
        showProfileBalloon();
    }

    private void onRecordHistoryClick(View view) {
        showBillingReminder();
    }

    /**
     * Needs the first two diary cards laid out; with them, the record tooltip opens on the
     * highlight 300 ms later, and without them nothing is scheduled.
     */
    public void scheduleRecordBalloon() {
        View target = getTutorialAnchorView();
        if (target != null)
            new Handler().postDelayed(() -> onRecordEkgClick(target), 300);
    }

    /**
     * Days are counted from now to the next billing date. Example: billing in 7 days shows the
     * balloon; in 11 days nothing appears.
     */
    private void showBillingReminder() {
        DateTime date = userProfile.getPlanStatus().getNextBillingDate();
        int dueDateInDays = AppUtils.daysBetween(new DateTime(System.currentTimeMillis()),
                date);
        if (dueDateInDays <= 10) {
            String billingDate = dateFormatter.format(userProfile.getPlanStatus().getNextBillingDate());
            showBillingBalloon(billingDate);
        }

    }

    /**
     * Waits 500 ms before showing the program-end tooltip on the banner; the tooltip's callback
     * opens the connect-code screen.
     */
    private void showBillingMessageDelayed(String billingDate) {
        new Handler().postDelayed(() -> showProgramEndTooltip(billingDate), 500);
    }

    private void showProgramEndTooltip(String endDate) {
        new EnterCodeTooltip().showTooltip(bannerLayout, getLifecycleOwner(), getString(StringResources.program_ends_on, endDate), () -> dismissAndOpenConnect());
    }

    /**
     * Applies only to KARDIA_PRO accounts with a program end date. force, used by the banner tap,
     * shows the tooltip directly. Otherwise the view model decides: the first notice sets its
     * marker, and the ended notice sets both markers.
     */
    private void showProgramEndNotice(boolean force) {
        if (userProfile.getPlanStatus() == null) {
            return;
        }
        if (userProfile.getPlanStatus().getAccountType() != AccountType.KARDIA_PRO) {
            return;
        }
        DateTime programEndsAt = userProfile.getPlanStatus().getProgramEndsAt();
        if (programEndsAt == null) {
            return;
        }
        String endDate = DateFormatter.forPattern("MMM d, yyyy").format(programEndsAt);
        if (force) {
            showBillingMessageDelayed(endDate);
            return;
        }
        if (mainViewModel.shouldShowProgramEndNotice(userProfile)) {
            AppPreferencesActivity.setProgramEndNoticeShown(true);
            // Example: an end 2 days away sets the final-notice marker along with the first one,
            // so the final notice is not offered separately; an end 5 days away sets only the
            // first.
            if (AppUtils.daysBetween(DateTime.now(), programEndsAt) <= 3) {
                AppPreferencesActivity.setProgramEndFinalNoticeShown(true);
            }
            showBillingMessageDelayed(endDate);
            return;
        }
        if (mainViewModel.shouldShowProgramEndedNotice(userProfile)) {
            AppPreferencesActivity.setProgramEndFinalNoticeShown(true);
            AppPreferencesActivity.setProgramEndNoticeShown(true);
            showBillingMessageDelayed(endDate);
        }
    }

    /**
     * Runs on every paired device emission; the renewal dialog opens only while
     * "membership_renewal_on_expiry" is off, and the shown marker is set on every call.
     */
    private void showMembershipRenewal(List<PairedDeviceEntity> devicess) {
        if (!AppPreferencesActivity.isSettingEnabled("membership_renewal_on_expiry")) {
            new KardiaMembershipDialogs().onUserProfileLoaded(requireActivity(), userProfile, devicess);
        }
        AppPreferencesActivity.setMembershipRenewalShown();
    }

    /**
     * Outside the accepted countries nothing changes. Otherwise the pop-up requirement is cleared
     * and recording storage is switched on before the dialog opens; review opens ShowGdprActivity
     * and then dismisses, and dismiss only closes it.
     */
    private void showGdprDialog() {
        if (!AppUtils.isGdprCountry(userProfile.country)) {
            return;
        }
        AppPreferencesActivity.setGdprPopRequired(false);
        SharedPreferences sharedPreferences = AppPreferencesActivity.getDefaultPrefs();
        // commit writes synchronously, so both storage flags are saved before the dialog appears.
        sharedPreferences.edit().putBoolean("enable_ekg_storage", true).commit();
        sharedPreferences.edit().putBoolean("disable_ekg_storage", false).commit();
        AlertDialogFragment.AlertDialogListener noDevicesDialogListener = new AlertDialogFragment.AlertDialogListener() {
            @Override
            public void onNegative(View view) {
                noDevicesDialog.dismiss();
            }

            @Override
            public void onPositive(View view) {
                startActivity(new Intent(view.getContext(), ShowGdprActivity.class));
                    noDevicesDialog.dismiss();
            }

            @Override
            public void onNeutral(View view) {
            }

            @Override
            public void onBackPressed() {

            }
        };
        noDevicesDialog = AppDialogs.showDialog(requireActivity(), "NoDevicesFound",
                AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_BLACK,
                getString(StringResources.ekg_storage_title),
                getString(StringResources.ekg_storage_message),
                getString(StringResources.review).toUpperCase(Locale.getDefault()),
                getString(StringResources.dismiss).toUpperCase(Locale.getDefault()),
                "", noDevicesDialogListener, AlertIconStyle.BLACK);
    }

    /**
     * Once a connect code is entered the prompt flag is cleared and nothing is shown; otherwise
     * the flag is cleared before the dialog opens, so one set flag yields a single prompt.
     */
    private void checkStartupDialogs() {
        if (AppPreferencesActivity.isConnectCodeEntered()) {
            AppPreferencesActivity.setShowConnectCodePrompt(false);
            return;
        }
        if (AppPreferencesActivity.shouldShowConnectCodePrompt()) {
            AppPreferencesActivity.setShowConnectCodePrompt(false);
            showConnectCodeDialog();
        }
    }

    /**
     * Only onNegative is overridden, and it opens the connect-code screen; the font size is passed
     * as 17.
     */
    private void showConnectCodeDialog() {
        new AlertDialogFragment(requireActivity(), AlertDialogFragment.ErrorDialogStyle.STANDARD,
                AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_BLACK,
                getString(StringResources.connect_code_prompt_title),
                getString(StringResources.connect_code_prompt_message), 17, AlertIconStyle.BLACK,
                DialogStyles.background_primary, DrawableIds.ic_kardia_connect, DialogStyles.dialog_button_color,
                getString(StringResources.ok), getString(StringResources.enter_code), "",
                new AlertDialogFragment.AlertDialogListener() {
                    @Override
                    public void onNegative(View view) {
                        openConnectCode();
                    }
                }).show(getChildFragmentManager(), "MODAL");
    }

    /**
     * Loads a fresh profile instead of the field, and opens the notice screen only when it has not
     * been shown and getLockStatusV2 returns 2.
     */
    private void showAdvancedDeterminationNotice() {
        if (!AppPreferencesActivity.isAdvancedDeterminationNotificationShown() && new UserProfile().load().getLockStatusV2() == 2) {
            startActivity(new Intent(requireContext(), AdvancedDeterminationNotificationActivity.class));
        }
    }

    /**
     * Shown after a failed diary load; every listener method is empty, so a button press runs no
     * code here.
     */
    private void showRefreshErrorDialog(BaseActivity activity) {
        new AlertDialogFragment(activity, AlertDialogFragment.ErrorDialogStyle.STANDARD,
                AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG,
                activity.getString(StringResources.refresh_error_title),
                activity.getString(StringResources.refresh_error_message), 17, AlertIconStyle.DEFAULT,
                DialogStyles.error_accent, activity.getString(StringResources.refresh_error_button), "", "",
                new AlertDialogFragment.AlertDialogListener() {
                    @Override
                    public void onBackPressed() {
                    }

                    @Override
                    public void onNegative(View view) {
                    }

                    @Override
                    public void onNeutral(View view) {
                    }

                    @Override
                    public void onPositive(View view) {
                    }
                }).show(activity.getSupportFragmentManager(), "MODAL");
    }

    /**
     * Does nothing once the view is gone. updateHomeCard must run first because it reloads the
     * profile that refreshDiaryHistory hands to the view model. A full refresh also forces the
     * care plan tasks and restarts BP auto sync; a partial one does neither.
     */
    private void refreshDiary(boolean fullRefresh) {
        if (getView() == null) {
            return;
        }
        updateHomeCard();
        refreshDiaryHistory(fullRefresh);
        carePlanViewModel.loadCarePlanTasks(fullRefresh);
        carePlanViewModel.loadDailyTasks();
        // Recordings sync only with auto sync on; on success onRecordingsSynced rebuilds the
        // banner and rechecks the startup dialogs, and errors go to Crashlytics and the log.
        if (mainViewModel.isAutoSyncEnabled()) {
            mainViewModel.syncRecordings()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onRecordingsSynced, DiaryFragment::logSyncError);
        }
        if (fullRefresh) {
            startBpAutoSync();
        }
        mainViewModel.refreshPlanStatus();
    }

    private void onRecordingsSynced() throws Exception {
        try {
            // Skips the UI work when the view or activity is gone; any exception in that work is
            // logged instead of reaching the Rx chain.
            if (getView() != null && requireActivity() != null && !requireActivity().isFinishing()) {
                updateHomeCard();
                mainViewModel.refreshStaticData();
                checkStartupDialogs();
                showAdvancedDeterminationNotice();
            }
        } catch (Exception e) {
            Logger2.exception(e, "DiaryFragment: refreshUI:- ");
        }
    }

    private static void logSyncError(Throwable throwable) throws Exception {
        FirebaseCrashlytics.getInstance().recordException(throwable);
        Logger2.exception(throwable, "DiaryFragment: refreshUI:- ");
    }

    /**
     * The completion of loadAllDiaries drives the UI through onHistoryRefreshed or
     * onHistoryRefreshFailed, and the subscription is kept for disposal in onStop.
     */
    private void refreshDiaryHistory(boolean force) {
        Logger2.debug("refreshDairyHistory");
        mainViewModel.setUserProfile(userProfile);
        refreshSubscription = mainViewModel.loadAllDiaries(force).subscribe(this::onHistoryRefreshed, this::onHistoryRefreshFailed);
        // Started alongside with no handlers, so its outcome does not reach this screen.
        mainViewModel.refreshAllDiaries().subscribe();
    }

    private void onHistoryRefreshed() throws Exception {
        // Hands the date currently held by the selected-date LiveData to onHistoryLoaded.
        onHistoryLoaded(mainViewModel.getSelectedDateLiveData().getValue());
    }

    private void onHistoryRefreshFailed(Throwable throwable) throws Exception {
        // Stops the pull-to-refresh spinner if it is showing, then shows the error dialog on the
        // host, which is cast to BaseActivity.
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        showRefreshErrorDialog((BaseActivity) getActivity());
    }

    private void onHistoryLoaded(DateTime time) {
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        diaryAdapter.setSelectedDate(time);
    }

    /**
     * A tutorial deeplink runs onTourClicked after 500 ms; the three tour deeplinks read their
     * step from the "deeplink_type" parcelable in the same bundle and route it through showTour.
     */
    private void handleDeeplink(Bundle bundle) {
        KardiaDeeplink deeplink = DeeplinkRouter.INSTANCE.fromBundle(bundle);
        if (deeplink instanceof KardiaDeeplink.KardiaHomeScreenKardiaPlusTutorials) {
            new Handler().postDelayed(this::onTourClicked, 500L);
        } else if (deeplink instanceof KardiaDeeplink.KCTour) {
            handleTourStep(((KardiaDeeplink.KCTour) bundle.getParcelable("deeplink_type")).getStep());
        } else if (deeplink instanceof KardiaDeeplink.BasicTour) {
            handleTourStep(((KardiaDeeplink.BasicTour) bundle.getParcelable("deeplink_type")).getStep());
        } else if (deeplink instanceof KardiaDeeplink.NiterraTour) {
            handleTourStep(((KardiaDeeplink.NiterraTour) bundle.getParcelable("deeplink_type")).getStep());
        }
    }

    /**
     * A null step is ignored; any other goes to showTour.
     */
    private void handleTourStep(BasicTourNavigation.Positive step) {
        if (step == null) {
            return;
        }
        showTour(step);
    }

    /**
     * History steps show the report tooltip, done steps the tour popup, and record steps scroll to
     * the top before the record tooltip; any other step does nothing.
     */
    public void onTutorialAction(BasicTourNavigation.Positive item) {
        if (item == BasicTourNavigation.Positive.KCTourStep.HISTORY || item == BasicTourNavigation.Positive.NiterraTourStep.HISTORY) showHistoryReport();
        else if (item == BasicTourNavigation.Positive.KCTourStep.DONE || item == BasicTourNavigation.Positive.NiterraTourStep.DONE) showTourPopup();
        else if (item == BasicTourNavigation.Positive.BasicTourStep.RECORD_EKG || item == BasicTourNavigation.Positive.NiterraTourStep.RECORD_EKG) scrollToTopForRecordTour();
    }

    // Scrolls to the top and shows the record tooltip once scrolling has stopped.
    private void scrollToTopForRecordTour() {
        // The listener is added before the scroll starts so it sees the scroll reach idle, and it
        // removes itself after that single run.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scheduleRecordBalloon();
                    view.removeOnScrollListener(this);
                }
            }
        });
        layoutManager.smoothScrollToPosition(recyclerView, null, 0);
    }

    /**
     * Plans where isNiterraPlan is true get TourTooltips with the matching done step; all others
     * get TooltipPresenter, both anchored on the record button.
     */
    private void showTourPopup() {
        View view = requireView().findViewById(ViewIds.record_button);
        if (UserProfile.load().isNiterraPlan()) {
            TourTooltips.showTooltip(requireContext(), getViewLifecycleOwner(), BasicTourNavigation.Positive.NiterraTourStep.DONE, view, false, null);
        } else {
            TooltipPresenter.show(requireContext(), getViewLifecycleOwner(), BasicTourNavigation.Positive.KCTourStep.DONE, view, false, null);
        }
    }

    /**
     * Skips when the bottom navigation has no history item; the plan check picks the tooltip
     * helper as in showTourPopup.
     */
    private void showHistoryReport() {
        View view = requireActivity().findViewById(ViewIds.nav_history);
        if (view != null) {
            if (UserProfile.load().isNiterraPlan()) {
                TourTooltips.showTooltip(requireContext(), getViewLifecycleOwner(), BasicTourNavigation.Positive.NiterraTourStep.HISTORY_GENERATE_REPORT, view, false, null);
            } else {
                TooltipPresenter.show(requireContext(), getViewLifecycleOwner(), BasicTourNavigation.Positive.KCTourStep.HISTORY, view, false, null);
            }
        }
    }

    public void showHistoryTutorial() {
        View historyView = requireActivity().findViewById(ViewIds.nav_history);
        if (null != historyView)
            TutorialOverlays.showStep(requireContext(), getViewLifecycleOwner(), BasicTourNavigation.Positive.BasicTourStep.HISTORY, historyView, false, null, null);
    }

    /**
     * Anchors on the highlight over the first two cards; nothing shows when they are not laid out.
     */
    public void showClinicianReviewPopup() {
        View view = getTutorialAnchorView();
        if (view != null)
            TourTooltips.showTooltip(requireContext(), getViewLifecycleOwner(), BasicTourNavigation.Positive.NiterraTourStep.CLINICIAN_REVIEW, view, false, null);
    }

    public void showCareTour() {
        View view = requireActivity().findViewById(ViewIds.nav_care);
        if (view != null)
            TourTooltips.showTooltip(requireContext(), getViewLifecycleOwner(), BasicTourNavigation.Positive.NiterraTourStep.CARE, view, false, null);
    }

    public void showHistoryPopup() {
        View view = requireActivity().findViewById(ViewIds.nav_history);
        if (view != null)
            TourTooltips.showTooltip(requireContext(), getViewLifecycleOwner(), BasicTourNavigation.Positive.NiterraTourStep.HISTORY, view, false, null);
    }

    /**
     * Bound to the banner when auto-renew has failed; it shares primaryBalloon, so its handlers
     * are attached only if this method builds the balloon.
     */
    private void showRecordTutorialBalloon() {
        if (primaryBalloon == null) {
            primaryBalloon = new Balloon.Builder(requireContext())
                    .setLayout(LayoutIds.balloon_membership_reminder)
                    .setArrowSize(11)
                    .setArrowOrientation(ArrowOrientation.TOP)
                    .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                    .setArrowPosition(0.2f)
                    .setCornerRadius(6f)
                    .setBackgroundColor(ContextCompat.getColor(requireContext(), DialogStyles.background_primary))
                    .setIsVisibleOverlay(true)
                    .setOverlayShape(new BalloonOverlayRoundRect(11f, 11f))
                    .setOverlayColorResource(DialogStyles.overlay_color)
                    .setBalloonAnimation(BalloonAnimation.FADE)
                    .setMarginTop(5)
                    .setMarginLeft(14)
                    .setMarginRight(14)
                    .setLifecycleOwner(getViewLifecycleOwner())
                    .build();
            primaryBalloon.getContentView().findViewById(ViewIds.balloon_action_button).setOnClickListener(this::onPrimaryBalloonClick);
            primaryBalloon.getContentView().findViewById(ViewIds.balloon_close).setOnClickListener(this::onBalloonClose);
        }
        // The shown event is logged only when the balloon actually opens, not on repeated taps
        // while it is visible.
        if (!primaryBalloon.isShowing()) {
            primaryBalloon.showAlignBottom(bannerLayout);
            AnalyticsTracker.logRecordBalloonShown();
        }
    }

    /**
     * Waits for the record button's next layout so the tooltip anchors to its final position.
     */
    private void showDoneTutorialPopup() {
        View view = requireView().findViewById(ViewIds.record_button);
        ViewUtils.INSTANCE.onNextLayout(view, () -> {
            showTourPopup();
            return Unit.INSTANCE;
        });
    }

    private void showProfileTutorial() {
        View profile = requireActivity().findViewById(ViewIds.nav_profile);
        ViewUtils.INSTANCE.onNextLayout(profile, () -> {
            showProfileTutorialPopup(profile);
            return Unit.INSTANCE;
        });
    }

    /**
     * Any step not listed falls through to the basic history overlay.
     */
    private void showTutorialAction(BasicTourNavigation.Positive item) {
        if (item == BasicTourNavigation.Positive.KCTourStep.HISTORY || item == BasicTourNavigation.Positive.NiterraTourStep.HISTORY_GENERATE_REPORT) showHistoryReport();
        else if (item == BasicTourNavigation.Positive.NiterraTourStep.CARE) showCareTour();
        else if (item == BasicTourNavigation.Positive.NiterraTourStep.HISTORY) showHistoryPopup();
        else if (item == BasicTourNavigation.Positive.NiterraTourStep.CLINICIAN_REVIEW) showClinicianReviewPopup();
        else showHistoryTutorial();
    }

    /**
     * History-like steps wait for the history tab's layout, the profile step for the profile tab,
     * and done and record steps for the record button; steps not listed do nothing.
     */
    private void showTour(BasicTourNavigation.Positive item) {
        if (item == BasicTourNavigation.Positive.KCTourStep.HISTORY || item == BasicTourNavigation.Positive.BasicTourStep.HISTORY || item == BasicTourNavigation.Positive.NiterraTourStep.HISTORY || item == BasicTourNavigation.Positive.NiterraTourStep.CARE || item == BasicTourNavigation.Positive.NiterraTourStep.CLINICIAN_REVIEW) showTutorialForAction(item);
        else if (item == BasicTourNavigation.Positive.BasicTourStep.PROFILE) showProfileTutorial();
        else if (item == BasicTourNavigation.Positive.KCTourStep.DONE || item == BasicTourNavigation.Positive.NiterraTourStep.DONE) showDoneTutorialPopup();
        else if (item == BasicTourNavigation.Positive.BasicTourStep.DONE) showDoneTutorial();
        else if (item == BasicTourNavigation.Positive.BasicTourStep.RECORD_EKG || item == BasicTourNavigation.Positive.NiterraTourStep.RECORD_EKG) showRecordTutorial();
    }

    private void showDoneTutorial() {
        View view = requireView().findViewById(ViewIds.record_button);
        ViewUtils.INSTANCE.onNextLayout(view, () -> {
            TutorialOverlays.showStep(requireContext(), getViewLifecycleOwner(), BasicTourNavigation.Positive.BasicTourStep.DONE, view, false, null, null);
            return Unit.INSTANCE;
        });
    }

    private void showTutorialForAction(BasicTourNavigation.Positive item) {
        View historyView = requireActivity().findViewById(ViewIds.nav_history);
        ViewUtils.INSTANCE.onNextLayout(historyView, () -> {
            showTutorialAction(item);
            return Unit.INSTANCE;
        });
    }

    private void showRecordTutorial() {
        View view = requireView().findViewById(ViewIds.record_button);
        ViewUtils.INSTANCE.onNextLayout(view, () -> {
            scheduleRecordBalloon();
            return Unit.INSTANCE;
        });
    }

    // Builds a highlight over the first two diary cards, or returns null when they are not laid out.
    public View getTutorialAnchorView() {
        RecyclerView list = recyclerView;
        View anchor = null;
        if (list != null) {
            View first = layoutManager.findViewByPosition(0);
            View second = layoutManager.findViewByPosition(1);
            if (first != null && second != null) {
                int margin = (int) getResources().getDimension(DimenResources.highlight_margin);
                int bottomOffset = (int) getResources().getDimension(DimenResources.highlight_bottom_offset);
                // Example: margin 16, bottom offset 40, a first card 200 high at top 0 and a
                // second ending at 500 with height 300 give layout height 160, bounds 0 to 500,
                // minimum height 460 and minimum width of the first card's width minus 16.
                anchor = createHighlightView(first, second, margin, 0, first.getHeight() - bottomOffset, first.getTop(),
                        second.getBottom(), first.getHeight() + second.getHeight() - bottomOffset, first.getWidth() - margin);
            }
            // stepValue is reset whenever the list exists, even when no anchor was built, which is
            // why showStep3Action calls this and drops the result.
            mainViewModel.stepValue.setValue(MainActivityViewModel.StepValue.STEP_VALUE_NONE);
        }
        return anchor;
    }

    // Builds a highlight over the second diary card when requested.
    public View getFallbackAnchorView(boolean highlight) {
        // Scrolls the second card to a 20 px offset whether or not a highlight is requested.
        layoutManager.scrollToPositionWithOffset(1, 20);
        if (highlight && recyclerView != null) {
            View card = layoutManager.findViewByPosition(1);
            if (card != null) {
                int margin = (int) getResources().getDimension(DimenResources.card_highlight_margin);
                // Example: margin 12 and a card 300 high give layout height 312, minimum height
                // 300 and minimum width of the card width minus 12.
                return createHighlightView(card, null, margin, 0, card.getHeight() + margin, card.getTop(), card.getBottom(),
                        card.getHeight(), card.getWidth() - margin);
            }
        }
        return null;
    }

    private void onRecordEkgClick(View view) {
        if (UserProfile.load().isNiterraPlan()) {
            TourTooltips.showTooltip(requireContext(), getViewLifecycleOwner(), BasicTourNavigation.Positive.NiterraTourStep.RECORD_EKG, view, false, null);
        }else {
            TutorialOverlays.showStep(requireContext(), getViewLifecycleOwner(), BasicTourNavigation.Positive.BasicTourStep.RECORD_EKG, view, false, null, null);
        }
    }

    /**
     * Gives highlightView the layout margins on the left, top and right and estimatedHeight as
     * height, sets its bounds from the list view's left and right and finalTop and finalBottom,
     * moves it to that view's position, and applies the eighth and ninth arguments as minimum
     * height and width.
     */
    private View createHighlightView(final View list, final View child, final int padding, final int radius, final int estimatedHeight, final int finalTop, final int finalBottom, final int top, final int bot) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(padding, padding, padding, 0);
        layoutParams.height = estimatedHeight;
        highlightView.setLayoutParams(layoutParams);
        int left = list.getLeft();
        int right = list.getRight();
        highlightView.setLeft(left);
        highlightView.setRight(right);
        highlightView.setTop(finalTop);
        highlightView.setBottom(finalBottom);
        highlightView.setX(list.getLeft());
        highlightView.setY(list.getTop());
        highlightView.setMinimumHeight(top);
        highlightView.setMinimumWidth(bot);
        return highlightView;
    }

    private void showProfileTutorialPopup(View profile) {
        BasicTourNavigation.Positive.BasicTourStep tourStep =BasicTourNavigation.Positive.BasicTourStep.PROFILE;
        TutorialOverlays.showStep(requireContext(), getViewLifecycleOwner(), tourStep, profile, false, null, null);
    }

    /**
     * Picks the tour by plan in this order: isNiterraPlan, the two care checks, then basic or free
     * trial; each started tour marks the help tutorial as seen. Pro profiles get the deferred
     * history overlay instead, and any other profile only logs.
     */
    @Override
    public void onTourClicked() {
        if (userProfile.isNiterraPlan()) {
            BasicTourNavigation.startNiterraTour(requireContext(),
                    BasicTourNavigation.LaunchLocation.DIARY_FRAGMENT);
            AppPreferencesActivity.setSeenHelpTutorial(AliveECGApp.getAppContext(), true);
        }
        else if (userProfile.isKardiaCare() || userProfile.isKardiaCarePlus()) {
                BasicTourNavigation.startKcTour(requireContext(),
                        BasicTourNavigation.LaunchLocation.DIARY_FRAGMENT);
            AppPreferencesActivity.setSeenHelpTutorial(AliveECGApp.getAppContext(), true);
            }else if (userProfile.isBasic() || userProfile.isFreeTrial()) {
                BasicTourNavigation.startBasicTour(requireContext(),
                        BasicTourNavigation.LaunchLocation.DIARY_FRAGMENT);
                AnalyticsTracker.logEvent(AnalyticsTracker.EVENT_BASIC_TOUR);
                AppPreferencesActivity.setSeenHelpTutorial(AliveECGApp.getAppContext(), true);
            }else if(userProfile.isKardiaPro()){
                    showHistoryOverlayDeferred();
            } else {
                Logger2.info("onItemClick called ");
            }
    }

    @Override
    public void onStartRequested() {
        // Falls back to the subscription end date when there is no next billing date; the
        // formatted date is passed to the confirmation screen under BILLING_DATE_KEY.
        DateTime nextBillingDate = userProfile.getPlanStatus().getNextBillingDate();
        DateTime onClickTime = nextBillingDate;
        if (nextBillingDate == null) {
            onClickTime = userProfile.getPlanStatus().getSubscriptionEndsAt();
        }
        String billingDate = DateFormatter.forPattern("MMM d, yyyy").format(onClickTime);
        Intent intent = new Intent(requireContext(), UpgradeMembershipConfirmationScreen.class);
        intent.putExtra(WebServiceRegistry.BILLING_DATE_KEY, billingDate);
        startActivity(intent);
    }

    /**
     * Scrolls the second card to the top, builds the highlight over the first two cards, and shows
     * the diary tooltip 200 ms later; without an anchor nothing shows.
     */
    private void step6Main() {
        layoutManager.scrollToPositionWithOffset(1, 0);
        View target = getTutorialAnchorView();
        if (target != null) {
            new Handler().postDelayed(() -> showDiaryTutorial(target), 200);
            mainViewModel.stepValue.setValue(MainActivityViewModel.StepValue.STEP_VALUE_NONE);
        }
    }

    /**
     * Anchors the diary tooltip on the given highlight inside rootLayout, with the bottom
     * navigation passed along.
     */
    private void showDiaryTutorial(View history) {
        BottomNavigationView navView = requireActivity().findViewById(ViewIds.bottom_navigation);
        new EcgRecordTooltips(mainViewModel).showDiaryTooltip(this, navView, history, rootLayout);
    }

    private void showSecondTutorial() {
        // step4Pending is read before it is cleared so getFallbackAnchorView receives it as the
        // highlight flag.
        View historyFocusAnchor = getFallbackAnchorView(step4Pending);
        setStep4Value(false);
        if (historyFocusAnchor != null) {
            EcgRecordTooltips tooltips = new EcgRecordTooltips(mainViewModel);
            BottomNavigationView navView = requireActivity().findViewById(ViewIds.bottom_navigation);
            // Full access picks the step 6 clinician-review tooltip, otherwise step 5; stepValue
            // is reset even when no anchor was found.
            if (new TelekardiaManager().isFullAccess()) {
                tooltips.showClinicianReviewStep6Tooltip(this, navView, historyFocusAnchor, rootLayout);
            } else {
                tooltips.showClinicianReviewStep5Tooltip(this, navView, historyFocusAnchor, rootLayout);
            }
        }
        mainViewModel.stepValue.setValue(MainActivityViewModel.StepValue.STEP_VALUE_NONE);
    }

    private void showThirdTutorial() {
        // Same flow as showSecondTutorial, keyed on step6Pending.
        View faveFocusAnchor = getFallbackAnchorView(step6Pending);
        setStep6Value(false);
        if (faveFocusAnchor != null) {
            EcgRecordTooltips tooltips = new EcgRecordTooltips(mainViewModel);
            BottomNavigationView navView = requireActivity().findViewById(ViewIds.bottom_navigation);
            if (new TelekardiaManager().isFullAccess()) {
                tooltips.showClinicianReviewStep6Tooltip(this, navView, faveFocusAnchor, rootLayout);
            } else {
                tooltips.showClinicianReviewStep5Tooltip(this, navView, faveFocusAnchor, rootLayout);
            }
        }
        mainViewModel.stepValue.setValue(MainActivityViewModel.StepValue.STEP_VALUE_NONE);
    }

    /**
     * Shows the diary-check tooltip on the bottom navigation and resets stepValue.
     */
    private void showFourthTutorial() {
        new EcgRecordTooltips(mainViewModel).showDiaryCheckTooltip(this, (BottomNavigationView) requireActivity().findViewById(ViewIds.bottom_navigation));
        mainViewModel.stepValue.setValue(MainActivityViewModel.StepValue.STEP_VALUE_NONE);
    }

    /**
     * Anchors the main tooltip on the diary tab and resets stepValue.
     */
    private void showFifthTutorial() {
        EcgRecordTooltips tooltips = new EcgRecordTooltips(mainViewModel);
        View anchor = requireActivity().findViewById(ViewIds.nav_diary);
        tooltips.showMainTooltip(this, (BottomNavigationView) requireActivity().findViewById(ViewIds.bottom_navigation), anchor);
        mainViewModel.stepValue.setValue(MainActivityViewModel.StepValue.STEP_VALUE_NONE);
    }

    /**
     * Each step is posted to the main looper so it runs after the current layout pass has
     * finished.
     */
    private void showStep2Action() {
        new Handler().post(this::step6Main);
    }

    private void showStep3Action() {
        // Called only for its side effects: it positions the highlight and resets stepValue, and
        // its result is discarded.
        getTutorialAnchorView();
        new EcgRecordTooltips(mainViewModel).showDiaryBottomTooltip(this, (BottomNavigationView) requireActivity().findViewById(ViewIds.bottom_navigation));
        mainViewModel.stepValue.setValue(MainActivityViewModel.StepValue.STEP_VALUE_NONE);
    }

    private void showStep4Action() {
        new Handler().post(this::showSecondTutorial);
    }

    private void showStep6Action() {
        new Handler().post(this::showThirdTutorial);
    }

    private void showStep9Action() {
        new Handler().post(this::showFourthTutorial);
    }

    private void showStep9NextAction() {
        new Handler().post(this::showFifthTutorial);
    }

    private void postOpenSampleRecording() {
        new Handler().post(this::openSampleRecording);
    }

    /**
     * Opens the sample recording through ekgHistoryLauncher so its result reaches onExtrasResult,
     * then resets stepValue.
     */
    private void openSampleRecording() {
        EcgRecord record = createSampleRecord();
        Intent intent = new Intent(requireActivity(), DummyEcgHistoryDetailActivity.class);
        // The extra carries the demo record's row id, and "is_from_kardia_plus" is set to true.
        intent.putExtra("rowid", record.rowId);
        intent.putExtra("is_from_kardia_plus", true);
        ekgHistoryLauncher.launch(intent);
        mainViewModel.stepValue.setValue(MainActivityViewModel.StepValue.STEP_VALUE_NONE);
    }

    // Builds the demo recording shown in the tutorial.
    private EcgRecord createSampleRecord() {
        // The demo recording uses fixed device and record values as EcgRecordTooltips.buildEcgRecord does. Only
        // the patient name comes from the profile.
        RecordingDevice device = new RecordingDevice();
        device.setBatteryLevel(98.0F);
        device.setSerialNumber("19000037K");
        device.setHardwareVersion("X08");
        device.setFirmwareVersion("X08");
        device.setDeviceType(RecordingDevice.RecordingDeviceType.TRIANGLE);
        EcgRecord record = new EcgRecord();
        record.rowId = 3000L;
        record.uuid = "e6b49990-29ed-45be-8878-f0434687b6c7";
        record.eventRowId = 3000L;
        record.dateRecorded = 1593113706000L;
        record.timeZoneOffset = -25200;
        record.syncStatus = 0;
        record.setRecordedByUser(true);
        record.algorithmPackage = "KAIv1";
        record.algorithmDetermination = AlgorithmDetermination.SINUS_RHYTHM;
        record.algorithmPackageVersion = "KAIv1";
        record.deviceType = "triangle_six";
        record.recordingDevice = device;
        record.firstName = new UserProfile().load().firstName;
        return record;
    }

    /**
     * Opens the connect-code entry screen with no extras; it is reached from the startup prompt
     * and the program-end tooltip.
     */
    private void openConnectCode() {
        Intent connectIntent = new Intent(requireContext(), KardiaConnectCodeActivity.class);
        startActivity(connectIntent);
    }

    /**
     * Both methods open ManageAccountActivity, but the result goes to a different handler. This
     * launcher reports to onRecordResult, which checks isAutoRenewFailed. The one below reports to
     * onAccountResult, which checks isBillingPending.
     */
    private void openManageAccountResult() {
        Intent intent = new Intent(requireActivity(), ManageAccountActivity.class);
        manageAccountLauncher.launch(intent);
    }

    private void openManageAccountAuthCheckResult() {
        Intent intent = new Intent(requireActivity(), ManageAccountActivity.class);
        manageAccountResultLauncher.launch(intent);
    }

    /**
     * Opens the renewal screen with true; closeStorageSettings passes false, and both report to
     * onCheckResult.
     */
    private void openStorageSettings() {
        UpSellNavigator.INSTANCE.openRenewMembership(requireActivity(), storageLauncher, true);
    }



    private void closeStorageSettings() {
        UpSellNavigator.INSTANCE.openRenewMembership(requireActivity(), storageLauncher, false);
    }

    /**
     * Scrolls smoothly to the top and, once scrolling goes idle, builds the highlight and shows
     * the diary tooltip 300 ms later; the listener removes itself after one run.
     */
    public void showHistoryOverlayDeferred() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private void scheduleOverlay(View v) {
                // Clearing the arguments bundle in place leaves handleDeeplink nothing to replay
                // when the view is recreated.
                if(getArguments() != null) {
                    Bundle clearBundle = getArguments();
                    clearBundle.clear();
                }
                EcgRecordTooltips tooltips = new EcgRecordTooltips(mainViewModel);
                BottomNavigationView navView = requireActivity().findViewById(ViewIds.bottom_navigation);
                tooltips.showDiaryTooltip(DiaryFragment.this, navView, v, rootLayout);
            }
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    final View target = getTutorialAnchorView();
                    if(target != null) new Handler().postDelayed(() -> scheduleOverlay(target), 300);
                    view.removeOnScrollListener(this);
                }
            }
        });
        layoutManager.smoothScrollToPosition(recyclerView, null, 0);
    }
}
