/*
 * A BLEDevice that runs the shared superclass setup and then passes the hardware string "k6lmax"
 * to setRecorderHardware.
 */
package com.evdabex.universal_monitor.devices;

import android.bluetooth.BluetoothDevice;

import com.evdabex.universal_monitor.bluetooth.BluetoothDeviceController;

public class Kardia6LMaxDevice extends BLEDevice {

    public Kardia6LMaxDevice(BluetoothDevice bluetoothDevice, BluetoothDeviceController bluetoothController) {
        super(bluetoothDevice, bluetoothController);
        // Called after super, so the BLEDevice setup is already complete.
        setRecorderHardware("k6lmax");
    }

}
