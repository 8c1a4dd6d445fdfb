package app.ohq;

import android.content.SharedPreferences;

import java.util.ArrayList;

import app.callbacks.OhqCallback;
import app.callbacks.StorageListener;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OhqPacket;
import ble.ieee.BaseValue;

/**
 * Storage-side communicator contract. It runs commands, saves packets and statuses, and exposes
 * named SharedPreferences and a storage version.
 */
public interface OhqStorageCommunicator extends OhqCommunicator {
    BaseValue executeCommand(OhqCommand aaCommand);

    SharedPreferences getPreferences(String name);

    BaseValue loadData();

    BaseValue saveCommand(OhqPacket aaPacket);

    void saveStatuses(ArrayList<OhqStatus> alStatuses);

    int getStorageVersion();

    void setOhqCallback(OhqCallback aaOhqActivityCallback);

    void setStorageListener(StorageListener aaStorageListener);
}
