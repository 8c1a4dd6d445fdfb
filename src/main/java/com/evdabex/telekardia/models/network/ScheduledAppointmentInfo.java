/*
 * Holds one appointment as it travels between the app and the network layer. Gson fills each
 * @Expose field from the JSON key named in its @SerializedName, and plain getters and setters
 * expose the values. A few methods derive results from the raw fields instead of storing them.
 * Status and channel ids become enums, the version number is compared against thresholds, and
 * follow-up and payment flags are combined. Two fields that hold JSON inside a string are parsed
 * or written with Gson on demand. Serializable and Cloneable let callers pass the object along or
 * take a shallow copy of it.
 */
package com.evdabex.telekardia.models.network;

import com.evdabex.telekardia.models.network.intake.IntakeReasonForVisit;
import com.evdabex.telekardia.models.network.intake.WelnoNiaSymptomInfo;
import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.telekardia.utils.TelekardiaEnums;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Wrapper-typed fields stay null when their key is missing from the JSON, so the helpers below
 * that unbox them need those fields set first.
 */
public class ScheduledAppointmentInfo implements Serializable, Cloneable {

    @Expose
    @SerializedName("appointmentId")
    private String appointmentId;
    @Expose
    @SerializedName("scheduledStartTime")
    private String scheduledStartTime;
    @Expose
    @SerializedName("scheduledEndTime")
    private String scheduledEndTime;
    @Expose
    @SerializedName("appointmentStatus")
    private String appointmentStatus;
    /**
     * Numeric status id that isInScheduledState and getWelnoNiaAppointmentStatus map through
     * AppointmentStatus.fromId; those methods do not consult the string status fields.
     */
    @Expose
    @SerializedName("appointmentStatusId")
    private Integer appointmentStatusId;
    @Expose
    @SerializedName("appointmentStatusDisplayName")
    private String appointmentStatusDisplayName;
    @Expose
    @SerializedName("appointmentType")
    private String appointmentType;
    /**
     * Bound to the JSON key appointmentChannelTypeDisplayText, so getAppointmentChannelType
     * returns the display text, while the next field carries the appointmentChannelType key.
     */
    @Expose
    @SerializedName("appointmentChannelTypeDisplayText")
    private String appointmentChannelType;
    /**
     * Bound to the JSON key appointmentChannelType and read through getAppointmentChannelTypeText.
     */
    @Expose
    @SerializedName("appointmentChannelType")
    private String appointmentChannelTypeText;
    /**
     * getCommunicationMode and getCommunicationParamsInfo both work from this numeric id rather
     * than from either channel text field.
     */
    @Expose
    @SerializedName("appointmentChannelTypeId")
    private Integer appointmentChannelTypeId;
    @Expose
    @SerializedName("appointmentTypeId")
    private Integer appointmentTypeId;
    /**
     * Holds a JSON array as text; getReasonForVisit parses it into IntakeReasonForVisit objects on
     * every call.
     */
    @Expose
    @SerializedName("appointmentReasonUserResponse") // response to intake form
    private String reasonUserResponse;
    @Expose
    @SerializedName("visitReason")
    private String visitReason;
    @Expose
    @SerializedName("availabilityBlockId")
    private String availabilityBlockId;
    @Expose
    @SerializedName("isOverReadReportCompleted")
    private Boolean isOverReadReportCompleted;
    @Expose
    @SerializedName("actualStartDateTime")
    private String actualStartDateTime;
    @Expose
    @SerializedName("actualEndDateTime")
    private String actualEndDateTime;
    @Expose
    @SerializedName("appointmentBookedDate")
    private String appointmentBookedDate;
    /**
     * Read together with isFollowUpCreated by canDisplayFollowUp.
     */
    @Expose
    @SerializedName("isFollowUpRequired")
    private Boolean isFollowUpRequired;
    @Expose
    @SerializedName("followUpDuration")
    private String followUpDuration;
    @Expose
    @SerializedName("cancellationType")
    private Integer cancellationType;
    @Expose
    @SerializedName("closedReasonType")
    private Integer closedReasonType;
    @Expose
    @SerializedName("immediateAppointment")
    private Boolean immediateAppointment;
    @Expose
    @SerializedName("physician")
    private ScheduledAppointmentPhysicianInfo physician;
    @Expose
    @SerializedName("ekgResults")
    private List<AppointmentEkgInfo> ekgResults = null;
    @Expose
    @SerializedName("intakeFormResponse")
    private ScheduledAppointmentIntakeFormResponse intakeFormResponse;
    @Expose
    @SerializedName("isFollowUpCreated")
    private Boolean isFollowUpCreated;
    /**
     * The accessors use different types: setUpdatedDate takes a string, while getUpdatedDate
     * returns a Long.
     */
    @Expose
    @SerializedName("updatedDate")
    private String updatedDate;
    /**
     * JSON array text of WelnoNiaSymptomInfo entries; setSymptomsFormUser writes it from a list,
     * and getSymptomsFormResponse runs it through Gson.
     */
    @Expose
    @SerializedName("symptomsFormUserResponse")
    private String symptomsFormUserResponse;

