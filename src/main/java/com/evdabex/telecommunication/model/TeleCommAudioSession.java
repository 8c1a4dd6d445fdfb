/*
 * Audio-call session state with speaker and mute flags, both starting false, on top of the shared
 * AV session fields.
 */
package com.evdabex.telecommunication.model;

public class TeleCommAudioSession extends TeleCommAvSession {
    private boolean isSpeakerEnabled = false;
    private boolean isInMute = false;

    public boolean isInMute() {
        return isInMute;
    }

    public boolean isSpeakerEnabled() {
        return isSpeakerEnabled;
    }

    public void setInMute(boolean inMute) {
        isInMute = inMute;
    }

    public void setSpeakerEnabled(boolean speakerEnabled) {
        isSpeakerEnabled = speakerEnabled;
    }
}
