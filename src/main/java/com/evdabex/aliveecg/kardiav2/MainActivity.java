/*
 * Hosts the app's bottom-navigation shell. onCreate wires the view models, activity-result
 * launchers, local broadcast receivers and the NavController, then routes any launch extras or URI
 * as a deeplink or use case. onPostCreate starts background work: the user refresh, the sync, and
 * the product and locked-device streams. When the app was launched from a push, it also opens the
 * ECG review screen. onResume sets the resumed flag that gates several dialogs, then shows at most
 * one startup prompt unless a deeplink already claimed the launch. LiveData events from
 * MainActivityViewModel drive tab switching, nag dialogs and welcome prompts, and disposables and
 * receivers are released in onStop and onDestroy.
 */
package com.evdabex.aliveecg.kardiav2;

import payments.OnboardingCodeDialog;

import app.attrs.ActionListener;

import app.ecg.manager.EcgRecordManager;
import app.ecg.manager.TelekardiaManager;
import app.ecg.manager.TkAuthManager;

import app.util2.RootedDeviceGuard;
import app.util2.UpSellNavigator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.ui.NavigationUI;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.AttrIds;
import com.evdabex.aliveecg.BooleanConstants;
import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.EcgReviewActivity;
import com.evdabex.aliveecg.EkgHistoryActivity;
import com.evdabex.aliveecg.KardiaConnectCodeActivity;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.automaticreview.WelcomeToHTKCACR;
import com.evdabex.aliveecg.bluetooth.IxdadexDeviceManager;
import com.evdabex.aliveecg.deeplink.DeeplinkRouter;
import com.evdabex.aliveecg.deeplink.KardiaDeeplink;
import com.evdabex.aliveecg.insightstabhistory.InsightViewModel;
import com.evdabex.aliveecg.kardiav2.ui.care.innercircle.AddCaregiverActivity;
import com.evdabex.aliveecg.kardiav2.ui.care.innercircle.SendReportActivity;
import com.evdabex.aliveecg.kardiav2.ui.care.purchase.CarePurchase;
import com.evdabex.aliveecg.kardiav2.ui.chat.ui.ChatBotActivity;
import com.evdabex.aliveecg.kardiav2.ui.chat.viewmodel.GenericViewModel;
import com.evdabex.aliveecg.kardiav2.ui.detection.WhatsNewActivity;
import com.evdabex.aliveecg.kardiav2.ui.diary.DiaryFragment;
import com.evdabex.aliveecg.kardiav2.ui.learnmore.KardiaCareNagActivity;
import com.evdabex.aliveecg.kardiav2.ui.learnmore.WelnoNiaLearnMoreActivity;
import com.evdabex.aliveecg.kardiav2.ui.learnmore.WelcomeToKardiaPlusActivity;
import com.evdabex.aliveecg.kardiav2.ui.profile.ManageAccountActivity;
import com.evdabex.aliveecg.payments.BraintreeViewModel;
import com.evdabex.aliveecg.payments.WhatsNewSale;
import com.evdabex.aliveecg.presenter.bp.BpHistoryFragment;
import com.evdabex.aliveecg.presenter.bp.RecordBloodPressureActivity;
import com.evdabex.aliveecg.presenter.weight.WeightListFragment;
import com.evdabex.aliveecg.sale.WhatsNewWelnoNiaSale;
import com.evdabex.aliveecg.stethio.viewmodel.StethConfigViewModel;
import com.evdabex.api.AliveEcgKit;
import com.evdabex.data.models.LockedDevices;
import com.evdabex.data.models.Product;
import com.evdabex.data.models.ProductWrapper;
import com.evdabex.data.models.fcm.PromoRegistrationRequest;
import com.evdabex.data.models.fcm.PromoRegistrationResponse;
import com.evdabex.ecg.record.ConsumerEkgActivity;
import com.evdabex.fcm.FcmRegistration;
import com.evdabex.fcm.InAppMessagingWebViewActivity;
import com.evdabex.fcm.PromoCallback;
import com.evdabex.fcm.PromoClickListener;
import com.evdabex.fcm.viewmodel.InAppMessagingViewModel;
import com.evdabex.onboarding.EkgDeviceOnboardingActivity;
import com.evdabex.overread.AnalysisReportActivity;
import com.evdabex.sync.AccountHelper;
import com.evdabex.sync.SyncManager;
import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.universal_monitor.devices.KardiaCardDevice;
import com.braintreepayments.api.BraintreeClient;
import com.braintreepayments.api.PaymentMethodClient;
import com.braintreepayments.api.PaymentMethodNonce;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.messaging.FirebaseMessaging;

import app.dialog2.AppDialogs;
import app.dialog2.OptionsDialogFragment;
import app.dialog2.ProgressDialog2;

import app.prompt.CalendarFragment;

import ui.nag.NagDialogFragment;

import app.repository.LockedDeviceRepository;
import app.repository.PaymentInformationRepository;

import analytics.AnalyticsTracker;

import device.DeviceType;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import org.joda.time.DateTime;

public class MainActivity extends HiltBaseActivity implements ActionListener, PromoCallback {

  /**
   * Bound in onCreate. setBottomNavVisible and the insights event use it without a null check, so
   * they must run after onCreate.
   */
  BottomNavigationView bottomNavigation;
  /**
   * Assigned in setupNavigation during onCreate. showMainScreen, handleDeeplink and handleUseCase
   * dereference it directly, so any deeplink or use-case routing must come after setupNavigation;
   * only navigateTo guards against null.
   */
  private NavController navController;
  private ActivityResultLauncher<Intent> inAppMessageLauncher;
  private BraintreeViewModel braintreeViewModel;
  private BraintreeClient braintreeClient;
  private PaymentMethodClient paymentMethodClient;
  /**
   * Holds the refreshUser completion started in onPostCreate. It is disposed and nulled in onStop,
   * while the other three disposables live until onDestroy.
   */
  private Disposable resumeSubscription;
  private Disposable analysisReportSubscription;
  private Disposable productsSubscription;
  private Disposable lockedDevicesSubscription;
  private PromoClickListener promoClickListener;
  /**
   * Copy of the launch intent, set in onCreate. handleLaunchFromPush sets it back to null once it
   * has opened the review screen, so a push launch is acted on only once.
   */
  private Intent launchIntent = null;
  /**
   * Loaded once when the activity is constructed. Several callbacks call UserProfile.load() again
   * instead of reading this field.
   */
  private final UserProfile userProfile = UserProfile.load();
  /**
   * Set to true when a launch deeplink or URL is consumed. While it is true, showNextStartupDialog
   * returns without showing anything. onStop clears it, so the next resume can show startup
   * prompts again.
   */
  private boolean deeplinkHandled = false;
  private ActivityResultLauncher<Intent> manageAccountLauncher;
  private ActivityResultLauncher<Intent> consumerEkgLauncher;
  /**
   * True only between onResume and onStop or onDestroy. kcLostDialogReceiver and
   * handleProductWrapper check it, so they show their dialog or screen only while the activity is
   * in front.
   */
  private boolean resumed = false;
  /**
   * A single dialog instance is reused by maybeShowTcToolTip and showUpgradeToKcDialog, and each
   * caller sets fresh arguments before show. Every button press goes through onUpsellAction, which
   * always dismisses the dialog first.
   */
  private final OptionsDialogFragment upsellDialog =
      new OptionsDialogFragment(
          (OptionsDialogFragment.Action2 action) -> {
            return onUpsellAction(action);
          });
  private SharedPreferences preferences;
  private StethConfigViewModel stethConfigViewModel;
  private InAppMessagingViewModel inAppMessagingViewModel;
  /**
   * Shows the upgrade dialog only when all of these hold: the activity is resumed, the lost-dialog
   * flag is unset, the profile previouslyHadKardiacare, the user is now basic, and the
   * "membership_renewal_on_expiry" setting is on. showUpgradeToKcDialog sets that flag, so
   * repeated broadcasts show the dialog at most once.
   */
  private final BroadcastReceiver kcLostDialogReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          if (!resumed) {
            return;
          }

