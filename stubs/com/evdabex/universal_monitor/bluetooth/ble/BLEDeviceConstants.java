// Stand-in for the recording device library (the recorder can't be had): the GATT service and
// characteristic ids of the recorders, derived here from their names.
package com.evdabex.universal_monitor.bluetooth.ble;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class BLEDeviceConstants {
    public static final UUID KARDIA_6L_SIX_LEAD_SERVICE_UUID = id("6l.service");
    public static final UUID KARDIA_6L_SIX_LEAD_CMD_CHARACTERISTIC_UUID = id("6l.cmd");
    public static final UUID KARDIA_6L_SIX_LEAD_ECG_CHARACTERISTIC_UUID = id("6l.ecg");
    public static final UUID KARDIA_CARD_SINGLE_LEAD_SERVICE_UUID = id("card.service");
    public static final UUID KARDIA_CARD_SINGLE_LEAD_CMD_CHARACTERISTIC_UUID = id("card.cmd");
    public static final UUID KARDIA_CARD_SINGLE_LEAD_ECG_CHARACTERISTIC_UUID = id("card.ecg");

    private BLEDeviceConstants() {}

    private static UUID id(String name) {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }
}
