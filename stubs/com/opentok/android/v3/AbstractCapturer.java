// Stand-in for the video SDK's native media layer (OpenTok v3, not served): the base of a video capturer. No
// media flows here, so a publisher never starts its capturer.
package com.opentok.android.v3;

public abstract class AbstractCapturer {
    public static class CaptureSettings {
        public final int width;
        public final int height;
        public final int fps;

        public CaptureSettings(int width, int height, int fps) {
            this.width = width;
            this.height = height;
            this.fps = fps;
        }
    }

    public abstract boolean initialize() throws Exception;

    public abstract boolean destroy() throws Exception;

    public abstract boolean start() throws Exception;

    public abstract boolean stop() throws Exception;

    public abstract void pause() throws Exception;

    public abstract void resume() throws Exception;

    public abstract boolean isInitialized() throws Exception;

    public abstract boolean isStarted() throws Exception;

    public abstract CaptureSettings getCaptureSettings();
}
