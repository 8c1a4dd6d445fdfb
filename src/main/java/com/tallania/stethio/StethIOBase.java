package com.tallania.stethio;

import android.content.Context;

import com.tallania.stethio.enums.Environment;
import com.tallania.stethio.exception.InvalidAPIKeyException;

/**
 * The main entry point for the StethIO framework.
 */
public interface StethIOBase {

    /**
     * onReadyToStart is posted on the main thread after the API key has validated.
     */
    interface Listener{
        void onReadyToStart();
    }

    /**
     * Prepare StethIOBase framework
     */
    static void prepare(Context context) {
        // Creates the shared implementation only on the first call; contexts passed later are
        // ignored.
        SdkState.prepare(context);
    }

    /**
     * Returns null until prepare has been called.
     */
    static StethIOBase getInstance() {
        return SdkState.instance;
    }

    /**
     * Set the listener
     *
     * @param listener
     */
    void setListener(Listener listener);

    /**
     * Set API Key
     * @param jwtToken
     */
    void setAPiKey(String jwtToken) throws InvalidAPIKeyException;

    /**
     * True only after the API key has validated; until then start() throws InvalidAPIKeyException.
     */
    boolean isReady();

    /**
     * Set Debug mode default is false
     *
     * @param status
     */
    void setDebug(Boolean status);

    /**
     * Set environment mode default is PRODUCTION
     * @param environment
     */
    void setEnvironment(Environment environment);

    /**
     * Get environment mode  default is PRODUCTION
     *
     */
    Environment getEnvironment();
}
