package format;

import java.util.Locale;

import org.joda.time.ReadableInstant;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Formats instants with a date pattern, in the default locale unless one is given. Every factory
 * method builds the same kind of formatter.
 */
public final class DateFormatter {
    private final DateTimeFormatter formatter;

    private DateFormatter(String pattern, Locale locale) {
        this.formatter = DateTimeFormat.forPattern(pattern).withLocale(locale);
    }

    public static DateFormatter forPattern(String pattern) {
        return new DateFormatter(pattern, Locale.getDefault());
    }

    public static DateFormatter forPattern(String pattern, Locale locale) {
        return new DateFormatter(pattern, locale);
    }

    public static DateFormatter ofPattern(String pattern) {
        return forPattern(pattern);
    }

    public static DateFormatter ofPattern(String pattern, Locale locale) {
        return forPattern(pattern, locale);
    }

    public static DateFormatter create(String pattern) {
        return forPattern(pattern);
    }

    public static DateFormatter getFormatter(String pattern) {
        return forPattern(pattern);
    }

    public static DateFormatter forPatternLocale(String pattern, Locale locale) {
        return forPattern(pattern, locale);
    }

    public static DateFormatter forPatternAndLocale(String pattern, Locale locale) {
        return forPattern(pattern, locale);
    }

    /** The instant in its own time zone, formatted with the pattern. */
    public String format(ReadableInstant instant) {
        return formatter.print(instant);
    }

    public String print(ReadableInstant instant) {
        return formatter.print(instant);
    }
}
