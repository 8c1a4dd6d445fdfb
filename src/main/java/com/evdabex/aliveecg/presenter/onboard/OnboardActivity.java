/*
 * Drives account onboarding in one activity that swaps nested fragments in a single container:
 * terms, login or account creation, migration terms, account merge, profile details, a completion
 * animation and purchase screens. The fragments reach back through onboardActivity() and share the
 * activity's userProfile, accessToken, accountId, countryCode and consent flags, so each screen
 * reads what an earlier one wrote. After authentication, routeFromAuth picks migration terms,
 * merge or profile, and a complete profile goes to startAccountSave. That method saves locally,
 * posts the profile, runs the first sync and the repository syncs, then shows
 * ProfileCompleteFragment or finishes. ProfileCompleteFragment waits for both its animation and a
 * user-id fetch before routeToNextStep offers an upsell or finishes.
 */
package com.evdabex.aliveecg.presenter.onboard;

import payments.OnboardingCodeDialog;

import android.animation.Animator;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.airbnb.lottie.LottieAnimationView;
import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.BuildConfig;
import com.evdabex.aliveecg.EmailEntryDialogFragment;
import com.evdabex.aliveecg.KardiaConnectCodeActivity;
import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.bluetooth.IxdadexDeviceManager;
import com.evdabex.aliveecg.kardiav2.ui.care.purchase.CarePurchase;
import com.evdabex.aliveecg.kardiav2.viewmodel.PurchaseKCPlanViewModel;
import com.evdabex.data.models.Product;
import com.evdabex.data.models.Tag;
import com.evdabex.data.models.TagCategory;
import com.evdabex.data.models.UserId;
import com.evdabex.rest.AuthTokenStore;
import com.evdabex.rest.InMemoryAuthTokenStore;
import com.evdabex.sync.AccountAuthenticator;
import com.evdabex.sync.AccountHelper;
import com.evdabex.sync.AliveAccountActivity;
import com.evdabex.sync.EcgJsonMapper;
import com.evdabex.sync.NetworkConnectivity;
import com.evdabex.sync.ServerUrls;
import com.evdabex.sync.SyncManager;
import com.evdabex.util.FragmentUrlSpan;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.activityresult.PassThroughIntentContract;
import app.adapters.ModeSpinnerAdapter;
import app.dialog.AlertDialogFragment;
import analytics.AnalyticsTracker;
import analytics.EcgContract;
import com.evdabex.telekardia.utils.AppUtils;
import analytics.AuthKitInitializer;
import analytics.CardTypeResolver;
import analytics.ViewUtils;
import analytics.ViewUtils2;
import browser.BrowserLauncher;
import app.util.Pair2;
import app.data.EventQueries;
import device.DeviceType;
import app.dialog2.ActionDialogFragment2;
import app.dialog2.AppDialogs;
import app.dialog2.MessageDialog2;
import app.dialog2.NumberPickerDialog;
import app.dialog2.ProgressDialog2;
import app.util2.ClickListener;
import app.util2.MainThreadCallback;
import app.util2.UpSellNavigator;
import json.JsonNavigator;
import logging.Logger2;
import auth.AuthTasks;
import app.repository.BpDeviceSyncRepository;
import app.repository.BpRepository;
import app.repository.DrugRepository;
import app.repository.PaymentInformationRepository;
import app.repository.WeightRepository;
import app.alarm.CustomSnackbar;
import storage.FileStorage;
import styles.AlertIconStyle;
import resources.TextStyles;
import app.ecg.manager.TelekardiaManager;
import theme.ThemeColors;
import app.webapp.WebAppService;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Request;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Implements the back stack listener so that an empty back stack finishes the activity. It
 * implements EmailEntryListener so that password-reset requests from the email dialog arrive in
 * onResetPassword.
 */
public class OnboardActivity extends OnboardBaseActivity implements FragmentManager.OnBackStackChangedListener, EmailEntryDialogFragment.EmailEntryListener {

