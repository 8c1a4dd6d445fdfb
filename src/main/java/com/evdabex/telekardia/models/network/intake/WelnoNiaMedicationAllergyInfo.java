/*
 * Patient's medication allergy answer, a free-text reaction with a list of integer medication ids.
 * WelnoNiaMedicationsListInfo carries it under "allergies", and the update request sends it along
 * with the medication entries.
 */
package com.evdabex.telekardia.models.network.intake;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WelnoNiaMedicationAllergyInfo {
    @Expose
    @SerializedName("reaction")
    private String reaction;

    @Expose
    @SerializedName("medications")
    private List<Integer> medications;

    public WelnoNiaMedicationAllergyInfo() {
    }

    public List<Integer> getMedications() {
        return medications;
    }

    public String getReaction() {
        return reaction;
    }

    public void setMedications(List<Integer> medications) {
        this.medications = medications;
    }

    public void setReaction(String reaction) {
        this.reaction = reaction;
    }

    /**
     * Keeps the list reference as given, so later changes to the caller's list show here.
     */
    public WelnoNiaMedicationAllergyInfo(String reaction, List<Integer> medications) {
        this.reaction = reaction;
        this.medications = medications;
    }
}
