/*
 * Response wrapper that adds an AppointmentNotesInfo result to the fields inherited from
 * TeleKardiaApiCommonResponseInfo; result is null when the JSON has no result key.
 */
package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppointmentNotesResponse extends TeleKardiaApiCommonResponseInfo{
    @SerializedName("result")
    @Expose
    private AppointmentNotesInfo result;

    public AppointmentNotesInfo getResult() {
        return result;
    }

    public void setResult(AppointmentNotesInfo result) {
        this.result = result;
    }
}
