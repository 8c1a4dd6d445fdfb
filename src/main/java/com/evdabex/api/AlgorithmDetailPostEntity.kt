/*
 * Gson body carrying the results an ECG analysis produced; every field is nullable, so Gson omits
 * any left null unless it is configured to serialize nulls.
 */
package com.evdabex.api

import com.google.gson.annotations.SerializedName

data class AlgorithmDetailPostEntity(
    @SerializedName("afibResult")
    val afibResult: String?,
    @SerializedName("algSuiteVersion")
    val algSuiteVersion: String?,
    @SerializedName("errors")
    val errors: String? = null,
    @SerializedName("kaiResult")
    val kaiResult: String?,
    @SerializedName("kaiVersion")
    val kaiVersion: String?,
    @SerializedName("noiseProbability")
    val noiseProbability: Int?,
    @SerializedName("noiseResult")
    val noiseResult: String?,
    @SerializedName("nsrResult")
    val nsrResult: String?,
    @SerializedName("nsrProbability")
    val nsrProbability: Int?,
)
