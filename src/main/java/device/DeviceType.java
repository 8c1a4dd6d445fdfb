package device;

/**
 * The kinds of recording device. deviceType is the name the server and the paired-device list
 * use; getName is the name shown in the device list.
 */
public enum DeviceType {
    UNSPECIFIED("unspecified", "Unspecified"),
    KDM("kdm", "Kardia Mobile"),
    TRIANGLE("triangle", "Kardia Mobile 6L"),
    CARD("card", "Kardia Card"),
    SAKURA_ONE("sakura_one", "Sakura One"),
    TRIPOD("tripod", "Tripod");

    public final String deviceType;
    private final String name;

    DeviceType(String deviceType, String name) {
        this.deviceType = deviceType;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The name the server uses for the type. */
    public String getTypeName() {
        return deviceType;
    }

    /**
     * The id a paired device of this type is stored under when it reports no serial number.
     */
    public String defaultDeviceId() {
        return deviceType;
    }

    /**
     * The type shown under the given list name or known by the given type name (as a screen's
     * "recording_device" extra gives it), or UNSPECIFIED for any other text.
     */
    public static DeviceType fromName(String name) {
        for (DeviceType type : values()) {
            if (type.name.equalsIgnoreCase(name) || type.deviceType.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return UNSPECIFIED;
    }
}
