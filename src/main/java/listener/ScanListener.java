package listener;

import android.os.Bundle;

import app.ohq.OhqCommunicator;
import ble.ieee.BaseValue;

/**
 * Receives the blood-pressure monitors that a scan of the monitor library finds, as communicators
 * with their signal strength and advertised data; a nonzero result ends the scan.
 */
public interface ScanListener {
    void onScanResult(OhqCommunicator communicator, int rssi, Bundle scanRecord, BaseValue result);
}
