/*
 * Builds a replaceable singleton whose constructor loads the native libraries, installs a
 * process-wide RxJava error handler, registers an AI evaluator factory and classifier runner with
 * AiManager, and prepares file storage and the record API helper. The caller's InitListener is
 * wrapped, so on completion the wrapper first sets up RecordEkgConfig with a fixed device list and
 * a far-future expiry, and refreshes the paired device's plan, before passing completion on. The
 * wrapper reads the singleton through get(), so completion has to arrive after initialize() has
 * stored the new instance. get() refuses to return an instance whose API token has expired.
 */
package com.evdabex.api;

import android.content.Context;
import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;

import com.evdabex.ai.AiManager;
import com.evdabex.ai.EcgEvaluator;
import com.evdabex.ai.UserPreferenceClassifierRunner;
import com.evdabex.aliveecg.BooleanConstants;
import com.evdabex.aliveecg.ErrorReporter;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.ecg.record.DeviceRegistry;
import com.evdabex.ecg.record.RecordEkgConfig;

import logging.Logger2;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.Arrays;

import org.joda.time.DateTime;
import org.joda.time.base.AbstractInstant;

import device.DeviceType;

import storage.FileStorage;

/**
 * Separate singleton from EvdaBexKit with its own INSTANCE. Each initialize() call replaces the
 * current instance.
 */
public class AliveEcgKit extends BaseEvdabexApi
{
  protected AliveEcgKit(final Context context, final String clientId, String secretId, final InitListener initListener, EvdaBexServer server, final String companyName, final String companyDeviceKey, String version, String secretKey, boolean sendCrashlytics, boolean checkVersionNum) {
    // The base class receives the wrapping listener from createInitListener, not the caller's
    // listener, so the caller hears about completion only after the wrapper's setup runs.
    super(context, clientId, createInitListener(context, companyName, companyDeviceKey, initListener, clientId, server), server, companyName, companyDeviceKey, version, secretKey, secretId, sendCrashlytics, checkVersionNum, "");
    Logger2.debug("Initializing with Server %s", server);
    // Loading the native libraries and replacing the global RxJava error handler happen before any
    // AI or storage setup below.
    initLibs();
    // The evaluator factory and runner provider capture this context; the completion listener
    // later reads the AiManager component when it configures RecordEkgConfig.
    AiManager.builder(context)
            .setEvaluatorFactory((analyzerType, userPreferenceSettings) -> EcgEvaluator.create(context, analyzerType, userPreferenceSettings))
            .setRunnerProvider(() -> new UserPreferenceClassifierRunner(context))
            .install();

    FileStorage.init(context);


    InternalRecordApiUtil.init(context, companyName);

  }

  private static InitListener createInitListener(Context context,
                                                 String companyName,
                                                 String companyDeviceKey,
                                                 InitListener initListener,
                                                 String clientId,
                                                 EvdaBexServer server)
  {
    return new InitListener()
    {
      @Override
      public void onInitComplete()
      {
        AliveEcgKit evdaBexKit = AliveEcgKit.get();
        DeviceRegistry deviceRegistry = evdaBexKit.deviceLock;
        // The device list here is fixed at CARD, KDM, TRIANGLE and TRIPOD and is not read from the
        // server configuration. The expiry keeps the current month, day and time but moves the
        // year to 3000, so in practice it never expires.
        RecordEkgConfig.initialize(
                context,
                companyName,
                companyDeviceKey,
                Arrays.asList(DeviceType.CARD, DeviceType.KDM, DeviceType.TRIANGLE, DeviceType.TRIPOD),
                DateTime.now().withYear(3000),
                AiManager.getInstance().getComponent(),
                deviceRegistry, RecordServerApi.getInstance());
        // A device plan is fetched only when a serial number is already paired; an empty or null
        // serial skips the fetch.
        String pairedSerialNumber = deviceRegistry.getPairedSerialNumber();
        if (!TextUtils.isEmpty(pairedSerialNumber)) {
          // Both outcomes are only logged, and the caller's listener below is not made to wait for
          // either of them.
          deviceRegistry.getDevicePlan(pairedSerialNumber,
                  () -> Logger2.debug("Device plan updated"),
                  () -> Logger2.debug("Failed to fetch device plan"));
        }

        initListener.onInitComplete();
      }


      @Override
      public void onInitError(Throwable e)
      {
        // Errors reach the caller unchanged, and RecordEkgConfig is not set up on this path.
        initListener.onInitError(e);
      }
    };
  }

  public String getVersion() {
    return SDK_VERSION;
  }

