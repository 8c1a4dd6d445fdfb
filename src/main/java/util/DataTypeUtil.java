package util;

import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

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
        String[] parts = localName.split("_");
        if (parts.length < 2 || parts[1].length() < 8) return null;
        String serial = parts[1];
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

    /**
     * The user numbers 1 to "noOfUsers" of the device with this local name; empty when none matches.
     */
    public static ArrayList<Integer> getUserIndexes(String localName, List<HashMap<String, String>> devices) {
        ArrayList<Integer> indexes = new ArrayList<>();
        HashMap<String, String> device = findDeviceGroup(localName, devices);
        if (device != null && device.get("noOfUsers") != null) {
            for (int i = 1; i <= Integer.parseInt(device.get("noOfUsers")); i++) {
                indexes.add(i);
            }
        }
        return indexes;
    }

    public static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The scan name filter that matches this local name literally.
     */
    public static String toScanName(String localName) {
        return Pattern.quote(localName);
    }

    /**
     * The id of the phone's time zone, e.g. "Europe/Berlin".
     */
    public static String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * A number of a measurement's details text, e.g. " 12" gives 12.
     */
    public static Integer parseValue(String text) {
        return Integer.valueOf(text.trim());
    }

    /**
     * The category of a measurement data type is its high byte: 0x0101 (weight) gives 1.
     */
    public static int getCategory(int dataType) {
        return dataType >> 8;
    }

    /**
     * The index code of a measurement key: the key is the code in hex, so "0901" gives 2305.
     */
    public static int getIndexCode(String measurementKey) {
        return Integer.parseInt(measurementKey, 16);
    }

    /**
     * 2 for the activity and sleep codes, whose records come in parts (ordinalNo of totalNo), 1
     * for the others.
     */
    public static int getSegmentType(int indexCode) {
        int category = getCategory(indexCode);
        return category == 2 || category == 4 ? 2 : 1;
    }

    /**
     * Reads a BLE advanced-setting list "group:key=flag,group:key=flag" (flag 1/0 or true/false)
     * into a Bundle of groups, each a Bundle of Boolean flags by key. Entries of another shape, and
     * the "Undefined" placeholder, are skipped.
     */
    public static Bundle parseList(String list) {
        Bundle groups = new Bundle();
        if (list == null) return groups;
        for (String entry : list.split(",")) {
            String[] pair = entry.trim().split("=");
            String[] ids = pair[0].split(":");
            if (pair.length != 2 || ids.length != 2 || ids[0].isEmpty() || ids[1].isEmpty()) continue;
            Bundle group = groups.getBundle(ids[0]);
            if (group == null) {
                group = new Bundle();
                groups.putBundle(ids[0], group);
            }
            group.putBoolean(ids[1], pair[1].equals("1") || pair[1].equalsIgnoreCase("true"));
        }
        return groups;
    }
}
