/*
 * Implements DeviceRegistry by registering a serial with the server and, when the lock is enabled,
 * fetching its plan to decide whether the locked or unlocked action runs. The registered serial
 * and the plan JSON are stored in PreferenceStore under "IS_DEVICE_REGISTERED" and "DEVICE_PLAN";
 * devicePlan holds the in-memory plan, which getPairedSerialNumber also restores from storage.
 * Network calls run on the io scheduler and the callbacks on the main thread. With no rest helper,
 * the unlocked action runs at once. If a plan request fails, the last in-memory plan decides, and
 * with none the device is locked.
 */
package com.evdabex.api;

import settings.PreferenceStore;

import logging.LogPublisher;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evdabex.ecg.record.DeviceRegistry;
import com.google.gson.Gson;

import logging.Logger2;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

public class DeviceLockImpl implements DeviceRegistry {
  private final Context context; // application context
  private final SdkRestHelper restHelper;
  private final boolean deviceLockEnabled;
  private final String jwt;
  /**
   * Null until a plan is fetched or restored; isDeviceLocked treats null as locked.
   */
  private DevicePlan devicePlan;

  /**
   * The Boolean is unboxed on assignment, so passing null throws NullPointerException.
   */
  public DeviceLockImpl(Context context, String jwt, Boolean deviceLockEnabled, @Nullable SdkRestHelper restHelper) {
    this.jwt = jwt;
    this.restHelper = restHelper;
    this.context = context.getApplicationContext();
    this.deviceLockEnabled = deviceLockEnabled;
  }

  @Override
  public boolean isDeviceRegistered(String serialNumber) {
    Logger2.debug("DL: isDeviceRegistered check for serial %s", serialNumber);
    if (!TextUtils.isEmpty(serialNumber)) {
      // Checks only that some serial has been stored, not that it matches the argument; any
      // non-empty serial returns true once any registration is saved.
      boolean exists = !PreferenceStore.of(context).getString("IS_DEVICE_REGISTERED", "").isEmpty();
      Logger2.debug("DL: isDeviceRegistered %s", exists);
      return exists;
    } else {
      Logger2.debug("DL: isDeviceRegistered %s", false);
      return false;
    }
  }

  @Override
  public String getPairedSerialNumber() {
    String pairedSerialNumber = "";
    String jsonPlan = PreferenceStore.of(context).getString("DEVICE_PLAN", "");
    if (!TextUtils.isEmpty(jsonPlan)) {
      try {
        DevicePlanResponse response = new Gson().fromJson(jsonPlan, DevicePlanResponse.class);
        // Besides returning the serial, this sets devicePlan from the stored plan as a side
        // effect.
        devicePlan = new DevicePlan(response); // restore persisted plan
        pairedSerialNumber = response.serialNumber;
      } catch (Exception e) {
        Logger2.error(e, "Can not parse device plan response");
        LogPublisher.INSTANCE.log(LogPublisher.LogLevel.ERROR, -1, "Can not parse plan response "+e.getMessage());
      }
    }
    return pairedSerialNumber;
  }

  @Override
  public boolean isDeviceLockEnabled(String serialNumber) {
    // The serial is ignored; the answer comes only from the constructor flag.
    return deviceLockEnabled;
  }

  @Override
  public void registerDevice(
      String serialNumber,
      Runnable unlockedAction,
      Runnable lockedAction) {

    if (deviceLockEnabled) {

      if (restHelper != null) {
        SdkWebapp api = restHelper.getApi();

        // first register device
        api.registerDevice("RestController.autoAuthtoken", serialNumber)
            // if successful, persist registration
            .subscribeOn(Schedulers.io())
            .doOnComplete(() -> persistRegistration(serialNumber))
            .andThen(api.getDevicePlan("RestController.autoAuthtoken", serialNumber))
            .doOnSuccess(this::writePlanAsync)
            .map(DevicePlan::new)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(plan -> onPlanRegistered(lockedAction, unlockedAction, plan),
                e -> fallbackOnPlanError(lockedAction, unlockedAction, e));

      } else {
        unlockedAction.run();
      }

    } else {

      // Without the lock, a failed registration still runs the unlocked action, through
      // onRegistrationFailed.
      if (restHelper != null) {
        restHelper.getApi()
            .registerDevice("RestController.autoAuthtoken", serialNumber)
            // if successful, persist registration
            .subscribeOn(Schedulers.io())
            .doOnComplete(() -> persistRegistrationOnIo(serialNumber))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(() -> onRegistrationSucceeded(unlockedAction),
                e -> onRegistrationFailed(unlockedAction, e));
      } else {
        unlockedAction.run();
      }
    }
  }

  @Override
  public boolean isPlanStale() {
    // Reports not stale while the lock is off or no plan is held, so no refresh is suggested.
    if (!deviceLockEnabled || devicePlan == null) {
      return false;
    } else {
      return devicePlan.isPlanStale();
    }
  }

