// Stand-in for the recording device library (the recorder can't be had): scans for, connects to
// and drives the Bluetooth recorders. No recorder answers here: a scan finds none and stops when
// its time is up, unless a run names an input signal for the recorder (ECGMonitor.INPUT_PROPERTY),
// when it finds one six-lead recorder that plays it, advertised as "Kardia6L". A device handed in is
// linked to and captured from at once; enabling capture reads the recorder's properties (its
// serial number is "6L" and its address's digits). Links, their loss and what the recorder reports
// arrive on the main thread's next turn, as they do from a radio.
package com.evdabex.universal_monitor.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evdabex.universal_monitor.ECGMonitor;
import com.evdabex.universal_monitor.devices.BLEDevice;
import com.evdabex.universal_monitor.devices.Kardia6LDevice;

public class BluetoothDeviceController {
    private static final long SCAN_TIMEOUT_MS = 20000;
    private static final String INPUT_RECORDER_ADDRESS = "02:00:00:00:00:01";
    private static final String INPUT_RECORDER_NAME = "Kardia6L";

    private final BluetoothDeviceControllerCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scanTimeout = this::stopScanning;
    private BLEDevice device;
    private boolean scanning;
    private boolean interferenceAppInstalled;

    public BluetoothDeviceController(BluetoothDeviceControllerCallback callback, Context context) {
        this.callback = callback;
    }

    public void startScanning() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            callback.bluetoothConnectionError(BluetoothDeviceConnectionError.UNSUPPORTED, "Bluetooth is not supported");
            return;
        }
        if (!adapter.isEnabled()) {
            callback.bluetoothConnectionError(BluetoothDeviceConnectionError.BLUETOOTH_OFF, "Bluetooth is off");
            return;
        }
        callback.readyToScan();
        scanning = true;
        handler.postDelayed(scanTimeout, SCAN_TIMEOUT_MS);
        if (ECGMonitor.hasInput()) {
            BluetoothDevice recorder = adapter.getRemoteDevice(INPUT_RECORDER_ADDRESS);
            advertise(recorder, INPUT_RECORDER_NAME);
            handler.post(() -> callback.discoveredBLEDevice(new Kardia6LDevice(recorder, this)));
        }
    }

    public void stopScanning() {
        handler.removeCallbacks(scanTimeout);
        if (scanning) {
            scanning = false;
            callback.didStopScanning();
        }
    }

    public void connectBLEDevice(BLEDevice device) {
        stopScanning();
        callback.didBeginConnecting();
        this.device = device;
        handler.post(() -> callback.didConnectBLEDevice(device));
    }

    public void enableCapture(BluetoothECGMode mode) {
        if (device != null) {
            BluetoothDeviceProperties properties = new BluetoothDeviceProperties(device.getRecorderHardware(), device.getDeviceData());
            properties.serialNumber = "6L" + device.bluetoothDevice().getAddress().replace(":", "");
            properties.batteryLevel = 100;
            device.bluetoothDevicePropertiesUpdated(properties);
            device.bluetoothControllerCaptureEnabled();
        }
    }

    public void startCapture() {
        if (device == null) {
            callback.bluetoothConnectionError(BluetoothDeviceConnectionError.NO_ERROR, "Device GATT error");
        }
    }

    public void disconnectBLEDevice(BLEDevice device) {
        if (this.device == device) {
            this.device = null;
            handler.post(() -> callback.didDisconnectBLEDevice(device));
        }
    }

    /**
     * A remote device's name is what it advertises, kept by the host's Bluetooth stack: here
     * Robolectric's, whose devices hold their names in their shadows.
     */
    private static void advertise(BluetoothDevice device, String name) {
        try {
            Object shadow = Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Object.class).invoke(null, device);
            shadow.getClass().getMethod("setName", String.class).invoke(shadow, name);
        } catch (ReflectiveOperationException e) {
            // a host that keeps no names for devices in range
        }
    }

    public void setInterferenceAppInstalled(boolean installed) {
        interferenceAppInstalled = installed;
    }
}
