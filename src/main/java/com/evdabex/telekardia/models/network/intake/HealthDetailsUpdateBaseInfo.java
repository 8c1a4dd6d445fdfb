/*
 * Base update entry with an item id and its selected flag, both exposed to Gson; the family,
 * medical, social, surgical and symptom update classes extend it and add their own fields.
 */
package com.evdabex.telekardia.models.network.intake;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HealthDetailsUpdateBaseInfo {

    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("selected")
    private Boolean selected;

    public String getId() {
        return id;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public HealthDetailsUpdateBaseInfo() {
    }

    public HealthDetailsUpdateBaseInfo(String id, Boolean isSelected) {
        this.id = id;
        this.selected = isSelected;
    }
}
