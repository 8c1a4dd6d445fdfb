/*
 * Pairs two yes/no answers, allergies and surgeries, each with a free-text details field. The
 * accessors only read and write fields, and a new instance holds false for both flags and null for
 * both texts.
 */
package com.evdabex.telekardia.models;

public class MoreHealthDetailsIntake {
    /**
     * No code keeps a details field consistent with its flag, so details may be set while the flag
     * is false.
     */
    private String allergies_details;
    private boolean allergies;

    private String surgeries_details;
    private boolean surgeries;

    public MoreHealthDetailsIntake() {
    }

    public String getAllergies_details() {
        return allergies_details;
    }

    public String getSurgeries_details() {
        return surgeries_details;
    }

    public boolean isAllergies() {
        return allergies;
    }

    public boolean isSurgeries() {
        return surgeries;
    }

    public void setAllergies(boolean allergies) {
        this.allergies = allergies;
    }

    public void setAllergies_details(String allergies_details) {
        this.allergies_details = allergies_details;
    }

    public void setSurgeries(boolean surgeries) {
        this.surgeries = surgeries;
    }

    public void setSurgeries_details(String surgeries_details) {
        this.surgeries_details = surgeries_details;
    }
}
