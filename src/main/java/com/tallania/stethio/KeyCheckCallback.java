package com.tallania.stethio;

import android.os.Handler;
import android.os.Looper;

import apikey.verify.ApiKeyCallback;
import app.log.DebugLog;

/**
 * Sets SdkState.keyActive from the key validation result.
 */
public final class KeyCheckCallback implements ApiKeyCallback {
    public final SdkState sdkState;

    public KeyCheckCallback(SdkState sdkState) {
        this.sdkState = sdkState;
    }

    @Override
    public  final void onError(Error error) {
        // After an error the SDK is not ready, so start() throws InvalidAPIKeyException.
        DebugLog.error("StethIOBase", "setAPiKey-onError " + error.getLocalizedMessage());
        sdkState.keyActive = false;
    }

    @Override
    public final  void onSuccess() {
        sdkState.keyActive = true;

        if (sdkState.listener != null) {
            // Posted to the main looper 250 ms later, so onReadyToStart runs on the UI thread.
            new Handler(Looper.getMainLooper()).postDelayed(sdkState.listener::onReadyToStart, 250L);
        }
    }
}
