/*
 * Holds lifestyle yes/no answers for exercise, alcohol, drugs, smoking and caffeine, plus
 * free-text family history. Each value sits behind a plain getter and setter with no validation or
 * cross-field logic. A new instance has every flag false and the text null.
 */
package com.evdabex.telekardia.models;

public class MoreAdditionalHealthDetailsIntake {

    /**
     * Not tied to any flag in this class; null means it was never set or was set to null.
     */
    private String familyHistoryDetails;
    private boolean exercise;
    private boolean alcohol;
    private boolean drugs;
    private boolean smoking;
    private boolean caffeine;

    public MoreAdditionalHealthDetailsIntake() {
    }

    public String getFamilyHistoryDetails() {
        return familyHistoryDetails;
    }

    public boolean isAlcohol() {
        return alcohol;
    }

    public boolean isCaffeine() {
        return caffeine;
    }

    public boolean isDrugs() {
        return drugs;
    }

    public boolean isExercise() {
        return exercise;
    }

    public boolean isSmoking() {
        return smoking;
    }

    public void setAlcohol(boolean alcohol) {
        this.alcohol = alcohol;
    }

    public void setCaffeine(boolean caffeine) {
        this.caffeine = caffeine;
    }

    public void setDrugs(boolean drugs) {
        this.drugs = drugs;
    }

    public void setExercise(boolean exercise) {
        this.exercise = exercise;
    }

    public void setFamilyHistoryDetails(String familyHistoryDetails) {
        this.familyHistoryDetails = familyHistoryDetails;
    }

    public void setSmoking(boolean smoking) {
        this.smoking = smoking;
    }
}
