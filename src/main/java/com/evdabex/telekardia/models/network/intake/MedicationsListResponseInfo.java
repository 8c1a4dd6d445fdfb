/*
 * Response body for the medication list: shared response fields are inherited, and the "result"
 * array is parsed into WelnoNiaMedicationInfo entries.
 */
package com.evdabex.telekardia.models.network.intake;

import com.evdabex.telekardia.models.network.TeleKardiaApiCommonResponseInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MedicationsListResponseInfo extends TeleKardiaApiCommonResponseInfo {

    @Expose
    @SerializedName("result")
    private List<WelnoNiaMedicationInfo> medicationInfoList;

    /**
     * Returns the list as parsed or set, or null when absent.
     */
    public List<WelnoNiaMedicationInfo> getMedicationInfoList() {
        return medicationInfoList;
    }

    public void setMedicationInfoList(List<WelnoNiaMedicationInfo> medicationInfoList) {
        this.medicationInfoList = medicationInfoList;
    }
}
