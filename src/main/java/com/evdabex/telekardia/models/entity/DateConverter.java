package com.evdabex.telekardia.models.entity;

import java.util.Date;

/**
 * Converts between stored epoch-millisecond timestamps and {@link Date} values; null maps to null.
 */
public class DateConverter {
    /**
     * Example: 0L gives the Date for 1970-01-01T00:00:00Z, and toTimestamp turns that Date back
     * into 0L.
     */
    public static Date toDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }

    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
