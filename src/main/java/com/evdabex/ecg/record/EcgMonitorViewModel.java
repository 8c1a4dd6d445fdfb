package com.evdabex.ecg.record;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evdabex.ai.EvaluationResult;
import com.evdabex.ai.Evaluator;
import com.evdabex.aliveecg.R;
import com.evdabex.universal_monitor.ECGMonitor;
import com.evdabex.universal_monitor.ECGMonitorCallback;
import com.evdabex.universal_monitor.LeadState;
import com.evdabex.universal_monitor.bluetooth.BluetoothECGMode;
import com.evdabex.universal_monitor.devices.BLEDevice;

import app.util.Pair2;
import device.DeviceType;
import device.RecordingDevice;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import logging.Logger2;
import storage.FileStorage;

import java.io.File;

/**
 * State of the record screen, shared by its activity and fragments: which device to record with,
 * the connection to it, the live heart rate and lead contact, and the finished recording with its
 * analysis. What happens is announced through eventLiveData.
 */
public class EcgMonitorViewModel extends ViewModel {

    public enum ViewModelEvent {
        POST_EVALUATION_RESULT,
        ON_RECORDING_ERROR,
        ON_USER_CANCELLED,
        ON_BT_PAIRING_CANCELLED,
        ON_CHANGE_DEVICE,
        ON_CURRENT_BPM_UPDATED
    }

    /**
     * LISTENING while the connected device waits for contact on its electrodes, CAPTURING while
     * it records.
     */
    public enum CaptureState {
        LISTENING,
        CAPTURING
    }

    /**
     * The device type chosen to record with and, when one paired device was picked, its address.
     */
    public static class DeviceSelection {
        public final DeviceType device;
        public final String address;

        DeviceSelection(DeviceType device, String address) {
            this.device = device;
            this.address = address;
        }
    }

    // Set by the record component
    EcgSession session;
    Context context;
    Evaluator evaluator;

    public final MutableLiveData<ViewModelEvent> eventLiveData = new MutableLiveData<>();
    public final MutableLiveData<Boolean> changeDeviceRequested = new MutableLiveData<>(Boolean.FALSE);
    public final MutableLiveData<String> publicIdLiveData = new MutableLiveData<>();

    private final MutableLiveData<RecordingDevice> deviceLiveData = new MutableLiveData<>();
    private final MutableLiveData<RecordingConfig> configLiveData = new MutableLiveData<>();
    private final MutableLiveData<RecordingSettings> settingsLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> bpmLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> deviceAddress = new MutableLiveData<>();
    private final MutableLiveData<String> pairedAddress = new MutableLiveData<>();
    private final MutableLiveData<Pair2<LeadState, LeadState>> leadState = new MutableLiveData<>();
    private final MutableLiveData<CaptureState> captureState = new MutableLiveData<>();

    private DeviceSelection deviceSelection;
    private RecordResult recordResult;
    private EvaluationResult evaluationResult;
    private PermissionType recordingError;
    private Disposable connection;
    private Disposable evaluation;
    private ECGMonitor monitor;

    public EcgMonitorViewModel() {
        RecordEkgConfig.getInstance().getComponent().injectEcgMonitorViewModel(this);
    }

    public LiveData<RecordingDevice> getDeviceLiveData() {
        return deviceLiveData;
    }

    public LiveData<RecordingConfig> getConfigLiveData() {
        return configLiveData;
    }

    public LiveData<RecordingSettings> getSettingsLiveData() {
        return settingsLiveData;
    }

    public LiveData<Integer> getBpmLiveData() {
        return bpmLiveData;
    }

    public LiveData<String> getDeviceAddress() {
        return deviceAddress;
    }

    /**
     * The address of the device last connected to.
     */
    public LiveData<String> getPairedAddress() {
        return pairedAddress;
    }

    /**
     * Lead contact as (new state, previous state).
     */
    public LiveData<Pair2<LeadState, LeadState>> getLeadState() {
        return leadState;
    }

    public LiveData<CaptureState> getCaptureState() {
        return captureState;
    }

    public DeviceSelection getDeviceSelection() {
        return deviceSelection;
    }

    public RecordingConfig getRecordingConfig() {
        return configLiveData.getValue();
    }

    public RecordResult getRecordResult() {
        return recordResult;
    }

    public EvaluationResult getEvaluationResult() {
        return evaluationResult;
    }

    public PermissionType getRecordingError() {
        return recordingError;
    }

    /**
     * Chooses the device to record with and the recording config and settings that go with it.
     * A null address takes the first device of that type found.
     */
    public void setDevice(DeviceType device, String address) {
        deviceSelection = new DeviceSelection(device, address);
        deviceAddress.setValue(address);
        RecordingConfig config = new RecordingConfig(device, null, false);
        configLiveData.setValue(config);
        settingsLiveData.setValue(ConsumerEkgViewModel.loadRecordSettings(config));
    }

