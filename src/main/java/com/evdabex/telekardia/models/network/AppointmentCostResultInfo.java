package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Declares its own success flag instead of extending TeleKardiaApiCommonResponseInfo. The flag is
 * a Boolean, so a missing key gives null, and unboxing that null throws NullPointerException.
 */
public class AppointmentCostResultInfo {

    @SerializedName("result")
    @Expose
    private AppointmentCostInfo result;
    @SerializedName("success")
    @Expose
    private Boolean success;

    /**
     * No args constructor for use in serialization
     *
     */
    public AppointmentCostResultInfo() {
    }

    /**
     * @return The result
     */
    public AppointmentCostInfo getResult() {
        return result;
    }

    /**
     * @param result The result
     */
    public void setResult(AppointmentCostInfo result) {
        this.result = result;
    }

    /**
     * @return The success
     */
    public Boolean getSuccess() {
        return success;
    }

    /**
     * @param success The success
     */
    public void setSuccess(Boolean success) {
        this.success = success;
    }

}