  /**
   * The wrong-thread case is matched by a substring of the class's canonical name, so that
   * exception type does not have to be referenced directly.
   */
  private boolean rxShouldRethrow(Throwable error) {
    return error instanceof NetworkOnMainThreadException || error.getClass().getCanonicalName().contains("CalledOnWrongThreadException");
  }
  /**
   * Every initialize() call overwrites this field, and get() reads it.
   */
  private static   AliveEcgKit INSTANCE;
  private static String SDK_VERSION = "1.2.3";

  /**
   * Creates the {@link AliveEcgKit} singleton, replacing any existing instance.
   */
  public static synchronized AliveEcgKit initialize(final Context context,
                                              final String tokenStr,
                                              final String clientId,
                                              final InitListener initListener,
                                              final EvdaBexServer server,
                                              final String companyName,
                                              final String companyDeviceKey,
                                              final String version,
                                              boolean debugging,
                                              boolean sendCrashlytics,
                                              boolean checkVersionNum)
  {
    // Nothing checks for an existing instance first, unlike EvdaBexKit.initialize; each call
    // builds a whole new kit, which repeats the library, handler, AI and storage setup.
    INSTANCE = new AliveEcgKit(context,
                                tokenStr,
                                clientId,
                                initListener,
                                server,
                                companyName,
                                companyDeviceKey,
                                version,
                                SDK_VERSION,
                                sendCrashlytics,
                                checkVersionNum);
    return INSTANCE;
  }

  /** @return the existing {@link AliveEcgKit} singleton. */
  public static synchronized AliveEcgKit get()
  {
    // Calling get() before any initialize() always throws.
    if (INSTANCE == null)
    {
      throw new IllegalStateException("You must call KardiaKitLite#initialize() before calling get()");
    }
    if (INSTANCE.apiConfiguration != null)
    {
      // When expirationDate is null, no expiry check is made and the instance is returned.
      AbstractInstant instant = INSTANCE.apiConfiguration.expirationDate;
      if (instant != null && instant.isBeforeNow())
      {
        throw new IllegalStateException("Your token is expired.  You must initialize() with a new one for continued use");
      }
    }
    else
    {
      // With no apiConfiguration, get() still returns the instance; it only logs. It also loads
      // the UserProfile to log, as well, whether the sdk auth flag is null, and it does this again
      // on every call made while the configuration is missing.
      ErrorReporter errorReporter = ErrorReporter.INSTANCE;
      errorReporter.logError("AliveEcgKit apiConfiguration is null. Check sdk auth flag.");
        UserProfile userProfile = UserProfile.load();
        if (userProfile.sdkAuthEnabled == null)
        {
          errorReporter.logError("AliveEcgKit apiConfiguration is null. UserProfile sdk auth flag is null");
        }
    }

    return INSTANCE;
  }
  private void initLibs() {
    loadLibraries();
    // RxJavaPlugins holds one handler per process, so this replaces any handler set earlier,
    // including EvdaBexKit's.
    RxJavaPlugins.setErrorHandler(error -> {
      // An UndeliverableException is logged and then dropped, unless DEBUG_LOGGING is on and its
      // cause is a main-thread network or wrong-thread error.
      if (error instanceof UndeliverableException) {
        Logger2.warnThrowable(error, "Undeliverable exception caught.  Probably downstream unsubscribed.  Check system.err for the whole trace");
        error.printStackTrace();
        Throwable cause = error.getCause();
        if (!BooleanConstants.DEBUG_LOGGING || !rxShouldRethrow(cause)) {
          return;
        }
        Logger2.error("UndeliverableException should still be delivered somewhere!");

        // Manually send the exception to the uncaught exception handler
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        // No return follows this call, so control goes on into the general path below, and the
        // handler is called a second time with the unwrapped error.
        handler.uncaughtException(Thread.currentThread(), new RuntimeException("UndeliverableException propagated", error));
      }
      // Every other error, and the escalated undeliverable case above, goes to the current
      // thread's uncaught exception handler.
      Logger2.errorThrowable(error, "Uncaught Error.  Check system.err for the whole trace");
      error.printStackTrace();
      Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), error);
    });
  }
  /**
   * The libraries load in order, so if the first one fails the second is not attempted.
   * UnsatisfiedLinkError is an Error, not an Exception, so only the second clause catches it.
   * Failures are logged and not rethrown, which lets construction go on without native code.
   */
  public static void loadLibraries() {
    try {
      System.loadLibrary("universal_monitor_jni");
      System.loadLibrary("kardia_ai_jni");
    } catch (Exception e) {
      Logger2.logThrowable(e, "loadLibraries");
    } catch (UnsatisfiedLinkError e) {
      Logger2.errorThrowable(e, "loadLibraries");
    }
  }
}
