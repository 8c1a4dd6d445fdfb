/*
 * Declares the BLE side of talking to a device on top of the general communicator contract:
 * reading and writing GATT characteristics, turning notifications on or off, looking up services
 * by UUID, and setting a listener.
 */
package app.ohq;

import java.util.UUID;

import app.callbacks.StpOperations;
import ble.GattCharacteristic;
import ble.GattService;
import ble.ieee.BaseValue;

public interface OhqBleCommunicator extends OhqCommunicator {
    BaseValue readCharacteristic(GattCharacteristic abCharacteristic);

    BaseValue setNotification(GattCharacteristic abCharacteristic, boolean abIsEnable);

    BaseValue writeCharacteristic(GattCharacteristic abCharacteristic, byte[] abData, int aiDataLen);

    GattService[] findServices(UUID[] aabServiceUuids);

    void setBleListener(StpOperations abListener);
}
