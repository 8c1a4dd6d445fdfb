/*
 * Turns a Gson JsonObject whose keys are dates and whose values are counts into a HashMap. It does
 * this by writing the object out as text and re-reading it with org.json, then copying each key
 * and its int value.
 */
package com.evdabex.data.models;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SummaryResponse
{
    private final HashMap<String, Integer> mapDateValue = new HashMap<>();

    public static SummaryResponse fromJson(JsonObject jsonObject) throws JSONException {
        // Reparsing with org.json gives the keys() iterator and getInt used below.
        JSONObject json = new JSONObject(jsonObject.toString());
        SummaryResponse response = new SummaryResponse();
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String date = iterator.next();
            // getInt throws JSONException when a value cannot be read as an int. That aborts the
            // whole conversion, and no partial response is returned.
            Integer count = json.getInt(date);
            response.mapDateValue.put(date, count);
        }
        return response;
    }

    /**
     * Returns the live map, so changes made by callers alter this response.
     */
    public HashMap<String, Integer> getMapDateValue()
    {
        return mapDateValue;
    }

    @Override
    public String toString()
    {
        // Arrays.asList wraps the map as a one-element list, so the text looks like "[{date=count,
        // ...}]".
        return "Summary Response : " + Arrays.asList(mapDateValue).toString();
    }
}
