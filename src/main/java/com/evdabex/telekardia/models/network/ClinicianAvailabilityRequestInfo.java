/*
 * Carries the query for clinician availability. Its time fields get defaults at construction from
 * AppUtils: startDate from nowIsoTimestamp(), endDate from formatDaysFromNowIso(14), and the
 * offset and zone id from getTimeZoneOffsetMinutes() and getTimeZoneId().
 * ClinicianAvailabilityResultInfo.addEmptySlotsForRequest later parses startDate and endDate with
 * the pattern yyyy-MM-dd'T'HH:mm:ss.SSS, so values passed to the setters must keep that shape.
 */
package com.evdabex.telekardia.models.network;

import com.evdabex.telekardia.utils.AppUtils;

public class ClinicianAvailabilityRequestInfo {

  /**
   * Unlike the time fields below, these three have no default and stay null unless set.
   */
  private Integer appointmentChannelType;
  private String country;
  private String region;
  /**
   * Field initializers run once per instance, so the window is fixed when the object is built; an
   * instance kept for later reuse keeps its original dates unless the setters change them.
   */
  private String startDate = AppUtils.nowIsoTimestamp();
  private String endDate = AppUtils.formatDaysFromNowIso(14);
  private Integer offsetInMinutes = AppUtils.getTimeZoneOffsetMinutes();
  /**
   * Defaults to false rather than null, so the getter never returns null unless the setter is
   * given null.
   */
  private Boolean isBookedSlotsRequired = false;
  private String timeZoneIdentifier = AppUtils.getTimeZoneId();

  public Integer getAppointmentChannelType() {
    return appointmentChannelType;
  }

  public Boolean getBookedSlotsRequired() {
    return isBookedSlotsRequired;
  }

  public String getCountry() {
    return country;
  }

  public String getEndDate() {
    return endDate;
  }

  public Integer getOffsetInMinutes() {
    return offsetInMinutes;
  }

  public String getRegion() {
    return region;
  }

  public String getStartDate() {
    return startDate;
  }

  public String getTimeZoneIdentifier() {
    return timeZoneIdentifier;
  }

  public void setAppointmentChannelType(Integer appointmentChannelType) {
    this.appointmentChannelType = appointmentChannelType;
  }

  public void setBookedSlotsRequired(Boolean bookedSlotsRequired) {
    isBookedSlotsRequired = bookedSlotsRequired;
  }

  public void setCountry(String country) {
    this.country = country;
  }

  public void setEndDate(String endDate) {
    this.endDate = endDate;
  }

  public void setOffsetInMinutes(Integer offsetInMinutes) {
    this.offsetInMinutes = offsetInMinutes;
  }

  public void setRegion(String region) {
    this.region = region;
  }

  public void setStartDate(String startDate) {
    this.startDate = startDate;
  }

  public void setTimeZoneIdentifier(String timeZoneIdentifier) {
    this.timeZoneIdentifier = timeZoneIdentifier;
  }
}
