/*
 * Holds the full sync payload that Gson fills from the server response. It carries flags saying
 * which record kinds the account has, a sync timestamp, typed lists of events, tags and tag
 * categories, and several sections left as raw Gson JsonObject trees.
 */
package com.evdabex.data.models;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The full sync payload.
 */

@SuppressWarnings({"unused"})
public class EcgSyncResponse {
    @SerializedName("has_recording")
    private boolean hasEcgRecording;
    @SerializedName("has_resting_recording")
    private boolean hasRhrRecording;
    @SerializedName("has_blood_pressure")
    private boolean hasBloodPressure;
    @SerializedName("has_weight")
    private boolean hasWeight;
    @SerializedName("has_medication_log")
    private boolean hasMedicationLog;
    // Read as a primitive long, so a missing key leaves it at 0, just as missing has_ flags stay
    // false.
    @SerializedName("sync_timestamp")
    private long syncTimestamp;
    @SerializedName("watch_orientation_video")
    private String kdmOrientationVideoId;
    // Events arrive in their REST form; each can be converted into a local Event with
    // EventRestItem.toEvent.
    @SerializedName("events")
    private List<EventRestItem> events;
    @SerializedName("tags")
    private List<Tag> tags;
    @SerializedName("tag_categories")
    private List<TagCategory> tagCategories;
    @SerializedName("analysis_definitions")
    private List<JsonObject> analysisDefinitions;
    @SerializedName("overread_types")
    private List<JsonObject> overreadTypes;
    @SerializedName("overread_partners")
    private List<JsonObject> overreadPartners;
    @SerializedName("user")
    private JsonObject user;
    @SerializedName("recordings")
    private List<JsonObject> recordings;
    @SerializedName("next_page")
    private String nextPage;
}
