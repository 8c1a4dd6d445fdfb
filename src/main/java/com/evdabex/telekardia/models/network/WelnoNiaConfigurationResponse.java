/*
 * Models the configuration response. The parent class supplies the envelope fields, and the JSON
 * key "result" fills a WelnoNiaConfiguration holding time limits, cost strings, a flag and a list
 * of restricted states. The nested class is static, so it can be created or deserialized without
 * an outer response, unlike the inner classes in the feedback models. Every value is boxed and
 * stays null when the server leaves it out, so callers check for null before unboxing a limit.
 * getRestrictedStatesAsSet is the one method that computes anything; it copies the list into a set
 * for lookups.
 */
package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashSet;
import java.util.List;

public class WelnoNiaConfigurationResponse extends TeleKardiaApiCommonResponseInfo{

    /**
     * The field is named configuration while the JSON key is "result"; getConfiguration returns
     * null if that key is missing.
     */
    @Expose
    @SerializedName("result")
    private WelnoNiaConfiguration configuration;

    public WelnoNiaConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(WelnoNiaConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Static nested, so new WelnoNiaConfiguration() works with no enclosing response.
     */
    public static class WelnoNiaConfiguration{
        /**
         * The limits in this class are raw integers from the server; no unit is stated or
         * converted here.
         */
        @Expose
        @SerializedName("waitingRoomEnabledTime")
        private Integer waitingRoomEnabledTime;

        @Expose
        @SerializedName("editEkgMaxTime")
        private Integer editEkgMaxTime;

        @Expose
        @SerializedName("chatTechnicalErrorExpirationTime")
        private Integer chatTechnicalErrorExpirationTime;

        @Expose
        @SerializedName("changeCommunicationModeMaxTime")
        private Integer changeCommunicationModeMaxTime;

        /**
         * Costs arrive as strings and are returned as sent, with no numeric parsing.
         */
        @Expose
        @SerializedName("followUpAppointmentCost")
        private String followUpAppointmentCost;

        @Expose
        @SerializedName("editHealthDetailsMaxTime")
        private Integer editHealthDetailsMaxTime;

        @Expose
        @SerializedName("rescheduleConsultationMaxTime")
        private Integer rescheduleConsultationMaxTime;

        @Expose
        @SerializedName("editNotesMaxTime")
        private Integer  editNotesMaxTime;

        /**
         * Boxed Boolean, so three states are possible: true, false, or null when the key is
         * absent.
         */
        @Expose
        @SerializedName("healthDetailsCreated")
        private Boolean healthDetailsCreated;

        /**
         * Reads the versioned key "callStartsInNotificationTimeV1"; a response that carries only
         * an unversioned key leaves this field null.
         */
        @Expose
        @SerializedName("callStartsInNotificationTimeV1")
        private Integer callStartsInNotificationTime;

        @Expose
        @SerializedName("cancelConsultationPaymentAlertMaxTime")
        private Integer cancelConsultationPaymentAlertMaxTime;

        @Expose
        @SerializedName("editContactNumberMaxTime")
        private Integer editContactNumberMaxTime;

        @Expose
        @SerializedName("generalAppointmentCost")
        private String generalAppointmentCost;

        /**
         * Kept as received. getRestrictedStates returns this same list, so changes made through it
         * alter this object.
         */
        @Expose
        @SerializedName("restrictedStates")
        private List<String> restrictedStates;

        public Integer getCallStartsInNotificationTime() {
            return callStartsInNotificationTime;
        }

        public Integer getCancelConsultationPaymentAlertMaxTime() {
            return cancelConsultationPaymentAlertMaxTime;
        }

        public Integer getChangeCommunicationModeMaxTime() {
            return changeCommunicationModeMaxTime;
        }

        public Integer getChatTechnicalErrorExpirationTime() {
            return chatTechnicalErrorExpirationTime;
        }

        public Integer getEditContactNumberMaxTime() {
            return editContactNumberMaxTime;
        }

        public Integer getEditEkgMaxTime() {
            return editEkgMaxTime;
        }

        public Integer getEditHealthDetailsMaxTime() {
            return editHealthDetailsMaxTime;
        }

        public Integer getEditNotesMaxTime() {
            return editNotesMaxTime;
        }

        public String getFollowUpAppointmentCost() {
            return followUpAppointmentCost;
        }

        public String getGeneralAppointmentCost() {
            return generalAppointmentCost;
        }

        public Boolean getHealthDetailsCreated() {
            return healthDetailsCreated;
        }

        public Integer getRescheduleConsultationMaxTime() {
            return rescheduleConsultationMaxTime;
        }

        public List<String> getRestrictedStates() {
            return restrictedStates;
        }

        /**
         * Builds a new HashSet on each call, so changes to the returned set never reach
         * restrictedStates. A null or empty list yields an empty set, never null, and duplicates
         * collapse: ["CA","NY","CA"] gives a set of two entries, after which contains is a
         * constant-time lookup.
         */
        public HashSet<String> getRestrictedStatesAsSet(){
            HashSet<String> restrictedStateList = new HashSet<>();

            // The null check keeps addAll from throwing a NullPointerException; the isEmpty check
            // only skips an empty call.
            if(restrictedStates != null && !restrictedStates.isEmpty()){
                restrictedStateList.addAll(restrictedStates);
            }

            return restrictedStateList;
        }

        public Integer getWaitingRoomEnabledTime() {
            return waitingRoomEnabledTime;
        }

        public void setCallStartsInNotificationTime(Integer callStartsInNotificationTime) {
            this.callStartsInNotificationTime = callStartsInNotificationTime;
        }

        public void setCancelConsultationPaymentAlertMaxTime(Integer cancelConsultationPaymentAlertMaxTime) {
            this.cancelConsultationPaymentAlertMaxTime = cancelConsultationPaymentAlertMaxTime;
        }

        public void setChangeCommunicationModeMaxTime(Integer changeCommunicationModeMaxTime) {
            this.changeCommunicationModeMaxTime = changeCommunicationModeMaxTime;
        }

        public void setChatTechnicalErrorExpirationTime(Integer chatTechnicalErrorExpirationTime) {
            this.chatTechnicalErrorExpirationTime = chatTechnicalErrorExpirationTime;
        }

        public void setEditContactNumberMaxTime(Integer editContactNumberMaxTime) {
            this.editContactNumberMaxTime = editContactNumberMaxTime;
        }

        public void setEditEkgMaxTime(Integer editEkgMaxTime) {
            this.editEkgMaxTime = editEkgMaxTime;
        }

        public void setEditHealthDetailsMaxTime(Integer editHealthDetailsMaxTime) {
            this.editHealthDetailsMaxTime = editHealthDetailsMaxTime;
        }

        public void setEditNotesMaxTime(Integer editNotesMaxTime) {
            this.editNotesMaxTime = editNotesMaxTime;
        }

        public void setFollowUpAppointmentCost(String followUpAppointmentCost) {
            this.followUpAppointmentCost = followUpAppointmentCost;
        }

        public void setGeneralAppointmentCost(String generalAppointmentCost) {
            this.generalAppointmentCost = generalAppointmentCost;
        }

        public void setHealthDetailsCreated(Boolean healthDetailsCreated) {
            this.healthDetailsCreated = healthDetailsCreated;
        }

        public void setRescheduleConsultationMaxTime(Integer rescheduleConsultationMaxTime) {
            this.rescheduleConsultationMaxTime = rescheduleConsultationMaxTime;
        }

        public void setRestrictedStates(List<String> restrictedStates) {
            this.restrictedStates = restrictedStates;
        }

        public void setWaitingRoomEnabledTime(Integer waitingRoomEnabledTime) {
            this.waitingRoomEnabledTime = waitingRoomEnabledTime;
        }
    }
}
