/*
 * Describes one reported symptom as four strings (name, duration, severity and timestamp) with
 * plain accessors. The class is Serializable, so instances can be written with Java object
 * serialization.
 */
package com.evdabex.telekardia.models;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding or renaming a
 * field changes that value, and data serialized with the earlier shape will not load.
 */
public class SymptomsIntakeNew implements Serializable {

    private String symptomName;
    private String symptomDuration;
    private String symptomSeverity;
    /**
     * Kept as text; no parsing or format check happens here.
     */
    private String symptomsTimeStamp;

    public SymptomsIntakeNew() {
    }

    public String getSymptomDuration() {
        return symptomDuration;
    }

    public String getSymptomName() {
        return symptomName;
    }

    public String getSymptomSeverity() {
        return symptomSeverity;
    }

    public String getSymptomsTimeStamp() {
        return symptomsTimeStamp;
    }

    public void setSymptomDuration(String symptomDuration) {
        this.symptomDuration = symptomDuration;
    }

    public void setSymptomName(String symptomName) {
        this.symptomName = symptomName;
    }

    public void setSymptomSeverity(String symptomSeverity) {
        this.symptomSeverity = symptomSeverity;
    }

    public void setSymptomsTimeStamp(String symptomsTimeStamp) {
        this.symptomsTimeStamp = symptomsTimeStamp;
    }
}
