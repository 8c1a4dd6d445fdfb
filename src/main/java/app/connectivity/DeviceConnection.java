/*
 * Declares the operations a device connection offers: reporting its device name, address and group
 * configuration, applying settings to and starting a measurement on a BluetoothDevice2, requesting
 * data and collecting it into a map using an Android Context, sending a named command with string
 * parameters, connecting, and taking listener, callback and handler objects from the caller.
 */
package app.connectivity;

import android.content.Context;

import java.util.HashMap;

import app.ixdadex.device.BluetoothDevice2;
import app.ixdadex.settings.DeviceGroupConfig;
import callback.ConfigCallback;
import callback.ConnectStateListener;
import callback.ConnectionCallback;
import callback.ScanCallback2;
import callback.StatusCallback;
import callback.TransferCallback;

public interface DeviceConnection {
    void applySettings(BluetoothDevice2 device, ConfigCallback args);

    HashMap<String, Object> collectData(Context context);

    String getDeviceName();

    DeviceGroupConfig getDeviceInfo();

    String getAddress();

    void handleEvent(TransferCallback args);

    void requestData(BluetoothDevice2 device, int type, boolean hasYaddedData, TransferCallback session);

    void sendCommand(String command, HashMap<String, String> params);

    void connect();

    void startMeasurement(BluetoothDevice2 device, ConnectionCallback params);

    void handleResponse(ConnectStateListener response);

    void setStateListener(ScanCallback2 stateListener);

    void setCallback(DeviceGroupConfig callback);

    void setHandler(StatusCallback handler);
}
