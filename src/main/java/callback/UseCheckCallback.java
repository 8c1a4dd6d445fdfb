package callback;

import ble.ieee.BaseValue;

/**
 * Receives the bytes a monitor sends while the library checks whether another app uses it.
 */
public interface UseCheckCallback {
    void onDataReceived(byte[] value, BaseValue result);
}
