/*
 * Sets up process-wide services for the app and hands them out through static getters: the
 * application context, the dependency-injection component, fonts, a Mixpanel client and one Gson
 * per thread. onCreate runs on the main thread in a fixed order. The context comes first, then
 * Firebase, the AI evaluator, the recording config, the component, logging and the remaining
 * services. The slower startup work then goes to runStartupTasks on an RxJava io thread.
 * applyUserProfile stores the profile JSON, reacts to status transitions and announces them
 * through LocalBroadcastManager. deleteUserData wipes local data but keeps a chosen set of
 * preferences.
 */
package com.evdabex.aliveecg;

import app.alarm.CarePlanAlarmScheduler;

import analytics.AnalyticsTracker;
import com.evdabex.telekardia.utils.AppUtils;
import analytics.CrashlyticsLogTree;
import analytics.SessionTracker;

import app.audio2.AudioFileUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evdabex.ai.AbstractClassifierRunner;
import com.evdabex.ai.AiManager;
import com.evdabex.ai.EcgEvaluator;
import com.evdabex.ai.Evaluator;
import com.evdabex.ai.InversionProcessor;
import com.evdabex.ai.UserPreferenceClassifierRunner;
import com.evdabex.aliveecg.stethio.util.StethIoUtil;
import com.evdabex.aliveecg.bluetooth.IxdadexDeviceManager;
import com.evdabex.api.AliveEcgKit;
import com.evdabex.api.BaseEvdabexApi;
import com.evdabex.api.DeviceLockImpl;
import com.evdabex.api.RecordServerApi;
import com.evdabex.data.models.PlanStatus;
import com.evdabex.ecg.record.RecordConfigProvider;
import com.evdabex.ecg.record.RecordEkgConfig;
import com.evdabex.rest.AuthTokenStore;
import com.evdabex.sync.AccountHelper;
import com.evdabex.sync.EvdabexCheckVersion;
import com.evdabex.sync.ServerUrls;
import com.evdabex.sync.SyncManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.preference.PreferenceManager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.data.EcgCursorFactory;

import com.evdabex.aliveecg.Colors;
import com.evdabex.aliveecg.R.string;

import device.DeviceType;

import di.AppComponent;
import di.ComponentBuilder;

import identity.UserIdentity;

import io.reactivex.Flowable;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Objects;

import json.JsonNavigator;

import logging.Logger2;

import logging.LogPublisher;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import modules.AppModule;

import org.joda.time.DateTime;

import net.danlew.android.joda.JodaTimeAndroid;

import app.repository.CarePlanTaskRepo;

import app.attrs.ApiCallback;
import app.attrs.ApiProvider;
import app.attrs.ContextHolder;
import app.attrs.SessionInfo;

import com.facebook.drawee.backends.pipeline.Fresco;

import storage.FileStorage;

import app.ecg.manager.TelekardiaManager;

import app.webapp.AccountTokenStore;

import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.NetworkOnMainThreadException;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.ViewConfiguration;

