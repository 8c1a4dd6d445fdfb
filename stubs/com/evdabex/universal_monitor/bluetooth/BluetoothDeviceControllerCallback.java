// Stand-in for the recording device library (the recorder can't be had): what the Bluetooth
// controller reports.
package com.evdabex.universal_monitor.bluetooth;

import com.evdabex.universal_monitor.devices.BLEDevice;

public interface BluetoothDeviceControllerCallback {
    void bluetoothConnectionError(BluetoothDeviceConnectionError error, String errorMessage);

    void didBeginConnecting();

    void didConnectBLEDevice(BLEDevice device);

    void didDisconnectBLEDevice(BLEDevice device);

    void didStopScanning();

    void discoveredBLEDevice(BLEDevice device);

    void readyToScan();
}
