package callback;

import ble.ieee.BaseValue;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OhqPacket;

/**
 * Receives the outcome of each WL command packet sent to a monitor.
 */
public interface WlCommandCallback {
    void onWlCommandResult(OhqPacket packet, BaseValue result);
}
