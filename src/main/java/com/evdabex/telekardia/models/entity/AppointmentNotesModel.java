/*
 * Pairs an appointment id with its notes text in two String fields whose getters and setters pass
 * values through unchanged; both start null.
 */
package com.evdabex.telekardia.models.entity;

public class AppointmentNotesModel {
    private String appointment_id;
    private String notes;

    public String getAppointment_id() {
        return appointment_id;
    }

    public String getNotes() {
        return notes;
    }

    public void setAppointment_id(String appointment_id) {
        this.appointment_id = appointment_id;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