    /**
     * Filled from the deviceCalendars key; each entry is a CalendarEventInfo object.
     */
    @Expose
    @SerializedName("deviceCalendars")
    private List<CalendarEventInfo> calendarEventIdList;
    @Expose
    @SerializedName("notesToCardiologist")
    private String notesToCardiologist;

    @Expose
    @SerializedName("isFeedbackSubmitted")
    private Boolean isFeedbackSubmitted;
    @Expose
    @SerializedName("feedbackSubmittedDate")
    private String feedbackSubmittedDate;
    /**
     * Read from the paymentPaidStatus key; isPaymentFailed combines it with paymentRequired.
     */
    @Expose
    @SerializedName("paymentPaidStatus")
    private Boolean paymentStatus;
    @Expose
    @SerializedName("paymentRequired")
    private Boolean paymentRequired;
    /**
     * Comes from the estimatedCost key and is null when that key is absent.
     */
    @Expose
    @SerializedName("estimatedCost")
    private Double appointmentCost;

    @Expose
    @SerializedName("recordingConsent")
    private Boolean recordingConsent;
    /**
     * isPreviousVersion compares this against 2 and showTopicForDiscussion against 3, so it must
     * be non-null before either is called.
     */
    @Expose
    @SerializedName("appointmentVersion")
    private Integer appointmentVersion;


    @Expose
    @SerializedName("country")
    private String country;

    @Expose
    @SerializedName("region")
    private String region;

    @Expose
    @SerializedName("appointmentChannelTypeDisclaimerText")
    private String appointmentChannelTypeDisclaimerText;

    @Expose
    @SerializedName("overreadResults")
    private List<AppointmentCRInfo> overreadResults = null;
    /**
     * A primitive int, so a missing bpResults key leaves it at 0 rather than null.
     */
    @Expose
    @SerializedName("bpResults")
    private int bpResults;

    @Expose
    @SerializedName("phone")
    private String phone;

    /**
     * Gson uses this no-argument constructor when it creates instances during parsing.
     */
    public ScheduledAppointmentInfo() {
    }

    /**
     * True only when a follow-up is required and none exists yet: required=true with created=false
     * gives true. Both Booleans are unboxed, so a null throws NullPointerException. When required
     * is false, && stops before reading isFollowUpCreated.
     */
    public boolean canDisplayFollowUp() {
        return (isFollowUpRequired && !isFollowUpCreated);
    }

