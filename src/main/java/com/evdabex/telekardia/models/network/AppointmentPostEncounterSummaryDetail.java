/*
 * Gson model for the clinical details of one finished encounter: consultation notes, treatment
 * plan, heart rate condition, follow-up settings, over-read notes and who prepared the report.
 * Each field is a nullable wrapper or String mapped one to one to a JSON key, and each accessor
 * stores or returns the value untouched, so no defaults, validation or cross-field rules apply.
 * Callers reach it through AppointmentPostEncounterSummary.getEncounterDetails(), and that summary
 * sits in both the summary result and the over-read report.
 */
package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppointmentPostEncounterSummaryDetail {

    @SerializedName("appointmentId")
    @Expose
    private String appointmentId;
    @SerializedName("consultationSummaryNotes")
    @Expose
    private String consultationSummaryNotes;
    /**
     * encounterDate is a String, not a Date; its format is whatever the JSON carries and nothing
     * parses it here, so sorting or comparing encounters needs conversion first.
     */
    @SerializedName("encounterDate")
    @Expose
    private String encounterDate;
    /**
     * followUpDuration is also a String and is never checked against isFollowUp, so a summary may
     * carry a duration while the flag is false or null.
     */
    @SerializedName("followUpDuration")
    @Expose
    private String followUpDuration;
    /**
     * heartRateCondition and heartRateConditionId come from two separate keys that Gson fills
     * independently, so the text and the Integer id are not guaranteed to agree, and either may be
     * missing.
     */
    @SerializedName("heartRateCondition")
    @Expose
    private String heartRateCondition;
    @SerializedName("heartRateConditionId")
    @Expose
    private Integer heartRateConditionId;
    /**
     * id is this detail record's own key, separate from appointmentId and patientId, which repeat
     * the ids of the enclosing summary.
     */
    @SerializedName("id")
    @Expose
    private String id;
    /**
     * Boolean wrappers have three states: true, false, or null when the key is absent. Unboxing a
     * null value in a condition throws NullPointerException, while Boolean.TRUE.equals(value)
     * treats null as false.
     */
    @SerializedName("isFollowUp")
    @Expose
    private Boolean isFollowUp;
    /**
     * Like isFollowUp, this flag may be null; the is prefix is kept both in the JSON key and in
     * the getter name getIsOverReadReportAvailable.
     */
    @SerializedName("isOverReadReportAvailable")
    @Expose
    private Boolean isOverReadReportAvailable;
    @SerializedName("overReadNotes")
    @Expose
    private String overReadNotes;
    @SerializedName("patientId")
    @Expose
    private String patientId;
    /**
     * reportPreparedBy is free text, and nothing here links it to a physician record.
     */
    @SerializedName("reportPreparedBy")
    @Expose
    private String reportPreparedBy;
    @SerializedName("treatmentPlan")
    @Expose
    private String treatmentPlan;

    /**
     * No args constructor for use in serialization
     *
     */
    public AppointmentPostEncounterSummaryDetail() {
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
     * @return The consultationSummaryNotes
     */
    public String getConsultationSummaryNotes() {
        return consultationSummaryNotes;
    }

    /**
     * @param consultationSummaryNotes
     * The consultationSummaryNotes
     */
    public void setConsultationSummaryNotes(String consultationSummaryNotes) {
        this.consultationSummaryNotes = consultationSummaryNotes;
    }

    /**
     * @return The encounterDate
     */
    public String getEncounterDate() {
        return encounterDate;
    }

    /**
     * @param encounterDate
     * The encounterDate
     */
    public void setEncounterDate(String encounterDate) {
        this.encounterDate = encounterDate;
    }

    /**
     * @return The followUpDuration
     */
    public String getFollowUpDuration() {
        return followUpDuration;
    }

    /**
     * @param followUpDuration
     * The followUpDuration
     */
    public void setFollowUpDuration(String followUpDuration) {
        this.followUpDuration = followUpDuration;
    }

    /**
     * @return The heartRateCondition
     */
    public String getHeartRateCondition() {
        return heartRateCondition;
    }

    /**
     * @param heartRateCondition
     * The heartRateCondition
     */
    public void setHeartRateCondition(String heartRateCondition) {
        this.heartRateCondition = heartRateCondition;
    }

    /**
     * @return The heartRateConditionId
     */
    public Integer getHeartRateConditionId() {
        return heartRateConditionId;
    }

    /**
     * @param heartRateConditionId
     * The heartRateConditionId
     */
    public void setHeartRateConditionId(Integer heartRateConditionId) {
        this.heartRateConditionId = heartRateConditionId;
    }

    /**
     * @return The id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id
     * The id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return The isFollowUp
     */
    public Boolean getIsFollowUp() {
        return isFollowUp;
    }

    /**
     * @param isFollowUp
     * The isFollowUp
     */
    public void setIsFollowUp(Boolean isFollowUp) {
        this.isFollowUp = isFollowUp;
    }

    /**
     * @return The isOverReadReportAvailable
     */
    public Boolean getIsOverReadReportAvailable() {
        return isOverReadReportAvailable;
    }

    /**
     * @param isOverReadReportAvailable
     * The isOverReadReportAvailable
     */
    public void setIsOverReadReportAvailable(Boolean isOverReadReportAvailable) {
        this.isOverReadReportAvailable = isOverReadReportAvailable;
    }

    /**
     * @return The overReadNotes
     */
    public String getOverReadNotes() {
        return overReadNotes;
    }

    /**
     * @param overReadNotes
     * The overReadNotes
     */
    public void setOverReadNotes(String overReadNotes) {
        this.overReadNotes = overReadNotes;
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

    /**
     * @return The reportPreparedBy
     */
    public String getReportPreparedBy() {
        return reportPreparedBy;
    }

    /**
     * @param reportPreparedBy
     * The reportPreparedBy
     */
    public void setReportPreparedBy(String reportPreparedBy) {
        this.reportPreparedBy = reportPreparedBy;
    }

    /**
     * @return The treatmentPlan
     */
    public String getTreatmentPlan() {
        return treatmentPlan;
    }

    /**
     * @param treatmentPlan
     * The treatmentPlan
     */
    public void setTreatmentPlan(String treatmentPlan) {
        this.treatmentPlan = treatmentPlan;
    }

}
