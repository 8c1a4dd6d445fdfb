/*
 * Holds fixed GATT service identifiers as shared constants, built once when the class is first
 * loaded. Most are standard service UUIDs, followed by a few custom 128-bit values and one alias.
 * Callers compare discovered service UUIDs against these fields, and UUID.equals compares values.
 * A malformed string here would make UUID.fromString throw during class initialization, which
 * would make the whole class unusable.
 */
package app.flags;

import java.util.UUID;

/**
 * Every field is public static final, so each one always refers to the same UUID instance. UUID is
 * immutable, so callers cannot change these values.
 */
public class GattServiceUuids {

    // Standard Bluetooth SIG GATT service UUIDs
    public static final UUID alertNotificationService = UUID.fromString("00001811-0000-1000-8000-00805f9b34fb");
    /**
     * Each standard entry puts a 16-bit assigned number into the Bluetooth Base UUID,
     * 0000xxxx-0000-1000-8000-00805f9b34fb. For example, batteryService below carries 0x180f in
     * the xxxx slot. Only that slot changes from one standard service to the next, so the rest of
     * each string must stay exactly as written for matches to succeed.
     */
    public static final UUID automationIoService = UUID.fromString("00001815-0000-1000-8000-00805f9b34fb");
    public static final UUID batteryService = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID bloodPressureService = UUID.fromString("00001810-0000-1000-8000-00805f9b34fb");
    public static final UUID bodyCompositionService = UUID.fromString("0000181b-0000-1000-8000-00805f9b34fb");
    public static final UUID bondManagementService = UUID.fromString("0000181e-0000-1000-8000-00805f9b34fb");
    public static final UUID continuousGlucoseService = UUID.fromString("0000181f-0000-1000-8000-00805f9b34fb");
    public static final UUID currentTimeService = UUID.fromString("00001805-0000-1000-8000-00805f9b34fb");
    public static final UUID cyclingPowerService = UUID.fromString("00001818-0000-1000-8000-00805f9b34fb");
    public static final UUID cyclingSpeedService = UUID.fromString("00001816-0000-1000-8000-00805f9b34fb");
    public static final UUID deviceInformationService = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID environmentalSensingService = UUID.fromString("0000181a-0000-1000-8000-00805f9b34fb");
    public static final UUID genericAccessService = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
    public static final UUID genericAttributeService = UUID.fromString("00001801-0000-1000-8000-00805f9b34fb");
    public static final UUID glucoseService = UUID.fromString("00001808-0000-1000-8000-00805f9b34fb");
    public static final UUID healthThermometerService = UUID.fromString("00001809-0000-1000-8000-00805f9b34fb");
    public static final UUID heartRateService = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    public static final UUID httpProxyService = UUID.fromString("00001823-0000-1000-8000-00805f9b34fb");
    public static final UUID hidService = UUID.fromString("00001812-0000-1000-8000-00805f9b34fb");
    public static final UUID immediateAlertService = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
    public static final UUID indoorPositioningService = UUID.fromString("00001821-0000-1000-8000-00805f9b34fb");
    public static final UUID ipSupportService = UUID.fromString("00001820-0000-1000-8000-00805f9b34fb");
    public static final UUID linkLossService = UUID.fromString("00001803-0000-1000-8000-00805f9b34fb");
    public static final UUID locationNavigationService = UUID.fromString("00001819-0000-1000-8000-00805f9b34fb");
    public static final UUID nextDstChangeService = UUID.fromString("00001807-0000-1000-8000-00805f9b34fb");
    public static final UUID objectTransferService = UUID.fromString("00001825-0000-1000-8000-00805f9b34fb");
    public static final UUID phoneAlertStatusService = UUID.fromString("0000180e-0000-1000-8000-00805f9b34fb");
    public static final UUID pulseOximeterService = UUID.fromString("00001822-0000-1000-8000-00805f9b34fb");
    public static final UUID referenceTimeUpdateService = UUID.fromString("00001806-0000-1000-8000-00805f9b34fb");
    public static final UUID runningSpeedService = UUID.fromString("00001814-0000-1000-8000-00805f9b34fb");
    public static final UUID scanParametersService = UUID.fromString("00001813-0000-1000-8000-00805f9b34fb");
    public static final UUID transportDiscoveryService = UUID.fromString("00001824-0000-1000-8000-00805f9b34fb");
    public static final UUID txPowerService = UUID.fromString("00001804-0000-1000-8000-00805f9b34fb");
    public static final UUID userDataService = UUID.fromString("0000181c-0000-1000-8000-00805f9b34fb");
    public static final UUID weightScaleService = UUID.fromString("0000181d-0000-1000-8000-00805f9b34fb");

    /**
     * The A and C values are full 128-bit UUIDs, while B uses the same base form as the standard
     * list. wlService below is assigned this very instance, so matching against wlService is
     * exactly the same as matching against vendorServiceA.
     */
    public static final UUID vendorServiceA = UUID.fromString("ecbe3980-c9a2-11e1-b1bd-0002a5d5c51b");
    public static final UUID vendorServiceB = UUID.fromString("0000fe4a-0000-1000-8000-00805f9b34fb");
    public static final UUID vendorServiceC = UUID.fromString("aee957f2-0d93-4bc2-abcb-a9363b5f40f5");
    /** The monitor's command service (WL); GattService reads vendorServiceB as this one. */
    public static final UUID wlService = vendorServiceA;

    /**
     * Not in the base form, so it can only be matched by this complete 128-bit value.
     */
    public static final UUID nordicUartService = UUID.fromString("6e400001-b5a3-f393-efa9-e50e24dcca9e");
}