public class AliveECGApp extends AliveECGAppBase

        implements ApiProvider, LifecycleEventObserver {

    static {
        // Runs once, when the class is first initialized, so the libraries set up by
        // AliveEcgKit.loadLibraries are in place before any instance exists or onCreate runs.
        AliveEcgKit.loadLibraries();
    }
    /**
     * Controls the StrictMode policies in onCreate. It also decides whether handleUncaughtError
     * passes UndeliverableExceptions with a thread-violation cause on to the uncaught handler.
     */
    @Deprecated
    public final static boolean DEBUG = BooleanConstants.DISABLED;
    public static long startTime = 0l;
    /**
     * Assigned partway through onCreate. getInstance returns null before then, including to code
     * that runs earlier in onCreate.
     */
    private static AliveECGApp instance;
    /**
     * Assigned on the first line of onCreate after super, because createClient,
     * createClassifierRunner, FileStorage.init and isNetworkValidated all read it.
     */
    private static Context appContext;
    /**
     * Built in onCreate. getComponent returns null until then.
     */
    private static AppComponent component;
    private static Typeface regularTypeface;
    private static Typeface boldTypeface;
    private static Typeface semiboldTypeface;
    /**
     * Created in onCreate. getAppKeyedClient returns null before that.
     */
    private static MixpanelAPI appKeyedClient;
    /**
     * Holds one Gson per thread, each created lazily by getGson. Instances are never shared across
     * threads.
     */
    private static final ThreadLocal<Gson> gsonThreadLocal = new ThreadLocal<>();

    public static boolean loggingEnabled;
    public static final TourFlagRepository roomRepo = new TourFlagRepository();

    public static Typeface getBoldTypeface()  {
        return boldTypeface;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static AliveECGApp getInstance() {
        return instance;
    }

    public static MixpanelAPI getAppKeyedClient() {
        return appKeyedClient;
    }

    public static Typeface getRegularTypeface()  {
        return regularTypeface;
    }

    public static Typeface getSemiboldTypeface()  {
        return semiboldTypeface;
    }

    /**
     * Called near the end of onCreate. Until it runs, the three typeface getters return null.
     * Typeface.createFromAsset throws a RuntimeException if an asset path cannot be loaded, which
     * would abort onCreate.
     */
    private void loadFonts() {
        regularTypeface =
                Typeface.createFromAsset(getAssets(), "fonts.adobe_source-sans-pro/SourceSansPro-Regular.ttf");
        boldTypeface =
                Typeface.createFromAsset(getAssets(), "fonts.adobe_source-sans-pro/SourceSansPro-Bold.ttf");
        semiboldTypeface =
                Typeface.createFromAsset(getAssets(), "fonts.adobe_source-sans-pro/SourceSansPro-Semibold.ttf");
    }

    /**
     * Runs runStartupTasks once on an io thread. fromCallable emits the Boolean result to
     * onInitDone, and any exception thrown by a step goes to onInitError. A failing step therefore
     * skips the steps after it but does not stop the app.
     */
    private void initInBackground() {
        Flowable.fromCallable(this::runStartupTasks).subscribeOn(Schedulers.io()).subscribe(AliveECGApp::onInitDone,
                AliveECGApp::onInitError);
    }

    /**
     * Seeds the analytics running totals and then records the session start. It runs on the io
     * thread as the first step of runStartupTasks.
     */
    private void initLibraries() {
        AnalyticsTracker.syncPeopleProfile();
        AnalyticsTracker.initAlgoTotals();
        AnalyticsTracker.initRecordAgainTotal();
        AnalyticsTracker.initTagsCreatedTotal();
        AnalyticsTracker.initUserRecordingsTotal();
        AnalyticsTracker.initGuestRecordingsTotal();
        AnalyticsTracker.initStarredTotal();
        AnalyticsTracker.initShareTotals();
        AnalyticsTracker.trackEducationAreaTotals();
        AnalyticsTracker.initHelpTotals();
        AnalyticsTracker.trackSessionStart();
    }

    /**
     * Only a user who already has an af_detector value gets af_detector_shown set, and only once,
     * because later runs find the key. Example: {af_detector=false} becomes {af_detector=false,
     * af_detector_shown=true}, while a fresh install with neither key is left alone.
     */
    private void migratePreferences() {
        SharedPreferences prefs = AppPreferencesActivity.getDefaultPrefs();

        if (prefs.contains("af_detector")
                && !prefs.contains("af_detector_shown")) {
            prefs.edit()
                    .putBoolean("af_detector_shown", true)
                    .apply();
        }

        AppPreferencesActivity.initDefaultUnitsAndPaper();
        AppPreferencesActivity.updateMainsFrequency();
    }

    /**
     * The steps run in order, and the first exception aborts the rest and reaches onInitError. The
     * Boolean return exists because RxJava's fromCallable must emit a non-null value.
     */
    private Boolean runStartupTasks() throws Exception {
        initLibraries();
        removeStaleAccounts();
        migratePreferences();
        createDirectories();
        AppUtils.refreshCaches();
        return Boolean.TRUE;
    }

    static private void onInitDone(Boolean b) throws Exception {
        Logger2.d("Init done from Application class");
    }

    /**
     * Having an error consumer here keeps startup failures away from the global RxJava handler set
     * in onCreate. The error is only logged.
     */
    static private void onInitError(final Throwable throwable) throws Exception {
        Logger2.i(throwable, "Error in initialising initials from Application class");
    }

    /**
     * Installed as the AiManager evaluator factory. It reads appContext, which onCreate assigns
     * before calling install.
     */
    private static Evaluator createClient(AbstractClassifierRunner classifierRunner,
                                           InversionProcessor inversionProcessor) {
        return EcgEvaluator.create(appContext, classifierRunner, inversionProcessor);
    }

    private static AbstractClassifierRunner createClassifierRunner() {
        return new UserPreferenceClassifierRunner(appContext);
    }

    /**
     * Supplied to the component as restClientProvider. Each call of this method builds a new
     * AccountTokenStore bound to this application.
     */
    private AuthTokenStore createRestClient() {
        return new AccountTokenStore(AliveECGApp.this);
    }

    /**
     * Installed in onCreate as the RxJava global error handler, so it receives errors that no
     * subscriber could take. Errors other than UndeliverableException are logged and handed to the
     * current thread's uncaught exception handler.
     */
    private void handleUncaughtError(Throwable throwable) throws Exception {
        if (throwable instanceof UndeliverableException) {
            Logger2.warn(throwable, "Undeliverable exception caught.  Probably downstream unsubscribed.  Check system.err for the whole trace");
            throwable.printStackTrace();
            Throwable cause = throwable.getCause();
            // With DEBUG off, every UndeliverableException is logged and dropped here. With DEBUG
            // on, only those whose cause is a NetworkOnMainThreadException or a
            // CalledOnWrongThreadException go further.
            if (!DEBUG || !isThreadViolation(cause)) {
                return;
            }
            Logger2.error("UndeliverableException should still be delivered somewhere!");
            Thread.currentThread().getUncaughtExceptionHandler()
                    .uncaughtException(Thread.currentThread(),
                            new RuntimeException("UndeliverableException propagated", throwable));
        }
        Logger2.i(throwable, "Uncaught Error.  Check system.err for the whole trace");
        throwable.printStackTrace();
        Thread.currentThread().getUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), throwable);
    }

    /**
     * Registered as the LogPublisher listener in onCreate. Every level is logged at debug level,
     * but only ERROR reaches ErrorReporter. Example: ERROR, 42, "timeout" is reported as "ERROR
     * code:42 message:timeout".
     */
    private static void publishLog(LogPublisher.LogLevel level, int error, String msg ) {
        Logger2.d("Publish to the Firebase and etc... %s %s %s", level, error, msg);
        if (LogPublisher.LogLevel.ERROR == level) {
            ErrorReporter.INSTANCE.logError(level + " code:" + error + " message:" + msg);
        }
    }

    /**
     * Matches CalledOnWrongThreadException by a substring of the canonical class name, so the
     * check needs no compile-time reference to that class.
     */
    private boolean isThreadViolation(Throwable throwable) {
        return throwable instanceof NetworkOnMainThreadException
                || throwable.getClass().getCanonicalName().contains("CalledOnWrongThreadException");
    }

    /**
     * The first call on a given thread creates and stores a Gson, and later calls on that thread
     * return the same object. The component's gsonProvider points here.
     */
    public static Gson getGson() {
        if (gsonThreadLocal.get() == null) {
            Logger2.d("threadLocalGson: created on thread %d", Thread.currentThread().getId());
            gsonThreadLocal.set(createGson());
        }
        return gsonThreadLocal.get();
    }

    /**
     * Runs on the io thread during startup. A removal failure is only logged, and the remaining
     * startup steps still run.
     */
    private void removeStaleAccounts() {
        if (AccountHelper.hasAccount(AliveECGApp.this) && !UserProfile.hasAccountEmail()) {
            // Account exists but the email is missing: remove the account
            try {
                AccountHelper.removeAllAccounts(AliveECGApp.this);
            } catch (AuthenticatorException | OperationCanceledException | IOException e) {
                Logger2.i(e, "Couldn't remove all accounts");
            }
        }
    }

    /**
     * Removes the signed-in account. A failure is only logged.
     */
    public static void removeAccount(Context context) {
        try {
            AccountHelper.removeAllAccounts(context);
        } catch (AuthenticatorException | OperationCanceledException | IOException e) {
            Logger2.i(e, "Couldn't remove all accounts");
        }
    }

    /**
     * True when the active network declares internet capability and the system has validated it;
     * this method does not itself send traffic. It needs appContext, which onCreate sets.
     */
    public static boolean isNetworkValidated() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetwork returns null when no default network is up, which is reported as not
        // validated.
        Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork == null) {
            Logger2.d("No active network.");
            return false;
        }
        // Capabilities can be null if the network dropped after getActiveNetwork, so the null
        // check comes before either capability test.
        NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(activeNetwork);
        boolean isNetworkValidated =
                nc != null && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        Logger2.d("Network capability validated: %s", isNetworkValidated);
        return isNetworkValidated;
    }

    /**
     * Each onCreate enqueues a new one-time request with no unique name, so every process start
     * schedules its own version check.
     */
    private void scheduleVersionCheck() {
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(EvdabexCheckVersion.class).build();
        WorkManager.getInstance(appContext).enqueue(work);
    }

    /**
     * Temp and legacy files are cleared before the directories are recreated. Only an exception
     * stops the mkdirs chain. A false return from mkdirs is ignored, and a caught exception skips
     * the directories after it.
     */
    private void createDirectories() {
        // Remove temp files
        FileStorage.clearTempFiles();
        FileStorage.removeLegacyFiles();

        try {
            FileStorage.getRecordingsDir().mkdirs();
            FileStorage.getVoiceDir().mkdirs();
            FileStorage.getTempDir().mkdirs();
            AudioFileUtils
                    .cacheDir(AliveECGApp.this)
                    .mkdirs();
            StethIoUtil.Companion
                    .getRecordSoundFileDir()
                    .mkdirs();
        } catch (Exception e) {
            Logger2.error("Failed to create directories");
        }
    }

    /**
     * Builds a Gson with default settings and no custom type adapters. getGson calls it once per
     * thread.
     */
    public static Gson createGson() {
        return new GsonBuilder().create();
    }

    /**
     * Calling createNotificationChannel with an id that already exists updates the name and
     * description but keeps the importance already stored. Reruns on every start are therefore
     * harmless, but changing the importance here has no effect for existing installs.
     */
    private void createNotificationChannels() {
        NotificationManager manager = getSystemService(NotificationManager.class);
        Objects.requireNonNull(manager);
        String reminderChannelId = "reminders";
        NotificationChannel reminders =
                new NotificationChannel(reminderChannelId, getString(string.rd_channel_reminders_name),
                        NotificationManager.IMPORTANCE_DEFAULT);
        // Reminders use default importance with lights. Analysis reports below use high importance
        // and add vibration.
        reminders.setLightColor(getColor(Colors.notificationLight));
        reminders.enableLights(true);
        reminders.setDescription(getString(string.rd_channel_reminders_description));
        manager.createNotificationChannel(reminders);
        String analysisChannelId = "analysis_reports";
        NotificationChannel analysisReports =
                new NotificationChannel(analysisChannelId, getString(string.rd_channel_reports_name),
                        NotificationManager.IMPORTANCE_HIGH);
        analysisReports.setLightColor(getColor(Colors.notificationLight));
        analysisReports.enableLights(true);
        analysisReports.enableVibration(true);
        analysisReports.setDescription(getString(string.rd_channel_reports_description));
        manager.createNotificationChannel(analysisReports);
    }

    /**
     * Blocks the current thread until completed
     */

    public static boolean deleteUserData(Context context) {
        // Background sync is cancelled first, before the data it reads and writes is deleted.
        Logger2.d("deleteUserData:");

        SyncManager.getInstance().cancelBackgroundSync();

        AppPreferencesActivity.unscheduleAllReminders(context);

        // Cancels the alarms of each dirty care-plan task. blockingAwait holds the calling thread
        // until the stream ends. Any error, whether from loading or cancelling, ends the stream
        // quietly, and the remaining tasks keep their alarms.
        CarePlanTaskRepo.getInstance(context).loadDirtyTasks()
                .flatMapPublisher(Flowable::fromIterable)
                .doOnNext(CarePlanAlarmScheduler::cancelAllAlarms)
                .onErrorResumeNext(Flowable.empty())
                .ignoreElements()
                .blockingAwait();

        new EcgCursorFactory().deleteAllTables();

        Logger2.d("deleteUserData: ACKit delete all data");
        // If the kit is not ready or deleteAllData throws, the fallback removes the shared
        // database and SDK preferences directly.
        try {
            AliveEcgKit.get().deleteAllData(getAppContext());
        } catch (Exception e) {
            String message = "Kardia ACKit might not initialized yet." + e.getMessage();
            Logger2.d(message);
            ErrorReporter.INSTANCE.logError(message);
            BaseEvdabexApi.deleteCommonDatabase(getAppContext());
            BaseEvdabexApi.deleteSdkSharedPreferences(getAppContext());
        }

        UserProfile.clearPreferences();

        AppUtils.deleteRecursively(FileStorage.getRecordingsDir());
        AppUtils.deleteRecursively(FileStorage.getVoiceDir());
        AppUtils.deleteRecursively(AudioFileUtils.cacheDir(context));
        StethIoUtil.Companion.deleteStethIORecordingDir();

        Logger2.d("deleteUserData: clearing prefs");
        // Clear prefs, save the email and reset some parameters
        SharedPreferences prefs = AppPreferencesActivity.getDefaultPrefs();

        // Each preserved value is read before the clear below, because once the clear runs they
        // are gone.
        String currentGdprEmail = prefs.getString("account_email", null);
        boolean disableEkgStorage = prefs.getBoolean("disable_ekg_storage", false);
        int onboardingMilestone = AppPreferencesActivity.getOnboardingMilestone();
        int contextMilestone = AppPreferencesActivity.getKardiaCardBluetoothOnboardingMilestone();
        int tutorialMilestone = AppPreferencesActivity.getKardiaCardTutorialTooltipMilestone();
        boolean welcomedKE = prefs.getBoolean("kardia_welcomed", false);
        String ekgPreviewFilter = AppPreferencesActivity.getDefaultPrefs().getString("ekg_preview_filter", "enhanced");
        Logger2.d("deleteUserData: Preserving EKG Storage disabled: %b", disableEkgStorage);
        boolean showInstantAnalysisToolTip = AppPreferencesActivity.isInstantAnalysisTooltipShown();
        boolean showEcgHistoryToolTip = AppPreferencesActivity.isEcgHistoryTooltipShown();
        boolean showEcgDetailsToolTip = AppPreferencesActivity.isEcgDetailsTooltipShown();
        boolean showKM1LTutorialScreen = AppPreferencesActivity.isKm1lRecordTutorialShown();
        boolean showKM6LTutorialScreen = AppPreferencesActivity.isKm6lRecordTutorialShown();

        // commit writes the clear synchronously, so the clear lands before the editor below
        // restores the kept keys. Example: onboarding_milestone 3 survives as 3, last_sync becomes
        // 0, and any key not listed is gone.
        prefs.edit().clear().commit();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("af_detector", true);
        editor.putBoolean("hrv_detector", true);
        editor.putBoolean("first_sync", true);
        editor.putBoolean("tags_synced", false);
        editor.putLong("last_sync", 0L);
        editor.putString("account_email", currentGdprEmail);
        editor.putBoolean("disable_ekg_storage", disableEkgStorage);
        editor.putInt("onboarding_milestone", onboardingMilestone);
        editor.putInt("kardia_card_bluetooth_onboarding_milestone", contextMilestone);
        editor.putInt("kardia_card_tutorial_tooltip_milestone", tutorialMilestone);
        editor.putBoolean("kardia_welcomed", welcomedKE);
        editor.putString("ekg_preview_filter", ekgPreviewFilter);
        editor.putBoolean("is_instant_analysis_tooltip_shown", showInstantAnalysisToolTip);
        editor.putBoolean("is_ecg_history_tooltip_shown", showEcgHistoryToolTip);
        editor.putBoolean("is_ecg_details_tooltip_shown", showEcgDetailsToolTip);
        editor.putBoolean("is_km1l_record_tutorial_shown", showKM1LTutorialScreen);
        editor.putBoolean("is_km6l_record_tutorial_shown", showKM6LTutorialScreen);
        editor.putString("save_user_settings_auto_cr", "");
        editor.apply();

        // Remove all other prefs we might have saved
        AppRaterDialogFragment.clearAppRaterPrefs(context);
        IxdadexDeviceManager.clearDevicePrefs(context);
        // Clears the Crashlytics user id set in onCreate for a signed-in user.
        FirebaseCrashlytics.getInstance().setUserId(null);

        Logger2.d("deleteUserData: removing account");
        // The account framework is touched only when an account exists, and the analytics session
        // is reset only in that case.
        if (AccountHelper.hasAccount(context)) {
            Logger2.d("Had Account.  Removing and destroying the REST client and all that stuff");
            try {
                AccountHelper.removeAllAccounts(context);
            } catch (AuthenticatorException | OperationCanceledException | IOException e) {
                Logger2.i(e, "Couldn't remove all accounts");
            }
            AnalyticsTracker.resetAnalyticsSession();
        } else {
            Logger2.d("Did not have account.  Not trying to touch the account framework");
        }
        ServerUrls.setWebappUrl(null);
        Logger2.d("deleteUserData: finished");
        // Returns true whenever it finishes. Failures caught above are logged, not reported
        // through the result.
        return true;
    }

    public static AppComponent getComponent() {
        return component;
    }

    /**
     * @return the JSON that describes the status of the user's Kardia connection.
     */
    public String getProfileJson() {
        // The stored JSON may be null or empty when no profile was saved. getPlanStatus handles
        // that case.
        return new UserProfile().load2().getConnectionJson();
    }

    @Override
    public ApiCallback getSecondaryApi() {
        return new TelekardiaManager().getSecondaryTab();
    }

    /**
     * Falls back to "basic" for null or empty profile JSON and otherwise returns its status field.
     * Example: {"status":"premium"} gives "premium".
     */
    public String getPlanStatus() {
        String profileJson = getProfileJson();
        if (!TextUtils.isEmpty(profileJson)) {
            return JsonNavigator.parse(profileJson).getStringValue("status");
        } else {
            return "basic";
        }
    }

    /**
     * Registers a broadcast receiver that receives broadcasts sent using {@link #broadcastIntent(Intent)}.
     * Be sure to {@link #unregisterReceiver(BroadcastReceiver)} to avoid leaks
     *
     * @param action the action to listen to
     * @param recv   the receiver to notify
     */
    public void registerLocalReceiver(String action, BroadcastReceiver recv) {
        LocalBroadcastManager.getInstance(AliveECGApp.this)
                .registerReceiver(recv, new IntentFilter(action));
    }

    public void updatePlanStatus(PlanStatus newStatus) {
        // Serialises the PlanStatus with this thread's Gson, then saves it and broadcasts it like
        // any other profile update.
        applyUserProfile(getGson().toJson(newStatus), true, true);
    }

    @Deprecated
    public void updateProfileJson(String json) {
        applyUserProfile(json, true, true);
    }

    /**
     * Updates and saves the profile.
     *
     * @param json          new profile information as JSON
     * @param broadcast     true to broadcast a notification if the status has changed
     * @param saveToAccount true to save the value permanently
     */
    public void applyUserProfile(String json, boolean broadcast, boolean saveToAccount) {
        // A status counts as changed when it differs from the stored one, including when no
        // profile was stored. The steps that follow depend on that status change and on the
        // broadcast and saveToAccount flags.
        UserProfile profile = new UserProfile().load2();

        String oldJson = profile.getConnectionJson();
        String newStatus = JsonNavigator.parse(json).getStringValue("status");
        String oldStatus = null;
        if (oldJson != null) {
            oldStatus = JsonNavigator.parse(oldJson).getStringValue("status");
        }
        // Example: oldStatus "connected" and newStatus "basic" is a change that also sets the
        // pending prescription notification. A move from "connected" to "connected_needs_payment"
        // is also a change, but it does not set that notification.
        boolean statusChanged = !newStatus.equals(oldStatus);
        if (statusChanged) {
            AppPreferencesActivity.setPendingStatusNotification(UserProfile.isPaymentRequired(newStatus));
            if ("connected".equals(oldStatus) && !"connected_needs_payment".equals(newStatus)) {
                AppPreferencesActivity.setPendingPrescriptionNotification(true);
            }

            // Entering premium_trial resets both dismissal flags, so the trial notifications can
            // show again.
            if ("premium_trial".equals(newStatus)) {
                AppPreferencesActivity.getDefaultPrefs().edit().putBoolean("dismissed trial notification", false)
                        .putBoolean("dismissed 7-day trial notification", false)
                        .apply();
            }
        }

        // The in-memory profile always takes the new JSON, but it is persisted only when
        // saveToAccount is true.
        profile.setConnectionJson(json);
        if (saveToAccount) {
            synchronized (UserProfile.lock) { // read again under the lock: what the sync saved since the read above stays
                profile.load2().setConnectionJson(json);
                profile.save();
            }

            if (statusChanged) {
                Logger2.d("updateUserProfile: Saving status change %s -> %s", oldStatus, newStatus);
                Logger2.d("updateUserProfile: Status changed.  Updating EKG Storage stuff");

                // If the user is now paid (connected or premium) and the old status was known
                // trial, basic or premium, turn EKG storage back on
                if (AppUtils.isOneOf(newStatus, "connected", "premium")
                        && oldStatus != null && AppUtils.isOneOf(oldStatus, "premium_trial", "basic", "premium")) {
                    Logger2.d("updateUserProfile: New status is paid.  Deactivating GDPR Block");
                    // The GDPR popup is flagged only when storage was off before it is switched
                    // back on here.
                    if (!AppPreferencesActivity.isEnableEkgStorage()) {
                        AppPreferencesActivity.setGdprPopRequired(Boolean.TRUE);
                    }

                    AppPreferencesActivity.getDefaultPrefs().edit().putBoolean("disable_ekg_storage", false).apply();
                    AppPreferencesActivity.getDefaultPrefs().edit().putBoolean("enable_ekg_storage", true).apply();
                }

                // This block runs only for a saved status change. When the account is unlocked, a
                // full sync starts only if some recordings are local or dirty. When it is locked,
                // the premium storage notification is cleared.
                if (!AppUtils.isLocked()) {
                    Logger2.d("updateUserProfile: New status is unlocked.  Updating basic-local recordings");
                    // Sync local and dirty recordings once the account is unlocked
                    int localBecomingDirty = AppUtils.countLocalRecordings();
                    int alreadyDirty = AppUtils.countDirtyRecordings();
                    if (localBecomingDirty > 0 || alreadyDirty > 0) {
                        Logger2.d("updateUserProfile: New status is unlocked.  Updating basic-local recordings start sync");
                        SyncManager.getInstance().runAfterJoin(SyncManager.getInstance().startEverythingSync());
                    }
                } else {
                    AppPreferencesActivity.setPendingPremiumEkgStorageNotification(false);
                }
            } else {
                Logger2.d("updateUserProfile: Status did not change");
            }
        }
        // "user_status_changed" is broadcast even when the status is the same. Receivers detect an
        // actual change through the user_status_different extra, which is present only then.
        if (broadcast) {
            Bundle extras = new Bundle();
            if (statusChanged) {
                extras.putBoolean("user_status_different", true);
            }
            broadcastActionWithExtras("user_status_changed", extras);
        }

        AnalyticsTracker.setAccountStatus(getPlanStatus());
    }

    /**
     * Registered with ProcessLifecycleOwner at the end of onCreate. ON_START therefore fires when
     * the app as a whole comes to the foreground, not for each activity. ON_STOP only logs, and
     * other events are ignored.
     */
    @Override
    public void onStateChanged(
            LifecycleOwner source, Lifecycle.Event event) {
        switch (event) {
            case ON_START:
                Logger2.d("onStateChanged ON_START - isAppInForeground true");
                LocalBroadcastManager.getInstance(this)
                        .sendBroadcast(new Intent("APP_BACKGROUND_TO_FOREGROUND_RECEIVER"));
                return;
            case ON_STOP:
                Logger2.d("onStateChanged ON_STOP - isAppInForeground false");
                return;
        }
    }

    @Override
    public SessionInfo getPrimaryApi() {
        return new TelekardiaManager().getPrimaryTab();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must come first: the AI factories, FileStorage and the static getters read appContext.
        appContext = getApplicationContext();
        ContextHolder.getInstance().setContext(appContext);

        FirebaseApp.initializeApp(AliveECGApp.this);
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);

        // Create shared resources for AI usage
        AiManager.builder(appContext)
                .setEvaluatorFactory(AliveECGApp::createClient)
                .setRunnerProvider(AliveECGApp::createClassifierRunner)
                .install();
        FileStorage.init(appContext);

        DeviceLockImpl deviceLock = new DeviceLockImpl(appContext, "", Boolean.FALSE, null);
        // Add ECG recording support
        RecordEkgConfig.initialize(appContext, "appName", "com.evdabex.aliveecg",
                Arrays.asList(DeviceType.CARD, DeviceType.KDM,
                        DeviceType.TRIANGLE, DeviceType.TRIPOD),
                new DateTime().withYear(3000),
                AiManager.getInstance().getComponent(),
                deviceLock, RecordServerApi.getInstance());

        AppModule appModule = new AppModule(AliveECGApp.this);
        // The recording config passed here comes from RecordEkgConfig, which must be initialized
        // above before this builder reads its instance.
        component = ComponentBuilder.builder()
                .application(AliveECGApp.this)
                .context(getApplicationContext())
                .appModule(appModule)
                .recordConfig(new RecordConfigProvider(RecordEkgConfig.getInstance()).getConfig())
                .restClientProvider(AliveECGApp.this::createRestClient)
                .gsonProvider(AliveECGApp::getGson)
                .appModule(new AppModule(this))
                .build();
        // Injection runs only after the component is built and stored, so injected members can use
        // getComponent.
        component.inject(this);

        // These policies apply only with DEBUG on. penaltyDeathOnNetwork crashes the process on
        // main-thread network access, which handleUncaughtError then also treats as a thread
        // violation.
        if (DEBUG) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectCustomSlowCalls()
                    .detectNetwork()
                    .penaltyDeathOnNetwork()
                    .penaltyLog()
                    .build());

            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectCleartextNetwork()
                    .detectActivityLeaks()
                    .detectLeakedClosableObjects()
                    .detectFileUriExposure()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects()
                    .detectLeakedRegistrationObjects()
                    .penaltyLog()
                    .build());
        }

        Fresco.initialize(this);
        JodaTimeAndroid.init(this);

        // From here on, RxJava errors that no subscriber receives go to handleUncaughtError.
        RxJavaPlugins.setErrorHandler(throwable -> handleUncaughtError(throwable));

        AppPreferencesActivity.setUserOnboard(false);

        // Verbose builds get a debug tree, plus a Crashlytics tree when the debug menu and
        // analytics are both enabled. Other builds remove every tree, so Logger2 output is
        // dropped.
        if (BuildConfig.VERBOSE) {
            Logger2.plant(new Logger2.DebugTree());
            if (BuildConfig.DEBUG_MENU_ENABLED && BuildConfig.ANALYTICS_ENABLED) {
                Logger2.plant(new CrashlyticsLogTree());
            }
        } else {
            Logger2.uprootAll();
        }

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(BuildConfig.ANALYTICS_ENABLED);

        Logger2.d("Creating Application");

        // Any code earlier in onCreate that called getInstance saw null.
        instance = this;

        FileStorage.init(appContext);

        // Set crashlytics user ID if the user is already signed in
        if (AccountHelper.hasAccount(this)) {
            // Only a signed-in user gets a Crashlytics id. deleteUserData clears it again.
            FirebaseCrashlytics.getInstance().setUserId(new UserProfile().load2().publicId);
        }

        AppUpdateHelper.handleAppUpdate(AliveECGApp.this);

        IxdadexDeviceManager.initFromApplication(this);

        createNotificationChannels();

        appKeyedClient = MixpanelAPI.getInstance(AliveECGApp.this, "YOUR_PROJECT_TOKEN", true);

        LogPublisher.INSTANCE.setListener((level, code, msg) -> publishLog(level, code, msg) );

        // With readAgain true, the XML defaults are applied on every start but never overwrite
        // values the user already has. The background tasks below start only after these defaults
        // are in place.
        PreferenceManager.setDefaultValues(AliveECGApp.this, R.xml.app_preferences, true);

        initInBackground();

        // Sets ViewConfiguration's private sHasPermanentMenuKey field to false, so
        // hasPermanentMenuKey() reports false for this process. If the reflection fails, the
        // failure is recorded to Crashlytics and startup continues.
        try {
            ViewConfiguration config = ViewConfiguration.get(AliveECGApp.this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config, false);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance()
                    .recordException(new IllegalArgumentException(
                            "Reflective access to sHasPermanentMenuKey will throw an exception: "
                                    + e.getMessage()));
        }

        // SessionTracker receives every activity lifecycle callback from here on.
        registerActivityLifecycleCallbacks(SessionTracker.getInstance());

        scheduleVersionCheck();

        loadFonts();

        // UserIdentity is set only for a signed-in user, using the stored patient id and email.
        if (AccountHelper.hasAccount(this)) {
            UserProfile userProfile = new UserProfile().load2();
            UserIdentity.set(userProfile.patientId,
                    userProfile.email);
        }

        ProcessLifecycleOwner.get().getLifecycle()
                .addObserver(this);
    }

    /**
     * Local broadcasts stay within this process and reach only receivers registered through
     * registerLocalReceiver.
     */
    public void broadcastIntent(Intent intent) {
        LocalBroadcastManager.getInstance(AliveECGApp.this).sendBroadcast(intent);
    }

    public void broadcastAction(String action) {
        broadcastActionWithExtras(action, null);
    }

    /**
     * A null extras Bundle sends a bare intent carrying only the action.
     */
    public void broadcastActionWithExtras(String action, Bundle extras) {
        Intent i = new Intent(action);
        if (extras != null) {
            i.putExtras(extras);
        }

        LocalBroadcastManager.getInstance(AliveECGApp.this).sendBroadcast(i);
    }

    /**
     * Overrides Context.unregisterReceiver on the application. Calling it on this object
     * unregisters from LocalBroadcastManager, not from the system, so it pairs with
     * registerLocalReceiver only.
     */
    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(AliveECGApp.this).unregisterReceiver(receiver);
    }
}
