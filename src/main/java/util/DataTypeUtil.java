package util;

import java.util.HashMap;
import java.util.List;

/**
 * Helpers over the device configuration list, whose entries are string maps keyed
 * "deviceGroupIDKey", "deviceGroupIncludedGroupIDKey", "category", "modelName", "modelSeries" ...
 */
public final class DataTypeUtil {

    private DataTypeUtil() { }

    /**
     * The entry whose group ids match the local name, or null. The text after the first "_" holds
     * the group id in its first four hex digits and the included group id in the next four; the
     * table holds them in decimal.
     */
    private static HashMap<String, String> findDeviceGroup(String localName, List<HashMap<String, String>> devices) {
        if (localName == null || localName.isEmpty() || devices == null) return null;
        String serial = localName.split("_")[1];
        int group = Integer.decode("0x" + serial.substring(0, 4));
        int included = Integer.decode("0x" + serial.substring(4, 8));
        for (HashMap<String, String> device : devices) {
            if (Integer.parseInt(device.get("deviceGroupIDKey")) == group
                    && Integer.parseInt(device.get("deviceGroupIncludedGroupIDKey")) == included) {
                return device;
            }
        }
        return null;
    }

    /**
     * The "category" of the device with this local name; 0 when none matches.
     */
    public static int getDeviceCategory(String localName, List<HashMap<String, String>> devices) {
        HashMap<String, String> device = findDeviceGroup(localName, devices);
        return device != null ? Integer.parseInt(device.get("category")) : 0;
    }

    /**
     * The configuration of the device with this local name; empty when none matches.
     */
    public static HashMap<String, String> findModelInfo(String localName, List<HashMap<String, String>> devices) {
        HashMap<String, String> device = findDeviceGroup(localName, devices);
        return device != null ? device : new HashMap<String, String>();
    }

    public static String toRadixString(long value, int radix) {
        return Long.toUnsignedString(value, radix);
    }
}
