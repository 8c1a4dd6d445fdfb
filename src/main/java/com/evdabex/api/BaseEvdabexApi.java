/*
 * Provides the base SDK entry object: the constructor builds the REST helper, config cache and
 * device lock, then starts initialization that reports through the InitListener. With admin mode
 * on, it asks the server for a configuration, falls back to the cached one on failure, and stores
 * whichever it gets. Otherwise it posts a main-thread task that installs a permissive default
 * configuration. Both paths set apiConfiguration and install the shared RestHelperHolder and
 * RecordServerApi before calling onInitComplete. Static helpers cover the device id, locales and
 * wiping stored data.
 */
package com.evdabex.api;

import net.danlew.android.joda.JodaTimeAndroid;

import settings.LocaleManager;
import settings.PreferenceStore;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdabex.ai.AiManager;
import com.evdabex.ai.KardiaAiV1Runner;
import com.evdabex.ai.KardiaAiV2Runner;
import com.evdabex.commondatabase.CommonDatabase;
import com.evdabex.ecg.record.DeviceRegistry;
import com.evdabex.ecg.record.EcgSession;
import com.evdabex.ecg.record.RecordEkgConfig;

import logging.Logger2;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public abstract class BaseEvdabexApi {

  protected final Context context;
  /**
   * Stays null until initialization succeeds; getSupportedDevices returns an empty list until
   * then.
   */
  protected KardiaKitConfiguration apiConfiguration;
  protected final String jwt;
  protected final String appName;
  /**
   * Static but assigned by every constructor, so getUserAgent returns the bundleId of the most
   * recently built instance.
   */
  protected static String bundleId;
  protected final String sdkVersion;
  protected final InitListener initListener;
  protected final DeviceRegistry deviceLock;
  protected final EvdaBexServer server;
  private final SdkRestHelper restHelper;
  private final ConfigCache configCache;

  protected BaseEvdabexApi(
      @NonNull Context context,
      @Nullable String jwt,
      @NonNull InitListener initListener,
      @NonNull EvdaBexServer server,
      @NonNull String appName,
      @NonNull String bundleId,
      @NonNull String userInfo,
      @NonNull String sdkVersion,
      @Nullable String enrollmentCode,
      boolean adminModeOn,
      boolean deviceLockEnabledParam,
      @Nullable String evdabexAppId) {
    // Joda needs its Android time-zone data loaded before any date is formatted, such as in
    // AnalyticsEvent or DevicePlan.
    JodaTimeAndroid.init(context.getApplicationContext());

    this.jwt = jwt;
    this.appName = appName;
    this.bundleId = bundleId;
    this.sdkVersion = sdkVersion;
    this.initListener = initListener;
    // Only the application context is kept, so the instance does not pin an Activity.
    this.context = context.getApplicationContext();
    this.server = server;
    // A null evdabexAppId is passed on as "".
    this.restHelper = new SdkRestHelper(server, jwt, enrollmentCode, userInfo, adminModeOn, evdabexAppId != null ? evdabexAppId : "");
    this.configCache = new ConfigCache(context.getApplicationContext());
    // The lock is enforced only when both the parameter and admin mode are true; with admin mode
    // off it is disabled whatever was passed.
    boolean deviceLockEnabled = deviceLockEnabledParam && adminModeOn;
    this.deviceLock = new DeviceLockImpl(context, jwt, deviceLockEnabled, restHelper);
    // Admin mode chooses between the server version check and the local fake init; both end in a
    // listener callback.
    if (adminModeOn) {

      // The token itself is never logged, only whether it is null.
      Logger2.debug("enableSdkAuth checkVersion Got jwt %s", jwt == null ? null : "[redacted]");
      checkVersion(context, server, jwt);
    } else {
      Logger2.debug("fakeInitSuccess Got jwt %s", jwt == null ? null : "[redacted]");
      scheduleFakeInit();
    }
  }

  protected BaseEvdabexApi(
      @NonNull Context context,
      @Nullable String jwt,
      @NonNull InitListener initListener,
      @NonNull EvdaBexServer server,
      @NonNull String appName,
      @NonNull String bundleId,
      @NonNull String userInfo,
      @NonNull String sdkVersion,
      @Nullable String evdabexAppId) {
    // Passes an empty enrollment code with admin mode and device lock both off, so instances built
    // this way always take the fake init path.
    this(
        context,
        jwt,
        initListener,
        server,
        appName,
        bundleId,
        userInfo,
        sdkVersion,
        "",
        false,
        false,
        evdabexAppId);
    Logger2.debug("It's using for 1.3, probably not good idea is to call this()");
  }

  public static void deleteCommonDatabase(Context context) {
    CommonDatabase.Companion.deleteDatabase(context);
  }

  public static void deleteSdkSharedPreferences(Context context) {
    PreferenceStore.of(context).edit().clear().apply();
  }

  protected static void initAiKitConfig(String kitConfiguration, Context context) {
    // The choice reads the static KardiaKitConfiguration.kitConfiguration field and ignores case;
    // any other value, including null, installs the v1 runner.
    if ("KAIv2".equalsIgnoreCase(KardiaKitConfiguration.kitConfiguration)) {
      AiManager.builder(context)
          .setRunnerProvider(KardiaAiV2Runner::new)
          .install();
    } else {
      AiManager.builder(context)
          .setRunnerProvider(KardiaAiV1Runner::new)
          .install();
    }
  }

  protected static void updateAiKitConfig(String kitConfiguration, Context context) {
    EcgSession session = new EcgSession();
    // Chooses the label from the same static field as initAiKitConfig.
    if ("KAIv2".equalsIgnoreCase(KardiaKitConfiguration.kitConfiguration)) {
      session.setVersionLabel("KardiaAI v2");
    } else {
      session.setVersionLabel("KardiaAI v1");
    }
  }

  /**
   * Generated once and kept in the "evdabex" preferences; later calls return the stored id.
   */
  public static String getDeviceId(Context context) {
    SharedPreferences sp = context.getSharedPreferences("evdabex", Context.MODE_PRIVATE);
    if (sp.contains("deviceId")) {
      // The key is known to exist here, so the "unknown" default is not reached through this
      // branch.
      return sp.getString("deviceId", "unknown");
    } else {
      String uuid = UUID.randomUUID().toString();
      // apply writes to disk asynchronously, but SharedPreferences updates its in-memory copy at
      // once, so a call right after this one already sees the stored id.
      sp.edit().putString("deviceId", uuid).apply();
      return uuid;
    }
  }

  public void setAppLocale(Context context, String locale, Resources resources) {
    LocaleManager.apply(context, locale, resources);
  }

  public static List<LocaleManager.Language> getSupportedLanguages(Context context) {
    return LocaleManager.INSTANCE.getSupportedLanguages(context);
  }

  public final List<EvdaBexDevice> getSupportedDevices() {
    // Returns the configuration's own list, which is the permissive default's devices after fake
    // init.
    if (apiConfiguration != null) {
      return apiConfiguration.enabledDevices;
    }
    return Collections.emptyList();
  }

  public static String getUserAgent() {
    return bundleId;
  }

  public final void checkUnsyncedData(EvdaBexCallback<Boolean> callback) {
    // Failures are only logged; the callback is invoked only when the check succeeds.
    RecordEkgConfig.getInstance().getSyncApi().checkUnsyncedData(
        callback::callback, Logger2::logThrowable);
  }

  public final void uploadUnsyncedData(EvdaBexCallback<Void> successCallback,
                                       EvdaBexCallback<Throwable> failureCallback) {
    RecordEkgConfig.getInstance().getSyncApi().uploadUnsyncedData(
        successCallback::callback, failureCallback::callback);
  }

  protected SdkRestHelper getRestHelper() {
    return restHelper;
  }

  private void scheduleFakeInit() {
    // Posting instead of calling directly makes onInitComplete run on the main thread after the
    // constructor has returned, so the caller has a reference to the instance by the time the
    // listener fires.
    new Handler(Looper.getMainLooper()).post(this::completeFakeInit);
  }

  private void completeFakeInit() {
    // Installs a fixed permissive configuration instead of one fetched from the server.
    apiConfiguration = KardiaKitConfigurations.PERMIT_OWN_COMPATIBLE;
    // Same shared setup as onInitSuccess; RecordServerApi and the holder depend on this instance's
    // restHelper.
    RestHelperHolder.INSTANCE.initWith(restHelper, jwt);
    RecordServerApi.setInstance(new RecordServerApi(context, restHelper));
    Logger2.debug("fakeInitSuccess: api config is %s", apiConfiguration);
    initListener.onInitComplete();
  }

  private void checkVersion(
      @NonNull Context context, @NonNull EvdaBexServer server, @Nullable String jwt) {

    SdkClientPostBody body = new SdkClientPostBody(
        sdkVersion, getDeviceId(context));

    // onErrorReturn sits before doOnSuccess, so a cached config used as a fallback is stored
    // again; with no cache, the wrapped exception reaches notifyInitError.
    restHelper.getApi().sdkClient("RestController.autoAuthtoken", body)
        .onErrorReturn(e -> {
          Logger2.warn(e, "Init failure. Getting cached data");
          if (configCache.hasConfig()) {
            return configCache.getConfig();
          } else {
            Logger2.info("No cached config. Forwarding error to subscriber");
            throw new Exception(e);
          }
        })
        .doOnSuccess(this::cacheConfig)
        .subscribeOn(Schedulers.single())
        .subscribe(this::onInitSuccess, this::notifyInitError);
  }

  private void onInitSuccess(SdkClientResponse response) {

    // Stays empty when features is null or empty.
    List<EvdaBexDevice> allowedDevices = new ArrayList<>();
    if (response.features != null) {
      SdkFeatureHelper helper = new SdkFeatureHelper();
      for (SdkFeature feature : response.features) {
        EvdaBexDevice converted = helper.deviceFromFeature(feature);
        if (converted != null) {
          allowedDevices.add(converted);
        }
        // This check runs inside the loop, after each feature: if the first feature gives no
        // device, the three defaults are added, and later features append to them. For example,
        // features [unknown, X] give the three defaults plus X.
        if (allowedDevices.size() == 0) {
          allowedDevices.add(EvdaBexDevice.KARDIA_CARD);
          allowedDevices.add(EvdaBexDevice.TRIANGLE);
          allowedDevices.add(EvdaBexDevice.KARDIA_MOBILE);
        }
      }
    }
    // If construction throws, the error is reported and the method still goes on to
    // onInitComplete, so the listener receives both callbacks.
    try {
      apiConfiguration = new KardiaKitConfiguration(allowedDevices,
          response.expirationAsDateTime(), response.algVersion);
      RestHelperHolder.INSTANCE.initWith(restHelper, jwt);
      RecordServerApi.setInstance(new RecordServerApi(context, restHelper));
    } catch (Exception e) {
      Logger2.error(e, "Exception in onInitSuccess");
      notifyInitError(e);
    }
    Logger2.debug("onInitSuccess: api config is %s", apiConfiguration);
    initListener.onInitComplete();
  }

  /**
   * Removes the common database, the cached server config and the SDK preferences.
   */
  public final void deleteAllData(Context context) {
    deleteCommonDatabase(context);
    configCache.clear();
    deleteSdkSharedPreferences(context);
  }

  private void cacheConfig(SdkClientResponse response) throws Exception {
    Logger2.debug("Got config %s", response);
    // Keeps the response so that a later failed init can fall back to it.
    configCache.storeConfig(response);
  }

  private void notifyInitError(Throwable throwable) {
    initListener.onInitError(throwable);
  }
}
