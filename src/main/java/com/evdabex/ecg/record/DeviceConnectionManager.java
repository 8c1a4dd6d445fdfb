/*
 * Drives a Bluetooth ECG device through scanning, connecting and capture. Each step is exposed as
 * an RxJava stream, and connection state, battery level and device properties are published as
 * LiveData. Each public step defers to a private start method. That method reuses a pending
 * subject if there is one; otherwise it creates a subject and asks the controller or device to
 * act. Controller and device callbacks later complete or fail that subject and null the field.
 * Connecting ends an open scan, and disconnect fails every pending subject with
 * OperationCanceledException.
 */
package com.evdabex.ecg.record;

import android.content.Context;

import androidx.core.os.OperationCanceledException;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.evdabex.universal_monitor.bluetooth.BluetoothDeviceConnectionError;
import com.evdabex.universal_monitor.bluetooth.BluetoothDeviceController;
import com.evdabex.universal_monitor.bluetooth.BluetoothDeviceControllerCallback;
import com.evdabex.universal_monitor.bluetooth.BluetoothDeviceProperties;
import com.evdabex.universal_monitor.bluetooth.BluetoothECGMode;
import com.evdabex.universal_monitor.devices.BLEDevice;
import com.evdabex.universal_monitor.devices.BLEDeviceCallback;

import logging.Logger2;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.ReplaySubject;
import io.reactivex.subjects.SingleSubject;

import java.util.concurrent.TimeoutException;

/**
 * Handles the device connection.  Devices etc can listen to this to set device state
 */
public class DeviceConnectionManager {
    /**
     * Published through connectionState. ERROR comes from a connection error outside
     * DISCONNECTING, or from a scan that stops while still SCANNING. DISCONNECTED is the value set
     * in the constructor.
     */
    public enum ConnectionState {
        SCANNING,
        CONNECTING,
        CONNECTED,
        CAPTURE_ENABLED,
        DISCONNECTING,
        DISCONNECTED,
        ERROR
    }
    /**
     * MutableLiveData.setValue must run on the main thread, so every public stream subscribes its
     * start method here.
     */
    private final Scheduler mainScheduler = AndroidSchedulers.mainThread();
    /**
     * -1 means no reading; it is set in the constructor and again on each disconnect callback.
     */
    private final MutableLiveData<Integer> batteryLevel = new MutableLiveData<>();
    private final MutableLiveData<BluetoothDeviceProperties>
            deviceProperties = new MutableLiveData<>();
    private final MutableLiveData<ConnectionState> connectionState = new MutableLiveData<>();
    /**
     * Non-null only while a scan is pending. A ReplaySubject, so a subscriber joining a running
     * scan also receives the devices already discovered.
     */
    private ReplaySubject<BLEDevice> scanSubject;
    /**
     * Non-null while a connect is pending; didConnectBLEDevice succeeds it, and an error or
     * disconnect fails it.
     */
    private SingleSubject<BLEDevice> connectSubject;
    /**
     * Non-null while capture is pending; bleDeviceCaptureEnabled succeeds it, and the
     * enableCapture stream clears it in doFinally.
     */
    private SingleSubject<BLEDevice> captureSubject;
    /**
     * Set by didConnectBLEDevice and cleared by disposeBleDevice. While non-null, scanning is
     * refused and connecting returns this device at once.
     */
    private BLEDevice connectedDevice;
    private BluetoothDeviceController controller;
    /**
     * Passed to each new controller.
     */
    Context context;

    /**
     * Throws Exception only to fit RxJava's Action, which doFinally requires.
     */
    private void clearCaptureSubject() throws Exception {
        captureSubject = null;
    }

    private void clearScanSubject() throws Exception {
        scanSubject = null;
    }

    private static DeviceConnectionManager instance;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static DeviceConnectionManager getInstance() {
        if (instance == null) {
            instance = new DeviceConnectionManager();
        }
        return instance;
    }

    /**
     * A second call while capture is pending returns the same subject without calling the device
     * again. Each new capture hands the device a fresh callback, which also feeds batteryLevel and
     * deviceProperties.
     */
    private SingleSubject<BLEDevice> startCapture(BLEDevice device, BluetoothECGMode mode, boolean pushToStart) throws Exception {
        if (captureSubject != null) {
            return captureSubject;
        }

        captureSubject = SingleSubject.create();

        device.enableCapture(mode, pushToStart , createDeviceCallback());
        return captureSubject;
    }

