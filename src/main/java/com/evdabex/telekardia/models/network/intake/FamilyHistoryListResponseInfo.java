/*
 * Response body for the family-history list: the shared response fields come from
 * TeleKardiaApiCommonResponseInfo, and the "result" array is parsed into WelnoNiaFamilyHistoryInfo
 * entries.
 */
package com.evdabex.telekardia.models.network.intake;

import com.evdabex.telekardia.models.network.TeleKardiaApiCommonResponseInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FamilyHistoryListResponseInfo extends TeleKardiaApiCommonResponseInfo {

    @Expose
    @SerializedName("result")
    private List<WelnoNiaFamilyHistoryInfo> familyHistoryInfoList;

    /**
     * Returns the list exactly as parsed or set, or null when "result" was absent.
     */
    public List<WelnoNiaFamilyHistoryInfo> getFamilyHistoryInfoList() {
        return familyHistoryInfoList;
    }

    public void setFamilyHistoryInfoList(List<WelnoNiaFamilyHistoryInfo> familyHistoryInfoList) {
        this.familyHistoryInfoList = familyHistoryInfoList;
    }
}
