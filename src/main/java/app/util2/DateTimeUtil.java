/*
 * Static helpers for Joda-Time and java.util date values: current instants, zone changes,
 * conversion to Calendar, day and month boundaries, parsing, and fixed-pattern formatting. They
 * keep no state. Each result depends only on its arguments, the clock, and the device's default
 * locale, zone and 24-hour setting. Zone handling differs by method: Joda formatters print in the
 * DateTime's own zone, java.text formatters use the default zone, and some methods convert to UTC
 * first.
 */
package app.util2;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TimePicker;

import com.evdabex.aliveecg.EcgRecord;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.data.models.Event;

import logging.Logger2;

import format.DateFormatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Utility class for common Joda Time operations.
 */
public class DateTimeUtil {
    public static DateTime nowUtc() {
        return DateTime.now(DateTimeZone.UTC);
    }

    /**
     * Finds the platform's AM/PM container by resource name. When the running system has no such
     * id or view, the picker is left unchanged.
     */
    public static void hideAmPmLayout(TimePicker timePicker) {
        int ampmResId = Resources.getSystem().getIdentifier("ampm_layout", "id", "android");
        View amPmLayout = timePicker.findViewById(ampmResId);
        if (amPmLayout != null) {
            amPmLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Splits minutes into whole hours and the remainder. For example, 125 gives 2 and 5, joined
     * with the localized labels and a spaced comma.
     */
    public static String formatDuration(Context context, int minutes) {
        int hours = minutes / 60;
        int restMinutes = minutes % 60;
        return hours + " " + context.getString(StringResources.hoursLabel) + " , " + restMinutes + " " + context.getString(StringResources.minutesLabel);
    }

    /**
     * Compares month and year in the default zone. Any exception during conversion is logged and
     * yields false.
     */
    public static boolean isInCurrentMonth(Long dateTime) {
        try {
            DateTime datetime = new DateTime(dateTime);
            DateTime now = DateTime.now();
            return ((datetime.getMonthOfYear() == now.getMonthOfYear()) && (datetime.getYear() == now.getYear()));
        } catch (Exception e) {
            Logger2.logException(e, "DateTimeUtil: Error in parsing date for checking current month");
            return false;
        }
    }

    /**
     * Day of year and year are read in each DateTime's own zone, so the same instant in two zones
     * can compare unequal.
     */
    public static boolean isSameDay(DateTime dateRecorded, DateTime currentDate) {
        return dateRecorded.getDayOfYear() == currentDate.getDayOfYear() && dateRecorded.getYear() == currentDate.getYear();
    }

    public static boolean isToday(DateTime dateTime) {
        DateTime now = DateTime.now();
        return dateTime.getDayOfYear() == now.getDayOfYear() && dateTime.getYear() == now.getYear();
    }

    /**
     * The time fields are zeroed before the date is set. The calendar keeps the default zone, not
     * the DateTime's zone.
     */
    public static Calendar toCalendarStartOfDay(DateTime locationDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The month is shifted down by one because Calendar months start at 0.
        calendar.set(locationDate.getYear(), locationDate.getMonthOfYear() - 1, locationDate.getDayOfMonth());
        return calendar;
    }

    public static String formatIsoDate(DateTime dateTime) {
        return DateTimeFormat.forPattern("yyyy-MM-dd").print(dateTime);
    }

    public static String formatMonthYear(Calendar calendar) {
        return new SimpleDateFormat("MMMM , yyyy", Locale.getDefault()).format(calendar.getTime());
    }

    public static String formatIsoDateTimeMillis(DateTime utcDateTime) {
        return DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS").print(utcDateTime);
    }

    public static String formatDayDateTime(DateTime dateTime) {
        // Joins weekday, MM/dd/yyyy and 12-hour time with spaces and upper-cases the time part.
        // Every comma is then stripped from the whole string.
        return (DateFormatter.forPatternLocale("EEEE", Locale.getDefault()).format(dateTime) + " "
                + DateFormatter.forPatternLocale("MM/dd/yyyy", Locale.getDefault()).format(dateTime) + " "
                + DateFormatter.forPatternLocale("hh:mm a", Locale.getDefault()).format(dateTime).toUpperCase()).replace(",", "");
    }

    public static String formatDayDateTimeLocale(DateTime dateTime, Context context) {
        Locale def = Locale.getDefault();
        final String hh_mm = "hh:mm a";
        final String H_mm = "H:mm a";
        return (DateFormatter.forPatternLocale("EEEE", def).format(dateTime) + " "
                + DateFormatter.forPatternLocale("MM/dd/yyyy", def).format(dateTime) + " "
                + DateFormatter.forPatternLocale(DateFormat.is24HourFormat(context) ? H_mm : hh_mm, def).format(dateTime).toUpperCase()).replace(",", "");
    }

    public static String formatMonthDay(DateTime programmableDate) {
        return DateFormatter.forPattern("MMM d").format(programmableDate);
    }

    public static String formatIsoUtc(DateTime now) {
        return DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").print(now);
    }

    public static String formatIsoUtcMillis(DateTime now) {
        return DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").print(now);
    }

    public static String formatDateAtTime(DateTime dateTime) {
        return DateFormatter.forPattern("MM/dd/yyyy").format(dateTime) + " at " + DateTimeFormat.forPattern("hh:mm a").print(dateTime);
    }

    public static String formatLongDate(Date date) {
        return new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault()).format(date);
    }

    public static String formatMonthDayYear(DateTime date) {
        // In Joda, four or more M letters print the full month name.
        return DateTimeFormat.forPattern("MMMMM d, yyyy").print(date);
    }

    public static String formatTime12h(Date date) {
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(date);
    }

    public static String formatTime12hJoda(DateTime dateTime) {
        return DateTimeFormat.forPattern("hh:mm a").print(dateTime);
    }

    public static String formatLocalTime(LocalTime time) {
        return DateTimeFormat.forPattern("hh:mm a").print(time);
    }

    public static String formatMonthDayText(DateTime date) {
        return DateTimeFormat.forPattern("MMMMM d").print(date);
    }

    public static DateTime startOfDayFromCalendar(Calendar calendar) {
        DateTime dateTime = new DateTime(calendar);
        dateTime = dateTime.withTime(0, 0, 0, 0);
        return dateTime;
    }

    /**
     * Builds today's time at the given hour. For 14, a 24-hour device gives "14:00" with minutes
     * or "14" without. A 12-hour device gives "2 pm".
     */
    public static String formatHourOfDay(int hour, Context context, boolean wantMinutes) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, 0);
        boolean is24 = DateFormat.is24HourFormat(context);
        DateFormatter dFormatterHH_mm = DateFormatter.forPattern("H:mm");
        DateFormatter dFormatterH = DateFormatter.forPattern("H");
        DateFormatter dFormatter = DateFormatter.forPattern("h a");
        return is24 ? wantMinutes ? dFormatterHH_mm.format(new DateTime(cal.getTime())) : dFormatterH.format(new DateTime(cal.getTime())) :
                dFormatter.format(new DateTime(cal.getTime())).toLowerCase();
    }

    public static String formatUtcTimestamp(long millis) {
        // Joda's toString prints ISO with milliseconds. The regex drops a three-digit fraction
        // just before Z, so ":02.123Z" becomes ":02Z".
        return new DateTime(millis).withZone(DateTimeZone.UTC).toString().replaceAll("\\.[0-9][0-9][0-9]Z", "Z");
    }

    public static LocalTime parseTime(String slotTime) {
        DateTimeFormatter dtf = DateTimeFormat.forPattern("HH:mm:ss");
        // Joda's parser throws IllegalArgumentException for text that is not in HH:mm:ss form.
        return dtf.parseLocalTime(slotTime);
    }

    public static DateTime eventDateTime(Event event) {
        return dateTimeWithOffset(event.getDate(), event.getTimezoneoffset());
    }

    /**
     * Example: 3600 is within the limit and becomes 3,600,000 ms, a +01:00 zone. 3,600,000 is
     * above the limit and is used as milliseconds unchanged. An offset outside what
     * DateTimeZone.forOffsetMillis accepts makes it throw.
     */
    public static DateTime dateTimeWithOffset(long millis, int timeZoneOffset) {
        int tzo = timeZoneOffset;
        // offsets of up to 14 hours are taken as seconds, larger ones as milliseconds
        if (Math.abs(tzo) <= 50400) {
            tzo = tzo * 1000;
        }
        return new DateTime(millis).withZone(DateTimeZone.forOffsetMillis(tzo));
    }

    public static DateTime fromRecord(EcgRecord record) {
        return dateTimeWithOffset(record.getDateRecorded(), record.getTimeZoneOffset());
    }

    public static DateTime parseDate(String date) {
        // The result is midnight in the default zone.
        return DateTimeFormat.forPattern("yyyy-MM-dd").parseLocalDate(date).toDateTimeAtStartOfDay();
    }

    public static String currentIsoTimestamp() {
        // Formatted in UTC, without milliseconds or a zone suffix.
        java.text.DateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return isoFormat.format(new Date());
    }

    public static String formatDashDateTime(DateTime alertDate) {
        // Any slash the formatter produces is turned into a dash.
        return DateFormatter.forPatternLocale("dd-MM-yyyy, hh:mm a", Locale.getDefault()).format(alertDate).replace("/", "-");
    }

    public static DateTime toUtc(DateTime dateTime) {
        return dateTime.withZone(DateTimeZone.UTC);
    }

    public static DateTime endOfDay(DateTime dateTime) {
        return dateTime.withTime(23, 59, 59, 999);
    }

    public static DateTime endOfDayUtc(DateTime dateTime) {
        // The time is set in the input's own zone before conversion. The result is the end of the
        // local day expressed in UTC: with a +02:00 input it reads 21:59:59.999 UTC.
        return dateTime.withTime(23, 59, 59, 999).withZone(DateTimeZone.UTC);
    }

    public static DateTime startOfCurrentMonthUtc() {
        // Unlike endOfDayUtc, the zone changes before the time is cleared. This gives midnight UTC
        // of the UTC date of the local first day. Early on the first of the month in a zone ahead
        // of UTC, that date is the previous month's last day.
        return DateTime.now().withDayOfMonth(1).withZone(DateTimeZone.UTC).withTime(0, 0, 0, 0);
    }

    /**
     * fromEditedNotes is unboxed, so null throws NullPointerException. The time part is
     * lower-cased, for example "02:25 pm".
     */
    public static String formatStatusDateTime(Context context, DateTime statusDateTime, Boolean fromEditedNotes) {
        StringBuilder statusStringBuilder = new StringBuilder();
        DateFormatter dateFormatter = DateFormatter.forPattern("MM/dd/yyyy");
        String defaultStatus = context.getString(StringResources.defaultStatusLabel);
        String status = fromEditedNotes ? context.getString(StringResources.editedStatusLabel) : defaultStatus;
        statusStringBuilder.append(status).append(" ").append(dateFormatter.format(statusDateTime)).append(" ")
                .append(context.getString(StringResources.atLabel)).append(" ")
                .append(DateTimeFormat.forPattern("hh:mm a").print(statusDateTime).toLowerCase());
        return statusStringBuilder.toString();
    }

    public static String currentTimestamp() {
        return currentIsoTimestamp();
    }

    /** The instant as the server's UTC timestamp with milliseconds. */
    public static String toServerDateString(DateTime dateTime) {
        return formatIsoUtcMillis(toUtc(dateTime));
    }

    public static String toServerTime(DateTime dateTime) {
        return toServerDateString(dateTime);
    }

    /** Short date and time in the default locale, such as "1/31/24, 2:25 PM". */
    public static String toShortDateTime(DateTime dateTime) {
        // toDate drops the zone, so the java.text formatter shows the instant in the default zone.
        return java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.SHORT)
                .format(dateTime.toDate());
    }

    /** Date and time as the record shows them, in the record's own zone. */
    public static String getDateTimeFormat(DateTime dateTime) {
        return DateFormatter.forPattern("MMM d, yyyy h:mm a").format(dateTime);
    }

    /** Such as "Wednesday, January 31". */
    public static String formatDateHeader(DateTime dateTime) {
        return DateFormatter.forPattern("EEEE, MMMM d").format(dateTime);
    }

    /** Such as "Jan 31". */
    public static String formatDateShort(DateTime dateTime) {
        return DateFormatter.forPattern("MMM d").format(dateTime);
    }

    public static String formatDateLabel(DateTime dateTime) {
        return formatDate(dateTime);
    }

    public static DateTime now() {
        return DateTime.now();
    }

    /** The date in the medium format of the default locale, such as "Jan 31, 2024". */
    public static String formatDate(DateTime dateTime) {
        // Like toShortDateTime, the date shown is the one in the default zone.
        return java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(dateTime.toDate());
    }

    /** ISO 8601 date and time with milliseconds and the zone's offset. */
    public static String format(DateTime dateTime) {
        return org.joda.time.format.ISODateTimeFormat.dateTime().print(dateTime);
    }

    /** The calendar's instant as a UTC timestamp, such as 2024-01-31T14:25:02Z. */
    public static String getDateForUTC(Calendar calendar) {
        return formatIsoUtc(new DateTime(calendar.getTimeInMillis(), DateTimeZone.UTC));
    }

    /** Such as "31 Jan 2024". */
    public static String getDateDDMMMYYYY(DateTime dateTime) {
        return DateFormatter.forPattern("dd MMM yyyy").format(dateTime);
    }

    public static DateTime startOfMonth(DateTime dateTime) {
        // Keeps the input's zone and moves to the first moment of the month's first day.
        dateTime = dateTime.dayOfMonth().withMinimumValue();
        return dateTime.withTimeAtStartOfDay();
    }

    /**
     * The zone changes before the time is set. The result is the end of the UTC day containing the
     * instant one day later, not the end of the local day.
     */
    public static DateTime endOfTomorrowUtc(DateTime dateTime) {
        return dateTime.plusDays(1)
                .withZone(DateTimeZone.UTC)
                .withTime(23, 59, 59, 999);
    }

    /**
     * Same order as endOfTomorrowUtc: midnight UTC of the UTC day containing the instant one day
     * earlier.
     */
    public static DateTime startOfYesterdayUtc(DateTime dateTime) {
        return dateTime.minusDays(1)
                .withZone(DateTimeZone.UTC)
                .withTime(0, 0, 0, 0);
    }

    /**
     * An amount of 0 gives the end of the input's own month. minusMonths may clamp the day, but
     * the day is then moved to the month's last day anyway.
     */
    public static DateTime endOfMonthsAgo(DateTime dateTime, int amount) {
        return dateTime.minusMonths(amount)
                .dayOfMonth().withMaximumValue()
                .withTime(23, 59, 59, 999);
    }

    public static DateTime startOfMonthsAgo(DateTime dateTime, int amount) {
        return dateTime.minusMonths(amount)
                .dayOfMonth().withMinimumValue()
                .withTimeAtStartOfDay();
    }

    public static String formatLocalDate(DateTime dateTime) {
        // The value is converted to the default zone before formatting.
        return DateFormatter.forPattern("MM/dd/yyyy").format(new DateTime(dateTime, DateTimeZone.getDefault()));
    }

    public static DateTime startOfDay(DateTime dateTime) {
        return dateTime.withTime(0, 0, 0, 0);
    }

    public static DateTime startOfDayUtc(DateTime dateTime) {
        // Like endOfDayUtc, this is local midnight expressed in UTC.
        return dateTime.withTime(0, 0, 0, 0).withZone(DateTimeZone.UTC);
    }

    public static String formatTomorrow() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        // Always uses US English month names, unlike formatLongDate, which follows the default
        // locale.
        return new SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(calendar.getTime());
    }

    public static long offsetSeconds(DateTime dateTime) {
        // The default zone's offset at that instant, daylight saving included, truncated to whole
        // seconds.
        return TimeZone.getDefault().getOffset(dateTime.getMillis()) / 1000;
    }
}
