/*
 * Medications section of the health details: the patient's entries and allergy answer, plus option
 * lists for units, frequencies and allergic medications. Those lists map the ids used by the
 * entries to display labels. The entry list is created lazily by both addMedication and
 * getMedicationInfoList, so callers always get a mutable list. The option lists stay null until
 * they are set or deserialized. WelnoNiaUpdateHealthDetailsRequestInfo sends only the entries and
 * the allergy answer, not the option lists.
 */
package com.evdabex.telekardia.models.network.intake;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WelnoNiaMedicationsListInfo {
    @Expose
    @SerializedName("medicationList")
    private List<WelnoNiaMedicationInfo> medicationInfoList;

    /**
     * The explicit null matches the default; Gson replaces it when "units" is present.
     */
    @Expose
    @SerializedName("units")
    private List<WelnoNiaDropDownListItem> units = null;

    @Expose
    @SerializedName("frequencies")
    private List<WelnoNiaDropDownListItem> frequencies = null;

    @Expose
    @SerializedName("allergicMedications")
    private List<WelnoNiaDropDownListItem> allergicMedications = null;

    @Expose
    @SerializedName("allergies")
    private WelnoNiaMedicationAllergyInfo allergies;

    public WelnoNiaMedicationsListInfo() {

    }

    /**
     * Appends in place; creating the list on first use lets an object deserialized without
     * "medicationList" still accept entries.
     */
    public void addMedication(WelnoNiaMedicationInfo medicationInfo) {
        if (medicationInfoList == null) {
            medicationInfoList = new ArrayList<>();
        }

        medicationInfoList.add(medicationInfo);

    }

    public List<WelnoNiaDropDownListItem> getAllergicMedications() {
        return allergicMedications;
    }

    public WelnoNiaMedicationAllergyInfo getAllergies() {
        return allergies;
    }

    public List<WelnoNiaDropDownListItem> getFrequencies() {
        return frequencies;
    }

    /**
     * Never returns null: a missing list is replaced by a new empty list stored on this object, so
     * items added to the returned list persist.
     */
    public List<WelnoNiaMedicationInfo> getMedicationInfoList() {
        if (medicationInfoList == null) {
            medicationInfoList = new ArrayList<>();
        }
        return medicationInfoList;
    }

    /**
     * Scans units in order and returns the value of the first item whose id equals unit, boxed to
     * Integer for equals. It returns "" when nothing matches. For example, with units
     * [{1,"mg"},{2,"ml"}], id 2 gives "ml" and id 5 gives "". units must be set first, since the
     * loop reads it without a null check.
     */
    public String getUnitValueForId(int unit) {
        for (WelnoNiaDropDownListItem item : units) {
            if (item.getId().equals(unit)) {
                return item.getValue();
            }
        }
        return "";
    }

    public List<WelnoNiaDropDownListItem> getUnits() {
        return units;
    }

    public void setAllergicMedications(List<WelnoNiaDropDownListItem> allergicMedications) {
        this.allergicMedications = allergicMedications;
    }

    public void setAllergies(WelnoNiaMedicationAllergyInfo allergies) {
        this.allergies = allergies;
    }

    public void setFrequencies(List<WelnoNiaDropDownListItem> frequencies) {
        this.frequencies = frequencies;
    }

    public void setMedicationInfoList(List<WelnoNiaMedicationInfo> medications) {
        this.medicationInfoList = medications;
    }

    public void setUnits(List<WelnoNiaDropDownListItem> units) {
        this.units = units;
    }
}
