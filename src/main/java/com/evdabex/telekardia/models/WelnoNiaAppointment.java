/*
 * Keeps the state of the appointment and health-details flows in static fields, so every caller in
 * the process shares one copy. The begin methods prepare that state and the end methods null it
 * out. beginBookAppointment and beginEditAppointment each create a fresh
 * CreateAppointmentRequestInfo that callers fill through getCurrentRequest. The two health-details
 * begin methods store the source info, the id and a new update request. Getters return stored
 * references directly, so edits through them change the shared state. The country code, ECG
 * record, overread, slot, state info and BP values are changed only by their setters, never by a
 * begin or end method.
 */
package com.evdabex.telekardia.models;

import com.evdabex.telekardia.models.clinicianreview.OverreadDataItem;
import com.evdabex.telekardia.models.network.ClinicianAvailabilitySlotInfo;
import com.evdabex.telekardia.models.network.CommunicationModesResponse;
import com.evdabex.telekardia.models.network.CreateAppointmentRequestInfo;
import com.evdabex.telekardia.models.network.ScheduledAppointmentInfo;
import com.evdabex.telekardia.models.network.intake.IntakeReasonForVisit;
import com.evdabex.telekardia.models.network.intake.WelnoNiaHealthDetailsInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaStateInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaSymptomInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaUpdateHealthDetailsRequestInfo;
import com.evdabex.telekardia.utils.TelekardiaEnums;

import java.util.ArrayList;
import java.util.List;

public class WelnoNiaAppointment {
    private static boolean isBPVisit = false;
    private static int isTakingMedication;
    /**
     * Set by the health-details begin methods and reset to null by both health-details end
     * methods; the appointment flows do not touch it.
     */
    private static String appointmentId = null;
    private static boolean isInstantBooking = false;
    private static boolean isSymptomSelected = false;
    /**
     * getCurrentRequest returns null before beginBookAppointment or beginEditAppointment runs, and
     * again after endBookAppointment or endEditAppointment.
     */
    private static CreateAppointmentRequestInfo currentRequest;
    /**
     * beginBookAppointment and endEditAppointment set this to null, while endBookAppointment
     * leaves it unchanged.
     */
    private static ScheduledAppointmentInfo currentAppointment;
    private static List<WelnoNiaSymptomInfo> symptomInfoList;
    private static WelnoNiaHealthDetailsInfo healthDetailsInfo;
    private static List<IntakeReasonForVisit> reasonForVisitsList;
    private static WelnoNiaUpdateHealthDetailsRequestInfo healthInfoRequest;
    private static int bpCount;
    private static CommunicationModesResponse.CommunicationMode mSelectedCommunication;
    private static ClinicianAvailabilitySlotInfo clinicianAvailabilitySlotInfo;
    private static WelnoNiaStateInfo welnoNiaStateInfo;
    private static EcgRecordDetail ecgRecordDetail;
    private static OverreadDataItem overreadData;
    /**
     * Starts at SA and changes only through setCountryCode, which accepts null; the choice
     * persists across every flow.
     */
    private static TelekardiaEnums.CountryCode selectedCountryCode = TelekardiaEnums.CountryCode.SA;

    /**
     * The medication list is copied into a new ArrayList, so changes made through
     * HealthDetailsMedicationIntake do not alter the list held by welnoNiaHealthDetailsInfo. A
     * null argument or a null list throws NullPointerException here. In that case
     * healthDetailsInfo and appointmentId stay assigned, while healthInfoRequest keeps its old
     * value.
     */
    public static void beginAddHealthDetails(String id, WelnoNiaHealthDetailsInfo welnoNiaHealthDetailsInfo) {
        healthDetailsInfo = welnoNiaHealthDetailsInfo;
        appointmentId = id;
        HealthDetailsMedicationIntake.setMedicationInfoList(new ArrayList<>(welnoNiaHealthDetailsInfo.getMedicationsListInfo().getMedicationInfoList()));
        healthInfoRequest = new WelnoNiaUpdateHealthDetailsRequestInfo();
    }

