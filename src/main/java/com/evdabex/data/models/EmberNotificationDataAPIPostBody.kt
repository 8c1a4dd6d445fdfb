/*
 * Holds EKG counts (AIV1, AIV2 and an overall total), blood pressure counts, 30-day counts and the
 * latest reading of each kind as one JSON object, with each key taken from its @SerializedName
 * rather than the property name.
 */
package com.evdabex.data.models

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so a no-argument constructor exists; unset numbers serialize as 0
 * and strings as "", which look the same as real values, while latestBPRecordedAt stays null and
 * is left out under Gson's default settings.
 */
data class EmberNotificationDataAPIPostBody(
    @SerializedName("totalEKGRecordingsCountAIV1")
    var totalEKGRecordingsCountAIV1: Int = 0,
    @SerializedName("totalEKGRecordingsCountAIV2")
    var totalEKGRecordingsCountAIV2: Int = 0,
    @SerializedName("latestEKGDeterminationAIV1")
    var latestEKGDeterminationAIV1: String = "",
    @SerializedName("latestEKGAverageHeartRateAIV1")
    var latestEKGAverageHeartRateAIV1: Int = 0,
    @SerializedName("latestEKGRecordedAtAIV1")
    var latestEKGRecordedAtAIV1: String = "",
    @SerializedName("latestEKGDeterminationAIV2")
    var latestEKGDeterminationAIV2: String = "",
    @SerializedName("latestEKGAverageHeartRateAIV2")
    var latestEKGAverageHeartRateAIV2: Int = 0,
    @SerializedName("latestEKGRecordedAtAIV2")
    var latestEKGRecordedAtAIV2: String = "",

    @SerializedName("totalBPRecordingsCount")
    var totalBPRecordingsCount: Int = 0,
    @SerializedName("latestBPDetermination")
    var latestBpDetermination: String = "",
    @SerializedName("latestBPSystolic")
    var latestBPSystolic: Int = 0,
    @SerializedName("latestBPDiastolic")
    var latestBPDiastolic: Int = 0,
    @SerializedName("latestBPPulse")
    var latestBPPulse: Int = 0,
    @SerializedName("latestBPRecordedAt")
    var latestBPRecordedAt: String? = null,

    @SerializedName("totalEKGRecordings30days")
    var totalEKGRecordings30days: Int = 0,
    @SerializedName("totalBPRecordings30days")
    var totalBPRecordings30days: Int = 0,
    @SerializedName("totalEKGRecordingsCount")
    var totalEKGRecordingsCount: Int = 0
)
