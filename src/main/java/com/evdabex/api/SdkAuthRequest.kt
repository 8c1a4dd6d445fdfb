/*
 * Gson-serialised body that SdkAuthHandler posts to postAuth, filling patientMrn from the JWT's
 * codeMrn and leaving teamId null.
 */
package com.evdabex.api

import com.google.gson.annotations.SerializedName

data class SdkAuthRequest(
    @SerializedName("bundleId")
    val bundleId: String,
    @SerializedName("partnerId")
    val partnerId: String?,
    @SerializedName("patientMRN")
    val patientMrn: String? = null,
    @SerializedName("teamId")
    val teamId: String? = null,
    @SerializedName("userId")
    val userId: String?
)
