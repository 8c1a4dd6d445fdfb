/*
 * Wraps an Android BluetoothGattDescriptor with a back-reference to the GattCharacteristic that
 * created it, and exposes its UUID, value and parent. GattCharacteristic's constructor creates one
 * of these for each non-null platform descriptor.
 */
package ble;

import android.bluetooth.BluetoothGattDescriptor;

import ble.ieee.ByteUtils;
import ble.ieee.DebugLog.LogKind;

/**
 * Represents a Gatt Descriptor.
 *
 * Gatt Descriptors needs to be used after getting them from a GattCharacteristic
 */
public class GattDescriptor {

    private static final String TAG = GattDescriptor.class.getSimpleName();

    private String label;

    private BluetoothGattDescriptor descriptor = null;
    private GattCharacteristic characteristic = null;

    /**
     * A null descriptor is accepted and labelled "GattDescriptor(null)". However, every getter
     * below reads descriptor.getUuid() first, so each one would then throw NullPointerException.
     */
    protected GattDescriptor(BluetoothGattDescriptor descriptor, GattCharacteristic characteristic) {
        LogKind loc = LogKind.START;

        // for debug
        String descUUID;
        if (descriptor == null) {
            descUUID = "null";
        } else {
            descUUID = String.valueOf(descriptor.getUuid());
        }
        BleLog.logAt(TAG, LogKind.MESSAGE, descUUID);
        label = TAG + "(" + descUUID + ")";

        this.descriptor = descriptor;
        this.characteristic = characteristic;
    }

    /**
     * Being final and protected, this lets package code reach the platform object while subclasses
     * cannot override the accessor.
     */
    final protected BluetoothGattDescriptor getDescriptor() {
        LogKind loc = LogKind.START;
        String descUUID = String.valueOf(descriptor.getUuid());
        return descriptor;
    }

    public GattCharacteristic getCharacteristic() {
        LogKind loc = LogKind.START;
        String descUUID = String.valueOf(descriptor.getUuid());
        return characteristic;
    }

    public String getUuidString() {
        LogKind loc = LogKind.START;

        String descUUID = String.valueOf(descriptor.getUuid());
        return descriptor.getUuid().toString();
    }

    /**
     * Returns a copy of the platform bytes, or null when the descriptor holds no value.
     */
    public byte[] getValue() {

        LogKind loc = LogKind.START;
        byte[] bytes = descriptor.getValue();
        String descUUID = String.valueOf(descriptor.getUuid());
        ByteUtils.bytesToHexString(bytes);

        if (bytes != null) {
            bytes = bytes.clone();
        }
        return bytes;
    }
}
