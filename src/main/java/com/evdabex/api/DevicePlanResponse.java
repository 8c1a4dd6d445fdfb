/*
 * Maps the device plan returned by the server through Gson, and is also the JSON stored under
 * "DEVICE_PLAN", with deviceSavedAt added locally before saving.
 */
package com.evdabex.api;

import com.google.gson.annotations.SerializedName;

public class DevicePlanResponse {

  /**
   * Used for writing: six fraction digits and a literal 'Z', printed with the zone set to UTC.
   */
  public static final String TO_NEW_SQL_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'";
  /**
   * Used for parsing expiry and deviceSavedAt; here the unquoted Z is Joda's zone-offset field.
   */
  public static final String NEW_SQL_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ";

  // from device plan response

  @SerializedName("id")
  public String publicId;

  @SerializedName("teamId")
  public String teamId;

  @SerializedName("serialNumber")
  public String serialNumber;

  @SerializedName("name")
  public String name;

  @SerializedName("status")
  public String status;

  @SerializedName("registeredAt")
  public String registeredAt;

  @SerializedName("deviceCreatedAt")
  public String deviceCreatedAt;

  @SerializedName("deviceUpdatedAt")
  public String deviceUpdatedAt;

  @SerializedName("planId")
  public String planId;

  @SerializedName("expiry")
  public String expiry;

  /**
   * Boxed, so a missing JSON field stays null and DevicePlan.isLocked skips the limit check.
   */
  @SerializedName("recordingLimit")
  public Integer recordingLimit;

  @SerializedName("planDurationSeconds")
  public Long planDurationSeconds;

  /**
   * Seconds after deviceSavedAt at which the stored plan counts as stale; null disables the check.
   */
  @SerializedName("checkInDurationSeconds")
  public Long checkInDurationSeconds;

  @SerializedName("recordingsTaken")
  public Integer recordingsTaken;

  // time at which these plan values were cached
  @SerializedName("deviceSavedAt")
  public String deviceSavedAt;

}
