/*
 * Holds a one-time singleton: the first initialize() call builds it and later calls are ignored.
 * The constructor maps the Environment2 value onto an EvdaBexServer, loads the native libraries,
 * installs the RxJava error handler, registers a validating evaluator with AiManager, and starts
 * file storage, the KardiaSdk backend and the record API helper. The wrapped InitListener sets up
 * RecordEkgConfig from the devices the server reports as supported and from the API expiry, then
 * refreshes the device plan, then tells the caller. Instance methods hand out record intents,
 * activity-result contracts, dialogs and a classifier built from the RecordEkgConfig settings.
 */
package com.evdabex.api;

import sdk.ekg.repository.EkgRecordContract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evdabex.ai.AiManager;
import com.evdabex.ai.PreferenceClassifierRunner;
import com.evdabex.ai.ValidatingRecordingEvaluator;
import com.evdabex.ecg.record.DeviceRegistry;
import com.evdabex.ecg.record.RecordActivityResult;
import com.evdabex.ecg.record.RecordDialogHost;
import com.evdabex.ecg.record.RecordEkgConfig;
import com.evdabex.ecg.record.VersionInfoDialogFragment;
import com.evdabex.kiwi.publicrecordapicommon.ui.record.ekg.EKGRecordActivity;
import com.evdabex.pro.Environment2;
import com.evdabex.pro.KardiaSdk;

import device.DeviceType;

import logging.Logger2;

import app.pairing2.PairingContract;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import reporting.EventReporter;

import storage.FileStorage;

public class EvdaBexKit extends BaseEvdabexApi
{
  /**
   * Set once in the constructor from KardiaSdk.initialize and exposed through getEcgBackend.
   */
  private  KardiaSdk ecgBackend;
  /**
   * Holds the application context; getRecordIntent and getPdfHelper build their objects from it.
   */
  private  Context   context;

  /**
   * Assigned only by the first initialize() call and never cleared, so get() throws until that
   * call's constructor has returned.
   */
  private static EvdaBexKit instance;

  /**
   * Both initialize overloads pass null as secretKey.
   */
  private EvdaBexKit(final Context context, final String clientId, final InitListener initListener, final Environment2 server, final String companyName, final String companyDeviceKey, String version, String secretKey)
  {
    // toServer runs twice, once for the listener and once for the base class; it is a pure switch,
    // so both get the same server.
    super(context,
        clientId,
        createInitListener(context, companyName, companyDeviceKey, initListener, clientId, toServer(server)),
        toServer(server),
        companyName,
        companyDeviceKey,
        version,
        "1.6.4-1b714298",
        secretKey,
        true,
        true,
        "");

    this.context = context.getApplicationContext();

    // This loads the native libraries before the global RxJava error handler is replaced.
    setupErrorHandler();

    // This stores the application context again, so the field never holds the caller's
    // context.
    this.context = context.getApplicationContext();
    AiManager.builder(context)
        .setEvaluatorFactory((analyzerType, userPreferenceSettings) -> ValidatingRecordingEvaluator.create(context, analyzerType, userPreferenceSettings))
        .setRunnerProvider(() -> new PreferenceClassifierRunner(context))
        .install();

    FileStorage.init(context);

    // The backend gets the Environment2 value directly, not the converted EvdaBexServer.
    ecgBackend = KardiaSdk.initialize(context, server);

    // InternalRecordApiUtil must be set up here, because EvdaBexKitUtil.entityFromRecordResult
    // later uses its singleton.
    InternalRecordApiUtil.init(context, companyName);
  }

  /**
   * The listener calls EvdaBexKit.get(), which throws until initialize() has assigned instance.
   * It must therefore fire after this constructor returns.
   */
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
        EvdaBexKit evdaBexKit = EvdaBexKit.get();
        // AI kit config is initialized before RecordEkgConfig and updated just after it, and this
        // order is kept.
        initAiKitConfig(companyDeviceKey, context);
        DeviceRegistry deviceRegistry = evdaBexKit.deviceLock;
        RecordEkgConfig.initialize(
                context,
                companyName,
                companyDeviceKey,
                evdaBexKit.mapDevices(EvdaBexKit.get().getSupportedDevices()),
                evdaBexKit.apiConfiguration.expirationDate,
                AiManager.getInstance().getComponent(),
                deviceRegistry, RecordServerApi.getInstance());
        updateAiKitConfig(companyDeviceKey, context);
        String pairedSerialNumber = deviceRegistry.getPairedSerialNumber();
        // The serial number is logged even when it is null or empty.
        Logger2.debug("DL: pairedSerialNumber:%s", pairedSerialNumber);
        if (!TextUtils.isEmpty(pairedSerialNumber)) {
          deviceRegistry.getDevicePlan(pairedSerialNumber,
                  () -> Logger2.debug("DL: Device plan updated"),
                  () -> Logger2.debug("DL: Failed to fetch device plan"));
        }


