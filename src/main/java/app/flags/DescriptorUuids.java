package app.flags;

import java.util.UUID;

/**
 * GATT descriptor UUIDs, in full 128-bit form on the Bluetooth base UUID.
 */
public class DescriptorUuids {

    /** Client Characteristic Configuration (0x2902): switches notifications and indications. */
    public static final UUID clientConfig = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
