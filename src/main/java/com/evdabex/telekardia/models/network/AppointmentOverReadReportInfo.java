/*
 * Gson model for an over-read report payload: a title and subtitle, a patient detail block, a
 * patient encounter summary and a footer. It arrives as the result of
 * AppointmentOverReadReportResult. Its encounter summary reuses AppointmentPostEncounterSummary,
 * the type AppointmentPostEncounterSummaryResult also returns, so the report and the standalone
 * summary are parsed the same way.
 */
package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppointmentOverReadReportInfo {

    /**
     * Typed as Object, so Gson fills it with whatever JSON it finds: a String, a Double for
     * numbers, a Boolean, or a map or list for objects and arrays; callers must check the runtime
     * type before using it.
     */
    @SerializedName("footer")
    @Expose
    private Object footer;
    @SerializedName("patientDetail")
    @Expose
    private PatientAppointmentMedicalDetail patientDetail;
    @SerializedName("patientEncounterSummary")
    @Expose
    private AppointmentPostEncounterSummary patientEncounterSummary;
    /**
     * Gson matches only the exact key reportSubTitie; the field can be renamed freely, but the
     * annotation value decides what is read, and a different key would leave it null.
     */
    @SerializedName("reportSubTitie")
    @Expose
    private String reportSubTitie;
    @SerializedName("reportTitle")
    @Expose
    private String reportTitle;

    /**
     * No args constructor for use in serialization
     *
     */
    public AppointmentOverReadReportInfo() {
    }

    /**
     * @return The footer
     */
    public Object getFooter() {
        return footer;
    }

    /**
     * @param footer
     * The footer
     */
    public void setFooter(Object footer) {
        this.footer = footer;
    }

    /**
     * @return The patientDetail
     */
    public PatientAppointmentMedicalDetail getPatientDetail() {
        return patientDetail;
    }

    /**
     * @param patientDetail
     * The patientDetail
     */
    public void setPatientDetail(PatientAppointmentMedicalDetail patientDetail) {
        this.patientDetail = patientDetail;
    }

    /**
     * @return The patientEncounterSummary
     */
    public AppointmentPostEncounterSummary getPatientEncounterSummary() {
        return patientEncounterSummary;
    }

    /**
     * @param patientEncounterSummary
     * The patientEncounterSummary
     */
    public void setPatientEncounterSummary(AppointmentPostEncounterSummary patientEncounterSummary) {
        this.patientEncounterSummary = patientEncounterSummary;
    }

    /**
     * @return The reportSubTitie
     */
    public String getReportSubTitie() {
        return reportSubTitie;
    }

    /**
     * @param reportSubTitie
     * The reportSubTitie
     */
    public void setReportSubTitie(String reportSubTitie) {
        this.reportSubTitie = reportSubTitie;
    }

    /**
     * @return The reportTitle
     */
    public String getReportTitle() {
        return reportTitle;
    }

    /**
     * @param reportTitle
     * The reportTitle
     */
    public void setReportTitle(String reportTitle) {
        this.reportTitle = reportTitle;
    }
}
