package app.callbacks;

import ble.ieee.BaseValue;

/**
 * Receives each change of a monitor connection's state, with the connection step it was in and
 * the result that caused the change.
 */
public interface GattCallback {
    void onConnectStateChange(int lastState, int newState, int step, BaseValue result);
}
