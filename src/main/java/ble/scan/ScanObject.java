package ble.scan;

import android.os.Bundle;

import ble.BleDeviceConnection;
import ble.ieee.BaseValue;

/**
 * Receives what one BLE scan finds: each matching device with its signal strength and advertised
 * data, and at the end a result whose value is nonzero (device and data are then null).
 */
public interface ScanObject {
    void onResult(BleDeviceConnection device, int rssi, Bundle scanRecord, BaseValue result);
}
