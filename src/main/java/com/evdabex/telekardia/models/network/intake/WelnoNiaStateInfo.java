package com.evdabex.telekardia.models.network.intake;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A state the patient may book from: the shown name as the value, and its location code, which
 * the scheduling calls send as the region.
 */
public class WelnoNiaStateInfo extends WelnoNiaDropDownListItem {
    @Expose
    @SerializedName("locationCode")
    private String locationCode;

    public WelnoNiaStateInfo() {
    }

    public WelnoNiaStateInfo(Integer id, String value, String locationCode) {
        super(value, id);
        this.locationCode = locationCode;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public void setLocationCode(String locationCode) {
        this.locationCode = locationCode;
    }
}
