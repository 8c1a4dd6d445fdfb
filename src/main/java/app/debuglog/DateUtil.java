/*
 * Converts between 14-digit yyyyMMddHHmmss numbers and Calendar objects, and between those stamps
 * and epoch time. String and Long inputs both reach getCalendarInTimeZone, which checks and splits
 * the digits. Invalid input is logged at debug level and returned as null instead of throwing.
 * getCurrentTimestamp produces stamps in the same layout.
 */
package app.debuglog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
    private static final String TAG = DebugLog.buildTag(DateUtil.class);

    public static Calendar getCalendar(Long timestamp) {
        return getCalendarInTimeZone(timestamp, null);
    }

    public static Calendar getCalendarInTimeZone(Long timestamp, String timeZoneId) {
        if (timestamp == null || timestamp.longValue() < 0) {
            DebugLog.logDebug(TAG, "getCalendarDateWithLong() longValue Error");
            return null;
        }
        String digits = timestamp.toString();
        // Long.toString drops leading zeros and negatives were already rejected, so only values
        // with exactly 14 significant digits pass.
        if (digits.length() != 14) {
            DebugLog.logDebug(TAG, "getCalendarDateWithLong() longValue Format Error");
            return null;
        }
        Calendar instance = Calendar.getInstance(timeZoneId != null && !timeZoneId.isEmpty() ? TimeZone.getTimeZone(timeZoneId) : TimeZone.getDefault());
        // A month field of "07" becomes 6 because Calendar months are zero-based. set leaves
        // milliseconds as getInstance found them, and the default lenient calendar rolls
        // out-of-range fields over instead of rejecting them.
        instance.set(Integer.valueOf(digits.substring(0, 4)).intValue(), Integer.valueOf(digits.substring(4, 6)).intValue() - 1, Integer.valueOf(digits.substring(6, 8)).intValue(), Integer.valueOf(digits.substring(8, 10)).intValue(), Integer.valueOf(digits.substring(10, 12)).intValue(), Integer.valueOf(digits.substring(12, 14)).intValue());
        return instance;
    }

    public static Calendar parseCalendarInTimeZone(String timestamp, String timeZoneId) {
        Calendar calendar = null;
        if (timestamp == null || timestamp.isEmpty()) {
            DebugLog.logDebug(TAG, "getDateWithLongValueAndTimeZone() parameter error");
            return null;
        }
        try {
            // Non-numeric text throws NumberFormatException, which is caught so the method returns
            // null like the other invalid cases.
            calendar = getCalendarInTimeZone(Long.valueOf(timestamp), timeZoneId);
            return calendar;
        } catch (NumberFormatException unused) {
            DebugLog.logDebug(TAG, "getDateWithLongValueAndTimeZone() String parameter cannot parse Long.");
            return calendar;
        }
    }

    public static long getCurrentTimestamp() {
        // Uses the default time zone and the layout getCalendar parses, so the result reads back
        // through it.
        return Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date(System.currentTimeMillis())));
    }

    /**
     * epochMillis is epoch milliseconds and timestamp is a 14-digit stamp. For example, epochMillis =
     * 5500 and a stamp at 9000 ms gives 9 − 5 = 4.
     */
    public static int getSecondsDifference(long epochMillis, long timestamp) {
        // An invalid stamp makes getCalendar return null, so truncation gives 0 and the result is
        // just minus the whole seconds of epochMillis.
        return (int) ((getTimeInMillisTruncated(getCalendar(Long.valueOf(timestamp))) / 1000) - (epochMillis / 1000));
    }

    public static long getTimeInMillisTruncated(Calendar calendar) {
        if (calendar == null) {
            return 0;
        }
        long timeInMillis = calendar.getTimeInMillis();
        // Drops the milliseconds that set leaves behind, so 9876 becomes 9000.
        return timeInMillis - (timeInMillis % 1000);
    }

}
