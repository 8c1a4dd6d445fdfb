/*
 * Models the reply that returns a survey already submitted. The parent class supplies the shared
 * envelope fields, and the stored survey is read from the JSON key "result" into the survey field.
 * The nested SubmittedFeedbackSurvey carries the same fields as the record returned on submission,
 * plus one extra field, submittedDateTime. All values are boxed, so keys absent from the JSON stay
 * null, and getSurvey returns null when "result" is missing or null.
 */
package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubmittedFeedbackSurveyResult extends TeleKardiaApiCommonResponseInfo{

    /**
     * The field is named survey while the JSON key is "result", so a search for the key will not
     * find this name.
     */
    @Expose
    @SerializedName("result")
    private SubmittedFeedbackSurvey survey;

    public SubmittedFeedbackSurvey getSurvey() {
        return survey;
    }

    public void setSurvey(SubmittedFeedbackSurvey survey) {
        this.survey = survey;
    }

    /**
     * Inner (non-static) class: building one with new outside this file needs an enclosing
     * SubmittedFeedbackSurveyResult instance.
     */
    public class SubmittedFeedbackSurvey{

        @Expose
        @SerializedName("appointmentDateTime")
        private String appointmentDateTime;

        @Expose
        @SerializedName("appointmentId")
        private String appointmentId;

        @Expose
        @SerializedName("id")
        private String id;

        @Expose
        @SerializedName("isDeleted")
        private Boolean isDeleted;

        /**
         * Typed Integer, unlike the Double in SubmitFeedbackResponse. Gson accepts 9 or 9.0 here,
         * but a fractional value such as 8.5 makes it throw a JsonSyntaxException.
         */
        @Expose
        @SerializedName("nps")
        private Integer nps;

        @Expose
        @SerializedName("participantId")
        private String participantId;

        @Expose
        @SerializedName("physicianId")
        private String physicianId;

        @Expose
        @SerializedName("physicianName")
        private String physicianName;

        @Expose
        @SerializedName("status")
        private Integer status;

        /**
         * Kept as the raw string the server sends; nothing in this class parses it into a date.
         */
        @Expose
        @SerializedName("submittedDateTime")
        private String submittedDateTime;

        @Expose
        @SerializedName("teamId")
        private String teamId;

        public String getAppointmentDateTime() {
            return appointmentDateTime;
        }

        public String getAppointmentId() {
            return appointmentId;
        }

        public String getId() {
            return id;
        }

        /**
         * The getter here is getIsDeleted, whereas SubmitFeedbackResponse exposes the same JSON
         * key through getDeleted.
         */
        public Boolean getIsDeleted() {
            return isDeleted;
        }

        public Integer getNps() {
            return nps;
        }

        public String getParticipantId() {
            return participantId;
        }

        public String getPhysicianId() {
            return physicianId;
        }

        public String getPhysicianName() {
            return physicianName;
        }

        public Integer getStatus() {
            return status;
        }

        public String getSubmittedDateTime() {
            return submittedDateTime;
        }

        public String getTeamId() {
            return teamId;
        }

        public void setAppointmentDateTime(String appointmentDateTime) {
            this.appointmentDateTime = appointmentDateTime;
        }

        public void setAppointmentId(String appointmentId) {
            this.appointmentId = appointmentId;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIsDeleted(Boolean deleted) {
            isDeleted = deleted;
        }

        public void setNps(Integer nps) {
            this.nps = nps;
        }

        public void setParticipantId(String participantId) {
            this.participantId = participantId;
        }

        public void setPhysicianId(String physicianId) {
            this.physicianId = physicianId;
        }

        public void setPhysicianName(String physicianName) {
            this.physicianName = physicianName;
        }

        public void setStatus(Integer status) {
            this.status = status;
        }

        public void setSubmittedDateTime(String submittedDateTime) {
            this.submittedDateTime = submittedDateTime;
        }

        public void setTeamId(String teamId) {
            this.teamId = teamId;
        }
    }
    
}