          if (!AppPreferencesActivity.isKcLostDialogShown()
              && userProfile.previouslyHadKardiacare) {
            if (userProfile.isBasic()
                && AppPreferencesActivity.getAppBooleanSetting("membership_renewal_on_expiry")) {
              showUpgradeToKcDialog();
            }
          }
        }
      };

  private InsightViewModel insightViewModel;
  private MainActivityViewModel mainViewModel;
  /**
   * Fired by the "APP_BACKGROUND_TO_FOREGROUND_RECEIVER" local broadcast. It only clears and
   * reloads the generic campaign caches.
   */
  private final BroadcastReceiver appForegroundReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          timber.log.Timber.d("Broadcast AppBackGroundForegroundReceiver - onReceive %s", intent.getAction());
          resetGenericCache();
        }
      };
  /**
   * After an account status broadcast, clears the caches and re-subscribes the view model's user
   * refresh, so the cached content and the user state are reloaded together.
   */
  private final BroadcastReceiver accountStatusReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          timber.log.Timber.d(
              "Broadcast userAccountPremiumStatusUpdateReceiver - onReceive %s", intent.getAction());
          resetGenericCache();
          mainViewModel.subscribeUserRefresh();
        }
      };
  private GenericViewModel genericViewModel;

  /**
   * Receives the result of the screen opened by showKardiaCareNag. It acts only on RESULT_OK with
   * a "KC_CODE_REDEEMED_SUCCESS" extra set to true. It posts setting 9 only if a freshly loaded
   * profile now reports isKardiaCare(), but shows the redeemed snackbar in every success case.
   */
  ActivityResultLauncher<Intent> kcCodeLauncher =
      registerForActivityResult(
          new ActivityResultContracts.StartActivityForResult(),
          new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
              if ((result.getResultCode() == RESULT_OK)
                  && result.getData() != null
                  && result.getData().getBooleanExtra("KC_CODE_REDEEMED_SUCCESS", false)) {
                if (UserProfile.load().isKardiaCare()) {
                  mainViewModel.subscribeNewUserSetting(9);
                }
                showRedeemedSnackBar();
              }
            }
          });

  /**
   * Same as kcCodeLauncher but used by openConnectCode. Setting 9 is posted only when the reloaded
   * profile also has a non-null plan status whose subscription-source check returns true. The
   * snackbar still shows on every success.
   */
  ActivityResultLauncher<Intent> connectCodeLauncher =
      registerForActivityResult(
          new ActivityResultContracts.StartActivityForResult(),
          new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
              if ((result.getResultCode() == RESULT_OK)
                  && result.getData() != null
                  && result.getData().getBooleanExtra("KC_CODE_REDEEMED_SUCCESS", false)) {
                UserProfile userProfile = UserProfile.load();
                if (userProfile.isKardiaCare()
                    && userProfile.getPlanStatus() != null
                    && userProfile.getPlanStatus().isSourceOfSubscriptionShopify()) {
                  mainViewModel.subscribeNewUserSetting(9);
                }
                showRedeemedSnackBar();
              }
            }
          });
  /**
   * Registered in onCreate for the "transaction_success_upsell" action. It reacts only when the
   * intent's boolean extra of the same name is true.
   */
  private final BroadcastReceiver upsellReceiver =
      new BroadcastReceiver() {
        private void onRedeemed() {
          showRedeemedSnackBar();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
          if (intent.getBooleanExtra("transaction_success_upsell", false)) {
            if (UserProfile.load().isKardiaCare()) {
              mainViewModel.subscribeNewUserSetting(9);
            }
            // A Handler built without a looper uses the current thread's looper. The snackbar
            // therefore runs in a later message, after onReceive has returned.
            Handler mainThread = new Handler();
            mainThread.post(() -> onRedeemed());
          }
        }
      };

  private void openWelnoNiaSale() {
    startActivity(new Intent(this, WhatsNewWelnoNiaSale.class));
  }

  /**
   * Always marks the report as a steth order. The id is passed through unchecked, so a missing
   * "overreadOrderPublicId" extra arrives here as null.
   */
  private void openAnalysisReport(String overreadOrderPublicId) {
    Bundle bundle = new Bundle();
    bundle.putString("order_public_id", overreadOrderPublicId);
    bundle.putBoolean("is_steth_order", true);

    Intent intent = new Intent(this, AnalysisReportActivity.class);
    intent.putExtras(bundle);
    startActivity(intent);
  }

  private void onBraintreeError(Exception error) {
    timber.log.Timber.e(error, "Braintree error!");
  }

  /**
   * A null list leaves the stored flag untouched, while an empty list stores false. onCreate reads
   * this flag to decide whether Braintree needs to be set up at all.
   */
  private void saveBraintreePaymentState(List<PaymentMethodNonce> paymentMethodNonces) {
    if (paymentMethodNonces != null) {
      AppPreferencesActivity.setBooleanSetting(
          "braintree_has_payment", paymentMethodNonces.size() > 0);
    }
  }

  private void openRecordBloodPressure() {
    // Request code 0 is not matched in onActivityResult, so whatever the blood pressure screen
    // returns is ignored.
    launchIntentForResult(new Intent(MainActivity.this, RecordBloodPressureActivity.class), 0);
  }

  /**
   * Requires launchIntent to be non-null; callers reach it only after isLaunchedFromPush was true.
   * The "ecg_rowid" extra is forwarded as "rowid", defaulting to -1 when absent, and then all the
   * original extras are copied as well.
   */
  private void handleLaunchFromPush() {
    Bundle extras = launchIntent.getExtras();
    if (extras != null && launchIntent.getBooleanExtra("launched from push", false)) {
      Intent intent = new Intent(this, EcgReviewActivity.class);
      intent.putExtra("launched from push", true);
      intent.putExtra("rowid", extras.getLong("ecg_rowid", -1));
      intent.putExtras(extras);
      startActivity(intent);
      launchIntent = null;
    }
  }

  /**
   * Without a validated network connection it shows a short toast instead of opening the chat, so
   * the chat screen is never opened offline.
   */
  private void openChatBot(int iconID) {
    if (AliveECGApp.isNetworkValidated()) {
      Intent intent = new Intent(this, ChatBotActivity.class);
      intent.putExtra("ask_chat_icon_clicked", iconID);
      startActivity(intent);
    } else {
      Toast.makeText(AliveECGApp.getAppContext(), getString(StringResources.G8), Toast.LENGTH_SHORT)
          .show();
    }
  }

  /**
   * Results of this deprecated-style launch arrive in onActivityResult, not in any of the
   * registered launchers.
   */
  private void launchIntentForResult(Intent intent, int requestCode) {
    startActivityForResult(intent, requestCode);
  }

  private void handleDeeplinkBundle(Bundle extras) {
    this.deeplinkHandled = false;
    if (extras.containsKey("deep_link")
        && (extras.getString("deep_link", "").startsWith("http")
            || extras.getString("deep_link", "").startsWith("https"))) {
      String url = extras.getString("deep_link", "");
      if (!url.isEmpty()) {
        this.deeplinkHandled = true;
        openInAppWebView(url, "");
        return;
      }
    }

    KardiaDeeplink deeplink = DeeplinkRouter.INSTANCE.fromBundle(extras);
    if (deeplink == null) {
      return;
    }
    handleDeeplink(deeplink, extras);
  }

  private void openHomeScreen() {
    // With inclusive set to true, the destination itself is popped too, not only the entries above
    // it.
    navController.popBackStack(ResourceIds.Vy, true);
  }

  private void loadDateData() {
    mainViewModel.fetchSummaryHistory(DateTime.now(), 12);
  }

  private void onDataUpdated(Boolean updated) {
    if (Boolean.TRUE.equals(updated)) {
      timber.log.Timber.i("Updated data");
    }
  }

  /**
   * Goes through createMainIntent, so starting this way clears the current task.
   */
  public static void start(Context context, Bundle bundle) {
    context.startActivity(createMainIntent(context, bundle));
  }

  /**
   * Skipped entirely when Play Services are unavailable. Without a stored registration id it
   * fetches a new token asynchronously, saves it, then registers it with the server. With a stored
   * id that the server has not yet registered, it only retries the server registration. A failed
   * token fetch is logged and nothing is saved.
   */
  private void registerFcmToken() {
    if (FcmRegistration.checkPlayServices(this)) {
      final Context context = AliveECGApp.getAppContext();
      if (!FcmRegistration.hasRegistrationId(context)) {
        FirebaseMessaging.getInstance()
            .getToken()
            .addOnCompleteListener(
                new OnCompleteListener<String>() {
                  @Override
                  public void onComplete(Task<String> task) {
                    // On failure it returns before saving, so hasRegistrationId stays false and
                    // the next onCreate with an account tries again.
                    if (!task.isSuccessful()) {
                      timber.log.Timber.d("Fetching FCM registration token failed");
                      return;
                    }

                    // Get new FCM registration token
                    String token = task.getResult();

                    // Save and register on server
                    FcmRegistration.saveRegistrationId(AliveECGApp.getAppContext(), token);
                    FcmRegistration.registerOnServer(AliveECGApp.getAppContext());
                  }
                });
      } else if (!FcmRegistration.isRegisteredWithServer(context)) {
        // Try to register on server
        FcmRegistration.registerOnServer(context);
      }
    }
  }

  /**
   * The extra menu item is revealed before NavigationUI binds the menu to the graph. The
   * destination listener then keeps the view model's selected date in step with the diary screen.
   */
  private void setupNavigation() {
    showWebViewMenuItem();
    navController = Navigation.findNavController(this, ResourceIds.Py);

    NavigationUI.setupWithNavController(bottomNavigation, navController);
    navController.addOnDestinationChangedListener(
        (navController, navDestination, arguments) -> {
          onNavDestinationChanged(navController, navDestination, arguments);
        });
  }

  private void initLegacyServices() {
    RootedDeviceGuard guard = new RootedDeviceGuard();
    guard.enforceRootCheck(this);
  }

  /**
   * The token is written with commit, which blocks until it is on disk. The nonce lookup result
   * goes to onBraintreeMethodsLoaded. Any exception during setup is only printed, leaving
   * braintreeClient and paymentMethodClient at whatever was assigned before the failure.
   */
  private void initBraintree(String clientToken) {
    try {
      preferences.edit().putString("brain_tree_token", clientToken).commit();
      braintreeClient = new BraintreeClient(this, clientToken);
      paymentMethodClient = new PaymentMethodClient(braintreeClient);
      if (braintreeClient != null) {
        paymentMethodClient.getPaymentMethodNonces(
            true,
            (paymentMethodNonces, error) -> onBraintreeMethodsLoaded(paymentMethodNonces, error));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * NEW_TASK together with CLEAR_TASK starts this activity as the root of a fresh task, finishing
   * the activities that were in it.
   */
  public static Intent createMainIntent(Context context, Bundle bundle) {
    Intent intent = new Intent();
    intent.setClass(context, MainActivity.class);
    intent.putExtras(bundle);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    return intent;
  }

  /**
   * Dismissing also records the lost-plan dialog as shown, so kcLostDialogReceiver will not show
   * it again after any dismissal through onUpsellAction.
   */
  private void dismissUpgradeDialog() {
    if (upsellDialog != null) {
      upsellDialog.dismiss();
      AppPreferencesActivity.setKcLostDialogShown(true);
    }
  }

  private void showRedeemedSnackBar() {
    showSnackBarWithIcon(
        ContextCompat.getDrawable(this, DrawableResources.Q1), getString(StringResources.Hd), null);
  }

  /**
   * Posting false back into showPromptC means a later re-observation, such as after a
   * configuration change, replays false and does not reopen the screen.
   */
  private void showWhatsNewIfNeeded(boolean shouldShowWhatsNewScreen) {
    if (shouldShowWhatsNewScreen) {
      Intent intent = new Intent(this, WhatsNewActivity.class);
      intent.putExtra("show_whats_new_aiv2_fragment", true);
      intent.putExtra("hide_back_button", true);
      startActivity(intent);
      mainViewModel.showPromptC.postValue(false);
    }
  }

  private void showKardiaCareNag() {
    Intent nagIntent = new Intent(this, KardiaCareNagActivity.class);
    kcCodeLauncher.launch(nagIntent);
  }

  /**
   * Does nothing unless emberCampaignEnabled is set on the profile loaded at construction. When it
   * is set, it clears both summary caches before asking for "ALL" campaign data, so old entries
   * are not mixed with the reload.
   */
  private void resetGenericCache() {
    if (userProfile.emberCampaignEnabled) {
      genericViewModel.getCarouselKardiaSummaryCache().clear();
      genericViewModel.getKardiaSummaryCache().clear();
      genericViewModel.loadEmberCampaignData("ALL");
    }
  }

  /**
   * If AliveEcgKit.get() returns a kit, the push is handled immediately. If it returns null or
   * throws, the profile is saved first and the push is handled from that subscription's success
   * callback.
   */
  private void handleAnalysisReportNotification() {

    try {
      AliveEcgKit targetKit = AliveEcgKit.get();
      if (targetKit != null) {
        handleLaunchFromPush();
      } else {
        subscribeAnalysisReports();
      }
    } catch (Exception e) {
      timber.log.Timber.e(e, "handleAnalysisReportNotification(): ACKit Init exception");
      subscribeAnalysisReports();
    }
  }

  /**
   * Boolean.TRUE.equals treats a null shopifyEnabled as false, so the item stays hidden unless the
   * flag is explicitly true.
   */
  private void showWebViewMenuItem() {
    if (Boolean.TRUE.equals(UserProfile.load().shopifyEnabled)) {
      MenuItem navItem = bottomNavigation.getMenu().findItem(ResourceIds.hz);
      if (navItem != null) {
        navItem.setVisible(true);
      }
      bottomNavigation.invalidate();
    }
  }

  /**
   * Shows the prompt at most once per calendar month, and only to isKardiaCarePlusHigherTier users
   * with the "notifyTCtoolTip" preference on. A stored time of 0 always shows it. Otherwise "now"
   * must be after the stored time and differ in year or month: a time stored in month 3 with now
   * in month 4 shows it, while the same month and year does not. A stored time in the future
   * suppresses it.
   */
  private void maybeShowTcToolTip() {

    boolean show2JollyTooltip =
        AppPreferencesActivity.getDefaultPrefs().getBoolean("notifyTCtoolTip", false);

    if (userProfile.isKardiaCarePlusHigherTier() && show2JollyTooltip) {
      long kcchTimePref = AppPreferencesActivity.getKcchtCredit();

      Calendar lastSeen = Calendar.getInstance();
      lastSeen.setTimeInMillis(kcchTimePref);
      Calendar now = Calendar.getInstance();

      if (kcchTimePref == 0 || (now.after(lastSeen) && (lastSeen.get(Calendar.YEAR) != now.get(Calendar.YEAR) || lastSeen.get(Calendar.MONTH) != now.get(Calendar.MONTH)))) {
        // The current time is stored before the dialog is shown, so the month check counts from
        // this showing.
        AppPreferencesActivity.setKcchtCredit(DateTime.now().getMillis());

        Bundle extras = new Bundle();
        extras.putBoolean("is_from_main", true);
        extras.putBoolean("notifyTCtoolTip", true);
        upsellDialog.setArguments(extras);
        upsellDialog.show(getSupportFragmentManager(), "upgrade");

      }
    }
  }

  /**
   * The flag is set and the setting posted before show, so a second broadcast arriving while the
   * dialog is open is already filtered out by kcLostDialogReceiver.
   */
  private void showUpgradeToKcDialog() {
    AppPreferencesActivity.setKcLostDialogShown(true);
    mainViewModel.postKardiaCareSetting();
    Bundle extras = new Bundle();
    extras.putBoolean("is_from_main", true);
    upsellDialog.setArguments(extras);
    upsellDialog.show(getSupportFragmentManager(), "upgrade_to_kc");

  }

  private void handleUseCase(Bundle extras) {
    // The home tab's record button goes by the selected device, whatever the launch carried.
    mainViewModel.setSelectedSection(AppPreferencesActivity.getDebugEkgDevice());
    // A null bundle stops after the section update. The use case itself is read from getIntent(),
    // which in onCreate is the intent whose extras were passed in.
    if (extras == null) return;
    String useCase = getIntent().getExtras().getString("useCase");

    if (!TextUtils.isEmpty(useCase)) {

      // Values not listed here fall out of the switch with no effect.
      switch (useCase) {
        case "accessHeartHealthInsights":
          navController.navigate(ResourceIds.dz, extras);
          break;
        case "paymentFailure":
          openManageAccount();
          break;
        case "membershipEndingSoon":
          UpSellNavigator.INSTANCE.startUpSell(this);
          break;
        case "clinicianReviewComplete":
          Intent intent = new Intent(this, EkgHistoryActivity.class);
          intent.putExtras(extras);
          startActivity(intent);
          break;
        case "stethClinicianReviewComplete":
          openAnalysisReport(extras.getString("overreadOrderPublicId"));
          break;
        case "recordEKG":
          // A selected tab that is neither null nor UNSPECIFIED goes straight to recording.
          // Otherwise onboarding runs first, and onConsumerEkgResult starts recording only if
          // onboarding returns RESULT_OK.
          if (mainViewModel.getSelectedTabLiveData().getValue() != null
              && mainViewModel.getSelectedTabLiveData().getValue() != DeviceType.UNSPECIFIED) {
            startActivity(
                new Intent(this, ConsumerEkgActivity.class)
                    .putExtra(ConsumerEkgActivity.pendingExtraKey, AnalyticsTracker.homeLabel));
          } else {
            consumerEkgLauncher.launch(new Intent(this, EkgDeviceOnboardingActivity.class));
          }
          break;
        case "generateASummaryReport":
          startActivity(new Intent(this, SendReportActivity.class));
          break;
      }
    } else {
      // Reached only when "useCase" is missing or empty. A "remoteMessageData" value that is not a
      // Map throws on the cast, is logged, and tracking is skipped.
      Map remoteMessageData = null;

      try {
        remoteMessageData = (Map) extras.getSerializable("remoteMessageData");
      } catch (Exception e) {
        timber.log.Timber.e(e);
      }

      if (remoteMessageData != null) {
        AppointmentManager.getInstance()
            .trackEvent(this, TkAuthManager.INSTANCE, EcgRecordManager.INSTANCE, remoteMessageData, true);
      }
    }
  }

  private void openInAppWebView(String url, String jwt) {
    InAppMessagingWebViewActivity.Companion.start(this, url, jwt);
  }

  /**
   * The wrapper is always stored in the view model, but the sale screen opens only while the
   * activity is resumed and every listed eligibility check passes. The first product priced
   * monthly with a non-null discount price starts WhatsNewSale once. The stored sale-shown flag
   * then blocks any later emission.
   */
  private void handleProductWrapper(ProductWrapper productWrapper) {
    mainViewModel.setProductWrapper(productWrapper);
    if (resumed
        && Boolean.TRUE.equals(productWrapper.isDiscountPromotionEligible())
        && userProfile.isBasic()
        && !mainViewModel.isAliveCloudLoggedIn()
        && !AppPreferencesActivity.isShownSaleWelcome()
        && !AppPreferencesActivity.isUserOnboard()) {
      List<Product> products = productWrapper.getProducts();
      if (products != null) {
        for (Product product : products) {
          CarePurchase.PaymentType paymentType = CarePurchase.pricing.findPaymentType(product.getProductID());
          if (paymentType == CarePurchase.PaymentType.PAYMENT_MONTHLY && product.getDiscountPrice() != null) {
            startActivity(new Intent(this, WhatsNewSale.class));
            AppPreferencesActivity.setSaleWelcomeShown(true);
            break;
          }
        }
      }
    }
  }

  private void hideJoinKardiaCareCard() {
    AppPreferencesActivity.setJoinKardiaCareState(this, true);
    mainViewModel.showNavView();
  }

  /**
   * The branches are checked in priority order and only the first match runs, so each resume opens
   * at most one prompt, and the tool-tip check runs only when nothing else matched. The first two
   * branches set no shown-flag here, while the Nighthawk and activation branches record theirs
   * before showing.
   */
  private void showNextStartupDialog() {

    if (deeplinkHandled) {
      return;
    }

    if (mainViewModel.shouldShowWhatsNew()) {
      Intent intent = new Intent(this, WhatsNewActivity.class);
      intent.putExtra("show_whats_new_kardia_card_fragment", true);
      startActivity(intent);
    } else if (!AppPreferencesActivity.isShownWelcomeToKardiaPlus(this)
        && mainViewModel.isKCareUser()) {
      startActivity(new Intent(this, WelcomeToKardiaPlusActivity.class));
      overridePendingTransition(AttrIds.attrIdJ, AttrIds.attrIdF);
    } else if (mainViewModel.isKProUser() && !AppPreferencesActivity.isWelcomeToKcht()) {
      startActivity(new Intent(this, WelcomeToHTKCACR.class));
      AppPreferencesActivity.setShownWelcomeToKcht(true);
    } else if (!AppPreferencesActivity.isShownWhatsNewNighthawk()) {
      Intent intent = new Intent(this, WhatsNewActivity.class);
      intent.putExtra("show_whats_new_nighthawk_fragment", true);
      startActivity(intent);
      AppPreferencesActivity.setShownWhatsNewNighthawk(true);
    } else if (mainViewModel.isAliveCloudLoggedIn()) {
      // Both delayed launches fire 2000 ms later on the main looper, whether or not the activity
      // is still resumed by then.
      new Handler().postDelayed(() -> openConnectCode(), 2000L);
    } else if (AppPreferencesActivity.isWelnoniaOfferEnabled()
        && !AppPreferencesActivity.isShownWhatsNewWelnoNiaSale()) {
      new Handler().postDelayed(() -> openWelnoNiaSale(), 2000L);
    } else if (!AppPreferencesActivity.isKcAutoActivationShown()
        && userProfile.getPlanStatus() != null
        && userProfile.getPlanStatus().isAutomaticallyRedeemed()) {
      AppPreferencesActivity.setKcAutoActivationShown(true);
      AppDialogs.showActivationDialog(this);
    } else {
      maybeShowTcToolTip();
    }
  }

  private void hideWhatIsThis() {
    AppPreferencesActivity.setWhatIsThis(this, true);
    mainViewModel.showNavView();
  }

  private void onLockedDevicesUpdated(LockedDevices lockedDevices) {
    timber.log.Timber.d("Update LockedDevices %s ", lockedDevices.getDevices());
  }

  /**
   * Any earlier pending save is disposed first, so at most one save subscription is active and
   * handleLaunchFromPush runs at most once from it.
   */
  private void subscribeAnalysisReports() {
    if (analysisReportSubscription != null && !analysisReportSubscription.isDisposed()) {
      analysisReportSubscription.dispose();
    }

    analysisReportSubscription =
        mainViewModel
            .saveProfile()
            .subscribe(
                () -> {
                  handleLaunchFromPush();
                },
                (err) -> {
                  logAnalysisInitError(err);
                });
  }

  /**
   * registerForActivityResult must be called before the activity reaches STARTED, which is why
   * onCreate calls this. The two field launchers above register at construction for the same
   * reason.
   */
  private void registerActivityLaunchers() {
    inAppMessageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onDeeplinkResult);
    manageAccountLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), MainActivity::ignoreResult);
    consumerEkgLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onConsumerEkgResult);
  }

  /**
   * True only for a launch intent with extras whose "launched from push" flag is true, and false
   * once handleLaunchFromPush has nulled launchIntent.
   */
  private boolean isLaunchedFromPush() {
    return (launchIntent != null
        && launchIntent.getExtras() != null
        && launchIntent.getBooleanExtra("launched from push", false));
  }

  /**
   * isSuccess is not consulted. The progress dialog is always dismissed, and booking starts only
   * when the manager reports no upcoming appointments; otherwise a toast is shown.
   */
  private void showBookConsultation(boolean isSuccess) {
    ProgressDialog2.Companion.dismiss(getSupportFragmentManager(), "book_consultation");
    TelekardiaManager telekardiaManager = new TelekardiaManager();
    if (telekardiaManager.getUpcomingAppointments().isEmpty()) {
      AppointmentManager.getInstance().startBookAppointment(this);
    } else {
      Toast.makeText(
              getApplicationContext(), getString(StringResources.d0), Toast.LENGTH_SHORT)
          .show();
    }
  }

  private void onBraintreeMethodsLoaded(
      List<PaymentMethodNonce> paymentMethodNonces, Exception error) {
    saveBraintreePaymentState(paymentMethodNonces);
    if (error != null) {
      onBraintreeError(error);
    }
  }

  /**
   * Declared to throw Exception so it fits RxJava's Consumer.accept signature used in
   * subscribeAnalysisReports.
   */
  private static void logAnalysisInitError(Throwable err) throws Exception {
    timber.log.Timber.e(err,"MainActivity: handleAnalysisReportNotification(): Error in ACKit init");
  }

  private void onConsumerEkgResult(ActivityResult result) {
    if (result.getResultCode() == RESULT_OK) {
      startActivity(
          new Intent(MainActivity.this, ConsumerEkgActivity.class)
              .putExtra(ConsumerEkgActivity.pendingExtraKey, AnalyticsTracker.homeLabel));
    }
  }

  /**
   * Only the custom result code 101010101 with non-null data feeds the returned extras back
   * through handleDeeplinkBundle; any other result is dropped.
   */
  private void onDeeplinkResult(ActivityResult result) {
    if (result.getResultCode() == 101010101
        && result.getData() != null) {
      handleDeeplinkBundle(result.getData().getExtras());
    }
  }

  private static void ignoreResult(ActivityResult result) {}

  /**
   * The dialog is always dismissed first, which also marks the lost-plan dialog as shown. Cancel
   * opens the upsell flow and proceed starts consultation booking. Unit.INSTANCE is returned
   * because the dialog's Kotlin callback expects it.
   */
  private Unit onUpsellAction(OptionsDialogFragment.Action2 action) {
    dismissUpgradeDialog();
    if (action instanceof OptionsDialogFragment.Action2.CancelAction) {
      UpSellNavigator.INSTANCE.openUpSellFromSource(this, "Inner Circle Upsell");
    }
    if (action instanceof OptionsDialogFragment.Action2.ProceedAction) {
      openBookConsultation();
    }
    return Unit.INSTANCE;
  }

  private void showCaregiverAddedSnackBar() {
    showSnackBarPositive(getString(StringResources.q4), null, null);
  }

  private void showCaregiverInviteSnackBar() {
    showSnackBarPositive(getString(StringResources.o), null, null);

  }

  private void showReportSentSnackBar() {
    showSnackBarPositive(getString(StringResources.q4), null, null);

  }

  /**
   * Maps each view model navigation event to a screen change. Enum values without a case here are
   * ignored.
   */
  private void handleMainViewModelEvent(MainActivityViewModel.NavigationEvent checkTypeOfTab) {
    switch (checkTypeOfTab){
      case SHOW_CALENDAR_VIEW:
        showCalendar();
        break;
      case HIDE_WHAT_IS_THIS:
        hideWhatIsThis();
        break;
      case SHOW_NAV_VIEW:
        setBottomNavVisible(true);
        break;
      case HIDE_JOIN_KARDIA_CARE_CARD:
        hideJoinKardiaCareCard();
        break;
      case SHOW_EKG_HISTORY:
        openEkgHistory();
        break;
      case SHOW_BP_HISTORY:
        showBpHistory();
        break;
      case SHOW_WEIGHT_HISTORY:
        showWeightHistory();
        break;
      case SHOW_DIARY_SCREEN:
        showMainScreen(MainActivityViewModel.DiaryTab.DIARY);
        break;
      case SHOW_HISTORY_SCREEN:
        showMainScreen(MainActivityViewModel.DiaryTab.HISTORY);
        break;
      case SHOW_CARE_SCREEN:
        showMainScreen(MainActivityViewModel.DiaryTab.CARE);
        break;
      case SHOW_PROFILE_SCREEN:
        showMainScreen(MainActivityViewModel.DiaryTab.PROFILE);
        break;
      case SHOW_YOUR_ACCOUNT_SCREEN:
        openManageAccount();
        break;
      case SHOW_INSIGHTS_SCREEN:
        // The insights flag is set before the tab is selected, so the history screen can read it
        // when it is shown.
        insightViewModel.switchToInsightsTab().setValue(true);
        bottomNavigation.setSelectedItemId(ResourceIds.dz);
        break;
    }
  }

  /**
   * Nag one launches an activity through kcCodeLauncher, so a redeemed code there reports back.
   * Nags two and three share a dialog whose "nagDef" argument is 2 or 3. SHOW_NONE and any other
   * value are ignored.
   */
  private void handleNagEvent(MainActivityViewModel.NagType showNag) {
    switch (showNag) {
      case SHOW_KARDIA_CARE_NAG_ONE:
        showKardiaCareNag();
        break;
      case SHOW_KARDIA_CARE_NAG_TWO:
      case SHOW_KARDIA_CARE_NAG_THREE:
        NagDialogFragment nagDialog = new NagDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(
            "nagDef",
            showNag == MainActivityViewModel.NagType.SHOW_KARDIA_CARE_NAG_TWO
                ? 2
                : 3);
        nagDialog.setArguments(bundle);
        nagDialog.show(getSupportFragmentManager(), "nag_fragment_dialog");
        break;
    }
  }

  /**
   * The progress dialog shown by onPromoAccepted is always dismissed here. The web view opens only
   * when the response is non-null and both the URL and the JWT are non-empty.
   */
  private void showPromoRegistration(PromoRegistrationResponse response) {
    ProgressDialog2.Companion.dismiss(getSupportFragmentManager(), "promo_registration");
    if (response != null && !response.getUrl().isEmpty() && !response.getJwt().isEmpty()) {
      openInAppWebView(response.getUrl(), response.getJwt());
    }
  }

  /**
   * Declared to throw Exception to match RxJava's Action.run signature. It runs as the success
   * callback of refreshUser in onPostCreate.
   */
  private void refreshUserAndKit() throws Exception {
    // Now that information is refreshed, update tooltip
    maybeShowTcToolTip();
    timber.log.Timber.d("Refreshed User and Re-Initialzed EvdaBexKit");
  }

  private static void logProfileRefreshError(Throwable err) throws Exception {
    timber.log.Timber.e(err,"Error refreshing user profile");
  }

  private void onNavDestinationChanged(
      NavController controller, NavDestination navDestination, Bundle arguments) {
    // The cast assumes every graph destination is a fragment destination; any other destination
    // type would throw ClassCastException here.
    if (DiaryFragment.class.getName().equals((((FragmentNavigator.Destination) navDestination).getClassName()))) {
      mainViewModel.setSelectedDate(DateTime.now());
    }
  }

  private void openConnectCode() {
    Intent intent = new Intent(MainActivity.this, KardiaConnectCodeActivity.class);
    intent.putExtra("redeem_validated_code", true);
    connectCodeLauncher.launch(intent);
  }

  /**
   * The only navigation entry point that tolerates a null controller; it logs the problem instead
   * of navigating.
   */
  public void navigateTo(int id, Bundle args) {
      if (navController != null) {
          navController.navigate(id, args);
      } else {
        timber.log.Timber.e("NavController is null");
      }
  }

  public void openEkgHistory() {
    startActivity(new Intent(this, EkgHistoryActivity.class));
  }

  /**
   * Forwards this activity's launch extras, so the account screen sees the same use case or
   * deeplink data that opened the app.
   */
  public void openManageAccount() {
    Intent intent = new Intent(this, ManageAccountActivity.class);
    if (getIntent().getExtras() != null) {
      intent.putExtras(getIntent().getExtras());
    }
    manageAccountLauncher.launch(intent);
  }

  /**
   * CARE selects the bottom menu item, so NavigationUI performs that navigation. The other tabs
   * navigate to their destination directly.
   */
  public void showMainScreen(MainActivityViewModel.DiaryTab selectedTab) {
    switch (selectedTab) {
      case DIARY:
        navController.navigate(ResourceIds.Vy);
        break;
      case HISTORY:
        navController.navigate(ResourceIds.dz);
        break;
      case CARE:
        selectNavItem(ResourceIds.Uy);
        break;
      case PROFILE:
        navController.navigate(ResourceIds.fz);
        break;
      case WEBVIEW:
        navController.navigate(ResourceIds.hz);
        break;
      default:
        timber.log.Timber.wtf("Screen does not exist");
        break;
    }
  }

  @Override
  public void onCancel() {
    timber.log.Timber.i("onclickOfCancelButton called ");
  }

  /**
   * Only full-access users get past the first check. The progress dialog is shown before the
   * network check, and the appointment callback dismisses it in showBookConsultation. A thrown
   * exception dismisses it directly.
   */
  public void openBookConsultation() {
    if (new TelekardiaManager().isFullAccess()) {
      ProgressDialog2.Companion.show(getSupportFragmentManager(), "book_consultation", false);
      try {
        if (AliveECGApp.isNetworkValidated()) {
          AppointmentManager.getInstance().loadAppointments(
              (isSuccess) -> showBookConsultation(isSuccess));
        } else {
          Toast.makeText(
                getApplicationContext(), getString(StringResources.G8), Toast.LENGTH_SHORT)
                .show();
        }
      } catch (Exception e) {
        e.printStackTrace();
        ProgressDialog2.Companion.dismiss(getSupportFragmentManager(), "book_consultation");
      }
    } else {
      Toast.makeText(getApplicationContext(), getString(StringResources.wo), Toast.LENGTH_SHORT)
          .show();
    }
  }

  /**
   * Selecting an item lets NavigationUI navigate to the matching destination, and it is a no-op
   * before bottomNavigation is bound.
   */
  public void selectNavItem(int id) {
    if (bottomNavigation != null) {
      bottomNavigation.setSelectedItemId(id);
    }
  }

  /**
   * Replaces the fragment container without adding to the back stack, so back leaves this screen
   * rather than returning to the previous fragment.
   */
  public void showBpHistory() {
    Fragment fragment = new BpHistoryFragment();
    getSupportFragmentManager()
        .beginTransaction()
        .replace(ResourceIds.Xn, fragment)
        .commitAllowingStateLoss();
  }

  /**
   * The "CALENDAR_FRAGMENT" tag is what onBackPressed looks up to close this view and restore the
   * bottom bar.
   */
  public void showCalendar() {
    CalendarFragment fragment = new CalendarFragment();
    getSupportFragmentManager()
        .beginTransaction()
        .replace(ResourceIds.Xn, fragment, "CALENDAR_FRAGMENT")
        .commitAllowingStateLoss();
    setBottomNavVisible(false);
  }

  public void setBottomNavVisible(boolean visible) {
    bottomNavigation.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /**
   * The flag is set first so that any matched deeplink suppresses the startup prompts. Only the
   * final unmatched branch resets it. For a teleconsultation, the current destination decides: Uy
   * hands the link to the view model, Vy navigates to H0, and any other destination navigates to
   * F0.
   */
  public void handleDeeplink(KardiaDeeplink deeplink, Bundle extras) {
    deeplinkHandled = true;
    if (deeplink instanceof KardiaDeeplink.ShopifyTab) {
      selectNavItem(ResourceIds.hz);
    } else if (deeplink instanceof KardiaDeeplink.EkgHistoryTab) {
      showMainScreen(MainActivityViewModel.DiaryTab.HISTORY);
    } else if (deeplink instanceof KardiaDeeplink.Teleconsultation) {
      if (navController.getCurrentDestination() != null && navController.getCurrentDestination().getId() == ResourceIds.Uy) {
        mainViewModel.setDeeplink(deeplink);
      } else if (navController.getCurrentDestination().getId() == ResourceIds.Vy) {
        navController.navigate(ResourceIds.H0, extras);
      } else {
        navController.navigate(ResourceIds.F0, extras);
      }
    } else if (deeplink instanceof KardiaDeeplink.EkgHistoryScreen) {
      navController.navigate(ResourceIds.dz, extras);
    } else if (deeplink instanceof KardiaDeeplink.KardiaHomeScreen){
      navController.navigate(ResourceIds.Vy, extras);
    } else if (deeplink instanceof KardiaDeeplink.KardiaHomeScreenKardiaPlusTutorials){
      navController.navigate(ResourceIds.Sy, extras);
    } else if (deeplink instanceof KardiaDeeplink.KcRenewSubscription) {
      mainViewModel.handleDeeplink(deeplink);
    } else if (deeplink instanceof KardiaDeeplink.EkgRecording) {
      DeeplinkRouter.INSTANCE.startEkgOrOnboarding(this);
    } else if (deeplink instanceof KardiaDeeplink.WelnoNia) {
      DeeplinkRouter.INSTANCE.navigateWelnoNia(this, navController);
    } else if (deeplink instanceof KardiaDeeplink.KCPurchase) {
      navController.navigate(ResourceIds.J0, extras);
    } else if (deeplink instanceof KardiaDeeplink.InnerCircle) {
      navController.navigate(ResourceIds.J0, extras);
    } else if (deeplink instanceof KardiaDeeplink.OnDemandSummary) {
      navController.navigate(ResourceIds.I0, extras);
    } else if (deeplink instanceof KardiaDeeplink.KCTour) {
      DeeplinkRouter.navigateKCTour(
          (KardiaDeeplink.KCTour) deeplink, extras, navController, this);
    } else if (deeplink instanceof KardiaDeeplink.BasicTour) {
      DeeplinkRouter.navigateBasicTour(
          (KardiaDeeplink.BasicTour) deeplink, extras, navController, this);
    } else if (deeplink instanceof KardiaDeeplink.NiterraTour) {
      DeeplinkRouter.navigateNiterraTour(
          (KardiaDeeplink.NiterraTour) deeplink, extras, navController, this);
    } else if (deeplink instanceof KardiaDeeplink.KCCareTeam) {
      // The stack is popped back past the home destination before the tab destination is pushed,
      // so back from there does not return through old screens.
      openHomeScreen();
      timber.log.Timber.i("InAppMessage  Care Team Navigation");
      navController.navigate(ResourceIds.Uy);
    } else if (deeplink instanceof KardiaDeeplink.KCProfileTab) {
      openHomeScreen();
      navController.navigate(ResourceIds.fz);
    } else if (deeplink instanceof KardiaDeeplink.KCBPRecording) {
      openRecordBloodPressure();
    } else if (deeplink instanceof KardiaDeeplink.KCBookCardiologyConsultation) {
      timber.log.Timber.i("BookConsultation");
      openBookConsultation();
    } else if (deeplink instanceof KardiaDeeplink.UpgradeAccount
        || deeplink instanceof KardiaDeeplink.UpgradePremiumAccount) {
      // Same launch as openManageAccount, so upgrade links also carry this activity's launch
      // extras.
      Intent intent = new Intent(this, ManageAccountActivity.class);
      if (getIntent().getExtras() != null) {
        intent.putExtras(getIntent().getExtras());
      }
      manageAccountLauncher.launch(intent);
    } else if (deeplink instanceof KardiaDeeplink.OpenAskChatBoat) {
      openChatBot(3);
    } else {
      // no deeplink found - app will launch normally
      deeplinkHandled = false;
      timber.log.Timber.e("No Deep-Link found in Home Screen for %s", deeplink);
    }
  }

  /**
   * Unlike showBpHistory, this one is added to the back stack under "weight journal" and made the
   * primary navigation fragment, so back returns to the previous screen.
   */
  public void showWeightHistory() {
    Fragment fragment = new WeightListFragment();
    getSupportFragmentManager()
        .beginTransaction()
        .replace(ResourceIds.Xn, fragment)
        .addToBackStack("weight journal")
        .setPrimaryNavigationFragment(fragment)
        .commitAllowingStateLoss();
  }

  /**
   * Resetting showPromptA to false stops the observer from reopening the code dialog, and setting
   * 9 is fetched right after it is shown.
   */
  public void onWelcomeToKc(boolean shouldShow) {
    if (shouldShow) {
      OnboardingCodeDialog promptFragment = new OnboardingCodeDialog();
      promptFragment.show(getSupportFragmentManager(), "WelcomeToKC");
      mainViewModel.showPromptA.setValue(false);
      mainViewModel.fetchSettingById(9);
    }
  }

  /**
   * commitNow removes the fragment synchronously, so it is gone before the caller shows the bottom
   * bar again.
   */
  public void removeFragment(Fragment fragment) {
    getSupportFragmentManager()
        .beginTransaction()
        .remove(fragment)
        .commitNow();
  }

  /**
   * The progress dialog stays up until the promo result LiveData emits, and showPromoRegistration
   * dismisses it. A synchronous failure here only logs, leaving the dialog open.
   */
  @Override
  public void onPromoAccepted(PromoRegistrationRequest request) {
    try {
      ProgressDialog2.Companion.show(getSupportFragmentManager(), "promo_registration", false);
      inAppMessagingViewModel.registerPromo(request);
    } catch (Exception e) {
      timber.log.Timber.e(e);
    }
  }

  @Override
  protected void onActivityResult(int req, int res, Intent data) {
    super.onActivityResult(req, res, data);

    // Request code 111 reads data without a null check. A true ERROR_EXTRA shows the "added"
    // snackbar; otherwise the invite snackbar is shown. Request code 144 shows a snackbar only
    // when "IS_REPORT_SENT_FLAG" is true. The posts defer the snackbars until after result
    // dispatch finishes.
    if (req == 111 && res == RESULT_OK) {
      Bundle extras = data.getExtras();
      if (extras != null && extras.getBoolean(AddCaregiverActivity.ERROR_EXTRA)) {
        new Handler().post(() -> showCaregiverAddedSnackBar());
      } else {
        new Handler().post(() -> showCaregiverInviteSnackBar());
      }
    } else if (req == 144 && res == RESULT_OK && data != null) {
      Bundle extras = data.getExtras();
      if (extras != null && extras.getBoolean("IS_REPORT_SENT_FLAG")) {
        new Handler().post(() -> showReportSentSnackBar());
      }
    }
  }

  @Override
  public void onBackPressed() {
    CalendarFragment calendarFragment =
        (CalendarFragment) getSupportFragmentManager().findFragmentByTag("CALENDAR_FRAGMENT");
    // A visible calendar overlay is closed first and the bottom bar restored. Only without one
    // does back fall through to the default behaviour.
    if (calendarFragment != null && calendarFragment.isVisible()) {
      removeFragment(calendarFragment);
      setBottomNavVisible(true);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds2.R);
    handleEdgeToEdgeContent((ViewGroup) findViewById(ResourceIds.Yb));
    bottomNavigation = findViewById(ResourceIds.Ry);
    preferences = PreferenceManager.getDefaultSharedPreferences(AliveECGApp.getAppContext());
    // Every view model must exist before resetGenericCache, the observers and the deeplink routing
    // below use them.
    mainViewModel =
        new ViewModelProvider(this, new MainViewModelFactory())
            .get(MainActivityViewModel.class);
    stethConfigViewModel = new ViewModelProvider(this).get(StethConfigViewModel.class);
    registerActivityLaunchers();
    braintreeViewModel = new ViewModelProvider(this).get(BraintreeViewModel.class);
    inAppMessagingViewModel = new ViewModelProvider(this).get(InAppMessagingViewModel.class);
    insightViewModel = new ViewModelProvider(this).get(InsightViewModel.class);
    genericViewModel = new ViewModelProvider(this).get(GenericViewModel.class);
    resetGenericCache();

    // prepare braintree
    if (!AppPreferencesActivity.isSettingEnabled("braintree_has_payment")) {
      braintreeViewModel.refreshClientToken();
      braintreeViewModel
          .getClientToken()
          .observe(this, result -> initBraintree(result));
    }

    mainViewModel.migrateLegacyPreferences();
    mainViewModel.toggleAutoSync();
    mainViewModel.observeSummary();
    mainViewModel.startMedicalConditionMigration();
    // Must run before the deeplink and use-case handling below, because those call navController
    // directly.
    setupNavigation();
    mainViewModel.loading.observe(this, updated -> onDataUpdated(updated));
    launchIntent = getIntent();

    // Bundle deeplinks are handled before URI deeplinks. A URI that resolves to a deeplink also
    // sets the flag, even if the bundle did not.
    if (getIntent() != null && getIntent().getExtras() != null) {
      handleDeeplinkBundle(getIntent().getExtras());
    } else {
      deeplinkHandled = false;
    }

    if (getIntent() != null && getIntent().getData() != null) {
      KardiaDeeplink deeplink = DeeplinkRouter.INSTANCE.fromUri(getIntent().getData());
      if (deeplink != null) {
        deeplinkHandled = true;
        DeeplinkRouter.INSTANCE.launchDeeplink(this, deeplink);
      }
    }

    mainViewModel.setSelectedDate(DateTime.now());
    mainViewModel.navigationEvent.observe(this, (NavigationEvent) -> handleMainViewModelEvent(NavigationEvent));
    // The retained view model may still hold an earlier nag. Resetting it to SHOW_NONE before
    // observing means the observer's first call is ignored by handleNagEvent.
    mainViewModel.nagState.setValue(MainActivityViewModel.NagType.SHOW_NONE);
    mainViewModel.nagState.observe(this, this::handleNagEvent);
    mainViewModel.showPromptA.observe(this, this::onWelcomeToKc);
    mainViewModel.showPromptC.observe(this,(show) -> showWhatsNewIfNeeded(show));
    mainViewModel.checkWhatsNewScreen();
    // FCM registration is attempted only when an account exists on the device.
    if (AccountHelper.hasAccount(this)) {
      registerFcmToken();
    }

    mainViewModel.checkNagEligibility();

    // Runs after the deeplink routing, so a use case can navigate on top of whatever the deeplink
    // opened.
    handleUseCase(getIntent().getExtras());
    AppPreferencesActivity.setFromTourTooltip(false);

    if (!AppPreferencesActivity.isInstantAnalysisTooltipShown()) {
      mainViewModel.refreshDbCount();
    }

    // LocalBroadCast Receiver
    LocalBroadcastManager.getInstance(this)
        .registerReceiver(upsellReceiver,
        new IntentFilter("transaction_success_upsell"));

    // fetch steth config on start if steth feature is enabled
    if (userProfile.stethFeatureEnabled) {
      stethConfigViewModel.fetchStethConfigAndUpdateDb();
    }
    initLegacyServices();

    inAppMessagingViewModel
        .getPromoResult()
        .observe(this, (response) -> showPromoRegistration(response));

    LocalBroadcastManager.getInstance(this)
        .registerReceiver(kcLostDialogReceiver, new IntentFilter("is_kc_lost_dialog_shown"));
    LocalBroadcastManager.getInstance(this)
        .registerReceiver(appForegroundReceiver, new IntentFilter("APP_BACKGROUND_TO_FOREGROUND_RECEIVER"));
    LocalBroadcastManager.getInstance(this)
        .registerReceiver(accountStatusReceiver, new IntentFilter("ACCOUNT_STATUS_UPDATED_RECEIVER"));
  }

  /**
   * resumeSubscription is not handled here because onStop has already disposed it. The four
   * receivers registered in onCreate are all unregistered here.
   */
  @Override
  protected void onDestroy() {
    resumed = false;
    if (analysisReportSubscription != null && !analysisReportSubscription.isDisposed()) {
      analysisReportSubscription.dispose();
    }
    if (productsSubscription != null && !productsSubscription.isDisposed()) {
      productsSubscription.dispose();
    }
    if (lockedDevicesSubscription != null && !lockedDevicesSubscription.isDisposed()) {
      lockedDevicesSubscription.dispose();
    }
    LocalBroadcastManager.getInstance(this).unregisterReceiver(upsellReceiver);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(kcLostDialogReceiver);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(appForegroundReceiver);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(accountStatusReceiver);
    super.onDestroy();
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    IxdadexDeviceManager.applyUserRegion(getApplicationContext());
    // Push handling runs after onCreate has stored launchIntent, so isLaunchedFromPush sees the
    // launch intent's extras.
    if (isLaunchedFromPush()) {
      handleAnalysisReportNotification();
    }

    // The success callback re-checks the monthly tool-tip with the refreshed profile, and failures
    // are only logged.
    resumeSubscription =
        mainViewModel
            .refreshUser()
            .subscribe(
                () -> {
                  refreshUserAndKit();
                },
                (err) -> {
                  logProfileRefreshError(err);
                });

    // trigger sync in background
    SyncManager syncManager = SyncManager.getInstance();
    // onErrorComplete turns a sync failure into completion, so the fire-and-forget subscription
    // never delivers an error. The Disposable is not kept.
    syncManager.startEverythingSync().onErrorComplete().subscribe();

    // loadDateData runs 100 ms after onPostCreate, off the current call. This subscription is also
    // not stored.
    Flowable.timer(100, TimeUnit.MILLISECONDS)
        .ignoreElements()
        .subscribe(
            () -> {
              loadDateData();
            });

    productsSubscription = PaymentInformationRepository.INSTANCE
        .observeProducts()
        .subscribe((productWrapper) -> handleProductWrapper(productWrapper));
    lockedDevicesSubscription = LockedDeviceRepository.INSTANCE
        .refreshLockedDevices()
        .subscribe((lockedDevices) -> onLockedDevicesUpdated(lockedDevices));

    // This block runs only when BooleanConstants.DISABLED is true. It then passes the legacy flag
    // to KardiaCardDevice.setUse6LServiceID.
    if (BooleanConstants.DISABLED) {
      timber.log.Timber.d(
          "Use 6L as card: %s", AppPreferencesActivity.isLegacyFlagOff());
      KardiaCardDevice.setUse6LServiceID(
          AppPreferencesActivity.isLegacyFlagOff());
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    new TelekardiaManager().syncAndResume();

    // resumed must be true before showNextStartupDialog and before any product or receiver
    // callback checks it.
    resumed = true;
    AppPreferencesActivity.getKardiaCareSubscriptionTypes();
    showNextStartupDialog();

    promoClickListener = new PromoClickListener(this, this);
    // A new click listener is added on every resume and removed on pause.
    FirebaseInAppMessaging.getInstance().addClickListener(promoClickListener);
  }

  @Override
  protected void onPause() {
    // Removes the listener added in onResume and clears it, so at most one listener is registered
    // across resume and pause cycles.
    if (promoClickListener != null) {
      FirebaseInAppMessaging.getInstance().removeClickListener(promoClickListener);
      promoClickListener = null;
    }
    super.onPause();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Re-checks nag eligibility on every start while the first-recording nag preference is set, in
    // addition to the check in onCreate.
    if (AppPreferencesActivity.isFirstEkgRecordShowNag()) {
      mainViewModel.checkNagEligibility();
    }
  }

  @Override
  protected void onStop() {
    resumed = false;
    if (resumeSubscription != null && !resumeSubscription.isDisposed()) {
      resumeSubscription.dispose();
      resumeSubscription = null;
    }
    // Cleared so the next onResume shows startup prompts even after a deeplink launch.
    deeplinkHandled = false;
    super.onStop();
  }

  /**
   * Launched through inAppMessageLauncher, so a deeplink result from the screen reaches
   * onDeeplinkResult.
   */
  @Override
  public void onDone() {
    Intent intent = new Intent(this, WelnoNiaLearnMoreActivity.class);
    intent.putExtra("KEY_SHOW_BACK_BUTTON", false);
    inAppMessageLauncher.launch(intent);
  }
}
