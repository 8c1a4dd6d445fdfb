/*
 * Gson maps a decoded JWT's JSON payload onto these fields, which SdkAuthHandler uses to refresh
 * the token.
 */
package com.evdabex.api

import com.google.gson.annotations.SerializedName

/**
 * exp is read as seconds, which the handler multiplies by 1000 to get milliseconds; a non-null
 * referralCode selects sdkCode over postAuth.
 */
internal data class SdkJwtPayload(
    @SerializedName("bundleID")
    val bundleId: String,
    @SerializedName("codeMRN")
    val codeMrn: String?,
    @SerializedName("exp")
    val expiration: Long?,
    @SerializedName("participantID")
    val participantId: String?,
    @SerializedName("partnerID")
    val partnerId: String?,
    @SerializedName("teamID")
    val teamId: String?,
    @SerializedName("referralCode")
    val referralCode: String?,
    @SerializedName("userId")
    val userId: String
)
