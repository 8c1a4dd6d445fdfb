/*
 * Mutable intake record of family medical history, with one boolean per condition plus free text
 * naming who has a bleeding tendency. Every boolean starts false and the text starts null, so an
 * untouched instance reads as no family history at all. Each accessor only reads or writes its own
 * field, and nothing keeps the flags and the text consistent with each other.
 */
package com.evdabex.telekardia.models;

public class FamilyHistoryIntake {
    /**
     * Paired with bleedingWho only by meaning; setting this to false does not clear the text.
     */
    private boolean bleeding_tendency;
    /**
     * The only non-boolean answer, and it may stay null even while bleeding_tendency is true,
     * because no setter fills or checks it.
     */
    private String bleedingWho;
    private boolean blood_clots;
    /**
     * The fh_ flags are independent of each other, so any combination, including all true or all
     * false, is a valid state here.
     */
    private boolean fh_cancer;
    private boolean fh_diabetes;
    private boolean fh_heart_attack;
    private boolean fh_heart_disease;
    private boolean fh_heart_failure;
    private boolean fh_high_blood_pressure;
    private boolean fh_high_cholesterol;
    private boolean fh_kidney_disease;
    private boolean fh_liver_disease;
    private boolean fh_migraine_headaches;
    private boolean fh_stroke;
    private boolean fh_sudden_death;
    private boolean fh_tuberculosis;

    /**
     * May return null when the question was never answered; callers that display it should handle
     * that case.
     */
    public String getBleedingWho() {
        return bleedingWho;
    }

    /**
     * Accessor names keep the underscores of their fields, so each getter and setter pair matches
     * its field name exactly, for example isFh_cancer with fh_cancer.
     */
    public boolean isBleeding_tendency() {
        return bleeding_tendency;
    }

    public boolean isBlood_clots() {
        return blood_clots;
    }

    public boolean isFh_cancer() {
        return fh_cancer;
    }

    public boolean isFh_diabetes() {
        return fh_diabetes;
    }

    public boolean isFh_heart_attack() {
        return fh_heart_attack;
    }

    public boolean isFh_heart_disease() {
        return fh_heart_disease;
    }

    public boolean isFh_heart_failure() {
        return fh_heart_failure;
    }

    public boolean isFh_high_blood_pressure() {
        return fh_high_blood_pressure;
    }

    public boolean isFh_high_cholesterol() {
        return fh_high_cholesterol;
    }

    public boolean isFh_kidney_disease() {
        return fh_kidney_disease;
    }

    public boolean isFh_liver_disease() {
        return fh_liver_disease;
    }

    public boolean isFh_migraine_headaches() {
        return fh_migraine_headaches;
    }

    public boolean isFh_stroke() {
        return fh_stroke;
    }

    public boolean isFh_sudden_death() {
        return fh_sudden_death;
    }

    public boolean isFh_tuberculosis() {
        return fh_tuberculosis;
    }

    /**
     * Stores the text as given, with no trimming, so an empty or whitespace-only string is kept
     * distinct from null.
     */
    public void setBleedingWho(String bleedingWho) {
        this.bleedingWho = bleedingWho;
    }

    public void setBleeding_tendency(boolean bleeding_tendency) {
        this.bleeding_tendency = bleeding_tendency;
    }

    public void setBlood_clots(boolean blood_clots) {
        this.blood_clots = blood_clots;
    }

    public void setFh_cancer(boolean fh_cancer) {
        this.fh_cancer = fh_cancer;
    }

    public void setFh_diabetes(boolean fh_diabetes) {
        this.fh_diabetes = fh_diabetes;
    }

    public void setFh_heart_attack(boolean fh_heart_attack) {
        this.fh_heart_attack = fh_heart_attack;
    }

    public void setFh_heart_disease(boolean fh_heart_disease) {
        this.fh_heart_disease = fh_heart_disease;
    }

    public void setFh_heart_failure(boolean fh_heart_failure) {
        this.fh_heart_failure = fh_heart_failure;
    }

    public void setFh_high_blood_pressure(boolean fh_high_blood_pressure) {
        this.fh_high_blood_pressure = fh_high_blood_pressure;
    }

    public void setFh_high_cholesterol(boolean fh_high_cholesterol) {
        this.fh_high_cholesterol = fh_high_cholesterol;
    }

    public void setFh_kidney_disease(boolean fh_kidney_disease) {
        this.fh_kidney_disease = fh_kidney_disease;
    }

    public void setFh_liver_disease(boolean fh_liver_disease) {
        this.fh_liver_disease = fh_liver_disease;
    }

    public void setFh_migraine_headaches(boolean fh_migraine_headaches) {
        this.fh_migraine_headaches = fh_migraine_headaches;
    }

    public void setFh_stroke(boolean fh_stroke) {
        this.fh_stroke = fh_stroke;
    }

    public void setFh_sudden_death(boolean fh_sudden_death) {
        this.fh_sudden_death = fh_sudden_death;
    }

    public void setFh_tuberculosis(boolean fh_tuberculosis) {
        this.fh_tuberculosis = fh_tuberculosis;
    }
}
