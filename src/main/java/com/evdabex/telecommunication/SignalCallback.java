/*
 * Receives signals forwarded by SignalBridge.dispatchSignal, with their type and data map.
 */
package com.evdabex.telecommunication;

import java.util.HashMap;

public interface SignalCallback {
    void onSignal(String type, HashMap<String, Object> info);
}
