/*
 * Holds free-text allergy, medical and surgery details plus a Date stamp, with plain getters and
 * setters and no checks. It implements Serializable, and String and Date are both serializable, so
 * all four fields go along when an instance is written through Java serialization.
 */
package com.evdabex.telekardia.models.entity;

import java.io.Serializable;
import java.util.Date;

public class IntakeHealthDetailsModel implements Serializable {
    private String allergiesDetails;
    /**
     * Callers can convert this stamp to and from epoch milliseconds with DateConverter, which maps
     * null to null in both directions.
     */
    private Date hd_time_stamp;
    private String medicalDetails;
    private String surgeriesDetails;

    public String getAllergiesDetails() {
        return allergiesDetails;
    }

    public Date getHd_time_stamp() {
        return hd_time_stamp;
    }

    public String getMedicalDetails() {
        return medicalDetails;
    }

    public String getSurgeriesDetails() {
        return surgeriesDetails;
    }

    public void setAllergiesDetails(String allergiesDetails) {
        this.allergiesDetails = allergiesDetails;
    }

    public void setHd_time_stamp(Date hd_time_stamp) {
        this.hd_time_stamp = hd_time_stamp;
    }

    public void setMedicalDetails(String medicalDetails) {
        this.medicalDetails = medicalDetails;
    }

    public void setSurgeriesDetails(String surgeriesDetails) {
        this.surgeriesDetails = surgeriesDetails;
    }
}