        // The caller is told only after RecordEkgConfig is set up and the plan fetch, if any, has
        // been started.
        initListener.onInitComplete();
      }

      @Override
      public void onInitError(Throwable e)
      {
        initListener.onInitError(e);
      }
    };
  }

  /**
   * Keeps the input order and drops null mappings. Duplicates survive: [KARDIA_CARD, KARDIA_BAND,
   * UNSPECIFIED] gives [CARD, UNSPECIFIED, UNSPECIFIED]. The returned list cannot be modified.
   */
  private List<DeviceType> mapDevices(List<EvdaBexDevice> deviceList) {
    final List<DeviceType> devices = new ArrayList<>();
    for (EvdaBexDevice device: deviceList) {
      DeviceType recordType = toDeviceType(device);
      if (recordType != null) {
        devices.add(recordType);
      }
    }
    return Collections.unmodifiableList(devices);
  }


  /**
   * A null device throws from the switch. All six current constants are listed, so the default
   * branch is reached only by constants added later.
   */
  public static DeviceType toDeviceType(EvdaBexDevice device) {
    switch(device) {
      case TRIANGLE:
        return DeviceType.TRIANGLE;
      case KARDIA_CARD:
        return DeviceType.CARD;
      case KARDIA_MOBILE:
        return DeviceType.KDM;
      case IXDADEX_COMPLETE:
        return DeviceType.SAKURA_ONE;
      case KARDIA_BAND:
      case UNSPECIFIED:
        return DeviceType.UNSPECIFIED;
      default:
        return null;
    }
  }

  /**
   * Failures are logged and swallowed; if the first library fails, the second one is skipped.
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

  /**
   * An UndeliverableException is logged and reported as an ERROR event with code -1, and never
   * reaches the thread's handler. Every other error goes to the current thread's uncaught
   * exception handler.
   */
  private void handleUncaughtError(final Throwable error) throws Exception {
    if (error instanceof UndeliverableException) {
      Logger2.warnThrowable(error, "Undeliverable exception caught.  Probably downstream unsubscribed.  Check system.err for the whole trace");
      error.printStackTrace();
      error.getCause();
      EventReporter.INSTANCE.report(EventReporter.Level.ERROR, -1, "UndeliverableException propagated " + error.getMessage());

    } else {
      Logger2.errorThrowable(error, "Uncaught Error.  Check system.err for the whole trace");
      error.printStackTrace();
      Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), error);
    }
  }

  private void setupErrorHandler()
  {
    loadLibraries();
    // RxJavaPlugins keeps one handler per process, so this replaces whatever AliveEcgKit or
    // anything else set earlier.
    RxJavaPlugins.setErrorHandler(errorCaught -> {
      handleUncaughtError(errorCaught);
    });
  }

  /**
   * Each Environment2 constant maps to the EvdaBexServer constant of the same name. A null
   * argument throws from the switch.
   */
  private static EvdaBexServer toServer(Environment2 server)
  {
    switch (server)
    {
      case PRODUCTION_US:
        return EvdaBexServer.PRODUCTION_US;
      case PRODUCTION_EU:
        return EvdaBexServer.PRODUCTION_EU;
      case PRODUCTION_GLOBAL:
        return EvdaBexServer.PRODUCTION_GLOBAL;
      case STAGING_US:
        return EvdaBexServer.STAGING_US;
      case STAGING_EU:
        return EvdaBexServer.STAGING_EU;
      case STAGING_GLOBAL:
        return EvdaBexServer.STAGING_GLOBAL;
      case DEVELOPMENT_EU:
        return EvdaBexServer.DEVELOPMENT_EU;
      case DEVELOPMENT_US:
        return EvdaBexServer.DEVELOPMENT_US;
    }

    // Reached only by Environment2 constants that are not listed above.
    return EvdaBexServer.PRODUCTION_GLOBAL;
  }

  private boolean shouldRethrow(Throwable error) {
    return error instanceof NetworkOnMainThreadException || error.getClass().getCanonicalName().contains("CalledOnWrongThreadException");
  }

  /**
   * Throws until the first initialize() call has completed its constructor.
   */
  public static synchronized EvdaBexKit get()
  {
    if (instance == null) {
      throw new IllegalStateException("Must initialize KardiaKit before getting its instance");
    }

    return instance;
  }

  /**
   * Initialize the KardiaKit framework against the US production environment.
   * <p>
   * This must be the first method called on the EvdaBexKit singleton, as it acts as the constructor and will not be
   * accessible until called.
   *
   * @param context         can be of your {@link android.app.Activity}, but is not required.
   * @param clientId        the client id to identify you
   * @param initListener    the {@link InitListener} to inform you of init completion
   * @param companyName     the companies name to be used for reporting
   * @param companyDeviceKey     the companies deviceKey to be used for reporting
   */
  public static synchronized void initialize(final Context context, String clientId, final InitListener initListener,
                                             final String companyName,
                                             final String companyDeviceKey, String version, boolean debugging) {

    // A repeat call returns silently. Its arguments are ignored, and its listener is never called.
    if (instance != null) {
      return;
    }

    // The debug tree is planted only when no tree exists yet, so planting is not repeated.
    if (debugging && Logger2.treeCount() == 0) {
      Logger2.plant(new Logger2.DebugTree());
    }

    // This overload always targets PRODUCTION_US.
    instance = new EvdaBexKit(context, clientId, initListener, Environment2.PRODUCTION_US, companyName, companyDeviceKey, version, null);
  }


  /**
   * Initialize the KardiaKit framework.
   * <p>
   * This must be the first method called on the EvdaBexKit singleton, as it acts as the constructor and will not be
   * accessible until called.
   *
   * @param context         can be of your {@link android.app.Activity}, but is not required.
   * @param clientId        the client id to identify you
   * @param initListener    the {@link InitListener} to inform you of init completion
   * @param companyName     the companies name to be used for reporting
   * @param companyDeviceKey     the companies deviceKey to be used for reporting
   * @param server          the {@link Environment2} to connect to
   */
  public static synchronized void initialize(final Context context, String clientId, final InitListener initListener,
                                             final String companyName,
                                             final String companyDeviceKey, String version, Environment2 server,
                                             boolean debugging) {

    if (instance != null) {
      return;
    }

    if (debugging && Logger2.treeCount() == 0) {
      Logger2.plant(new Logger2.DebugTree());
    }
    instance = new EvdaBexKit(context, clientId, initListener, server, companyName, companyDeviceKey, version, null);
  }

  /**
   * Matches the ARG_SDK_VERSION value that getAboutFragmentDialog puts in the dialog.
   */
  public static String getVersion()
  {
    return "1.6.4-1b714298";
  }

  public static String getVersionV1()
  {
    return "1.3.2";
  }

  public static String getVersionV2()
  {
    return "2.0.9";
  }



 /**
  * Launch EKGRecordActivity activity
  */
 public Intent getRecordIntent(EvdaBexDevice evdaBexDevice, String serialNumberOfDevice)
 {
   // The intent targets EKGRecordActivity from the stored application context and carries no
   // extras.
   Intent intent = new Intent(context, EKGRecordActivity.class);
   return intent;
 }

 /** Return the directory holding the ECG files */
 public File getEcgFilesDir() {
  return FileStorage.getFilesDir();
 }

 public RecordDialogHost getPdfHelper() {
  // An empty anonymous subclass, built around the application context.
  return new RecordDialogHost(context) {};
 }

 public EkgAnalyzer getClassifier() {
  // Reads its settings from RecordEkgConfig, which the completion listener sets up, so this
  // belongs after init has completed.
  return new EkgAnalyzer(RecordEkgConfig.getInstance().getEcgSettings());
 }

  public ActivityResultContract<String, String> getPairingScreenContract() {
    return new PairingContract();
  }

  public ActivityResultContract<EvdaBexDevice, Boolean> getCompleteEKGContract() {
    return new EkgRecordContract();
  }

  public static DialogFragment showAboutFragment(FragmentActivity activity, String tag) {
    DialogFragment dialog = getAboutFragmentDialog(tag);
    // The fragment manager tag is always "AboutDialogFragment".
    dialog.show(activity.getSupportFragmentManager(), "AboutDialogFragment");
    return dialog;

  }

  public static DialogFragment getAboutFragmentDialog(String tag) {
    DialogFragment dialog = new VersionInfoDialogFragment();
    Bundle arguments = new Bundle();
    // The SDK and both AI versions match getVersion, getVersionV1 and getVersionV2.
    arguments.putString("ARG_SDK_VERSION", "1.6.4-1b714298");
    arguments.putString("ARG_UNIVERSAL_MONITOR_VERSION", "1.3.4-859fcdb");
    arguments.putString("ARG_KARDIA_AI_V1_VERSION", "1.3.2");
    arguments.putString("ARG_KARDIA_AI_V2_VERSION", "2.0.9");
    dialog.setArguments(arguments);
    return dialog;
  }

  public com.evdabex.ecg.record.RecordActivityResult getRecordActivityResult(Intent intent) {
    if(intent != null) {
      // This returns null when the intent has no result extra under this key, and also when the
      // intent itself is null.
      return intent.getParcelableExtra("com.evdabex.ecg.record.result");
    }
    return null;
  }

  public KardiaSdk getEcgBackend() {
    return ecgBackend;
  }

}
