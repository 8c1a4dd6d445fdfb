package callback;

import results.ResultCode;

/**
 * Receives the outcome of an event that a state machine handled asynchronously, with the event
 * (or the delayed transition) as the key.
 */
public interface ResultListener {
    void onResult(Object key, ResultCode result);
}
