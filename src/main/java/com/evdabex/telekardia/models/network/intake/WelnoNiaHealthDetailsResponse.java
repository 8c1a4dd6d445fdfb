/*
 * Response wrapper whose JSON "result" object maps to the health details, while the other common
 * response fields come from TeleKardiaApiCommonResponseInfo.
 */
package com.evdabex.telekardia.models.network.intake;

import com.evdabex.telekardia.models.network.TeleKardiaApiCommonResponseInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WelnoNiaHealthDetailsResponse extends TeleKardiaApiCommonResponseInfo {
    @Expose
    @SerializedName("result")
    private WelnoNiaHealthDetailsInfo healthDetailsInfo;

    public WelnoNiaHealthDetailsResponse() {

    }

    /**
     * Null when the response carries no "result" key.
     */
    public WelnoNiaHealthDetailsInfo getHealthDetailsInfo() {
        return healthDetailsInfo;
    }

    public void setHealthDetailsInfo(WelnoNiaHealthDetailsInfo healthDetailsInfo) {
        this.healthDetailsInfo = healthDetailsInfo;
    }
}