    /**
     * Static, so it outlives this instance and the nested fragments can read it without a
     * reference. onCreate overwrites it from the is_from_have_a_code extra whenever an intent is
     * present. When true, routeToNextStep skips the purchase screens and the terms and
     * create-account screens show their have-a-code links.
     */
    public static boolean fromHaveACode;
    /**
     * Built in onCreate with authToken as its token store, so clearing or setting authToken
     * changes what this service sends. The fragments reach it through getApiService.
     */
    private WebAppService kardiaService;
    /**
     * Token store shared with kardiaService. onSaveInstanceState writes its token and onCreate
     * seeds a new store from it after recreation.
     */
    private InMemoryAuthTokenStore authToken;
    private ViewGroup tos_footer;
    private TextView headerText;
    private TextView subTitleText;
    private View buttonspace1;
    private View buttonspace2;
    /**
     * Holds the running password-reset task so that onStop can cancel it. onPostExecute checks
     * isCancelled before it touches the UI.
     */
    private AsyncTask<Void, Void, AuthTasks.AuthResult> loginTask;
    /**
     * Progress dialog of the reset task, created in onPreExecute. onPostExecute shows a result
     * dialog only while this is still non-null.
     */
    ProgressDialog dialog;
    /**
     * Disposable of the startAccountSave chain. onStop disposes it, and after that neither the
     * error callback nor the completion callback runs.
     */
    Disposable updateUserSubscription;
    /**
     * Consent choices from the terms screens, false until Agree is tapped with the boxes ticked.
     * createAccount boxes and sends them, and completeMigration copies initialIxdadexOptin into
     * the profile.
     */
    private boolean ixdadexConsent;
    private boolean initialIxdadexOptin;
    /**
     * Country code set by the create-account spinner, null until an entry is picked. The
     * placeholder entry writes an empty string, and isBrazil compares it with BR.
     */
    private String countryCode;
    /**
     * Profile shared by every screen. Login, account creation and loadUserAndCredentials replace
     * it, and the form and sync steps write into it before it is saved.
     */
    private UserProfile userProfile;
    /**
     * Auth token from login or account creation. postChanges, the mailing-address request and the
     * connection-status fetch all send it.
     */
    private String accessToken;
    /**
     * Starts false, so TermsFragment asks the server on each onStart until a reply sets it true.
     * It then picks which terms wording refreshView shows.
     */
    private boolean inCountry;
    /**
     * Holds the password, not an id. validateInputs and onCreateAccountComplete put the typed
     * password here, and loadUserAndCredentials reads the stored account's password into it.
     * saveAndAdvance and saveProfileAndSync pass it to createLoginIntent.
     */
    private String accountId;
    /**
     * insertEvent and insertEcg write through this during the first-page sync, so it must be set
     * before that sync runs.
     */
    public SupportSQLiteDatabase database;
    /**
     * Registered in a field initializer, so registration happens before the activity is created,
     * as the result API requires. On RESULT_OK it reloads the stored profile. A redeemed code
     * shows a snackbar, preceded by the welcome dialog for a KardiaCare plan. Without the redeem
     * flag, a higher tier finishes with a result and KardiaPro only finishes. Any other result
     * code leaves the screen as it is.
     */
    ActivityResultLauncher<Intent> kcCodeForSubLauncher = registerForActivityResult(new PassThroughIntentContract(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                UserProfile userProfile = new UserProfile().load();
                if (result.getData() != null && result.getData().getBooleanExtra("KC_CODE_REDEEMED_SUCCESS", false)) {
                    // Plus is checked first, so a Plus user gets only the upgrade snackbar and
                    // never the welcome dialog.
                    if (userProfile.isKardiaCarePlus()) {
                        showSnackBarWithIcon(ContextCompat.getDrawable(OnboardActivity.this, R.drawable.ic_upper_q), getString(R.string.upgrade_to_kc_plus_with_honor), null);
                    } else {
                        if (userProfile.isKardiaCare()) {
                            OnboardingCodeDialog codeDialog = new OnboardingCodeDialog();
                            Bundle args = new Bundle();
                            // Sets the dialog's own argument key so that the dialog knows it was
                            // opened from onboarding.
                            args.putBoolean(codeDialog.getOnboardArgKey(), true);
                            codeDialog.setArguments(args);
                            codeDialog.show(getSupportFragmentManager(), "WelcomeToKC");
                        }
                        showSnackBarWithIcon(ContextCompat.getDrawable(OnboardActivity.this, R.drawable.ic_upper_q), getString(R.string.purchase_successful), null);
                    }
                } else if (userProfile.isKardiaCarePlusHigherTier()) {
                    finishWithResult();
                } else if (userProfile.isKardiaPro()) {
                    finish();
                }
            }
        }
    });

    /**
     * This helper and the logging and reporting helpers below match the RxJava 2 Consumer, Action
     * and Function shapes, which declare throws Exception. That lets them be passed as method
     * references into doOnError, doOnNext, doOnComplete and map.
     */
    private static void reportDrugPlanCrash(Throwable err) throws Exception {
        FirebaseCrashlytics.getInstance().recordException(err);
    }

    private static void logInitAckFailure(Throwable err) throws Exception {
        Logger2.critical(err, "initAckWithFreshJwt failed");
    }

    private static void reportSyncCrash(Throwable err) throws Exception {
        FirebaseCrashlytics.getInstance().recordException(err);
    }

    /**
     * The save chain's items have no use here. Only its completion or its error decides the next
     * screen.
     */
    private static void ignoreEmission(Object emission) throws Exception {
    }

    /**
     * Runs on the main thread through observeOn. Because of mergeDelayError it fires only after
     * every task has ended, carrying the first-page sync or auth-init failure, since the
     * repository tasks swallow their own errors.
     */
    private void onInitialSyncError(Throwable err) throws Exception {
        Logger2.error(err, "syncAndAdvance: Error during initial sync");
        hideProgressDialog();
        showNoNetworkDialog();
    }

    /**
     * createAccount true shows ProfileCompleteFragment through showProfileCompletion. false
     * finishes through finishWithResult.
     */
    private void onInitialSyncComplete(boolean createAccount) throws Exception {
        Logger2.debug("syncAndAdvance: Initial sync complete");
        hideProgressDialog();
        showProfileCompletion(createAccount);
    }

    private static void reportBpSyncCrash(Throwable err) throws Exception {
        FirebaseCrashlytics.getInstance().recordException(err);
    }

    private static void logBpDeviceSyncIncomplete(Throwable err) throws Exception {
        Logger2.info("saveAndAdvance: BP Device sync did not complere");
    }

    private static void reportBpDeviceCrash(Throwable err) throws Exception {
        FirebaseCrashlytics.getInstance().recordException(err);
    }

    private static void logDrugSyncIncomplete(Throwable err) throws Exception {
        Logger2.info("saveAndAdvance: Drug Plan sync did not complete");
    }

    private static void reportDrugCrash(Throwable err) throws Exception {
        FirebaseCrashlytics.getInstance().recordException(err);
    }

    private static void logWeightIncomplete(Throwable err) throws Exception {
        Logger2.warn(err, "saveAndAdvance: Weight did not complete");
    }

    /**
     * Blocking request, run on an io thread from mergeStatusAndAddress. It sends the raw token as
     * the Authorization header to the address endpoint and logs the body. It copies the parsed
     * address into profile only when the response succeeds and its verification field equals "ok".
     * Any other verification keeps the old address, and a failed response is only logged.
     */
    private void checkMailingAddress(UserProfile profile, String token) throws Exception {
        Request mailingRequest = new Request.Builder().url(ServerUrls.getKardiaV1Url() + "/address").header("Authorization", token).build();
        okhttp3.Response response = WebAppService.getInstance().downloadResponse(mailingRequest);
        // The body is read once, before the success check, because a response stream can be
        // consumed only once and both the log and the parse need it.
        String body = response.body().string();
        Logger2.info("checkMailingAddress() /address: " + body + " " + response);
        if (response.isSuccessful()) {
            UserProfile.MailingAddress mailingAddress = AliveECGApp.getGson().fromJson(body, UserProfile.MailingAddress.class);
            Logger2.debug("Got new mailing address: %s", mailingAddress);
            if ("ok".equals(mailingAddress.verification)) {
                profile.mailingAddress = mailingAddress;
            }
        } else {
            Logger2.errorMessage("checkMailingAddress() failed to fetch mailing address");
        }
    }

    private static void logFirstWeightSynced() throws Exception {
        Logger2.debug("First weight page synced successfully");
    }

    /**
     * Blocking fetch on an io thread. It stores the raw response string as the profile's
     * connection JSON without parsing it here.
     */
    private void fetchConnectionStatus(UserProfile profile, String token) throws Exception {
        String connectionStatus = WebAppService.getInstance().fetchConnectionStatus(token);
        profile.setConnectionJson(connectionStatus);
        Logger2.debug("getAndSaveConnectionStatus() response: " + connectionStatus);
    }

    private static void reportWeightCrash(Throwable err) throws Exception {
        FirebaseCrashlytics.getInstance().recordException(err);
    }

    /**
     * Posts the user changes and fans the response out to several writers. Tag categories, tags,
     * events and recordings run one after another through concat, so categories are stored before
     * tags. The user profile stream runs alongside through mergeDelayError. Event and recording
     * failures become string items and do not fail the sync. A failure in the post, the profile
     * stream, tags or categories is reported and passed on to startAccountSave.
     */
    private Flowable<?> buildFirstPageSync(JSONArray postArray) {
        Logger2.debug("OnboardActivity firstPageSync");
        // replay().refCount() connects on the first subscriber and replays the response to later
        // subscribers while the connection lives, so the streams below share one post.
        Flowable<JsonObject> page = Flowable.fromCallable(() -> getUserObjectFromSync(postArray))
                .subscribeOn(Schedulers.io())
                .doOnError(Logger2::exception)
                .replay()
                .refCount();
        // onErrorReturn turns a failure into one string item followed by normal completion, so
        // concat still moves on to recordings.
        Flowable<String> events = page.compose(this::buildEventsFlow).onErrorReturn(Throwable::toString);
        Flowable<String> recordings = page.compose(this::buildRecordingsFlow).onErrorReturn(Throwable::toString);
        // Parses the user object into the activity's profile. mergeStatusAndAddress then fetches
        // the connection status and the mailing address in parallel. serialize stops the two
        // io-thread emissions from reaching downstream at the same moment, and doOnComplete saves
        // userProfile after both fetches have finished.
        Flowable<UserProfile> userProfileFlow = page.map(OnboardActivity::getUserObject)
                .subscribeOn(Schedulers.io())
                .map(this::parseUserProfile)
                .doOnNext(OnboardActivity::logSyncedUser)
                .flatMap(this::mergeStatusAndAddress)
                .serialize()
                .doOnComplete(this::completeStatusFetch)
                .doOnNext(OnboardActivity::logMergeEmitted);
        // Each tag element is parsed with Gson and inserted. flatMapSingle lets the inserts
        // overlap and completes only after every insert's Single has succeeded.
        Flowable<?> tags = page.map(OnboardActivity::getTagsArray)
                .doOnNext(this::dumpTagCategories)
                .subscribeOn(Schedulers.io())
                .flatMap(Flowable::fromIterable)
                .map(OnboardActivity::parseTag)
                .flatMapSingle(this::saveTag)
                .doOnComplete(OnboardActivity::logTagParsingComplete);
        // Same shape as tags, with logging at each step. The categories stream runs first in the
        // concat below, so every category is written before any tag.
        Flowable<?> categories = page.map(OnboardActivity::getTagCategoriesArray)
                .doOnNext(OnboardActivity::logTagCategoriesArray)
                .subscribeOn(Schedulers.io())
                .flatMap(Flowable::fromIterable)
                .doOnNext(OnboardActivity::logTagCategoryJson)
                .map(OnboardActivity::parseTagCategory)
                .doOnNext(OnboardActivity::logTagCategoryWrite)
                .flatMapSingle(this::saveTagCategory)
                .doOnNext(OnboardActivity::logTagCategoryWritten);
        // Events and recordings emit their ContentValues as strings. ignoreEmission in
        // startAccountSave discards them, so only termination matters.
        return Flowable.mergeDelayError(Flowable.concat(categories, tags, events, recordings), userProfileFlow)
                .doOnError(OnboardActivity::reportFirstPageSyncCrash);
    }

    /**
     * Finishes first, then queues a background sync and marks the what's-new screen as shown. Any
     * result set earlier by saveAndAdvance goes back to the caller.
     */
    private void finishWithResult() {
        finish();
        SyncManager.getInstance().scheduleBackgroundSync();
        AppPreferencesActivity.setShownWhatsNewNighthawk(true);
    }

    /**
     * Copies email and password from the launching intent into fragment arguments only when
     * email_enable_login is true. Otherwise it returns null and callers add no arguments.
     * LoginFragment reads the flag to fill its fields and submit at once.
     */
    private Bundle buildLoginArguments() {
        if (getIntent() != null && getIntent().getBooleanExtra("email_enable_login", false)) {
            Bundle args = new Bundle();
            args.putString("email", getIntent().getStringExtra("email"));
            args.putString("password", getIntent().getStringExtra("password"));
            args.putBoolean("email_enable_login", true);
            return args;
        }
        return null;
    }

    /**
     * Always reloads userProfile from storage, which drops unsaved in-memory edits. The account id
     * and token are read from the stored account only when one of them is empty. With no stored
     * account it finishes the activity and returns, leaving the credentials unchanged. Callers
     * keep running after it, so they must cope with a finishing activity.
     */
    private void loadUserAndCredentials() {
        userProfile = new UserProfile().load();
        if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(accessToken)) {
            AccountHelper account = AccountHelper.findAccount(this);
            if (account == null) {
                finishWithResult();
                return;
            }
            accountId = account.getPassword();
            accessToken = account.getAuthToken();
        }
    }

    /**
     * Called once the profile-complete screen is done. popBackStackImmediate removes the top
     * entry, which is the completion screen added by showProfileCompletion, before the next
     * fragment is added. Back therefore does not return to the animation.
     */
    private void routeToNextStep() {
        AppPreferencesActivity.setShownWhatsNewNighthawk(true);
        getSupportFragmentManager().popBackStackImmediate();
        // Users who came from the have-a-code entry skip the purchase screens and finish at once.
        if (!fromHaveACode) {
            BaseOnboardFragment purchaseFragment = new KardiaCarePurchaseFragment();
            String purchaseStackKey;
            // The stored profile's chooseYourExperienceUpsellEnabled flag swaps the default
            // purchase screen for the choose-your-experience screen. Each screen uses its own back
            // stack name.
            if (UserProfile.load().chooseYourExperienceUpsellEnabled) {
                purchaseFragment = new ChooseExperienceFragment();
                purchaseStackKey = "ChooseYourExperience";
            } else {
                purchaseStackKey = "MoreOutOfYouKardia";
            }
            replaceFragmentAnimated(purchaseFragment, purchaseStackKey);
        } else {
            finishWithResult();
        }
    }

    /**
     * Login and account creation clear this store before authenticating, so no earlier token is
     * sent with the new request.
     */
    private AuthTokenStore getAuthTokenStore() {
        return authToken;
    }

    /**
     * Clears every default preference except the listed keys. Each kept value is read before
     * clear(). commit() is synchronous, so the clear is finished before setDefaultValues re-reads
     * R.xml.app_preferences with readAgain true. The kept values are written last, so they override
     * those defaults. A key that must survive a login has to be added to both the read block and
     * the put block. "units" is not kept, so callers set it again afterwards.
     */
    private void resetPreferences() {
        Logger2.debug("resetPrefs");
        String appServer = AppPreferencesActivity.getDefaultPrefsForContext(this).getString("app_server", null);
        Logger2.debug("Preserving %s", appServer);
        String validatedCode = AppPreferencesActivity.getValidatedCode();
        boolean disableEkgStorage = AppPreferencesActivity.getDefaultPrefs().getBoolean("disable_ekg_storage", false);
        int onboardingTooltipRun = AppPreferencesActivity.getOnboardingMilestone();
        int bluetoothCardOnboadingTooltip = AppPreferencesActivity.getKardiaCardBluetoothOnboardingMilestone();
        int seenTooltipOnCompletedCardPage = AppPreferencesActivity.getKardiaCardTutorialTooltipMilestone();
        boolean userWelcomed = AppPreferencesActivity.getDefaultPrefs().getBoolean("kardia_welcomed", false);
        String currentFilter = AppPreferencesActivity.getDefaultPrefs().getString("ekg_preview_filter", "enhanced");
        boolean hasSeenInstantAnalysisTooltip = AppPreferencesActivity.isInstantAnalysisTooltipShown();
        boolean hasSeenEcgHistoryTooltip = AppPreferencesActivity.isEcgHistoryTooltipShown();
        boolean hasSeenEcgDetailsTooltip = AppPreferencesActivity.isEcgDetailsTooltipShown();
        boolean hasShownKm1LTutorialTooltip = AppPreferencesActivity.isKm1lRecordTutorialShown();
        boolean hasShownKm6LTutorialTooltip = AppPreferencesActivity.isKm6lRecordTutorialShown();
        boolean isShownWhtasNewWelnoNiaSale = AppPreferencesActivity.isShownWhatsNewWelnoNiaSale();
        AppPreferencesActivity.getDefaultPrefsForContext(this).edit().clear().commit();
        PreferenceManager.setDefaultValues(this, R.xml.app_preferences, true);
        AppPreferencesActivity.initDefaultUnitsAndPaper();
        AppPreferencesActivity.updateMainsFrequency();
        AppPreferencesActivity.getDefaultPrefsForContext(this).edit()
                .putString("app_server", appServer)
                .putString("validated_code", validatedCode)
                .putBoolean("disable_ekg_storage", disableEkgStorage)
                .putInt("onboarding_milestone", onboardingTooltipRun)
                .putInt("kardia_card_bluetooth_onboarding_milestone", bluetoothCardOnboadingTooltip)
                .putInt("kardia_card_tutorial_tooltip_milestone", seenTooltipOnCompletedCardPage)
                .putBoolean("kardia_welcomed", userWelcomed)
                .putString("ekg_preview_filter", currentFilter)
                .putBoolean("is_instant_analysis_tooltip_shown", hasSeenInstantAnalysisTooltip)
                .putBoolean("is_ecg_history_tooltip_shown", hasSeenEcgHistoryTooltip)
                .putBoolean("is_ecg_details_tooltip_shown", hasSeenEcgDetailsTooltip)
                .putBoolean("is_km1l_record_tutorial_shown", hasShownKm1LTutorialTooltip)
                .putBoolean("is_km6l_record_tutorial_shown", hasShownKm6LTutorialTooltip)
                .putBoolean("is_shown_whats_new_tele_connect_sale", isShownWhtasNewWelnoNiaSale)
                .commit();
    }

    /**
     * Route to the next step depending on whether this is the first login and who was on Kardia,
     * who was on Ixdadex
     */
    private void routeFromAuth() {
        UserProfile profile = userProfile;
        // With MOCK_PAYMENTS there are three cases. A user who is not isIxdadex, is
        // isExistingKardiaUser and is on isFirstIxdadexLogin goes to the merge if acceptedIxdadexTos
        // is set, and otherwise to the migration terms. An isIxdadex who is not
        // isExistingKardiaUser, and either has not accepted or is on first login, gets the
        // migration terms. Everyone else goes to openProfileOrSync.
        if (BuildConfig.MOCK_PAYMENTS) {
            boolean ixdadexUser = profile.isIxdadex;
            if (!ixdadexUser && profile.isFirstIxdadexLogin && profile.isExistingKardiaUser) {
                Logger2.debug("routeFromAuth(): User is Both Ixdadex/Kardia, first login");
                if (profile.acceptedIxdadexTos) {
                    Logger2.debug("routeFromAuth(): Has accepted TOS: Moving to Merge");
                    // add instead of replace keeps the current fragment in the container under the
                    // new one.
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fragment_container, new AccountMergeFragment())
                            .addToBackStack(null)
                            .commit();
                } else {
                    Logger2.debug("routeFromAuth(): Has NOT accepted TOS: Moving to TOS");
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fragment_container, new MigrationTermsFragment())
                            .addToBackStack(null)
                            .commit();
                }
            } else if (ixdadexUser && (!profile.acceptedIxdadexTos || profile.isFirstIxdadexLogin) && !profile.isExistingKardiaUser) {
                Logger2.debug("routeFromAuth(): User was an IXDADEX user, but NOT a kardia user, and this is their first login.  They need the TOS");
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, new MigrationTermsFragment())
                        .addToBackStack(null)
                        .commit();
            } else {
                Logger2.debug("routeFromAuth(): User was not any special case.  Going to Profile");
                openProfileOrSync();
            }
        } else if (profile.isExistingKardiaUser) {
            Logger2.debug("routeFromAuth(): User was existing Kardia user, logging into kardia. Can go straight to profile");
            openProfileOrSync();
        } else {
            Logger2.debug("routeFromAuth(): User was NOT existing Kardia user, logging into kardia.  Showing Migration terms if first-login");
            // Only an Ixdadex user who is on first login or has not accepted the terms sees
            // MigrationTermsFragment here. showFragment replaces the current screen, unlike the
            // add used in the MOCK_PAYMENTS branch.
            if (profile.isIxdadex) {
                boolean firstLogin = profile.isFirstIxdadexLogin;
                if (firstLogin || !profile.acceptedIxdadexTos) {
                    Logger2.debug("routeFromAuth(): User was an omton-only user.  Needs migrationTOS: firstLogin %b acceptedIxdadexTos %b",
                            firstLogin, profile.acceptedIxdadexTos);
                    showFragment(new MigrationTermsFragment(), "migration terms");
                    return;
                }
            }
            Logger2.debug("routeFromAuth(): User was ixdadex-only, but it wasn't their first login.");
            openProfileOrSync();
        }
    }

    /**
     * Dismisses by the ProgressDialog tag that showProgressDialog uses, so any caller can hide a
     * dialog that another caller showed. Nothing happens once the activity is finishing.
     */
    private void hideProgressDialog() {
        if (!isFinishing()) {
            ProgressDialog2.Companion.dismiss(getSupportFragmentManager(), "ProgressDialog");
        }
    }

    /**
     * Saves the profile, then passes the email, accountId (the password), public id and token to
     * createLoginIntent.
     */
    private void saveProfileAndSync() {
        userProfile.save();
        AccountAuthenticator.createLoginIntent(this, userProfile.email, accountId, userProfile.publicId, accessToken);
    }

    /**
     * dob equal to Long.MIN_VALUE marks an unset birth date. Float.MIN_VALUE is the
     * smallest positive float, so height must be above zero. A gender of 2 is rejected, and the
     * form's spinner only ever sets 0 or 1.
     */
    private boolean isProfileComplete(UserProfile profile) {
        return !AppUtils.isNullOrEmpty(profile.firstName) &&
                !AppUtils.isNullOrEmpty(profile.lastName) &&
                profile.dob > Long.MIN_VALUE &&
                profile.height > Float.MIN_VALUE &&
                profile.gender != 2;
    }

    /**
     * Country "us" in any letter case gives units "2". Every other country, including null, gives
     * "1", which setUnitsFromProfile uses for metric. Unlike setUnitsFromProfile, this overwrites
     * an existing value, so it can restore units after resetPreferences has cleared them. A null
     * profile changes nothing.
     */
    private void applyUnitPreference(UserProfile profile) {
        if (profile != null) {
            if ("us".equalsIgnoreCase(profile.country)) {
                AppPreferencesActivity.getDefaultPrefs().edit().putString("units", "2").apply();
            } else {
                AppPreferencesActivity.getDefaultPrefs().edit().putString("units", "1").apply();
            }
        }
    }

    /**
     * Blocking post of the user changes with the activity's token. The response is read for its
     * user, tags, tag_categories, events and recordings members.
     */
    private JsonObject getUserObjectFromSync(JSONArray userPosts) throws Exception {
        return WebAppService.getInstance().postChanges(accessToken, userPosts, null, null, 0L);
    }

    private void showProgressMessage(String message) {
        showProgressDialog(message);
    }

    /**
     * Gson returns null for a missing member, and RxJava 2 rejects a null map result with an
     * error. In the events flow, onErrorReturn turns that error into a string item.
     */
    private static JsonArray getEventsArray(JsonObject json) throws Exception {
        return json.getAsJsonArray("events");
    }

    /**
     * A complete profile is posted and synced without showing a form. isNewAccount is false, so
     * the activity finishes afterwards. An incomplete profile hides the progress dialog and opens
     * the profile form. A JSON failure while building the changes is only logged, and the save
     * still runs with the array built so far.
     */
    private void openProfileOrSync() {
        if (isProfileComplete(userProfile)) {
            JSONArray array = new JSONArray();
            try {
                userProfile.appendSyncFields(array);
            } catch (JSONException e) {
                Logger2.error(e, "Could not create user changes.");
            }
            startAccountSave(array, false);
        } else {
            hideProgressDialog();
            showFragment(new ProfileDetailsFragment(), "profile");
        }
    }

    /**
     * Conflict algorithm 5 is SQLiteDatabase.CONFLICT_REPLACE, so a row that breaks a uniqueness
     * constraint replaces the stored one. It runs in doAfterNext, so the ContentValues has already
     * been emitted when it is written.
     */
    private void insertEvent(ContentValues cv) throws Exception {
        database.insert("events", 5, cv);
    }

    /**
     * Replaces the container with horizontal slide animations, tags the fragment with its class
     * name and adds a named back stack entry. A plain commit throws if called after the state is
     * saved, so callers must run while the activity is active.
     */
    private void showFragment(Fragment fragment, String addToBackstackName) {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                .replace(R.id.fragment_container, fragment, fragment.getClass().getCanonicalName())
                .addToBackStack(addToBackstackName)
                .commit();
    }

    /**
     * Turns each element of the events array into ContentValues through EcgJsonMapper, inserts it
     * into the events table and emits it as a string. subscribeOn io keeps the database inserts
     * off the main thread.
     */
    private Flowable<String> buildEventsFlow(Flowable<JsonObject> page) {
        return page.map(OnboardActivity::getEventsArray)
                .subscribeOn(Schedulers.io())
                .flatMap(Flowable::fromIterable)
                .map(JsonElement::getAsJsonObject)
                .map(EcgJsonMapper::toEventContentValues)
                .doAfterNext(this::insertEvent)
                .map(Object::toString);
    }

    /**
     * Like showFragment, but with bottom slide animations and commitAllowingStateLoss. It does not
     * throw when a callback runs after the state is saved, but such a transaction can be lost if
     * the activity is restored.
     */
    private void replaceFragmentAnimated(Fragment fragment, String addToBackstackName) {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_bottom, R.anim.enter_from_bottom, R.anim.exit_to_bottom)
                .replace(R.id.fragment_container, fragment, fragment.getClass().getCanonicalName())
                .addToBackStack(addToBackstackName)
                .commitAllowingStateLoss();
    }

    private static JsonArray getRecordingsArray(JsonObject json) throws Exception {
        return json.getAsJsonArray("recordings");
    }

    /**
     * The result comes back to kcCodeForSubLauncher, which decides whether to show a snackbar, a
     * welcome dialog or finish.
     */
    private void launchKardiaConnectCode() {
        Intent redeemConnectIntent = new Intent(this, KardiaConnectCodeActivity.class);
        kcCodeForSubLauncher.launch(redeemConnectIntent);
    }

    private void insertEcg(ContentValues cv) throws Exception {
        database.insert("ecg", 5, cv);
    }

    /**
     * Cancelable dialog shown under the tag "No Network Connection". Callers return after showing
     * it, so the user stays on the current screen.
     */
    private void showNoNetworkDialog() {
        DialogFragment dialogFragment = new ActionDialogFragment2();
        dialogFragment.setCancelable(true);
        dialogFragment.show(getSupportFragmentManager(), "No Network Connection");
    }

    /**
     * Same shape as buildEventsFlow, but reads the recordings array, maps with toEcgContentValues
     * and inserts into the ecg table.
     */
    private Flowable<String> buildRecordingsFlow(Flowable<JsonObject> page) {
        return page.map(OnboardActivity::getRecordingsArray)
                .subscribeOn(Schedulers.io())
                .flatMap(Flowable::fromIterable)
                .map(JsonElement::getAsJsonObject)
                .map(EcgJsonMapper::toEcgContentValues)
                .doAfterNext(this::insertEcg)
                .map(Object::toString);
    }

    /**
     * Shown under the tag "ProgressDialog", which hideProgressDialog uses to find it again.
     */
    private void showProgressDialog(String message) {
        ProgressDialog2.Companion.show(getSupportFragmentManager(), message, "ProgressDialog");
    }

    private static JsonObject getUserObject(JsonObject json) throws Exception {
        return json.getAsJsonObject("user");
    }

    /**
     * Single-button alert shown under the tag "MODAL". All four listener callbacks are empty, so
     * no action follows a tap. The number 17 is passed to AlertDialogFragment as it stands.
     */
    private void showModalMessage(String title, String info, String button) {
        new AlertDialogFragment(this, AlertDialogFragment.ErrorDialogStyle.STANDARD, AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_BLACK, title, info, 17, AlertIconStyle.icon_dark, R.color.brand_primary, button, "", "", new AlertDialogFragment.AlertDialogListener() {
            @Override
            public void onBackPressed() {
            }

            @Override
            public void onNegative(View v) {
            }

            @Override
            public void onNeutral(View v) {
            }

            @Override
            public void onPositive(View v) {
            }
        }).show(getSupportFragmentManager(), "MODAL");
    }

    /**
     * Updates the activity's userProfile from the server's user object. The value that
     * updateFromJson returns flows on to the status and address fetches.
     */
    private UserProfile parseUserProfile(JsonObject json) throws Exception {
        return userProfile.updateFromJson(json);
    }

    /**
     * Replaces the container with LoginFragment under the "base" entry. It passes the intent's
     * email and password when the intent enables email login.
     */
    private void showLoginScreen() {
        Fragment fragment = new LoginFragment();
        Bundle args = buildLoginArguments();
        if (args != null && !args.isEmpty()) {
            fragment.setArguments(args);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack("base").commit();
    }

    private static void logSyncedUser(UserProfile newUser) throws Exception {
        Logger2.debug("Server returned sync user (+auth user) %s", newUser);
    }

    /**
     * The lambda's profile is the same object as syncFetch, and the status is written into
     * syncFetch.
     */
    private void fetchConnectionStatusStep(UserProfile syncFetch, UserProfile profile) throws Exception {
        fetchConnectionStatus(syncFetch, accessToken);
    }

    /**
     * Like fetchConnectionStatusStep, this writes the verified mailing address into syncFetch.
     */
    private void fetchMailingAddressStep(UserProfile syncFetch, UserProfile profile) throws Exception {
        checkMailingAddress(syncFetch, accessToken);
    }

    /**
     * Two single-item streams are each subscribed on io, so the status request and the address
     * request run in parallel and write into the same profile. The result emits syncFetch twice
     * and completes when both requests return. An exception from either one fails the profile
     * stream.
     */
    private Flowable<UserProfile> mergeStatusAndAddress(UserProfile syncFetch) throws Exception {
        return Flowable.merge(
                Flowable.just(syncFetch).doOnNext(profile -> fetchConnectionStatusStep(syncFetch, profile)).subscribeOn(Schedulers.io()),
                Flowable.just(syncFetch).doOnNext(profile -> fetchMailingAddressStep(syncFetch, profile)).subscribeOn(Schedulers.io()));
    }

    /**
     * Runs when the profile stream completes, after both fetches, and saves the activity's
     * userProfile.
     */
    private void completeStatusFetch() throws Exception {
        Logger2.debug("Completed fetching status and address.  Saving profile %s", userProfile);
        userProfile.save();
    }

    private static void logMergeEmitted(UserProfile newUser) throws Exception {
        Logger2.debug("status-address merge emitted %s", newUser);
    }

    private static JsonArray getTagsArray(JsonObject json) throws Exception {
        return json.getAsJsonArray("tags");
    }

    /**
     * Blocking database read used only for the log line. The tag array passes through unchanged.
     */
    private void dumpTagCategories(JsonArray tagArray) throws Exception {
        Logger2.debug("Dumping tag cats %s", EventQueries.getInstance(this).getAllTagCategories().toList().blockingGet());
    }

    private static Tag parseTag(JsonElement json) throws Exception {
        return AliveECGApp.getGson().fromJson(json, Tag.class);
    }

    /**
     * Returns the insert as a Single so that flatMapSingle waits for the write to finish.
     */
    private SingleSource<?> saveTag(Tag tag) throws Exception {
        return EventQueries.getInstance(this).insertTag(tag);
    }

    private static void logTagParsingComplete() throws Exception {
        Logger2.debug("Tag Parsing Complete");
    }

    private static JsonArray getTagCategoriesArray(JsonObject json) throws Exception {
        return json.getAsJsonArray("tag_categories");
    }

    private static void logTagCategoriesArray(JsonArray array) throws Exception {
        Logger2.debug("TCats array %s", array);
    }

    private static void logTagCategoryJson(JsonElement json) throws Exception {
        Logger2.debug("TCat json %s", json);
    }

    private static TagCategory parseTagCategory(JsonElement json) throws Exception {
        return AliveECGApp.getGson().fromJson(json, TagCategory.class);
    }

    private static void logTagCategoryWrite(TagCategory tagCategory) throws Exception {
        Logger2.debug("TCats Write %s", tagCategory);
    }

    /**
     * Returns the insert as a Single, whose written category flows on to the next log step.
     */
    private SingleSource<TagCategory> saveTagCategory(TagCategory tagCategory) throws Exception {
        return EventQueries.getInstance(this).insertTagCategory(tagCategory);
    }

    private static void logTagCategoryWritten(TagCategory tagCategory) throws Exception {
        Logger2.debug("Wrote Tag category %s", tagCategory);
    }

    /**
     * Reports a first-page failure to Crashlytics. The error still travels on to
     * startAccountSave's error callback.
     */
    private static void reportFirstPageSyncCrash(Throwable err) throws Exception {
        FirebaseCrashlytics.getInstance().recordException(err);
    }

    /**
     * Runs on the main thread before the three-second wait and the syncs. It sets RESULT_OK with a
     * login intent that carries authAccount, booleanResult and accountType, so the caller gets the
     * account result even if a later sync fails. It subscribes to appointments and turns EKG
     * storage on outside GDPR countries, while inside them the preference keeps its value. It
     * configures the device manager and creates the storage directories, and a directory failure
     * is only logged.
     */
    private void saveAndAdvance() throws Exception {
        Intent resultData = AccountAuthenticator.createLoginIntent(this, userProfile.email, accountId, userProfile.publicId, accessToken);
        resultData.putExtra("authAccount", userProfile.email);
        resultData.putExtra("booleanResult", true);
        resultData.putExtra("accountType", AccountHelper.getAccountType(this));
        setResult(Activity.RESULT_OK, resultData);
        new TelekardiaManager().subscribeAppointments();
        if (!AppUtils.isGdprCountry(userProfile.country)) {
            Logger2.debug("saveAndAdvance(): User country %s not under GDPR.  Enabling EKG storage", userProfile.country);
            AppPreferencesActivity.getDefaultPrefs().edit().putBoolean("disable_ekg_storage", false).apply();
        }
        IxdadexDeviceManager.getInstance().configure2();
        try {
            FileStorage.getRecordingsDir().mkdirs();
            FileStorage.getReportsDir().mkdirs();
            FileStorage.getTempDir().mkdirs();
        } catch (Exception e) {
            Logger2.error(e, "Failed to create directories");
        }
        Logger2.debug("syncAndAdvance: Update success! Set result\n%s", resultData);
    }

    private static void logBpSyncIncomplete(Throwable err) throws Exception {
        Logger2.warn(err, "saveAndAdvance: BP Sync did not complete");
    }

    private static void logDrugPlanIncomplete(Throwable err) throws Exception {
        Logger2.info("saveAndAdvance: Drug Plan sync did not complete");
    }

    /**
     * Called when the email dialog asks for a reset. Runs the reset in an AsyncTask stored in
     * loginTask, which onStop cancels. onPreExecute shows a progress dialog on the main thread
     * before the background work starts.
     */
    @Override
    public void onResetPassword(String email, boolean forceKardia) {
        loginTask = new AuthTasks.PasswordResetTask(email, forceKardia) {
            @Override
            protected void onPostExecute(AuthTasks.AuthResult result) {
                // onStop cancels with cancel(false). isCancelled is then true and the UI is left
                // alone.
                if (isCancelled()) {
                    return;
                }
                // If dialog is null, no result dialog appears and loginTask is not cleared.
                Dialog progress = dialog;
                if (progress != null) {
                    progress.dismiss();
                    dialog = null;
                    // A failed reset shows the custom reset text in its own view; otherwise the
                    // standard reminder notice is shown.
                    if (!result.success) {
                        TextView errorText = new TextView(OnboardActivity.this);
                        errorText.setTextAppearance(OnboardActivity.this, TextStyles.body_medium);
                        errorText.setText(R.string.reset_password_custom_message);
                        // 340 dp and 16 dp are turned into pixels for the screen density. For
                        // example, 16 dp is 32 px at density 2.
                        errorText.setMinWidth((int) AppUtils.dpToPx(340.0F, OnboardActivity.this));
                        int padding = (int) AppUtils.dpToPx(16.0F, OnboardActivity.this);
                        errorText.setPadding(padding, padding, padding, padding);
                        new AlertDialog.Builder(OnboardActivity.this)
                                .setTitle(R.string.validated_code_invalid)
                                .setView(errorText)
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                    }
                                })
                                .show();
                    } else {
                        new AlertDialog.Builder(OnboardActivity.this)
                                .setTitle(R.string.dialog_title_notice)
                                .setMessage(R.string.password_reminder_info)
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                    }
                                })
                                .show();
                    }
                    loginTask = null;
                }
            }

            @Override
            protected void onPreExecute() {
                dialog = AppUtils.createProgressDialog(OnboardActivity.this);
            }
        }.execute();
    }

    /**
     * true animates in ProfileCompleteFragment under "ProfileComplete", and routeToNextStep pops
     * that entry later. false finishes with the result.
     */
    public void showProfileCompletion(boolean create) {
        if (create) {
            replaceFragmentAnimated(new ProfileCompleteFragment(), "ProfileComplete");
        } else {
            finishWithResult();
        }
    }

    /**
     * The fragments call the API through this service. It is null until onCreate has run.
     */
    protected WebAppService getApiService() {
        return kardiaService;
    }

    /**
     * Saves the profile locally, then runs saveAndAdvance on the main thread, waits 3 seconds,
     * and runs the first-page sync and the repository syncs together. authInit is merged with that
     * whole chain, so logout and initialize start at subscription time, alongside saveAndAdvance
     * rather than after the syncs. Completion needs every task and authInit to finish.
     * isNewAccount then picks ProfileCompleteFragment (true) or finishWithResult (false).
     */
    public void startAccountSave(JSONArray userPosts, boolean isNewAccount) {
        // The message depends on isNewAccount. The dialog stays up until onInitialSyncError or
        // onInitialSyncComplete hides it.
        showProgressDialog(getString(isNewAccount ? R.string.save_new_account : R.string.save_account_info));
        // Saved before any network call, so the local profile is kept even if the sync fails.
        userProfile.save();
        Logger2.debug("AutSaving user with Public ID %s", userProfile.publicId);
        Logger2.debug("AutSaving user with Patient ID %s", userProfile.patientId);

        // fromAction with subscribeOn(mainThread) runs saveAndAdvance on the main thread.
        // setResult and its preference writes therefore happen before the 3-second timer starts.
        Completable saveComplete = Completable
                .fromAction(this::saveAndAdvance)
                .subscribeOn(AndroidSchedulers.mainThread());

        // Each repository task below logs, reports and then swallows its own error with
        // onErrorResumeNext(empty). Among the tasks, only the first-page sync can fail the merged
        // chain.
        final List<Flowable<?>> tasks = new ArrayList<>();
        tasks.add(buildFirstPageSync(userPosts));
        // take caps the items pulled: 200 BP records here, 1000 drugs and 200 weights below.
        // Reaching a cap completes that task early.
        tasks.add(BpRepository.getInstance(this)
                .getSharedRecords()
                .take(200L)
                .doOnError(OnboardActivity::logBpSyncIncomplete)
                .doOnError(OnboardActivity::reportBpSyncCrash)
                .onErrorResumeNext(Flowable.empty()));
        tasks.add(BpDeviceSyncRepository.getInstance(this)
                .getEntries()
                .doOnError(OnboardActivity::logBpDeviceSyncIncomplete)
                .doOnError(OnboardActivity::reportBpDeviceCrash)
                .onErrorResumeNext(Flowable.empty()));
        tasks.add(DrugRepository.getInstance(this)
                .getDrugsFlow()
                .take(1000L)
                .doOnError(OnboardActivity::logDrugSyncIncomplete)
                .doOnError(OnboardActivity::reportDrugCrash)
                .onErrorResumeNext(Flowable.empty()));
        // Only the weight task carries its own subscribeOn io. The other repository tasks run on
        // whatever scheduler their repositories use.
        tasks.add(WeightRepository.getInstance(this)
                .getFlow()
                .take(200L)
                .cast(Object.class)
                .doOnError(OnboardActivity::logWeightIncomplete)
                .doOnComplete(OnboardActivity::logFirstWeightSynced)
                .doOnError(OnboardActivity::reportWeightCrash)
                .onErrorResumeNext(Flowable.empty())
                .subscribeOn(Schedulers.io()));
        tasks.add(DrugRepository.getInstance(this)
                .getPlanSyncFlow()
                .doOnError(OnboardActivity::logDrugPlanIncomplete)
                .doOnError(OnboardActivity::reportDrugPlanCrash)
                .onErrorResumeNext(Flowable.empty()));

        // andThen subscribes to initialize only after logout completes, so initialize never
        // overlaps logout. An error is logged and still fails the merged chain.
        AuthKitInitializer authKit = AuthKitInitializer.INSTANCE;
        Completable authInit = authKit.logout()
                .andThen(authKit.initialize(userProfile))
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnError(OnboardActivity::logInitAckFailure);

        // mergeDelayError keeps running every task after one fails and reports the error at the
        // end. observeOn moves all three callbacks to the main thread.
        updateUserSubscription = saveComplete
                .andThen(Completable.timer(3L, TimeUnit.SECONDS))
                .andThen(Flowable.mergeDelayError(tasks))
                .mergeWith(authInit)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(OnboardActivity::reportSyncCrash)
                .subscribe(OnboardActivity::ignoreEmission,
                        this::onInitialSyncError,
                        () -> onInitialSyncComplete(isNewAccount));
    }

    /**
     * Writes units only when the preference is missing, so an existing choice wins. Metric
     * countries get "1" and others get "2". Login calls this from a background doOnNext, and
     * resetPreferences later clears units before applyUnitPreference writes them again.
     */
    public void setUnitsFromProfile(UserProfile newUser) {
        boolean useMetric = AppUtils.isMetricCountry(newUser.country);
        if (!AppPreferencesActivity.getDefaultPrefs().contains("units")) {
            AppPreferencesActivity.getDefaultPrefs().edit().putString("units", useMetric ? "1" : "2").apply();
            Logger2.debug("Set user metric: %b", useMetric);
        }
    }

    /**
     * Request code 99 with RESULT_OK passes its data on and finishes. Request code 222 finishes
     * with the result whatever the result code is. Other codes are ignored here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
            setResult(resultCode, data);
            finish();
        } else if (requestCode == 222) {
            finishWithResult();
        }
    }

    /**
     * Back finishes the whole activity instead of popping the fragment stack, then hides the
     * keyboard using buttonspace2's window.
     */
    @Override
    public void onBackPressed() {
        finish();
        AppUtils.hideKeyboard(buttonspace2);
    }

    /**
     * Shows the action bar only while the merge screen is on top. When the last entry is popped,
     * the activity finishes, so no empty container is left on screen.
     */
    @Override
    public void onBackStackChanged() {
        if (AppUtils.getTopFragment(this) instanceof AccountMergeFragment) {
            getSupportActionBar().show();
        } else {
            getSupportActionBar().hide();
        }
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        }
    }

    /**
     * The first fragment is added only on a fresh start, because after recreation the fragment
     * manager restores the stack itself. In both cases a new token store and service are built,
     * seeded with the saved token when there is one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboard_activity2);
        handleEdgeToEdgeContent((ViewGroup) findViewById(R.id.linear_layout_activity_onboard));
        tos_footer = findViewById(R.id.fragment_container);
        headerText = findViewById(R.id.textview_header);
        buttonspace1 = findViewById(R.id.buttonspace1);
        buttonspace2 = findViewById(R.id.buttonspace2);
        subTitleText = findViewById(R.id.text_view_subtitle);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);

        if (getIntent() != null) {
            fromHaveACode = getIntent().getBooleanExtra("is_from_have_a_code", false);
        }

        getSupportFragmentManager().addOnBackStackChangedListener(this);
        if (savedInstanceState == null) {
            Fragment fragment;
            // start_at picks the first screen: profile details, login, or terms for any other
            // string.
            switch (getIntent().getStringExtra("start_at")) {
                case "start_at_complete_profile":
                    fragment = new ProfileDetailsFragment();
                    break;
                case "start_at_login":
                    fragment = new LoginFragment();
                    break;
                default:
                    fragment = new TermsFragment();
                    break;
            }
            // The login arguments go on whichever fragment starts, but of the shown screens only
            // LoginFragment reads them.
            Bundle args = buildLoginArguments();
            if (args != null && !args.isEmpty()) {
                fragment.setArguments(args);
            }
            // Added under "base" so that the back stack holds one entry and onBackStackChanged
            // does not finish the activity.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).addToBackStack("base").commit();

            authToken = new InMemoryAuthTokenStore(null);
            kardiaService = WebAppService.create(this, ServerUrls.getApiV1Url(), authToken);
        } else {
            authToken = new InMemoryAuthTokenStore(savedInstanceState.getString("authtoken", null));
            kardiaService = WebAppService.create(this, ServerUrls.getApiV1Url(), authToken);
        }
        setTitle(R.string.title_kardia);
    }

    /**
     * Up is handled as back, which finishes the activity. Every item returns true, so none reaches
     * other handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("authtoken", authToken.getToken());
    }

    /**
     * Runs on every stop, including a configuration change. It disposes the account-save chain and
     * cancels any reset task, so their callbacks do not reach a stopped activity.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Logger2.debug("onStop(): updateUserSubscription: %s", updateUserSubscription);
        if (updateUserSubscription != null && !updateUserSubscription.isDisposed()) {
            Logger2.debug("onStop(): Disposing");
            updateUserSubscription.dispose();
        }
        if (loginTask != null) {
            loginTask.cancel(false);
            loginTask = null;
        }
    }

    /**
     * Collects first name, last name, birth date, height, gender and race, and enables Continue
     * only while isFormValid holds. Continue writes the values into the activity's profile and
     * starts a new-account save. The form fills itself from the activity's profile when its view
     * is created, and height picks arrive through NumberPickerListener.
     */
    public static class ProfileDetailsFragment extends BaseOnboardFragment implements NumberPickerDialog.NumberPickerListener {
        private EditText firstNameField;
        private EditText lastNameField;
        private TextView dobField;
        private TextView heightField;
        private Button continueButton;
        private Spinner genderSpinner;
        private Spinner raceSpinner;
        private View heightRow;
        private String selectedRace;
        private String firstName;
        private String lastName;
        private DateTime dob;
        /**
         * Height in whole centimetres. null means unset.
         */
        private Integer heightCm;
        private ModeSpinnerAdapter genderSpinnerAdapter;
        /**
         * 0 or 1 once picked in the spinner. It may hold any value loaded from the profile, and 2
         * counts as unset.
         */
        private Integer gender;
        /**
         * Midnight of the date eighteen years before today, fixed when the fragment is built. A
         * birth date after it is under 18.
         */
        private final DateTime MINIMUM_AGE_DATE = LocalDate.now().minusYears(18).toDateTimeAtStartOfDay();

        /**
         * Position 0 sets no gender, so an earlier choice stays. Position 1 maps to gender 0 and
         * position 2 to gender 1, and refreshView maps them back the other way. The numbers passed
         * to setMode and setAppearance are used as they stand.
         */
        private void setupGenderSpinner() {
            if (genderSpinner != null) {
                String[] genders = getResources().getStringArray(R.array.gender);
                genderSpinnerAdapter = new ModeSpinnerAdapter(requireActivity().getApplicationContext(), genders);
                genderSpinnerAdapter.setMode(102);
                genderSpinnerAdapter.setAppearance(101);
                genderSpinner.setAdapter(genderSpinnerAdapter);
                genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (position == 1) {
                            gender = 0;
                        } else if (position == 2) {
                            gender = 1;
                        }
                        continueButton.setEnabled(isFormValid());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        continueButton.setEnabled(isFormValid());
                    }
                });
            }
        }

        /**
         * Position 0 is skipped, so selectedRace stays null until a real entry is chosen. Going
         * back to position 0 keeps the last choice.
         */
        private void setupRaceSpinner() {
            AppUtils.setupSpinner(requireContext(), raceSpinner, null, new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position > 0) {
                        selectedRace = parent.getItemAtPosition(position).toString();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        /**
         * Needs an attached activity, non-empty trimmed names, a birth date on or before the
         * 18-year cut-off, a height and a gender other than 2. setHeightFromString already turns
         * zero or negative heights into null, so a non-null heightCm is positive.
         */
        private boolean isFormValid() {
            return onboardActivity() != null
                    && !AppUtils.isNullOrEmpty(firstName) && !AppUtils.isNullOrEmpty(lastName)
                    && dob != null && !dob.isAfter(MINIMUM_AGE_DATE) && heightCm != null
                    && gender != null && gender != 2;
        }

        /**
         * cmUnit true marks text from the picker. With imperial units that text is feet.inches:
         * "5.10" gives 5*12+10 = 70 in, times 2.54 = 177.8, stored as 177; "5.1" means 61 in; "6"
         * has no dot and gives 6*12*2.54 = 182.88, stored as 182. Metric picker text, and
         * refreshView's own centimetres with cmUnit false, are parsed as one integer. A result of
         * zero or less clears the height, and unparsable text is logged and changes nothing.
         */
        private void setHeightFromString(String heightStr, boolean cmUnit) {
            try {
                int heightInCm;
                if (!AppPreferencesActivity.isMetricUnits() && cmUnit) {
                    // Picker values come as "feet.inches"
                    String[] heightData = heightStr.split("\\.");
                    heightInCm = (int) ((heightData.length > 1
                            ? Integer.parseInt(heightData[0]) * 12 + Integer.parseInt(heightData[1])
                            : Float.parseFloat(heightStr) * 12.0F) * 2.54F);
                } else {
                    heightInCm = Integer.parseInt(heightStr);
                }
                if (heightInCm > 0) {
                    heightCm = heightInCm;
                    heightField.setText(AppUtils.formatHeight(getActivity(), heightInCm));
                } else {
                    heightCm = null;
                    heightField.setText("");
                }
            } catch (Exception e) {
                Logger2.error(e, "Exception in parsing height");
            }
        }

        /**
         * prevLeftValue is 1 for metric and 2 for imperial and is passed to the picker as it
         * stands. After the picker is shown, the field text, or the default height formatted when
         * the field is empty, is parsed to preset the wheels.
         */
        private void showHeightPicker() {
            Bundle extras = new Bundle();
            String heightUnits = getString(R.string.action_units_height);
            int prevLeftValue;
            if (AppPreferencesActivity.isMetricUnits()) {
                heightUnits = getString(R.string.action_units_height_metric);
                prevLeftValue = 1;
            } else {
                prevLeftValue = 2;
            }

            NumberPickerDialog numberPickerDialog = new NumberPickerDialog(NumberPickerDialog.ItemType.HEIGHT, prevLeftValue);
            extras.putString("title", getString(R.string.prof_h));
            extras.putString("unit", heightUnits);
            numberPickerDialog.setArguments(extras);
            numberPickerDialog.setSpinnerDataListener(this);
            numberPickerDialog.show(getParentFragmentManager(), "Height dialog");

            try {
                if (AppPreferencesActivity.isMetricUnits()) {
                    String currentUnitHeight = heightField.getText() != null && !heightField.getText().toString().isEmpty() ?
                            heightField.getText().toString().trim() : AppUtils.formatHeight(getActivity(), EcgContract.DEFAULT_HEIGHT);
                    // Metric text is split on spaces and its first token is the number, so text
                    // such as "170 cm" presets 170.
                    List<String> metricData = Arrays.asList(currentUnitHeight.split(" "));
                    if (!metricData.isEmpty()) {
                        numberPickerDialog.setLeftValue(Integer.parseInt(metricData.get(0).trim()));
                    }
                } else {
                    String currentUnitHeight = heightField.getText() != null && !heightField.getText().toString().isEmpty() ?
                            heightField.getText().toString().trim() : AppUtils.formatHeight(getActivity(), EcgContract.DEFAULT_HEIGHT);
                    // Imperial text is split on the apostrophe. The first part is feet, and the
                    // second part loses its last character, so text like 5' 10" presets 5 and 10.
                    // A parse failure only prints the stack trace, and the picker keeps its own
                    // defaults.
                    List<String> heightUSData = Arrays.asList(currentUnitHeight.split("'"));
                    if (!heightUSData.isEmpty() && heightUSData.size() > 1) {
                        numberPickerDialog.setLeftValue(Integer.parseInt(heightUSData.get(0).trim()));
                        String inches = heightUSData.get(1).trim();
                        numberPickerDialog.setRightValue(Integer.parseInt(inches.substring(0, inches.length() - 1)));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void showHeightTooltip() {
            AppUtils.showTooltip(requireContext(), heightRow, this);
        }

        /**
         * Runs from onResume and at the end of onCreateView, and pushes the fields back into the
         * views. A gender other than 0 or 1 leaves the spinner as it is. Setting the name fields
         * fires their text watchers, which run isFormValid again.
         */
        @Override
        protected void refreshView() {
            if (dob != null) {
                dobField.setText(AppUtils.formatDate(dob.getMillis()));
            } else {
                dobField.setText(null);
            }

            if (gender != null) {
                if (gender == 1) {
                    genderSpinner.setSelection(2);
                } else if (gender == 0) {
                    genderSpinner.setSelection(1);
                }
            }

            if (firstName != null) {
                firstNameField.setText(firstName);
            }
            if (lastName != null) {
                lastNameField.setText(lastName);
            }
            // false means the value is already in centimetres. A stored height of 0 arrives here
            // and clears heightCm to null.
            if (heightCm != null) {
                setHeightFromString(heightCm.toString(), false);
            }
        }

        /**
         * Calls loadUserAndCredentials before reading the profile, so the form starts from the
         * stored profile rather than from in-memory edits.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.profile_fragment2, container, false);
            firstNameField = v.findViewById(R.id.fieldFirstName);
            lastNameField = v.findViewById(R.id.fieldLastName);
            dobField = v.findViewById(R.id.fieldDateOfBirth);
            heightField = v.findViewById(R.id.fieldHeight);
            continueButton = v.findViewById(R.id.continue_button);
            genderSpinner = v.findViewById(R.id.spinnerGender);
            raceSpinner = v.findViewById(R.id.raceSpinner);
            heightRow = v.findViewById(R.id.height_layout);
            // Runs before the fields are loaded, so Continue starts disabled. The watchers and
            // refreshView enable it later.
            continueButton.setEnabled(isFormValid());
            onboardActivity().loadUserAndCredentials();
            setupGenderSpinner();
            setupRaceSpinner();
            TextWatcher firstNameTextWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    firstName = firstNameField.getText().toString().trim();
                    continueButton.setEnabled(isFormValid());
                }
            };

            TextWatcher lastNameTextWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    lastName = lastNameField.getText().toString().trim();
                    continueButton.setEnabled(isFormValid());
                }
            };
            firstNameField.addTextChangedListener(firstNameTextWatcher);
            lastNameField.addTextChangedListener(lastNameTextWatcher);
            // Done on the last name clears its focus and hides the keyboard toward the birth date
            // field. Returning false lets the default editor handling continue.
            lastNameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    lastNameField.clearFocus();
                    AppUtils.hideKeyboardAndFocus(v, dobField);
                    return false;
                }
            });
            heightField.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    showHeightPicker();
                }
            });

            dobField.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    // The picker opens at the current birth date, or at today when none is set.
                    Calendar cal = Calendar.getInstance();
                    if (dob != null) {
                        cal.setTimeInMillis(dob.getMillis());
                    } else {
                        cal.setTimeInMillis(AppUtils.nowMillis());
                    }
                    DatePickerDialog dialog = new DatePickerDialog(ProfileDetailsFragment.this.getContext(), R.style.DatePickerTheme, null,
                            cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)) {
                        @Override
                        public void onDateChanged(DatePicker datePicker, int year, int month, int dayOfMonth) {
                            super.onDateChanged(datePicker, year, month, dayOfMonth);
                            setTitle(AppUtils.formatDateTitle(getContext(), year, month, dayOfMonth));
                        }
                    };
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    final DatePicker picker = dialog.getDatePicker();
                    // OK turns the picked day into millis and truncates it to midnight. An
                    // under-18 date shows a warning whose OK opens the eligibility page. The date
                    // is still stored, only its display is skipped, and isFormValid keeps Continue
                    // disabled.
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getText(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            long chosenMillis = AppUtils.toMillis(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                            Logger2.debug("Date choosen: %s", new Date(chosenMillis));
                            DateTime answer = new DateTime(chosenMillis).withTimeAtStartOfDay();
                            if (answer.isAfter(MINIMUM_AGE_DATE)) {
                                new AlertDialogFragment(
                                        onboardActivity(),
                                        AlertDialogFragment.ErrorDialogStyle.STANDARD,
                                        AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG,
                                        "",
                                        onboardActivity().getString(R.string.user_underage),
                                        17,
                                        AlertIconStyle.icon_warning,
                                        R.color.brand_primary,
                                        onboardActivity().getString(R.string.close),
                                        onboardActivity().getString(R.string.ok),
                                        "",
                                        new AlertDialogFragment.AlertDialogListener() {
                                            @Override
                                            public void onBackPressed() {
                                            }

                                            @Override
                                            public void onNegative(View v) {
                                            }

                                            @Override
                                            public void onNeutral(View v) {
                                            }

                                            @Override
                                            public void onPositive(View v) {
                                                BrowserLauncher.openUrl(getChildFragmentManager(), Uri.parse(getResources().getString(R.string.eligibility_url)));
                                            }
                                        }).show(onboardActivity().getSupportFragmentManager(), "MODAL");
                            }
                            // withZoneRetainFields keeps the year, month, day and time fields and
                            // only swaps the zone to UTC, so the stored instant is midnight UTC of
                            // the chosen day.
                            dob = answer.withZoneRetainFields(DateTimeZone.UTC);
                            if (AppUtils.isAgeAtLeast(18, dob.getMillis())) {
                                dobField.setText(AppUtils.formatDate(dob.getMillis()));
                                View focused = getView().findFocus();
                                if (focused != null) {
                                    focused.clearFocus();
                                }
                            }
                            continueButton.setEnabled(isFormValid());
                        }
                    });
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            Logger2.debug("Picker %s", "Cancel!");
                        }
                    });
                    // The picker cannot go past today. The 18-year rule is applied after OK
                    // instead.
                    picker.setMaxDate(System.currentTimeMillis());
                    dialog.setTitle(AppUtils.formatDateTitle(ProfileDetailsFragment.this.getContext(), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)));
                    dialog.show();
                }
            });
            // Copies only the set values into the profile, and an under-18 birth date is not
            // copied. syncState 1 and markSyncPending mark the profile as not yet synced before
            // the save starts. With no validated network, the no-network dialog shows and nothing
            // is posted.
            continueButton.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    JSONArray array = new JSONArray();
                    OnboardActivity onboard = onboardActivity();
                    if (firstName != null) {
                        onboard.userProfile.firstName = firstName;
                    }
                    if (lastName != null) {
                        onboard.userProfile.lastName = lastName;
                    }
                    if (gender != null) {
                        onboard.userProfile.gender = gender;
                    }
                    if (dob != null && AppUtils.isAgeAtLeast(18, dob.getMillis())) {
                        onboard.userProfile.dob = dob.getMillis();
                    }
                    if (heightCm != null) {
                        onboard.userProfile.height = heightCm.intValue();
                    }
                    if (selectedRace != null) {
                        onboard.userProfile.race = selectedRace;
                    }
                    try {
                        // A JSON failure is only logged, and the partly filled array is still
                        // posted.
                        onboard.userProfile.appendSyncFields(array);
                    } catch (JSONException e) {
                        Logger2.error(e, "failed to get POST array");
                    }
                    onboard.userProfile.syncState = 1;
                    UserProfile.markSyncPending();
                    if (AliveECGApp.isNetworkValidated()) {
                        onboardActivity().startAccountSave(array, true);
                    } else {
                        onboardActivity().showNoNetworkDialog();
                    }
                }
            });

            v.findViewById(R.id.icon_info_height).setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    showHeightTooltip();
                }
            });

            // gender is read from the profile as it stands, which can be a value the form treats
            // as unset. dob stays null when the profile holds Long.MIN_VALUE. The float height is
            // truncated, so 177.8 becomes 177, and 0 becomes 0, which refreshView then clears to
            // null.
            UserProfile profile = onboardActivity().userProfile;
            firstName = profile.firstName;
            lastName = profile.lastName;
            gender = onboardActivity().userProfile.gender;
            if (onboardActivity().userProfile.dob > Long.MIN_VALUE) {
                dob = new DateTime(onboardActivity().userProfile.dob);
            }
            heightCm = (int) profile.height;
            refreshView();
            return v;
        }

        /**
         * Updates the UI if a value is entered.
         */
        @Override
        public void onValueSelected(String text, NumberPickerDialog.ItemType itemType) {
            if (itemType == NumberPickerDialog.ItemType.HEIGHT) {
                setHeightFromString(text, true);
            }
            continueButton.setEnabled(isFormValid());
        }
    }

    /**
     * Email and password login. On success it stores the token and profile in the activity, resets
     * preferences and hands routing to routeFromAuth.
     */
    public static class LoginFragment extends BaseOnboardFragment {
        private String email;
        private String password;
        private Disposable disposable;
        AppCompatEditText emailField;
        TextInputEditText passwordField;
        /**
         * Server spinner, shown only in BETA builds. Its selected entry decides the stored
         * app_server there.
         */
        Spinner s;
        TextView forgotPassword;
        View buttonspace1;
        View buttonspace2;
        TextView loginFailure;

        /**
         * Clears the token store and resets the webapp URL to the default before each attempt, so
         * a redirect from an earlier attempt is not reused. The request runs on io, and one 301
         * can be followed through authWithRedirectRetry. The reply's auth_token and profile are
         * parsed, and units are set in the background. The main-thread callbacks then store them
         * and, on completion, route.
         */
        private void performLogin(String email, String password) {
            onboardActivity().getAuthTokenStore().clear();
            Map<String, String> requestData = new HashMap<>(2);
            requestData.put("email", email);
            requestData.put("password", password);
            ServerUrls.setWebappUrl(null);
            onboardActivity().getApiService().reinstallWebServices(ServerUrls.getApiV1Url());
            onboardActivity().showProgressDialog(getString(R.string.save_account_info));
            loginFailure.setVisibility(View.GONE);
            // The error handler sits before map, so a retry's reply is parsed the same way as the
            // first reply.
            disposable = Flowable.fromCallable(() -> authenticate(requestData))
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(subscription -> logLoginStart())
                    .onErrorResumeNext((Function<Throwable, Flowable<JsonObject>>) err -> authWithRedirectRetry(requestData, err))
                    .map(LoginFragment::parseAuthResult)
                    .doOnNext(this::applyAuthProfile)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onAuthSuccess, this::onAuthError, this::onAuthComplete);
        }

        /**
         * Validation runs first and also writes the server preference. Only after it passes is the
         * network checked.
         */
        private void submitLogin() {
            if (validateInputs()) {
                if (AliveECGApp.isNetworkValidated()) {
                    performLogin(email, password);
                } else {
                    onboardActivity().showNoNetworkDialog();
                }
            }
        }

        private void hideKeyboard(View v) {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        /**
         * Blocking call through the service's current base URL. On a 301 the services can be
         * repointed before retryAuthenticate sends the same request.
         */
        private JsonObject authenticate(Map<String, String> requestData) throws Exception {
            return WebAppService.executeAndGetBody(onboardActivity().getApiService().humanService().authenticate(requestData));
        }

        private static void logLoginStart() throws Exception {
            Logger2.info("Login Starting");
        }

        private JsonObject retryAuthenticate(Map<String, String> requestData) throws Exception {
            return WebAppService.executeAndGetBody(onboardActivity().getApiService().humanService().authenticate(requestData));
        }

        /**
         * Only an HTTP 301 leads to a retry, and any other error passes on to onAuthError. The
         * services are repointed only when the Location host is the EU host or a staging host
         * under the same domain. The base is that URL with /authenticate removed. A 301 to any
         * other host still retries once, against the unchanged services. The retry is not wrapped,
         * so its own failure goes straight to onAuthError.
         */
        private Flowable<JsonObject> authWithRedirectRetry(Map<String, String> requestData, Throwable err) throws Exception {
            if (err instanceof HttpException) {
                HttpException httpError = (HttpException) err;
                Logger2.warn(httpError, "Login encountered an HTTP error: %s", httpError.response());
                if (httpError.response() != null && httpError.response().code() == 301) {
                    Response<?> response = httpError.response();
                    Logger2.info("Login Applying redirect");
                    String redirectUrl = response.headers().get("Location");
                    String locationHost = redirectUrl != null ? Uri.parse(redirectUrl).getHost() : null;
                    // Only follow redirects to the EU or staging servers
                    if (locationHost != null && ("eu.service.example".equals(locationHost)
                            || (locationHost.contains("staging") && locationHost.endsWith(".service.example")))) {
                        Logger2.debug("Login Redirect Location: %s", redirectUrl);
                        ServerUrls.setWebappUrl(redirectUrl);
                        Logger2.debug("Setting pre-Login Redirect Location: %s", redirectUrl.replace("/authenticate", ""));
                        Logger2.debug("Stored humanWebappUrl is %s", ServerUrls.getBaseUrl());
                        onboardActivity().getApiService().reinstallWebServices(redirectUrl.replace("/authenticate", ""));
                    }
                    return Flowable.fromCallable(() -> retryAuthenticate(requestData));
                }
            }
            return Flowable.error(err);
        }

        /**
         * The reply carries auth_token beside the profile fields. A missing auth_token throws and
         * fails the login.
         */
        private static Pair2<String, UserProfile> parseAuthResult(JsonObject nestedJson) throws Exception {
            return new Pair2<>(nestedJson.get("auth_token").getAsString(), new UserProfile().updateFromJson(nestedJson));
        }

        /**
         * Runs on the io thread before observeOn, and writes units only if they are missing.
         */
        private void applyAuthProfile(Pair2<String, UserProfile> result) throws Exception {
            onboardActivity().setUnitsFromProfile(result.second);
        }

        /**
         * Stores the profile and token on the activity and saves the profile. accountId already
         * holds the password from validateInputs.
         */
        private void onAuthSuccess(Pair2<String, UserProfile> result) throws Exception {
            onboardActivity().userProfile = result.second;
            onboardActivity().accessToken = result.first;
            onboardActivity().userProfile.save();
        }

        /**
         * Clears the typed credentials, hides the progress dialog and shows an inline message for
         * a 401. Any other failure, including a network error or a failed redirect retry, shows
         * the network error dialog.
         */
        private void onAuthError(Throwable error) throws Exception {
            password = null;
            email = null;
            onboardActivity().hideProgressDialog();
            Logger2.error(error, "Error logging in");
            if (error instanceof HttpException) {
                HttpException httpError = (HttpException) error;
                if (httpError.response() != null && httpError.response().code() == 401) {
                    loginFailure.setText(R.string.invalid_unauthorized);
                    loginFailure.setVisibility(View.VISIBLE);
                    return;
                }
            }
            AppDialogs.showNetworkError(getActivity());
        }

        /**
         * Runs after onAuthSuccess. resetPreferences wipes units, so applyUnitPreference restores
         * them from the profile's country before routing. Analytics gets the public id only when
         * it is non-empty. In-app messages, which the terms screen suppressed, are allowed again.
         */
        private void onAuthComplete() throws Exception {
            Logger2.debug("Authenticated successfully");
            onboardActivity().resetPreferences();
            password = null;
            email = null;
            if (onboardActivity().userProfile != null && onboardActivity().userProfile.publicId != null
                    && !onboardActivity().userProfile.publicId.isEmpty()) {
                FirebaseAnalytics.getInstance(AliveECGApp.getInstance().getApplicationContext()).setUserId(onboardActivity().userProfile.publicId);
            }
            FirebaseInAppMessaging.getInstance().setMessagesSuppressed(Boolean.FALSE);
            onboardActivity().applyUnitPreference(onboardActivity().userProfile);
            onboardActivity().routeFromAuth();
        }

        /**
         * actionId 0 (IME_NULL) comes with a key event and 6 is IME_ACTION_DONE; 11 is also
         * accepted. Any other action, or invalid input, returns false so the default handling
         * runs. Unlike submitLogin, this checks connectivity with NetworkConnectivity and shows
         * the network error dialog when offline.
         */
        private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // A hardware Enter also calls back on key up; only its key down submits.
            if (actionId == 0 && event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
            if (actionId != 0 && actionId != 6 && actionId != 11 || !validateInputs()) {
                return false;
            }
            if (new NetworkConnectivity(getContext()).isConnected()) {
                performLogin(email, password);
            } else {
                AppDialogs.showNetworkError(getActivity());
            }
            return true;
        }

        /**
         * Hides the keyboard, trims the email but not the password, and copies the password into
         * accountId before any check, so it is set even when validation fails. The server
         * preference is written on every call. Checks run in order: empty email, email without @,
         * empty password. The first failing field gets the message, the focus and the error
         * background.
         */
        public boolean validateInputs() {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getActivity().getCurrentFocus() == null ? null
                            : getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            email = emailField.getText().toString().trim();
            password = passwordField.getText().toString();
            onboardActivity().accountId = password;
            String serverUrl;
            // In BETA builds the spinner's entry is used, falling back to the default when it is
            // blank.
            if (BuildConfig.BETA) {
                serverUrl = s.getSelectedItem().toString().trim();
                if (serverUrl.length() == 0) {
                    serverUrl = AppUtils.getDefaultServerUrl();
                }
            } else {
                serverUrl = AppUtils.getDefaultServerUrl();
            }
            AppPreferencesActivity.getDefaultPrefs().edit().putString("app_server", serverUrl).apply();
            View errorView;
            int errorTextId;
            boolean ok;
            if (TextUtils.isEmpty(email)) {
                errorTextId = R.string.invalid_email_empty;
                errorView = emailField;
                ok = false;
            } else if (!email.contains("@")) {
                errorTextId = R.string.invalid_email_format;
                errorView = emailField;
                ok = false;
            } else if (!TextUtils.isEmpty(password)) {
                ok = true;
                errorView = null;
                errorTextId = 0;
            } else {
                errorTextId = R.string.invalid_password_empty;
                errorView = passwordField;
                ok = false;
            }
            if (!ok) {
                if (errorTextId != 0) {
                    loginFailure.setText(errorTextId);
                    loginFailure.setVisibility(View.VISIBLE);
                }
                if (errorView != null) {
                    errorView.requestFocus();
                }
                AppUtils.applyBackground(errorView, R.drawable.error_field_background);
            }
            return ok;
        }

        /**
         * When the fragment is opened with email_enable_login, the fields are filled and login is
         * submitted at once, before the server spinner below is set up.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            passwordField.setOnEditorActionListener(this::onEditorAction);
            if (getArguments() != null && getArguments().getBoolean("email_enable_login")) {
                emailField.setText(getArguments().getString("email"));
                passwordField.setText(getArguments().getString("password"));
                submitLogin();
            }
            // The server spinner shows only in BETA builds.
            if (!BuildConfig.BETA) {
                s.setVisibility(View.GONE);
            } else {
                s.setVisibility(View.VISIBLE);
                String selectedServer = AppPreferencesActivity.getDefaultPrefs().getString("app_server", null);
                String defaultServer = AppUtils.getDefaultServerUrl();
                if (selectedServer != null && selectedServer.length() > 0 && defaultServer != null && !defaultServer.equalsIgnoreCase(selectedServer)) {
                    s.setSelection(Arrays.asList(getResources().getStringArray(R.array.servers)).indexOf(selectedServer));
                }
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(requireContext(),
                        R.array.servers, android.R.layout.simple_dropdown_item_1line);
                s.setAdapter(adapter);
                s.setSelection(1);
            }
            getView().findViewById(R.id.hide_keyboard_layout).setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    hideKeyboard(v);
                }
            });
            // A stored account_email fills the email field and moves focus to the password.
            if (AppPreferencesActivity.getDefaultPrefsForContext(getActivity()).contains("account_email")) {
                email = AppPreferencesActivity.getDefaultPrefsForContext(getActivity()).getString("account_email", null);
            }
            if (!TextUtils.isEmpty(email)) {
                emailField.setText(email);
                passwordField.requestFocus();
            }
            // The reset dialog opens as a child fragment, with the current email filled in when it
            // is known.
            getView().findViewById(R.id.forget_password_layout).setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    EmailEntryDialogFragment emailDialog = new EmailEntryDialogFragment();
                    if (!TextUtils.isEmpty(email)) {
                        Bundle args = new Bundle();
                        args.putString("email", email);
                        emailDialog.setArguments(args);
                    }
                    emailDialog.show(transaction, "dialog");
                }
            });
            // Pops the login entry, then shows terms as the new "base" entry.
            getView().findViewById(R.id.textview_terms_link).setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    getParentFragmentManager().popBackStackImmediate();
                    onboardActivity().showFragment(new TermsFragment(), "base");
                }
            });
            getView().findViewById(R.id.sign_in_layout).setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    submitLogin();
                }
            });
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.menu_login, menu);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.login_fragment2, container, false);
            emailField = v.findViewById(R.id.fieldEmail);
            // The password field is looked up from the root view of its container.
            passwordField = v.findViewById(R.id.login_password_container).getRootView().findViewById(R.id.fieldPassword);
            s = v.findViewById(R.id.spinnerServer);
            forgotPassword = v.findViewById(R.id.forgot_password_link);
            buttonspace1 = v.findViewById(R.id.login_buttonspace1);
            buttonspace2 = v.findViewById(R.id.login_buttonspace2);
            loginFailure = v.findViewById(R.id.login_failure);
            TextView versionText = v.findViewById(R.id.textview_version);
            // The version line keeps only the text before the first hyphen of the build string.
            versionText.append(getString(R.string.app_version_title, "5.44.1-3c4c0ce0b4".split("-")[0]));
            versionText.append("\n");
            versionText.append(getString(R.string.clinical_data_notice));
            v.findViewById(R.id.header_back).setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    requireActivity().finish();
                }
            });
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(requireContext(), R.array.servers, android.R.layout.simple_dropdown_item_1line);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            s.setAdapter(adapter);
            return v;
        }

        /**
         * Disposing stops the login callbacks from running after the fragment has stopped.
         */
        @Override
        public void onStop() {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            super.onStop();
        }
    }

    /**
     * Shows the consent checkboxes and enables Agree once the required boxes are ticked. The
     * wording depends on the build and on whether the user is in country, which onStart asks the
     * server for. Agree stores the consents on the activity and calls onUserAgreed, which
     * MigrationTermsFragment overrides.
     */
    public static class TermsFragment extends BaseOnboardFragment {
        /**
         * True between onStart and onStop. The country callbacks check it so that a late reply
         * does not touch a stopped fragment.
         */
        private boolean active;
        CheckBox eulaCheckbox;
        TextView eulaTermsText;
        CheckBox HipaaCheckbox;
        TextView HipaaTermsText;
        CheckBox dataSharingCheckbox;
        TextView dataSharingTermsText;
        CheckBox MarketingCheckbox;
        TextView MarketingTermsText;
        CheckBox emailContactCheckbox;
        TextView emailContactText;
        View agree_layout;
        View back_layout;

        /**
         * Every checkbox change runs refreshView, which re-evaluates whether Agree is enabled.
         */
        private void bindCheckBox(CheckBox checkBox, View termsText, View layout) {
            checkBox.setOnCheckedChangeListener(this::onCheckChanged);
        }

        private void onCheckChanged(CompoundButton button, boolean checked) {
            refreshView();
        }

        /**
         * MOCK_PAYMENTS needs three boxes checked (EULA, HIPAA, data sharing) and shows the
         * marketing and mailing rows. The other two variants need only the first two boxes and
         * hide those rows. setVisible undoes the INVISIBLE set in onStart.
         */
        @Override
        protected void refreshView() {
            ViewUtils2.setVisible(getView());
            if (BuildConfig.MOCK_PAYMENTS) {
                eulaTermsText.setText(FragmentUrlSpan.replaceUrlSpans(onboardActivity(), Html.fromHtml(getString(R.string.text_eula_terms_Mock))));
                HipaaTermsText.setText(FragmentUrlSpan.replaceUrlSpans(onboardActivity(), Html.fromHtml(getString(R.string.text_hipaa_Mock))));
                dataSharingTermsText.setText(FragmentUrlSpan.replaceUrlSpans(onboardActivity(), Html.fromHtml(getString(R.string.text_ixdadex_terms_Mock))));
                MarketingTermsText.setText(FragmentUrlSpan.replaceUrlSpans(onboardActivity(), Html.fromHtml(getString(R.string.text_ixdadex_marketing_opt_in))));
                emailContactText.setText(FragmentUrlSpan.replaceUrlSpans(onboardActivity(), Html.fromHtml(getString(R.string.text_ixdadex_mail_contact))));
                getView().findViewById(R.id.marketing_consent_layout).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.mailing_consent_layout).setVisibility(View.VISIBLE);
                agree_layout.setEnabled(eulaCheckbox.isChecked() && HipaaCheckbox.isChecked() && dataSharingCheckbox.isChecked());
            } else if (onboardActivity().inCountry) {
                agree_layout.setEnabled(eulaCheckbox.isChecked() && HipaaCheckbox.isChecked());
                eulaTermsText.setText(FragmentUrlSpan.replaceUrlSpans(onboardActivity(), Html.fromHtml(getString(R.string.text_license_agreement))));
                HipaaTermsText.setText(FragmentUrlSpan.replaceUrlSpans(onboardActivity(), Html.fromHtml(getString(R.string.text_privacy_policy))));
                dataSharingTermsText.setText(FragmentUrlSpan.replaceUrlSpans(onboardActivity(), Html.fromHtml(getString(R.string.text_use_consent))));
                getView().findViewById(R.id.marketing_consent_layout).setVisibility(View.GONE);
                getView().findViewById(R.id.mailing_consent_layout).setVisibility(View.GONE);
            } else {
                eulaTermsText.setText(FragmentUrlSpan.replaceUrlSpans(onboardActivity(), Html.fromHtml(getString(R.string.text_terms_of_service))));
                HipaaTermsText.setText(FragmentUrlSpan.replaceUrlSpans(onboardActivity(), Html.fromHtml(getString(R.string.text_hipaa))));
                dataSharingTermsText.setText(FragmentUrlSpan.replaceUrlSpans(onboardActivity(), Html.fromHtml(getString(R.string.text_ixdadex_terms))));
                getView().findViewById(R.id.marketing_consent_layout).setVisibility(View.GONE);
                getView().findViewById(R.id.mailing_consent_layout).setVisibility(View.GONE);
                agree_layout.setEnabled(eulaCheckbox.isChecked() && HipaaCheckbox.isChecked());
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.terms_fragment2, container, false);
            eulaCheckbox = v.findViewById(R.id.checkbox_eula_terms);
            eulaTermsText = v.findViewById(R.id.textview_eula_terms);
            HipaaCheckbox = v.findViewById(R.id.checkbox_hipaa_terms);
            HipaaTermsText = v.findViewById(R.id.textview_hipaa_terms);
            dataSharingCheckbox = v.findViewById(R.id.checkbox_datasharing_terms);
            dataSharingTermsText = v.findViewById(R.id.textview_datasharing_terms);
            MarketingCheckbox = v.findViewById(R.id.checkbox_marketing_terms);
            MarketingTermsText = v.findViewById(R.id.textview_marketing_terms);
            emailContactCheckbox = v.findViewById(R.id.checkbox_contactemail_terms);
            emailContactText = v.findViewById(R.id.textview_contactemail_terms);
            agree_layout = v.findViewById(R.id.agree_layout);
            back_layout = v.findViewById(R.id.back_layout);
            TextView alreadyIxdadexLink = v.findViewById(R.id.link_already_ixdadex);

            // LinkMovementMethod makes the HTML links in the terms texts tappable.
            eulaTermsText.setMovementMethod(LinkMovementMethod.getInstance());
            HipaaTermsText.setMovementMethod(LinkMovementMethod.getInstance());
            dataSharingTermsText.setMovementMethod(LinkMovementMethod.getInstance());
            MarketingTermsText.setMovementMethod(LinkMovementMethod.getInstance());
            emailContactText.setMovementMethod(LinkMovementMethod.getInstance());
            bindCheckBox(eulaCheckbox, eulaTermsText, v.findViewById(R.id.eula_terms_layout));
            bindCheckBox(HipaaCheckbox, HipaaTermsText, v.findViewById(R.id.hipaa_terms_layout));
            bindCheckBox(dataSharingCheckbox, dataSharingTermsText, v.findViewById(R.id.datasharing_terms_layout));
            bindCheckBox(MarketingCheckbox, MarketingTermsText, v.findViewById(R.id.marketing_consent_layout));
            bindCheckBox(emailContactCheckbox, emailContactText, v.findViewById(R.id.mailing_consent_layout));
            // The already-have-an-account link shows only for the have-a-code entry.
            alreadyIxdadexLink.setVisibility(fromHaveACode ? View.VISIBLE : View.GONE);

            // emailContactCheckbox always feeds ixdadexConsent. Only with MOCK_PAYMENTS does
            // MarketingCheckbox set initialIxdadexOptin. Otherwise initialIxdadexOptin keeps its
            // current value, and analytics gets the data-sharing box instead.
            agree_layout.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    CompoundButton contactCheckbox;
                    CompoundButton optinCheckbox;
                    if (BuildConfig.MOCK_PAYMENTS) {
                        contactCheckbox = emailContactCheckbox;
                        optinCheckbox = MarketingCheckbox;
                        AnalyticsTracker.trackTermsOfServiceNext(optinCheckbox.isChecked());
                    } else {
                        contactCheckbox = emailContactCheckbox;
                        AnalyticsTracker.trackTermsOfServiceNext(dataSharingCheckbox.isChecked());
                        optinCheckbox = null;
                    }
                    onboardActivity().ixdadexConsent = contactCheckbox.isChecked();
                    Logger2.debug("user agreed: ixdadex consent is %s", optinCheckbox);
                    if (optinCheckbox != null) {
                        Logger2.debug("user agreed: ixdadex consent is %b", optinCheckbox.isChecked());
                        onboardActivity().initialIxdadexOptin = optinCheckbox.isChecked();
                    }
                    onUserAgreed();
                }
            });

            if (BuildConfig.MOCK_PAYMENTS) {
                v.findViewById(R.id.textview_ixdadex_info).setVisibility(View.GONE);
            }

            back_layout.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    getParentFragmentManager().popBackStackImmediate();
                }
            });
            alreadyIxdadexLink.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    if (getActivity() != null) {
                        onboardActivity().showLoginScreen();
                    }
                }
            });
            return v;
        }

        /**
         * Suppresses in-app messages while the terms are shown. The empty name means no event is
         * logged or triggered. The base onResume also runs refreshView.
         */
        @Override
        public void onResume() {
            super.onResume();
            updateInAppMessaging(true, "");
        }

        @Override
        public void onStart() {
            // While the country is unknown, the view is hidden and a progress dialog shown while
            // the country endpoint is asked. The reply sets inCountry, and refreshView makes the
            // view visible again. A failed request shows a non-cancelable dialog whose button
            // finishes the activity. Once inCountry is true, the view is refreshed at once.
            super.onStart();
            active = true;
            if (!onboardActivity().inCountry) {
                onboardActivity().showProgressDialog(getString(R.string.save_account_info));
                getView().setVisibility(View.INVISIBLE);
                Request request = new Request.Builder().url(ServerUrls.getKardiaV1Url() + "/country/us").build();
                onboardActivity().getApiService().httpClient().newCall(request).enqueue(new MainThreadCallback() {
                    private void onDismissClicked(View v) {
                        TermsFragment.this.onboardActivity().finish();
                    }

                    @Override
                    public void onError(Call call, IOException e, String errorBody) {
                        // active and getView guard against a fragment that stopped or lost its
                        // view while the request ran.
                        if (TermsFragment.this.active && TermsFragment.this.getView() != null) {
                            ActionDialogFragment2 dialogFragment = new ActionDialogFragment2();
                            dialogFragment.setCancelable(false);
                            dialogFragment.setClickListener(this::onDismissClicked);
                            dialogFragment.show(TermsFragment.this.onboardActivity().getSupportFragmentManager(), "No Network Connection");
                            return;
                        }
                        Logger2.debug("Terms Fragment was no longer started.  Will not respond to callbacks");
                    }

                    @Override
                    public void onSuccess(Call call, okhttp3.Response response, String body) throws IOException {
                        if (TermsFragment.this.active && TermsFragment.this.getView() != null) {
                            // A false reply leaves inCountry false, so the next onStart asks
                            // again.
                            TermsFragment.this.onboardActivity().inCountry = JsonNavigator.parse(body).getBooleanValue("inCountry");
                            TermsFragment.this.refreshView();
                            TermsFragment.this.onboardActivity().hideProgressDialog();
                            return;
                        }
                        Logger2.debug("Terms Fragment was no longer started.  Will not respond to callbacks");
                    }
                });
            } else {
                refreshView();
                onboardActivity().hideProgressDialog();
            }
        }

        @Override
        public void onStop() {
            active = false;
            super.onStop();
        }

        /**
         * For the have-a-code entry, a snackbar inside the terms layout shows the code
         * subscription message.
         */
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            if (fromHaveACode) {
                ConstraintLayout clParent = view.findViewById(R.id.cl_parent_have_a_code);
                CustomSnackbar.Companion.makeCustomColor(ContextCompat.getDrawable(requireContext(), R.drawable.ic_upper_q), getString(R.string.kardia_code_to_kc_subscription_message), null,
                        null, clParent, R.color.snackbar_background).show();
            }
        }

        /**
         * An empty messageName only sets suppression. A non-empty name is also logged as an
         * analytics event and fired as an in-app trigger.
         */
        public void updateInAppMessaging(boolean suppressed, String messageName) {
            FirebaseInAppMessaging.getInstance().setMessagesSuppressed(suppressed);
            if (!messageName.equals("")) {
                FirebaseAnalytics.getInstance(requireContext()).logEvent(messageName, null);
                FirebaseInAppMessaging.getInstance().triggerEvent(messageName);
            }
        }

        /**
         * With a stored account: if userProfile was null and the reloaded profile has an email,
         * the account is removed and the activity finishes. Otherwise routing goes through
         * routeFromAuth. With no account, CreateAccountFragment opens.
         */
        protected void onUserAgreed() {
            Logger2.debug("userAgreed: base method called.  Routing");
            AccountHelper.findAccount(getActivity());
            if (AccountHelper.hasAccount(getActivity())) {
                if (onboardActivity().userProfile == null) {
                    onboardActivity().loadUserAndCredentials();
                    if (onboardActivity().userProfile != null && !TextUtils.isEmpty(onboardActivity().userProfile.email)) {
                        AliveECGApp.removeAccount(onboardActivity());
                        Toast.makeText(getContext(), getString(R.string.invalid_authentication_token), Toast.LENGTH_SHORT).show();
                        onboardActivity().finishWithResult();
                        return;
                    }
                }
                onboardActivity().routeFromAuth();
            } else {
                Logger2.debug("userAgreed: showing Create Account");
                onboardActivity().showFragment(new CreateAccountFragment(), "base");
            }
        }
    }

    /**
     * Asks for the password to merge accounts. It is reached from routeFromAuth or
     * completeMigration.
     */
    public static class AccountMergeFragment extends BaseOnboardFragment {
        View mergeButton;
        View forgotPasswordButton;
        EditText passwordField;
        private ProgressDialog dialog;
        private Disposable disposable;

        /**
         * Replaces any open progress dialog and puts the access token into the shared token store,
         * so the API calls carry it. It then sends the typed password through fetchUserProfiles
         * and delivers results on the main thread.
         */
        private void startMerge() {
            String password = passwordField.getText().toString();
            Logger2.debug("Starting account merge");
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = AppUtils.createProgressDialog(getActivity());
            onboardActivity().authToken.setToken(onboardActivity().accessToken);
            disposable = Observable.just(password).compose(WebAppService.WebAppHelpers::fetchUserProfiles)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onMergeSuccess, this::onMergeError, this::onMergeComplete);
        }

        private void onMergeDialogDismiss(DialogInterface dialogInterface, int which) {
            onboardActivity().showFragment(new ProfileDetailsFragment(), "profile");
        }

        /**
         * Saves the returned profile and shows a success message whose OK opens the profile form.
         * onMergeComplete closes the progress dialog.
         */
        private void onMergeSuccess(UserProfile newUser) throws Exception {
            Logger2.debug("Merge success! acceptedIxdadexTos: %b | isFirstIxdadexLogin: %b | contactConsent: %b | initialIxdadexOptin: %b | isExistingKardiaUser %b",
                    newUser.acceptedIxdadexTos, newUser.isFirstIxdadexLogin, newUser.contactConsent, newUser.initialIxdadexOptin, newUser.isExistingKardiaUser);
            newUser.save();
            MessageDialog2 alert = MessageDialog2.create(getActivity(), R.string.ixdadex_merge_success_title, R.string.ixdadex_merge_success_text,
                    AlertIconStyle.icon_default, R.drawable.ic_ixdadex, R.string.ok, this::onMergeDialogDismiss);
            alert.setMessage(Html.fromHtml(getString(R.string.ixdadex_merge_success_text)));
            alert.show();
        }

        /**
         * Any 4xx reply is reported as a wrong password. Other failures, network ones included,
         * show the reminder text. The progress dialog is closed either way.
         */
        private void onMergeError(Throwable err) throws Exception {
            Logger2.error(err, "Could not merge accounts");
            int message = R.string.password_reminder_info;
            if (err instanceof HttpException) {
                Response<?> result = ((HttpException) err).response();
                if (result != null && result.code() >= 400 && result.code() < 500) {
                    message = R.string.password_incorrect;
                }
            }
            AppUtils.showErrorDialog(getActivity(), getString(message), null);
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }

        private void onMergeComplete() throws Exception {
            Logger2.debug("POST/merge completed successfully");
            disposable = null;
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }

        /**
         * Key-up events are consumed with no action, so a hardware Enter merges once. With an
         * empty password, false lets the default handling run.
         */
        private boolean onMergeEditorAction(TextView v, int actionId, KeyEvent event) {
            if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
            if (!TextUtils.isEmpty(passwordField.getText())) {
                startMerge();
                return true;
            }
            return false;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.onboard_merge_fragment2, container, false);
            mergeButton = v.findViewById(R.id.merge_button);
            forgotPasswordButton = v.findViewById(R.id.forgot_password_button);
            passwordField = v.findViewById(R.id.password_field);

            // Opens the reset dialog for the logged-in email with the "force kardia" flag set. An
            // empty email throws IllegalStateException instead of opening the dialog.
            forgotPasswordButton.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    String email = onboardActivity().userProfile.email;
                    EmailEntryDialogFragment emailDialog = new EmailEntryDialogFragment();
                    if (TextUtils.isEmpty(email)) {
                        throw new IllegalStateException("Did not have email for logged-in user to merge.  This should be very deeply unlikely");
                    }
                    Bundle args = new Bundle();
                    args.putString("email", email);
                    args.putBoolean("force kardia", true);
                    emailDialog.setArguments(args);
                    emailDialog.show(getChildFragmentManager(), "reset password from merge");
                }
            });
            passwordField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Merge is enabled only while the password is non-empty. The layout's initial
                    // state applies until the first edit.
                    mergeButton.setEnabled(!TextUtils.isEmpty(s));
                }
            });
            passwordField.setOnEditorActionListener(this::onMergeEditorAction);
            mergeButton.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    startMerge();
                }
            });
            return v;
        }

        /**
         * Pausing disposes the merge request, so its callbacks do not run after the screen leaves
         * the foreground.
         */
        @Override
        public void onPause() {
            super.onPause();
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
                disposable = null;
            }
        }
    }

    /**
     * Terms screen for users moving onto the service. It always shows the wording and consent rows
     * used under MOCK_PAYMENTS, posts acceptance to the server, and then goes on to merge or
     * profile.
     */
    public static class MigrationTermsFragment extends TermsFragment {
        TextView titleText;
        TextView subtitleText;
        View agreeContainer;
        private Disposable disposable;

        /**
         * acceptedIxdadexTos and initialIxdadexOptin are set locally only after the server has
         * accepted them. The merge branch uses the same condition as the first case in
         * routeFromAuth. Without a profile, this screen is replaced by account creation.
         */
        private void completeMigration() {
            if (onboardActivity().userProfile != null) {
                onboardActivity().userProfile.acceptedIxdadexTos = true;
                onboardActivity().userProfile.initialIxdadexOptin = onboardActivity().initialIxdadexOptin;
                UserProfile newUser = onboardActivity().userProfile;
                Logger2.debug("userAgreed(): Profile\n%s", newUser);
                if (!newUser.isIxdadex && newUser.isFirstIxdadexLogin && newUser.isExistingKardiaUser) {
                    Logger2.debug("userAgreed: Must show user merge flow");
                    onboardActivity().showFragment(new AccountMergeFragment(), "merge");
                } else {
                    Logger2.debug("userAgreed: Terms accepted.  Going to Profile");
                    onboardActivity().openProfileOrSync();
                }
            } else {
                getParentFragmentManager().popBackStackImmediate();
                onboardActivity().showFragment(new CreateAccountFragment(), "base");
            }
        }

        /**
         * Blocking post with the activity's token, run on io from onUserAgreed.
         */
        private JsonObject postUserChanges(JSONArray array) throws Exception {
            return onboardActivity().getApiService().postChanges(onboardActivity().accessToken, array, null, null, 0L);
        }

        /**
         * Runs on the main thread after the post. ignoreElements drops the server reply, so only
         * success moves on.
         */
        private void onUserChangesSaved() throws Exception {
            Logger2.debug("Successfully updated accepted_ixdadex_tos");
            onboardActivity().hideProgressDialog();
            completeMigration();
        }

        /**
         * The user stays on the migration terms and can tap Agree again to post once more.
         */
        private void onUserChangesError(Throwable error) throws Exception {
            Logger2.error(error, "Was unable to POST user changes");
            onboardActivity().hideProgressDialog();
            AppDialogs.showNetworkError(getActivity());
        }

        /**
         * Needs a non-null userProfile. The marketing row is hidden when the profile already has
         * initialIxdadexOptin.
         */
        @Override
        protected void refreshView() {
            eulaTermsText.setText(FragmentUrlSpan.replaceUrlSpans(onboardActivity(), Html.fromHtml(getString(R.string.text_eula_terms_Mock))));
            HipaaTermsText.setText(FragmentUrlSpan.replaceUrlSpans(onboardActivity(), Html.fromHtml(getString(R.string.text_hipaa_Mock))));
            dataSharingTermsText.setText(FragmentUrlSpan.replaceUrlSpans(onboardActivity(), Html.fromHtml(getString(R.string.text_ixdadex_terms_Mock))));
            MarketingTermsText.setText(FragmentUrlSpan.replaceUrlSpans(onboardActivity(), Html.fromHtml(getString(R.string.text_ixdadex_marketing_opt_in))));
            emailContactText.setText(FragmentUrlSpan.replaceUrlSpans(onboardActivity(), Html.fromHtml(getString(R.string.text_ixdadex_mail_contact))));
            getView().findViewById(R.id.marketing_consent_layout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.mailing_consent_layout).setVisibility(View.VISIBLE);
            agree_layout.setEnabled(eulaCheckbox.isChecked() && HipaaCheckbox.isChecked() && dataSharingCheckbox.isChecked());
            Logger2.debug("MigrationToss: InitialIxdadexOptin is %b", onboardActivity().userProfile.initialIxdadexOptin);
            if (onboardActivity().userProfile.initialIxdadexOptin) {
                getView().findViewById(R.id.marketing_consent_layout).setVisibility(View.GONE);
            }
        }

        /**
         * Reuses the parent's layout and listeners, then replaces the header and info text. It
         * makes visible the info view that the parent hides under MOCK_PAYMENTS.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = super.onCreateView(inflater, container, savedInstanceState);
            titleText = v.findViewById(R.id.textview_header_ixdadex);
            subtitleText = v.findViewById(R.id.textview_ixdadex_info);
            agreeContainer = v.findViewById(R.id.agree_layout);
            titleText.setText(R.string.migration_header);
            subtitleText.setText(R.string.migration_info);
            subtitleText.setVisibility(View.VISIBLE);
            return v;
        }

        /**
         * Disposes a pending acceptance post when the screen pauses, so its callbacks do not run
         * afterwards.
         */
        @Override
        public void onPause() {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            super.onPause();
        }

        /**
         * Posts accepted_ixdadex_tos true plus contact_consent and initial_ixdadex_optin, each stamped
         * with the current time in whole seconds (1700000000123 ms gives 1700000000). Any pending
         * post is disposed first, so only the last tap's request completes. Without a profile, the
         * post is skipped.
         */
        @Override
        protected void onUserAgreed() {
            Logger2.debug("userAgreed: MigrationToss called");
            if (onboardActivity().userProfile != null) {
                JSONArray array = new JSONArray();
                JSONObject tos = new JSONObject();
                CompoundButton contactCheckbox = emailContactCheckbox;
                CompoundButton optinCheckbox = MarketingCheckbox;
                onboardActivity().ixdadexConsent = contactCheckbox.isChecked();
                Logger2.debug("user agreed: ixdadex consent is %s", optinCheckbox);
                if (optinCheckbox != null) {
                    Logger2.debug("user agreed: ixdadex consent is %b", optinCheckbox.isChecked());
                    onboardActivity().initialIxdadexOptin = optinCheckbox.isChecked();
                }
                try {
                    long currentTime = System.currentTimeMillis() / 1000L;
                    tos.put("value", true);
                    tos.put("timestamp", currentTime);
                    tos.put("field", "accepted_ixdadex_tos");
                    array.put(tos);
                    JSONObject contactPref = new JSONObject();
                    contactPref.put("timestamp", currentTime);
                    contactPref.put("value", contactCheckbox.isChecked());
                    contactPref.put("field", "contact_consent");
                    array.put(contactPref);
                    if (optinCheckbox != null) {
                        JSONObject initialIxdadex = new JSONObject();
                        initialIxdadex.put("timestamp", currentTime);
                        initialIxdadex.put("value", optinCheckbox.isChecked());
                        initialIxdadex.put("field", "initial_ixdadex_optin");
                        array.put(initialIxdadex);
                    }
                    onboardActivity().showProgressDialog(getString(R.string.save_account_info));
                    if (disposable != null && !disposable.isDisposed()) {
                        disposable.dispose();
                    }
                    disposable = Flowable.fromCallable(() -> postUserChanges(array))
                            .ignoreElements()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::onUserChangesSaved, this::onUserChangesError);
                } catch (JSONException e) {
                    onboardActivity().hideProgressDialog();
                    Logger2.error(e, "Could not form user changes array for accepting TOS");
                    FirebaseCrashlytics.getInstance().recordException(e);
                    AppDialogs.showGenericError(getActivity());
                }
            } else {
                completeMigration();
            }
        }
    }

    /**
     * Offers a subscription after onboarding. Close finishes with the result, the purchase button
     * opens code redemption, and the coupon button starts the upsell flow. Prices come from the
     * view model's product list.
     */
    public static class KardiaCarePurchaseFragment extends BaseOnboardFragment {
        ImageView upsellClose;
        Button couponButton;
        Button purchaseButton;
        TextView upsellText;
        private PurchaseKCPlanViewModel purchaseViewModel;
        ActivityResultLauncher<Intent> purchaseActivityResultLauncher;

        /**
         * Registered in the constructor because result launchers must be registered before the
         * fragment is created. RESULT_OK from the upsell finishes onboarding.
         */
        public KardiaCarePurchaseFragment() {
            purchaseActivityResultLauncher = registerForActivityResult(new PassThroughIntentContract(), this::onPurchaseResult);
        }

        private void showBasicLayout(View contentView) {
            contentView.findViewById(R.id.cl_upsell_header).setVisibility(View.GONE);
            contentView.findViewById(R.id.cl_kc_card).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.cl_basic_card).setVisibility(View.GONE);
        }

        private void showUpsellLayout(View contentView) {
            contentView.findViewById(R.id.cl_upsell_header).setVisibility(View.GONE);
            contentView.findViewById(R.id.cl_kc_card).setVisibility(View.GONE);
            contentView.findViewById(R.id.cl_basic_card).setVisibility(View.VISIBLE);
        }

        private void onPurchaseResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                onboardActivity().finishWithResult();
            }
        }

        /**
         * Bolds matchedPrice inside priceText and shows the result. Only a match after the first
         * character is styled. With the match at index 0 or not found (index -1), the label keeps
         * its earlier text. For example, "Free for one month" with "month" gives start 13 and end
         * 18. An empty priceText also leaves the label unchanged.
         */
        private void applyPriceText(TextView label, String priceText, String matchedPrice, StyleSpan matchedPriceStyleSpan) {
            if (!priceText.isEmpty()) {
                SpannableStringBuilder textSpannable = new SpannableStringBuilder(priceText);
                int start = priceText.indexOf(matchedPrice);
                int end = matchedPrice.length() + start;
                if (start > 0 && end > 0) {
                    textSpannable.setSpan(matchedPriceStyleSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    label.setText(textSpannable);
                }
            }
        }

        /**
         * Sets the default text first. Then, for active "subscription" products, it takes the
         * annual price through getPrice and the monthly price as-is; the currency of the
         * last matched product wins. With no currency, the default text stays. An unknown currency
         * code makes Currency.getInstance throw, and the default text is restored.
         */
        private void updatePrices(List<Product> pList) {
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            applyPriceText(upsellText, getString(R.string.subscription_free_mo), getString(R.string.monthly), boldSpan);
            if (pList != null) {
                try {
                    String monthly = getString(R.string.amount_placeholder_monthly);
                    String annual = getString(R.string.amount_placeholder_annual);
                    String currency = null;
                    for (Product p : pList) {
                        if (p != null && p.isActive() != null && p.isActive() && p.getProductType() != null && p.getProductType().equals("subscription") && p.getProductID() != null && p.getAmount() != null) {
                            CarePurchase.Pricing pricing = CarePurchase.pricing;
                            if (pricing.findPaymentType(p.getProductID()) == CarePurchase.PaymentType.PAYMENT_ANNUAL) {
                                annual = ViewUtils.INSTANCE.formatTwoDecimals(purchaseViewModel.getPrice(p));
                                currency = p.getCurrency();
                            } else if (pricing.findPaymentType(p.getProductID()) == CarePurchase.PaymentType.PAYMENT_MONTHLY) {
                                monthly = ViewUtils.INSTANCE.formatTwoDecimals(p.getAmount());
                                currency = p.getCurrency();
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(currency)) {
                        String symbol = Currency.getInstance(currency).getSymbol();
                        getString(R.string.free_then_mo, symbol + monthly);
                        CardTypeResolver cardTypeResolver = CardTypeResolver.INSTANCE;
                        // KARDIA_CARD and AIV2 both use the hardware yearly wording with monthly
                        // and then annual prices. Other card types use the default wording.
                        if (cardTypeResolver.getCardType() == CardTypeResolver.CardType.KARDIA_CARD) {
                            String upSellMessage = getString(R.string.hardware_year_upsell, getString(R.string.monthly_then_annual_fallback, symbol + monthly, symbol + annual));
                            upsellText.setText(AppUtils.formatBoldHtml(upSellMessage));
                        } else if (cardTypeResolver.getCardType() == CardTypeResolver.CardType.AIV2) {
                            String upSellMessage = getString(R.string.hardware_year_upsell, getString(R.string.monthly_then_annual_fallback, symbol + monthly, symbol + annual));
                            upsellText.setText(AppUtils.formatBoldHtml(upSellMessage));
                        } else {
                            String message = getString(R.string.default_sub_upsell, symbol + monthly, symbol + annual);
                            upsellText.setText(message);
                        }
                    }
                } catch (Exception e) {
                    Logger2.exception(e);
                    applyPriceText(upsellText, getString(R.string.subscription_free_mo), getString(R.string.monthly), boldSpan);
                }
            }
        }

        /**
         * BASIC shows the basic card, while AIV2 and KARDIA_CARD show the KardiaCare card, and the
         * header is hidden in both cases. Other types only log a warning and keep the inflated
         * layout.
         */
        private void showCountryLayout(CardTypeResolver.CardType cardType, View contentView) {
            switch (cardType) {
                case BASIC:
                    showUpsellLayout(contentView);
                    break;
                case AIV2:
                case KARDIA_CARD:
                    showBasicLayout(contentView);
                    break;
                default:
                    Logger2.warnMessage("KardiaCarePurchase: Country case unexpected");
                    break;
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View content = inflater.inflate(R.layout.kc_purchase_fragment2, container, false);
            upsellText = content.findViewById(R.id.upsell_terms);
            couponButton = content.findViewById(R.id.coupon_code_button);
            purchaseButton = content.findViewById(R.id.purchase_button);
            couponButton.setText(getString(R.string.have_coupon_btn));
            purchaseButton.setText(getString(R.string.to_cc4l_btn));
            showCountryLayout(CardTypeResolver.INSTANCE.getCardType(), content);
            // Products arrive through LiveData observed with the activity as owner.
            // loadSubscriptionTypes starts the load, and each emitted list runs updatePrices
            // again.
            purchaseViewModel = new ViewModelProvider(this).get(PurchaseKCPlanViewModel.class);
            purchaseViewModel.getProductsLive().observe(requireActivity(), this::updatePrices);
            purchaseViewModel.loadSubscriptionTypes();
            upsellClose = content.findViewById(R.id.close_button);
            upsellClose.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    onboardActivity().finishWithResult();
                }
            });
            purchaseButton.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    onboardActivity().launchKardiaConnectCode();
                }
            });
            couponButton.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    UpSellNavigator.INSTANCE.startUpSell(KardiaCarePurchaseFragment.this.getContext(), purchaseActivityResultLauncher, null, false, null, 0L, "KardiaCare Onboarding Upsell");
                }
            });
            return content;
        }
    }

    /**
     * Lets the user choose between the standard app and a subscription upsell. The two radio
     * buttons clear each other, and Continue follows the checked one or does nothing when neither
     * is checked. The plan text is rebuilt from each products list.
     */
    public static class ChooseExperienceFragment extends BaseOnboardFragment {
        private AppCompatRadioButton standardRadioButton;
        private AppCompatRadioButton upsellRadioButton;
        private ConstraintLayout upsellCardLayout;
        private AppCompatImageView shieldImageView;
        ActivityResultLauncher<Intent> upSellActivityResultLauncher;

        /**
         * Registered in the constructor so the launcher exists before the fragment is created.
         * RESULT_OK from the upsell finishes onboarding.
         */
        public ChooseExperienceFragment() {
            upSellActivityResultLauncher = registerForActivityResult(new PassThroughIntentContract(), this::onUpsellResult);
        }

        /**
         * isKardiaCareOnly selects the yearly wording. The plan text is bold unless neither the
         * promotion nor that mode applies.
         */
        private void updatePlanText(TextView planTextView, TextView subTitleSubscriptionTextView, List<Product> products) {
            boolean isProdBuild = AppPreferencesActivity.isKardiaCareOnly();
            planTextView.setText(getSubtitleText(products, isProdBuild));
            planTextView.setTypeface(!AppPreferencesActivity.discountPromotionEligible && !isProdBuild ? Typeface.DEFAULT : Typeface.defaultFromStyle(Typeface.BOLD));
            subTitleSubscriptionTextView.setText(getSubTitleSubscriptionText(isProdBuild));
        }

        private void styleStandardOption(boolean isChecked) {
            standardRadioButton.setBackground(ContextCompat.getDrawable(requireContext(), isChecked ? R.drawable.spinner_background : R.drawable.small_shadow));
            standardRadioButton.setTextColor(ContextCompat.getColor(requireContext(), isChecked ? R.color.brand_primary : ThemeColors.text_secondary));
        }

        private void styleUpsellOption(boolean isChecked) {
            upsellCardLayout.setBackground(ContextCompat.getDrawable(requireContext(), isChecked ? R.drawable.spinner_background : R.drawable.small_shadow));
            upsellRadioButton.setTextColor(ContextCompat.getColor(requireContext(), isChecked ? R.color.brand_primary : ThemeColors.text_secondary));
            shieldImageView.setColorFilter(ContextCompat.getColor(requireContext(), isChecked ? R.color.brand_primary : ThemeColors.text_secondary));
        }

        /**
         * isProduction wins over the promotion flag. With neither, the annual upsell title is
         * used.
         */
        private String getSubTitleSubscriptionText(boolean isProduction) {
            return isProduction ? getString(R.string.kcp_sub_offer_coupon_title) : AppPreferencesActivity.discountPromotionEligible ? getString(R.string.offer_title_discount) : getString(R.string.annual_upsell_title);
        }

        /**
         * Scans active subscription products, and the last annual or monthly match sets the
         * currency. A discount price on either product sets discount_monthly and savings, but only
         * a monthly discount sets the flag. For example, amount 9.99 and discount 4.99 give
         * savings near 5.0, shown rounded as 5. Without a currency the default text stays, and an
         * exception is logged and the default text is returned.
         */
        private String getSubtitlePriceText(List<Product> products) {
            String monthlyPrice = getString(R.string.amount_placeholder_monthly);
            String annualPrice = getString(R.string.amount_placeholder_annual);
            String priceTxt = getString(R.string.offer_title_title_prod_default);
            if (products != null) {
                try {
                    float discount_monthly = 0.0F;
                    String currency = null;
                    int monthly_discount_flag = 0;
                    float savings = 0.0F;
                    for (Product p : products) {
                        if (p != null && p.isActive() != null && p.isActive() && p.getProductType() != null && p.getProductType().equals("subscription") && p.getProductID() != null && p.getAmount() != null) {
                            CarePurchase.Pricing pricing = CarePurchase.pricing;
                            if (pricing.findPaymentType(p.getProductID()) == CarePurchase.PaymentType.PAYMENT_ANNUAL) {
                                annualPrice = ViewUtils.INSTANCE.formatTwoDecimals(p.getAmount());
                                currency = p.getCurrency();
                                if (p.getDiscountPrice() != null) {
                                    discount_monthly = p.getDiscountPrice();
                                    savings = p.getAmount() - p.getDiscountPrice();
                                }
                            } else if (pricing.findPaymentType(p.getProductID()) == CarePurchase.PaymentType.PAYMENT_MONTHLY) {
                                monthlyPrice = ViewUtils.INSTANCE.formatTwoDecimals(p.getAmount());
                                currency = p.getCurrency();
                                if (p.getDiscountPrice() != null) {
                                    discount_monthly = p.getDiscountPrice();
                                    savings = p.getAmount() - p.getDiscountPrice();
                                    monthly_discount_flag = 1;
                                }
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(currency)) {
                        String symbol = Currency.getInstance(currency).getSymbol();
                        String monthlyWithSymbol = symbol + monthlyPrice;
                        String annualWithSymbol = symbol + annualPrice;
                        // With the promotion, a monthly discount uses the nine-month wording with
                        // square brackets stripped. Otherwise the discount text without it is
                        // used, and without the promotion the plain monthly and annual prices are
                        // shown.
                        priceTxt = AppPreferencesActivity.discountPromotionEligible
                                ? monthly_discount_flag != 0
                                ? getString(R.string.offer_title_title_prod, symbol + discount_monthly, symbol + Math.round(savings) + getString(R.string.nine_months)).replaceAll("[\\[\\]]", "")
                                : getString(R.string.offer_title_title_prod_no_hype, symbol + discount_monthly, symbol + Math.round(savings))
                                : getString(R.string.offer_title_title_default, monthlyWithSymbol, annualWithSymbol);
                    }
                } catch (Exception e) {
                    Logger2.exception(e);
                }
            }
            return priceTxt;
        }

        /**
         * isProduction shows the yearly text with the current year instead of prices.
         */
        private String getSubtitleText(List<Product> products, boolean isProduction) {
            if (isProduction) {
                return getString(R.string.wind_up_text_format, AppUtils.getCurrentYear());
            }
            return getSubtitlePriceText(products);
        }

        private void onUpsellResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                onboardActivity().finishWithResult();
            }
        }

        /**
         * Checking one radio clears the other. The cleared radio fires its own listener, which
         * restyles it as unchecked.
         */
        private void onUpsellChecked(CompoundButton buttonView, boolean isChecked) {
            styleUpsellOption(isChecked);
            if (isChecked) {
                standardRadioButton.setChecked(false);
            }
        }

        private void onStandardChecked(CompoundButton buttonView, boolean isChecked) {
            styleStandardOption(isChecked);
            if (isChecked) {
                upsellRadioButton.setChecked(false);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_choose_experience, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The stored profile decides which rows show: the card row, or the reporting text when
            // the user has no card.
            UserProfile config = UserProfile.load();
            upsellRadioButton = view.findViewById(R.id.rb_upsell);
            standardRadioButton = view.findViewById(R.id.rb_normal);
            upsellCardLayout = view.findViewById(R.id.cl_upsell);
            shieldImageView = view.findViewById(R.id.shield);
            TextView annualPlanText = view.findViewById(R.id.tv_plan_text);
            ImageView cardContainsImage = view.findViewById(R.id.iv_card_contains);
            TextView cardContainsText = view.findViewById(R.id.tv_card_contains);
            ImageView appContainsImage = view.findViewById(R.id.iv_kc_mobile);
            TextView appContainsText = view.findViewById(R.id.tv_kc_mobile);
            TextView subtitleSubscription = view.findViewById(R.id.tv_oneTimeCharge_text_description);
            cardContainsText.setText(getString(R.string.sub_info, AppUtils.getFormattedDate()));

            // A user with a device but no card in the subscription loses the card row. A user with
            // no device sees the reporting text and no card row.
            if (config.userHasKardiaCard && !config.subscriptionHasKardiaCard) {
                cardContainsImage.setVisibility(View.GONE);
                cardContainsText.setVisibility(View.GONE);
            } else if (!config.userHasKardiaCard) {
                appContainsImage.setImageResource(R.drawable.ic_health_sync);
                appContainsText.setText(R.string.reporting_analysis);
                cardContainsImage.setVisibility(View.GONE);
                cardContainsText.setVisibility(View.GONE);
            }
            upsellRadioButton.setOnCheckedChangeListener(this::onUpsellChecked);
            standardRadioButton.setOnCheckedChangeListener(this::onStandardChecked);
            view.findViewById(R.id.btn_upell).setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    UpSellNavigator.INSTANCE.startUpSell(ChooseExperienceFragment.this.getContext(), upSellActivityResultLauncher, null, false, null, 0L, "KardiaCare Onboarding Upsell");
                }
            });
            view.findViewById(R.id.btn_redeem_code).setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    onboardActivity().launchKardiaConnectCode();
                }
            });
            // Continue starts the upsell when that radio is checked and finishes when standard is
            // checked. With neither checked it does nothing.
            view.findViewById(R.id.btn_cont).setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    if (upsellRadioButton.isChecked()) {
                        UpSellNavigator.INSTANCE.startUpSell(ChooseExperienceFragment.this.getContext(), upSellActivityResultLauncher, null, false, null, 0L, "KardiaCare Onboarding Upsell");
                    } else if (standardRadioButton.isChecked()) {
                        onboardActivity().finishWithResult();
                    }
                }
            });
            PurchaseKCPlanViewModel planViewModel = new ViewModelProvider(this).get(PurchaseKCPlanViewModel.class);
            planViewModel.getProductsLive().observe(requireActivity(), list -> updatePlanText(annualPlanText, subtitleSubscription, list));
            planViewModel.loadSubscriptionTypes();
        }
    }

    /**
     * Plays the completion animation while it fetches the user id, and goes to routeToNextStep
     * once both have finished. Its view creation also resets several welcome and tutorial
     * preferences.
     */
    public static class ProfileCompleteFragment extends BaseOnboardFragment {
        private LottieAnimationView animationStart;
        /**
         * Set once the user-id request ends, whether it succeeded or failed.
         */
        private boolean userProfileDone = false;
        private Disposable disposable;

        private static void logUserProfileError(Throwable error) throws Exception {
            Logger2.errorMessage("FragProfileComplete: Error in getting userProfile from On-boarding");
        }

        /**
         * A response updates the stored profile from its body and saves it. A null result or
         * response skips the update but still counts as done.
         */
        private void onUserIdResult(retrofit2.adapter.rxjava2.Result<UserId> userIdResult) throws Exception {
            Logger2.debug("FragProfileComplete: Got userIdResult from backend: %s", userIdResult);
            if (userIdResult != null && userIdResult.response() != null) {
                new UserProfile().load().updateFromUserId(userIdResult.response().body()).save();
            }
            markUserProfileDone();
        }

        private void onUserIdError(Throwable error) throws Exception {
            Logger2.error(error, "FragProfileComplete: Error in getting userProfile from On-boarding");
            markUserProfileDone();
        }

        /**
         * If the user id arrives after the animation has ended, this goes on to the next step; if
         * it arrived first, onAnimationEnd does. A failed request still counts as done.
         */
        private void markUserProfileDone() {
            userProfileDone = true;
            // Proceed only after both the animation and the user profile request are done
            if (animationStart != null && !animationStart.isAnimating()) {
                onboardActivity().routeToNextStep();
            }
        }

        /**
         * Sets the onboarding preferences each time the view is created. The user-id request and
         * the animation listener are set up only when the animation view exists.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View profileCompleteView = inflater.inflate(R.layout.fragment_profile_complete2, container, false);
            animationStart = profileCompleteView.findViewById(R.id.animationStart);
            AppPreferencesActivity.setAppBooleanSetting("save is on board screen", true);
            AppPreferencesActivity.setWelcomeToKardia(onboardActivity(), false);
            AppPreferencesActivity.setWelcomeToKardiaPlus(onboardActivity(), false);
            AppPreferencesActivity.setSeenHelpTutorial(onboardActivity(), false);
            AppPreferencesActivity.setUserOnboard(true);
            AppPreferencesActivity.setShownWelcomeToKcht(false);
            if (animationStart != null) {
                // The request runs on io and delivers on the main thread. An error is logged in
                // doOnError and again in onUserIdError, and still counts as done.
                disposable = WebAppService.getInstance().getUserProfile()
                        .doOnError(ProfileCompleteFragment::logUserProfileError)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onUserIdResult, this::onUserIdError);
                animationStart.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Logger2.debug("FragProfileComplete: animation completed");
                        // Progress 0.9 leaves the animation on a frame near its end.
                        animationStart.setProgress(0.9F);
                        if (userProfileDone) {
                            onboardActivity().routeToNextStep();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Starts a product load while the animation plays, before the purchase
                        // screens that may follow.
                        PaymentInformationRepository.INSTANCE.observeProducts().subscribe();
                    }
                });
            }
            return profileCompleteView;
        }

        /**
         * Disposes the user-id request so that a late reply does not route after the view is gone.
         */
        @Override
        public void onDestroyView() {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            super.onDestroyView();
        }
    }

    /**
     * Collects email, password, confirmation and country, plus Brazilian terms when BR is chosen.
     * Continue is enabled when the password meets all four rules, a real country is chosen and,
     * for BR, the terms are ticked. submit checks the email and matching passwords and points EU
     * countries at an EU server. createAccount then posts the account, and completion opens the
     * profile form.
     */
    public static class CreateAccountFragment extends BaseOnboardFragment {

        /**
         * One value per password rule. A password is valid only when all four are present.
         */
        enum PasswordRequirement {
            AT_LEAST_NUMBER_OF_CHARACTERS_AND_NO_SPACE,
            AT_LEAST_ONE_UPPER_CASE_LETTER,
            AT_LEAST_ONE_LOWER_CASE_LETTER,
            AT_LEAST_ONE_NUMBER
        }

        private Spinner serverSpinner;
        private EditText emailEditText;
        private TextInputEditText passwordEditText;
        private TextInputEditText passwordConfirmEditText;
        private TextInputLayout passwordTextInputLayout;
        private TextInputLayout passwordConfirmTextInputLayout;
        private Spinner countrySpinner;
        private Button continueButton;
        private TextView requirementLengthTextView;
        private TextView errorTextView;
        private TextView requirementUpperCaseTextView;
        private TextView requirementLowerCaseTextView;
        private TextView requirementNumberTextView;
        private ImageView passwordErrorImageView;
        private TextView passwordErrorTextView;
        private TextView loginTextView;
        private ImageView backButton;
        private ImageView errorIconImageView;
        private CheckBox brTermsCheckbox;
        private Group brTermsGroup;
        private Group passwordRulesGroup;
        private Disposable disposable;
        /**
         * Localized country list. setupCountrySpinner inserts a placeholder with an empty code at
         * index 0, so spinner positions match list indexes and the placeholder never counts as a
         * choice.
         */
        private ArrayList<AliveAccountActivity.Country> COUNTRIES = AliveAccountActivity.Country.getLocalizedCountries();

        /**
         * isPasswordValid also refreshes the rule icons, so every call redraws them.
         */
        private void updateContinueButton() {
            boolean passwordValid = isPasswordValid();
            boolean termsAccepted = isTermsAccepted();
            boolean countrySelected = isCountrySelected();
            continueButton.setEnabled(passwordValid && termsAccepted && countrySelected);
        }

        private String[] toCountryNames(List<AliveAccountActivity.Country> countries) {
            String[] countryNames = new String[countries.size()];
            for (int i = 0; i < countries.size(); i++) {
                countryNames[i] = countries.get(i).name;
            }
            return countryNames;
        }

        private String getEmailText() {
            CharSequence text = emailEditText.getText();
            if (TextUtils.isEmpty(text)) {
                return null;
            }
            return text.toString();
        }

        private String getPasswordText() {
            CharSequence text = passwordEditText.getText();
            if (TextUtils.isEmpty(text)) {
                return null;
            }
            return text.toString();
        }

        /**
         * Length must be 8 to 20 characters, and no space may remain after trimming the ends. "
         * Abcdef1" (8 characters with a leading space) passes the length rule, while "Abc def12"
         * fails it. Upper case, lower case and digit are each checked with an ASCII regex. A null
         * password or a missing view returns an empty list, meaning none met.
         */
        private List<PasswordRequirement> getPasswordRequirementsMet(String password) {
            List<PasswordRequirement> passwordRequirements = new ArrayList<>();
            if (password == null) {
                return passwordRequirements;
            }
            if (getView() == null) {
                return passwordRequirements;
            }
            if (password.length() >= 8 && password.length() <= 20 && !password.trim().contains(" ")) {
                passwordRequirements.add(PasswordRequirement.AT_LEAST_NUMBER_OF_CHARACTERS_AND_NO_SPACE);
            }
            if (password.matches(".*[A-Z].*")) {
                passwordRequirements.add(PasswordRequirement.AT_LEAST_ONE_UPPER_CASE_LETTER);
            }
            if (password.matches(".*[a-z].*")) {
                passwordRequirements.add(PasswordRequirement.AT_LEAST_ONE_LOWER_CASE_LETTER);
            }
            if (password.matches(".*[0-9].*")) {
                passwordRequirements.add(PasswordRequirement.AT_LEAST_ONE_NUMBER);
            }
            return passwordRequirements;
        }

        private void hideGenericErrorLayout() {
            errorIconImageView.setVisibility(View.GONE);
            errorTextView.setVisibility(View.GONE);
        }

        /**
         * Hides the email error, which uses the password error views, and hides the generic error
         * too.
         */
        private void hideEmailError() {
            passwordErrorImageView.setVisibility(View.GONE);
            passwordErrorTextView.setVisibility(View.GONE);
            errorTextView.setVisibility(View.GONE);
            errorIconImageView.setVisibility(View.GONE);
        }

        /**
         * Selecting any entry writes its code to the activity, an empty string for the
         * placeholder. refreshView then updates the Brazil terms and Continue.
         */
        private void setupCountrySpinner() {
            COUNTRIES.add(0, new AliveAccountActivity.Country("", requireContext().getString(R.string.country)));
            ModeSpinnerAdapter spinnerAdapter = new ModeSpinnerAdapter(requireContext(), toCountryNames(COUNTRIES));
            spinnerAdapter.setMode(102);
            spinnerAdapter.setAppearance(101);
            countrySpinner.setAdapter(spinnerAdapter);
            countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    onboardActivity().countryCode = COUNTRIES.get(position).code;
                    refreshView();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        /**
         * A negative position means no selection, and the placeholder's empty code also counts as
         * none.
         */
        private boolean isCountrySelected() {
            if (countrySpinner.getSelectedItemPosition() < 0) {
                return false;
            }
            return !TextUtils.isEmpty(COUNTRIES.get(countrySpinner.getSelectedItemPosition()).code);
        }

        /**
         * Both fields must be non-empty and equal, so two empty fields never match.
         */
        private boolean passwordsMatch() {
            if (!TextUtils.isEmpty(passwordEditText.getText()) && !TextUtils.isEmpty(passwordConfirmEditText.getText())) {
                Editable text = passwordEditText.getText();
                Objects.requireNonNull(text);
                String password = text.toString();
                Editable confirmText = passwordConfirmEditText.getText();
                Objects.requireNonNull(confirmText);
                return password.contentEquals(confirmText.toString());
            }
            return false;
        }

        /**
         * Runs in doOnNext before observeOn, off the main thread. It clears the stored
         * crisis-warning id, debug device and paired address, and sets units only if missing. It
         * also enables EKG storage and marks the sale screen as shown.
         */
        private void applyLoginPrefs(Pair2<String, UserProfile> result) throws Exception {
            AppPreferencesActivity.setLastCrisisWarningShownForBpId(null);
            AppPreferencesActivity.setDebugEkgDevice(DeviceType.UNSPECIFIED);
            AppPreferencesActivity.setPairedTriangleAddress(null);
            onboardActivity().setUnitsFromProfile(result.second);
            AppPreferencesActivity.getDefaultPrefs().edit().putBoolean("disable_ekg_storage", false).apply();
            AppPreferencesActivity.setWhatsNewWelnoNiaSaleShown(true);
        }

        /**
         * Only under MOCK_PAYMENTS. acceptedIxdadexTos is set before the post, and the server's
         * reply is then merged into the new profile.
         */
        private void postConsents(Boolean ixdadexContactConsent, Boolean ixdadexInitialConsent, Pair2<String, UserProfile> result) throws Exception {
            // Only under MOCK_PAYMENTS. acceptedIxdadexTos is set on the new profile before the
            // post. The server's reply is then merged into that profile, and a failure fails the
            // create-account chain.
            if (BuildConfig.MOCK_PAYMENTS) {
                result.second.acceptedIxdadexTos = true;
                JSONArray userUpdatesArray = new JSONArray();
                long currentTime = System.currentTimeMillis() / 1000L;
                JSONObject tos = new JSONObject();
                tos.put("timestamp", currentTime);
                tos.put("value", true);
                tos.put("field", "accepted_ixdadex_tos");
                userUpdatesArray.put(tos);
                if (ixdadexContactConsent != null) {
                    JSONObject contactPref = new JSONObject();
                    contactPref.put("timestamp", currentTime);
                    contactPref.put("value", ixdadexContactConsent);
                    contactPref.put("field", "contact_consent");
                    userUpdatesArray.put(contactPref);
                }
                if (ixdadexInitialConsent != null) {
                    JSONObject initialIxdadex = new JSONObject();
                    initialIxdadex.put("timestamp", currentTime);
                    initialIxdadex.put("value", ixdadexInitialConsent);
                    initialIxdadex.put("field", "initial_ixdadex_optin");
                    userUpdatesArray.put(initialIxdadex);
                }
                JsonObject userJson = onboardActivity().getApiService().postChanges(result.first, userUpdatesArray, null, null, 0L);
                result.second.updateFromJson(userJson);
            }
        }

        /**
         * Runs in onNext on the main thread and only copies the profile and token to the activity.
         * Saving happens in onCreateAccountComplete.
         */
        private void saveProfileLocally(Pair2<String, UserProfile> result) throws Exception {
            onboardActivity().userProfile = result.second;
            onboardActivity().accessToken = result.first;
        }

        /**
         * For a 400, the errors array is scanned. The first email entry's message is shown and
         * ends the scan. A password entry sets the incorrect-password text but the scan goes on,
         * so a later email entry still wins. A parse failure shows the no-network dialog and then
         * the modal with the default text. Any other failure shows the default text.
         */
        private void onCreateAccountError(Throwable err) throws Exception {
            String errorMessage = getString(R.string.account_save_response_error);
            if (err instanceof HttpException) {
                HttpException httpError = (HttpException) err;
                if (httpError.response() != null && httpError.response().code() == 400) {
                    try {
                        JsonObject response = AliveECGApp.getGson().fromJson(new InputStreamReader(httpError.response().errorBody().byteStream()), JsonObject.class);
                        for (JsonElement element : response.get("errors").getAsJsonArray()) {
                            JsonObject errorJson = element.getAsJsonObject();
                            if (errorJson.has("email")) {
                                errorMessage = errorJson.get("email").getAsString();
                                break;
                            }
                            if (errorJson.has("password")) {
                                errorMessage = getString(R.string.password_incorrect);
                            }
                        }
                    } catch (Exception e) {
                        onboardActivity().showNoNetworkDialog();
                        Logger2.error(e, "Some kind of JSON exception caught while trying to parse the error response");
                    }
                }
            }
            onboardActivity().hideProgressDialog();
            onboardActivity().showModalMessage(onboardActivity().getString(R.string.account_create_invalid_title), errorMessage, onboardActivity().getString(R.string.ok));
        }

        /**
         * Sets accountId to the password, then runs resetPreferences, which clears units.
         * applyUnitPreference restores them after the profile is saved, and the profile form opens
         * next.
         */
        private void onCreateAccountComplete(String password) throws Exception {
            Logger2.debug("Create-Account complete: Userdata %s", onboardActivity().userProfile);
            onboardActivity().accountId = password;
            onboardActivity().hideProgressDialog();
            onboardActivity().resetPreferences();
            onboardActivity().saveProfileAndSync();
            onboardActivity().applyUnitPreference(onboardActivity().userProfile);
            onboardActivity().showFragment(new ProfileDetailsFragment(), "profile");
            markWelcomeShown(true);
        }

        private void onBrTermsChecked(CompoundButton buttonView, boolean isChecked) {
            updateContinueButton();
        }

        private void focusConfirmField() {
            passwordConfirmEditText.requestFocus();
        }

        /**
         * Attached to the password field. Gaining focus shows the rules. Losing focus hides them
         * only when the password is valid; if the confirm field now has focus, it asks for focus
         * again 200 ms later, after the layout shift from hiding the rules.
         */
        private void onConfirmFocusChanged(View v, boolean hasFocus) {
            if (hasFocus) {
                passwordRulesGroup.setVisibility(View.VISIBLE);
            } else if (isPasswordValid()) {
                boolean confirmHadFocus = passwordConfirmEditText.hasFocus();
                passwordRulesGroup.setVisibility(View.GONE);
                if (confirmHadFocus) {
                    new Handler().postDelayed(this::focusConfirmField, 200L);
                }
            }
        }

        /**
         * The email check comes first, then the password match, and each stops with its own error.
         * In BETA builds a non-empty server choice is stored. For an EU country, the webapp URL is
         * set to the EU host for the current server type: production, staging, or otherwise
         * development. With no validated network, only the no-network dialog shows.
         */
        private void submit() {
            AppUtils.hideKeyboardAndFocus(onboardActivity().getCurrentFocus(), onboardActivity().buttonspace2);
            hideEmailError();
            String email = getEmailText();
            // Reads the code at the current spinner position. Continue is enabled only when this
            // is a real country.
            String countryCode = COUNTRIES.get(countrySpinner.getSelectedItemPosition()).code;
            if (!AppUtils.isValidEmail(email)) {
                showEmailError();
                return;
            }
            if (!passwordsMatch()) {
                setEndIconVisible(false);
                showGenericError();
                return;
            }
            if (BuildConfig.BETA && serverSpinner.getSelectedItem().toString().length() > 0) {
                String serverUrl = serverSpinner.getSelectedItem().toString().trim();
                AppPreferencesActivity.getDefaultPrefs().edit().putString("app_server", serverUrl).apply();
            }
            if (AppUtils.isEuCountry(countryCode)) {
                if (ServerUrls.isProductionServer()) {
                    ServerUrls.setWebappUrl("https://eu.service.example");
                } else if (ServerUrls.isStagingServer()) {
                    ServerUrls.setWebappUrl("https://eu-staging.service.example");
                } else {
                    ServerUrls.setWebappUrl("https://eu-dev.service.example");
                }
            }
            hideEmailError();
            if (AliveECGApp.isNetworkValidated()) {
                createAccount();
                AppPreferencesActivity.setWhatIsThis(AliveECGApp.getAppContext(), false);
            } else {
                onboardActivity().showNoNetworkDialog();
            }
        }

        private void setBrTermsVisible(boolean visible) {
            brTermsGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        private void setEndIconVisible(boolean visible) {
            passwordConfirmTextInputLayout.setEndIconVisible(visible);
        }

        private void markWelcomeShown(boolean shown) {
            AppPreferencesActivity.setKcMobileWhatsNewShown(shown);
        }

        /**
         * Deactivates the end icon when the field becomes empty and activates it when the first
         * character is typed. Longer edits leave it as it is.
         */
        private void updateEndIcon(TextInputLayout passwordInputLayout, Editable s) {
            if (TextUtils.isEmpty(s)) {
                passwordInputLayout.setEndIconActivated(false);
                passwordInputLayout.refreshEndIconDrawableState();
            }
            if (!TextUtils.isEmpty(s) && s.length() == 1) {
                passwordInputLayout.setEndIconActivated(true);
                passwordInputLayout.refreshEndIconDrawableState();
            }
        }

        /**
         * Compares the activity's country code with BR in any letter case. A null code is not
         * Brazil.
         */
        private boolean isBrazil() {
            return onboardActivity().countryCode != null && onboardActivity().countryCode.equalsIgnoreCase("BR");
        }

        private void showGenericError() {
            errorIconImageView.setVisibility(View.VISIBLE);
            errorTextView.setVisibility(View.VISIBLE);
            passwordConfirmEditText.requestFocus();
        }

        private void showEmailError() {
            passwordErrorTextView.setVisibility(View.VISIBLE);
            passwordErrorImageView.setVisibility(View.VISIBLE);
            emailEditText.requestFocus();
        }

        /**
         * An empty result shows grey icons for every rule. That covers an empty password and also
         * one like "!!!!" that meets none. Otherwise each rule shows green when met and red when
         * not.
         */
        private void updateRuleIcons(List<PasswordRequirement> result) {
            requirementLengthTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(result.isEmpty() ? R.drawable.ic_check_circle_grey_18dp : result.contains(PasswordRequirement.AT_LEAST_NUMBER_OF_CHARACTERS_AND_NO_SPACE) ? R.drawable.ic_check_green_18dp : R.drawable.ic_close_red_18dp, 0, 0, 0);
            requirementUpperCaseTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(result.isEmpty() ? R.drawable.ic_check_circle_grey_18dp : result.contains(PasswordRequirement.AT_LEAST_ONE_UPPER_CASE_LETTER) ? R.drawable.ic_check_green_18dp : R.drawable.ic_close_red_18dp, 0, 0, 0);
            requirementLowerCaseTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(result.isEmpty() ? R.drawable.ic_check_circle_grey_18dp : result.contains(PasswordRequirement.AT_LEAST_ONE_LOWER_CASE_LETTER) ? R.drawable.ic_check_green_18dp : R.drawable.ic_close_red_18dp, 0, 0, 0);
            requirementNumberTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(result.isEmpty() ? R.drawable.ic_check_circle_grey_18dp : result.contains(PasswordRequirement.AT_LEAST_ONE_NUMBER) ? R.drawable.ic_check_green_18dp : R.drawable.ic_close_red_18dp, 0, 0, 0);
        }

        private boolean isPasswordValid() {
            List<PasswordRequirement> metRequirements = getPasswordRequirementsMet(getPasswordText());
            updateRuleIcons(metRequirements);
            return metRequirements.size() == PasswordRequirement.values().length;
        }

        /**
         * Only Brazil needs the extra terms box. Every other country counts as accepted.
         */
        private boolean isTermsAccepted() {
            if (isBrazil()) {
                return brTermsCheckbox.isChecked();
            }
            return true;
        }

        /**
         * applyLoginPrefs and postConsents run in doOnNext before observeOn, on whatever thread
         * createAccount emits on. postConsents makes a blocking postChanges call with the new
         * token. ixdadexConsent and initialIxdadexOptin are primitives boxed here, so they are never
         * null, and both consent entries are always sent under MOCK_PAYMENTS.
         */
        public void createAccount() {
            // ixdadexConsent and initialIxdadexOptin are read from the activity here, so the
            // values ticked on the terms screen are the ones sent.
            onboardActivity().getAuthTokenStore().clear();
            String email = getEmailText();
            String password = getPasswordText();
            String countryCode = onboardActivity().countryCode;
            Boolean contactIxdadex = onboardActivity().ixdadexConsent;
            Boolean optin = onboardActivity().initialIxdadexOptin;
            onboardActivity().showProgressMessage(getString(R.string.account_save_response_loading));
            disposable = WebAppService.WebAppHelpers.createAccount(email, password, countryCode, contactIxdadex, optin)
                    .doOnNext(this::applyLoginPrefs)
                    .doOnNext(result -> postConsents(contactIxdadex, optin, result))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::saveProfileLocally, this::onCreateAccountError, () -> onCreateAccountComplete(password));
        }

        /**
         * Selects the stored country code when it is found, shows the Brazil terms only for BR,
         * and recomputes Continue. It runs on every resume and on each email or password edit.
         */
        @Override
        protected void refreshView() {
            int pos;
            if (onboardActivity().countryCode != null) {
                pos = AliveAccountActivity.Country.indexOfCode(onboardActivity().countryCode, COUNTRIES);
            } else {
                pos = -1;
            }
            if (pos != -1) {
                countrySpinner.setSelection(pos);
            }
            setBrTermsVisible(isBrazil());
            updateContinueButton();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.create_account_fragment, container, false);
            emailEditText = v.findViewById(R.id.email_editText);
            passwordEditText = v.findViewById(R.id.password_editText);
            passwordConfirmEditText = v.findViewById(R.id.password_confirm_editText);
            passwordTextInputLayout = v.findViewById(R.id.password_input_layout);
            passwordConfirmTextInputLayout = v.findViewById(R.id.password_confirm_input_layout);
            errorTextView = v.findViewById(R.id.password_confirm_error_textView);
            errorIconImageView = v.findViewById(R.id.error_icon_imageView);
            passwordRulesGroup = v.findViewById(R.id.password_rules_group);
            countrySpinner = v.findViewById(R.id.country_spinner);
            continueButton = v.findViewById(R.id.create_account_continue_button);
            passwordErrorImageView = v.findViewById(R.id.password_error_icon_imageView);
            passwordErrorTextView = v.findViewById(R.id.password_error_textView);
            requirementLengthTextView = v.findViewById(R.id.password_requirement_length_textView);
            requirementUpperCaseTextView = v.findViewById(R.id.password_requirement_uppercase_textView);
            requirementLowerCaseTextView = v.findViewById(R.id.password_requirement_lowercase_textView);
            requirementNumberTextView = v.findViewById(R.id.password_requirement_number_textView);
            backButton = v.findViewById(R.id.back_button);
            loginTextView = v.findViewById(R.id.textview_login_link);
            brTermsCheckbox = v.findViewById(R.id.checkbox_br_terms);
            brTermsGroup = v.findViewById(R.id.br_terms_group);
            hideEmailError();
            // MOCK_PAYMENTS narrows the country list to United States and Canada before the
            // placeholder is added.
            if (BuildConfig.MOCK_PAYMENTS) {
                COUNTRIES = new ArrayList<>(2);
                COUNTRIES.add(new AliveAccountActivity.Country("US", "United States"));
                COUNTRIES.add(new AliveAccountActivity.Country("CA", "Canada"));
            }
            brTermsCheckbox.setOnCheckedChangeListener(this::onBrTermsChecked);
            setupCountrySpinner();

            continueButton.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    // With unaccepted terms, Continue only shows the Brazil terms and recomputes
                    // the button.
                    if (isTermsAccepted()) {
                        submit();
                    } else {
                        setBrTermsVisible(true);
                        updateContinueButton();
                    }
                }
            });
            backButton.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
            TextWatcher refreshTextWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    refreshView();
                }
            };
            emailEditText.addTextChangedListener(refreshTextWatcher);
            passwordEditText.addTextChangedListener(refreshTextWatcher);
            // The action key on the confirm field only hides the keyboard. It never submits.
            passwordConfirmEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    AppUtils.hideKeyboard(view);
                    return true;
                }
            });

            serverSpinner = v.findViewById(R.id.spinnerServer);
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(requireContext(),
                    R.array.servers, android.R.layout.simple_dropdown_item_1line);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            serverSpinner.setAdapter(adapter);
            // The server spinner shows only in BETA builds. The BETA branch then selects position
            // 1 of a fresh adapter.
            if (!BuildConfig.BETA) {
                serverSpinner.setVisibility(View.GONE);
            } else {
                String selectedServer = AppPreferencesActivity.getDefaultPrefs().getString("app_server", null);
                String defaultServer = AppUtils.getDefaultServerUrl();
                if (selectedServer != null && selectedServer.length() > 0 && defaultServer != null && !defaultServer.equalsIgnoreCase(selectedServer)) {
                    serverSpinner.setSelection(Arrays.asList(getResources().getStringArray(R.array.servers)).indexOf(selectedServer));
                }
                ArrayAdapter<CharSequence> serverAdapter = ArrayAdapter.createFromResource(requireContext(),
                        R.array.servers, android.R.layout.simple_dropdown_item_1line);
                serverSpinner.setAdapter(serverAdapter);
                serverSpinner.setSelection(1);
            }
            passwordConfirmEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!TextUtils.isEmpty(s)) {
                        hideGenericErrorLayout();
                        setEndIconVisible(true);
                    }
                    updateEndIcon(passwordConfirmTextInputLayout, s);
                }
            });
            passwordEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateEndIcon(passwordTextInputLayout, s);
                }
            });
            // The focus listener is attached to the password field, not the confirm field.
            passwordEditText.setOnFocusChangeListener(this::onConfirmFocusChanged);
            // For the have-a-code entry, the login link opens code redemption.
            loginTextView.setVisibility(fromHaveACode ? View.VISIBLE : View.GONE);
            loginTextView.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    if (getActivity() != null) {
                        onboardActivity().launchKardiaConnectCode();
                    }
                }
            });
            return v;
        }

        @Override
        public void onStop() {
            super.onStop();
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }

    /**
     * Shared base for the nested screens. It gives typed access to the host and redraws on every
     * resume.
     */
    public static class BaseOnboardFragment extends Fragment {
        /**
         * Casts the host, and returns null once the fragment is detached. Async callbacks that run
         * after detach must not assume an activity.
         */
        protected OnboardActivity onboardActivity() {
            return (OnboardActivity) getActivity();
        }

        protected void refreshView() {
        }

        /**
         * refreshView runs on every resume, so each screen redraws from its own fields and the
         * activity's shared state.
         */
        @Override
        public void onResume() {
            super.onResume();
            refreshView();
        }
    }
}