    public DeviceConnectionManager() {
        // Injection runs before createController, so the controller receives context as it stands
        // after injection.
        RecordEkgConfig.getInstance().getComponent().injectDeviceConnection(this);
        controller = createController();
        //default to negative 1 which is an error style
        batteryLevel.setValue(-1);
        connectionState.setValue(ConnectionState.DISCONNECTED);
    }

    /**
     * Called once per subscription through scanForDevices. A subscriber joining a running scan
     * gets the existing ReplaySubject rather than a second scan.
     */
    private ObservableSource<BLEDevice> startScan() throws Exception {
        if (connectedDevice != null) {
            return Observable.error(new IllegalStateException("Cannot scan while already connected"));
        }
        if (scanSubject != null) {
            return scanSubject;
        }
        if (controller == null) {
            controller = createController();
        }
        // The state is set before startScanning, so a later didStopScanning still in SCANNING is
        // read as a failed scan.
        connectionState.setValue(ConnectionState.SCANNING);
        // The subject exists before scanning starts, so any device reported from then on reaches
        // it.
        scanSubject = ReplaySubject.create();
        controller.startScanning();
        return scanSubject;
    }

    /**
     * The checks run in order: a pending connect is shared first, then an existing connection
     * short-circuits to Single.just without touching the state.
     */
    private SingleSource<BLEDevice> startConnect(final BLEDevice device) throws Exception {

        if (connectSubject != null) {
            return connectSubject;
        }
        if (connectedDevice != null) {
            Logger2.d("DL: Already connected.  Completing");
            return Single.just(connectedDevice);
        }
        Logger2.d("DL: connectToDevice CONNECTING");
        connectionState.setValue(ConnectionState.CONNECTING);
        connectSubject = SingleSubject.create();
        // The hasComplete and hasThrowable checks keep a subject that has already ended from
        // receiving a second terminal event.
        if (scanSubject != null && !scanSubject.hasComplete() && !scanSubject.hasThrowable()) {
            scanSubject.onComplete();
        }
        // With no scan subject, later discoveries in CONNECTING take the retry branch in
        // discoveredBLEDevice.
        scanSubject = null;
        controller.connectBLEDevice(device);
        return connectSubject;
    }

    private void clearConnectSubject() throws Exception {
        connectSubject = null;
    }

