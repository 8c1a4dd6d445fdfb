// Stand-in for the recording device library (the recorder can't be had): reads the microphone
// through the platform's AudioRecord and hands each block of samples to its callback.
package com.evdabex.universal_monitor.audio;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioInput {
    private static final int SAMPLE_RATE_HZ = 44100;

    private final AudioInputCallback callback;
    private AudioRecord record;
    private Thread reader;
    private volatile boolean running;

    public AudioInput(AudioInputCallback callback) {
        this.callback = callback;
    }

    public int getSampleRate() {
        return SAMPLE_RATE_HZ;
    }

    @SuppressLint("MissingPermission")
    public void start() {
        if (running) {
            return;
        }
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE_HZ, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_FLOAT);
        record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_HZ, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_FLOAT, Math.max(size, 4096));
        record.startRecording();
        running = true;
        reader = new Thread(() -> {
            while (running) {
                AudioBuffer buffer = new AudioBuffer(1024);
                int read = record.read(buffer.samples, 0, buffer.samples.length, AudioRecord.READ_BLOCKING);
                if (read > 0) {
                    buffer.length = read;
                    callback.receivedAudioSamples(buffer);
                }
            }
        });
        reader.start();
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        try {
            reader.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        record.stop();
        record.release();
    }
}
