/*
 * Drives Bluetooth setup. It scans, connects to the first device whose name matches, enables
 * capture and runs an ECG monitor until the device properties arrive. startScan chains these steps
 * into one RxJava pipeline under a 25 second timeout and reports the result through stateLiveData,
 * which the activity turns into navigation. On success the device is saved as a paired record and
 * in preferences; when the chain ends, the scan is disposed and the connection manager
 * disconnected. scanAndConnect checks permissions and is the entry point.
 */
package com.evdabex.onboarding;

import app.model.PairedDeviceEntity;

import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import app.util.Pair2;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.ecg.record.ConsumerRecordHelper;
import com.evdabex.ecg.record.DeviceConnectionManager;
import com.evdabex.universal_monitor.ECGMonitor;
import com.evdabex.api.FilterType;
import com.evdabex.universal_monitor.bluetooth.BluetoothDeviceProperties;
import com.evdabex.universal_monitor.bluetooth.BluetoothECGMode;
import com.evdabex.universal_monitor.devices.BLEDevice;

import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.subjects.SingleSubject;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import analytics.CommonDatabaseHelper;
import analytics.Permissions;

import logging.Logger2;

import device.DeviceType;
import storage.FileStorage;
import com.evdabex.ecg.record.BluetoothConnectionException;

public class TriangleSetupViewModel extends ViewModel {

  /**
   * Starts as NONE and is set only through setValue, which requires the main thread.
   */
  final MutableLiveData<SetupState> stateLiveData = new MutableLiveData<>();
  DeviceConnectionManager recordManager;
  /**
   * Null before the first scan; non-null and not yet disposed means a scan is running.
   */
  Disposable scanDisposable = null;
  /**
   * Null until the connect step succeeds, and not cleared when the scan stops.
   */
  String connectedAddress = null;
  final LiveData<DeviceConnectionManager.ConnectionState> connectionState;

  /**
   * Uppercasing with Locale.ROOT makes the match case-insensitive whatever the device language; a
   * device with no name never matches.
   */
  private static boolean isKardiaDevice(BLEDevice bleDevice) throws Exception {
    String name = bleDevice.bluetoothDevice().getName();
    return name != null && name.toUpperCase(Locale.ROOT).contains("KARDIA6L");
  }

  private void saveDeviceAddress(BLEDevice bleDevice) throws Exception {
    connectedAddress = bleDevice.bluetoothDevice().getAddress();
  }

  private SingleSource<BLEDevice> enableCapture(BLEDevice bleDevice) throws Exception {
    Logger2.d("Enabling Capture");
    return recordManager
        .enableCapture(bleDevice, false, BluetoothECGMode.SINGLE_LEAD_300HZ);
  }

  /**
   * Null properties are ignored, and a SingleSubject accepts only its first success, so later
   * property updates have no effect.
   */
  private static void emitDeviceProperties(SingleSubject emitter, BLEDevice bleDevice,
      BluetoothDeviceProperties deviceProperties) {
    Logger2.d("Got props %s", deviceProperties);

    if (deviceProperties != null) {
      emitter.onSuccess(new Pair2<>(bleDevice, deviceProperties));
    }
  }

  /**
   * getDeviceProperties is read again and checked for null before the observer is removed; the
   * monitor is then stopped and disposed, in that order.
   */
  private void stopMonitor(Observer<BluetoothDeviceProperties> observer,
      ECGMonitor monitor) {
    if (recordManager.getDeviceProperties() != null) {
      Logger2.d("RemoveObserver devicePropertiesObserver");
      recordManager.getDeviceProperties().removeObserver(observer);
    }
    Logger2.d("Stopping Monitor");

    monitor.stop();
    Logger2.d("Disposing Monitor");

    monitor.dispose();
  }

