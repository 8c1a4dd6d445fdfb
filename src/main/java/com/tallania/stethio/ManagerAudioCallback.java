/*
 * Passes recording-duration updates from the audio capture layer to the manager's listener. The
 * listener is read at each call, so a later setListener takes effect, and updates are dropped
 * while it is null.
 */
package com.tallania.stethio;

import app.audio.AudioEventCallback;

public final class ManagerAudioCallback implements AudioEventCallback {
    public final StethIOManagerImpl manager;

    public ManagerAudioCallback(StethIOManagerImpl manager) {
        this.manager = manager;
    }

    @Override
    public void onReceivedDuration(long millis) {
        if (manager.listener != null) manager.listener.onReceivedDuration(millis);
    }
}
