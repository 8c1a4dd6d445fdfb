/*
 * Wraps a list of AppointmentEkgInfo entries that Gson writes under the key "ekgResults" as the
 * body of an EKG update request.
 */
package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpdateEkgDetailRequest {
    /**
     * Package-private. The setter and constructor store the caller's list itself, so later changes
     * to that list show up here.
     */
    @Expose
    @SerializedName(value = "ekgResults")
    List<AppointmentEkgInfo> ekgResults;

    public UpdateEkgDetailRequest(){}

    public List<AppointmentEkgInfo> getEkgResults() {
        return ekgResults;
    }

    public void setEkgResults(List<AppointmentEkgInfo> ekgResults) {
        this.ekgResults = ekgResults;
    }

    public UpdateEkgDetailRequest(List<AppointmentEkgInfo> ekgResults){
        this.ekgResults = ekgResults;
    }
}