    /**
     * Maps controller events onto connectionState and the pending subjects.
     */
    private BluetoothDeviceControllerCallback createControllerCallback() {
        return new BluetoothDeviceControllerCallback() {
            @Override
            public void bluetoothConnectionError(BluetoothDeviceConnectionError error, String errorMessage) {
                Logger2.e("Bluetooth connection error: %s: %s", error, errorMessage);

                if (error == BluetoothDeviceConnectionError.NO_ERROR) {
                    // NO_ERROR only counts as a failure when it carries the GATT error message
                    if (!"Device GATT error".equals(errorMessage)) {
                        Logger2.e("Well okay return");
                        return;
                    }
                }
                ConnectionState state = connectionState.getValue();
                // An error during a requested disconnect counts as the disconnect finishing.
                // disconnect already failed the pending subjects with OperationCanceledException.
                if (state == ConnectionState.DISCONNECTING) {
                    Logger2.d("Bluetooth error received while disconnecting.  Moving to DISCONNECTED");
                    connectionState.setValue(ConnectionState.DISCONNECTED);
                } else {
                    // Every pending subject is failed with the same error and nulled, so the next
                    // call starts a fresh operation instead of returning a failed subject.
                    connectionState.setValue(ConnectionState.ERROR);
                    Logger2.d("scanSubject:%s", scanSubject);
                    if (scanSubject != null) {
                        scanSubject.onError(new BluetoothConnectionException(error));
                        scanSubject = null;
                    }
                    if (connectSubject != null) {
                        connectSubject.onError(new BluetoothConnectionException(error));
                        connectSubject = null;
                    }
                    if (captureSubject != null) {
                        captureSubject.onError(new BluetoothConnectionException(error));
                        captureSubject = null;
                    }
                }
            }

            @Override
            public void didBeginConnecting() {
                Logger2.d("didBeginConnecting");
            }

            @Override
            public void didConnectBLEDevice(BLEDevice device) {
                Logger2.d("didConnectBLEDevice");
                connectionState.setValue(ConnectionState.CONNECTED);
                connectedDevice = device;
                if (connectSubject != null) {
                    connectSubject.onSuccess(connectedDevice);
                    connectSubject = null;
                }
            }

            @Override
            public void didDisconnectBLEDevice(BLEDevice device) {
                Logger2.d("didDisconnectBLEDeviceDevice");
                ConnectionState state = connectionState.getValue();
                // An ERROR state is kept, so the disconnect that usually follows an error does not
                // hide it.
                if (state != ConnectionState.ERROR) {
                    connectionState.setValue(ConnectionState.DISCONNECTED);
                }
                // Pending subjects are not touched here; only the device, battery and properties
                // are reset.
                disposeBleDevice();
                batteryLevel.setValue(-1);
                deviceProperties.setValue(null);
            }

            @Override
            public void didStopScanning() {
                Logger2.d("didStopScanning");
                ConnectionState state = connectionState.getValue();
                if (state == ConnectionState.SCANNING) {
                    connectionState.setValue(ConnectionState.ERROR);
                    if (scanSubject != null) {
                        if (!scanSubject.hasComplete() && !scanSubject.hasThrowable()) {
                            scanSubject.onError(new TimeoutException("Scan stopped.  Either timed out or manually stopped."));
                        }
                        scanSubject = null;
                    }
                } else if (state == ConnectionState.DISCONNECTING) {
                    Logger2.d("didStopScanning(): Was disconnecting.  Moving to DISCONNECTED");
                    connectionState.setValue(ConnectionState.DISCONNECTED);
                } else {
                    Logger2.d("didStopScanning, Received in state %s", state);
                }
            }

            @Override
            public void discoveredBLEDevice(BLEDevice device) {
                ConnectionState state = connectionState.getValue();
                Logger2.d("discoveredBLEDeviceDevice: Discovered %s in state %s", device, state);
                // Forwards discovered devices while a scan is open. With no scan and a connect in
                // progress, the connect is retried with whichever device was reported.
                if (scanSubject != null) {
                    scanSubject.onNext(device);
                } else if (state == ConnectionState.CONNECTING){
                    Logger2.d("Discovered device while in CONNECTING state.  Retrying connection");
                    controller.connectBLEDevice(device);
                }
            }

            @Override
            public void readyToScan() {
                Logger2.d("readyToScan");
            }
        };
    }

    /**
     * Feeds device-level events into the LiveData fields and the capture subject.
     */
    private BLEDeviceCallback createDeviceCallback() {
        return new BLEDeviceCallback() {
            @Override
            public void bleDeviceBatteryLevelUpdated(int batteryLevel) {
                Logger2.d("bleDevicePropertiesUpdated batteryLiveData:%s", batteryLevel);
                DeviceConnectionManager.this.batteryLevel.setValue(batteryLevel);
            }

            @Override
            public void bleDeviceCaptureEnabled() {
                Logger2.d("bleDeviceCaptureEnabled");
                connectionState.setValue(ConnectionState.CAPTURE_ENABLED);
                // Without connectedDevice the capture subject stays pending until an error or
                // disconnect fails it.
                if (captureSubject != null && connectedDevice != null) {
                    // The subject is not nulled here; the enableCapture stream's doFinally clears
                    // it once the subscriber finishes.
                    captureSubject.onSuccess(connectedDevice);
                }
            }

            @Override
            public void bleDevicePropertiesUpdated(BluetoothDeviceProperties deviceProperties) {
                // A null properties object is still published after logging, so observers see it
                // cleared.
                if (deviceProperties != null) {
                    Logger2.d("bleDevicePropertiesUpdated ALL deviceProperties: %s",
                            " modelNumber:" + deviceProperties.modelNumber
                            + " serialNumber:" + deviceProperties.serialNumber
                            + " firmwareRevision:" + deviceProperties.firmwareRevision
                            + " hardwareRevision:" + deviceProperties.hardwareRevision
                            + " softwareRevision:" + deviceProperties.softwareRevision
                            + " manufacturerName:" + deviceProperties.manufacturerName
                            + " batteryLevel:" + deviceProperties.batteryLevel
                    );
                } else {
                    Logger2.d("bleDevicePropertiesUpdated deviceProperties:%s", deviceProperties);
                }
                DeviceConnectionManager.this.deviceProperties.setValue(deviceProperties);
            }
        };
    }

