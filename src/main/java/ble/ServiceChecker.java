/*
 * Keeps a per-device list of GATT characteristic and descriptor keys, saved in the
 * BLEServiceChecker SharedPreferences file under the device address. The constructor loads the
 * list, and addCharacteristic and addDescriptor add keys built from the service, characteristic
 * and descriptor UUIDs. hasAllServices then checks that a freshly discovered service list still
 * contains every saved key.
 */
package ble;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ble.ieee.DebugLog.LogKind;

/**
 * クラス:サービスのチェッククラス
 * <p>
 */
public final class ServiceChecker {

    // #region main
    private String tag;

    /**
     * The stored value is the keys joined by a comma and a space; the constructor splits on the
     * same separator.
     */
    private SharedPreferences prefs;

    private String key;

    private List<String> items;
    // #endregion

    // #region インスタンス作成

    protected ServiceChecker(Context context, String address) {
        LogKind traceType = LogKind.START;
        this.prefs = null;
        this.key = null;
        this.items = null;
        this.tag = "BLEServiceChecker(" + address + ")";

        this.prefs = context.getSharedPreferences("BLEServiceChecker", Context.MODE_PRIVATE);
        this.key = address;

        // A missing entry reads as empty, giving an empty list.
        String stored = this.prefs.getString(this.key, "");
        this.items = new ArrayList<>();

        if (!stored.isEmpty()) {
            this.items.addAll(Arrays.asList(stored.split(", ")));
        }
    }

    /**
     * Builds a key of the form [serviceUuid/characteristicUuid].
     */
    private static String serviceKey(GattService service, GattCharacteristic characteristic) {
        return "[" + service.getUuidString() + "/" + characteristic.getUuidString() + "]";
    }

    /**
     * Builds a key of the form [serviceUuid/characteristicUuid/descriptorUuid], so descriptor and
     * characteristic keys never coincide.
     */
    private static String descriptorKey(
            GattService service,
            GattCharacteristic characteristic,
            GattDescriptor descriptor) {
        return "[" + service.getUuidString()
                + "/" + characteristic.getUuidString()
                + "/" + descriptor.getUuidString()
                + "]";
    }
    // #endregion

    // #region メソッド
    protected final void clear() {
        LogKind traceType = LogKind.START;
        SharedPreferences.Editor editor = this.prefs.edit();

        editor.remove(this.key);
        editor.apply();

        this.items.clear();
    }

    /**
     * Ignores keys already present, then saves the whole list again.
     */
    final void add(String key) {
        LogKind traceType = LogKind.START;
        if (this.items.contains(key)) return;
        this.items.add(key);

        SharedPreferences.Editor editor = this.prefs.edit();
        // Arrays.toString gives [a, b]; the substring drops only the outer brackets, leaving a, b,
        // which matches the constructor's split.
        String joined = Arrays.toString(this.items.toArray());
        editor.putString(this.key, joined.substring(1, joined.length() - 1));
        editor.apply();
    }
    // #endregion

    // #region 追加
    protected final void addCharacteristic(GattCharacteristic characteristic) {
        LogKind traceType = LogKind.START;
        if (characteristic == null) {
            BleLog.logMessageAt(this.tag, LogKind.MESSAGE, "haracteristic is null");
            return;
        }

        String key = serviceKey(characteristic.getService(), characteristic);

        this.add(key);
    }

    protected final void addDescriptor(GattDescriptor descriptor) {
        LogKind traceType = LogKind.START;
        if (descriptor == null) {
            BleLog.logMessageAt(this.tag, LogKind.MESSAGE, "descriptor is null");
            return;
        }

        GattCharacteristic characteristic = descriptor.getCharacteristic();
        GattService service = characteristic.getService();
        String key = descriptorKey(service, characteristic, descriptor);

        this.add(key);
    }

    /**
     * Returns true only when every saved key is found on the given services; an empty or null list
     * gives false. With no saved keys and any non-empty list, it returns true.
     */
    protected final boolean hasAllServices(List<GattService> serviceList) {
        LogKind traceType = LogKind.START;
        if (serviceList == null || serviceList.size() == 0) {
            BleLog.logMessageAt(this.tag, LogKind.MESSAGE, "serviceList is nil");
            return false;
        }

        // Works on a copy, so the saved list is not changed by the check.
        List<String> shortages = new ArrayList<>(this.items);

        for (GattService service : serviceList) {
            GattCharacteristic[] characteristics = service.findCharacteristics(null);
            for (GattCharacteristic characteristic : characteristics) {
                GattDescriptor[] descriptors = characteristic.findDescriptors(null);
                for (GattDescriptor descriptor : descriptors) {
                    String key = descriptorKey(service, characteristic, descriptor);
                    // Each key found is crossed off; what remains is what the device lacks. With
                    // [S/C] and [S/C/D] saved and service S exposing characteristic C with
                    // descriptor D, both are removed and the result is true.
                    shortages.remove(key);
                }

                String key = serviceKey(service, characteristic);
                shortages.remove(key);
            }
        }

        BleLog.logAt(this.tag, LogKind.MESSAGE, "Shortage:" + shortages);

        int size = shortages.size();
        if (size != 0) {
            return false;
        }
        return true;
    }
    // #endregion
}
