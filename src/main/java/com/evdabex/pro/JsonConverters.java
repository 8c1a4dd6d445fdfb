/*
 * Converts between stored column values and the entity's Joda times, metadata map and recording
 * device, using the calling thread's Gson from ThreadLocalGson.
 */
package com.evdabex.pro;

import com.google.gson.reflect.TypeToken;

import device.RecordingDevice;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

class JsonConverters {
    public static DateTime millisToDateTime(Long millis) {
        // A null input yields the current time in the default zone. An input of 0 yields
        // 1970-01-01T00:00Z.
        return millis != null ? new DateTime(millis, DateTimeZone.UTC) : DateTime.now();
    }

    public static Long dateTimeToMillis(DateTime dateTime) {
        return dateTime != null ? dateTime.withZone(DateTimeZone.UTC).getMillis() : 0L;
    }

    public static String mapToJson(Map<String, String> metadata) {
        return metadata == null ? null : ThreadLocalGson.getGson().toJson(metadata);
    }

    public static Map<String, String> jsonToMap(String json) {
        // A null column reads back as a new empty HashMap, so a map saved as null comes back
        // empty, not null.
        return json == null ? new HashMap<>() : ThreadLocalGson.getGson().fromJson(json, TypeToken.get(Map.class).getType());
    }

    public static String deviceToJson(RecordingDevice device) {
        return device == null ? null : ThreadLocalGson.getGson().toJson(device);
    }

    public static RecordingDevice jsonToDevice(String json) {
        return json == null ? null : ThreadLocalGson.getGson().fromJson(json, RecordingDevice.class);
    }
}