    private BluetoothDeviceController createController() {
        return new BluetoothDeviceController(createControllerCallback(), context);
    }


    /**
     * Disconnects.  If a scan is in progress, it will stop it.  If you have any subject hanging we will terminate them with a {@link OperationCanceledException}
     * <p>
     * Note!  A device can be disconnected, but the disposal of the device is done with dispose. Calling this does not dispose the device.
     */
    public void disconnect() {
        Logger2.d("disconnect(): connectionState:%s", connectionState.getValue());
        // When already DISCONNECTED, the state stays unchanged, but scanning is still stopped and
        // any pending subjects are still cancelled.
        if (connectionState.getValue() == ConnectionState.DISCONNECTED) {
            Logger2.d("disconnect(): Called while already disconnected.  Not changing state, but trying to clean up anyway");
        } else {
            connectionState.setValue(ConnectionState.DISCONNECTING);
        }

        // Runs after the state change, so the didStopScanning it may trigger sees DISCONNECTING
        // and moves to DISCONNECTED rather than ERROR.
        controller.stopScanning();
        if (scanSubject != null) {
            scanSubject.onError(new OperationCanceledException());
            scanSubject = null;
        }
        if (connectSubject != null) {
            connectSubject.onError(new OperationCanceledException());
            connectSubject = null;
        }
        if (captureSubject != null) {
            captureSubject.onError(new OperationCanceledException());
            captureSubject = null;
        }
    }


    /**
     * Disconnects and disposes the connected device.
     */
    public void dispose() {
        Logger2.d("dispose()");
        // disconnect runs first so pending subjects are cancelled before the device is disposed.
        disconnect();
        // Runs even if disconnect had nothing to do; it does nothing when no device is held.
        disposeBleDevice();
    }


    /**
     * Shared by dispose and didDisconnectBLEDevice, and safe to call twice because the field is
     * nulled after the first dispose.
     */
    private void disposeBleDevice() {
        Logger2.d("try to disposeBleDevice()");
        if (connectedDevice != null) {
            Logger2.d("disposeBleDevice()");
            connectedDevice.dispose();
            connectedDevice = null;
        }
    }

    public Observable<BLEDevice> scanForDevices() {
        // defer runs startScan once per subscriber. doOnTerminate clears the field only on
        // completion or error. Disposing a subscription leaves scanSubject set, so the next call
        // rejoins that scan.
        return Observable.defer(() -> DeviceConnectionManager.this.startScan())
                .subscribeOn(mainScheduler)
                .doOnTerminate(() -> {
                    DeviceConnectionManager.this.clearScanSubject();
                })
                .subscribeOn(mainScheduler);
    }

    /**
     * Passes the interference app flag on to the device controller, if there is one.
     *
     * @param installed Is the interference app installed
     */
    public void setInterferenceAppInstalled(boolean installed) {
        // controller is built in the constructor, so this forwards the flag in the normal case.
        if (controller != null) {
            controller.setInterferenceAppInstalled(installed);
        }
    }

    public LiveData<Integer> getBatteryLevel() {
        return batteryLevel;
    }

    public Single<BLEDevice> connectToDevice(BLEDevice device) {
        // doFinally clears connectSubject on success, error or disposal, so the next call after
        // that starts a new connect.
        return Single.defer(() ->
                DeviceConnectionManager.this.startConnect(device)
        )
                .subscribeOn(mainScheduler)
                .doFinally(DeviceConnectionManager.this::clearConnectSubject)
                .subscribeOn(mainScheduler);
    }

    public LiveData<ConnectionState> getConnectionState() {
        return connectionState;
    }

    public LiveData<BluetoothDeviceProperties> getDeviceProperties() {
        return deviceProperties;
    }

    /**
     * Actually try to begin capturing from the device.
     *
     * @return a Single that emits the connected device once capture is enabled
     */

    public Single<BLEDevice> enableCapture(BLEDevice device, boolean pushToStart, BluetoothECGMode mode) {
        // Takes pushToStart before mode, while startCapture takes them in the reverse order.
        // doFinally clears captureSubject on success, error or disposal.
        return Single.defer(() ->
                DeviceConnectionManager.this.startCapture(device, mode, pushToStart)
        )
                .subscribeOn(mainScheduler)
                .doFinally(DeviceConnectionManager.this::clearCaptureSubject)
                .subscribeOn(mainScheduler);
    }


}
