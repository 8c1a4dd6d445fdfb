/*
 * Wraps a Bluetooth LE ECG device and connects controller events, native processing and optional
 * audio capture. Controller events about battery, capture state and properties are posted to the
 * main looper and passed to the BLEDeviceCallback. ECG byte packets are queued on a dedicated
 * handler thread and handed to native code only while capturing is on. The expected order of calls
 * is: the constructor (which runs native init), then enableCapture (which sets the callback and
 * configures the native side), then startCapturing, and finally stopCapturing or dispose.
 */
package com.evdabex.universal_monitor.devices;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.evdabex.universal_monitor.Device;
import com.evdabex.universal_monitor.audio.AudioInput;
import com.evdabex.universal_monitor.audio.AudioInputCallback;
import com.evdabex.universal_monitor.bluetooth.BluetoothDeviceController;
import com.evdabex.universal_monitor.bluetooth.BluetoothDeviceProperties;
import com.evdabex.universal_monitor.bluetooth.BluetoothECGMode;
import com.evdabex.universal_monitor.bluetooth.ble.BLEDeviceConstants;

import java.util.UUID;

public class BLEDevice extends Device {
    private static final String TAG = "BLEDevice";
    /**
     * Native sample rate passed to configureDevice when no audio is recorded.
     */
    private static final int DEFAULT_AUDIO_SAMPLERATE_HZ = 44100;

    private BLEDeviceCallback callback;
    private BluetoothDeviceController bluetoothController;
    private BluetoothDevice bluetoothDevice;
    /**
     * Cached so that enableCapture can send the last known value to native code again after
     * configureDevice.
     */
    private float rssi;

    private final Handler mainHandler;
    private final HandlerThread processThread;
    /**
     * One thread runs every receiveData call, so native data handling never runs concurrently on
     * several threads.
     */
    final Handler processCallbackHandler;

    private AudioInputCallback audioCallback = new BLEDeviceAudioCallback(this);

    /**
     * Volatile because start and stop write it on the caller's thread while the processing thread
     * reads it.
     */
    volatile boolean capturing = false;
    private AudioInput audioInput = null;
    private boolean recordAudio = false;

    /**
     * Wraps a Bluetooth LE device and serves as a common dialog with Bluetooth devices.
     * It fetches the data via Bluetooth interface and passes it to device libraries
     */
    public BLEDevice(BluetoothDevice bluetoothDevice, BluetoothDeviceController bluetoothController) {
        this.bluetoothController = bluetoothController;
        this.bluetoothDevice = bluetoothDevice;
        callback = null;

        processThread = new HandlerThread(this.toString() + "::processThread");
        processThread.start();
        processCallbackHandler = new Handler(processThread.getLooper());

        mainHandler = new Handler(Looper.getMainLooper());

        Log.d(TAG, "init");
        // Runs last, after both handlers exist; subclass constructors run only after this, so
        // their setRecorderHardware calls come after native init.
        init();
    }

    public void bluetoothBatteryLevelUpdated(final int batteryLevel) {
        // Posting to the main looper makes callbacks run on the UI thread, whatever thread the
        // controller reports from.
        mainHandler.post(() -> callback.bleDeviceBatteryLevelUpdated(batteryLevel));
    }

    public void bluetoothControllerCaptureEnabled() {
        mainHandler.post(() -> callback.bleDeviceCaptureEnabled());
    }

    public BluetoothDevice bluetoothDevice() {
        return this.bluetoothDevice;
    }

    public void bluetoothDevicePropertiesUpdated(BluetoothDeviceProperties properties) {
        // The properties are stored before the listener is posted, so the listener sees the
        // updated recorder hardware and device data.
        setRecorderHardware(properties.recorderHardware());
        setDeviceData(properties.deviceData());
        mainHandler.post(() -> callback.bleDevicePropertiesUpdated(properties));
    }

    public void bluetoothECGDataReceived(byte[] data) {
        processCallbackHandler.post(() -> {
            // The flag is read when the task runs, not when it is posted, so packets still queued
            // after stopCapturing are dropped.
            if (capturing) {
                receiveData(data);
            }
        });
    }

    public UUID cmdCharacteristicUUID() {
        return BLEDeviceConstants.KARDIA_6L_SIX_LEAD_CMD_CHARACTERISTIC_UUID;
    }

    @Override
    public void dispose() {
        Log.d(TAG, "dispose");
        stopCapturing();

        // Pending packet tasks are cleared before the looper quits, and stopCapturing has already
        // turned capturing off.
        processCallbackHandler.removeCallbacksAndMessages(null);
        processThread.quit();

        super.dispose();
    }

    public UUID ecgCharacteristicUUID() {
        return BLEDeviceConstants.KARDIA_6L_SIX_LEAD_ECG_CHARACTERISTIC_UUID;
    }

    public UUID ecgServiceUUID() {
        return BLEDeviceConstants.KARDIA_6L_SIX_LEAD_SERVICE_UUID;
    }

    public void enableCapture(BluetoothECGMode ecgMode, boolean recordAudio, BLEDeviceCallback callback) {
        this.callback = callback;
        this.recordAudio = recordAudio;

        // When audio is recorded, native code is configured with the AudioInput's actual sample
        // rate; otherwise it gets 44100 Hz.
        this.bluetoothController.enableCapture(ecgMode);

        if (recordAudio) {
            audioInput = new AudioInput(audioCallback);
            configureDevice(ecgMode.mode, audioInput.getSampleRate());
        } else {
            configureDevice(ecgMode.mode, DEFAULT_AUDIO_SAMPLERATE_HZ);
        }

        updateRSSI(this.rssi);
    }

    public void setRSSI(float rssi) {
        this.rssi = rssi;
        updateRSSI(this.rssi);
    }

    @Override
    public void startCapturing() {
        Log.d(TAG, "startCapturing");
        // audioInput is only created in enableCapture when recordAudio is true, so enableCapture
        // must come first.
        if (recordAudio) {
            audioInput.start();
        }
        bluetoothController.startCapture();
        capturing = true;
    }

    @Override
    public void stopCapturing() {
        Log.d(TAG, "stopCapturing");
        if (recordAudio) {
            audioInput.stop();
        }
        // Stopping also disconnects the device through the controller.
        bluetoothController.disconnectBLEDevice(this);
        capturing = false;
    }

    // Native methods

    private native void configureDevice(int mode, int audioSamplingRate);
    private native void deviceDisconnected();
    private native void init();
    /**
     * Package-private, unlike the other native methods, so code in this package can push audio
     * samples.
     */
    native void processAudioSamples(float[] audioSamples, int bufferLength);
    private native void receiveData(byte[] data);
    private native void updateRSSI(float rssi);
}
