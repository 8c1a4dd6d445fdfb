/*
 * Maps the health-details intake payload from JSON, keeping four history lists and one medications
 * object under the keys shown. The fields are package-private, so classes in this package can read
 * them directly as well as through the getters. Getters and setters pass list and object
 * references through unchanged, so editing a returned list edits this object.
 * WelnoNiaUpdateHealthDetailsRequestInfo reads each getter and turns each part into a JSON string.
 * There, a part left null becomes an empty string.
 */
package com.evdabex.telekardia.models.network.intake;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WelnoNiaHealthDetailsInfo {
    @Expose
    @SerializedName("familyHistory")
    List<WelnoNiaFamilyHistoryInfo> familyHistoryInfoList;

    @Expose
    @SerializedName("medicalHistory")
    List<WelnoNiaMedicalHistoryInfo> medicalHistoryInfoList;

    /**
     * A single object, not a list: it holds the patient's medication entries, allergy answer and
     * the option lists that label their ids.
     */
    @Expose
    @SerializedName("medications")
    WelnoNiaMedicationsListInfo medicationsListInfo;

    @Expose
    @SerializedName("socialHistory")
    List<WelnoNiaSocialHistoryInfo> socialHistoryInfoList;

    @Expose
    @SerializedName("surgicalHistory")
    List<WelnoNiaSurgicalHistoryInfo> surgicalHistoryInfoList;


    /**
     * Gson needs this no-argument constructor to instantiate the class; every field stays null
     * until its key is read or a setter runs.
     */
    public WelnoNiaHealthDetailsInfo() {
    }

    public List<WelnoNiaFamilyHistoryInfo> getFamilyHistoryInfoList() {
        return familyHistoryInfoList;
    }

    public List<WelnoNiaMedicalHistoryInfo> getMedicalHistoryInfoList() {
        return medicalHistoryInfoList;
    }

    public WelnoNiaMedicationsListInfo getMedicationsListInfo() {
        return medicationsListInfo;
    }

    public List<WelnoNiaSocialHistoryInfo> getSocialHistoryInfoList() {
        return socialHistoryInfoList;
    }

    public List<WelnoNiaSurgicalHistoryInfo> getSurgicalHistoryInfoList() {
        return surgicalHistoryInfoList;
    }

    public void setFamilyHistoryInfoList(List<WelnoNiaFamilyHistoryInfo> familyHistoryInfoList) {
        this.familyHistoryInfoList = familyHistoryInfoList;
    }

    public void setMedicalHistoryInfoList(List<WelnoNiaMedicalHistoryInfo> medicalHistoryInfoList) {
        this.medicalHistoryInfoList = medicalHistoryInfoList;
    }

    public void setMedicationsListInfo(WelnoNiaMedicationsListInfo medicationsListInfo) {
        this.medicationsListInfo = medicationsListInfo;
    }

    public void setSocialHistoryInfoList(List<WelnoNiaSocialHistoryInfo> socialHistoryInfoList) {
        this.socialHistoryInfoList = socialHistoryInfoList;
    }

    public void setSurgicalHistoryInfoList(List<WelnoNiaSurgicalHistoryInfo> surgicalHistoryInfoList) {
        this.surgicalHistoryInfoList = surgicalHistoryInfoList;
    }
}
