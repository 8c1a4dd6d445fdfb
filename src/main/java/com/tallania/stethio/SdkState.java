package com.tallania.stethio;

import android.content.Context;

import apikey.verify.ApiKeyVerifier;
import app.log.DebugLog;

import com.tallania.stethio.enums.Environment;
import com.tallania.stethio.exception.InvalidAPIKeyException;

/**
 * The shared SDK state behind StethIOBase; prepare creates the single instance.
 */
public final class SdkState implements StethIOBase {

    public static SdkState instance;

    public Listener listener;

    public Environment environment = Environment.PRODUCTION;

    public final ApiKeyVerifier apiClient;

    public boolean keyActive = false;

    public SdkState(Context context) {
        apiClient = new ApiKeyVerifier(context);
        // Noise cancelling starts switched on.
        NativeBridge.setActiveNoiseCancelState(1);
        // Debug logging starts off, in both Java and native code.
        setDebug(false);
    }

    public static void prepare(Context context) {
        if (instance == null) instance = new SdkState(context);
    }

    @Override
    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public final void setAPiKey(String jwtToken) throws InvalidAPIKeyException {
        // keyActive changes only when KeyCheckCallback reports the validation result.
        apiClient.validateKey(jwtToken, new KeyCheckCallback(this));
    }

    @Override
    public final boolean isReady() {
        return keyActive;
    }

    /**
     * A null status throws NullPointerException when it is unboxed for the native flag.
     */
    @Override
    public final void setDebug(Boolean status) {
        DebugLog.ENABLED = status;
        NativeBridge.enableDebugLog(status ? 1 : 0);
        DebugLog.info("StethIOBase", "setDebug " + status);
    }

    @Override
    public final void setEnvironment(Environment environment) {
        this.environment = environment;
        DebugLog.debug("StethIOBase", "setEnvironment " + environment.name());
    }

    @Override
    public final Environment getEnvironment() {
        return environment;
    }
}
