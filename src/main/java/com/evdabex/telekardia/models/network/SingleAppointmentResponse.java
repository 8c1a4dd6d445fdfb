/*
 * Response envelope that carries one ScheduledAppointmentInfo under the result key, on top of the
 * fields inherited from TeleKardiaApiCommonResponseInfo.
 */
package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SingleAppointmentResponse extends TeleKardiaApiCommonResponseInfo {


    /**
     * Stays null when the JSON has no result key.
     */
    @Expose
    @SerializedName("result")
    private ScheduledAppointmentInfo result;

    public SingleAppointmentResponse() {
    }

    public ScheduledAppointmentInfo getResult() {
        return result;
    }

    public void setResult(ScheduledAppointmentInfo result) {
        this.result = result;
    }
}
