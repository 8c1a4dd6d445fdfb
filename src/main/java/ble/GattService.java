/*
 * Wraps an Android BluetoothGattService and, on construction, builds a GattCharacteristic for each
 * entry the platform reports. Each of those in turn builds its descriptors, so creating one
 * GattService walks the whole service tree once. findCharacteristics selects from that fixed list
 * by UUID, and getUuidString reports the service UUID with one vendor UUID mapped onto another.
 */
package ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import app.flags.GattServiceUuids;
import ble.ieee.DebugLog.LogKind;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Represents a Gatt Service
 */
public class GattService {

    private static final String TAG = GattService.class.getSimpleName();

    private String label;

    private BluetoothGattService service = null;

    private ArrayList<GattCharacteristic> characteristics = null;

    /**
     * A null service gives the label "GattService(null)" and an empty characteristic list.
     */
    protected GattService(BluetoothGattService service) {

        LogKind loc = LogKind.START;

        // この下3行はデバッグ用
        String serviceUUID;
        if (service == null) {
            serviceUUID = "null";
        } else {
            serviceUUID = String.valueOf(service.getUuid());
        }
        BleLog.logAt(TAG, LogKind.MESSAGE, serviceUUID);
        label = TAG + "(" + serviceUUID + ")";

        this.service = service;
        characteristics = new ArrayList<GattCharacteristic>();

        if (this.service != null) {
            List<BluetoothGattCharacteristic> list = this.service.getCharacteristics();
            for (BluetoothGattCharacteristic characteristic : list) {

                // A null entry is logged and still wrapped. The resulting GattCharacteristic has
                // an empty descriptor list, and calling getUuidString on it throws
                // NullPointerException.
                if (characteristic == null) {
                    BleLog.logMessageAt(TAG, LogKind.MESSAGE, "characteristic is null.");
                }
                characteristics.add(new GattCharacteristic(characteristic, this));
            }
            LogKind aLogKind = LogKind.START;
            characteristics.size();
        }
    }

    /**
     * A null or empty serviceUUIDs returns all characteristics, in list order, in a fresh array.
     * Otherwise every characteristic's UUID string is compared case-insensitively with each search
     * UUID, so results follow the search order and a repeated UUID repeats its matches. For
     * example, searching [A, A] when one characteristic has UUID A returns it twice.
     */
    public GattCharacteristic[] findCharacteristics(UUID[] serviceUUIDs) {

        LogKind loc = LogKind.START;
        GattCharacteristic[] arrayOfChars = null;

        List<GattCharacteristic> list = new ArrayList<GattCharacteristic>();

        // 検索方法の分岐 (UUIDsが空の場合はchar全行選択)
        if (serviceUUIDs == null || serviceUUIDs.length == 0) {
            arrayOfChars = new GattCharacteristic[characteristics.size()];
            int i = 0;
            for (GattCharacteristic characteristic : characteristics) {
                arrayOfChars[i] = characteristic;
                i++;
            }
        } else {
            for (UUID searchUuid : serviceUUIDs) {
                for (GattCharacteristic characteristic : characteristics) {
                    String uuid = characteristic.getUuidString();
                    if (searchUuid.toString().equalsIgnoreCase(uuid)) {
                        list.add(characteristic);
                    }
                }
            }
            arrayOfChars = list.toArray(new GattCharacteristic[0]);
        }
        LogKind aLogKind = LogKind.START;
        return arrayOfChars;
    }

    /**
     * When the platform UUID equals GattServiceUuids.vendorServiceB, vendorServiceA is reported
     * instead, so callers comparing against vendorServiceA match both. Throws NullPointerException
     * if the wrapper was built with a null service.
     */
    public String getUuidString() {
        LogKind loc = LogKind.START;
        UUID uuid = service.getUuid();

        if (uuid.compareTo(GattServiceUuids.vendorServiceB) == 0) {
            uuid = GattServiceUuids.vendorServiceA;
        }
        return uuid.toString();
    }
}
