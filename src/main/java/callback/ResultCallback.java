package callback;

import app.ixdadex.device.BluetoothDevice2;
import app.ixdadex.device.OperationResult;

/**
 * Receives the outcome of a request sent to a blood-pressure monitor.
 */
public interface ResultCallback {
    void onResult(BluetoothDevice2 device, OperationResult result);
}
