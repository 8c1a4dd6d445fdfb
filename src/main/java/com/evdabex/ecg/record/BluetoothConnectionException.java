package com.evdabex.ecg.record;

import com.evdabex.universal_monitor.bluetooth.BluetoothDeviceConnectionError;

/**
 * Checked exception holding the connection error. No message or cause is passed, so getMessage()
 * is null.
 */
class BluetoothConnectionException extends Exception {
    private final BluetoothDeviceConnectionError error;

    BluetoothConnectionException(BluetoothDeviceConnectionError error) {
        this.error = error;
    }
}
