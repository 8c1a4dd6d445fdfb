package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Wraps the encounter summary under "result". It is null when the key is missing, so callers must
 * check it before descending into it.
 */
public class AppointmentPostEncounterSummaryResult extends TeleKardiaApiCommonResponseInfo {

    @SerializedName("result")
    @Expose
    private AppointmentPostEncounterSummary result;

    /**
     * No args constructor for use in serialization
     *
     */
    public AppointmentPostEncounterSummaryResult() {
    }

    /**
     * @return The result
     */
    public AppointmentPostEncounterSummary getResult() {
        return result;
    }

    /**
     * @param result The result
     */
    public void setResult(AppointmentPostEncounterSummary result) {
        this.result = result;
    }

}
