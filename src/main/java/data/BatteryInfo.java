package data;

/**
 * Battery Level characteristic of a monitor (Battery Service): one unsigned byte, the charge in
 * percent.
 */
public final class BatteryInfo {
    public final int level;

    private BatteryInfo(int level) {
        this.level = level;
    }

    /** Returns null when the read brought no value. */
    public static BatteryInfo parse(byte[] value) {
        if (value == null || value.length < 1) {
            return null;
        }
        return new BatteryInfo(value[0] & 0xFF);
    }
}
