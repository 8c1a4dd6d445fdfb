// Stand-in for the recording device library (the recorder can't be had): the capture modes.
package com.evdabex.universal_monitor.bluetooth;

public enum BluetoothECGMode {
    SINGLE_LEAD_300HZ(0);

    public final int mode;

    BluetoothECGMode(int mode) {
        this.mode = mode;
    }
}
