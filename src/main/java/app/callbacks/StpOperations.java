package app.callbacks;

import ble.GattCharacteristic;
import ble.GattDescriptor;
import ble.ieee.BaseValue;

/**
 * Receives the outcome of each GATT request made on a monitor connection; the value is null when
 * the request failed.
 */
public interface StpOperations {
    void onCharacteristicRead(GattCharacteristic characteristic, byte[] value, BaseValue result);

    void onCharacteristicWrite(GattCharacteristic characteristic, BaseValue result);

    void onDescriptorRead(GattDescriptor descriptor, byte[] value, BaseValue result);

    void onNotifyChanged(GattDescriptor descriptor, BaseValue result);

    void onNotificationSet(GattCharacteristic characteristic, BaseValue result);
}
