/*
 * Forwards a signal type and its configuration map to the registered SignalCallback, and drops the
 * signal silently when none is set.
 */
package com.evdabex.telecommunication;

import java.util.HashMap;

public class SignalBridge {

    public static void dispatchSignal(String type, HashMap<String, Object> config) {
        if (SessionRegistry.getSignalCallback() != null) {
            SessionRegistry.getSignalCallback().onSignal(type, config);
        }
    }
}
