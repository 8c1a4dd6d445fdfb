/*
 * Response body for the state list: shared response fields are inherited, and the "result" array
 * is parsed into WelnoNiaStateInfo entries.
 */
package com.evdabex.telekardia.models.network.intake;

import com.evdabex.telekardia.models.network.TeleKardiaApiCommonResponseInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StateListResponseInfo extends TeleKardiaApiCommonResponseInfo {

    @Expose
    @SerializedName("result")
    private List<WelnoNiaStateInfo> stateInfoList;

    /**
     * Returns the list as parsed or set, or null.
     */
    public List<WelnoNiaStateInfo> getStateInfoList() {
        return stateInfoList;
    }

    public void setStateInfoList(List<WelnoNiaStateInfo> stateInfoList) {
        this.stateInfoList = stateInfoList;
    }
}
