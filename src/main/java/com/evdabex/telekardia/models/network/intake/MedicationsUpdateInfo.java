/*
 * Update payload for medications: the medication entries under "medicationList" and one allergies
 * object under "allergies". Unlike the other update classes it does not extend
 * HealthDetailsUpdateBaseInfo, so it has no id or selected flag. Each constructor sets a different
 * subset of the two fields, and the setters can fill the rest.
 */
package com.evdabex.telekardia.models.network.intake;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MedicationsUpdateInfo {
    @Expose
    @SerializedName("medicationList")
    private List<WelnoNiaMedicationInfo> medicationInfoList;

    @Expose
    @SerializedName("allergies")
    private WelnoNiaMedicationAllergyInfo allergies;

    /**
     * Both fields start null.
     */
    public MedicationsUpdateInfo(){}

    public WelnoNiaMedicationAllergyInfo getAllergies() {
        return allergies;
    }

    public List<WelnoNiaMedicationInfo> getMedicationInfoList() {
        return medicationInfoList;
    }

    public void setAllergies(WelnoNiaMedicationAllergyInfo allergies) {
        this.allergies = allergies;
    }

    public void setMedicationInfoList(List<WelnoNiaMedicationInfo> medicationInfoList) {
        this.medicationInfoList = medicationInfoList;
    }

    /**
     * allergies stays null, so by default Gson writes only "medicationList".
     */
    public  MedicationsUpdateInfo(List<WelnoNiaMedicationInfo> medicationInfoList) {
        this.medicationInfoList = medicationInfoList;
    }

    public  MedicationsUpdateInfo(List<WelnoNiaMedicationInfo> medicationInfoList, WelnoNiaMedicationAllergyInfo allergies) {
        this.medicationInfoList = medicationInfoList;
        this.allergies = allergies;
    }
}
