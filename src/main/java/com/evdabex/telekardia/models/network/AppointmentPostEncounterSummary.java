/*
 * Gson model for a post-encounter summary: an appointment id, a patient id and a nested detail
 * object holding the encounter's notes, condition and follow-up data. It is the result of
 * AppointmentPostEncounterSummaryResult and is also embedded in the over-read report.
 */
package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppointmentPostEncounterSummary {

    /**
     * The nested detail repeats appointmentId and patientId under the same keys; Gson fills both
     * levels independently, so nothing here keeps them equal.
     */
    @SerializedName("appointmentId")
    @Expose
    private String appointmentId;
    /**
     * Null when the JSON omits encounterDetails, so callers must check it before reading notes or
     * follow-up fields.
     */
    @SerializedName("encounterDetails")
    @Expose
    private AppointmentPostEncounterSummaryDetail encounterDetails;
    @SerializedName("patientId")
    @Expose
    private String patientId;

    /**
     * No args constructor for use in serialization
     *
     */
    public AppointmentPostEncounterSummary() {
    }

    /**
     * @return The appointmentId
     */
    public String getAppointmentId() {
        return appointmentId;
    }

    /**
     * @param appointmentId
     * The appointmentId
     */
    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    /**
     * @return The encounterDetails
     */
    public AppointmentPostEncounterSummaryDetail getEncounterDetails() {
        return encounterDetails;
    }

    /**
     * @param encounterDetails
     * The encounterDetails
     */
    public void setEncounterDetails(AppointmentPostEncounterSummaryDetail encounterDetails) {
        this.encounterDetails = encounterDetails;
    }

    /**
     * @return The patientId
     */
    public String getPatientId() {
        return patientId;
    }

    /**
     * @param patientId
     * The patientId
     */
    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

}
