/*
 * Update entry for one surgical-history item: the inherited id and selected flag, plus a surgery
 * date string and free text under "otherValue". The date is stored exactly as the caller passes
 * it, with no parsing or formatting.
 */
package com.evdabex.telekardia.models.network.intake;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SurgicalHistoryUpdateInfo extends HealthDetailsUpdateBaseInfo {
    @Expose
    @SerializedName("surgeryDate")
    private String surgeryDate;

    @Expose
    @SerializedName("otherValue")
    private String otherValue;

    public SurgicalHistoryUpdateInfo() {
        super();
    }
    /**
     * otherValue stays null here, so Gson leaves the key out by default.
     */
    public SurgicalHistoryUpdateInfo(String id, Boolean isSelected, String surgeryDate) {
        super(id, isSelected);
        this.surgeryDate = surgeryDate;
    }

    public SurgicalHistoryUpdateInfo(String id, Boolean isSelected, String surgeryDate, String otherValue) {
        super(id, isSelected);
        this.surgeryDate = surgeryDate;
        this.otherValue = otherValue;
    }


}
