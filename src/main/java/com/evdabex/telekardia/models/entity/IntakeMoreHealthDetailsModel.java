/*
 * Holds lifestyle answers as five primitive boolean flags (alcohol, caffeine, drugs, exercise,
 * smoking) beside free-text family history and a Date stamp. The flags use is-prefixed getters and
 * plain setters.
 */
package com.evdabex.telekardia.models.entity;

import java.util.Date;

public class IntakeMoreHealthDetailsModel {
    /**
     * Primitive booleans default to false, so an unset flag reads the same as an explicit no; only
     * the String and Date fields can be null to show a missing value.
     */
    private boolean alcohol;
    private boolean caffeine;
    private boolean drugs;
    private boolean exercise;
    private String familyHistoryDetails;
    /**
     * Unlike the health-details model, this class does not implement Serializable, so it cannot go
     * through Java serialization as it stands.
     */
    private Date mhd_time_stamp;
    private boolean smoking;

    public String getFamilyHistoryDetails() {
        return familyHistoryDetails;
    }

    public Date getMhd_time_stamp() {
        return mhd_time_stamp;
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

    public void setMhd_time_stamp(Date mhd_time_stamp) {
        this.mhd_time_stamp = mhd_time_stamp;
    }

    public void setSmoking(boolean smoking) {
        this.smoking = smoking;
    }
}
