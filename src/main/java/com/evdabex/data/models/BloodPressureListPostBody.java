/*
 * Wraps a list of BpPostItem readings under the blood_pressure key so Gson can send them as one
 * request body.
 */
package com.evdabex.data.models;

import com.evdabex.data.BpPostItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The JSON body for posting a list of blood pressures.
 *
 */
public class BloodPressureListPostBody {
    @SerializedName("blood_pressure")
    private List<BpPostItem> bloodPressures;

    public BloodPressureListPostBody(List<BpPostItem> items) {
        bloodPressures = new ArrayList<>();
        // Keeps the caller's list object rather than a copy, so later changes to that list show up
        // in the body; a null argument leaves the field null.
        bloodPressures = items;
    }

    public List<BpPostItem> getBloodPressures() {
        return bloodPressures;
    }

    public void setBloodPressures(List<BpPostItem> blood_pressures) {
        this.bloodPressures = blood_pressures;
    }

}
