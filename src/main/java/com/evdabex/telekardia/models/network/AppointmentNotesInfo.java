package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The patient's notes to the cardiologist for one appointment.
 */
public class AppointmentNotesInfo {
    @Expose
    @SerializedName("notes")
    private String notes;

    public AppointmentNotesInfo(String notes) {
        this.notes = notes;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
