// Stand-in for the recording device library (the recorder can't be had): runs a recording on a
// device. The samples go to the library's native code, which is not here, so this stand-in only
// drives the device and reports no contact until the recording time is up, then ends the
// recording with the paths of its two files, which it leaves empty.
package com.evdabex.universal_monitor;

import android.os.Handler;
import android.os.Looper;

import com.evdabex.api.FilterType;

import java.io.File;
import java.io.IOException;

public class ECGMonitor {
    private final Device device;
    private final File outputDir;
    private final int durationSeconds;
    private final ECGMonitorCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finish = this::finish;
    private boolean running;

    public ECGMonitor(Device device, String outputDir, String patientId, String phoneModel, String appVersion,
                      int maxDurationSeconds, boolean recordVoice, FilterType filter, int mainsFrequency,
                      int durationSeconds, ECGMonitorCallback callback) {
        this.device = device;
        this.outputDir = new File(outputDir);
        this.durationSeconds = durationSeconds;
        this.callback = callback;
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        device.startCapturing();
        callback.leadStateChanged(LeadState.OFF);
        handler.postDelayed(finish, durationSeconds * 1000L);
    }

    public void stop() {
        handler.removeCallbacks(finish);
        if (running) {
            running = false;
            device.stopCapturing();
        }
    }

    public void dispose() {
        stop();
    }

    private void finish() {
        stop();
        String name = "ecg_" + System.currentTimeMillis();
        File original = new File(outputDir, name + ".atc");
        File enhanced = new File(outputDir, name + "_enhanced.atc");
        try {
            outputDir.mkdirs();
            original.createNewFile();
            enhanced.createNewFile();
        } catch (IOException e) {
            return;
        }
        callback.recordingFinished(original.getAbsolutePath(), enhanced.getAbsolutePath());
    }
}
