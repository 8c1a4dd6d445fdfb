// Stand-in for the video SDK's native media layer (OpenTok v3, not served): where the audio device class is
// registered. With no media engine, the driver is recorded but never started.
package com.opentok.android.v3;

public final class AudioDriver {
    public enum OutputMode { SpeakerPhone, Handset }

    /** Reports audio device errors to the media engine. */
    public interface AudioError {
    }

    public static class AudioSettings {
        public final int sampleRate;
        public final int numChannels;
        public final int bufferSize;

        public AudioSettings(int sampleRate, int numChannels, int bufferSize) {
            this.sampleRate = sampleRate;
            this.numChannels = numChannels;
            this.bufferSize = bufferSize;
        }
    }

    private static Class<?> driverClass;

    private AudioDriver() {
    }

    public static void setAudioDriver(Class<?> driver) {
        driverClass = driver;
    }
}
