/*
 * Declares the common contract for one device: address and state, connecting plainly or with a key
 * buffer, cancelling, Bundle parameters, detail requests through a callback, a GATT listener and
 * refresh, and access to the BLE and storage communicators, which both extend this interface.
 */
package app.ohq;

import android.os.Bundle;

import java.util.ArrayList;

import app.callbacks.GattCallback;
import callback.DeviceDetailsCallback;
import ble.ieee.BaseValue;

public interface OhqCommunicator {
    String getAddress();

    BaseValue cancelConnection(BaseValue aiValue);

    BaseValue connect(int aiTimeOut, int aiMaxCallCount, int aiRetryCount);

    BaseValue connectWithKey(int aiCommand, byte[] abDataBuffer, int aiOffset, int aiLength);

    BaseValue setDeviceParameter(Bundle abBundle);

    BaseValue getDeviceDetails(DeviceDetailsCallback abListener, ArrayList<String> alArguments);

    OhqBleCommunicator getBleCommunicator();

    OhqStorageCommunicator getStorageCommunicator();

    void setListener(GattCallback abListener);

    int getDeviceState();

    void refresh();
}
