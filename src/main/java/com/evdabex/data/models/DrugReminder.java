/*
 * Models a medication reminder that Gson maps to and from the server's snake-case fields, with
 * factory methods for the two schedule kinds: daily and every-N-days. Daily reminders match dates
 * by weekday number, every-N-days reminders by distance from their start timestamp, and any other
 * type makes the date check throw. A reminder period name is derived from a time of day using
 * three fixed end times. The deletion timestamp is kept as a string and parsed lazily into a
 * transient DateTime cache, which setDeletedAt clears.
 */
package com.evdabex.data.models;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import com.evdabex.telekardia.utils.AppUtils;
import analytics.DateTimes;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * A medication reminder, serialized with the server's snake-case field names.
 */

public class DrugReminder {

    public static final String PERIOD_BEDTIME = "bedtime";
    public static final String PERIOD_EVENING = "evening";
    public static final String PERIOD_MIDDAY = "midday";

    public static final String PERIOD_MORNING = "morning";
    /**
     * reminderPeriodAt reads these three end times in order as exclusive bounds: 10:59, 14:59 and
     * 18:59. Anything from 18:59 on falls to bedtime.
     */
    public static final LocalTime PERIOD_MORNING_END = LocalTime.MIDNIGHT.withHourOfDay(10).withMinuteOfHour(59);
    public static final LocalTime PERIOD_MIDDAY_END = LocalTime.MIDNIGHT.withHourOfDay(14).withMinuteOfHour(59);
    public static final LocalTime PERIOD_EVENING_END = LocalTime.MIDNIGHT.withHourOfDay(18).withMinuteOfHour(59);

    public static final String TYPE_DAILY = "daily";

    public static final String TYPE_NDAYS = "ndays";
    @SerializedName("client_uuid")
    String clientUuid;
    @SerializedName("daily_frequency")
    List<Integer> dailyFrequency = new LinkedList<>();
    @SerializedName("deleted_at")
    String deletedAt;
    /**
     * Holds deletedAt once parsed. It is transient, so Gson neither writes nor reads it, and it is
     * left out of equals, hashCode and the copy constructor.
     */
    private transient DateTime deletedAtTime;
    @SerializedName("ndays_frequency")
    Integer nDaysFrequency;
    @SerializedName("public_id")
    String publicId;
    @SerializedName("reminder_period")
    String reminderPeriod;
    @SerializedName("start_at")
    private String startAt;
    @SerializedName("type")
    private String type;

    public DrugReminder() {
    }

    /**
     * Gives each new reminder a random client UUID so it has an identity before any publicId is
     * set; publicId, startAt and deletedAt stay null.
     */
    public static DrugReminder createDailyWithDefaults(String reminderPeriod, List<Integer> dailyFrequency) {
        DrugReminder drugReminder = new DrugReminder();
        drugReminder.setReminderPeriod(reminderPeriod);
        drugReminder.setClientUuid(UUID.randomUUID().toString());
        drugReminder.setType(TYPE_DAILY);
        drugReminder.setDailyFrequency(dailyFrequency);
        // Start-day doesn't matter for daily
        return drugReminder;
    }

    /**
     * hasReminderOnDate reads startAt for this type, so setStartAt must be called before dates are
     * checked.
     */
    public static DrugReminder createNDaysWithDefaults(String reminder, int nDaysFrequency) {
        DrugReminder drugReminder = new DrugReminder();
        drugReminder.setReminderPeriod(reminder);
        drugReminder.setClientUuid(UUID.randomUUID().toString());
        drugReminder.setType(TYPE_NDAYS);
        drugReminder.setnDaysFrequency(nDaysFrequency);
        // startAt must be set later
        return drugReminder;
    }

    /**
     * For daily, a date matches when its weekday number is in dailyFrequency: a Wednesday gives 3,
     * so [1, 3, 5] matches and [2, 4] does not. For ndays, the gap in millis between the date and
     * the start day must be a whole multiple of N days: with N = 3, a 6-day gap gives 6 % 3 days =
     * 0 and matches, while a 7-day gap does not. Any other type, including null, throws
     * UnsupportedOperationException.
     */
    public static boolean hasReminderOnDate(DrugReminder drugReminder, LocalDate date) throws ParseException {
        if (TYPE_DAILY.equals(drugReminder.getType())) {
            int dayOfWeek = date.getDayOfWeek();
            return drugReminder.getDailyFrequency().contains(dayOfWeek);
        }
        if (TYPE_NDAYS.equals(drugReminder.getType())) {
            LocalDate startAtDate = DateTimes.parseIsoDateTime(drugReminder.getStartAt()).toLocalDate();
            long millisBetween = AppUtils.millisBetween(date, startAtDate);
            long nDaysInMillis = (long) drugReminder.getnDaysFrequency() * DateUtils.DAY_IN_MILLIS;
            return millisBetween % nDaysInMillis == 0;
        }
        throw new UnsupportedOperationException("Drug reminder type must be 'daily' or 'ndays'");
    }

