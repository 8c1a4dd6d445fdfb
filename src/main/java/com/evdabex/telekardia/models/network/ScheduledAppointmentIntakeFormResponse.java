/*
 * Holds the submitted intake form of one appointment as Gson maps it from JSON, with getters and
 * setters and no logic of its own. The form body arrives as one string under the data key and is
 * kept unparsed. ScheduledAppointmentInfo carries one of these in its intakeFormResponse field.
 */
package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ScheduledAppointmentIntakeFormResponse implements Serializable, Cloneable {

    /**
     * Filled from the JSON key id and exposed through getIntakeFormId.
     */
    @Expose
    @SerializedName("id")
    private String intakeFormId;
    @Expose
    @SerializedName("appointmentId")
    private String appointmentId;
    @Expose
    @SerializedName("submittedDate")
    private String submittedDate;
    /**
     * Raw text of the form body; nothing in this class parses it.
     */
    @Expose
    @SerializedName("data")
    private String data;

    public ScheduledAppointmentIntakeFormResponse() {
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    public String getData() {
        return data;
    }

    public String getIntakeFormId() {
        return intakeFormId;
    }

    public String getSubmittedDate() {
        return submittedDate;
    }

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setIntakeFormId(String intakeFormId) {
        this.intakeFormId = intakeFormId;
    }

    public void setSubmittedDate(String submittedDate) {
        this.submittedDate = submittedDate;
    }
}
