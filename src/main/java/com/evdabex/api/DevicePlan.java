/*
 * Wraps a fetched or restored DevicePlanResponse and decides from it whether the device is locked
 * and whether the stored plan is older than its check-in interval. A plan counts as locked when it
 * is not active, its expiry has passed, or the recordings taken exceed the limit.
 */
package com.evdabex.api;

import logging.Logger2;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DevicePlan {
  private DevicePlanResponse response;
  private int planVersion;

  private DevicePlan() {
  }

  public boolean isActive() {
    if (response == null) { // the plan was not initialized from a response
      return false;
    } else if (response.serialNumber == null) {
      return false;
    } else {
      return "Active".equals(response.status);
    }
  }

  public boolean isLocked() {

    // A missing response, a missing serial or any status other than "Active" locks the device.
    if (!isActive()) {
      return true;
    }

    if (response.expiry != null) {
      DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern(DevicePlanResponse.NEW_SQL_FORMAT);

      // We compare UTC dates, so parse and reset the time zone to UTC.
      DateTime expiryUtc = dateTimeFormatter.parseDateTime(response.expiry).withZoneRetainFields(DateTimeZone.UTC);
      if (expiryUtc.isBeforeNow()) {
        return true;
      }
    }

    if (response.recordingsTaken != null && response.recordingLimit != null) {
      // Locks only when taken exceeds the limit: with limit 10, taken 10 stays unlocked and taken
      // 11 locks. A missing value skips the check.
      if (response.recordingLimit < response.recordingsTaken) {
        return true;
      }
    }
    return false;
  }

  public boolean isPlanStale() {
    Logger2.debug("DL: In DevicePlan isPlanStale() called");
    boolean isStale=false;
    // If either value is missing, the plan is never reported stale.
    if (response.checkInDurationSeconds != null && response.deviceSavedAt != null) {
      DateTime lastKnownDevicePlanTimeStamp = DateTimeFormat.forPattern(DevicePlanResponse.NEW_SQL_FORMAT).parseDateTime(response.deviceSavedAt).withZoneRetainFields(DateTimeZone.UTC);
      Logger2.debug("DL: lastKnownDevicePlanTimeStamp %s", lastKnownDevicePlanTimeStamp);
      // Example: saved at 10:00:00 UTC with a check-in of 3600 seconds, the plan becomes stale
      // just after 11:00:00 UTC.
      isStale = lastKnownDevicePlanTimeStamp.plusSeconds(response.checkInDurationSeconds.intValue()).isBefore(DateTime.now().withZoneRetainFields(DateTimeZone.UTC));
      Logger2.debug("DL: In DevicePlan isPlanStale()=%s", isStale);
    }
    return isStale;
  }

  public DevicePlan(DevicePlanResponse response) {
    this.response = response;
    this.planVersion = 0;
  }

  public DevicePlan(DevicePlanResponse response, int planVersion) {
    this.response = response;
    this.planVersion = planVersion;
  }
}
