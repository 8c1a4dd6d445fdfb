/*
 * Response body for the symptom list: shared response fields are inherited, and the "result" array
 * is parsed into WelnoNiaSymptomInfo entries.
 */
package com.evdabex.telekardia.models.network.intake;

import com.evdabex.telekardia.models.network.TeleKardiaApiCommonResponseInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SymptomListResponseInfo extends TeleKardiaApiCommonResponseInfo {
    @Expose
    @SerializedName("result")
    private List<WelnoNiaSymptomInfo> symptomInfoList;

    /**
     * Returns the list as parsed or set, or null when "result" was absent.
     */
    public List<WelnoNiaSymptomInfo> getSymptomInfoList() {
        return symptomInfoList;
    }

    public void setSymptomInfoList(List<WelnoNiaSymptomInfo> symptomInfoList) {
        this.symptomInfoList = symptomInfoList;
    }
}
