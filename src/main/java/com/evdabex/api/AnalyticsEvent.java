/*
 * Builds a Gson-serialized event record that pairs an event name with a fresh random client id, a
 * timestamp string and the default zone's offset in milliseconds; newEvent fills every field at
 * once, and the getters and setters read or overwrite them afterwards.
 */
package com.evdabex.api;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

class AnalyticsEvent {

  /**
   * The trailing 'Z' is quoted, so it is printed as a literal letter; the time itself is local to
   * the default zone, and recordedAtOffset carries that zone's offset.
   */
  private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSSSS'Z'";

  @SerializedName("clientId")
  String clientId;

  @SerializedName("event")
  String event;

  @SerializedName("recordedAt")
  String recordedAt;

  @SerializedName("recordedAtOffset") // timezone offset in milliseconds
  long recordedAtOffset;

  public static AnalyticsEvent newEvent(String eventName) {
    AnalyticsEvent event = new AnalyticsEvent();
    // A new UUID is made on every call, so two events never share a clientId.
    event.clientId = UUID.randomUUID().toString();
    event.event = eventName;

    DateTimeFormatter dtf = DateTimeFormat.forPattern(DATE_PATTERN);
    event.recordedAt = dtf.print(DateTime.now());
    // The offset is taken for the current instant, so it follows daylight saving; a zone at UTC+2
    // gives 7200000.
    event.recordedAtOffset = DateTimeZone.getDefault().getOffset(DateTime.now());
    return event;
  }

  public String getClientId() {
    return clientId;
  }

  public String getEvent() {
    return event;
  }

  public String getRecordedAt() {
    return recordedAt;
  }

  public long getRecordedAtOffset() {
    return recordedAtOffset;
  }

  public void setClientId(String clientId) {
    this.clientId = clientId;
  }

  public void setEvent(String event) {
    this.event = event;
  }

  public void setRecordedAt(String recordedAt) {
    this.recordedAt = recordedAt;
  }

  public void setRecordedAtOffset(long recordedAtOffset) {
    this.recordedAtOffset = recordedAtOffset;
  }
}
