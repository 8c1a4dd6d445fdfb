/*
 * Extends the communicator contract with command traffic: sending system commands as OhqCommand
 * objects and Wl commands as OhqPacket objects, clearing the command list, registering status
 * filters, a maximum Wl command length, named SharedPreferences, and a callback for each command
 * kind.
 */
package app.ohq;

import android.content.SharedPreferences;

import java.util.ArrayList;

import callback.SysCommandCallback;
import callback.WlCommandCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OhqPacket;
import ble.ieee.BaseValue;

public interface OhqStorageCommunicator extends OhqCommunicator {
    BaseValue sendSysCommand(OhqCommand aaCommand);

    SharedPreferences getSharedPreferences(String name);

    BaseValue clearCommandList();

    BaseValue sendWlCommand(OhqPacket aaPacket);

    void registerAppFilters(ArrayList<OhqStatus> alStatuses);

    int getMaxWlCommandLength();

    void setSysCommandCallback(SysCommandCallback aaOhqActivityCallback);

    void setWlCommandCallback(WlCommandCallback aaStorageListener);
}
