/*
 * Device subclass that sets its own recorder hardware tag and chooses its GATT UUIDs from a
 * class-wide switch. When the switch is on, all three UUID getters return the six-lead service,
 * command and ECG characteristic constants; when it is off, they return the single-lead ones.
 */
package com.evdabex.universal_monitor.devices;

import android.bluetooth.BluetoothDevice;

import com.evdabex.universal_monitor.bluetooth.BluetoothDeviceController;
import com.evdabex.universal_monitor.bluetooth.ble.BLEDeviceConstants;

import java.util.UUID;

public class KardiaCardDevice extends BLEDevice {
    public static final String TAG = "KardiaCardDevice";
    /**
     * Static, so it affects every instance, including ones already created, on their next UUID
     * lookup.
     */
    private static boolean use6LServiceID = false;

    public KardiaCardDevice(BluetoothDevice bluetoothDevice, BluetoothDeviceController controller) {
        super(bluetoothDevice, controller);
        setRecorderHardware("kardia_card");
    }

    /**
     * Must be set before the controller reads the UUIDs, or it takes no effect for that
     * connection.
     */
    public static void setUse6LServiceID(boolean use6LServiceID) {
        KardiaCardDevice.use6LServiceID = use6LServiceID;
    }

    @Override
    public UUID cmdCharacteristicUUID() {
        if (use6LServiceID) {
            return BLEDeviceConstants.KARDIA_6L_SIX_LEAD_CMD_CHARACTERISTIC_UUID;
        } else {
            return BLEDeviceConstants.KARDIA_CARD_SINGLE_LEAD_CMD_CHARACTERISTIC_UUID;
        }
    }

    @Override
    public UUID ecgCharacteristicUUID() {
        if (use6LServiceID) {
            return BLEDeviceConstants.KARDIA_6L_SIX_LEAD_ECG_CHARACTERISTIC_UUID;
        } else {
            return BLEDeviceConstants.KARDIA_CARD_SINGLE_LEAD_ECG_CHARACTERISTIC_UUID;
        }
    }

    @Override
    public UUID ecgServiceUUID() {
        if (use6LServiceID) {
            return BLEDeviceConstants.KARDIA_6L_SIX_LEAD_SERVICE_UUID;
        } else {
            return BLEDeviceConstants.KARDIA_CARD_SINGLE_LEAD_SERVICE_UUID;
        }
    }
}
