/*
 * Describes one calendar day of clinician availability: the date string, the slots on that day and
 * the slot duration. Gson fills it from the JSON keys in the annotations, or the one-argument
 * constructor builds an empty day.
 */
package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class ClinicianAvailabilityDateInfo {

  @Expose
  @SerializedName("availableDate")
  private String availableDate;

  @Expose
  @SerializedName("availableSlots")
  private List<ClinicianAvailabilitySlotInfo> availableSlots = null;

  @Expose
  @SerializedName("slotDuration")
  private Integer slotDuration = null;

  /**
   * Used by Gson; every field stays null until the JSON or a setter fills it.
   */
  public ClinicianAvailabilityDateInfo() {
  }

  /**
   * Builds a placeholder day with an empty, mutable slot list and a fixed slotDuration of 15.
   * ClinicianAvailabilityResultInfo uses it for requested days that are missing from the response.
   */
  public ClinicianAvailabilityDateInfo(String dateFormattedString) {
    this.availableDate = dateFormattedString;
    this.availableSlots = new ArrayList<>();
    this.slotDuration = 15;
  }

  public String getAvailableDate() {
    return availableDate;
  }

  public List<ClinicianAvailabilitySlotInfo> getAvailableSlots() {
    return availableSlots;
  }

  public Integer getSlotDuration() {
    return slotDuration;
  }

  public void setAvailableDate(String availableDate) {
    this.availableDate = availableDate;
  }

  public void setAvailableSlots(List<ClinicianAvailabilitySlotInfo> availableSlots) {
    this.availableSlots = availableSlots;
  }

  public void setSlotDuration(Integer slotDuration) {
    this.slotDuration = slotDuration;
  }

}
