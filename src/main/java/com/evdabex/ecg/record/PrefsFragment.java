package com.evdabex.ecg.record;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.aliveecg.R;

import com.evdabex.api.FilterType;

import device.DeviceType;
import device.LeadsConfig;
import migration.BaseDevice;

/**
 * Base of the record screen's fragments: the record component injects the recording session, and
 * the monitor view model is shared by the host activity.
 */
public abstract class PrefsFragment extends Fragment {
    EcgSession session;
    /** Ends the recording under way; set once the view exists. */
    protected EcgMonitorViewModel ecgRecorder;
    private CountDownTimer countdown;

    public static Bundle createArguments(LeadsConfig leads, DeviceType device, FilterType previewFilter,
                                         int maxDurationSec, int minDurationSec, int mainsFrequency,
                                         boolean voiceEnabled, boolean showDeviceList, boolean showLeadsSwitch,
                                         boolean showSettings, String deviceAddress, String title) {
        Bundle args = new Bundle();
        args.putSerializable("leads", leads);
        args.putSerializable("device", device);
        args.putSerializable("preview_filter", previewFilter);
        args.putInt("max_duration_sec", maxDurationSec);
        args.putInt("min_duration_sec", minDurationSec);
        args.putInt("mains_frequency", mainsFrequency);
        args.putBoolean("voice_enabled", voiceEnabled);
        args.putBoolean("show_device_list", showDeviceList);
        args.putBoolean("show_leads_switch", showLeadsSwitch);
        args.putBoolean("show_settings", showSettings);
        args.putString("device_address", deviceAddress);
        args.putString("title", title);
        return args;
    }

    /** The user switched between single-lead and six-lead recording. */
    protected abstract void onLeadsConfigChanged(LeadsConfig lc);

    /** The settings button was tapped: the countdown stops with the recording. */
    protected void onShowSettings() {
        stopCountdown();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        RecordEkgConfig.getInstance().getComponent().injectHolder(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.record_ekg_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = requireArguments();
        ecgRecorder = getMonitorViewModel();
        getMonitorViewModel().setDevice((DeviceType) args.getSerializable("device"), args.getString("device_address"));
        if (args.getString("title") != null) {
            requireActivity().setTitle(args.getString("title"));
        }
        view.findViewById(BaseDevice.spinner).setVisibility(args.getBoolean("show_device_list") ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.settingsButton).setVisibility(args.getBoolean("show_settings") ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.settingsButton).setOnClickListener(v -> onShowSettings());
        CompoundButton leadsSwitch = view.findViewById(BaseDevice.recordTwoTypes);
        leadsSwitch.setVisibility(args.getBoolean("show_leads_switch") ? View.VISIBLE : View.GONE);
        leadsSwitch.setChecked(args.getSerializable("leads") == LeadsConfig.SIX);
        leadsSwitch.setOnCheckedChangeListener((button, checked) -> {
            LeadsConfig lc = checked ? LeadsConfig.SIX : LeadsConfig.SINGLE;
            session.setLeadsConfig(lc);
            onLeadsConfigChanged(lc);
        });
        int seconds = args.getInt("max_duration_sec");
        TextView timer = view.findViewById(BaseDevice.recordEkgTimer);
        timer.setText(String.valueOf(seconds));
        getMonitorViewModel().getCaptureState().observe(getViewLifecycleOwner(), state -> {
            stopCountdown();
            timer.setText(String.valueOf(seconds));
            if (state == EcgMonitorViewModel.CaptureState.CAPTURING) {
                countdown = new CountDownTimer(seconds * 1000L, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        timer.setText(String.valueOf((millisUntilFinished + 999) / 1000));
                    }

                    @Override
                    public void onFinish() {
                        timer.setText("0");
                    }
                }.start();
            }
        });
    }

    @Override
    public void onDestroyView() {
        stopCountdown();
        super.onDestroyView();
    }

    private void stopCountdown() {
        if (countdown != null) {
            countdown.cancel();
            countdown = null;
        }
    }

    protected EcgMonitorViewModel getMonitorViewModel() {
        return new ViewModelProvider(requireActivity()).get(EcgMonitorViewModel.class);
    }

    /** Device choice is locked while a tutorial step shows. */
    public void setTutorialActive(boolean active) {
        requireView().findViewById(BaseDevice.spinner).setEnabled(!active);
    }

    public void setCardFragment(Fragment card) {
        getChildFragmentManager().beginTransaction().replace(R.id.cardContainer, card).commit();
    }

    public void setCardVisible(boolean visible) {
        requireView().findViewById(R.id.cardContainer).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Battery percentage of the card; -1 (unknown) shows as empty. */
    public void setBatteryLevel(int level) {
        ((ProgressBar) requireView().findViewById(R.id.progressIndicator)).setProgress(level);
    }
}
