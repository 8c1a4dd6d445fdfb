package com.evdabex.ecg.record;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.api.EvdaBexEcg;
import com.evdabex.api.LeadConfiguration;

import device.DeviceType;

/**
 * Base of an activity that records EKGs: it chooses the device and shows the record screen, which
 * connects to it, and hands the recorder's results and errors to its subclass.
 */
public abstract class SoldaTecAdapter extends AppCompatActivity {
    private EcgMonitorController recorder;

    private final RecordEventListener listener = new RecordEventListener() {
        @Override
        public void onSnapshot(PermissionType permissionType) {
            onRecordingError(permissionType);
        }

        @Override
        public void onCaptureStarted() {
        }

        @Override
        public void onCaptureStopped() {
        }

        @Override
        public void onRecordSaved() {
            onUserCancelled();
        }

        @Override
        public void onDeviceNameChanged(String deviceName) {
        }

        @Override
        public void onTitleChanged(String name) {
            setTitle(name);
        }

        @Override
        public void onRetry() {
            SoldaTecAdapter.this.onRetry();
        }

        @Override
        public void onEcgReceived(EvdaBexEcg ecg) {
            onEcgResult(ecg);
        }

        @Override
        public void onLeadConfigChanged(LeadConfiguration lean) {
        }
    };

    protected abstract void onEcgResult(EvdaBexEcg result);

    protected abstract void onRecordingError(PermissionType type);

    /** The subclass's step once it has kept a result. */
    protected abstract void onRecordingComplete();

    protected abstract void onUserCancelled();

    protected abstract void onRetry();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceType device = AppPreferencesActivity.getDebugEkgDevice();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, EcgRecordFragment.newInstance(device.getName()))
                    .commit();
        }
        recorder = new EcgMonitorController(this, this);
        recorder.attach(listener);
        EcgMonitorViewModel viewModel = new ViewModelProvider(this).get(EcgMonitorViewModel.class);
        if (viewModel.getDeviceSelection() == null) {
            viewModel.setDevice(device, null);
        }
    }

    @Override
    protected void onDestroy() {
        recorder.detach();
        super.onDestroy();
    }
}
