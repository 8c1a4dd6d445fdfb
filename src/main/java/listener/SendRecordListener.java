package listener;

import ble.ieee.BaseValue;

/**
 * Receives the end of sending notification settings to a monitor.
 */
public interface SendRecordListener {
    void onComplete(BaseValue result);
}
