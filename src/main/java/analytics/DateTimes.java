/*
 * Converts between Joda DateTime and ISO-8601 text using shared ICU SimpleDateFormat instances,
 * and hands display formatting to DateTimeUtil.
 */
package analytics;

import app.util2.DateTimeUtil;

import com.ibm.icu.text.SimpleDateFormat;

import java.text.ParseException;

import org.joda.time.DateTime;

public final class DateTimes {
    private static final SimpleDateFormat isoMillisFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    private static final SimpleDateFormat isoOffsetFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
    private static final SimpleDateFormat isoUtcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    public static DateTime parseIsoDateTime(String text) throws ParseException {
        // Text with fractional seconds matches the first pattern; text without a fraction fails it
        // and is retried without milliseconds, and if that also fails its ParseException reaches
        // the caller.
        try {
            return new DateTime(isoMillisFormat.parse(text));
        } catch (ParseException e) {
            return new DateTime(isoOffsetFormat.parse(text));
        }
    }

    public static String formatIsoDateTime(DateTime dateTime) {
        // Writes whole seconds and a numeric offset such as +02:00; any milliseconds are dropped.
        return isoOffsetFormat.format(dateTime.toDate());
    }

    public static String formatDisplayDateTime(DateTime dateTime) {
        return DateTimeUtil.formatIsoUtc(dateTime);
    }
}
