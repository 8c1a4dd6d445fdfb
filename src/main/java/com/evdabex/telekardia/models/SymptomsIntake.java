/*
 * Holds a symptom checklist as independent yes/no flags, along with a free-text entry for other
 * symptoms and a free-text reason for the visit. Getters and setters only read or assign single
 * fields, so nothing is derived or checked across fields. A new instance reports false for each
 * symptom and null for both strings.
 */
package com.evdabex.telekardia.models;

public class SymptomsIntake {
    /**
     * othersInfo pairs with this flag by name only, and no code links them. othersInfo may
     * therefore be non-null while others is false.
     */
    private boolean others;
    private String othersInfo;
    private boolean shortnessOfBreath;
    private boolean fatigueOrWeakness;
    private boolean chestPain;
    private boolean congestion;
    private boolean palpitations;
    private boolean flutteringSensation;
    private boolean fever;
    private boolean lossOfAppetite;
    private boolean sweating;
    private boolean swelling;
    /**
     * Unlike the other fields, this one starts with a capital letter, yet its accessors are still
     * named getReasonForVisit and setReasonForVisit.
     */
    private String ReasonForVisit;

    public SymptomsIntake() {
    }

    public String getOthersInfo() {
        return othersInfo;
    }

    public String getReasonForVisit() {
        return ReasonForVisit;
    }

    public boolean isChestPain() {
        return chestPain;
    }

    public boolean isCongestion() {
        return congestion;
    }

    public boolean isFatigueOrWeakness() {
        return fatigueOrWeakness;
    }

    public boolean isFever() {
        return fever;
    }

    public boolean isFlutteringSensation() {
        return flutteringSensation;
    }

    public boolean isLossOfAppetite() {
        return lossOfAppetite;
    }

    public boolean isOthers() {
        return others;
    }

    public boolean isPalpitations() {
        return palpitations;
    }

    public boolean isShortnessOfBreath() {
        return shortnessOfBreath;
    }

    public boolean isSweating() {
        return sweating;
    }

    public boolean isSwelling() {
        return swelling;
    }

    public void setChestPain(boolean chestPain) {
        this.chestPain = chestPain;
    }

    public void setCongestion(boolean congestion) {
        this.congestion = congestion;
    }

    public void setFatigueOrWeakness(boolean fatigueOrWeakness) {
        this.fatigueOrWeakness = fatigueOrWeakness;
    }

    public void setFever(boolean fever) {
        this.fever = fever;
    }

    public void setFlutteringSensation(boolean flutteringSensation) {
        this.flutteringSensation = flutteringSensation;
    }

    public void setLossOfAppetite(boolean lossOfAppetite) {
        this.lossOfAppetite = lossOfAppetite;
    }

    public void setOthers(boolean others) {
        this.others = others;
    }

    /**
     * Stores the text as given, including null.
     */
    public void setOthersInfo(String othersInfo) {
        this.othersInfo = othersInfo;
    }

    public void setPalpitations(boolean palpitations) {
        this.palpitations = palpitations;
    }

    /**
     * No this. prefix is needed here because the parameter reasonForVisit differs from the field
     * ReasonForVisit in case, so the bare name on the left resolves to the field.
     */
    public void setReasonForVisit(String reasonForVisit) {
        ReasonForVisit = reasonForVisit;
    }

    public void setShortnessOfBreath(boolean shortnessOfBreath) {
        this.shortnessOfBreath = shortnessOfBreath;
    }

    public void setSweating(boolean sweating) {
        this.sweating = sweating;
    }

    public void setSwelling(boolean swelling) {
        this.swelling = swelling;
    }
}
