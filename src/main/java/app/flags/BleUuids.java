package app.flags;

import java.util.UUID;

/**
 * Characteristic UUIDs in full 128-bit form. Standard entries are 16-bit values on the Bluetooth
 * base UUID. The vendor entries are this library's own values on the base of the service that
 * holds them (wlService, vendorServiceC, nordicUartService), since no published values are at hand.
 */
public class BleUuids {

    // Standard Bluetooth SIG GATT characteristic UUIDs
    public static final UUID deviceName = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");
    public static final UUID glucoseMeasurement = UUID.fromString("00002a18-0000-1000-8000-00805f9b34fb");
    public static final UUID batteryLevel = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    public static final UUID systemId = UUID.fromString("00002a23-0000-1000-8000-00805f9b34fb");
    public static final UUID modelNumber = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    public static final UUID serialNumber = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    public static final UUID firmwareRevision = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID softwareRevision = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
    public static final UUID currentTime = UUID.fromString("00002a2b-0000-1000-8000-00805f9b34fb");
    public static final UUID glucoseMeasurementContext = UUID.fromString("00002a34-0000-1000-8000-00805f9b34fb");
    public static final UUID bloodPressureMeasurement = UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb");
    public static final UUID bloodPressureFeature = UUID.fromString("00002a49-0000-1000-8000-00805f9b34fb");
    public static final UUID glucoseFeature = UUID.fromString("00002a51-0000-1000-8000-00805f9b34fb");
    public static final UUID recordAccessControlPoint = UUID.fromString("00002a52-0000-1000-8000-00805f9b34fb");
    public static final UUID racpCharacteristic = recordAccessControlPoint;
    public static final UUID spotCheckCharacteristic = UUID.fromString("00002a5e-0000-1000-8000-00805f9b34fb");
    public static final UUID featuresCharacteristic = UUID.fromString("00002a60-0000-1000-8000-00805f9b34fb");

    // WL service: system commands, the four in and out blocks of a framed command, and the stream
    public static final UUID systemCom = UUID.fromString("ecbe3981-c9a2-11e1-b1bd-0002a5d5c51b");
    public static final UUID blockComIn1 = UUID.fromString("ecbe3982-c9a2-11e1-b1bd-0002a5d5c51b");
    public static final UUID blockComIn2 = UUID.fromString("ecbe3983-c9a2-11e1-b1bd-0002a5d5c51b");
    public static final UUID blockComIn3 = UUID.fromString("ecbe3984-c9a2-11e1-b1bd-0002a5d5c51b");
    public static final UUID blockComIn4 = UUID.fromString("ecbe3985-c9a2-11e1-b1bd-0002a5d5c51b");
    public static final UUID blockComOut1 = UUID.fromString("ecbe3986-c9a2-11e1-b1bd-0002a5d5c51b");
    public static final UUID blockComOut2 = UUID.fromString("ecbe3987-c9a2-11e1-b1bd-0002a5d5c51b");
    public static final UUID blockComOut3 = UUID.fromString("ecbe3988-c9a2-11e1-b1bd-0002a5d5c51b");
    public static final UUID blockComOut4 = UUID.fromString("ecbe3989-c9a2-11e1-b1bd-0002a5d5c51b");
    public static final UUID streamCom = UUID.fromString("ecbe398a-c9a2-11e1-b1bd-0002a5d5c51b");

    // vendorServiceC: alerts that the phone notifies to a subscribed monitor
    public static final UUID notifyCharacteristic = UUID.fromString("aee957f3-0d93-4bc2-abcb-a9363b5f40f5");

    // nordicUartService: the pulse oximeter's alternative channels
    public static final UUID racpReply = UUID.fromString("6e400002-b5a3-f393-efa9-e50e24dcca9e");
    public static final UUID spotCheckReply = UUID.fromString("6e400003-b5a3-f393-efa9-e50e24dcca9e");
    public static final UUID featuresReply = UUID.fromString("6e400004-b5a3-f393-efa9-e50e24dcca9e");
}
