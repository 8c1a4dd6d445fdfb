package com.tallania.stethio;

import android.os.Handler;
import android.os.Looper;

import apikey.ApiKeyValidationCallback;
import app.log.DebugLog;

/**
 * Sets StethIOImpl.ready from the key validation result.
 */
public final class ApiKeyCallback implements ApiKeyValidationCallback {
    public final StethIOImpl stethIO;

    public ApiKeyCallback(StethIOImpl stethIO) {
        this.stethIO = stethIO;
    }

    @Override
    public  final void onError(Error error) {
        // After an error the SDK is not ready, so start() throws InvalidAPIKeyException.
        DebugLog.error("StethIOBase", "setAPiKey-onError " + error.getLocalizedMessage());
        stethIO.ready = false;
    }

    @Override
    public final  void onSuccess() {
        stethIO.ready = true;

        if (stethIO.listener != null) {
            // Posted to the main looper 250 ms later, so onReadyToStart runs on the UI thread.
            new Handler(Looper.getMainLooper()).postDelayed(stethIO.listener::onReadyToStart, 250L);
        }
    }
}