  private void onMonitorFinished(Observer<BluetoothDeviceProperties> observer,
      ECGMonitor monitor) throws Exception {
    Logger2.d("Yay we're done");
    // The emitter's doFinally can run on whichever thread ended the chain, while
    // LiveData.removeObserver must run on the main thread, so the cleanup is posted to the main
    // looper.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override public void run() {
        stopMonitor(observer, monitor);
      }
    });

  }

  /**
   * Returns a Single that succeeds with the device and its properties once the connection manager
   * reports non-null properties while the monitor runs.
   */
  private SingleSource<Pair2<BLEDevice, BluetoothDeviceProperties>> startMonitor(BLEDevice bleDevice) throws Exception {
    Logger2.d("Capture Enabled. Starting monitor");
    SingleSubject<Pair2<BLEDevice, BluetoothDeviceProperties>> emitter = SingleSubject.create();
    final Observer<BluetoothDeviceProperties> observer =
        deviceProperties -> emitDeviceProperties(emitter, bleDevice, deviceProperties);
    Logger2.d("Creating monitor");
    Logger2.d("ecg file path %s", FileStorage.getRecordingsDir().getAbsolutePath());
    ECGMonitor monitor = new ECGMonitor(bleDevice, FileStorage.getRecordingsDir().getAbsolutePath(), "", "", "", 60, false,
        FilterType.ENHANCED, 0, 30, new ScanMonitorCallback(this));
    Logger2.d("Starting Monitor");

    monitor.start();
    // observeForever delivers a value that is already present at once, so known properties can
    // complete the emitter right away. It has no lifecycle owner, so the observer must be removed
    // explicitly, which stopMonitor does.
    recordManager.getDeviceProperties().observeForever(observer);
    return emitter
        .doFinally(new Action() {
          @Override public void run() throws Exception {
            onMonitorFinished(observer, monitor);
          }

        });
  }

  /**
   * Runs on the main thread because of observeOn. The record is written to the database before
   * SUCCESS is published and before the address is saved to preferences.
   */
  private void onDeviceConnected(Pair2<BLEDevice, BluetoothDeviceProperties> bleDevice) throws Exception {
    // save in db
    saveDeviceRecord(bleDevice.first, bleDevice.second);
    stateLiveData.setValue(SetupState.SUCCESS);
    AppPreferencesActivity.setPairedTriangleAddress(bleDevice.first.bluetoothDevice().getAddress());
  }

  /**
   * Bluetooth off maps to BLE_ERROR, any other connection error to FAILURE, and the timeout to
   * SCAN_TIMEOUT; any other throwable is only logged and leaves the state unchanged.
   */
  private void onScanError(Throwable throwable) throws Exception {
    throwable.printStackTrace();
    Logger2.i(throwable, "Error during scanAndConnect()");
    if (throwable instanceof BluetoothConnectionException) {
      BluetoothConnectionException connectException = (BluetoothConnectionException) throwable;
      Logger2.error(throwable);
      switch (connectException.getConnectionError()) {
        case BLUETOOTH_OFF:
          stateLiveData.setValue(SetupState.BLE_ERROR);
          break;
        default:
          stateLiveData.setValue(SetupState.FAILURE);
      }

    } else if (throwable instanceof TimeoutException) {
      stateLiveData.setValue(SetupState.SCAN_TIMEOUT);
    }
  }

  /**
   * Stores the device as a TRIANGLE paired record keyed by its address, with the serial number and
   * battery level taken from the properties.
   */
  private void saveDeviceRecord(BLEDevice bleDevice, BluetoothDeviceProperties props) {
    BluetoothDevice device = bleDevice.bluetoothDevice();
    PairedDeviceEntity pairedDeviceEntity = ConsumerRecordHelper.INSTANCE
        .createRecord(DeviceType.TRIANGLE, device.getAddress(), props.serialNumber,
            props.batteryLevel);

    CommonDatabaseHelper.INSTANCE.insertPairedDevice(pairedDeviceEntity, true);
  }


  void startScan() {
    if (scanDisposable != null && !scanDisposable.isDisposed()) {
      Logger2.warn("scanAndConnect called while scan is in progress.  Ignored.");
    } else {
      // The steps run in order: name match, connect, note the address, enable capture, wait for
      // properties. The 25 second timeout covers the whole chain from subscription, not each step,
      // so 20 s spent scanning leaves 5 s for the rest. observeOn moves the callbacks and stopScan
      // onto the main thread, where they set LiveData.
      scanDisposable = recordManager
          .scanForDevices()
          .filter(bleDevice -> isKardiaDevice(bleDevice))
          .firstElement()
          .flatMapSingle(bleDevice -> recordManager.connectToDevice(bleDevice))
          .doOnSuccess(bleDevice -> saveDeviceAddress(bleDevice))
          .flatMap(bleDevice -> enableCapture(bleDevice))
          .flatMap(bleDevice -> startMonitor(bleDevice))
          .timeout(25, TimeUnit.SECONDS)
          .observeOn(AndroidSchedulers.mainThread())
          .doFinally(this::stopScan)
          .subscribe(bleDevice -> onDeviceConnected(bleDevice),
              throwable -> onScanError(throwable));
    }
  }


  /**
   * Also runs through doFinally when the chain ends. A finished subscription is not disposed
   * again, but disconnect is called every time, including after a successful setup.
   */
  private void stopScan() {
    if (scanDisposable != null && !scanDisposable.isDisposed()) {
      scanDisposable.dispose();
    }
    recordManager.disconnect();
  }

  public void cancelScan() {
    stopScan();
  }

  public String getConnectedAddress() {
    return connectedAddress;
  }

  /**
   * In the activity, only INITIALIZED, BLE_ERROR, SCAN_TIMEOUT, FAILURE and SUCCESS lead to
   * navigation.
   */
  public enum SetupState {
    NONE,
    INITIALIZED,
    LOCATION_NEEDED,
    BLE_ERROR,
    SCAN_TIMEOUT,
    SUCCESS,
    FAILURE
  }

  public TriangleSetupViewModel() {
    super();
    this.recordManager = DeviceConnectionManager.getInstance();
    // connectionState is the connection manager's own LiveData, passed on unchanged for the
    // activity's status line.
    this.connectionState = this.recordManager.getConnectionState();
    stateLiveData.setValue(SetupState.NONE);
  }

  /**
   * On API 31 and above, Bluetooth permissions are required and BLE_ERROR is reported without
   * them. Older releases need location permission and report LOCATION_NEEDED, which the activity
   * does not navigate on.
   */
  public void scanAndConnect() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      if (Permissions.hasBluetoothPermissions(AliveECGApp.getAppContext())) {
        startScan();
      } else {
        stateLiveData.setValue(SetupState.BLE_ERROR);
      }
    } else {
      if (Permissions.hasLocationPermission(AliveECGApp.getAppContext())) {
        startScan();
      } else {
        stateLiveData.setValue(SetupState.LOCATION_NEEDED);
      }
    }
  }
}
