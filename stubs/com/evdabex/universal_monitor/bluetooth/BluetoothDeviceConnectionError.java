// Stand-in for the recording device library (the recorder can't be had): why a connection failed.
package com.evdabex.universal_monitor.bluetooth;

public enum BluetoothDeviceConnectionError {
    NO_ERROR,
    BLUETOOTH_OFF,
    UNSUPPORTED
}
