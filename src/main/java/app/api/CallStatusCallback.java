package app.api;

import com.evdabex.telekardia.models.network.CallStatusResult;

/**
 * Receives the call status of an appointment. Failures go to onError.
 */
public interface CallStatusCallback extends ErrorCallback {
    void onCallStatus(CallStatusResult result);
}
