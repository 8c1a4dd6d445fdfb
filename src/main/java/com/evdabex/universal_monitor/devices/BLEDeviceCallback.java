/*
 * Listener whose handlers default to no-ops; BLEDevice calls them on the main thread.
 */
package com.evdabex.universal_monitor.devices;

import com.evdabex.universal_monitor.bluetooth.BluetoothDeviceProperties;

public abstract class BLEDeviceCallback {
    public void bleDeviceBatteryLevelUpdated(int batteryLevel) {}
    public void bleDeviceCaptureEnabled() {}
    public void bleDevicePropertiesUpdated(BluetoothDeviceProperties properties) {}
}
