/*
 * Callback that a device source uses to report a disconnect or an input error.
 */
package com.evdabex.ecg.record;

public interface DeviceCallback {
    void onDisconnected();
    void onError(InputErrorType type);
}
