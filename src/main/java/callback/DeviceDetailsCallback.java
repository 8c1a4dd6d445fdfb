package callback;

import android.os.Bundle;

import ble.ieee.BaseValue;

/**
 * Receives the device details (model, serial number, firmware revision, system id) read from a
 * monitor.
 */
public interface DeviceDetailsCallback {
    void onDeviceDetails(Bundle details, BaseValue result);
}
