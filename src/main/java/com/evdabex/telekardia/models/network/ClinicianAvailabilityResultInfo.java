/*
 * Holds the parsed immediate and scheduled availability lists and can reshape the scheduled list
 * into one entry per requested day. addEmptySlotsForRequest takes the day window from a
 * ClinicianAvailabilityRequestInfo, moves the matching received days into a new list, fills gaps
 * with empty placeholder days and then replaces scheduledSlots. getSuccess combines a flag set
 * through setSuccess with a check that both lists were received.
 */
package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ClinicianAvailabilityResultInfo {

  @Expose
  @SerializedName("immediateSlots")
  private List<ClinicianAvailabilityDateInfo> immediateSlots = null;

  @Expose
  @SerializedName("scheduledSlots")
  private List<ClinicianAvailabilityDateInfo> scheduledSlots = null;

  private Boolean success;

  /**
   * Rebuilds {@link ClinicianAvailabilityResultInfo#scheduledSlots} with one
   * {@link ClinicianAvailabilityDateInfo} per day from the request's start date up to (not including)
   * its end date. Days missing from the response get an entry with an empty slot list.
   */
  public void addEmptySlotsForRequest(ClinicianAvailabilityRequestInfo request) {
    try {
      Calendar currDate = Calendar.getInstance();
      Calendar endDate = Calendar.getInstance();
      SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
      Date newStartDate = isoDateFormat.parse(request.getStartDate());
      Date newEndDate = isoDateFormat.parse(request.getEndDate());
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
      String formattedStartDate = dateFormat.format(newStartDate);
      String formattedEndDate = dateFormat.format(newEndDate);
      // Formatting to yyyy-MM-dd and parsing back truncates both bounds to midnight; a start at
      // 14:30 and an end 14 days later at 14:30 become the two midnights, so the loop yields
      // exactly 14 days and excludes the end day.
      currDate.setTime(dateFormat.parse(formattedStartDate));
      endDate.setTime(dateFormat.parse(formattedEndDate));
      List<ClinicianAvailabilityDateInfo> arrangedList = new ArrayList<>();
      // If the end is not after the start, the loop never runs and scheduledSlots becomes an empty
      // list.
      while (currDate.before(endDate)) {
        Date currentDate = currDate.getTime();
        ClinicianAvailabilityDateInfo matchingDate = null;
        // When scheduledSlots is null this loop throws, and the catch below leaves the field as it
        // was received.
        for (ClinicianAvailabilityDateInfo info : scheduledSlots) {
          if (dateFormat.parse(info.getAvailableDate()).equals(currentDate)) {
            matchingDate = info;
            // Removing the match shrinks the list that later days search. The break right after it
            // stops the enhanced-for loop from throwing ConcurrentModificationException. With
            // duplicate dates, only the first entry is taken.
            scheduledSlots.remove(matchingDate);
            break;
          }
        }
        if (matchingDate != null) {
          arrangedList.add(matchingDate);
        } else {
          // Placeholder day whose date is formatted yyyy-MM-dd, with an empty slot list.
          arrangedList.add(new ClinicianAvailabilityDateInfo(dateFormat.format(currentDate)));
        }
        currDate.add(Calendar.DATE, 1);
      }
      // Replacing the field drops received days outside the window and any duplicates left in the
      // old list.
      this.scheduledSlots = arrangedList;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public List<ClinicianAvailabilityDateInfo> getImmediateSlots() {
    return immediateSlots;
  }

  public List<ClinicianAvailabilityDateInfo> getScheduledSlots() {
    return scheduledSlots;
  }

  /**
   * Unboxes success, so it must be non-null before this is called. A false value stays false. A
   * true value is overwritten with false and stored when either list is null.
   */
  public Boolean getSuccess() {
    if (success) {
      success = getImmediateSlots() != null && getScheduledSlots() != null;
    }
    return success;
  }

  public void setImmediateSlots(List<ClinicianAvailabilityDateInfo> immediateSlots) {
    this.immediateSlots = immediateSlots;
  }

  public void setScheduledSlots(List<ClinicianAvailabilityDateInfo> scheduledSlots) {
    this.scheduledSlots = scheduledSlots;
  }

  public void setSuccess(Boolean success) {
    this.success = success;
  }

}
