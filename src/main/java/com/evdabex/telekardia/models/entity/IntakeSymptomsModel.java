package com.evdabex.telekardia.models.entity;

import java.io.Serializable;

/**
 * A row of the intake_symptoms table: a symptom the patient entered, with its severity and
 * duration. An id of 0 lets the database assign one.
 */
public class IntakeSymptomsModel implements Serializable {
    private int id;
    private String title;
    private String severity;
    private String duration;

    public String getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    public String getSeverity() {
        return severity;
    }

    public String getTitle() {
        return title;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
