/*
 * Device subclass that keeps the base class's six-lead service and characteristic UUIDs and, once
 * base construction and native init are done, sets its own recorder hardware tag.
 */
package com.evdabex.universal_monitor.devices;

import android.bluetooth.BluetoothDevice;

import com.evdabex.universal_monitor.bluetooth.BluetoothDeviceController;

public class Kardia6LDevice extends BLEDevice {
    public static final String TAG = "Kardia6LDevice";

    public Kardia6LDevice(BluetoothDevice bluetoothDevice, BluetoothDeviceController controller) {
        super(bluetoothDevice, controller);
        setRecorderHardware("kardia_6l");
    }
}
