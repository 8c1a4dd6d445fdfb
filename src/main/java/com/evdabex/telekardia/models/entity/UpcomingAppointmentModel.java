/*
 * Describes one upcoming appointment with an id, raw intake text and start time as Strings, plus a
 * scheduled Date stamp; getters and setters store and return values unchanged.
 */
package com.evdabex.telekardia.models.entity;

import java.util.Date;

public class UpcomingAppointmentModel {
    private String appointment_id;
    private String appointment_intake_json;
    /**
     * The start time is kept as the string supplied, while the scheduled stamp is a Date, so the
     * two can disagree; this class neither derives one from the other nor compares them.
     */
    private String appointment_start_time;
    private Date scheduled_time_stamp;

    public String getAppointment_id() {
        return appointment_id;
    }

    public String getAppointment_intake_json() {
        return appointment_intake_json;
    }

    public String getAppointment_start_time() {
        return appointment_start_time;
    }

    public Date getScheduled_time_stamp() {
        return scheduled_time_stamp;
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

    public void setScheduled_time_stamp(Date scheduled_time_stamp) {
        this.scheduled_time_stamp = scheduled_time_stamp;
    }
}