    /**
     * Object.clone makes a shallow copy, so the lists, physician and intake form objects are
     * shared with the original, and a change through the copy shows in both.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Public wrapper that hides the checked exception. Because the class implements Cloneable,
     * Object.clone succeeds here; the catch branch prints the trace and returns null.
     */
    public ScheduledAppointmentInfo cloned() {
        try {
            return (ScheduledAppointmentInfo) clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getActualEndDateTime() {
        return actualEndDateTime;
    }

    public String getActualStartDateTime() {
        return actualStartDateTime;
    }

    public String getAppointmentBookedDate() {
        return appointmentBookedDate;
    }

    public String getAppointmentChannelType() {
        return appointmentChannelType;
    }

    public String getAppointmentChannelTypeDisclaimerText() {
        return appointmentChannelTypeDisclaimerText;
    }

    public Integer getAppointmentChannelTypeId() {
        return appointmentChannelTypeId;
    }
    public String getAppointmentChannelTypeText() {
        return appointmentChannelTypeText;
    }

    public Double getAppointmentCost() {
        return appointmentCost;
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    public String getAppointmentStatus() {
        return appointmentStatus;
    }

    public String getAppointmentStatusDisplayName() {
        return appointmentStatusDisplayName;
    }

    public Integer getAppointmentStatusId() {
        return appointmentStatusId;
    }

    public String getAppointmentType() {
        return appointmentType;
    }

    public Integer getAppointmentTypeId() {
        return appointmentTypeId;
    }
    public Integer getAppointmentVersion() {
        return appointmentVersion;
    }


    public String getAvailabilityBlockId() {
        return availabilityBlockId;
    }

    public int getBpResults() {
        return bpResults;
    }

    public List<CalendarEventInfo> getCalendarEventIdList() {
        return calendarEventIdList;
    }

    public Integer getCancellationType() {
        return cancellationType;
    }

    public Integer getClosedReasonType() {
        return closedReasonType;
    }

    /**
     * Maps the numeric channel id to a CommunicationType through fromId; what a null or unmatched
     * id yields is decided by fromId.
     */
    public AppUtils.CommunicationType getCommunicationMode() {
        return AppUtils.CommunicationType.fromId(appointmentChannelTypeId);
    }

    /**
     * Builds a fresh map on each call with two entries: the appointment id as stored, and the
     * channel id turned into text by concatenation. So id 2 becomes "2", and a null id becomes the
     * text null.
     */
    public HashMap<String, String> getCommunicationParamsInfo() {
        HashMap<String, String> communicationParamsInfo = new HashMap<>();

        communicationParamsInfo.put("arg_tele_connect_information_appointment_id", appointmentId);
        communicationParamsInfo.put("arg_tele_connect_information_channel_type", "" + appointmentChannelTypeId);

        return communicationParamsInfo;
    }

    public String getCountry() {
        return country;
    }


    public List<AppointmentEkgInfo> getEkgResults() {
        return ekgResults;
    }

    public Boolean getFeedbackSubmitted() {
        return isFeedbackSubmitted;
    }

    public String getFeedbackSubmittedDate() {
        return feedbackSubmittedDate;
    }

    public Boolean getFollowUpCreated() {
        return isFollowUpCreated;
    }

    public String getFollowUpDuration() {
        return followUpDuration;
    }

    /**
     * Returns the same field as getIsFollowUpRequired.
     */
    public Boolean getFollowUpRequired() {
        return isFollowUpRequired;
    }

    public Boolean getImmediateAppointment() {
        return immediateAppointment;
    }

    public ScheduledAppointmentIntakeFormResponse getIntakeFormResponse() {
        return intakeFormResponse;
    }

    public Boolean getIsFollowUpRequired() {
        return isFollowUpRequired;
    }

    public Boolean getIsOverReadReportCompleted() {
        return isOverReadReportCompleted;
    }

    public String getNotesToCardiologist() {
        return notesToCardiologist;
    }

    /**
     * Returns the same field as getIsOverReadReportCompleted.
     */
    public Boolean getOverReadReportCompleted() {
        return isOverReadReportCompleted;
    }

    public List<AppointmentCRInfo> getOverreadResults() {
        return overreadResults;
    }

    public Boolean getPaymentRequired() {
        return paymentRequired;
    }

    public Boolean getPaymentStatus() {
        return paymentStatus;
    }

    public String getPhone() {
        return phone;
    }

    public ScheduledAppointmentPhysicianInfo getPhysician() {
        return physician;
    }

    /**
     * Parses reasonUserResponse on every call with a new Gson instance, so the result is a new
     * list each time and edits to it are not written back.
     */
    public List<IntakeReasonForVisit> getReasonForVisit() {


        // The anonymous TypeToken subclass keeps the generic List<IntakeReasonForVisit> type that
        // erasure would otherwise drop, so Gson builds IntakeReasonForVisit elements.
        final Type listType = new com.google.gson.reflect.TypeToken<List<IntakeReasonForVisit>>() {}.getType();
        // Gson returns null for a null input string and throws JsonSyntaxException for malformed
        // text.
        List<IntakeReasonForVisit> listOfData = new Gson().fromJson(reasonUserResponse, listType);

        // Null and empty both come back as a new empty ArrayList; a stored "[]" gives an empty
        // list, so callers can iterate without a null check.
        if (listOfData == null || listOfData.isEmpty()) {
            return new ArrayList<>();
        }

        return listOfData;
    }

    public String getReasonUserResponse() {
        return reasonUserResponse;
    }

    public Boolean getRecordingConsent() {
        return recordingConsent;
    }

    public String getRegion() {
        return region;
    }


    public String getScheduledEndTime() {
        return scheduledEndTime;
    }

    public String getScheduledStartTime() {
        return scheduledStartTime;
    }

    /**
     * Returns the stored text itself, the same value as getSymptomsFormUserResponse. Before that,
     * Gson parses the text as a list of WelnoNiaSymptomInfo, so malformed JSON throws
     * JsonSyntaxException here even though the string is what gets returned.
     */
    public String getSymptomsFormResponse() {

        final Type listType = new com.google.gson.reflect.TypeToken<List<WelnoNiaSymptomInfo>>() {}.getType();
        List<WelnoNiaSymptomInfo> listData = new Gson().fromJson(symptomsFormUserResponse, listType);
        return symptomsFormUserResponse;
    }

    public String getSymptomsFormUserResponse() {
        return symptomsFormUserResponse;
    }

    /**
     * Uses the same fromId mapping that isInScheduledState applies to appointmentStatusId.
     */
    public TelekardiaEnums.AppointmentStatus getWelnoNiaAppointmentStatus() {
        return TelekardiaEnums.AppointmentStatus.fromId(appointmentStatusId);
    }

    /**
     * The raw string is kept, and parseTimestampMillis converts it on every call.
     */
    public Long getUpdatedDate() {
        return AppUtils.parseTimestampMillis(updatedDate);
    }

    public String getVisitReason() {
        return visitReason;
    }

    /**
     * Counts Scheduled, DoctorReviewStarted and InProgress as scheduled; any other status value
     * from fromId gives false.
     */
    public boolean isInScheduledState() {

        TelekardiaEnums.AppointmentStatus status = TelekardiaEnums.AppointmentStatus.fromId(appointmentStatusId);

        return (status == TelekardiaEnums.AppointmentStatus.Scheduled || status == TelekardiaEnums.AppointmentStatus.DoctorReviewStarted || status == TelekardiaEnums.AppointmentStatus.InProgress);
    }

    /**
     * Both Booleans are unboxed, so paymentRequired must be non-null, and so must paymentStatus
     * whenever payment is required. required=true with paid=false gives true; required=false gives
     * false without reading paymentStatus.
     */
    public Boolean isPaymentFailed() {
        return paymentRequired && !paymentStatus;
    }

    /**
     * appointmentVersion is unboxed, so a null version throws NullPointerException; version 1
     * gives true and version 2 gives false.
     */
    public boolean isPreviousVersion() {
        return appointmentVersion < 2;
    }
    public void setActualEndDateTime(String actualEndDateTime) {
        this.actualEndDateTime = actualEndDateTime;
    }

    public void setActualStartDateTime(String actualStartDateTime) {
        this.actualStartDateTime = actualStartDateTime;
    }

    public void setAppointmentBookedDate(String appointmentBookedDate) {
        this.appointmentBookedDate = appointmentBookedDate;
    }

    public void setAppointmentChannelType(String appointmentChannelType) {
        this.appointmentChannelType = appointmentChannelType;
    }

    public void setAppointmentChannelTypeId(Integer appointmentChannelTypeId) {
        this.appointmentChannelTypeId = appointmentChannelTypeId;
    }

    public void setAppointmentChannelTypeText(String appointmentChannelTypeText) {
        this.appointmentChannelTypeText = appointmentChannelTypeText;
    }
    public void setAppointmentCost(Double appointmentCost) {
        this.appointmentCost = appointmentCost;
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

    public void setAppointmentStatusId(Integer appointmentStatusId) {
        this.appointmentStatusId = appointmentStatusId;
    }

    public void setAppointmentType(String appointmentType) {
        this.appointmentType = appointmentType;
    }

    public void setAppointmentTypeId(Integer appointmentTypeId) {
        this.appointmentTypeId = appointmentTypeId;
    }

    public void setAppointmentVersion(Integer appointmentVersion) {
        this.appointmentVersion = appointmentVersion;
    }


    public void setAvailabilityBlockId(String availabilityBlockId) {
        this.availabilityBlockId = availabilityBlockId;
    }

    public void setBpResults(int bpResults) {
        this.bpResults = bpResults;
    }

    public void setCalendarEventIdList(List<CalendarEventInfo> calendarEventIdList) {
        this.calendarEventIdList = calendarEventIdList;
    }

    public void setCancellationType(Integer cancellationType) {
        this.cancellationType = cancellationType;
    }

    public void setClosedReasonType(Integer closedReasonType) {
        this.closedReasonType = closedReasonType;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setEkgResults(List<AppointmentEkgInfo> ekgResults) {
        this.ekgResults = ekgResults;
    }

    public void setFeedbackSubmitted(Boolean isFeedbackSubmitted) {
        this.isFeedbackSubmitted = isFeedbackSubmitted;
    }

    public void setFeedbackSubmittedDate(String feedbackSubmittedDate) {
        this.feedbackSubmittedDate = feedbackSubmittedDate;
    }

    public void setFollowUpCreated(Boolean isFollowUpCreated) {
        this.isFollowUpCreated = isFollowUpCreated;
    }

    public void setFollowUpDuration(String followUpDuration) {
        this.followUpDuration = followUpDuration;
    }

    public void setFollowUpRequired(Boolean isFollowUpRequired) {
        this.isFollowUpRequired = isFollowUpRequired;
    }

    public void setImmediateAppointment(Boolean immediateAppointment) {
        this.immediateAppointment = immediateAppointment;
    }

    public void setIntakeFormResponse(ScheduledAppointmentIntakeFormResponse intakeFormResponse) {
        this.intakeFormResponse = intakeFormResponse;
    }

    public void setIsFollowUpRequired(Boolean isFollowUpRequired) {
        this.isFollowUpRequired = isFollowUpRequired;
    }

    public void setIsOverReadReportCompleted(Boolean isOverReadReportCompleted) {
        this.isOverReadReportCompleted = isOverReadReportCompleted;
    }

    public void setNotesToCardiologist(String notesToCardiologist) {
        this.notesToCardiologist = notesToCardiologist;
    }

    public void setOverReadReportCompleted(Boolean isOverReadReportCompleted) {
        this.isOverReadReportCompleted = isOverReadReportCompleted;
    }

    public void setOverreadResults(List<AppointmentCRInfo> overreadResults) {
        this.overreadResults = overreadResults;
    }

    public void setPaymentRequired(Boolean paymentRequired) {
        this.paymentRequired = paymentRequired;
    }

    public void setPaymentStatus(Boolean paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhysician(ScheduledAppointmentPhysicianInfo physician) {
        this.physician = physician;
    }

    public void setRecordingConsent(Boolean recordingConsent) {
        this.recordingConsent = recordingConsent;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setScheduledEndTime(String scheduledEndTime) {
        this.scheduledEndTime = scheduledEndTime;
    }

    public void setScheduledStartTime(String scheduledStartTime) {
        this.scheduledStartTime = scheduledStartTime;
    }

    /**
     * Serializes the list to JSON text and replaces symptomsFormUserResponse with it. A null list
     * is stored as the text null, which Gson parses back to null when getSymptomsFormResponse
     * reads it.
     */
    public void setSymptomsFormUser(List<WelnoNiaSymptomInfo> stringList) {

        Gson gson = new Gson();
        String json = gson.toJson(stringList);
        this.symptomsFormUserResponse = json;
    }

    /**
     * Stores the text unchecked; malformed JSON only surfaces when getSymptomsFormResponse or
     * another parser reads it.
     */
    public void setSymptomsFormUserResponse(String symptomsFormUserResponse) {
        this.symptomsFormUserResponse = symptomsFormUserResponse;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public void setVisitReason(String visitReason) {
        this.visitReason = visitReason;
    }

    /**
     * Versions 3 and above return true. Version 2 neither counts as a previous version nor returns
     * true here, and a null version throws on unboxing.
     */
    public boolean showTopicForDiscussion() {
        return appointmentVersion >= 3;
    }

    /**
     * Nested objects and lists print through their own toString, and the JSON-in-string fields
     * print as stored; appointmentChannelTypeText is not part of the output.
     */
    @Override
    public String toString() {
        return "ScheduledAppointmentInfo{" +
                "appointmentId='" + appointmentId + '\'' +
                ", scheduledStartTime='" + scheduledStartTime + '\'' +
                ", scheduledEndTime='" + scheduledEndTime + '\'' +
                ", appointmentStatus='" + appointmentStatus + '\'' +
                ", appointmentStatusId=" + appointmentStatusId +
                ", appointmentStatusDisplayName='" + appointmentStatusDisplayName + '\'' +
                ", appointmentType='" + appointmentType + '\'' +
                ", appointmentChannelType='" + appointmentChannelType + '\'' +
                ", appointmentChannelTypeId=" + appointmentChannelTypeId +
                ", appointmentTypeId=" + appointmentTypeId +
                ", visitReason='" + visitReason + '\'' +
                ", availabilityBlockId='" + availabilityBlockId + '\'' +
                ", isOverReadReportCompleted=" + isOverReadReportCompleted +
                ", actualStartDateTime='" + actualStartDateTime + '\'' +
                ", actualEndDateTime='" + actualEndDateTime + '\'' +
                ", appointmentBookedDate='" + appointmentBookedDate + '\'' +
                ", isFollowUpRequired=" + isFollowUpRequired +
                ", followUpDuration='" + followUpDuration + '\'' +
                ", cancellationType=" + cancellationType +
                ", closedReasonType=" + closedReasonType +
                ", immediateAppointment=" + immediateAppointment +
                ", physician=" + physician +
                ", ekgResults=" + ekgResults +
                ", intakeFormResponse=" + intakeFormResponse +
                ", isFollowUpCreated=" + isFollowUpCreated +
                ", updatedDate='" + updatedDate + '\'' +
                ", symptomsFormUserResponse='" + symptomsFormUserResponse + '\'' +
                ", reasonUserResponse='" + reasonUserResponse + '\'' +
                ", calendarEventIdList=" + calendarEventIdList +
                ", notesToCardiologist='" + notesToCardiologist + '\'' +
                ", isFeedbackSubmitted=" + isFeedbackSubmitted +
                ", feedbackSubmittedDate='" + feedbackSubmittedDate + '\'' +
                ", paymentStatus=" + paymentStatus +
                ", paymentRequired=" + paymentRequired +
                ", appointmentCost=" + appointmentCost +
                ", recordingConsent=" + recordingConsent +
                ", appointmentVersion=" + appointmentVersion +
                ", country='" + country + '\'' +
                ", region='" + region + '\'' +
                ", appointmentChannelTypeDisclaimerText='" + appointmentChannelTypeDisclaimerText + '\'' +
                ", overreadResults=" + overreadResults +
                ", bpResults=" + bpResults +
                ", phone='" + phone + '\'' +
                '}';
    }

}
