/*
 * Bridges the monitor view model to a RecordEventListener. attach stores the listener and observes
 * the event, device and config LiveData with the given lifecycle owner. Each event becomes at most
 * one listener call, and every callback is skipped while no listener is set. A
 * POST_EVALUATION_RESULT event combines the view model's result, evaluation, settings and config
 * into an ECG through RecordResultBuilder.
 */
package com.evdabex.ecg.record;

import androidx.lifecycle.LifecycleOwner;

import com.evdabex.ai.EvaluationResult;
import com.evdabex.api.EvdaBexEcg;

import logging.Logger2;

import java.util.Objects;

import device.LeadsConfig;
import device.RecordingDevice;

class RecordScreenPresenter {
    private final EcgMonitorViewModel viewModel;
    private final LifecycleOwner owner;

    private RecordEventListener listener;

    public RecordScreenPresenter(EcgMonitorViewModel viewModel, LifecycleOwner owner) {
        this.viewModel = viewModel;
        this.owner = owner;
    }

    private void onEcgResult(EvdaBexEcg ecg) {
        if (null != listener) {
            listener.onEcgReceived(ecg);
        }
    }

    private void onPairingCancelled() {
        if (null != listener) {
            listener.onRetry();
        }
    }

    private void onUserCancelled() {
        if (null != listener) {
            listener.onRecordSaved();
        }
    }

    /**
     * One builder is created per call and captured by the event observer, so every event that
     * observer sees shares it.
     */
    private void observeViewModel() {
        RecordResultBuilder resultBuilder = new RecordResultBuilder(RecordEkgConfig.getInstance());

        viewModel.eventLiveData.observe(owner, event -> handleEvent(resultBuilder, event));
        viewModel.getDeviceLiveData().observe(owner, this::onRecordingDevice);
        viewModel.getConfigLiveData().observe(owner, this::onRecordingConfig);

    }

    private void handleEvent(RecordResultBuilder resultBuilder, EcgMonitorViewModel.ViewModelEvent task) {
        if (task != EcgMonitorViewModel.ViewModelEvent.ON_CURRENT_BPM_UPDATED) {
            Logger2.d("Handling task %s", task);
        }
        switch (task) {
            // Settings and config must both be non-null here; requireNonNull throws
            // NullPointerException before the listener is called if either is missing.
            case POST_EVALUATION_RESULT: {
                RecordResult result = viewModel.getRecordResult();
                EvaluationResult evaluationResult = viewModel.getEvaluationResult();
                RecordingSettings settings = viewModel.getSettingsLiveData().getValue();
                Objects.requireNonNull(settings);
                RecordingConfig config = viewModel.getRecordingConfig();
                Objects.requireNonNull(config);
                onEcgResult(resultBuilder.build(result, evaluationResult, settings, config));
                break;
            }
            case ON_RECORDING_ERROR: {
                PermissionType error = viewModel.getRecordingError();
                onRecordingError(error);
                break;
            }
            case ON_USER_CANCELLED: {
                onUserCancelled();
                break;
            }
            case ON_BT_PAIRING_CANCELLED: {
                onPairingCancelled();
                break;
            }
            case ON_CHANGE_DEVICE: {
                // The reset runs before the listener is notified.
                viewModel.resetRecording();
                onDeviceChanged();
                break;
            }
            case ON_CURRENT_BPM_UPDATED: {
                // Without a BPM LiveData the text stays "---"; otherwise the current value is
                // formatted, with 0 given to intOrDefault as the default.
                String displayBpm = "---";
                if (viewModel.getBpmLiveData() != null) {
                    displayBpm = EcgUtils.formatBpm(EcgUtils.intOrDefault(viewModel.getBpmLiveData().getValue(), 0));
                }
                onBpmText(displayBpm);
            }
        }
    }

    private void onRecordingConfig(RecordingConfig config) {
        if (config != null) {
            onLeadsConfig(config.deviceLeads);
        }
    }

    /**
     * A fresh builder is made for each config, and the listener receives what externalLeads
     * returns for it.
     */
    private void onLeadsConfig(LeadsConfig config) {
        RecordResultBuilder resultBuilder = new RecordResultBuilder(RecordEkgConfig.getInstance());
        if (null != listener) {
            listener.onLeadConfigChanged(resultBuilder.externalLeads(config));
        }
    }

    private void onRecordingError(PermissionType error) {
        if (null != listener) {
            listener.onSnapshot(error);
        }
    }

    private void onBpmText(String displayBpm) {
        if (null != listener) {
            listener.onDeviceNameChanged(displayBpm);
        }
    }

    private void onDeviceId(String name) {
        if (null != listener) {
            listener.onTitleChanged(name);
        }
    }

    /**
     * Null devices are ignored, so the listener only hears about a non-null device's name.
     */
    private void onRecordingDevice(RecordingDevice device) {
        if (device != null) {
            onDeviceId(device.getName());
        }
    }

    private void onDeviceChanged() {
        if (null != listener) {
            listener.onCaptureStarted();
        }
    }

    /**
     * The listener is set before observing starts, because LiveData can deliver its current value
     * as soon as the owner is active; each call registers a further set of observers on the owner.
     */
    public void attach(RecordEventListener listener) {
        this.listener = listener;
        observeViewModel();
    }

    /**
     * The observers stay registered; their callbacks find no listener and drop events until a
     * listener is set again.
     */
    public void detach() {
        listener = null;
    }
}
