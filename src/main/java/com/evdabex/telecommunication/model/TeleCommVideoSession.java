/*
 * Video-call session state with camera, video and mic flags; all three start true, so a new
 * session assumes the front camera with video and mic on until callers change them.
 */
package com.evdabex.telecommunication.model;

public class TeleCommVideoSession extends TeleCommAvSession {
    private boolean isFrontCamera = true;
    private boolean isVideoEnabled = true;
    private boolean isMicEnabled = true;

    public boolean isFrontCamera() {
        return isFrontCamera;
    }

    public boolean isMicEnabled() {
        return isMicEnabled;
    }

    public boolean isVideoEnabled() {
        return isVideoEnabled;
    }

    public void setFrontCamera(boolean frontCamera) {
        isFrontCamera = frontCamera;
    }

    public void setMicEnabled(boolean micEnabled) {
        isMicEnabled = micEnabled;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        isVideoEnabled = videoEnabled;
    }
}
