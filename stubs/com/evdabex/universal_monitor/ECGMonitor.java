// Stand-in for the recording device library (the recorder can't be had): runs a recording on a
// device. The library decodes the device's samples in native code, which is not here; instead this
// stand-in plays the signal of the input file that the system property "ecg.recorder.input" names
// (plain text, one lead-I sample a line in microvolts, 300 samples a second), kept at 500 nV a unit
// as the app reads recordings. While it plays it reports lead contact and, each second, the heart
// rate from the beats found so far (a rise above half the signal's peak counts a beat). When the
// input or the recording time ends it writes what it played into the recording's two .atc files
// (the format ecgfile.EcgFileReader reads, both unfiltered), named by the recording's UUID. Without
// an input it reports no contact until the recording time is up, then ends the recording with two
// empty files.
package com.evdabex.universal_monitor;

import android.os.Handler;
import android.os.Looper;

import com.evdabex.api.FilterType;
import com.evdabex.ecgcore.MainsFrequency;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class ECGMonitor {
    public static final String INPUT_PROPERTY = "ecg.recorder.input";
    private static final int SAMPLE_RATE_HZ = 300;
    private static final int NANOVOLTS_PER_UNIT = 500;
    /** No second beat is counted within 200 ms of the last. */
    private static final int REFRACTORY_SAMPLES = SAMPLE_RATE_HZ / 5;

    private final Device device;
    private final File outputDir;
    private final int durationSeconds;
    private final int mainsFrequency;
    private final ECGMonitorCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finish = this::finish;
    private final Runnable play = this::play;
    private final List<Integer> beats = new ArrayList<>();
    private boolean running;
    private short[] signal;
    private int threshold;
    private int played;

    public ECGMonitor(Device device, String outputDir, String patientId, String phoneModel, String appVersion,
                      int maxDurationSeconds, boolean recordVoice, FilterType filter, int mainsFrequency,
                      int durationSeconds, ECGMonitorCallback callback) {
        this.device = device;
        this.outputDir = new File(outputDir);
        this.durationSeconds = durationSeconds;
        this.mainsFrequency = mainsFrequency;
        this.callback = callback;
    }

    /** True when a run names an input signal for the recorder to play. */
    public static boolean hasInput() {
        return System.getProperty(INPUT_PROPERTY) != null;
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        device.startCapturing();
        signal = readInput();
        if (signal == null) {
            callback.leadStateChanged(LeadState.OFF);
            handler.postDelayed(finish, durationSeconds * 1000L);
            return;
        }
        int peak = 0;
        for (short s : signal) {
            peak = Math.max(peak, s);
        }
        threshold = peak / 2;
        callback.leadStateChanged(LeadState.ON);
        handler.postDelayed(play, 1000);
    }

    private static short[] readInput() {
        String path = System.getProperty(INPUT_PROPERTY);
        if (path == null) {
            return null;
        }
        try {
            List<String> lines = Files.readAllLines(Paths.get(path));
            short[] samples = new short[lines.size()];
            int n = 0;
            for (String line : lines) {
                if (!line.trim().isEmpty()) {
                    long value = Math.round(Double.parseDouble(line.trim()) * 1000 / NANOVOLTS_PER_UNIT);
                    samples[n++] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
                }
            }
            return Arrays.copyOf(samples, n);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Plays one more second of the signal and reports the heart rate so far. */
    private void play() {
        int end = Math.min(Math.min(signal.length, durationSeconds * SAMPLE_RATE_HZ), played + SAMPLE_RATE_HZ);
        for (int i = Math.max(played, 1); i < end; i++) {
            boolean rises = signal[i] > threshold && signal[i - 1] <= threshold;
            if (rises && (beats.isEmpty() || i - beats.get(beats.size() - 1) >= REFRACTORY_SAMPLES)) {
                beats.add(i);
            }
        }
        played = end;
        if (beats.size() > 1) {
            int span = beats.get(beats.size() - 1) - beats.get(0);
            callback.heartRateUpdated(Math.round(60f * SAMPLE_RATE_HZ * (beats.size() - 1) / span));
        }
        if (played >= Math.min(signal.length, durationSeconds * SAMPLE_RATE_HZ)) {
            finish();
        } else {
            handler.postDelayed(play, 1000);
        }
    }

    public void stop() {
        handler.removeCallbacks(finish);
        handler.removeCallbacks(play);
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
        String name = signal == null ? "ecg_" + System.currentTimeMillis() : UUID.randomUUID().toString();
        File original = new File(outputDir, name + ".atc");
        File enhanced = new File(outputDir, name + "_enhanced.atc");
        try {
            outputDir.mkdirs();
            if (signal == null) {
                original.createNewFile();
                enhanced.createNewFile();
            } else {
                writeAtc(original, name);
                writeAtc(enhanced, name);
            }
        } catch (IOException e) {
            return;
        }
        callback.recordingFinished(original.getAbsolutePath(), enhanced.getAbsolutePath());
    }

    /** "ATC\0", version 1, then the info, fmt, ecg and ann chunks, all little-endian. */
    private void writeAtc(File file, String uuid) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.write("ATC\0".getBytes(StandardCharsets.US_ASCII));
            out.writeInt(Integer.reverseBytes(1));
            chunk(out, "info", ByteBuffer.allocate(40).put(uuid.getBytes(StandardCharsets.US_ASCII)));
            chunk(out, "fmt ", ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN).put((byte) 1)
                    .put((byte) (mainsFrequency == MainsFrequency.MAINS_60_HZ.code ? 2 : 0)).putShort((short) SAMPLE_RATE_HZ)
                    .putShort((short) NANOVOLTS_PER_UNIT));
            ByteBuffer ecg = ByteBuffer.allocate(played * 2).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < played; i++) {
                ecg.putShort(signal[i]);
            }
            chunk(out, "ecg ", ecg);
            ByteBuffer ann = ByteBuffer.allocate(beats.size() * 4).order(ByteOrder.LITTLE_ENDIAN);
            for (int beat : beats) {
                ann.putInt(beat);
            }
            chunk(out, "ann ", ann);
        }
    }

    private static void chunk(DataOutputStream out, String id, ByteBuffer payload) throws IOException {
        out.write(id.getBytes(StandardCharsets.US_ASCII));
        out.writeInt(Integer.reverseBytes(payload.capacity()));
        out.write(payload.array());
    }
}
