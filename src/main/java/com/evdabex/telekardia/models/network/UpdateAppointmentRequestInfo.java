/*
 * Carries the fields sent when updating an appointment and turns them into a JSON request body
 * through toJsonString. Callers fill it with setters and then serialize it. Several Java names
 * differ from their JSON keys: physicianId goes out as "memberId", timeZoneIdentifier as
 * "timeZone", and startDateTime and endDateTime as the lowercase "startdatetime" and
 * "enddatetime". Fields left unset stay null and are left out of the JSON, because the Gson
 * instance used keeps Gson's default of skipping nulls.
 */
package com.evdabex.telekardia.models.network;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateAppointmentRequestInfo {

    @Expose
    @SerializedName("appointmentChannelType")
    private Integer appointmentChannelType;

    /**
     * The JSON key is all lowercase, unlike the camel-case field name; the string goes out
     * unchanged, with no date formatting here.
     */
    @Expose
    @SerializedName("startdatetime")
    private String startDateTime;

    @Expose
    @SerializedName("appointmentType")
    private Integer appointmentType;

    @Expose
    @SerializedName("enddatetime")
    private String endDateTime;

    /**
     * Boxed Boolean: left null, it is omitted from the JSON rather than sent as false.
     */
    @Expose
    @SerializedName("immediateAppointment")
    private Boolean immediateAppointment;

    @Expose
    @SerializedName("lockId")
    private String lockId;

    @Expose
    @SerializedName("teamId")
    private String teamId;

    @Expose
    @SerializedName("availabilityBlockId")
    private String availabilityBlockId;

    /**
     * Sent as "timeZone"; timeZoneOffset travels separately as an Integer, and nothing here checks
     * that the two agree.
     */
    @Expose
    @SerializedName("timeZone")
    private String timeZoneIdentifier;

    @Expose
    @SerializedName("timeZoneOffset")
    private Integer timeZoneOffset;

    /**
     * Written under the key "memberId", not "physicianId".
     */
    @Expose
    @SerializedName("memberId")
    private String physicianId;

    @Expose
    @SerializedName("patientAppointmentId")
    private String patientAppointmentId;

    @Expose
    @SerializedName("customerId")
    private String customerId;

    @Expose
    @SerializedName("paymentType")
    private Integer paymentType;

    @Expose
    @SerializedName("nonce")
    private String nonce;

    @Expose
    @SerializedName("customerToken")
    private String customerToken;

    /**
     * A String, so whatever text the caller sets is sent as is, with no numeric formatting.
     */
    @Expose
    @SerializedName("consultationsCost")
    private String consultationsCost;

    @Expose
    @SerializedName("phone")
    private String phone;

    public Integer getAppointmentChannelType() {
        return appointmentChannelType;
    }

    public Integer getAppointmentType() {
        return appointmentType;
    }

    public String getAvailabilityBlockId() {
        return availabilityBlockId;
    }

    public String getConsultationsCost() {
        return consultationsCost;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getCustomerToken() {
        return customerToken;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public Boolean getImmediateAppointment() {
        return immediateAppointment;
    }

    public String getLockId() {
        return lockId;
    }

    public String getNonce() {
        return nonce;
    }

    public String getPatientAppointmentId() {
        return patientAppointmentId;
    }

    public Integer getPaymentType() {
        return paymentType;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhysicianId() {
        return physicianId;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getTimeZoneIdentifier() {
        return timeZoneIdentifier;
    }

    public Integer getTimeZoneOffset() {
        return timeZoneOffset;
    }

    public void setAppointmentChannelType(Integer appointmentChannelType) {
        this.appointmentChannelType = appointmentChannelType;
    }

    public void setAppointmentType(Integer appointmentType) {
        this.appointmentType = appointmentType;
    }

    public void setAvailabilityBlockId(String availabilityBlockId) {
        this.availabilityBlockId = availabilityBlockId;
    }

    public void setConsultationsCost(String consultationsCost) {
        this.consultationsCost = consultationsCost;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setCustomerToken(String customerToken) {
        this.customerToken = customerToken;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public void setImmediateAppointment(Boolean immediateAppointment) {
        this.immediateAppointment = immediateAppointment;
    }

    public void setLockId(String lockId) {
        this.lockId = lockId;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setPatientAppointmentId(String patientAppointmentId) {
        this.patientAppointmentId = patientAppointmentId;
    }

    public void setPaymentType(Integer paymentType) {
        this.paymentType = paymentType;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhysicianId(String physicianId) {
        this.physicianId = physicianId;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setTimeZoneIdentifier(String timeZoneIdentifier) {
        this.timeZoneIdentifier = timeZoneIdentifier;
    }

    public void setTimeZoneOffset(Integer timeZoneOffset) {
        this.timeZoneOffset = timeZoneOffset;
    }

    public String toJsonString(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