    /**
     * The bounds are checked in ascending order, so the first end time the local time falls before
     * wins. For example, 10:58 gives morning, 10:59 gives midday, 14:59 gives evening, and 18:59
     * or later gives bedtime.
     */
    public static String reminderPeriodAt(DateTime time) {
        LocalTime localTime = time.toLocalTime();
        if (localTime.isBefore(PERIOD_MORNING_END)) {
            return PERIOD_MORNING;
        }
        if (localTime.isBefore(PERIOD_MIDDAY_END)) {
            return PERIOD_MIDDAY;
        }
        if (localTime.isBefore(PERIOD_EVENING_END)) {
            return PERIOD_EVENING;
        }
        return PERIOD_BEDTIME;
    }

    /**
     * Compares all eight serialized fields with null-safe Objects.equals. The deletedAtTime cache
     * is left out, so a parsed copy and an unparsed copy still compare equal. hashCode uses the
     * same eight fields, which keeps the two consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DrugReminder that = (DrugReminder) o;
        return !(!Objects.equals(clientUuid, that.clientUuid) ||
                !Objects.equals(dailyFrequency, that.dailyFrequency) ||
                !Objects.equals(deletedAt, that.deletedAt) ||
                !Objects.equals(nDaysFrequency, that.nDaysFrequency) ||
                !Objects.equals(publicId, that.publicId) ||
                !Objects.equals(reminderPeriod, that.reminderPeriod) ||
                !Objects.equals(startAt, that.startAt) ||
                !Objects.equals(type, that.type));
    }

    public String getClientUuid() {
        return clientUuid;
    }

    public List<Integer> getDailyFrequency() {
        return dailyFrequency;
    }

    public String getDeletedAt() {
        return deletedAt;
    }

    /**
     * Parses deletedAt on first use and caches the result. A null or empty deletedAt yields null.
     * A parse failure also returns null but caches nothing, so the next call tries again.
     */
    @SuppressWarnings("unused")
    public DateTime getDeletedAtTime() {
        if (deletedAtTime == null && !TextUtils.isEmpty(deletedAt)) {
            try {
                deletedAtTime = DateTimes.parseIsoDateTime(getDeletedAt());
            } catch (ParseException e) {
                return null;
            }
        }
        return this.deletedAtTime;
    }

    public String getPublicId() {
        return publicId;
    }

    public String getReminderPeriod() {
        return reminderPeriod;
    }

    public String getStartAt() {
        return startAt;
    }

    public String getType() {
        return type;
    }

    @SuppressWarnings("unused")
    public Integer getnDaysFrequency() {
        return nDaysFrequency;
    }

    @Override
    public int hashCode() {
        return Objects.hash(clientUuid, dailyFrequency, deletedAt, nDaysFrequency, publicId, reminderPeriod, startAt, type);
    }

    /**
     * Records the deletion as the current time, formatted as an ISO string by DateTimes.
     */
    @SuppressWarnings("unused")
    public void markDeletedNow() {
        this.deletedAt = DateTimes.formatIsoDateTime(DateTime.now());
    }

    public void setClientUuid(String clientUuid) {
        this.clientUuid = clientUuid;
    }

    public void setDailyFrequency(List<Integer> dailyFrequency) {
        this.dailyFrequency = dailyFrequency;
    }

    /**
     * Clears the cached DateTime so getDeletedAtTime reparses the new value instead of returning
     * the old one.
     */
    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
        this.deletedAtTime = null;
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    public void setReminderPeriod(String reminderPeriod) {
        this.reminderPeriod = reminderPeriod;
    }

    public void setStartAt(String startAt) {
        this.startAt = startAt;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setnDaysFrequency(Integer nDaysFrequency) {
        this.nDaysFrequency = nDaysFrequency;
    }

    @Override
    public String toString() {
        return "DrugReminder{" +
                "clientUuid='" + clientUuid + '\'' +
                ", dailyFrequency=" + dailyFrequency +
                ", deletedAt='" + deletedAt + '\'' +
                ", nDaysFrequency=" + nDaysFrequency +
                ", publicId='" + publicId + '\'' +
                ", reminderPeriod='" + reminderPeriod + '\'' +
                ", startAt='" + startAt + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    // Deep copy constructor
    public DrugReminder(DrugReminder original) {
        this.clientUuid = original.clientUuid;
        // The field initializer has already given this object its own empty LinkedList, so addAll
        // copies the elements into a separate list. A null or empty source list leaves the copy
        // with an empty, non-null list. The deletedAtTime cache is not copied and is rebuilt on
        // demand.
        if (original.dailyFrequency != null && !original.dailyFrequency.isEmpty()) {
            this.dailyFrequency.addAll(original.dailyFrequency);
        }
        this.deletedAt = original.deletedAt;
        this.nDaysFrequency = original.nDaysFrequency;
        this.publicId = original.publicId;
        this.reminderPeriod = original.reminderPeriod;
        this.startAt = original.startAt;
        this.type = original.type;
    }
}
