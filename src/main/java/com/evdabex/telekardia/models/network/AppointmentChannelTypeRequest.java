/*
 * Request body with one Integer sent under appointmentChannelType; as a wrapper it can be null,
 * and Gson by default leaves null fields out of the JSON.
 */
package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppointmentChannelTypeRequest {
    @SerializedName("appointmentChannelType")
    @Expose
    private Integer appointmentChannelType;

    public Integer getAppointmentChannelType() {
        return appointmentChannelType;
    }

    public void setAppointmentChannelType(Integer appointmentChannelType) {
        this.appointmentChannelType = appointmentChannelType;
    }
}