  @Override
  public void getDevicePlan(
      String serialNumber,
      Runnable unlockedAction,
      Runnable lockedAction) {
    // With the lock off, neither action is run and no request is made.
    if (deviceLockEnabled) {
      if (restHelper != null) {
        restHelper.getApi().getDevicePlan("RestController.autoAuthtoken", serialNumber)
            .subscribeOn(Schedulers.io())
            .doOnSuccess(this::writePlanAsync)
            .map(DevicePlan::new)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                plan -> applyPlan(lockedAction, unlockedAction, plan),
                e -> onPlanFetchError(lockedAction, unlockedAction, e));

      } else {
        unlockedAction.run();
      }
    }
  }

  @Override
  public void clearRegisteredDevice() {
    if (deviceLockEnabled) {
      devicePlan = null; // clear plan from memory
      PreferenceStore.of(context).edit()
          .remove("DEVICE_PLAN")
          .remove("IS_DEVICE_REGISTERED")
          .apply();
    }
  }

  public boolean isDeviceLocked (String serialNumber) {
    if (deviceLockEnabled) {
      // No plan counts as locked, so the device stays locked until a plan arrives.
      return this.devicePlan == null || devicePlan.isLocked();
    } else {
      return false;
    }
  }

  private void persistRegistration(String serialNumber) throws Exception {
    saveRegistration(serialNumber);
  }

  private void persistRegistrationOnIo(String serialNumber) throws Exception {
    saveRegistration(serialNumber);
  }

  /**
   * Shared save registration method, performed on IO
   * @param serialNumber serialNumber
   */
  private void saveRegistration(String serialNumber) {
    Logger2.debug("DL: saveDeviceRegistration %s", serialNumber);
    // An empty serial is not stored, which keeps isDeviceRegistered false.
    if (!TextUtils.isEmpty(serialNumber)) {
      PreferenceStore.of(context).edit()
          .putString("IS_DEVICE_REGISTERED", serialNumber)
          .apply();
    }
  }

  private void onPlanRegistered(Runnable lockedAction,
                                Runnable unlockedAction, DevicePlan plan) throws Exception {
    setPlan(plan);
    if (plan.isLocked()) {
      lockedAction.run();
    } else {
      Logger2.debug("DL: Device successfully registered and unlocked");
      unlockedAction.run();
    }
  }

  private static void onRegistrationSucceeded(Runnable unlockedAction) throws Exception {
    Logger2.debug("DL: Device successfully registered");
    unlockedAction.run();
  }

  private static void onRegistrationFailed(Runnable unlockedAction, Throwable throwable) throws Exception {
    Logger2.logFailure(throwable, "DL: Device was not registered");
    unlockedAction.run();
  }

  private void applyPlan(Runnable lockedAction,
                         Runnable unlockedAction, DevicePlan plan) throws Exception {
    setPlan(plan);
    if (plan.isLocked()) {
      lockedAction.run();
    } else {
      unlockedAction.run();
    }
  }

  /**
   * Logs and publishes the error, then decides the same way as fallbackOnPlanError.
   */
  private void onPlanFetchError(Runnable lockedAction,
                                Runnable unlockedAction, Throwable throwable) throws Exception {
    Logger2.error(throwable, "DL: getDevicePlan api error");
    LogPublisher.INSTANCE.log(LogPublisher.LogLevel.ERROR, -1, "DL: api error " + throwable.getMessage());
    if (devicePlan != null) {

      // rely on the last known plan
      if (devicePlan.isLocked()) {
        lockedAction.run();
      } else {
        unlockedAction.run();
      }

    } else {

      // lock on exception without a known plan
      Logger2.error(throwable, "DL: Device locked");
      lockedAction.run();
    }
  }

  private void fallbackOnPlanError(Runnable lockedAction,
                                   Runnable unlockedAction, Throwable throwable) throws Exception {
    if (devicePlan != null) {
      if (devicePlan.isLocked()) {
        lockedAction.run();
      } else {
        unlockedAction.run();
      }
    } else {
      Logger2.error(throwable, "DL: Device locked");
      lockedAction.run();
    }
  }

  private void setPlan(DevicePlan plan) {
    if (deviceLockEnabled) {
      // Kept only while the lock is enabled, so with it off isPlanStale and isDeviceLocked never
      // see a plan.
      devicePlan = plan; // keep a memory reference
    }
  }

  private void writePlanAsync(DevicePlanResponse responseParam) {
    // Runs the write without waiting for it or handling its result.
    Completable.fromAction(() -> writePlanToDb(responseParam))
        .subscribeOn(Schedulers.io())
        .subscribe();
  }

  private void reloadPlanAsync() {
    Completable.fromAction(this::loadPlanFromDb)
        .subscribeOn(Schedulers.io())
        .subscribe();
  }

  @WorkerThread
  private void writePlanToDb(DevicePlanResponse planResponse) throws Exception {
    // The stamp is printed in UTC with six fraction digits and a literal 'Z'. It sets a field on
    // the same response the chain wraps in a DevicePlan, so the in-memory plan sees deviceSavedAt
    // once this runs.
    planResponse.deviceSavedAt = DateTimeFormat.forPattern(DevicePlanResponse.TO_NEW_SQL_FORMAT)
        .withZone(DateTimeZone.UTC).print(DateTime.now());
    Logger2.debug("DL: writeDevicePlanToDB %s", planResponse);
    // commit writes synchronously, which this io thread can afford; the saved JSON includes the
    // deviceSavedAt stamp.
    PreferenceStore.of(context).edit()
        .putString("DEVICE_PLAN", new Gson().toJson(planResponse))
        .commit();
  }

  private void loadPlanFromDb() throws Exception {
    String jsonPlan = PreferenceStore.of(context).getString("DEVICE_PLAN", "");
    if (!TextUtils.isEmpty(jsonPlan)) {
      // Unlike getPairedSerialNumber, a parse error is not caught here and propagates.
      DevicePlanResponse response = new Gson().fromJson(jsonPlan, DevicePlanResponse.class);
      devicePlan = new DevicePlan(response); // restore persisted plan
    }
  }
}
