/*
 * Holds outstanding call requests keyed by string in a synchronized map. Each single call is
 * atomic, but a has-then-get sequence is not.
 */
package com.obrenor.client;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class PendingCallRegistry {
    private static final String logTag = PendingCallRegistry.class.toString();
    private final Map<String, PendingRequest> pendingCalls = Collections.synchronizedMap(new HashMap<String, PendingRequest>());

    PendingRequest getPendingCall(String callId) {
        return pendingCalls.get(callId);
    }

    boolean hasPendingCall(String callId) {
        return pendingCalls.containsKey(callId);
    }

    /**
     * Removes by the request's token, so it only finds an entry filed under that token.
     */
    void removePendingCall(PendingRequest request) {
        pendingCalls.remove(request.getToken());
    }
}
