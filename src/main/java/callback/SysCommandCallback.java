package callback;

import app.ohq.OhqCommand;
import ble.ieee.BaseValue;

/**
 * Receives the outcome of each system command sent to a monitor.
 */
public interface SysCommandCallback {
    void onSysCommandResult(OhqCommand command, BaseValue result);
}
