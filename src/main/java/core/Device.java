package core;

import android.os.Bundle;

import java.util.ArrayList;

import app.callbacks.GattCallback;
import ble.ieee.BaseValue;
import listener.DataListener;
import listener.DeviceSettingListener;
import listener.ProductIndexListener;
import listener.SendRecordListener;
import listener.VitalDataCompletedListener;
import listener.VitalDataListener;

/**
 * One monitor session of the blood-pressure monitor library: connect, read the product index and
 * the device settings, transfer the vital data, write the settings back and end the session. Each
 * request returns a zero result when it was accepted; its outcome arrives through the listener.
 */
public interface Device {
    BaseValue connect(int connectionType, byte[] serialId, int timeout, GattCallback stateListener, DataListener dataListener);

    BaseValue configure(Bundle bundle);

    int getDeviceState();

    /**
     * True when the monitor reports its own serial number (a System ID characteristic).
     */
    boolean supportsSerialNumber();

    Boolean isConnectionPending();

    BaseValue getProductIndex(ProductIndexListener listener);

    BaseValue getDeviceSetting(DeviceSettingListener listener);

    BaseValue getVitalData(ArrayList<Integer> userIds, Bundle settings, VitalDataListener vitalDataListener, VitalDataCompletedListener completedListener);

    BaseValue finishVitalData(Bundle settings, TimeSettings time, boolean restore);

    BaseValue sendRecords(ArrayList<OhqRecord> records, SendRecordListener listener);

    BaseValue cancelConnection();
}
