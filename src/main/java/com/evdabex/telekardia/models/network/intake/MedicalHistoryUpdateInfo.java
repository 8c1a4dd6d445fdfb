/*
 * Update entry for one medical-history item: the inherited id and selected flag, plus free text
 * under "otherValue".
 */
package com.evdabex.telekardia.models.network.intake;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MedicalHistoryUpdateInfo extends HealthDetailsUpdateBaseInfo {
    @Expose
    @SerializedName("otherValue")
    private String otherValue;

    public MedicalHistoryUpdateInfo() {
        super();
    }
    public String getOtherValue() {
        return otherValue;
    }

    public void setOtherValue(String otherValue) {
        this.otherValue = otherValue;
    }

    /**
     * otherValue stays null here, so Gson leaves the key out by default.
     */
    public MedicalHistoryUpdateInfo(String id, Boolean isSelected) {
        super(id, isSelected);

    }

    public MedicalHistoryUpdateInfo(String id, Boolean isSelected, String otherValue) {
        super(id, isSelected);
        this.otherValue = otherValue;
    }
}
