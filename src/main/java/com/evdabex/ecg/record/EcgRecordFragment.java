/*
 * Shows the recording screen: device title and status, a looping instruction video, a scrolling
 * ECG wave background and a capture indicator. It shares an EcgMonitorViewModel scoped to the host
 * activity. It observes that model's capture state to fade the indicator in or hide it. When a
 * RecordingConfiguration is passed, it sets the device before calling onViewReady. The video
 * starts in onStart, stops in onStop and restarts itself on each completion. The arguments bundle
 * must be set, as newInstance does, because onCreateView reads it without a null check.
 */
package com.evdabex.ecg.record;

import resources.CommonStrings;
import core.Drawables;
import app.res.Ids;
import res.Layouts;
import migration.Raws;

import device.DeviceType;

import com.evdabex.api.EvdaBexKit;
import com.evdabex.api.RecordingConfiguration;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

public class EcgRecordFragment extends Fragment {

    TextView deviceNameText;
    TextView statusText;
    View capturingIndicator;
    View waveBackground;

    VideoView videoView;

    /** URI where the video is found. */
    private Uri videoUri(){
        // Builds an android.resource URI from this app's package name and the raw video resource
        // id.
        return Uri.parse(
            "android.resource://" + requireContext().getPackageName() + "/" + Raws.record_video
        );
    }

    private void onCaptureStateChanged(EcgMonitorViewModel.CaptureState captureState){
        // A null state is ignored, and states other than CAPTURING and LISTENING leave the
        // indicator untouched.
        if (captureState == null) return;
        switch (captureState){
            case CAPTURING:
                // Alpha is reset to 0 before animating to 1, so the indicator fades in on every
                // CAPTURING update, even if it was already shown.
                capturingIndicator.setAlpha(0);
                capturingIndicator.animate().alpha(1).start();
                capturingIndicator.setVisibility(View.VISIBLE);
                break;
            case LISTENING:
                capturingIndicator.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * The provider is keyed on the activity, so every call, and every fragment in that activity,
     * gets the same view model instance.
     */
    private EcgMonitorViewModel viewModel(){
        return
            new ViewModelProvider(requireActivity())
                .get(EcgMonitorViewModel.class);
    }

    /**
     * A null name is stored as-is, and onCreateView then falls back to the SAKURA_ONE device name.
     */
    public static EcgRecordFragment newInstance(String overrideDeviceName) {
        EcgRecordFragment fragment = new EcgRecordFragment();
        Bundle args = new Bundle();
        args.putString("override_device_name", overrideDeviceName);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(Layouts.fragment_ecg_record, container, false);

        capturingIndicator = root.findViewById(Ids.capturing_indicator);
        waveBackground = root.findViewById(Ids.wave_background);
        deviceNameText = root.findViewById(Ids.device_name_text);
        statusText = root.findViewById(Ids.status_text);

        videoView = root.findViewById(Ids.video_view);
        {
            videoView.setVideoURI(videoUri());
            // Restarting on completion makes the video loop for as long as the view is shown.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    videoView.start();
                }
            });
        }

        waveBackground.setBackground(new Drawable() {
            // The wave drawable is loaded once and re-bounded for every tile on each frame.
            final Drawable wave = EcgRecordFragment.this.getResources().getDrawable(Drawables.ecg_wave);
            @Override
            public void draw(@NonNull Canvas canvas) {
                int waveWidth = wave.getIntrinsicWidth();
                int boundsWidth = getBounds().width();

                // For example, if the clock's milliseconds part is 250, percentSeconds is 0.25.
                // With a 200 px wave, the tiles shift 50 px left, so padding = left - 50.
                double percentSeconds = (System.currentTimeMillis() % 1000) / 1000.0;
                double percentDistance = waveWidth * percentSeconds;

                // shift the start left so the wave scrolls by one wave width per second.
                int paddingInPercentDistance = (int) percentDistance;
                int padding = getBounds().left - paddingInPercentDistance;

                // Tiles are laid side by side until one would start past the width. With
                // boundsWidth 500, waveWidth 200 and padding -50, tiles start at -50, 150 and 350,
                // and the tile at 550 is not drawn.
                for (int offset = 0; offset * waveWidth + padding < boundsWidth; offset++){
                    wave.setBounds(
                        offset * waveWidth + padding,
                        getBounds().top,
                        (offset + 1) * waveWidth + padding,
                        getBounds().bottom
                    );
                    wave.draw(canvas);
                }
                // Requesting a redraw after each draw keeps the wave animating frame after frame
                // while it is attached.
                invalidateSelf();
            }

            @Override
            public void setAlpha(int i) {
            }

            @Override
            public void setColorFilter(@Nullable ColorFilter colorFilter) {
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        });

        //noinspection ConstantConditions
        String overrideDeviceName =
            getArguments().getString("override_device_name", null);
        // The name from the arguments wins over the default device's name.
        String deviceName =
                overrideDeviceName != null ? overrideDeviceName
                    :  DeviceType.SAKURA_ONE.getName();

        deviceNameText.setText(getString(CommonStrings.record_device_title, deviceName));
        statusText.setText(getString(CommonStrings.record_device_status, deviceName));

        // The observer is tied to the view lifecycle, so it is removed when this view is
        // destroyed.
        viewModel().getCaptureState().observe(
            getViewLifecycleOwner(),
            this::onCaptureStateChanged);

        // The record flow hands its recording configuration in; the screen then connects, as the
        // app's own record screen does once its view is set up.
        RecordingConfiguration configuration = (RecordingConfiguration) getArguments().getSerializable("recording_configuration");
        // Without a configuration the view model's device is left as it was. The second setDevice
        // argument is passed as null.
        if (configuration != null) {
            viewModel().setDevice(EvdaBexKit.toDeviceType(configuration.getDevice()), null);
        }
        // This runs on every view creation, after the observer and any device are set up.
        viewModel().onViewReady();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Playback starts each time the fragment becomes visible.
        videoView.start();
    }

    @Override
    public void onStop() {
        // Playback stops before the base onStop runs.
        videoView.stopPlayback();
        super.onStop();
    }
}
