/*
 * Models the reply to a feedback submission. The shared envelope fields (code, message, success
 * and error details) come from the parent class, and the record the server stored sits under the
 * JSON key "result". Gson fills both levels in one pass and creates the nested
 * SubmitFeedbackResponse from the "result" object. If that key is absent or null, getResult
 * returns null, so callers check it before reading any field. Every field is a boxed type, so any
 * key missing from the JSON leaves its value null rather than zero or false.
 */
package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubmitFeedbackResponseInfo extends TeleKardiaApiCommonResponseInfo {

    @Expose
    @SerializedName("result")
    private SubmitFeedbackResponse result;

    public SubmitFeedbackResponse getResult() {
        return result;
    }

    public void setResult(SubmitFeedbackResponse result) {
        this.result = result;
    }

    /**
     * Declared as an inner (non-static) class, so creating one with new from outside needs an
     * enclosing instance, as in info.new SubmitFeedbackResponse().
     */
    public class SubmitFeedbackResponse{

        @Expose
        @SerializedName("appointmentDateTime")
        private String appointmentDateTime;

        @Expose
        @SerializedName("appointmentId")
        private String appointmentId;

        /**
         * Maps the server's "id" key, so the Java name and the JSON name differ for the same
         * value.
         */
        @Expose
        @SerializedName("id")
        private String feedbackId;

        /**
         * The accessor pair drops the "is" prefix (getDeleted, setDeleted), while the JSON key
         * keeps it as "isDeleted".
         */
        @Expose
        @SerializedName("isDeleted")
        private Boolean isDeleted;

        /**
         * Held as a Double, so a fractional score such as 8.5 is kept exactly as sent.
         */
        @Expose
        @SerializedName("nps")
        private Double nps;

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

        @Expose
        @SerializedName("teamId")
        private String teamId;

        public String getAppointmentDateTime() {
            return appointmentDateTime;
        }

        public String getAppointmentId() {
            return appointmentId;
        }

        public Boolean getDeleted() {
            return isDeleted;
        }

        public String getFeedbackId() {
            return feedbackId;
        }

        public Double getNps() {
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

        public String getTeamId() {
            return teamId;
        }

        public void setAppointmentDateTime(String appointmentDateTime) {
            this.appointmentDateTime = appointmentDateTime;
        }

        public void setAppointmentId(String appointmentId) {
            this.appointmentId = appointmentId;
        }

        public void setDeleted(Boolean deleted) {
            isDeleted = deleted;
        }

        public void setFeedbackId(String feedbackId) {
            this.feedbackId = feedbackId;
        }

        public void setNps(Double nps) {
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

        public void setTeamId(String teamId) {
            this.teamId = teamId;
        }
    }
}
