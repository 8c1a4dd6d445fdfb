/*
 * Mutable holder of three free-text intake answers (allergies, medical history and surgeries) with
 * no validation; each stays null until its setter runs.
 */
package com.evdabex.telekardia.models;

public class HealthDetailsIntake {

    private String allergyDetails;

    private String medicalHistory;

    private String surgeryDetails;

    public String getAllergyDetails() {
        return allergyDetails;
    }

    public String getMedicalHistory() {
        return medicalHistory;
    }

    public String getSurgeryDetails() {
        return surgeryDetails;
    }

    public void setAllergyDetails(String allergyDetails) {
        this.allergyDetails = allergyDetails;
    }

    public void setMedicalHistory(String medicalHistory) {
        this.medicalHistory = medicalHistory;
    }

    public void setSurgeryDetails(String surgeryDetails) {
        this.surgeryDetails = surgeryDetails;
    }
}
