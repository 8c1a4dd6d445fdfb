package callback;

import app.ixdadex.device.BluetoothDevice2;
import app.ixdadex.device.OperationResult;

/**
 * Receives the end of a session with a blood-pressure monitor.
 */
public interface FinishCallback {
    void onFinish(BluetoothDevice2 device, OperationResult result);
}