    /**
     * Also resets isSymptomSelected, which endBookAppointment does not clear, so a new booking
     * starts with no symptom selected.
     */
    public static void beginBookAppointment() {
        currentAppointment = null;
        currentRequest = new CreateAppointmentRequestInfo();
        symptomInfoList = null;
        reasonForVisitsList = null;
        mSelectedCommunication = null;
        isInstantBooking = false;
        isSymptomSelected = false;
    }

    /**
     * appointment must be non-null. If getPhysician() returns null, the method throws after
     * currentAppointment and currentRequest have already been replaced.
     */
    public static void beginEditAppointment(ScheduledAppointmentInfo appointment) {
        // Stores what cloned() returns rather than the argument itself.
        currentAppointment = appointment.cloned();
        currentRequest = new CreateAppointmentRequestInfo();
        currentRequest.setAppointmentChannelType(appointment.getAppointmentChannelTypeId());
        Integer appointmentTypeId = appointment.getAppointmentTypeId();
        // A missing type id falls back to 1. An appointment with a null type id yields
        // setAppointmentType(1), while one with type id 3 yields 3.
        if (appointmentTypeId == null) {
            appointmentTypeId = 1;
        }
        currentRequest.setAppointmentType(appointmentTypeId);
        currentRequest.setTeamId(appointment.getPhysician().getTeamId());
        currentRequest.setEkgResults(appointment.getEkgResults());

        // Rebuilds the shared communication selection from the appointment's channel id and name,
        // using the name for both name and displayName. This overwrites any mode chosen earlier.
        CommunicationModesResponse.CommunicationMode communicationMode = new CommunicationModesResponse.CommunicationMode();
        communicationMode.setModeId(appointment.getAppointmentChannelTypeId());
        communicationMode.setName(appointment.getAppointmentChannelType());
        communicationMode.setDisplayName(appointment.getAppointmentChannelType());
        WelnoNiaAppointment.setSelectedCommunication(communicationMode);

        currentRequest.setAppointmentChannelType(appointment.getAppointmentChannelTypeId());
        currentRequest.setSymptomsFormUserResponse(appointment.getSymptomsFormResponse());
        currentRequest.setNotesToCardiologist(appointment.getNotesToCardiologist());
        currentRequest.setReasonUserResponse(appointment.getReasonUserResponse());
        currentRequest.setReasonForVisit(appointment.getVisitReason());
        currentRequest.setRecordingConsent(appointment.getRecordingConsent());
        currentRequest.setPreviousAppointmentId(appointment.getAppointmentId());
    }

    /**
     * Performs exactly the steps of beginAddHealthDetails, with the same list copying and null
     * behaviour.
     */
    public static void beginEditHealthDetails(String id, WelnoNiaHealthDetailsInfo welnoNiaHealthDetailsInfo) {
        healthDetailsInfo = welnoNiaHealthDetailsInfo;
        appointmentId = id;
        HealthDetailsMedicationIntake.setMedicationInfoList(new ArrayList<>(welnoNiaHealthDetailsInfo.getMedicationsListInfo().getMedicationInfoList()));
        healthInfoRequest = new WelnoNiaUpdateHealthDetailsRequestInfo();
    }

    /**
     * Runs the same four steps as endEditHealthDetails, so either end method closes either
     * health-details flow.
     */
    public static void endAddHealthDetails() {
        healthDetailsInfo = null;
        healthInfoRequest = null;
        appointmentId = null;
        HealthDetailsMedicationIntake.setMedicationInfoList(null);
    }

    /**
     * Leaves currentAppointment and isSymptomSelected unchanged; beginBookAppointment resets both
     * at the next start.
     */
    public static void endBookAppointment() {
        currentRequest = null;
        symptomInfoList = null;
        reasonForVisitsList = null;
        mSelectedCommunication = null;
        isInstantBooking = false;
    }

    /**
     * Keeps mSelectedCommunication and isInstantBooking, so they remain until beginBookAppointment
     * resets them or a setter replaces them.
     */
    public static void endEditAppointment() {
        currentRequest = null;
        currentAppointment = null;
        symptomInfoList = null;
        reasonForVisitsList = null;
    }