    /**
     * Scans for the chosen device, connects to it and enables capture. On failure the pairing
     * counts as cancelled.
     */
    public void connectDevice() {
        if (deviceSelection == null || (connection != null && !connection.isDisposed())) {
            return;
        }
        final String address = deviceSelection.address;
        DeviceConnectionManager manager = DeviceConnectionManager.getInstance();
        connection = manager.scanForDevices()
                .filter(device -> address == null || address.equalsIgnoreCase(device.bluetoothDevice().getAddress()))
                .firstOrError()
                .flatMap(manager::connectToDevice)
                .flatMap(device -> manager.enableCapture(device, false, BluetoothECGMode.SINGLE_LEAD_300HZ))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDeviceConnected, this::onConnectFailed);
    }

    private void onDeviceConnected(BLEDevice device) {
        String address = device.bluetoothDevice().getAddress();
        Logger2.debug("Connected to %s", address);
        pairedAddress.setValue(address);
        RecordingDevice recordingDevice = new RecordingDevice();
        recordingDevice.setName(device.bluetoothDevice().getName());
        deviceLiveData.setValue(recordingDevice);
        captureState.setValue(CaptureState.LISTENING);
        startMonitor(device, recordingDevice);
    }

    /**
     * Records from the connected device with the chosen settings; the monitor's reports reach
     * onBpmUpdated, onLeadStateChanged and onRecordingFinished.
     */
    private void startMonitor(BLEDevice device, RecordingDevice recordingDevice) {
        RecordingSettings settings = settingsLiveData.getValue();
        int seconds = settings.maxRecDurationMs / 1000;
        monitor = new ECGMonitor(device, FileStorage.getRecordingsDir().getAbsolutePath(), "", Build.MODEL, "",
                seconds, settings.voiceEnabled, settings.previewFilter, settings.mainsFrequency.code, seconds,
                new ECGMonitorCallback() {
                    @Override
                    public void heartRateUpdated(int bpm) {
                        onBpmUpdated(bpm);
                    }

                    @Override
                    public void leadStateChanged(LeadState state) {
                        onLeadStateChanged(state);
                    }

                    @Override
                    public void recordingFinished(String originalPath, String enhancedPath) {
                        // The recording's local id names its files (FileStorage.getRawFileName).
                        RecordResult result = new RecordResult(new File(originalPath).getName().replace(".atc", ""));
                        result.setOriginalPath(originalPath);
                        result.setEnhancedPath(enhancedPath);
                        result.setDeviceBluetoothAddress(pairedAddress.getValue());
                        result.setRecordingDeviceData(recordingDevice);
                        long now = System.currentTimeMillis();
                        result.setDateTimeUtcMillis(now);
                        result.setTimezoneOffset(java.util.TimeZone.getDefault().getOffset(now));
                        result.setVoiceEnabled(settings.voiceEnabled);
                        onRecordingFinished(result);
                    }
                });
        monitor.start();
    }

    private void onConnectFailed(Throwable error) {
        Logger2.warn(error, "Could not connect to the recording device");
        eventLiveData.setValue(ViewModelEvent.ON_BT_PAIRING_CANCELLED);
    }

    /**
     * Ends the recording under way without keeping it; the device stays connected.
     */
    public void stop() {
        if (monitor != null) {
            monitor.stop();
        }
    }

    public void disconnectDevice() {
        if (monitor != null) {
            monitor.dispose();
            monitor = null;
        }
        if (connection != null) {
            connection.dispose();
            connection = null;
        }
        DeviceConnectionManager.getInstance().disconnect();
    }

    /**
     * Connects again, for example after the device's battery was checked.
     */
    public void reconnect(boolean resetRecording) {
        disconnectDevice();
        if (resetRecording) {
            resetRecording();
        }
        connectDevice();
    }

    /**
     * Starts over once what stopped the recording, such as a missing permission, is fixed.
     */
    public void retryRecording() {
        recordingError = null;
        reconnect(true);
    }

    /**
     * Forgets the last recording and its analysis.
     */
    public void resetRecording() {
        if (evaluation != null) {
            evaluation.dispose();
            evaluation = null;
        }
        recordResult = null;
        evaluationResult = null;
        bpmLiveData.setValue(null);
    }

    /**
     * The record screen is shown: connect to the chosen device.
     */
    public void onViewReady() {
        connectDevice();
    }

    public void showLowBatteryWarning() {
        Toast.makeText(context, R.string.cardLowBatteryMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * The device reported the current heart rate.
     */
    void onBpmUpdated(int bpm) {
        bpmLiveData.setValue(bpm);
        eventLiveData.setValue(ViewModelEvent.ON_CURRENT_BPM_UPDATED);
    }

    void onLeadStateChanged(LeadState state) {
        Pair2<LeadState, LeadState> previous = leadState.getValue();
        leadState.setValue(new Pair2<>(state, previous != null ? previous.first : null));
        captureState.setValue(state == LeadState.ON ? CaptureState.CAPTURING : CaptureState.LISTENING);
    }

    void onRecordingError(PermissionType error) {
        recordingError = error;
        eventLiveData.setValue(ViewModelEvent.ON_RECORDING_ERROR);
    }

    /**
     * The device wrote a complete recording: remember its lead configuration, analyse its files
     * and announce the result.
     */
    void onRecordingFinished(RecordResult result) {
        recordResult = result;
        if (result.getLeadsConfig() != null) {
            session.setLeadsConfig(result.getLeadsConfig());
        }
        evaluation = io.reactivex.Single.fromCallable(() -> evaluator.evaluate(result.getOriginalPath(), result.getEnhancedPath()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onEvaluated, error -> {
                    Logger2.error(error, "Could not analyse the recording");
                    onEvaluated(null);
                });
    }

    private void onEvaluated(EvaluationResult result) {
        evaluationResult = result;
        if (result != null) {
            recordResult.setAverageHeartRate(result.averageHeartRate);
            if (result.finalDetermination != null) {
                recordResult.setDeterminationName(result.finalDetermination.getSerializedName());
            }
        }
        eventLiveData.setValue(ViewModelEvent.POST_EVALUATION_RESULT);
    }

    @Override
    protected void onCleared() {
        disconnectDevice();
        if (evaluation != null) {
            evaluation.dispose();
        }
    }
}
