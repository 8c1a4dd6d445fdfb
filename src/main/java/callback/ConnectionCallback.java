package callback;

import app.ixdadex.device.BluetoothDevice2;
import app.ixdadex.device.OperationResult;

/**
 * Receives the end of a connection to a blood-pressure monitor; the device is null when it failed.
 */
public interface ConnectionCallback {
    void onConnected(BluetoothDevice2 device, OperationResult result);
}
