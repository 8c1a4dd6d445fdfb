/*
 * Holds one set of medical-history answers as independent yes/no flags for individual conditions,
 * plus one free-text field, behind a public no-argument constructor and a plain getter and setter
 * for each field. Each setter only assigns its own field and each getter only returns it, so no
 * method depends on another and calls may come in any order. A freshly built instance reports
 * false for every condition and null for the details text until a setter runs. Nothing here
 * validates input or ties the flags to one another, so any combination of values can be stored.
 */
package com.evdabex.telekardia.models;

public class MedicalHistoryIntake {
    /**
     * Free-text companion to anyOtherArrhythmia, but the class does not link the two. Text can be
     * present while the flag is false, or null while it is true, so readers must check both.
     */
    private String anyOtherArrhythmiaDetails;
    private boolean anyOtherArrhythmia;
    /**
     * This and the remaining booleans default to false. A false value therefore cannot tell an
     * answered "no" apart from a condition that was never set.
     */
    private boolean argina;
    private boolean arthritis;
    private boolean asthma;
    private boolean atrialFibrillation;
    private boolean bleedingProblem;
    private boolean cancer;
    private boolean cardiomyopathy;
    private boolean congestiveHeartFailure;
    private boolean coronaryHeartDisease;
    private boolean diabetesMellitus;
    private boolean heartAttack;
    private boolean heartMurmur;
    /**
     * From here several fields use underscores, and their accessors carry the same spelling
     * (isHigh_blood_pressure, setHigh_blood_pressure), so callers must reference these exact
     * names.
     */
    private boolean high_blood_pressure;
    private boolean high_cholesterol;
    private boolean hiv;
    private boolean irregularHeartBeat;
    private boolean kidney_problems;
    private boolean long_qt_syndrome;
    /**
     * Only a flag: unlike anyOtherArrhythmia, there is no text field in this class to describe the
     * other issues.
     */
    private boolean others_health_issues;
    private boolean paceMaker;
    private boolean stroke_tia;
    private boolean thyroid_problem;
    private boolean valveDisease;

    /**
     * Leaves every field at its Java default: false for the flags and null for
     * anyOtherArrhythmiaDetails.
     */
    public MedicalHistoryIntake() {
    }

    /**
     * Returns null when the details setter was never called or was last passed null.
     */
    public String getAnyOtherArrhythmiaDetails() {
        return anyOtherArrhythmiaDetails;
    }

    public boolean isAnyOtherArrhythmia() {
        return anyOtherArrhythmia;
    }

    public boolean isArgina() {
        return argina;
    }

    public boolean isArthritis() {
        return arthritis;
    }

    public boolean isAsthma() {
        return asthma;
    }

    public boolean isAtrialFibrillation() {
        return atrialFibrillation;
    }

    public boolean isBleedingProblem() {
        return bleedingProblem;
    }

    public boolean isCancer() {
        return cancer;
    }

    public boolean isCardiomyopathy() {
        return cardiomyopathy;
    }

    public boolean isCongestiveHeartFailure() {
        return congestiveHeartFailure;
    }

    public boolean isCoronaryHeartDisease() {
        return coronaryHeartDisease;
    }

    public boolean isDiabetesMellitus() {
        return diabetesMellitus;
    }

    public boolean isHeartAttack() {
        return heartAttack;
    }

    public boolean isHeartMurmur() {
        return heartMurmur;
    }

    /**
     * Returns exactly what setHigh_blood_pressure last stored; no getter in this class derives or
     * combines values.
     */
    public boolean isHigh_blood_pressure() {
        return high_blood_pressure;
    }

    public boolean isHigh_cholesterol() {
        return high_cholesterol;
    }

    public boolean isHiv() {
        return hiv;
    }

    public boolean isIrregularHeartBeat() {
        return irregularHeartBeat;
    }

    public boolean isKidney_problems() {
        return kidney_problems;
    }

    public boolean isLong_qt_syndrome() {
        return long_qt_syndrome;
    }

    public boolean isOthers_health_issues() {
        return others_health_issues;
    }

    public boolean isPaceMaker() {
        return paceMaker;
    }

    public boolean isStroke_tia() {
        return stroke_tia;
    }

    public boolean isThyroid_problem() {
        return thyroid_problem;
    }

    public boolean isValveDisease() {
        return valveDisease;
    }

    public void setAnyOtherArrhythmia(boolean anyOtherArrhythmia) {
        this.anyOtherArrhythmia = anyOtherArrhythmia;
    }

    /**
     * Stores the reference as given, including null or empty text; no trimming or length check is
     * applied.
     */
    public void setAnyOtherArrhythmiaDetails(String anyOtherArrhythmiaDetails) {
        this.anyOtherArrhythmiaDetails = anyOtherArrhythmiaDetails;
    }

    /**
     * Like every boolean setter here, this is a plain overwrite: calling it twice keeps only the
     * last value, and no other setter clears a true value.
     */
    public void setArgina(boolean argina) {
        this.argina = argina;
    }

    public void setArthritis(boolean arthritis) {
        this.arthritis = arthritis;
    }

    public void setAsthma(boolean asthma) {
        this.asthma = asthma;
    }

    public void setAtrialFibrillation(boolean atrialFibrillation) {
        this.atrialFibrillation = atrialFibrillation;
    }

    public void setBleedingProblem(boolean bleedingProblem) {
        this.bleedingProblem = bleedingProblem;
    }

    public void setCancer(boolean cancer) {
        this.cancer = cancer;
    }

    public void setCardiomyopathy(boolean cardiomyopathy) {
        this.cardiomyopathy = cardiomyopathy;
    }

    public void setCongestiveHeartFailure(boolean congestiveHeartFailure) {
        this.congestiveHeartFailure = congestiveHeartFailure;
    }

    public void setCoronaryHeartDisease(boolean coronaryHeartDisease) {
        this.coronaryHeartDisease = coronaryHeartDisease;
    }

    public void setDiabetesMellitus(boolean diabetesMellitus) {
        this.diabetesMellitus = diabetesMellitus;
    }

    public void setHeartAttack(boolean heartAttack) {
        this.heartAttack = heartAttack;
    }

    public void setHeartMurmur(boolean heartMurmur) {
        this.heartMurmur = heartMurmur;
    }

    public void setHigh_blood_pressure(boolean high_blood_pressure) {
        this.high_blood_pressure = high_blood_pressure;
    }

    public void setHigh_cholesterol(boolean high_cholesterol) {
        this.high_cholesterol = high_cholesterol;
    }

    public void setHiv(boolean hiv) {
        this.hiv = hiv;
    }

    public void setIrregularHeartBeat(boolean irregularHeartBeat) {
        this.irregularHeartBeat = irregularHeartBeat;
    }

    public void setKidney_problems(boolean kidney_problems) {
        this.kidney_problems = kidney_problems;
    }

    public void setLong_qt_syndrome(boolean long_qt_syndrome) {
        this.long_qt_syndrome = long_qt_syndrome;
    }

    public void setOthers_health_issues(boolean others_health_issues) {
        this.others_health_issues = others_health_issues;
    }

    public void setPaceMaker(boolean paceMaker) {
        this.paceMaker = paceMaker;
    }

    public void setStroke_tia(boolean stroke_tia) {
        this.stroke_tia = stroke_tia;
    }

    public void setThyroid_problem(boolean thyroid_problem) {
        this.thyroid_problem = thyroid_problem;
    }

    public void setValveDisease(boolean valveDisease) {
        this.valveDisease = valveDisease;
    }
}
