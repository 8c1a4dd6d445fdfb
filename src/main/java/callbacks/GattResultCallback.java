package callbacks;

import ble.GattCharacteristic;
import ble.GattDescriptor;
import ble.ieee.BaseValue;

/**
 * Receives the outcome of each GATT request on a BLE connection, and each notified value.
 */
public interface GattResultCallback {
    void onCharacteristicRead(GattCharacteristic characteristic, byte[] value, BaseValue result);

    void onCharacteristicWrite(GattCharacteristic characteristic, BaseValue result);

    void onDescriptorRead(GattDescriptor descriptor, byte[] value, BaseValue result);

    void onDescriptorWrite(GattDescriptor descriptor, BaseValue result);

    void onNotificationSet(GattCharacteristic characteristic, BaseValue result);

    void onMtuChanged(int mtu, BaseValue result);
}
