package app.connectivity;

import android.content.Context;

import java.util.HashMap;

import app.ixdadex.callback.ActivityDevice;
import app.ixdadex.callback.ClickAction;
import app.ixdadex.callback.ConnectStateListener;
import app.ixdadex.callback.MeasurementParams;
import app.ixdadex.callback.RestClientConfig;
import app.ixdadex.callback.ScanCallback2;
import app.ixdadex.device.BluetoothDevice2;
import app.ixdadex.settings.DeviceGroupConfig;

/**
 * Contract for one device connection. It covers configuring the device, starting scans,
 * measurements and data requests, and registering listeners, callbacks and handlers. collectData
 * returns gathered results as a key-value map.
 */
public interface DeviceConnection {
    void applySettings(BluetoothDevice2 device, ActivityDevice args);

    HashMap<String, Object> collectData(Context context);

    String getDeviceName();

    DeviceGroupConfig getDeviceInfo();

    String getAddress();

    void handleEvent(RestClientConfig args);

    void requestData(BluetoothDevice2 device, int type, boolean hasYaddedData, RestClientConfig session);

    void sendCommand(String command, HashMap<String, String> params);

    void start();

    void startMeasurement(BluetoothDevice2 device, MeasurementParams params);

    void handleResponse(ConnectStateListener response);

    void setStateListener(ScanCallback2 stateListener);

    void setCallback(DeviceGroupConfig callback);

    void setHandler(ClickAction handler);
}
