package callbacks;

import ble.ieee.BaseValue;

/**
 * Receives each change of a BLE connection's state, with the reason and the result behind it.
 */
public interface DeviceStateCallback {
    void onStateChanged(int previousState, int state, int reason, BaseValue result);
}
