/*
 * Gson target for a response whose blood_pressure key holds BpDatabaseItem entries.
 */
package com.evdabex.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Response body holding a list of blood pressure items.
 *
 */

public class BloodPressureListResponseBody {
    @SerializedName("blood_pressure")
    private final List<BpDatabaseItem> bloodPressures;

    public BloodPressureListResponseBody() {
        // Gson calls this no-arg constructor, so a response without the blood_pressure key yields
        // an empty list.
        bloodPressures = new ArrayList<>();
    }

    public List<BpDatabaseItem> getItems() {
        return bloodPressures;
    }
}
