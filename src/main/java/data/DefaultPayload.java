package data;

import java.util.Calendar;

/**
 * Value written to a monitor's Current Time characteristic (Current Time Service): the phone's
 * local time as year (little-endian), month, day, hours, minutes, seconds, day of week (Monday 1
 * to Sunday 7), fractions of 1/256 s and the adjust reason (1, manual time update).
 */
public final class DefaultPayload {
    private DefaultPayload() {
    }

    public static byte[] toBytes() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int dayOfWeek = now.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : now.get(Calendar.DAY_OF_WEEK) - 1;
        return new byte[] {
                (byte) year, (byte) (year >> 8),
                (byte) (now.get(Calendar.MONTH) + 1),
                (byte) now.get(Calendar.DAY_OF_MONTH),
                (byte) now.get(Calendar.HOUR_OF_DAY),
                (byte) now.get(Calendar.MINUTE),
                (byte) now.get(Calendar.SECOND),
                (byte) dayOfWeek,
                (byte) (now.get(Calendar.MILLISECOND) * 256 / 1000),
                1
        };
    }
}
