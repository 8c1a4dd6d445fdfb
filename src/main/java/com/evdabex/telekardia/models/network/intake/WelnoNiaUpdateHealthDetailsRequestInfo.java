/*
 * Builds the health-details update request. The constructor takes a WelnoNiaHealthDetailsInfo and
 * turns each of its five parts into a JSON string with AppUtils.toJson, so nested JSON is sent as
 * string fields. Each part has its own private converter, which builds one update record per entry
 * from only the id, the selection state and, where relevant, members, surgery date or free-text
 * other value. A part that is null becomes "". The no-argument constructor and setters let callers
 * supply the strings directly instead.
 */
package com.evdabex.telekardia.models.network.intake;

import com.evdabex.telekardia.utils.AppUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WelnoNiaUpdateHealthDetailsRequestInfo {

    @Expose
    @SerializedName("familyHistory")
    private String familyHistory;

    @Expose
    @SerializedName("medicalHistory")
    private String medicalHistory;

    @Expose
    @SerializedName("medications")
    private String medications;

    @Expose
    @SerializedName("socialHistory")
    private String socialHistory;

    @Expose
    @SerializedName("surgicalHistory")
    private String surgicalHistory;

    public WelnoNiaUpdateHealthDetailsRequestInfo() {

    }

    public String getFamilyHistory() {
        return familyHistory;
    }

    public String getMedicalHistory() {
        return medicalHistory;
    }

    public String getMedications() {
        return medications;
    }

    public String getSocialHistory() {
        return socialHistory;
    }

    public String getSurgicalHistory() {
        return surgicalHistory;
    }

    public void setFamilyHistory(String familyHistory) {
        this.familyHistory = familyHistory;
    }

    public void setMedicalHistory(String medicalHistory) {
        this.medicalHistory = medicalHistory;
    }

    public void setMedications(String medications) {
        this.medications = medications;
    }

    public void setSocialHistory(String socialHistory) {
        this.socialHistory = socialHistory;
    }

    public void setSurgicalHistory(String surgicalHistory) {
        this.surgicalHistory = surgicalHistory;
    }

    /**
     * healthDetailsInfo must be non-null; each part is converted independently, so one null part
     * does not affect the others.
     */
    public WelnoNiaUpdateHealthDetailsRequestInfo(WelnoNiaHealthDetailsInfo healthDetailsInfo) {
        this.familyHistory = getFamilyHistory(healthDetailsInfo.getFamilyHistoryInfoList());
        this.medicalHistory = getMedicalHistory(healthDetailsInfo.getMedicalHistoryInfoList());
        this.medications = getMedications(healthDetailsInfo.getMedicationsListInfo());
        this.socialHistory = getSocialHistory(healthDetailsInfo.getSocialHistoryInfoList());
        this.surgicalHistory = getSurgicalHistory(healthDetailsInfo.getSurgicalHistoryInfoList());
    }

    /**
     * One update record per entry, in list order, with the entry's id, selected state and selected
     * members.
     */
    private String getFamilyHistory(List<WelnoNiaFamilyHistoryInfo> familyHistoryInfoList) {
        if (familyHistoryInfoList == null) {
            return "";
        }
        List<FamilyHistoryUpdateInfo> familyHistoryUpdateInfoList = new ArrayList<>();
        for (WelnoNiaFamilyHistoryInfo info : familyHistoryInfoList) {
            FamilyHistoryUpdateInfo updateInfo = new FamilyHistoryUpdateInfo(info.getId(), info.getSelected(), info.getSelectedMembers());
            familyHistoryUpdateInfoList.add(updateInfo);
        }

        return AppUtils.toJson(familyHistoryUpdateInfoList);
    }

    private String getMedicalHistory(List<WelnoNiaMedicalHistoryInfo> medicalHistoryInfoList) {
        if (medicalHistoryInfoList == null) {
            return "";
        }
        List<MedicalHistoryUpdateInfo> medicalHistoryUpdateInfoList = new ArrayList<>();
        for (WelnoNiaMedicalHistoryInfo info : medicalHistoryInfoList) {
            // Only entries flagged as other pass their free-text otherValue; the rest use the
            // two-argument record.
            if (info.getOther()) {
                MedicalHistoryUpdateInfo updateInfo = new MedicalHistoryUpdateInfo(info.getId(), info.getSelected(), info.getOtherValue());
                medicalHistoryUpdateInfoList.add(updateInfo);
            } else {
                MedicalHistoryUpdateInfo updateInfo = new MedicalHistoryUpdateInfo(info.getId(), info.getSelected());
                medicalHistoryUpdateInfoList.add(updateInfo);
            }

        }

        return AppUtils.toJson(medicalHistoryUpdateInfoList);
    }

    private String getMedications(WelnoNiaMedicationsListInfo medicationsListInfo) {
        if (medicationsListInfo == null) {
            return "";
        }
        // Only the entries and allergy answer are passed on, leaving the unit, frequency and
        // allergic-medication lists behind. getMedicationInfoList never returns null, so entries
        // are at least an empty list.
        MedicationsUpdateInfo updateInfo = new MedicationsUpdateInfo(medicationsListInfo.getMedicationInfoList(), medicationsListInfo.getAllergies());
        return AppUtils.toJson(updateInfo);
    }

    private String getSocialHistory(List<WelnoNiaSocialHistoryInfo> socialHistoryInfoList) {
        if (socialHistoryInfoList == null) {
            return "";
        }
        List<SocialHistoryUpdateInfo> socialHistoryUpdateInfoList = new ArrayList<>();
        for (WelnoNiaSocialHistoryInfo info : socialHistoryInfoList) {
            SocialHistoryUpdateInfo updateInfo = new SocialHistoryUpdateInfo(info.getId(), info.getSelected());
            socialHistoryUpdateInfoList.add(updateInfo);
        }

        return AppUtils.toJson(socialHistoryUpdateInfoList);
    }

    /**
     * Every record carries the raw "M/yyyy" surgeryDate string unchanged, possibly null; entries
     * flagged as other also carry otherValue.
     */
    private String getSurgicalHistory(List<WelnoNiaSurgicalHistoryInfo> surgicalHistoryInfoList) {
        if (surgicalHistoryInfoList == null) {
            return "";
        }
        List<SurgicalHistoryUpdateInfo> socialHistoryUpdateInfoList = new ArrayList<>();
        for (WelnoNiaSurgicalHistoryInfo info : surgicalHistoryInfoList) {
            if (info.getOther()) {
                SurgicalHistoryUpdateInfo updateInfo = new SurgicalHistoryUpdateInfo(info.getId(), info.getSelected(), info.getSurgeryDate(), info.getOtherValue());
                socialHistoryUpdateInfoList.add(updateInfo);
            } else {
                SurgicalHistoryUpdateInfo updateInfo = new SurgicalHistoryUpdateInfo(info.getId(), info.getSelected(), info.getSurgeryDate());
                socialHistoryUpdateInfoList.add(updateInfo);
            }
        }

        return AppUtils.toJson(socialHistoryUpdateInfoList);
    }
}