    public static void endEditHealthDetails() {
        healthDetailsInfo = null;
        healthInfoRequest = null;
        appointmentId = null;
        HealthDetailsMedicationIntake.setMedicationInfoList(null);
    }

    public static String getAppointmentId() {
        return appointmentId;
    }

    public static int getBpCount() {
        return bpCount;
    }

    public static ClinicianAvailabilitySlotInfo getClinicianAvailabilitySlotInfo() {
        return clinicianAvailabilitySlotInfo;
    }

    public static TelekardiaEnums.CountryCode getCountryCode() {
        return selectedCountryCode;
    }

    public static ScheduledAppointmentInfo getCurrentAppointment() {
        return currentAppointment;
    }

    public static CreateAppointmentRequestInfo getCurrentRequest() {
        return currentRequest;
    }

    public static EcgRecordDetail getEcgRecordDetail() {
        return ecgRecordDetail;
    }

    public static WelnoNiaHealthDetailsInfo getHealthDetailsInfo() {
        return healthDetailsInfo;
    }

    public static WelnoNiaUpdateHealthDetailsRequestInfo getHealthInfoRequest() {
        return healthInfoRequest;
    }

    /**
     * Returns the stored reference, not a copy. beginBookAppointment, endBookAppointment and
     * endEditAppointment null it, but beginEditAppointment does not.
     */
    public static List<IntakeReasonForVisit> getIntakeReasonList() {
        return reasonForVisitsList;
    }

    public static boolean getIsBPVisit() {
        return isBPVisit;
    }

    public static int getIsTakingMedication() {
        return isTakingMedication;
    }

    public static CommunicationModesResponse.CommunicationMode getSelectedCommunication() {
        return mSelectedCommunication;
    }

    public static OverreadDataItem getSelectedOverread() {
        return overreadData;
    }

    public static List<WelnoNiaSymptomInfo> getSymptomInfoList() {
        return symptomInfoList;
    }

    public static WelnoNiaStateInfo getWelnoNiaStateInfo() {
        return welnoNiaStateInfo;
    }

    public static boolean isIsInstantBooking() {
        return isInstantBooking;
    }

    public static boolean isIsSymptomSelected() {
        return isSymptomSelected;
    }

    public static void setBpCount(int count) {
        bpCount = count;
    }

    public static void setClinicianAvailabilitySlotInfo(ClinicianAvailabilitySlotInfo info) {
        clinicianAvailabilitySlotInfo = info;
    }

    public static void setCountryCode(TelekardiaEnums.CountryCode countryCode) {
        selectedCountryCode = countryCode;
    }

    public static void setEcgRecordDetail(EcgRecordDetail ecgRecordDetail) {
        WelnoNiaAppointment.ecgRecordDetail = ecgRecordDetail;
    }

    public static void setIntakeReasonList(List<IntakeReasonForVisit> reasonForVisitList) {
        reasonForVisitsList = reasonForVisitList;
    }

    public static void setIsBPVisit(boolean isBPVisit) {
        WelnoNiaAppointment.isBPVisit = isBPVisit;
    }

    public static void setIsInstantBooking(boolean isInstantBooking) {
        WelnoNiaAppointment.isInstantBooking = isInstantBooking;
    }

    public static void setIsSymptomSelected(boolean isSymptomSelected) {
        WelnoNiaAppointment.isSymptomSelected = isSymptomSelected;
    }

    public static void setIsTakingMedication(int value) {
        isTakingMedication = value;
    }

    public static void setSelectedCommunication(CommunicationModesResponse.CommunicationMode communicationMode) {
        mSelectedCommunication = communicationMode;
    }

    public static void setSelectedOverread(OverreadDataItem selectedOverread) {
        overreadData = selectedOverread;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through
     * getSymptomInfoList.
     */
    public static void setSymptomInfoList(List<WelnoNiaSymptomInfo> symptomInfoList) {
        WelnoNiaAppointment.symptomInfoList = symptomInfoList;
    }

    public static void setWelnoNiaStateInfo(WelnoNiaStateInfo value) {
        welnoNiaStateInfo = value;
    }

}
