/*
 * Wraps the availability JSON under "result" on top of the shared response fields of
 * TeleKardiaApiCommonResponseInfo, and hands the request-window padding on to the parsed result.
 */
package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClinicianAvailabilityResponse extends TeleKardiaApiCommonResponseInfo {

  @Expose
  @SerializedName("result")
  private ClinicianAvailabilityResultInfo availability;

  /**
   * Does nothing when the response had no result, so callers need not null-check first; otherwise
   * the result's scheduledSlots is rebuilt in place.
   */
  public void addEmptySlotsForRequest(ClinicianAvailabilityRequestInfo request) {
    if (availability != null) {
      availability.addEmptySlotsForRequest(request);
    }
  }

  public ClinicianAvailabilityResultInfo getAvailability() {
    return availability;
  }

  public void setAvailability(ClinicianAvailabilityResultInfo availability) {
    this.availability = availability;
  }

}
