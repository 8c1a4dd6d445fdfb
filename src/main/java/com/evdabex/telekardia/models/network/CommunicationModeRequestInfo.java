/*
 * Carries the query for available communication modes. It holds a country and region, plus a date
 * window and time-zone id that the two-argument constructor takes from AppUtils.
 */
package com.evdabex.telekardia.models.network;

import com.evdabex.telekardia.utils.AppUtils;

public class CommunicationModeRequestInfo {

  private String country;
  private String region;
  private String startDate;
  private String endDate;
  private String timeZone;

  /**
   * Leaves every field null, including the dates and the time zone, until the setters fill them.
   */
  public CommunicationModeRequestInfo() {
  }

  public CommunicationModeRequestInfo(String country, String region) {
    this.country = country;
    this.region = region;
    // The window is computed once here. It matches ClinicianAvailabilityRequestInfo: start from
    // nowIsoTimestamp() and end from formatDaysFromNowIso(14), both fixed at construction time.
    this.startDate = AppUtils.nowIsoTimestamp();
    this.endDate = AppUtils.formatDaysFromNowIso(14);
    this.timeZone = AppUtils.getTimeZoneId();
  }

  @SuppressWarnings("unused")
  public String getCountry() {
    return country;
  }

  @SuppressWarnings("unused")
  public String getEndDate() {
    return endDate;
  }

  @SuppressWarnings("unused")
  public String getRegion() {
    return region;
  }

  public String getStartDate() {
    return startDate;
  }

  public String getTimeZone() {
    return timeZone;
  }

  @SuppressWarnings("unused")
  public void setCountry(String country) {
    this.country = country;
  }

  @SuppressWarnings("unused")
  public void setEndDate(String endDate) {
    this.endDate = endDate;
  }

  @SuppressWarnings("unused")
  public void setRegion(String region) {
    this.region = region;
  }

  public void setStartDate(String startDate) {
    this.startDate = startDate;
  }

  public void setTimeZone(String timeZone) {
    this.timeZone = timeZone;
  }

}
