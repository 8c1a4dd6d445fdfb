package com.tallania.stethio;

import app.audio.AudioEventCallback;

/**
 * start() installs this callback on AudioCapture; it keeps a reference to the manager.
 */
public final class ManagerAudioCallback implements AudioEventCallback {
    public final StethIOManagerImpl manager;

    public ManagerAudioCallback(StethIOManagerImpl manager) {
        this.manager = manager;
    }
}
