/*
 * Builds an SDK auth request body: bundleId and partnerId are required, patientMrn and teamId
 * default to null, and userId may be null but must always be passed.
 */
package com.evdabex.data.models

import com.google.gson.annotations.SerializedName

data class SdkAuthRequest(
        @SerializedName("bundleId")
        val bundleId: String,
        @SerializedName("partnerId")
        val partnerId: String,
        @SerializedName("patientMRN")
        val patientMrn : String? = null,
        @SerializedName("teamId")
        val teamId : String? = null,
        @SerializedName("userId")
        val userId: String?
)
