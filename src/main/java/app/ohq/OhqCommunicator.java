package app.ohq;

import android.os.Bundle;

import java.util.ArrayList;

import app.callbacks.CommandCallback;
import app.callbacks.GattCallback;
import ble.ieee.BaseValue;

/**
 * Shared communicator contract. Every operation reports its outcome as a BaseValue, except the
 * accessors and the listener setters.
 */
public interface OhqCommunicator {
    String getDeviceId();

    BaseValue process(BaseValue aiValue);

    BaseValue startSession(int aiTimeOut, int aiMaxCallCount, int aiRetryCount);

    BaseValue sendPacket(int aiCommand, byte[] abDataBuffer, int aiOffset, int aiLength);

    BaseValue sendBundle(Bundle abBundle);

    BaseValue sendCommand(CommandCallback abListener, ArrayList<String> alArguments);

    OhqBleCommunicator getBleCommunicator();

    OhqStorageCommunicator getStorage();

    void setListener(GattCallback abListener);

    int getState();
}
