package app.audio;

/**
 * Receives progress from AudioCapture while it records: the time since recording started, after
 * each block of audio is read.
 */
public interface AudioEventCallback {
    void onReceivedDuration(long millis);
}
