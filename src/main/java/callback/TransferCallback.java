package callback;

import app.ixdadex.device.BluetoothDevice2;
import app.ixdadex.device.OperationResult;

/**
 * Receives the end of a data transfer from a blood-pressure monitor; the device is null when it failed.
 */
public interface TransferCallback {
    void onTransferred(BluetoothDevice2 device, OperationResult result);
}
