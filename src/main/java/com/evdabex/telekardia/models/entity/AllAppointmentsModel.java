/*
 * Plain mutable holder for one appointment as an appointment list shows it: nine String fields,
 * each with a getter and setter that store and return the value unchanged. Nothing is validated,
 * parsed or defaulted, so every field is null until its setter runs. The snake_case fields carry
 * no Gson annotations, unlike the camelCase keys of the network models, so any mapping between the
 * two is done by calling code.
 */
package com.evdabex.telekardia.models.entity;

public class AllAppointmentsModel {
    private String appointment_channel_type;
    private String appointment_id;
    /**
     * Kept as an unparsed string; callers that need its structure must decode it themselves.
     */
    private String appointment_intake_json;
    /**
     * A String rather than a Date, unlike the stamps in the intake models, so sorting or comparing
     * start times needs parsing first.
     */
    private String appointment_start_time;
    private String appointment_status;
    private String appointment_type;
    /**
     * First and last names are separate fields and either may be null; joining them for display is
     * left to callers.
     */
    private String physician_first_name;
    private String physician_last_name;
    private String visit_reason;

    public String getAppointment_channel_type() {
        return appointment_channel_type;
    }

    public String getAppointment_id() {
        return appointment_id;
    }

    public String getAppointment_intake_json() {
        return appointment_intake_json;
    }

    public String getAppointment_start_time() {
        return appointment_start_time;
    }

    public String getAppointment_status() {
        return appointment_status;
    }

    public String getAppointment_type() {
        return appointment_type;
    }

    public String getPhysician_first_name() {
        return physician_first_name;
    }

    public String getPhysician_last_name() {
        return physician_last_name;
    }

    public String getVisit_reason() {
        return visit_reason;
    }

    public void setAppointment_channel_type(String appointment_channel_type) {
        this.appointment_channel_type = appointment_channel_type;
    }

    public void setAppointment_id(String appointment_id) {
        this.appointment_id = appointment_id;
    }

    public void setAppointment_intake_json(String appointment_intake_json) {
        this.appointment_intake_json = appointment_intake_json;
    }

    public void setAppointment_start_time(String appointment_start_time) {
        this.appointment_start_time = appointment_start_time;
    }

    public void setAppointment_status(String appointment_status) {
        this.appointment_status = appointment_status;
    }

    public void setAppointment_type(String appointment_type) {
        this.appointment_type = appointment_type;
    }

    public void setPhysician_first_name(String physician_first_name) {
        this.physician_first_name = physician_first_name;
    }

    public void setPhysician_last_name(String physician_last_name) {
        this.physician_last_name = physician_last_name;
    }

    public void setVisit_reason(String visit_reason) {
        this.visit_reason = visit_reason;
    }
}
