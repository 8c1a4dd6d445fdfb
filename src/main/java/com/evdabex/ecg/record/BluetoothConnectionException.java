/*
 * Checked exception that carries a Bluetooth connection error value, which callers read back
 * through getConnectionError.
 */
package com.evdabex.ecg.record;

import com.evdabex.universal_monitor.bluetooth.BluetoothDeviceConnectionError;

public class BluetoothConnectionException extends Exception {
    private final BluetoothDeviceConnectionError error;

    /**
     * Package-private, so only code in this package can create it.
     */
    BluetoothConnectionException(BluetoothDeviceConnectionError error) {
        this.error = error;
    }

    public BluetoothDeviceConnectionError getConnectionError() {
        return error;
    }
}
