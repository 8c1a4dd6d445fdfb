/*
 * Response envelope for an appointment list, adding a result that holds
 * ScheduledAppointmentPatientInfo to the fields inherited from TeleKardiaApiCommonResponseInfo;
 * Gson fills both.
 */
package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ScheduledAppointmentResultInfo extends TeleKardiaApiCommonResponseInfo {
    @Expose
    @SerializedName("result")
    private ScheduledAppointmentPatientInfo result;

    public ScheduledAppointmentResultInfo() {
    }

    public ScheduledAppointmentPatientInfo getResult() {
        return result;
    }

    public void setResult(ScheduledAppointmentPatientInfo result) {
        this.result = result;
    }

}
