package com.evdabex.telekardia.models.network.intake;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the intake history calls: one section of the health details, already serialized to a
 * JSON string.
 */
public class WelnoNiaIntakeFormRequestInfo {
    @Expose
    @SerializedName("data")
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
