package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Wraps the over-read report under "result". It is null when the key is absent or null, so check
 * it before reading the nested parts.
 */
public class AppointmentOverReadReportResult extends TeleKardiaApiCommonResponseInfo {

    @SerializedName("result")
    @Expose
    private AppointmentOverReadReportInfo result;

    /**
     * No args constructor for use in serialization
     *
     */
    public AppointmentOverReadReportResult() {
    }

    /**
     * @return The result
     */
    public AppointmentOverReadReportInfo getResult() {
        return result;
    }

    /**
     * @param result The result
     */
    public void setResult(AppointmentOverReadReportInfo result) {
        this.result = result;
    }

}
