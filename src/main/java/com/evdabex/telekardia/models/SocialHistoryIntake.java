/*
 * Holds social-history answers: five yes/no habits, and for some of them free-text quantity and
 * frequency fields. Every accessor is a plain field read or write, so state changes only through
 * the setters, and the setters may be called in any order. A new instance has all flags false and
 * all text null.
 */
package com.evdabex.telekardia.models;

public class SocialHistoryIntake {
    /**
     * Quantity and frequency are free text, not numbers. Nothing parses or bounds them, and they
     * stay as stored even when the matching flag is false.
     */
    private String smoking_quantity;
    private String smoking_frequency;
    private String caffeine_quantity;
    private String caffeine_frequency;
    private String alcohol_quantity;
    private String alcohol_frequency;
    /**
     * Exercise has only a frequency, and drugs has neither a quantity nor a frequency, so a drugs
     * answer is the flag alone.
     */
    private String exercise_frequency;
    private boolean smoking;
    private boolean drugs;
    private boolean caffeine;
    private boolean alcohol;
    private boolean exercise;

    public SocialHistoryIntake() {
    }

    public String getAlcohol_frequency() {
        return alcohol_frequency;
    }

    public String getAlcohol_quantity() {
        return alcohol_quantity;
    }

    public String getCaffeine_frequency() {
        return caffeine_frequency;
    }

    public String getCaffeine_quantity() {
        return caffeine_quantity;
    }

    public String getExercise_frequency() {
        return exercise_frequency;
    }

    public String getSmoking_frequency() {
        return smoking_frequency;
    }

    public String getSmoking_quantity() {
        return smoking_quantity;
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

    /**
     * Setting a flag to false does not clear its quantity or frequency text, so callers that reuse
     * an instance must clear those themselves.
     */
    public void setAlcohol(boolean alcohol) {
        this.alcohol = alcohol;
    }

    public void setAlcohol_frequency(String alcohol_frequency) {
        this.alcohol_frequency = alcohol_frequency;
    }

    public void setAlcohol_quantity(String alcohol_quantity) {
        this.alcohol_quantity = alcohol_quantity;
    }

    public void setCaffeine(boolean caffeine) {
        this.caffeine = caffeine;
    }

    public void setCaffeine_frequency(String caffeine_frequency) {
        this.caffeine_frequency = caffeine_frequency;
    }

    public void setCaffeine_quantity(String caffeine_quantity) {
        this.caffeine_quantity = caffeine_quantity;
    }

    public void setDrugs(boolean drugs) {
        this.drugs = drugs;
    }

    public void setExercise(boolean exercise) {
        this.exercise = exercise;
    }

    public void setExercise_frequency(String exercise_frequency) {
        this.exercise_frequency = exercise_frequency;
    }

    public void setSmoking(boolean smoking) {
        this.smoking = smoking;
    }

    public void setSmoking_frequency(String smoking_frequency) {
        this.smoking_frequency = smoking_frequency;
    }

    public void setSmoking_quantity(String smoking_quantity) {
        this.smoking_quantity = smoking_quantity;
    }
}
