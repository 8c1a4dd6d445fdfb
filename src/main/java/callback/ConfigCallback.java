package callback;

import app.ixdadex.device.BluetoothDevice2;
import app.ixdadex.device.OperationResult;

/**
 * Receives the end of writing settings to a blood-pressure monitor; the device is null when it failed.
 */
public interface ConfigCallback {
    void onUpdated(BluetoothDevice2 device, OperationResult result);
}
