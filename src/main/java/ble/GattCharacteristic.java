/*
 * Wraps an Android BluetoothGattCharacteristic together with its owning GattService, and builds
 * one GattDescriptor for each non-null platform descriptor when constructed. findDescriptors
 * filters that list by UUID, and the getters read properties, UUID and value straight from the
 * wrapped platform object. The descriptor list is fixed at construction, so descriptors that
 * appear on the platform object later are not included.
 */
package ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import ble.ieee.ByteUtils;
import ble.ieee.DebugLog.LogKind;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Represents a Gatt Characteristic
 */
public class GattCharacteristic {

    private static final String TAG = GattCharacteristic.class.getSimpleName();

    private String label;

    private BluetoothGattCharacteristic characteristic = null;
    private GattService service = null;

    private ArrayList<GattDescriptor> descriptors = null;

    /**
     * Accepts a null characteristic: the label then reads "GattCharacteristic(null)", the
     * descriptor list stays empty, and the constructor returns early.
     */
    protected GattCharacteristic(BluetoothGattCharacteristic characteristic, GattService service) {

        LogKind loc = LogKind.START;

        // この下3行はデバッグ用
        String cUUID;
        if (characteristic == null) {
            cUUID = "null";
        } else {
            cUUID = String.valueOf(characteristic.getUuid());
        }
        BleLog.logAt(TAG, LogKind.MESSAGE, cUUID);
        label = TAG + "(" + cUUID + ")";

        this.characteristic = characteristic;
        this.service = service;
        descriptors = new ArrayList<GattDescriptor>();

        if (this.characteristic != null) {
            List<BluetoothGattDescriptor> list = this.characteristic.getDescriptors();
            // Null entries in the platform list are logged and skipped, so every stored
            // GattDescriptor wraps a real descriptor.
            for (BluetoothGattDescriptor descriptor : list) {

                if (descriptor == null) {
                    BleLog.logMessageAt(TAG, LogKind.MESSAGE, "descriptor is null.");
                } else {
                    // Each descriptor receives this wrapper as its back-reference, which
                    // GattDescriptor.getCharacteristic returns.
                    descriptors.add(new GattDescriptor(descriptor, this));
                }
            }
            LogKind aLogKind = LogKind.START;
            descriptors.size();

        } else {
            return;
        }
    }

    /**
     * A null or empty array returns every descriptor. Otherwise each search UUID's string form is
     * compared case-insensitively with getUuidString, and results follow the search order. A UUID
     * listed twice therefore yields its descriptors twice.
     */
    public GattDescriptor[] findDescriptors(UUID[] serviceUUIDs) {
        LogKind lA = LogKind.START;
        ArrayList<GattDescriptor> list = new ArrayList<GattDescriptor>();

        if (serviceUUIDs == null || serviceUUIDs.length == 0) {
            // Reuses the stored list, but toArray below still builds a new array, so callers
            // cannot change the stored list through the result.
            list = this.descriptors;
        } else {
            for (UUID searchUuid : serviceUUIDs) {
                for (GattDescriptor descriptor : descriptors) {
                    String uuid = descriptor.getUuidString();
                    if (searchUuid.toString().equalsIgnoreCase(uuid)) {
                        list.add(descriptor);
                    }
                }
            }
        }
        GattDescriptor[] arrayOfDesc = list.toArray(new GattDescriptor[0]);
        LogKind loc = LogKind.START;
        return arrayOfDesc;
    }

    public GattService getService() {
        LogKind loc = LogKind.START;
        return service;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        LogKind loc = LogKind.START;
        return characteristic;
    }

    /**
     * Returns the raw property bit mask. This getter, getUuidString and getValue all require a
     * non-null wrapped characteristic, or they throw NullPointerException.
     */
    public int getProperties() {
        LogKind loc = LogKind.START;
        int props = characteristic.getProperties();
        // prop が 0x08  だったら write characteristic
        String cUUID = String.valueOf(characteristic.getUuid());
        String propStr = Integer.toHexString(props);
        return props;
    }

    public String getUuidString() {
        LogKind loc = LogKind.START;
        return characteristic.getUuid().toString();
    }

    /**
     * Returns a copy of the platform bytes, so callers cannot change the platform object's array
     * through it; a null value is returned as null.
     */
    public byte[] getValue() {
        LogKind loc = LogKind.START;
        byte[] bytes = characteristic.getValue();
        ByteUtils.bytesToHexString(bytes);
        if (bytes != null) {
            bytes = bytes.clone();
        }
        return bytes;
    }
}
