package callback;

import app.ixdadex.device.BluetoothDevice2;
import app.ixdadex.device.OperationResult;

/**
 * Receives the data read from a blood-pressure monitor.
 */
public interface DataCallback {
    void onData(BluetoothDevice2 device, OperationResult result);
}
