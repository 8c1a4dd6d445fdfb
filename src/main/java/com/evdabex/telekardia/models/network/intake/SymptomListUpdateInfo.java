/*
 * Update entry for one symptom: the inherited id and selected flag, plus a duration choice, a
 * severity choice and free text. It has only the implicit no-argument constructor, so callers fill
 * it through the inherited setId and setSelected and the setters here.
 */
package com.evdabex.telekardia.models.network.intake;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SymptomListUpdateInfo extends HealthDetailsUpdateBaseInfo {
    @Expose
    @SerializedName("selectedDuration")
    private Integer selectedDuration;

    @Expose
    @SerializedName("selectedSeverity")
    private Integer selectedSeverity;

    @Expose
    @SerializedName("otherValue")
    private String otherValue;

    public String getOtherValue() {
        return otherValue;
    }

    public Integer getSelectedDuration() {
        return selectedDuration;
    }

    public Integer getSelectedSeverity() {
        return selectedSeverity;
    }

    public void setOtherValue(String otherValue) {
        this.otherValue = otherValue;
    }

    public void setSelectedDuration(Integer selectedDuration) {
        this.selectedDuration = selectedDuration;
    }

    public void setSelectedSeverity(Integer selectedSeverity) {
        this.selectedSeverity = selectedSeverity;
    }
}
