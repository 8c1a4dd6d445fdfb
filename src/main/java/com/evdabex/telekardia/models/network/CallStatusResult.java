/*
 * Holds a call-status reply as Gson parses it. The JSON object under "result" becomes a nested
 * CallStatusResponse, and its five fields map one-to-one to the JSON keys named in the
 * annotations. Callers read the data through getResponse() and then the inner getters. The setters
 * let code build the same shape by hand.
 */
package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CallStatusResult {

  /**
   * Stays null when the JSON has no "result" key, so callers must null-check getResponse() before
   * reading the inner fields.
   */
  @Expose
  @SerializedName("result")
  private CallStatusResponse response;

    public CallStatusResponse getResponse() {
        return response;
    }

    public void setResponse(CallStatusResponse response) {
        this.response = response;
    }

    /**
     * Static nested class, so Gson can create it without an enclosing CallStatusResult instance.
     */
    public static class CallStatusResponse{
        @Expose
        @SerializedName("appointmentId")
        private String appointmentId;

        @Expose
        @SerializedName("appointmentStatus")
        private String appointmentStatus;

        @Expose
        @SerializedName("appointmentStatusDisplayName")
        private String appointmentStatusDisplayName;

        /**
         * Primitive int: Gson leaves it at 0 when the key is absent or null, so 0 cannot be told
         * apart from a missing id.
         */
        @Expose
        @SerializedName("appointmentStatusId")
        private int appointmentStatusId;

        /**
         * Same as appointmentStatusId: a missing or null value reads as 0.
         */
        @Expose
        @SerializedName("physicianCallStatus")
        private int physicianCallStatus;

        public String getAppointmentId() {
            return appointmentId;
        }

        public String getAppointmentStatus() {
            return appointmentStatus;
        }

        public String getAppointmentStatusDisplayName() {
            return appointmentStatusDisplayName;
        }

        public int getAppointmentStatusId() {
            return appointmentStatusId;
        }

        public int getPhysicianCallStatus() {
            return physicianCallStatus;
        }

        public void setAppointmentId(String appointmentId) {
            this.appointmentId = appointmentId;
        }

        public void setAppointmentStatus(String appointmentStatus) {
            this.appointmentStatus = appointmentStatus;
        }

        public void setAppointmentStatusDisplayName(String appointmentStatusDisplayName) {
            this.appointmentStatusDisplayName = appointmentStatusDisplayName;
        }

        public void setAppointmentStatusId(int appointmentStatusId) {
            this.appointmentStatusId = appointmentStatusId;
        }

        public void setPhysicianCallStatus(int physicianCallStatus) {
            this.physicianCallStatus = physicianCallStatus;
        }
    }

}
