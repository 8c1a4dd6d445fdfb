/*
 * Wraps a list of reason-for-visit entries as one JSON string in the "data" field, so the request
 * carries the list as text rather than as a nested array.
 */
package com.evdabex.telekardia.models.network;

import com.evdabex.telekardia.models.network.intake.IntakeReasonForVisit;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpdateReasonForVisitRequest {
    @Expose
    @SerializedName("data")
    private String data;

    public UpdateReasonForVisitRequest(List<IntakeReasonForVisit> data) {
        // Only @Expose fields of each entry are written (id, otherValue, selected); name, hint and
        // the other unexposed fields are dropped.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        // A null or empty list gives an empty string, not "[]".
        this.data = ((data == null || data.isEmpty()) ? "" : gson.toJson(data));
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
