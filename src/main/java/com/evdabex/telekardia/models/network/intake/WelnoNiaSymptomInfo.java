/*
 * Symptom selection entry that carries its own severity and duration option lists along with the
 * chosen id for each. The name getters turn a chosen id into its option label through
 * getValueWithId. They return null when the id or its option list is missing, or when no option
 * matches. The option lists default to null and are filled by deserialization or setters.
 */
package com.evdabex.telekardia.models.network.intake;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WelnoNiaSymptomInfo extends WelnoNiaBaseIntakeFormSelectionInfo {
    @Expose
    @SerializedName("severity")
    private List<WelnoNiaDropDownListItem> severity = null;

    @Expose
    @SerializedName("duration")
    private List<WelnoNiaDropDownListItem> duration = null;

    @Expose
    @SerializedName("selectedSeverity")
    private Integer selectedSeverity;

    @Expose
    @SerializedName("selectedDuration")
    private Integer selectedDuration;

    /**
     * Linear search returning the first matching item's value, or null. The == unboxes each item's
     * wrapper id, so every item must have a non-null id. For example, with duration
     * [{1,"Days"},{2,"Weeks"}], id 2 returns "Weeks".
     */
    private String getValueWithId(List<WelnoNiaDropDownListItem> items, int id) {
        for (int i = 0; i < items.size(); i++) {
            WelnoNiaDropDownListItem item = items.get(i);
            if (item.getId() == id) {
                return item.getValue();
            }
        }
        return null;
    }

    public List<WelnoNiaDropDownListItem> getDuration() {
        return duration;
    }

    public Integer getSelectedDuration() {
        return selectedDuration;
    }

    public String getSelectedDurationName() {
        // Both null checks are needed: selectedDuration is unboxed when passed on, and a null list
        // would fail in the loop.
        if (selectedDuration != null && duration != null) {
            return getValueWithId(duration, selectedDuration);
        }
        return null;
    }

    public Integer getSelectedSeverity() {
        return selectedSeverity;
    }

    public String getSelectedSeverityName() {
        // Same guards as the duration lookup, applied to severity.
        if (selectedSeverity != null && severity != null) {
            return getValueWithId(severity, selectedSeverity);
        }
        return null;
    }

    public List<WelnoNiaDropDownListItem> getSeverity() {
        return severity;
    }

    public void setDuration(List<WelnoNiaDropDownListItem> duration) {
        this.duration = duration;
    }

    public void setSelectedDuration(Integer selectedDuration) {
        this.selectedDuration = selectedDuration;
    }

    public void setSelectedSeverity(Integer selectedSeverity) {
        this.selectedSeverity = selectedSeverity;
    }

    public void setSeverity(List<WelnoNiaDropDownListItem> severity) {
        this.severity = severity;
    }
}
