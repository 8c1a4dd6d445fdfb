/*
 * Wraps a patient's appointment list as Gson maps it from JSON. It holds the patient id, a total
 * element count, a total page count, and the ScheduledAppointmentInfo entries carried by the
 * response. It has only getters and setters; ScheduledAppointmentResultInfo holds it under its
 * result key.
 */
package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ScheduledAppointmentPatientInfo {
    @Expose
    @SerializedName("patientId")
    private String patientId;
    @Expose
    @SerializedName("totalElements")
    private Integer totalElements;
    @Expose
    @SerializedName("totalPages")
    private Integer totalPages;
    /**
     * Stays null, not an empty list, when the appointments key is absent, so callers must check
     * before iterating.
     */
    @Expose
    @SerializedName("appointments")
    private List<ScheduledAppointmentInfo> appointments = null;

    public ScheduledAppointmentPatientInfo() {
    }

    public List<ScheduledAppointmentInfo> getAppointments() {
        return appointments;
    }

    public String getPatientId() {
        return patientId;
    }

    public Integer getTotalElements() {
        return totalElements;
    }

    public Integer getTotalPages() {
        return totalPages;
    }

    public void setAppointments(List<ScheduledAppointmentInfo> appointments) {
        this.appointments = appointments;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setTotalElements(Integer totalElements) {
        this.totalElements = totalElements;
    }

    public void setTotalPages(Integer totalPages) {
        this.totalPages = totalPages;
    }

}
