/*
 * Gson model for one sync response page. It holds recordings, events, tags with their categories,
 * overread types and partners, analysis definitions, the user object, presence flags and a sync
 * timestamp. Gson fills the fields by reflection, so the private setters only stop Kotlin callers
 * from writing them. Recordings, the user, and the overread and analysis fields are kept as raw
 * JsonObject or JsonArray trees.
 */
package com.evdabex.data.models

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

class EcgSyncV2Response {
    @SerializedName("watch_orientation_video")
    private var kdmOrientationVideoId: String? = null
    @SerializedName("next_page")
    private var nextPage: String? = null
    @SerializedName("recordings")
    var recordings: List<JsonObject>? = null
        private set
    @SerializedName("has_recording")
    private var hasEcgRecording: Boolean = false
    @SerializedName("has_resting_recording")
    private var hasRhrRecording: Boolean = false
    @SerializedName("has_blood_pressure")
    private var hasBloodPressure: Boolean = false
    @SerializedName("has_medication_log")
    private var hasMedicationLog: Boolean = false
    @SerializedName("has_weight")
    private var hasWeight: Boolean = false
    @SerializedName("sync_timestamp")
    private var syncTimestamp: Long = 0
    @SerializedName("events")
    var events: List<EventRestItem>? = null
        private set
    @SerializedName("tags")
    var tags: List<Tag>? = null
        private set
    @SerializedName("tag_categories")
    var tagCategories: List<TagCategory>? = null
        private set
    @SerializedName("user_ip_state")
    var user_ip_state: String? = null
        private set
    @SerializedName("overread_types")
    var overreadTypes: JsonArray? = null
        private set
    @SerializedName("overread_partners")
    var overreadPartners: JsonArray? = null
        private set
    @SerializedName("user")
    var user: JsonObject? = null
        private set
    @SerializedName("analysis_definitions")
    var analysisDefinitions: JsonArray? = null
        private set
}
