package bloodpressure;

/**
 * Date Time field of a Blood Pressure Measurement: year (uint16, little-endian), month, day,
 * hours, minutes and seconds (uint8 each). Zero year, month or day means unknown.
 */
public final class Timestamp {
    public static final int SIZE = 7;

    public final int year;
    public final int month;
    public final int day;
    public final int hour;
    public final int minute;
    public final int second;

    private Timestamp(byte[] data, int offset) {
        year = (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
        month = data[offset + 2] & 0xFF;
        day = data[offset + 3] & 0xFF;
        hour = data[offset + 4] & 0xFF;
        minute = data[offset + 5] & 0xFF;
        second = data[offset + 6] & 0xFF;
    }

    public static Timestamp parse(byte[] data, int offset) {
        return new Timestamp(data, offset);
    }
}
