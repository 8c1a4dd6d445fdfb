package callback;

import app.ixdadex.device.OperationResult;

/**
 * Receives the status of the blood-pressure monitor library.
 */
public interface StatusCallback {
    void onStatus(OperationResult result);
}
