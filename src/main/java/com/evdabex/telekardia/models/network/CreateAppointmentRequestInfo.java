/*
 * Collects the data needed to book an appointment and turns it into JSON with Gson. Most fields
 * map straight to the JSON keys in their annotations. The visit reasons and the symptom form are
 * instead stored as JSON text inside the request: setReasonForVisit(List) and
 * setReasonUserResponse serialize reasons into reasonUserResponse, and setSymptomsFormUser
 * serializes symptoms into symptomsFormUserResponse. The two physician name fields are transient,
 * so they stay with the object in the app but never reach the JSON.
 */
package com.evdabex.telekardia.models.network;

import com.evdabex.telekardia.models.network.intake.IntakeReasonForVisit;
import com.evdabex.telekardia.models.network.intake.SymptomListUpdateInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class CreateAppointmentRequestInfo {

  /**
   * Primitive int, so toJsonString always writes it, as 0 when never set.
   */
  @Expose
  @SerializedName("bpResults")
  private int bpResults;
  @Expose
  @SerializedName("customerId")
  private String customerId;
  @Expose
  @SerializedName("location")
  private String location;
  @Expose
  @SerializedName("nonce")
  private String nonce;
  @Expose
  @SerializedName("phone")
  private String phone;
  @Expose
  @SerializedName("physicianId")
  private String physicianId;
  @Expose
  @SerializedName("previousAppointmentId")
  private String previousAppointmentId;
  /**
   * Plain string set through setReasonForVisit(String). It is separate from reasonUserResponse,
   * which holds the serialized reason list.
   */
  @Expose
  @SerializedName("reasonForVisit")
  private String reasonForVisit;
  /**
   * Holds JSON text, not a structured value. The serialized list ends up as an escaped string
   * inside the outer request JSON.
   */
  @Expose
  @SerializedName("reasonUserResponse")
  private String reasonUserResponse;
  @Expose
  @SerializedName("recordingConsent")
  private Boolean recordingConsent;
  @Expose
  @SerializedName("symptomsFormUserResponse")
  private String symptomsFormUserResponse;
  @Expose
  @SerializedName("timeZone")
  private String timeZoneIdentifier;
  /**
   * transient keeps these two names out of all Gson output and input, including the default Gson
   * in toJsonString.
   */
  private transient String physicianFirstName;
  private transient String physicianLasName;

  /**
   * Immediate appointment = true
   * or
   * Scheduled appointment = false {default}
   */
  @Expose
  @SerializedName("immediateAppointment")
  private Boolean immediateAppointment = false;

  @Expose
  @SerializedName("appointmentChannelType")
  private Integer appointmentChannelType;

  @Expose
  @SerializedName("appointmentType")
  private Integer appointmentType;

  @Expose
  @SerializedName("availabilityBlockId")
  private String availabilityBlockId;

  @Expose
  @SerializedName("customerToken")
  private String customerToken;

  @Expose
  @SerializedName("paymentType")
  private Integer paymentType;

  @Expose
  @SerializedName("consultationsCost")
  private String consultationsCost;

  @Expose
  @SerializedName("timeZoneOffset")
  private Integer timeZoneOffset;

  @Expose
  @SerializedName("teamId")
  private String teamId;

  @Expose
  @SerializedName("lockId")
  private String lockId;

  /**
   * The JSON keys are all lower case (startdatetime, enddatetime), unlike the camelCase field
   * names.
   */
  @Expose
  @SerializedName("startdatetime")
  private String startDateTime;

  @Expose
  @SerializedName("enddatetime")
  private String endDateTime;

  @Expose
  @SerializedName("notesToCardiologist")
  private String notesToCardiologist;

  /**
   * Null by default; Gson omits null fields by default, so the key is absent from the JSON until a
   * list is set.
   */
  @Expose
  @SerializedName("ekgResults")
  private List<AppointmentEkgInfo> ekgResults = null;

  @Expose
  @SerializedName("overreadResults")
  private List<AppointmentCRInfo> overreadResults = null;

  /**
   * Every object field starts null except immediateAppointment, which starts false; bpResults
   * starts at 0.
   */
  public CreateAppointmentRequestInfo() {
  }

  public Integer getAppointmentChannelType() {
    return appointmentChannelType;
  }

  public Integer getAppointmentType() {
    return appointmentType;
  }

  public String getAvailabilityBlockId() {
    return availabilityBlockId;
  }

  public int getBpResults() {
    return bpResults;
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

  public List<AppointmentEkgInfo> getEkgResults() {
    return ekgResults;
  }

  public String getEndDateTime() {
    return endDateTime;
  }

  public Boolean getImmediateAppointment() {
    return immediateAppointment;
  }

  public String getLocation() {
    return location;
  }

  public String getLockId() {
    return lockId;
  }

  public String getNonce() {
    return nonce;
  }

  public String getNotesToCardiologist() {
    return notesToCardiologist;
  }

  public List<AppointmentCRInfo> getOverreadResults() {
    return overreadResults;
  }

  public Integer getPaymentType() {
    return paymentType;
  }

  public String getPhone() {
    return phone;
  }

  public String getPhysicianFirstName() {
    return physicianFirstName;
  }

  public String getPhysicianId() {
    return physicianId;
  }

  public String getPhysicianLasName() {
    return physicianLasName;
  }

  public String getPreviousAppointmentId() {
    return previousAppointmentId;
  }

  public String getReasonForVisit() {
    return this.reasonForVisit;
  }

  public String getReasonUserResponse() {
    return reasonUserResponse;
  }

  public Boolean getRecordingConsent() {
    return recordingConsent;
  }

  public String getStartDateTime() {
    return startDateTime;
  }

  public String getSymptomsFormUserResponse() {
    return symptomsFormUserResponse;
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

  public void setBpResults(int bpResults) {
    this.bpResults = bpResults;
  }

  /**
   * Sets the consultation cost only when a value is given.
   */
  public void setConsultationsCostFromString(String consultationsCostFromString) {
    // A null argument keeps the previous cost, so this method can never reset the field to null.
    if (consultationsCostFromString != null) {
      this.consultationsCost = consultationsCostFromString;
    }
  }

  public void setCustomerId(String customerId) {
    this.customerId = customerId;
  }

  public void setCustomerToken(String customerToken) {
    this.customerToken = customerToken;
  }

  public void setEkgResults(List<AppointmentEkgInfo> ekgResults) {
    this.ekgResults = ekgResults;
  }

  public void setEndDateTime(String endDateTime) {
    this.endDateTime = endDateTime;
  }

  public void setImmediateAppointment(Boolean immediateAppointment) {
    this.immediateAppointment = immediateAppointment;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public void setLockId(String lockId) {
    this.lockId = lockId;
  }

  public void setNonce(String nonce) {
    this.nonce = nonce;
  }

  public void setNotesToCardiologist(String notesToCardiologist) {
    this.notesToCardiologist = notesToCardiologist;
  }

  public void setOverreadResults(List<AppointmentCRInfo> overreadResults) {
    this.overreadResults = overreadResults;
  }

  public void setPaymentType(Integer paymentType) {
    this.paymentType = paymentType;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public void setPhysicianFirstName(String physicianFirstName) {
    this.physicianFirstName = physicianFirstName;
  }

  public void setPhysicianId(String physicianId) {
    this.physicianId = physicianId;
  }

  public void setPhysicianLasName(String physicianLasName) {
    this.physicianLasName = physicianLasName;
  }

  public void setPreviousAppointmentId(String previousAppointmentId) {
    this.previousAppointmentId = previousAppointmentId;
  }

  /**
   * Stores the reasons as JSON (exposed fields only) in reasonUserResponse, or an empty string
   * when there are none.
   */
  public void setReasonForVisit(List<IntakeReasonForVisit> reasonForVisit) {
    String json = "";
    if (reasonForVisit != null && !reasonForVisit.isEmpty()) {
      // Builds a new Gson per call. With the Expose filter, any IntakeReasonForVisit field without
      // @Expose is left out of the stored text.
      Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
      json = gson.toJson(reasonForVisit);
    }
    // Always overwrites the field, so a null or empty list replaces earlier text with the empty
    // string.
    this.reasonUserResponse = json;
  }

  /**
   * Overload for the plain reasonForVisit field. Java picks it for a String argument, while a List
   * goes to the overload above.
   */
  public void setReasonForVisit(String s) {
    this.reasonForVisit = s;
  }

  /**
   * Round-trips the text: parses it into a list of IntakeReasonForVisit, then re-serializes it
   * through setReasonForVisit(List), so only exposed fields survive. A null or empty string parses
   * to null and stores ""; "[]" parses to an empty list and also stores "". Text that is not a
   * JSON array makes Gson throw JsonSyntaxException.
   */
  public void setReasonUserResponse(String reasonUserResponse) {
    Gson gson = new Gson();
    Type typeList = new TypeToken<List<IntakeReasonForVisit>>() {
    }.getType();
    List<IntakeReasonForVisit> regions = gson.fromJson(reasonUserResponse, typeList);
    setReasonForVisit(regions);
  }

  public void setRecordingConsent(Boolean recordingConsent) {
    this.recordingConsent = recordingConsent;
  }

  public void setStartDateTime(String startDateTime) {
    this.startDateTime = startDateTime;
  }

  public void setSymptomsFormUser(List<SymptomListUpdateInfo> symptomListUpdate) {
    Gson gson = new Gson();
    this.symptomsFormUserResponse = gson.toJson(symptomListUpdate);
  }

  /**
   * Stores the text exactly as given, with none of the parsing that setReasonUserResponse applies.
   */
  public void setSymptomsFormUserResponse(String symptomsFormUserResponse) {
    this.symptomsFormUserResponse = symptomsFormUserResponse;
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

  public String toJsonString() {
    Gson gson = new Gson();
    return gson.toJson(this);
  }

}
