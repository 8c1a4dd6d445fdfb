/*
 * Response body for the medical-history list: shared response fields are inherited, and the
 * "result" array is parsed into WelnoNiaMedicalHistoryInfo entries.
 */
package com.evdabex.telekardia.models.network.intake;

import com.evdabex.telekardia.models.network.TeleKardiaApiCommonResponseInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MedicalHistoryListResponseInfo extends TeleKardiaApiCommonResponseInfo {
    @Expose
    @SerializedName("result")
    private List<WelnoNiaMedicalHistoryInfo> medicalHistoryInfoList;

    /**
     * Returns the list as parsed or set, or null when "result" was absent.
     */
    public List<WelnoNiaMedicalHistoryInfo> getMedicalHistoryInfoList() {
        return medicalHistoryInfoList;
    }

    public void setMedicalHistoryInfoList(List<WelnoNiaMedicalHistoryInfo> medicalHistoryInfoList) {
        this.medicalHistoryInfoList = medicalHistoryInfoList;
    }
}
