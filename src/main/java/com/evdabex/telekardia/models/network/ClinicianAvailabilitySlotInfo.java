/*
 * Models one availability slot as received in JSON. Value equality over all four fields lets slots
 * be compared or kept in hash-based collections.
 */
package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

@SuppressWarnings("unused")
public class ClinicianAvailabilitySlotInfo {

  @Expose
  @SerializedName("slotEndTime")
  private String slotEndTime;

  @Expose
  @SerializedName("slotStartTime")
  private String slotStartTime;

  @Expose
  @SerializedName("slotStatus")
  private Integer slotStatus;

  @Expose
  @SerializedName("slotTiming")
  private String slotTiming;

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Uses getClass() rather than instanceof, so a subclass instance never equals a plain slot,
    // which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) return false;
    ClinicianAvailabilitySlotInfo that = (ClinicianAvailabilitySlotInfo) o;
    // Objects.equals treats two nulls as equal, so slots that lack the same fields still compare
    // equal.
    return Objects.equals(slotEndTime, that.slotEndTime)
        && Objects.equals(slotStartTime, that.slotStartTime)
        && Objects.equals(slotStatus, that.slotStatus)
        && Objects.equals(slotTiming, that.slotTiming);
  }

  public String getSlotEndTime() {
    return slotEndTime;
  }

  public String getSlotStartTime() {
    return slotStartTime;
  }

  public Integer getSlotStatus() {
    return slotStatus;
  }

  public String getSlotTiming() {
    return slotTiming;
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares, so equal slots always give equal hash
    // codes.
    return Objects.hash(slotEndTime, slotStartTime, slotStatus, slotTiming);
  }

  public void setSlotEndTime(String slotEndTime) {
    this.slotEndTime = slotEndTime;
  }

  public void setSlotStartTime(String slotStartTime) {
    this.slotStartTime = slotStartTime;
  }

  public void setSlotStatus(Integer slotStatus) {
    this.slotStatus = slotStatus;
  }

  public void setSlotTiming(String slotTiming) {
    this.slotTiming = slotTiming;
  }

}
