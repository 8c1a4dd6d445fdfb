/*
 * A BLEDevice that runs the shared superclass setup and then passes the hardware string "k1000" to
 * setRecorderHardware.
 */
package com.evdabex.universal_monitor.devices;

import android.bluetooth.BluetoothDevice;

import com.evdabex.universal_monitor.bluetooth.BluetoothDeviceController;

public class Kardia1000Device extends BLEDevice {

    public Kardia1000Device(BluetoothDevice bluetoothDevice, BluetoothDeviceController bluetoothController) {
        super(bluetoothDevice, bluetoothController);
        // Called after super, so the BLEDevice setup is already complete.
        setRecorderHardware("k1000");
    }

}
