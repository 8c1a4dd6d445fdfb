package callback;

import java.util.ArrayList;

import app.ixdadex.device.BluetoothDevice2;
import app.ixdadex.device.OperationResult;

/**
 * Receives the blood-pressure monitors found by a scan; the list is null when the scan failed.
 */
public interface ScanCallback2 {
    void onDevicesFound(ArrayList<BluetoothDevice2> devices, OperationResult result);
}
