package dates;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ISO 8601 timestamps in UTC, such as "2024-05-01T13:45:00.000Z".
 */
public final class DateStrings {

    private DateStrings() {
    }

    private static SimpleDateFormat isoFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String formatIso(Date date) {
        return isoFormat().format(date);
    }

    /** Null when the text is null or not such a timestamp. */
    public static Date parse(String timestamp) {
        if (timestamp == null) {
            return null;
        }
        try {
            return isoFormat().parse(timestamp);
        } catch (ParseException e) {
            return null;
        }
    }
}
